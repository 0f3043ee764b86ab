// Stand-in for Google Mobile Ads' UnifiedNativeAd (the SDK is not served here): a placeholder ad
// numbered within its batch, with a headline, a call to action and a plain coloured image.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {
    private final String adUnitId;
    private final int number;

    public UnifiedNativeAd(String adUnitId, int number) {
        this.adUnitId = adUnitId;
        this.number = number;
    }

    /**
     * Fixed here; the SDK's asset may be null.
     */
    public String getCallToAction() {
        return "Open";
    }

    public String getHeadline() {
        return "Ad " + number + " (" + adUnitId + ")";
    }

    public Drawable getMediaContent() {
        return new ColorDrawable(0xFFFFC107);
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
