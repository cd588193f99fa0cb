/*
 * Robolectric tests for the main screen: each test starts MainActivity, drives it with Finger taps
 * and checks what happens through three things: the fragments found by tag in the support fragment
 * manager, the intents the shadow activity records as started, and values in MyApp's shared
 * preferences. The "age_dialog" preference decides whether the age dialog blocks the screen, so
 * most tests set it to false before start(). After any tap that posts work, idle() must run before
 * the next fragment lookup.
 */
package com.norlavik.skineditorforminecraftpe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norlavik.skineditorforminecraftpe.Finger;
import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.fragments.ChooseBackground;
import com.norlavik.skineditorforminecraftpe.fragments.ChooseBlank;
import com.norlavik.skineditorforminecraftpe.fragments.ContainerMoreSkins;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;
import com.norlavik.skineditorforminecraftpe.utils.BitmapFromAssets;
import com.norlavik.skineditorforminecraftpe.utils.SaveFileInToDisk;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the activity through create, start and resume. The idle() after it runs work
     * posted to the main looper during that, so fragments committed later, such as the age dialog,
     * already exist when a test queries them.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs every task queued on the paused main looper; fragment transactions and posted clicks
     * take effect only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tag doubles as the assertion message, so a missing dialog fails naming which tag was
     * expected.
     */
    private static View dialogView(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    @Test
    public void theAgeDialogStaysWithoutAnAgeOrAgreement() {
        MainActivity activity = start();
        View dialog = dialogView(activity, "set_age");
        // With no age chosen, Done must leave the dialog in place.
        Finger.tap(dialog.findViewById(R.id.set_age_done_button));
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("set_age"));

        ((SeekBar) dialog.findViewById(R.id.set_age_seek_bar)).setProgress(10);
        Finger.tap(dialog.findViewById(R.id.set_age_done_button));
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("set_age"));
        assertTrue(MyApp.getSharedPreferences().getBoolean("age_dialog", true));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // With age_dialog false nothing blocks the main buttons. exit_without_save is set so that
        // Continue later shows as VISIBLE.
        MyApp.getSharedPreferences().edit().putBoolean("age_dialog", false).putBoolean("exit_without_save", true).apply();
        MainActivity activity = start();

        Finger.tap(activity.findViewById(R.id.main_new_alex));
        idle();
        // The Alex button passes type=false to the ChooseBlank dialog. It is dismissed so it is
        // not on top for the next taps.
        assertFalse(((ChooseBlank) activity.getSupportFragmentManager().findFragmentByTag("choose_blank"))
                .requireArguments().getBoolean("type"));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("choose_blank")).dismiss();

        // Community and Settings are tapped back to back. One idle then commits both, so both tags
        // are present together.
        Finger.tap(activity.findViewById(R.id.main_community));
        Finger.tap(activity.findViewById(R.id.main_settings));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("more_skins") instanceof ContainerMoreSkins);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("choose_background") instanceof ChooseBackground);

        Finger.tap(activity.findViewById(R.id.main_my_skins));
        // getNextStartedActivity pops recorded intents oldest first. This one is from My skins,
        // and the Continue tap's intent comes next.
        assertEquals(SavedSkinsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_continue).getVisibility());
        Finger.tap(activity.findViewById(R.id.main_continue));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkinEditor.class.getName(), editor.getComponent().getClassName());
        // Continue starts the editor with no extras at all.
        assertNull(editor.getExtras());
    }

    @Test
    public void settingsOpenTheAgeDialogAndStoreABundledBackground() {
        MyApp.getSharedPreferences().edit().putBoolean("age_dialog", false).apply();
        MainActivity activity = start();
        Finger.tap(activity.findViewById(R.id.main_settings));
        idle();
        View dialog = dialogView(activity, "choose_background");
        // This button in the settings dialog reopens the age dialog on top of it.
        Finger.tap(dialog.findViewById(R.id.npa_ads_button));
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("set_age"));
        ((ViewPager) dialog.findViewById(R.id.pager)).setCurrentItem(3);
        Finger.tap(dialog.findViewById(R.id.buttonAppleColorPick));
        idle();

        File background = new File(SaveFileInToDisk.getPatch(activity));
        assertTrue(background.exists());
        Bitmap stored = BitmapFactory.decodeFile(background.getPath());
        assertNotNull(stored);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("choose_background"));
    }

    @Test
    public void aBundledBackgroundSavedAfterAGalleryPickIsTheOneStored() throws Exception {
        // a device creates the manifest's providers at start; Robolectric only on demand
        Robolectric.setupContentProvider(PicassoProvider.class);
        MyApp.getSharedPreferences().edit().putBoolean("age_dialog", false).apply();
        MainActivity activity = start();
        Finger.tap(activity.findViewById(R.id.main_settings));
        idle();
        View dialog = dialogView(activity, "choose_background");
        ViewPager pager = dialog.findViewById(R.id.pager);
        pager.setCurrentItem(7, false);
        // The tag "tb7" names the page-7 button that starts an activity for a result, standing for
        // a gallery pick.
        Finger.tap(dialog.findViewWithTag("tb7"));
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 4x4 PNG in the cache dir plays the picked gallery image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file's Uri to the intent the tap started, as if the picker
        // had returned it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Choosing bundled page 3 after the gallery result must win. The stored file's width then
        // matches back3.jpg from assets, not the 4-pixel pick.
        pager.setCurrentItem(3);
        Finger.tap(dialog.findViewById(R.id.buttonAppleColorPick));
        idle();

        Bitmap stored = BitmapFactory.decodeFile(SaveFileInToDisk.getPatch(activity));
        assertEquals(BitmapFromAssets.getAssetImage(activity, "Images/back3.jpg").getWidth(), stored.getWidth());
    }

    @Test
    public void onlyADisplayWithACutOutOffersTheCutOutSwitch() {
        MyApp.getSharedPreferences().edit().putBoolean("age_dialog", false).apply();
        MainActivity activity = start();
        Finger.tap(activity.findViewById(R.id.main_settings));
        // With no cutout reported, the cutout panel in settings is GONE.
        assertEquals(View.GONE, dialogView(activity, "choose_background").findViewById(R.id.panel_cutout).getVisibility());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("choose_background")).dismiss();
        idle();

        // Safe insets of 40 px at the top, with one bounding rect 40 px wide and 40 px tall at the
        // top edge.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 40, 0, 0), null, new Rect(140, 0, 180, 40), null, null);
        // Dispatching to the decor view lets the activity's insets handling see a cutout before
        // settings is opened again.
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        Finger.tap(activity.findViewById(R.id.main_settings));
        View settings = dialogView(activity, "choose_background");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.panel_cutout).getVisibility());
        Finger.tap(settings.findViewById(R.id.switch_cutout));
        // The getBoolean default is true, so reading false proves the switch wrote the value.
        assertFalse(MyApp.getSharedPreferences().getBoolean("enable_cutout_move_panel", true));
    }

    @Test
    public void theBlankTemplateStartsTheEditorWithTheChosenModel() {
        MyApp.getSharedPreferences().edit().putBoolean("age_dialog", false).apply();
        MainActivity activity = start();
        // The Steve button opens ChooseBlank; Accept in it starts the editor.
        Finger.tap(activity.findViewById(R.id.main_new_steve));
        idle();
        Finger.tap(dialogView(activity, "choose_blank").findViewById(R.id.button_blank_accept));
        idle();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkinEditor.class.getName(), editor.getComponent().getClassName());
        // A default of true makes the check prove that type_of_skins was really put as false.
        assertFalse(editor.getBooleanExtra("type_of_skins", true));
        Bitmap skin = Base64Util.decodeBase64WithoutSubString(editor.getStringExtra("base64_skin"));
        Bitmap steve = BitmapFactory.decodeStream(activity.getResources().openRawResource(R.raw.steve_skin));
        // sameAs compares dimensions and pixels, so the passed skin must be the raw steve_skin
        // resource exactly.
        assertTrue(steve.sameAs(skin));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("choose_blank"));
    }
}
