// Stand-in for Google Mobile Ads' AdSize (the SDK is not served here): an anchored banner as wide
// as asked, 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The SDK's height varies with width.
        return new AdSize(widthDp, 50);
    }
}
