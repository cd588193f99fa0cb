/*
 * Writes a bitmap as a PNG through MediaStore. It inserts an image entry with a built file name,
 * then compresses the bitmap into that entry's output stream. On Android Q and newer the file goes
 * under Pictures/Skins.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a skin as a PNG into the pictures collection.
 */
public class DownloadBitmapToGallery {
    public static void startDownload(String name, Context context, Bitmap skin, String stamp, boolean alex) {
        ContentValues values = new ContentValues();
        // name "hero", alex false and stamp "123" give "hero_steve_123.png".
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + (alex ? "_alex_" : "_steve_") + stamp + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH is only set on Q and newer. Below Q it is left out and the image goes to
        // the collection's default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Skins");
        }
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // Quality 100 is ignored for the lossless PNG format. The stream is closed by
            // try-with-resources even when writing fails.
            skin.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
