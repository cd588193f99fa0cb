/*
 * Drives the skin editor activity end to end under Robolectric by tapping its views and calling
 * page callbacks on the bridge object it registers as "Android", much as the page's own scripts
 * would. A shadow WebView records every URL the editor loads, so tests can check both the page
 * chosen and each javascript: command it sends back. State the editor reads or writes is set and
 * checked through the app's shared preferences, the palette DAO session, dialogs, toasts and
 * fragments found by tag. Most steps run pending main-looper work before asserting; timing tests
 * advance the looper clock instead.
 */
package com.norlavik.skineditorforminecraftpe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.Finger;
import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.skineditorforminecraftpe.skineditornew.ResourceInterface;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;
import com.norlavik.skineditorforminecraftpe.utils.SmartColorUtils;
import com.norlavik.skineditorforminecraftpe.viewholders.ColorViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SkinEditorTest.RecordingWebView.class)
public class SkinEditorTest {

    /** Keeps every URL (page or injected script) the editor hands to its WebView. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> URLS = new ArrayList<>();

        /**
         * Records each URL before delegating, so a test can look for any script that was injected,
         * not only the last one that getLastLoadedUrl reports.
         */
        @Implementation
        protected void loadUrl(String url) {
            URLS.add(url);
            // Delegating keeps ShadowWebView's own last-URL tracking working, which several tests
            // read through getLastLoadedUrl.
            super.loadUrl(url);
        }
    }

    private ActivityController<SkinEditor> mController;
    private SkinEditor mEditor;
    private ResourceInterface mPage;
    /**
     * Values written here before launch are the ones the editor reads at startup, and values it
     * stores are read back from here.
     */
    private final SharedPreferences mPrefs = MyApp.getSharedPreferences();

    @Before
    public void clearUrls() {
        RecordingWebView.URLS.clear();
    }

    /**
     * Starts the editor for the given model type with a blank 64x64 skin as the base64 extra and
     * the ads-on-start flag set. It then keeps the bridge object so tests can play the page's
     * callbacks directly.
     */
    private void launch(boolean alex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinEditor.class)
                .putExtra("type_of_skins", alex)
                .putExtra("base64_skin", Base64Util.encodeBase64(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)))
                .putExtra("show_ads_on_start", true);
        mController = Robolectric.buildActivity(SkinEditor.class, intent).setup();
        mEditor = mController.get();
        mPage = (ResourceInterface) shadowOf(webView()).getJavascriptInterface("Android");
        // Lets startup work that was posted to the main looper finish before the test continues.
        idle();
    }

    private WebView webView() {
        return mEditor.findViewById(R.id.webView);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        Finger.tap(mEditor.findViewById(id));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Formats a colour the way the editor writes it into its paint scripts, with alpha fixed at 1;
     * for example 0xFF336699 gives "rgba(51,102,153,1)".
     */
    private static String rgba(int color) {
        return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ",1)";
    }

    /**
     * The undo counter the editor shows, read as text.
     */
    private String counter() {
        return ((TextView) mEditor.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void asksForThePageOfTheModelAndControlScheme() {
        // old_control set together with the Alex model (true) must select the old-control Alex
        // page.
        mPrefs.edit().putBoolean("old_control", true).apply();
        launch(true);
        assertEquals("file:///android_asset/alexold.html", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void paintingFillsHistoryAndUndoReplaysItThenEmptiesIt() {
        launch(false);
        assertEquals("file:///android_asset/steve.html", shadowOf(webView()).getLastLoadedUrl());
        // A painted cell, a transparent cell, a click that closes the stroke, then an open stroke
        // on another cell.
        mPage.arrayOfPaint("head_1_1", "#ff0000");
        mPage.arrayOfPaint("head_1_2", "rgba(0, 0, 0, 0)");
        mPage.onClickItem("head_1_2");
        mPage.arrayOfPaint("body_2_2", "#00ff00");
        idle();
        assertEquals("2", counter());

        tap(R.id.backButton);
        // Undo answers with one script per recorded cell; each script sets $.fbc to the stored
        // colour and calls $.br on that cell.
        assertTrue(RecordingWebView.URLS.contains("javascript:(function() { $.fbc = '#ff0000';var cer = $('.cell.head_1_1');$.br('head_1_1');})();"));
        assertTrue(RecordingWebView.URLS.contains("javascript:(function() { $.fbc = 'rgba(0, 0, 0, 0)';var cer = $('.cell.head_1_2');$.br('head_1_2');})();"));
        // step 0 drops the unfinished stroke too
        assertEquals("0", counter());
        // After undoing, the editor asks the page to send the skin back through getBitmapFromSkin.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("Android.getBitmapFromSkin("));

        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        skin.setPixel(8, 8, Color.BLUE);
        String b64 = Base64Util.encodeBase64(skin);
        // Plays the page's answer as a PNG data URL; only the base64 part after the prefix must
        // end up under saved_bitmap.
        mPage.getBitmapFromSkin("data:image/png;base64," + b64);
        assertEquals(b64, mPrefs.getString("saved_bitmap", null));
    }

    @Test
    public void holdingUndoRepeatsUntilTheFingerLifts() {
        launch(false);
        // Each cell gets a paint and a closing click, so every iteration adds one step and the
        // counter reaches 40.
        for (int i = 0; i < 40; i++) {
            mPage.arrayOfPaint("head_1_" + i, "#ff0000");
            mPage.onClickItem("head_1_" + i);
        }
        idle();
        assertEquals("40", counter());
        tap(R.id.backButton);
        assertEquals("39", counter());

        // A press without a release keeps the button held while the looper clock advances, which
        // lets repeated undos fire.
        Finger finger = Finger.down(mEditor.findViewById(R.id.backButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int held = Integer.parseInt(counter());
        // One second of holding must remove more than three steps after the single tap, which
        // proves the undo repeats.
        assertTrue("held: " + held, held < 36);
        finger.up();
        String lifted = counter();
        // Two more seconds after the release must change nothing, and the counter staying above
        // zero shows the repeats stopped on release rather than running out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(lifted, counter());
        assertTrue(Integer.parseInt(lifted) > 0);
    }

    @Test
    public void onAFirstStartTheLockHintLeavesOnATapOnTheLock() {
        launch(false);
        // Reports the page as loaded; on a first start this lets the drawing hint appear after a
        // delay.
        mPage.onLoaded(64);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View helper = mEditor.findViewById(R.id.helper_layout);
        assertEquals("the drawing hint", View.VISIBLE, helper.getVisibility());
        tap(R.id.editButton);
        DialogFragment picker = (DialogFragment) mEditor.getSupportFragmentManager().findFragmentByTag("colorpick");
        // Applying a colour in the picker (tag "colorpick") switches the same helper layout to the
        // lock hint.
        Finger.tap(picker.getView().findViewById(R.id.buttonAppleColorPickAdv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("the lock hint", View.VISIBLE, helper.getVisibility());

        // Tapping the lock hides the hint and stores first_helper as false; the save button then
        // opens the "save_advanced" fragment.
        tap(R.id.locker);
        assertEquals(View.GONE, helper.getVisibility());
        assertFalse(mPrefs.getBoolean("first_helper", true));
        tap(R.id.saveButton);
        assertTrue(mEditor.getSupportFragmentManager().findFragmentByTag("save_advanced") != null);
    }

    @Test
    public void droppedColourJoinsThePanelOnce() {
        launch(false);
        RecyclerView panel = mEditor.findViewById(R.id.colorItems);
        // A colour dropped from the page is added to the panel, shows the panel container and
        // becomes the main colour.
        mPage.onClickBlock("#336699");
        idle();
        assertEquals(1, panel.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mEditor.findViewById(R.id.material_colors_conteiner).getVisibility());
        assertEquals(0xFF336699, mEditor.getMainColor());
        // Dropping the same colour again leaves the panel at one item and shows the
        // already-have-colour toast.
        mPage.onClickBlock("#336699");
        idle();
        assertEquals(1, panel.getAdapter().getItemCount());
        assertEquals(mEditor.getString(R.string.already_have_color), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smartBrushCyclesShadesWithinTheStep() {
        // With step_smart at 2, painting cycles between two shades from
        // SmartColorUtils.getColorBands of the main colour.
        mPrefs.edit().putInt("step_smart", 2).apply();
        launch(false);
        mEditor.setSmartBrush();
        List<Integer> bands = SmartColorUtils.getColorBands(mEditor.getMainColor());
        // The first touch paints band 0, the following click paints band 1, and the next cell
        // wraps back to band 0.
        mPage.onTouchItem("head_1_1");
        idle();
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains(rgba(bands.get(0))));
        mPage.onClickItem("head_1_1");
        idle();
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains(rgba(bands.get(1))));
        mPage.onClickItem("head_1_2");
        idle();
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains(rgba(bands.get(0))));
    }

    @Test
    public void panelColoursSelectAndSaveAsPalette() {
        launch(false);
        mPage.onClickBlock("#112233");
        mPage.onClickBlock("#445566");
        idle();
        RecyclerView panel = mEditor.findViewById(R.id.colorItems);
        ColorViewHolder first = (ColorViewHolder) panel.findViewHolderForAdapterPosition(0);
        Finger.tap(first.mColor);
        // Holding the looper for a second lets the tap's selection work finish, so the main colour
        // becomes the first panel colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0xFF112233, mEditor.getMainColor());

        // a long press enters the panel's move mode, where the trash button saves a palette
        Finger finger = Finger.down(first.mColor);
        // The finger stays down for a second before lifting, which makes it a long press rather
        // than a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        finger.up();
        Finger.tap(mEditor.findViewById(R.id.delete_all_colors));
        // The trash button in move mode opens a dialog whose custom view holds a name field.
        AlertDialog dialog = latestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Sea");
        Finger.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();

        List<String> saved = new ArrayList<>();
        // All palettes are scanned because the new palette's id is unknown; the colours of the one
        // named "Sea" must match the panel in order.
        for (PaletteDb palette : MyApp.getDaoSession().getPaletteDbDao().loadAll())
            if ("Sea".equals(palette.getName()))
                for (PaletteColors c : palette.getColors()) saved.add(c.getColor());
        assertEquals(java.util.Arrays.asList("#112233", "#445566"), saved);
    }

    @Test
    public void choosingABodyPartSendsItToThePage() {
        launch(false);
        Finger.tap(mEditor.findViewById(R.id.chooseModel));
        idle();
        DialogFragment chooser = (DialogFragment) mEditor.getSupportFragmentManager().findFragmentByTag("models_skins");
        // The model chooser ("models_skins") starts with its first row checked.
        android.widget.ListView list = ((AlertDialog) chooser.getDialog()).getListView();
        assertEquals(0, list.getCheckedItemPosition());
        // Tapping the third row makes the page run setleftarm, and the chooser is removed.
        Finger.tap(list.getChildAt(2));
        idle();
        assertTrue(RecordingWebView.URLS.contains("javascript:(function() { window.setleftarm();})();"));
        assertNull(mEditor.getSupportFragmentManager().findFragmentByTag("models_skins"));
    }

    @Test
    public void optionsShowStoredValuesAndStoreChanges() {
        launch(false);
        Finger.tap(mEditor.findViewById(R.id.optionSetting));
        idle();
        AlertDialog dialog = latestDialog();
        SwitchCompat body = dialog.findViewById(R.id.options_body);
        SwitchCompat run = dialog.findViewById(R.id.options_run);
        // With nothing stored, the body switch starts on and the run switch starts off; tapping
        // run stores show_run as true.
        assertTrue(body.isChecked());
        assertFalse(run.isChecked());
        Finger.tap(run);
        assertTrue(mPrefs.getBoolean("show_run", false));
    }

    @Test
    public void closingAsksThenClearsExitWithoutSave() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the editor has a sensor to listen to; launch must register
        // exactly one listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        launch(false);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // The editor sets exit_without_save on start; confirming the close dialog clears it and
        // finishes the activity.
        assertTrue(mPrefs.getBoolean("exit_without_save", false));
        tap(R.id.closeButton);
        assertFalse(mEditor.isFinishing());
        Finger.tap(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertFalse(mPrefs.getBoolean("exit_without_save", true));
        assertTrue(mEditor.isFinishing());
        // Taking the activity through destroy must unregister the listener it added.
        mController.pause().stop().destroy();
        assertTrue("the orientation listener is stopped", shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void theFourthPreviewOffersTheRateDialogThatOpensTheStore() {
        // With count_launch at 1, the fourth preview tap brings up the "rateus" dialog; its
        // positive button starts a market: URI for this package.
        mPrefs.edit().putInt("count_launch", 1).apply();
        launch(false);
        for (int i = 0; i < 4; i++) {
            Finger.tap(mEditor.findViewById(R.id.imageButtonB));
        }
        idle();
        DialogFragment rate = (DialogFragment) mEditor.getSupportFragmentManager().findFragmentByTag("rateus");
        Finger.tap(((AlertDialog) rate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals("market://details?id=" + mEditor.getPackageName(),
                shadowOf(mEditor).getNextStartedActivity().getDataString());
    }
}
