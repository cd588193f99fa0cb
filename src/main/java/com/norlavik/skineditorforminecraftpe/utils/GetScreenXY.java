/*
 * Returns the context's current display metrics in pixels, read fresh from its resources on every
 * call.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class GetScreenXY {

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
