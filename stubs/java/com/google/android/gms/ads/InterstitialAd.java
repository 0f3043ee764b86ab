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

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        AdRequest.complete(adUnitId, () -> {
            loading = false;
            return listener;
        }, () -> loaded = true);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Shows the loaded ad, which then closes. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        // Only onAdClosed follows; the SDK first calls onAdOpened.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
