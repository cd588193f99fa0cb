package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the editor background chosen in the settings as one PNG in the app's files folder.
 */
public class SaveFileInToDisk {

    private static File getFile(Context context) {
        return new File(context.getFilesDir(), "background.png");
    }

    public static String getPatch(Context context) {
        return getFile(context).getAbsolutePath();
    }

    public static void putBitmapInDiskCache(Context context, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(getFile(context))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
