/*
 * Callbacks for loading a native ad: the loaded ad, the ad closing, a failure code, or a timeout.
 */
package com.application.xeropan.presentation;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface UxAdListener {
    void onAdLoaded(UnifiedNativeAd nativeAd);

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdTimeOut();
}
