// Stand-in for Google Mobile Ads' NativeAdOptions (the SDK is not served here); the app sets no
// option.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
