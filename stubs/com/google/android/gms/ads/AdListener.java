/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (the SDK is not served): what happens to
 * an ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
