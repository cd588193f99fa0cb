/*
 * Holds at most one interstitial for the application. Each showAdIfAvailable call either shows the
 * held ad and drops it, so no ad is shown twice, or starts a load whose result waits for the next
 * call. destroyAds drops the held ad.
 */
package com.norlavik.skineditorforminecraftpe.fragments.ads;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.norlavik.skineditorforminecraftpe.utils.MyConfig;

/**
 * App-open ad: shows the ad it holds, or loads one for the next call when it holds none.
 */
public class AppOpenManager {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private final Application mApplication;
    /**
     * Null while nothing is loaded and right after a show.
     */
    private InterstitialAd mAd;

    public AppOpenManager(Application application) {
        mApplication = application;
    }

    public void showAdIfAvailable(Activity activity) {
        if (mAd != null) {
            mAd.show(activity);
            mAd = null;
            return;
        }
        // Loads with the application as context, so no activity is held while the ad loads. Only
        // success is handled: after a failure mAd stays null, and the next call loads again.
        InterstitialAd.load(mApplication, AD_UNIT_ID, MyConfig.getAds(mApplication), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                mAd = ad;
            }
        });
    }

    public void destroyAds() {
        mAd = null;
    }
}
