/*
 * Stores preview bitmaps as PNG files named after a key in a skin_previews folder of the app
 * cache, and reads or deletes them by the same key. Separately, it keeps a set of list positions
 * whose preview render is in progress, so callers can check, mark and clear a position around each
 * render.
 */
package com.norlavik.skineditorforminecraftpe.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** Preview PNGs in the app's cache folder, one file per hash icon. */
public class CacheImages {

    private final File mDir;
    // Positions whose preview is being rendered; cleared when the render is done.
    private final Set<Integer> mDoing = new HashSet<>();

    public CacheImages(Context context) {
        mDir = new File(context.getCacheDir(), "skin_previews");
        // Creates the folder on first use; an existing folder is left as it is.
        mDir.mkdirs();
    }

    private File file(String key) {
        return new File(mDir, key + ".png");
    }

    public void saveBitmapToDiskCache(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            // Quality 100 is passed, but PNG is lossless and ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmapFromKey(String key) {
        File f = file(key);
        // Returns null when no file exists for the key.
        return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    public void deleteBitmapFromDiskCache(String key) {
        file(key).delete();
    }

    public boolean ifAlreadyDoingBitmap(int position) {
        return mDoing.contains(position);
    }

    public void setAlreadyDoingBitmap(int position) {
        mDoing.add(position);
    }

    public void setAlreadyDoneBitmap(int position) {
        mDoing.remove(position);
    }
}
