// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served here): logs the app id it was
// started with.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialized for " + applicationId);
    }
}
