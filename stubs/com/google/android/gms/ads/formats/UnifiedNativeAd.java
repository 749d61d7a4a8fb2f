/*
 * Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd (the SDK is not served): a loaded
 * native ad. No ad ever loads here.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
