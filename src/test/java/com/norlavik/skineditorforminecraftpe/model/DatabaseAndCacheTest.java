/*
 * Stores and reads skins and palettes through the DAO session that MyApp provides, and stores
 * preview bitmaps in the CacheImages disk cache. detachAll is called before each read so the query
 * goes to the database rather than returning the objects already held in memory. The palette test
 * also checks that the cached to-many colour list only refreshes after resetColors. The cache test
 * uses separate CacheImages instances to show that entries persist beyond one instance until they
 * are deleted.
 */
package com.norlavik.skineditorforminecraftpe.model;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.managers.CacheImages;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDbDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAndCacheTest {

    @Test
    public void skinIsSavedReadUpdatedAndDeleted() {
        // The DAO session comes from MyApp, so the Robolectric application must be MyApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        modelSkins2Dao dao = MyApp.getDaoSession().getModelSkins2Dao();
        modelSkins2 skin = new modelSkins2();
        skin.setName("mine");
        skin.setB64("iVBORw0KGgo=");
        skin.setType(true);
        skin.setHashIcon("abc");
        // The insert fills in the new row's id on the same object.
        dao.insertOrReplace(skin);
        assertNotNull(skin.getId());

        // Clears the session's cached objects, so the query below builds a fresh object from the
        // stored row.
        dao.detachAll();
        modelSkins2 read = dao.queryBuilder()
                .where(modelSkins2Dao.Properties.Id.eq(skin.getId().intValue())).unique();
        assertEquals("mine", read.getName());
        assertTrue(read.getType());
        // lastUpdate was never set and reads back as null.
        assertNull(read.getLastUpdate());

        read.setName("renamed");
        read.setType(false);
        dao.update(read);
        // Detached again so loadAll shows what the update wrote.
        dao.detachAll();
        ArrayList<modelSkins2> all = (ArrayList<modelSkins2>) dao.loadAll();
        assertEquals(1, all.size());
        assertEquals("renamed", all.get(0).getName());
        assertFalse(all.get(0).getType());

        dao.delete(all.get(0));
        assertEquals(0, dao.count());
    }

    @Test
    public void paletteColorsAreReadThroughGetColorsAndDeleted() {
        PaletteDbDao paletteDao = MyApp.getDaoSession().getPaletteDbDao();
        PaletteColorsDao colorsDao = MyApp.getDaoSession().getPaletteColorsDao();
        PaletteDb palette = new PaletteDb();
        palette.setName("warm");
        paletteDao.insert(palette);
        // The third colour points to the next palette id, so getColors has to filter by palette id
        // and returns 2, not 3.
        colorsDao.insertInTx(Arrays.asList(new PaletteColors(null, palette.getId(), "#FF0000"),
                new PaletteColors(null, palette.getId(), "#00FF00"),
                new PaletteColors(null, palette.getId() + 1, "#0000FF")));

        // Both DAOs are detached so read is a fresh palette whose colours are loaded on first
        // access.
        paletteDao.detachAll();
        colorsDao.detachAll();
        PaletteDb read = paletteDao.queryBuilder()
                .where(PaletteDbDao.Properties.Id.eq(palette.getId())).unique();
        List<PaletteColors> colors = read.getColors();
        assertEquals(2, colors.size());
        // The first colour comes back first, in insertion order.
        assertEquals("#FF0000", colors.get(0).getColor());

        // Deletes from a copy, so the cached list itself is left as it is.
        colorsDao.deleteInTx(new ArrayList<>(colors));
        paletteDao.delete(read);
        // the to-many list stays cached until reset
        assertSame(colors, read.getColors());
        read.resetColors();
        // After the reset, the next access queries again and finds the deleted colours gone.
        assertTrue(read.getColors().isEmpty());
        assertNull(paletteDao.load(palette.getId()));
    }

    @Test
    public void cachedPreviewSurvivesNewInstanceUntilDeleted() {
        Bitmap preview = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        preview.eraseColor(Color.RED);
        // Each save uses its own instance, so the read below can only find the data on disk.
        new CacheImages(MyApp.getAppContext()).saveBitmapToDiskCache("hash1", preview);
        // A null bitmap is saved under hash2, and nothing can be read back for that key.
        new CacheImages(MyApp.getAppContext()).saveBitmapToDiskCache("hash2", null);

        CacheImages cache = new CacheImages(MyApp.getAppContext());
        Bitmap read = cache.getBitmapFromKey("hash1");
        assertEquals(Color.RED, read.getPixel(2, 2));
        assertNull(cache.getBitmapFromKey("hash2"));

        cache.deleteBitmapFromDiskCache("hash1");
        // A new instance still finds nothing, so the delete removed the entry from disk.
        assertNull(new CacheImages(MyApp.getAppContext()).getBitmapFromKey("hash1"));
    }
}
