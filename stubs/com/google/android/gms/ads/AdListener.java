// Stand-in for the Google Mobile Ads listener (an ad service, not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
