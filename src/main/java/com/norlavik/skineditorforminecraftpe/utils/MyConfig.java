/*
 * Static helpers shared by screens: one builds an AdMob ad request that follows the stored
 * ad-consent status, and the other two hide or restore the system navigation bar of a window. Both
 * bar methods replace the decor view's whole set of UI visibility flags, so each one undoes the
 * other.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class MyConfig {

    /**
     * Asks for non-personalized ads ("npa" = "1") when the stored consent says so.
     */
    public static AdRequest getAds(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /**
     * Immersive sticky mode: an edge swipe shows the bars for a moment and they then hide again,
     * while the layout flags keep the content from moving when they do.
     */
    public static void hideNavigationBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showNavigationBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
