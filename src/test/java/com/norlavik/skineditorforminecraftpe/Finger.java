package com.norlavik.skineditorforminecraftpe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches as a finger gives them: sent to the root of the view's window at the middle of the view,
 * so whatever lies on top at that place gets them, as on a device.
 */
public final class Finger {

    private Finger() {
    }

    /** Puts the finger down on the view; the returned down time goes to {@link #up}. */
    public static long down(View target) {
        long downTime = SystemClock.uptimeMillis();
        send(target, downTime, MotionEvent.ACTION_DOWN);
        return downTime;
    }

    public static void up(View target, long downTime) {
        send(target, downTime, MotionEvent.ACTION_UP);
    }

    public static void tap(View target) {
        up(target, down(target));
    }

    private static void send(View target, long downTime, int action) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0);
        target.getRootView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
