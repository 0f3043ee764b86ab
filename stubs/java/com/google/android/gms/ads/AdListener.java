// Stand-in for Google Mobile Ads' AdListener (the SDK is not served here). Method names are the
// ones the app calls: f closed, g failed to load, j loaded, s clicked. Each does nothing unless
// overridden, as in the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void f() {
    }

    public void g(int errorCode) {
    }

    public void j() {
    }

    public void s() {
    }
}
