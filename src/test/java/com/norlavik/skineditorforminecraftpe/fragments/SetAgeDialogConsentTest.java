/*
 * Runs MainActivity to its first start, where the "set_age" dialog fragment is shown, and fills
 * that dialog in. Each test sets the age on the seek bar, ticks the agreement box, optionally
 * picks a consent radio, and taps done. It then reads the consent library's ConsentInformation and
 * the ad request built by MyConfig.getAds. At 16 the radio choice decides personalized or
 * non-personalized, and the "npa" extra is "1" only for non-personalized. At 10 with no radio
 * chosen, the child is tagged under age and still gets the "npa" extra.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.norlavik.skineditorforminecraftpe.Finger;
import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.MainActivity;
import com.norlavik.skineditorforminecraftpe.utils.MyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The age dialog that MainActivity shows on the first start hands its choice to the consent
 * stand-in, and MyConfig.getAds asks for non-personalized ads from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetAgeDialogConsentTest {
    /**
     * The application context. Consent state and MyConfig are both read through it.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    // radioId 0: no consent radio is chosen.
    private MainActivity chooseInFirstStartDialog(int age, int radioId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted work so the "set_age" fragment is committed and has a view before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getSupportFragmentManager().findFragmentByTag("set_age").getView();
        ((SeekBar) root.findViewById(R.id.set_age_seek_bar)).setProgress(age);
        Finger.tap(root.findViewById(R.id.set_age_checkbox_agree));
        if (radioId != 0) Finger.tap(root.findViewById(radioId));
        Finger.tap(root.findViewById(R.id.set_age_done_button));
        // Lets the done button's posted work run, including closing the dialog and storing the
        // choice.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void nonPersonalizedChoiceMakesNonPersonalizedRequests() {
        chooseInFirstStartDialog(16, R.id.set_age_nonpersonalized);
        ConsentInformation consent = ConsentInformation.getInstance(mContext);
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        assertFalse(consent.isTaggedForUnderAgeOfConsent());
        // The "npa" extra set to "1" marks a non-personalized ad request.
        assertEquals("1", MyConfig.getAds(mContext).getNetworkExtrasBundle().getString("npa"));
    }

    @Test
    public void personalizedChoiceMakesPlainRequests() {
        chooseInFirstStartDialog(16, R.id.set_age_personalized);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(mContext).getConsentStatus());
        // With personalized consent, the extras bundle carries no "npa" key.
        assertNull(MyConfig.getAds(mContext).getNetworkExtrasBundle().getString("npa"));
    }

    @Test
    public void childIsTaggedUnderAgeAndGetsNonPersonalizedAdsWithoutBeingAsked() {
        MainActivity activity = chooseInFirstStartDialog(10, 0);
        // The dialog closes even though no consent radio was tapped.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("set_age"));
        assertEquals(10, MyApp.getSharedPreferences().getInt("current_age", 0));
        // The age_dialog flag is saved as false, with true given as the default when the key is
        // absent.
        assertFalse(MyApp.getSharedPreferences().getBoolean("age_dialog", true));
        ConsentInformation consent = ConsentInformation.getInstance(mContext);
        assertTrue(consent.isTaggedForUnderAgeOfConsent());
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        assertEquals("1", MyConfig.getAds(mContext).getNetworkExtrasBundle().getString("npa"));
    }
}
