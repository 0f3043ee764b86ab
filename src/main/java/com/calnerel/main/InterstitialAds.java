/*
 * Keeps one interstitial ad for the app, loads it with a unit id taken from the shared AppState
 * config, and shows it on demand. init creates the ad, attaches a listener and makes the first
 * request; until it runs, show only reports closed. After an ad closes a new load is queued three
 * minutes later, and after a failed load one retry is queued two minutes later. requestAd skips
 * work when the config is ad-free or a load is already pending or done.
 */
package com.calnerel.main;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calnerel.entity.AdConfig;

public class InterstitialAds {

    /**
     * Created by getInstance on its first call; later calls return the same object.
     */
    private static InterstitialAds instance;
    public InterstitialAd ad;
    private InterstitialCallback callback;
    /**
     * Read once in the constructor, so the config held by AppState at that moment decides the unit
     * id and the ad-free check.
     */
    AdConfig adConfig ;
    AppState state;
    /**
     * Set when a failed load queues a retry and cleared only when show displays a loaded ad, so at
     * most one failure retry is pending between shows.
     */
    private boolean retryScheduled = false;
    /**
     * Set by onAdClicked and checked in onAdClosed so a close after a click-through does not fire
     * the caller's callback; reset on every close.
     */
    boolean adClicked = false;
    public static InterstitialAds getInstance() {


        if (instance == null) {
            instance = new InterstitialAds();
        }

        return instance;
    }

    public InterstitialAds() {
        state = AppState.getInstance();
        this.adConfig = state.configEntity;
    }

    /**
     * False until init has created the ad and ad.isLoaded() reports it ready.
     */
    Boolean isAdLoaded() {
        if (ad == null || !ad.isLoaded()) {
            return false;
        }

        return true;
    }

    public void init(Context context) {
        String fullAdUnitId=  "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        ad = new InterstitialAd(context);
        String adUnitId;
        // A null or empty configured id falls back to the built-in unit id.
        if(adConfig.getInterstitialId()!=null && !adConfig.getInterstitialId().equals("")){
            adUnitId = adConfig.getInterstitialId();
        }
        else{
            adUnitId = fullAdUnitId;
        }
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                super.onAdClosed();
                if (callback != null) {
                    if(!adClicked) {
                        callback.onAdClosed();
                    }
                    // The reload is queued only once show has stored a callback; the Handler runs
                    // it on the thread that received this event.
                    new Handler().postDelayed(() -> InterstitialAds.this.requestAd(), 3 * 60 * 1000);

                }
                adClicked = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                String message = String.format("onAdFailedToLoad (%s)", errorMessage(errorCode));
                Log.i("InterstitialUtils", message);

                if (!retryScheduled) {

                    retryScheduled = true;

                    new Handler().postDelayed(() -> InterstitialAds.this.requestAd(), 2 * 60 * 1000);
                }
            }

            @Override
            public void onAdLoaded() {

                Log.i("InterstitialUtils", "on Inter AdLoaded");

            }

            @Override
            public void onAdClicked() {

                adClicked = true;
                Log.d("InterstitialUtils", "on Inter Ad clicked");

            }
        });
        requestAd();
    }


    /**
     * No-op when the config is ad-free, when ad is null, or when ad.isLoading() or ad.isLoaded() is true, so
     * requests never overlap.
     */
    void requestAd() {

        if(adConfig.isAdFree())
        {
            return;
        }

        if (ad != null && !ad.isLoading() && !ad.isLoaded()) {

            AdRequest.Builder builder = new AdRequest.Builder();

            // Devices added here receive test ads rather than live ones.
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            builder.addTestDevice("EF22387FB9D903D3BF27BE6173E7A451");
            builder.addTestDevice("DADE2D954E266F192376CDE7ECD52022");
            builder.addTestDevice("121721F23389546799C7E4A8CA0BC4D9");
            builder.addTestDevice("FE9EE2A41AE61328FB5ABDCFF0BD9713");
            builder.addTestDevice("B2646A4F8A7EEE10D258CBC9A4F25A3B");
            builder.addTestDevice("C35C28704A0AA0C703E0478FB225F0AA");
            builder.addTestDevice("3228DE8FA538AEDE776DA3F8356D328D");
            builder.addTestDevice("91615B24266D12F7B476D2F7F9BE6F2B");
            builder.addTestDevice("D1D5693AD90735F58D1DC4CAE952980D");

            AdRequest request = builder.build();
            ad.loadAd(request);

            Log.i("Interstitial ID:", ad.getAdUnitId());
        }
    }

    public void show(InterstitialCallback callback) {

        if (isAdLoaded()) {

            retryScheduled = false;
            this.callback = callback;
            ad.show();

        } else {

            requestAd();

            // With no ad ready the caller is told the ad closed right away so its flow continues;
            // the callback must be non-null here since it is called directly.
            callback.onAdClosed();
        }
    }

    private String errorMessage(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                // Unknown codes produce an empty label in the log message.
                return "";
        }
    }

    public interface InterstitialCallback {
        void onAdClosed();
    }
}
