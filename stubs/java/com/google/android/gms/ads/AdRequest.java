// Stand-in for Google Mobile Ads' AdRequest (the SDK is not served here): a request carries the
// test device ids it was built with.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }

    /**
     * Completes a load on the main thread as the SDK would: a missing ad unit id fails with
     * ERROR_CODE_INVALID_REQUEST, any other loads.
     */
    static void complete(String adUnitId, Supplier<AdListener> listeners, Runnable onLoaded) {
        // With an id set, loads never fail here; the SDK can also fail with NO_FILL.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = listeners.get();
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                return;
            }
            if (onLoaded != null) onLoaded.run();
            if (listener != null) listener.onAdLoaded();
        });
    }
}
