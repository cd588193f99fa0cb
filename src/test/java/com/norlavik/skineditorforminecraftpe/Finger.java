package com.norlavik.skineditorforminecraftpe;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

/**
 * A finger on the screen: its touches go to the root of a view's window at the view's place in
 * it, so whatever lies on top at that place gets them, as on a device.
 */
public final class Finger {

    private final View mRoot;
    private final long mDownTime = SystemClock.uptimeMillis();
    private float mX;
    private float mY;

    private Finger(View root) {
        mRoot = root;
    }

    /** Puts a finger down on the middle of the view. */
    public static Finger down(View target) {
        return down(target, target.getWidth() / 2f, target.getHeight() / 2f);
    }

    /**
     * Puts a finger down at (x, y) of the view once its window is drawn, after a scrolling parent
     * has brought the view into the window as a swipe would.
     */
    public static Finger down(View target, float x, float y) {
        shadowOf(Looper.getMainLooper()).idle();
        if (!target.isAttachedToWindow()) throw new AssertionError(target + " is in no window");
        target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true);
        Finger finger = new Finger(target.getRootView());
        finger.moveTo(target, x, y, MotionEvent.ACTION_DOWN);
        return finger;
    }

    /** Slides the finger to (x, y) of the view. */
    public void moveTo(View target, float x, float y) {
        moveTo(target, x, y, MotionEvent.ACTION_MOVE);
    }

    /** Lifts the finger where it is, and waits as long as a lifted finger shows as pressed. */
    public void up() {
        send(MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    public static void tap(View target) {
        down(target).up();
    }

    public static void tap(View target, float x, float y) {
        down(target, x, y).up();
    }

    private void moveTo(View target, float x, float y, int action) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        mX = at[0] + x;
        mY = at[1] + y;
        send(action);
    }

    private void send(int action) {
        MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, mX, mY, 0);
        mRoot.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
