package com.norlavik.skineditorforminecraftpe.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Pulsing scale hints, run as view Animations so that view.getAnimation() holds them.
 */
public class AnimatorScale {

    /**
     * Starts pulsing the view up to scale, or stops the pulse when start is false.
     */
    public static void setScaleAnim(boolean start, View view, long duration, float scale) {
        if (!start) {
            view.clearAnimation();
            return;
        }
        ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    public static void setScaleLoopAnim(View view, int duration) {
        setScaleAnim(true, view, duration, 1.2f);
    }
}
