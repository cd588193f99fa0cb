package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapFromAssets {

    /**
     * Decodes an image from the assets, for example "Images/back3.jpg"; null when it can't be read.
     */
    public static Bitmap getAssetImage(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
