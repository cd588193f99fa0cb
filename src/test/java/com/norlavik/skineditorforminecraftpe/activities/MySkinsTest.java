/*
 * Robolectric tests for two flows: saving skins from SkinEditor into the modelSkins2 table, and
 * the SavedSkinsActivity list with its multi-select, export, import, delete and per-skin card
 * actions. The tests seed rows straight through the DAO, open the activity and wait for the list
 * to load on its own thread. They then act by touch and by answering the latest AlertDialog, and
 * check the DAO, the CacheImages previews, files under the Save folder or cache, toasts and
 * started intents. setUp makes AsyncTask work run inline and empties FileProvider's static root
 * cache. tearDown ends whatever activity mController holds and drops sticky EventBus events, so no
 * test sees another's state.
 */
package com.norlavik.skineditorforminecraftpe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norlavik.skineditorforminecraftpe.Finger;
import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.adapters.ArtistAdapter;
import com.norlavik.skineditorforminecraftpe.fragments.LoadsFragment;
import com.norlavik.skineditorforminecraftpe.managers.CacheImages;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.skineditorforminecraftpe.skineditornew.ResourceInterface;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

/** Saving from the editor, My skins (list, select, export, import, delete) and the skin card. */
@RunWith(RobolectricTestRunner.class)
public class MySkinsTest {
    /**
     * DAO of the skins table; each test seeds and checks rows through it.
     */
    private modelSkins2Dao mDao;
    /**
     * The activity under test, kept so tearDown can pause, stop and destroy it.
     */
    private ActivityController<?> mController;
    private SavedSkinsActivity mMySkins;
    private RecyclerView mList;
    /**
     * FileProvider's static root map, cleared before each test. installAndOpenThePack also locks
     * it to hold back Uri creation.
     */
    private Map<?, ?> mProviderRoots;

    @Before
    public void setUp() throws Exception {
        // Runs each AsyncTask body at once on the thread that submits it, so its results are ready
        // when execute returns. One test swaps in a queuing executor instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots in a static map, which would hold an earlier test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must lift access before reading the static value.
        roots.setAccessible(true);
        mProviderRoots = (Map<?, ?>) roots.get(null);
        mProviderRoots.clear();
        mDao = MyApp.getDaoSession().getModelSkins2Dao();
    }

