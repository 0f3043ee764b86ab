// Stand-in for Google Mobile Ads' AdLoader (the SDK is not served here). Each requested native ad
// completes on the main thread: loaded to the native ad listener, or failed to the ad listener
// when no ad unit id is set.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAds(AdRequest request, int count) {
        // Always exactly count ads; the SDK may give fewer.
        for (int i = 0; i < count; i++) {
            final int number = i + 1;
            AdRequest.complete(builder.adUnitId, () -> builder.adListener,
                    () -> builder.nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(builder.adUnitId, number)));
        }
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * Options ignored here; the SDK applies them.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }
    }
}
