package com.norlavik.skineditorforminecraftpe.utils;

import android.graphics.Color;

public class ColorUtils {

    /** The color with each of red, green and blue lowered by factor (0.2 = 20 % darker); alpha kept. */
    public static int darken(int color, double factor) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * (1 - factor)),
                (int) (Color.green(color) * (1 - factor)), (int) (Color.blue(color) * (1 - factor)));
    }
}
