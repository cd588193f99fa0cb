/*
 * Vibrates the device for 50 milliseconds through the system vibrator service, as a short tap
 * feedback.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * A short haptic tick.
 */
public class MakeVibration {

    public static void make(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
    }
}
