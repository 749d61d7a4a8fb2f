package com.application.xeropan.presentation;

import android.content.Context;
import android.os.Handler;

import com.application.xeropan.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Fetches a native ad for one of two ad units, picked by type, hands a loaded ad to the listener,
 * and reports a timeout if the ad does not load in time.
 */
public class UxAdManager {

    public enum Type{
        EVALUATION_AD,
        EXPRESSION_CARD_AD
    }

    /**
     * In milliseconds, so 10 seconds.
     */
    private static final int TIME_OUT = 10000;
    private UnifiedNativeAd nativeAd;
    private Context context;
    private Type type;

    private Handler timeOutHandler;
    private Runnable timeOutRunnable;

    public UxAdManager(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. destroy() and a successful load remove the timeout.
     */
    private void startLookingForTimeOut(final UxAdListener adListener) {
        timeOutHandler = new Handler();
        timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                if(adListener != null)
                    adListener.onAdTimeOut();
            }
        };
        timeOutHandler.postDelayed(timeOutRunnable, TIME_OUT);
    }

    /**
     * After this, context is null, so fetchAdvertisement() must not be called again on this
     * manager.
     */
    public void destroy()
    {
        context = null;
        if(timeOutHandler != null && timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutRunnable = null;
            timeOutHandler = null;
        }
        if(nativeAd != null)
            nativeAd.destroy();
    }

    public void fetchAdvertisement(final UxAdListener adListener) {
        AdRequest.Builder ab = new AdRequest.Builder();

        String adId;
        // Any type other than EVALUATION_AD uses the expression card unit.
        if (type.equals(Type.EVALUATION_AD))
            adId = context.getResources().getString(R.string.EVALUATION_AD_UNIT_ID);
        else
            adId = context.getResources().getString(R.string.EXPRESSION_CARD_AD_UNIT_ID);


        AdRequest adRequest = ab.build();

        AdLoader.Builder adBuilder = new AdLoader.Builder(context, adId);
        adBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeAd = unifiedNativeAd;
                if(timeOutHandler != null && timeOutRunnable != null)
                    timeOutHandler.removeCallbacks(timeOutRunnable);
                if(adListener != null)
                    adListener.onAdLoaded(unifiedNativeAd);
            }
        });
        // Of these events only close and load failure are forwarded. A null listener is tolerated
        // everywhere.
        adBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if(adListener != null)
                    adListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(adListener != null)
                    adListener.onAdFailedToLoad(errorCode);
            }
        });

        AdLoader loader = adBuilder.build();
        loader.loadAd(adRequest);
        // Each call replaces the stored handler and runnable, so destroy() cancels only the latest
        // timeout.
        startLookingForTimeOut(adListener);
    }
}
