/*
 * Runs the start screen. A fresh start counts the launch, shows the age dialog while age_dialog is
 * unset or true, and each button opens the editor, a dialog or the saved-skins list. onResume
 * shows the continue button only while exit_without_save is true. Between onStart and onStop the
 * activity is registered on the EventBus: an ads event shows the interstitial it holds or starts
 * loading one. acceptedAge also starts a load, so an interstitial can be ready before the first
 * ads event arrives.
 */
package com.norlavik.skineditorforminecraftpe.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyShowAdsInMainActivity;
import com.norlavik.skineditorforminecraftpe.fragments.ChooseBackground;
import com.norlavik.skineditorforminecraftpe.fragments.ChooseBlank;
import com.norlavik.skineditorforminecraftpe.fragments.ContainerMoreSkins;
import com.norlavik.skineditorforminecraftpe.fragments.SetAgeDialog;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.utils.MyConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: a button for each part of the app, the age dialog on the first start and the
 * interstitial that the community screens ask for.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Twelve colour strings, turned into palette rows in this order by createDefaultPalette.
     */
    private static final String[] DEFAULT_COLORS = {"#000000", "#FFFFFF", "#808080", "#FF0000",
            "#FF8000", "#FFFF00", "#00FF00", "#00FFFF", "#0000FF", "#8000FF", "#FF00FF", "#804000"};
    private InterstitialAd mInterstitialAd;
    private View mContinue;

    /**
     * Builds one PaletteColors per default colour, each with a null first argument and the given
     * palette id, and stores nothing; for example id 5 gives 12 entries that all point at palette
     * 5.
     */
    public static List<PaletteColors> createDefaultPalette(Long paletteId) {
        List<PaletteColors> colors = new ArrayList<>();
        for (String color : DEFAULT_COLORS) {
            colors.add(new PaletteColors(null, paletteId, color));
        }
        return colors;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences pref = MyApp.getSharedPreferences();
        // The bundle is null only on a fresh create, so a rotation neither counts another launch
        // nor opens a second age dialog; the fragment manager restores a dialog that was already
        // shown.
        if (savedInstanceState == null) {
            // Read, add one, write back; with no stored value the first launch stores 1.
            pref.edit().putInt("count_launch", pref.getInt("count_launch", 0) + 1).apply();
            if (pref.getBoolean("age_dialog", true)) {
                new SetAgeDialog().show(getSupportFragmentManager(), "set_age");
            }
        }
        // The start screen is the first to have the window: whether its display has a cut-out is
        // kept for Settings, which offers the cut-out switch only then.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
            // Rewritten on every inset dispatch, so the stored flag follows the window the screen
            // has now.
            pref.edit().putBoolean("enable_cutout_check", insets.getDisplayCutout() != null).apply();
            // Handing the insets on keeps the views' own inset handling.
            return ViewCompat.onApplyWindowInsets(v, insets);
        });
        // Kept as a field because onResume shows or hides it on every return to this screen.
        mContinue = findViewById(R.id.main_continue);
        mContinue.setOnClickListener(v -> startActivity(new Intent(this, SkinEditor.class)));
        findViewById(R.id.main_new_steve).setOnClickListener(v ->
                ChooseBlank.newInstance(true).show(getSupportFragmentManager(), "choose_blank"));
        findViewById(R.id.main_new_alex).setOnClickListener(v ->
                ChooseBlank.newInstance(false).show(getSupportFragmentManager(), "choose_blank"));
        findViewById(R.id.main_my_skins).setOnClickListener(v ->
                startActivity(new Intent(this, SavedSkinsActivity.class)));
        findViewById(R.id.main_community).setOnClickListener(v ->
                new ContainerMoreSkins().show(getSupportFragmentManager(), "more_skins"));
        findViewById(R.id.main_settings).setOnClickListener(v ->
                new ChooseBackground().show(getSupportFragmentManager(), "choose_background"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no stored flag the default is false, so the continue button stays hidden.
        boolean unsaved = MyApp.getSharedPreferences().getBoolean("exit_without_save", false);
        mContinue.setVisibility(unsaved ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by SetAgeDialog once the age and the ads consent are stored.
     */
    public void acceptedAge(int age) {
        // Starts the first load so a later ads event can show an interstitial at once.
        loadInterstitial();
    }

    /**
     * MAIN delivery runs this on the UI thread, which showing the ad and reading the field need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyShowAdsInMainActivity event) {
        // When nothing has loaded yet, this event shows nothing and only starts a load for the
        // next one.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // The request comes from MyConfig.getAds; the result arrives later in one of the two
        // callbacks.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", MyConfig.getAds(this),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing the field makes the next ads event start a new load.
                        mInterstitialAd = null;
                    }
                });
    }
}
