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

    /** Loads count native ads. */
    public void b(AdRequest request, int count) {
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

        /** Builds the loader. */
        public AdLoader a() {
            return new AdLoader(this);
        }

        /** Listener for loaded native ads. */
        public Builder e(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        /** Listener for failures. */
        public Builder f(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /** Native ad options. */
        public Builder g(NativeAdOptions options) {
            return this;
        }
    }
}
