// Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served here). A load completes
// through the listener on the main thread; showing the ad closes it again at once, since no ad
// screen exists here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** The ad unit id. */
    public String b() {
        return adUnitId;
    }

    /** Whether an ad is ready to show. */
    public boolean c() {
        return loaded;
    }

    /** Whether a load is under way. */
    public boolean d() {
        return loading;
    }

    /** Loads an ad. */
    public void e(AdRequest request) {
        loading = true;
        AdRequest.complete(adUnitId, () -> {
            loading = false;
            return listener;
        }, () -> loaded = true);
    }

    /** Sets the listener. */
    public void f(AdListener listener) {
        this.listener = listener;
    }

    /** Sets the ad unit id. */
    public void h(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Shows the loaded ad, which then closes. */
    public void k() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.f();
        });
    }
}
