/*
 * Covers the advanced colour picker dialog that the skin editor opens from its draw button. That
 * dialog includes the colour wheel with its hex field and alpha bar, the tool buttons, the
 * smart-brush settings, and the palette list and palette editor that run as child fragments under
 * tags. Each test opens a fresh editor with the bundled Steve skin and then drives views with
 * Finger taps and drags. Stored palettes are checked by reading the DAO session again. Assertions
 * on the editor's panel and mode show how choices in the dialog reach the activity.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.norlavik.skineditorforminecraftpe.Finger;
import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.MainActivity;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.colorpicker.ColorPickerAdvanced;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.skineditorforminecraftpe.palette.recycle.PaletteItemsViewHolder;
import com.norlavik.skineditorforminecraftpe.skineditornew.ResourceInterface;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerPaletteTest {
    private ActivityController<SkinEditor> mController;

    /**
     * Advances the main looper's clock by 1.5 s rather than only running tasks due now, so delayed
     * posts such as hints and dismissals also run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static void tap(View v, float x, float y) {
        Finger.tap(v, x, y);
        idle();
    }

    /**
     * The result type is inferred from the assignment, so a wrong id or type fails with a
     * ClassCastException at the caller.
     */
    private static <T extends View> T view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static void click(Fragment f, int id) {
        Finger.tap(view(f, id));
        idle();
    }

    /** Opens the editor as ChooseBlank does (a Steve skin), then the picker with the draw button. */
    private AdvancedColorPicker openPicker() {
        // Builds the same intent as the blank-skin path: the Steve model (false), the bundled
        // Steve skin encoded as base64, and the ads-on-start flag.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinEditor.class)
                .putExtra("type_of_skins", false)
                .putExtra("base64_skin", Base64Util.encodeBase64(BitmapFactory.decodeStream(
                        RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.steve_skin))))
                .putExtra("show_ads_on_start", true);
        mController = Robolectric.buildActivity(SkinEditor.class, intent).setup();
        idle();
        Finger.tap(mController.get().findViewById(R.id.editButton));
        idle();
        // The draw button shows the picker under the "colorpick" tag; the idle before this line
        // lets the show finish.
        return (AdvancedColorPicker) mController.get().getSupportFragmentManager().findFragmentByTag("colorpick");
    }

    private int panelSize() {
        return ((RecyclerView) mController.get().findViewById(R.id.colorItems)).getAdapter().getItemCount();
    }

    /**
     * Views still at zero width give no positions for touches or view holders, so these are
     * measured and laid out at exactly 300x300. Views that already have a size are returned
     * untouched.
     */
    private static View laidOut(View v) {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 300, 300);
        }
        return v;
    }

    /**
     * Depth-first search that returns the first EditText at or below v, or null if none is found;
     * used for a dialog whose field id is not referenced.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private static Fragment child(Fragment parent, String tag) {
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Types a hex colour into the palette colour dialog open under parent and applies it. */
    private static void enterPaletteColor(Fragment parent, String hex) {
        // The colour dialog opened from the palette editor lives under the tag
        // "palette_create_colors" in the parent's child fragment manager.
        Fragment picker = child(parent, "palette_create_colors");
        ((EditText) view(picker, R.id.palette_edit_color)).setText(hex);
        click(picker, R.id.palette_button_apple_pick_color);
    }

    private static List<PaletteColors> colorsOf(long id) {
        // resetColors runs before getColors so the list reflects rows written since the entity was
        // loaded.
        PaletteDb db = MyApp.getDaoSession().getPaletteDbDao().load(id);
        db.resetColors();
        return db.getColors();
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    @Test
    public void pickHexTransparencyAndApply() {
        AdvancedColorPicker picker = openPicker();
        ColorPickerAdvanced wheel = (ColorPickerAdvanced) laidOut(view(picker, R.id.advancedPicker));
        EditText hex = view(picker, R.id.palette_color_edit_text);
        // The hex field starts as six uppercase digits of the main colour with alpha dropped; for
        // example 0xFF336699 & 0xFFFFFF shows "336699".
        assertEquals(String.format("%06X", mController.get().getMainColor() & 0xFFFFFF), hex.getText().toString());

        // a hex entry moves the picker
        hex.setText("00FF00");
        assertEquals(0xFF00FF00, wheel.getColor());

        // a touch on the square picks an opaque colour and writes it into the field
        tap(wheel, wheel.getWidth() * 0.3f, wheel.getHeight() * 0.3f);
        int picked = wheel.getColor();
        assertNotEquals(0xFF00FF00, picked);
        assertEquals(255, Color.alpha(picked));
        assertEquals(String.format("%06X", picked & 0xFFFFFF), hex.getText().toString());
        assertEquals(picker.getDialog(), ShadowDialog.getLatestDialog());

        // the alpha bar makes it transparent: the notice shows once
        tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() - 20);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotEquals(picker.getDialog(), notice);
        assertTrue(Color.alpha(wheel.getColor()) < 255);
        assertTrue(MyApp.getSharedPreferences().getBoolean("info_about_trans", false));
        notice.dismiss();
        // A second alpha touch must not open a new notice, so the latest dialog stays the
        // dismissed one.
        tap(wheel, wheel.getWidth() / 4f, wheel.getHeight() - 20);
        assertEquals(notice, ShadowDialog.getLatestDialog());

        int chosen = wheel.getColor();
        int before = panelSize();
        // Applying sets the main colour, adds one colour to the panel and removes the picker.
        click(picker, R.id.buttonAppleColorPickAdv);
        assertEquals(chosen, mController.get().getMainColor());
        assertEquals(before + 1, panelSize());
        assertFalse(picker.isAdded());
    }

    @Test
    public void backgroundAndBackKeepOneRotationListenerAndOneHint() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // With rotation enabled, a trip to the background and back must not register another
        // listener or add a second tooltip.
        MyApp.getSharedPreferences().edit().putBoolean("enable_rotate", true).apply();
        AdvancedColorPicker picker = openPicker();
        int listeners = shadowOf(sensors).getListeners().size();
        // Pausing and stopping, then starting and resuming, covers the path where listeners and
        // hints could be set up again.
        mController.pause().stop().start().resume();
        idle();
        assertEquals(listeners, shadowOf(sensors).getListeners().size());
        ViewGroup main = view(picker, R.id.mainAdvancedColorPicker);
        int hints = 0;
        for (int i = 0; i < main.getChildCount(); i++)
            if (main.getChildAt(i) instanceof ViewTooltip.TooltipView) hints++;
        assertEquals(1, hints);
    }

    @Test
    public void toolButtonsMarkTheSelectedTool() {
        AdvancedColorPicker picker = openPicker();
        click(picker, R.id.bucketAdvanced);
        // The bucket tool is mode 2; its button takes the selected background while the pen falls
        // back to the plain one.
        assertEquals(2, mController.get().getCurrentMode());
        assertEquals(R.drawable.roundedadvancedpick, shadowOf(view(picker, R.id.bucketAdvanced).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.roundedadvanced, shadowOf(view(picker, R.id.penAdvanced).getBackground()).getCreatedFromResId());
    }

    @Test
    public void paletteCreateAddEditMoveDeleteAndSend() {
        AdvancedColorPicker picker = openPicker();
        // the default palette is made once, from MainActivity's colours
        List<PaletteColors> defaults = colorsOf(1L);
        assertEquals(MainActivity.createDefaultPalette(1L).size(), defaults.size());
        assertEquals(picker.getString(R.string.create_default_palette),
                MyApp.getDaoSession().getPaletteDbDao().load(1L).getName());

        click(picker, R.id.paletechoosecolor);
        Fragment items = child(picker, "palette_items");
        click(items, R.id.palette_button_create_new);
        // The create button opens a name dialog; its field is found by search, and confirming adds
        // a second palette row.
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(nameDialog.getWindow().getDecorView()).setText("Mine");
        Finger.tap(nameDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        RecyclerView list = view(items, R.id.palette_recycle);
        assertEquals(2, list.getAdapter().getItemCount());
        // The new palette is the second row loaded, so its id is read from there.
        long id = MyApp.getDaoSession().getPaletteDbDao().loadAll().get(1).getId();

        laidOut(list);
        PaletteItemsViewHolder mine = (PaletteItemsViewHolder) list.findViewHolderForAdapterPosition(1);
        Finger.tap(mine.mCard);
        idle();
        Fragment edit = child(picker, "palette_edit_colors");
        RecyclerView cells = view(edit, R.id.palette_colors_recycle);
        // Each pass taps the add button in the last cell, which trails the colours, then types the
        // hex; colours are stored with a leading '#' in the order they were entered.
        for (String hex : new String[]{"112233", "445566", "778899"}) {
            laidOut(cells);
            Finger.tap(cells.findViewHolderForAdapterPosition(cells.getAdapter().getItemCount() - 1)
                    .itemView.findViewById(R.id.palette_add_more_colors));
            idle();
            enterPaletteColor(edit, hex);
        }
        assertEquals("#112233", colorsOf(id).get(0).getColor());
        assertEquals(3, colorsOf(id).size());

        // select the first colour and edit it
        laidOut(cells);
        // Selecting a colour shows it as the preview background, and the edit button then replaces
        // that stored colour.
        Finger.tap(cells.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.palette_colors));
        idle();
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) view(edit, R.id.palettePreviewImage).getBackground()).getColor());
        click(edit, R.id.palette_item_color_edit);
        enterPaletteColor(edit, "AABBCC");
        assertEquals("#AABBCC", colorsOf(id).get(0).getColor());

        // move the first colour behind the second, as a drag does
        laidOut(cells);
        RecyclerView.ViewHolder first = cells.findViewHolderForAdapterPosition(0);
        View target = cells.findViewHolderForAdapterPosition(1).itemView;
        // Coordinates are relative to the RecyclerView; the press starts 5 px inside the first
        // cell and moves to 2 px short of the second cell's right edge.
        Finger finger = Finger.down(cells, first.itemView.getX() + 5, first.itemView.getY() + 5);
        idle();
        finger.moveTo(cells, target.getX() + target.getWidth() - 2, target.getY() + 5);
        finger.moveTo(cells, target.getX() + target.getWidth() - 2, target.getY() + 5);
        finger.up();
        idle();
        // After the drag the stored order follows the list: 445566 first, then the edited AABBCC.
        assertEquals("#445566", colorsOf(id).get(0).getColor());
        assertEquals("#AABBCC", colorsOf(id).get(1).getColor());

        // delete the selected colour
        click(edit, R.id.palette_item_color_delete);
        Finger.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals(2, colorsOf(id).size());
        click(edit, R.id.paletteClose);

        // send the palette's colours to the editor's panel
        int before = panelSize();
        mine = (PaletteItemsViewHolder) list.findViewHolderForAdapterPosition(1);
        // Calls the row listener directly; the palette's two colours join the editor's panel and
        // the picker closes.
        mine.mListener.onClickColorsToMain(1);
        idle();
        assertEquals(before + 2, panelSize());
        assertFalse(picker.isAdded());
    }

    @Test
    public void defaultPaletteCannotBeDeleted() {
        AdvancedColorPicker picker = openPicker();
        click(picker, R.id.paletechoosecolor);
        RecyclerView list = view(child(picker, "palette_items"), R.id.palette_recycle);
        laidOut(list);
        ((PaletteItemsViewHolder) list.findViewHolderForAdapterPosition(0)).mListener.onClickRemove(0);
        idle();
        assertNotNull(MyApp.getDaoSession().getPaletteDbDao().load(1L));
        assertEquals(picker.getString(R.string.error_delete_default_palette),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paletteModeCyclesSmartBrushThroughChosenPalette() {
        AdvancedColorPicker picker = openPicker();
        // Inserting the palette sets its id, which the colour rows then use as their parent key.
        PaletteDb mine = new PaletteDb(null, "Three");
        MyApp.getDaoSession().getPaletteDbDao().insert(mine);
        for (String c : new String[]{"#112233", "#445566", "#778899"})
            MyApp.getDaoSession().getPaletteColorsDao().insert(new PaletteColors(null, mine.getId(), c));

        // The smart tool is mode 3 and opens the "smart_settings" child.
        click(picker, R.id.smartAdvanced);
        assertEquals(3, mController.get().getCurrentMode());
        Fragment smart = child(picker, "smart_settings");
        Finger.tap(view(smart, R.id.toggle_palette_in_smart));
        idle();
        // With the palette toggle on, this button opens the palette chooser; tapping its second
        // row by position stores that palette's id under id_palette_mode and shows its name.
        click(smart, R.id.buttonAppleSmartReset);
        Fragment chooser = child(picker, "palette_items");
        RecyclerView list = (RecyclerView) laidOut(view(chooser, R.id.palette_recycle));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        tap(list, row.getX() + 10, row.getY() + 10);
        assertEquals(mine.getId().intValue(), MyApp.getSharedPreferences().getInt("id_palette_mode", -1));
        assertEquals("Three", ((TextView) view(smart, R.id.name_of_palette_used_now)).getText().toString());

        WebView web = mController.get().findViewById(R.id.webView);
        ResourceInterface page = (ResourceInterface) shadowOf(web).getJavascriptInterface("Android");
        page.onTouchItem("head_1_1");
        // Painting walks the chosen palette in order: 0x112233 is rgba(17,34,51, then 0x445566 is
        // 68,85,102, then 0x778899 is 119,136,153, and the fourth paint wraps to the first. Only
        // the channels are checked, not alpha.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("rgba(17,34,51,"));
        page.onClickItem("head_1_2");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("rgba(68,85,102,"));
        page.onClickItem("head_1_3");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("rgba(119,136,153,"));
        page.onClickItem("head_1_4");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("rgba(17,34,51,"));
    }

    @Test
    public void stepAndSaturationChangeSwatches() {
        AdvancedColorPicker picker = openPicker();
        click(picker, R.id.smartAdvanced);
        Fragment smart = child(picker, "smart_settings");
        View[] swatches = new View[16];
        // Swatch views are looked up by resource name, smart_preview_0 to smart_preview_15, since
        // their ids are built from an index.
        for (int i = 0; i < 16; i++)
            swatches[i] = smart.getView().findViewById(smart.getResources().getIdentifier("smart_preview_" + i, "id", picker.requireContext().getPackageName()));
        // With the starting step, swatch 7 has a colour other than 0.
        assertNotEquals(0, ((ColorDrawable) swatches[7].getBackground()).getColor());

        ((SeekBar) view(smart, R.id.step_settings)).setProgress(4);
        assertEquals(0, ((ColorDrawable) swatches[4].getBackground()).getColor());
        int light = ((ColorDrawable) swatches[0].getBackground()).getColor();
        assertEquals(smart.getString(R.string.step_smart) + " - 4", ((TextView) view(smart, R.id.count_step_smart)).getText().toString());

        ((SeekBar) view(smart, R.id.saturation_settings)).setProgress(80);
        assertNotEquals(light, ((ColorDrawable) swatches[0].getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) swatches[5].getBackground()).getColor());
        assertEquals(80, MyApp.getSharedPreferences().getInt("saturation_smart", 0));
    }
}
