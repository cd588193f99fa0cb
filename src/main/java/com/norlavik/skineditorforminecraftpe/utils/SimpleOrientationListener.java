/*
 * An orientation sensor listener read at UI rate. Subclasses receive the quarter index through
 * onSimpleOrientationChanged.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Reports the device angle as a quarter turn 0..3 (0, 90, 180 and 270 degrees), once per change.
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {
    /**
     * Starts at -1 so the first known angle is always reported.
     */
    private int mLast = -1;

    public SimpleOrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onOrientationChanged(int angle) {
        // The unknown value, sent for example when the device lies flat, leaves mLast unchanged.
        if (angle == ORIENTATION_UNKNOWN) return;
        // Rounds to the nearest quarter: 44 gives 0, 46 gives 1, and 350 gives 395 / 90 = 4, which
        // % 4 brings back to 0.
        int orientation = ((angle + 45) / 90) % 4;
        if (orientation != mLast) {
            mLast = orientation;
            onSimpleOrientationChanged(orientation);
        }
    }

    public abstract void onSimpleOrientationChanged(int orientation);
}
