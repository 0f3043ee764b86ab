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

    /** The call to action. */
    public String c() {
        return "Open";
    }

    /** The headline. */
    public String d() {
        return "Ad " + number + " (" + adUnitId + ")";
    }

    /** The media content. */
    public Drawable g() {
        return new ColorDrawable(0xFFFFC107);
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