    @After
    public void tearDown() {
        if (mController != null) mController.pause().stop().destroy();
        // Sticky events outlive the activity and would be replayed to a later test's subscribers.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * The width is always 64; a height of 32 gives the old skin layout that one test expects the
     * editor to refuse.
     */
    private static String skin(int color, int height) {
        Bitmap b = Bitmap.createBitmap(64, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return Base64Util.encodeBase64(b);
    }

    /**
     * A null id lets insertOrReplace assign one, which is read back from the entity. The type is
     * false, the hash icon is "h" plus the name, and every seeded row gets the same date text.
     */
    private long store(String name, String b64) {
        modelSkins2 s = new modelSkins2(null, name, b64, false, "h" + name, "12:00 - 01 Jan 2025");
        mDao.insertOrReplace(s);
        return s.getId();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times at about 10 ms of real time each, roughly 5 seconds, and fails with
     * the final check if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            // Moves the paused fake clock forward so delayed main-looper tasks come due.
            SystemClock.sleep(10);
            // the fake clock's sleep takes no time, and the database loads on a real thread
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits until the adapter holds and the RecyclerView has laid out one child for each row in
     * the table. The count is read once beforehand, so the lambda compares against a fixed number.
     */
    private void openMySkins() {
        ActivityController<SavedSkinsActivity> c = Robolectric.buildActivity(SavedSkinsActivity.class).setup();
        mController = c;
        mMySkins = c.get();
        mList = mMySkins.findViewById(R.id.recycle);
        long rows = mDao.count();
        waitFor(() -> mList.getAdapter().getItemCount() == rows && mList.getChildCount() == rows);
    }

    private void touchRow(int row, boolean longPress) {
        View child = mList.getChildAt(row);
        Finger finger = Finger.down(child);
        // Holding the finger while the fake clock runs 1 s past the long-press timeout turns the
        // touch into a long press. Without it the touch is a tap.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        finger.up();
    }

    /**
     * Maps the child view to its adapter position before reading the item, because the child index
     * and the adapter position need not match.
     */
    private long rowId(int row) {
        return ((ArtistAdapter) mList.getAdapter()).getItem(mList.getChildAdapterPosition(mList.getChildAt(row))).getId();
    }

    /**
     * Depth-first search that returns the first EditText under v, or null if there is none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    private static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null text only confirms, which suits confirmation dialogs that have no field.
        if (text != null) findEdit(dialog.getWindow().getDecorView()).setText(text);
        Finger.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
    }

    /**
     * Export writes .se64 packs into this folder, and import lists the packs found here.
     */
    private static File saveDir() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Save");
    }

    /** Opens the action bar's overflow and taps the item of that title. */
    private void chooseFromOverflow(int title) {
        ArrayList<View> found = new ArrayList<>();
        // The overflow button has no text, so it is found by its content description.
        mMySkins.getWindow().getDecorView().findViewsWithText(found,
                text(androidx.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Finger.tap(found.get(0));
        found.clear();
        // The menu items live in a popup window, not the activity's view tree, so the title is
        // looked up in the latest popup's content.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(found, text(title), View.FIND_VIEWS_WITH_TEXT);
        Finger.tap(found.get(0));
    }

    private View openCard(int row, int viewId) {
        touchRow(row, false);
        // the sheet slides up before a finger can reach its actions
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The card is the fragment a row tap shows; its view holds the action buttons.
        Fragment card = mMySkins.getSupportFragmentManager().findFragmentByTag("card_skins");
        View action = card.getView().findViewById(viewId);
        Finger.tap(action);
        return action;
    }

    @Test
    public void editorSavesNewSkinThenNothingToUpdateThenUpdatesTheRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinEditor.class)
                .putExtra("base64_skin", skin(Color.RED, 64)).putExtra("type_of_skins", false);
        ActivityController<SkinEditor> c = Robolectric.buildActivity(SkinEditor.class, intent).setup();
        mController = c;
        SkinEditor editor = c.get();

        View sheet = openSaveSheet(editor);
        // The name field starts empty, so this first Save writes no row.
        Finger.tap(sheet.findViewById(R.id.advanced_button_save));
        assertEquals("an empty name is refused", 0, mDao.count());
        ((EditText) sheet.findViewById(R.id.advanced_name_edit)).setText("Hero");
        Finger.tap(sheet.findViewById(R.id.advanced_button_save));
        assertEquals(1, mDao.count());
        modelSkins2 row = mDao.loadAll().get(0);
        assertEquals("Hero", row.getName());
        // Saving also caches a preview bitmap under the row's hash icon.
        assertNotNull(new CacheImages(editor).getBitmapFromKey(row.getHashIcon()));
        // Saving again with nothing changed writes nothing and shows the nothing_to_update toast.
        Finger.tap(sheet.findViewById(R.id.advanced_button_save));
        assertEquals(text(R.string.nothing_to_update), ShadowToast.getTextOfLatestToast());

        Finger.tap(sheet.findViewById(R.id.advanced_close));
        idle();
        WebView page = editor.findViewById(R.id.webView);
        // The page reaches the activity through the JavaScript interface registered as "Android".
        // Calling it directly stands for the page sending an edited, blue skin.
        ResourceInterface bridge = (ResourceInterface) shadowOf(page).getJavascriptInterface("Android");
        bridge.getBitmapFromSkin("data:image/png;base64," + skin(Color.BLUE, 64));
        idle();
        sheet = openSaveSheet(editor);
        // The reopened sheet still shows the saved name, and Save updates that same row instead of
        // adding one.
        assertEquals("Hero", ((EditText) sheet.findViewById(R.id.advanced_name_edit)).getText().toString());
        Finger.tap(sheet.findViewById(R.id.advanced_button_save));
        assertEquals(1, mDao.count());
        // detachAll empties the DAO session's entity cache, so load reads the row back from the
        // database.
        mDao.detachAll();
        assertEquals(skin(Color.BLUE, 64), mDao.load(row.getId()).getB64());
    }

    @Test
    public void editorSavesANewNameForAStoredSkin() {
        long id = store("Alpha", skin(Color.RED, 64));
        // These extras mark the editor as working on stored row id, so Save updates that row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinEditor.class)
                .putExtra("base64_skin", mDao.load(id).getB64()).putExtra("type_of_skins", false)
                .putExtra("id_of_current_edit_skin", id).putExtra("name_of_skin", "Alpha").putExtra("hash_icon", "hAlpha");
        ActivityController<SkinEditor> c = Robolectric.buildActivity(SkinEditor.class, intent).setup();
        mController = c;
        View sheet = openSaveSheet(c.get());
        ((EditText) sheet.findViewById(R.id.advanced_name_edit)).setText("Renamed");
        Finger.tap(sheet.findViewById(R.id.advanced_button_save));
        mDao.detachAll();
        assertEquals("Renamed", mDao.load(id).getName());
        // A rename keeps the row's existing hash icon.
        assertEquals("hAlpha", mDao.load(id).getHashIcon());
        // Once the rename is stored, a second Save has nothing to update.
        Finger.tap(sheet.findViewById(R.id.advanced_button_save));
        assertEquals(text(R.string.nothing_to_update), ShadowToast.getTextOfLatestToast());
    }

    private static View openSaveSheet(SkinEditor editor) {
        Finger.tap(editor.findViewById(R.id.saveButton));
        // Returns the sheet's view from the fragment tagged "save_advanced", the one the Save
        // button shows.
        return editor.getSupportFragmentManager().findFragmentByTag("save_advanced").getView();
    }

    @Test
    public void mySkinsListsSavedSkinsWithRenderedPreviews() {
        long a = store("Alpha", skin(Color.RED, 64));
        store("Beta", skin(Color.GREEN, 64));
        openMySkins();
        // Previews render off the list's load, so the test waits until both rows show a drawable.
        waitFor(() -> ((ImageView) mList.getChildAt(0).findViewById(R.id.my_skins_preview)).getDrawable() != null
                && ((ImageView) mList.getChildAt(1).findViewById(R.id.my_skins_preview)).getDrawable() != null);
        assertNotNull(new CacheImages(mMySkins).getBitmapFromKey(mDao.load(a).getHashIcon()));
    }

    @Test
    public void selectTwoExportImportBackThenDeleteASelection() throws Exception {
        store("Alpha", skin(Color.RED, 64));
        store("Beta", skin(Color.GREEN, 64));
        openMySkins();
        // The long press starts multi-select, and the following short tap adds the second row.
        touchRow(0, true);
        touchRow(1, false);
        Finger.tap(mMySkins.findViewById(R.id.action_save));
        answerDialog("pair");
        File pack = new File(saveDir(), "pair.se64");
        // The named pack is a JSON array holding one entry for each selected skin.
        assertEquals(2, new JSONArray(new String(java.nio.file.Files.readAllBytes(pack.toPath()), StandardCharsets.UTF_8)).length());
        // The started intent wraps the real share in EXTRA_INTENT. Its stream is a content Uri
        // under the app's FileProvider authority.
        Intent share = shadowOf(mMySkins).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.norlavik.skineditorforminecraftpe.provider",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        chooseFromOverflow(R.string.import_skins);
        LoadsFragment loads = (LoadsFragment) mMySkins.getSupportFragmentManager().findFragmentByTag("loadsskins");
        Finger.tap(loads.getView().findViewById(R.id.loads_import));
        // Import with no pack chosen shows the error toast.
        assertEquals(text(R.string.alert_error), ShadowToast.getTextOfLatestToast());
        RecyclerView files = loads.getView().findViewById(R.id.loads_recycle);
        waitFor(() -> files.getChildCount() == 1);
        Finger.tap(files.getChildAt(0).findViewById(R.id.loads_radio));
        Finger.tap(loads.getView().findViewById(R.id.loads_import));
        idle();
        // Importing the exported pair back adds its two skins to the original two.
        assertEquals(4, mDao.count());
        waitFor(() -> mList.getAdapter().getItemCount() == 4);

        // Lets the reloaded list lay out before its rows are mapped to ids.
        idle();
        long first = rowId(0), second = rowId(1);
        touchRow(0, true);
        touchRow(1, false);
        Finger.tap(mMySkins.findViewById(R.id.action_delete));
        answerDialog(null);
        // Both the table and the adapter drop exactly the two selected rows.
        assertEquals(2, mDao.count());
        assertEquals(2, mList.getAdapter().getItemCount());
        assertNull(mDao.load(first));
        assertNull(mDao.load(second));
    }

    @Test
    public void exportAllWritesEverySkin() throws Exception {
        store("Alpha", skin(Color.RED, 64));
        store("Beta", skin(Color.GREEN, 64));
        store("Gamma", skin(Color.BLUE, 64));
        openMySkins();
        chooseFromOverflow(R.string.export_skins);
        answerDialog("all");
        // Parses the exported file with Gson into modelSkins2 entries; the third one must be the
        // last skin stored.
        modelSkins2[] all = new Gson().fromJson(new FileReader(new File(saveDir(), "all.se64")), modelSkins2[].class);
        assertEquals(3, all.length);
        assertEquals("Gamma", all[2].getName());
    }

    @Test
    public void exportsToANameThatCannotBeWrittenShowAnErrorAndShareNothing() {
        store("Alpha", skin(Color.RED, 64));
        openMySkins();
        chooseFromOverflow(R.string.export_skins);
        // The slash points the file into a folder under Save that the test never creates. The
        // write fails, so the error toast shows and no share is started.
        answerDialog("no/such");
        assertNull(shadowOf(mMySkins).getNextStartedActivity());
        assertEquals(text(R.string.alert_error), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes sure the next check sees a toast from the selection export,
        // not the old one.
        ShadowToast.reset();
        touchRow(0, true);
        Finger.tap(mMySkins.findViewById(R.id.action_save));
        answerDialog("no/such");
        assertNull(shadowOf(mMySkins).getNextStartedActivity());
        assertEquals(text(R.string.alert_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importTakesTheSelectedPackAfterAnEarlierPackIsDeleted() throws Exception {
        saveDir().mkdirs();
        for (String name : new String[]{"a", "b"}) {
            // Writes two one-skin packs by hand in the same Gson form that export produces.
            java.nio.file.Files.write(new File(saveDir(), name + ".se64").toPath(), new Gson().toJson(new modelSkins2[]{
                    new modelSkins2(null, name, skin(Color.RED, 64), false, "h", "d")}).getBytes(StandardCharsets.UTF_8));
        }
        openMySkins();
        chooseFromOverflow(R.string.import_skins);
        View loads = mMySkins.getSupportFragmentManager().findFragmentByTag("loadsskins").getView();
        RecyclerView files = loads.findViewById(R.id.loads_recycle);
        waitFor(() -> files.getChildCount() == 2);
        // Picks the second pack, then deletes the first one with its trash button. Import must
        // still take the pack that was picked, "b", after the list shifts.
        Finger.tap(files.getChildAt(1).findViewById(R.id.loads_radio));
        Finger.tap(files.getChildAt(0).findViewById(R.id.loads_trash));
        answerDialog(null);
        Finger.tap(loads.findViewById(R.id.loads_import));
        assertEquals(1, mDao.count());
        assertEquals("b", mDao.loadAll().get(0).getName());
    }

    @Test
    public void deletingASkinWhilePreviewsRenderKeepsEachPreviewWithItsSkin() {
        ArrayList<Runnable> renders = new ArrayList<>();
        // Queues preview renders instead of running them, so they are still pending when a skin is
        // deleted.
        ShadowPausedAsyncTask.overrideExecutor(renders::add);
        long alpha = store("Alpha", skin(Color.RED, 64));
        long beta = store("Beta", skin(Color.GREEN, 64));
        openMySkins();
        openCard(0, R.id.textCard_delete);
        answerDialog(null);
        // Runs the held renders only after the delete. Beta, now in row 0, must still get its own
        // preview in the cache and in its ImageView.
        renders.forEach(Runnable::run);
        idle();
        assertNull(mDao.load(alpha));
        Bitmap preview = new CacheImages(mMySkins).getBitmapFromKey(mDao.load(beta).getHashIcon());
        assertNotNull(preview);
        assertNotNull(((ImageView) mList.getChildAt(0).findViewById(R.id.my_skins_preview)).getDrawable());
    }

    @Test
    public void cardRenamesConvertsAndDeletes() {
        long id = store("Alpha", skin(Color.RED, 64));
        store("Beta", skin(Color.GREEN, 64));
        openMySkins();
        openCard(0, R.id.textCard_rename);
        // An empty name leaves the stored name unchanged.
        answerDialog("");
        assertEquals("an empty name is refused", "Alpha", mDao.load(id).getName());
        openCard(0, R.id.textCard_rename);
        answerDialog("Renamed");
        assertEquals("Renamed", mDao.load(id).getName());

        String oldPreview = mDao.load(id).getHashIcon();
        // Convert flips the row's type to true and stores a new hash icon for the re-rendered
        // preview.
        openCard(0, R.id.textCard_convert);
        answerDialog(null);
        assertTrue(mDao.load(id).getType());
        assertNotEquals(oldPreview, mDao.load(id).getHashIcon());

        openCard(0, R.id.textCard_delete);
        answerDialog(null);
        assertNull(mDao.load(id));
        assertEquals(1, mList.getAdapter().getItemCount());
    }

    @Test
    public void cardOpensEditorAndFullViewButRefusesAnOldSkin() {
        long id = store("Alpha", skin(Color.RED, 64));
        store("Old", skin(Color.GREEN, 32));
        openMySkins();
        openCard(0, R.id.textCard_edit);
        Intent edit = shadowOf(mMySkins).getNextStartedActivity();
        assertEquals(SkinEditor.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("id_of_current_edit_skin", -1));
        // The editor gets the row's id and the 64-high skin.
        assertEquals(64, Base64Util.decodeBase64WithoutSubString(edit.getStringExtra("base64_skin")).getHeight());

        // Row 1 is the 32-high skin. Edit refuses it with the error toast and starts nothing.
        openCard(1, R.id.textCard_edit);
        assertNull(shadowOf(mMySkins).getNextStartedActivity());
        assertEquals(text(R.string.alert_error), ShadowToast.getTextOfLatestToast());

        openCard(0, R.id.textCard_full);
        View full = mMySkins.getSupportFragmentManager().findFragmentByTag("skin12").getView();
        assertNotNull(((ImageView) full.findViewById(R.id.full_skin_front)).getDrawable());
        // The full view, tagged "skin12", shows the front image and hides its own edit button.
        assertEquals(View.GONE, full.findViewById(R.id.full_skin_edit).getVisibility());
    }

    /** Taps Install on a row's card; the one chooser it starts must offer a pack of that skin. */
    private ZipFile installAndOpenThePack(int row, int color) throws Exception {
        // FileProvider locks its roots to make a Uri. Holding them through the tap makes a pack
        // built off the tap's thread wait past it, as a slow build does on a device.
        synchronized (mProviderRoots) {
            openCard(row, R.id.textCard_install);
        }
        // Exactly one activity start must follow the tap: a chooser that wraps an ACTION_VIEW
        // intent.
        Intent chooser = shadowOf(mMySkins).getNextStartedActivity();
        assertNotNull("a chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull("one chooser a tap", shadowOf(mMySkins).getNextStartedActivity());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The VIEW Uri's last path segment is the pack's file name in the cache's "packs" folder.
        ZipFile zip = new ZipFile(new File(new File(mMySkins.getCacheDir(), "packs"), view.getData().getLastPathSegment()));
        Bitmap png = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("skin0.png")));
        // Pixel (10,10) of the pack's skin0.png must be the row's fill colour.
        assertEquals(color, png.getPixel(10, 10));
        return zip;
    }

    @Test
    public void cardInstallOffersEachSkinsPackToTheGame() throws Exception {
        long first = store("Alpha", skin(Color.RED, 64));
        store("Beta", skin(Color.GREEN, 64));
        openMySkins();
        try (ZipFile zip = installAndOpenThePack(0, Color.RED)) {
            ActivityManager am = (ActivityManager) mMySkins.getSystemService(Context.ACTIVITY_SERVICE);
            assertEquals("the game is ended first", "com.mojang.minecraftpe", shadowOf(am).getBackgroundPackage());
            // The pack's manifest has format 1, separate UUIDs for header and module, and a
            // three-part version.
            JSONObject manifest = new JSONObject(read(zip, "manifest.json"));
            assertEquals(1, manifest.getInt("format_version"));
            String header = manifest.getJSONObject("header").getString("uuid");
            String module = manifest.getJSONArray("modules").getJSONObject(0).getString("uuid");
            assertNotEquals(UUID.fromString(header), UUID.fromString(module));
            assertEquals(3, manifest.getJSONObject("header").getJSONArray("version").length());
            JSONObject entry = new JSONObject(read(zip, "skins.json")).getJSONArray("skins").getJSONObject(0);
            assertEquals("geometry.humanoid.custom", entry.getString("geometry"));
            assertEquals("skin0.png", entry.getString("texture"));
            // The language file keys the skin's name by the stored row id.
            assertTrue(read(zip, "texts/en_US.lang").contains("skinpack.skinpack" + first + "="));
        }

        // A second install must pack the second row's own skin, not the first one's again.
        installAndOpenThePack(1, Color.GREEN).close();
        openCard(0, R.id.textCard_full);
        assertNotNull(mMySkins.getSupportFragmentManager().findFragmentByTag("skin12"));
        // Opening the full view afterwards must start no further activity left over from the
        // installs.
        assertNull(shadowOf(mMySkins).getNextStartedActivity());
    }

    @Test
    public void cardDownloadPutsAPngInPictures() throws Exception {
        store("Alpha", skin(Color.RED, 64));
        openMySkins();
        // Granting the storage permission lets the download go ahead without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openCard(0, R.id.textCard_download);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = mMySkins.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            // The download puts one image row into the MediaStore: its display name starts with
            // the skin's name, its type is image/png, and it decodes to 64 pixels wide.
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(1).startsWith("Alpha"));
            assertEquals("image/png", c.getString(2));
            Uri png = ContentUris.withAppendedId(images, c.getLong(0));
            assertEquals(64, BitmapFactory.decodeStream(mMySkins.getContentResolver().openInputStream(png)).getWidth());
        }
    }

    /**
     * Reads a whole zip entry into a UTF-8 string, in 4096-byte chunks.
     */
    private static String read(ZipFile zip, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        java.io.InputStream in = zip.getInputStream(zip.getEntry(name));
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
