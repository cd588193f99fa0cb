package com.norlavik.skineditorforminecraftpe.utils;

import android.graphics.Color;

import com.norlavik.skineditorforminecraftpe.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Shades of one colour for the smart brush.
 */
public class SmartColorUtils {
    private static final int BANDS = 16;

    /**
     * BANDS shades from lighter to darker: the first is mixed with white by saturation_smart
     * percent, the last with black by as much, the others evenly between.
     */
    public static List<Integer> getColorBands(int color) {
        float spread = MyApp.getSharedPreferences().getInt("saturation_smart", 24) / 100f;
        List<Integer> bands = new ArrayList<>();
        for (int i = 0; i < BANDS; i++) {
            float amount = spread * (1f - 2f * i / (BANDS - 1));
            bands.add(Color.argb(Color.alpha(color), shade(Color.red(color), amount),
                    shade(Color.green(color), amount), shade(Color.blue(color), amount)));
        }
        return bands;
    }

    private static int shade(int channel, float amount) {
        return Math.round(amount > 0 ? channel + (255 - channel) * amount : channel * (1 + amount));
    }
}
