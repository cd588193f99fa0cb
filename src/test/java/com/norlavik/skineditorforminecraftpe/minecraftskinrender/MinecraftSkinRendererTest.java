/*
 * Checks ModelCharacter's geometry and animation, and SkinGLSurfaceView's drag rotation, without
 * drawing a frame. Texture coordinates are scaled back to pixels of a 64-wide skin, and vertex
 * arrays are reduced to bounding boxes. Further tests check that a part and its overlay are hidden
 * and shown separately, check limb swing values while running and after a reset, and read the
 * renderer's mYRotate after synthetic drags.
 */
package com.norlavik.skineditorforminecraftpe.minecraftskinrender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norlavik.skineditorforminecraftpe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinecraftSkinRendererTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Multiplies back to skin pixels. Entries 0-1 and 4-5 are one corner and the opposite corner
     * of the front face, returned as {u0, v0, u1, v1}. For HEAD this gives 8, 8, 16, 16.
     */
    private static float[] frontFace(float[] tex) {
        return new float[]{tex[0] * 64, tex[1] * 64, tex[4] * 64, tex[5] * 64};
    }

    /**
     * Reads v as x, y, z triples, with i % 3 picking the axis. The result is {minX, minY, minZ,
     * maxX, maxY, maxZ}.
     */
    private static float[] bounds(float[] v) {
        float[] b = {v[0], v[1], v[2], v[0], v[1], v[2]};
        for (int i = 0; i < v.length; i++) {
            b[i % 3] = Math.min(b[i % 3], v[i]);
            b[3 + i % 3] = Math.max(b[3 + i % 3], v[i]);
        }
        return b;
    }

    @Test
    public void partsAndOverlaysTakeTheirFacesFromTheSkinLayout() {
        // Only the renderer's mCharacter is used here. No surface or GL frame is involved.
        ModelCharacter steve = new MinecraftSkinRenderer(mContext, R.raw.nullchar, false).mCharacter;
        assertArrayEquals(new float[]{8, 8, 16, 16}, frontFace(steve.texCoords(BodyPart.HEAD)), 0f);
        assertArrayEquals(new float[]{40, 8, 48, 16}, frontFace(steve.texCoords(BodyPart.HAT)), 0f);
        assertArrayEquals(new float[]{44, 20, 48, 32}, frontFace(steve.texCoords(BodyPart.RIGHT_ARM)), 0f);
        assertArrayEquals(new float[]{52, 52, 56, 64}, frontFace(steve.texCoords(BodyPart.LEFT_SLEEVE)), 0f);
        ModelCharacter alex = new ModelCharacter(true);
        // The true flag gives 3 pixel arms: the Alex front face ends at 47 where Steve's ends at
        // 48.
        assertArrayEquals(new float[]{44, 20, 47, 32}, frontFace(alex.texCoords(BodyPart.RIGHT_ARM)), 0f);
        // the back face follows the narrower front
        assertEquals(51f, alex.texCoords(BodyPart.RIGHT_ARM)[12] * 64, 0f);
        // the hat stands half a pixel out of the head on every side, a sleeve a quarter
        assertArrayEquals(new float[]{-4, 24, -4, 4, 32, 4}, bounds(steve.vertices(BodyPart.HEAD)), 0f);
        // The head spans 8 units per axis and the hat 9, so the hat extends 0.5 beyond the head on
        // each side.
        assertArrayEquals(new float[]{-4.5f, 23.5f, -4.5f, 4.5f, 32.5f, 4.5f}, bounds(steve.vertices(BodyPart.HAT)), 0f);
        // A 0.25 margin around the arm puts the sleeve's outer x at -8.25.
        assertEquals(-8.25f, steve.vertices(BodyPart.RIGHT_SLEEVE)[0], 0f);
        // The narrower arm's outer x is -7, one unit in from Steve's arm.
        assertEquals(-7f, alex.vertices(BodyPart.RIGHT_ARM)[0], 0f);
    }

    @Test
    public void aPartAndItsOverlayAreShownAndHiddenApart() {
        ModelCharacter c = new ModelCharacter(false);
        assertTrue(c.isVisible(BodyPart.HEAD));
        // The second argument sets visibility: false hides and true shows.
        c.hideBodyPart(BodyPart.HEAD, false);
        assertFalse(c.isVisible(BodyPart.HEAD));
        // Hiding the head leaves the hat visible, so each part has its own flag.
        assertTrue(c.isVisible(BodyPart.HAT));
        c.hideBodyPart(BodyPart.HAT, false);
        c.hideBodyPart(BodyPart.HEAD, true);
        assertTrue(c.isVisible(BodyPart.HEAD));
        assertFalse(c.isVisible(BodyPart.HAT));
    }

    @Test
    public void runningSwingsTheLimbsAndResetBringsThemBack() {
        ModelCharacter c = new ModelCharacter(false);
        c.step();
        // Without running, a step leaves every swing at 0.
        assertEquals(0f, c.getSwing(BodyPart.RIGHT_ARM), 0f);
        c.SetRunning(true);
        c.step();
        c.step();
        float arm = c.getSwing(BodyPart.RIGHT_ARM);
        assertNotEquals(0f, arm, 0f);
        // The left arm and the right leg swing opposite to the right arm, and each overlay copies
        // its own limb.
        assertEquals(-arm, c.getSwing(BodyPart.LEFT_ARM), 0f);
        assertEquals(-arm, c.getSwing(BodyPart.RIGHT_LEG), 0f);
        assertEquals(arm, c.getSwing(BodyPart.RIGHT_SLEEVE), 0f);
        assertEquals(0f, c.getSwing(BodyPart.HEAD), 0f);
        // Reset returns overlays to 0 as well as limbs.
        c.ResetRunForBody();
        assertEquals(0f, c.getSwing(BodyPart.RIGHT_ARM), 0f);
        assertEquals(0f, c.getSwing(BodyPart.LEFT_LEG_OVERLAY), 0f);
    }

    /**
     * A down at (100, 100) and one move, with no up. The next drag's down starts from a fresh
     * point.
     */
    private static void drag(SkinGLSurfaceView view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void draggingTurnsTheModelAlongTheTurnedScreen() {
        SkinGLSurfaceView view = new SkinGLSurfaceView(mContext, null);
        // With the factor 2, a 40 px horizontal drag gives 40 / 2 = 20 on mYRotate.
        view.setRenderer(new MinecraftSkinRenderer(mContext, R.raw.nullchar, false), 2f);
        drag(view, 40, 0);
        assertEquals(20f, view.mRenderer.mYRotate, 0f);
        view.setRotateMode(1);
        // In rotate mode 1, the drag of 40 right and 40 up adds another 20, taking mYRotate from
        // 20 to 40. The move is read along the turned screen's axes.
        drag(view, 40, -40);
        assertEquals(40f, view.mRenderer.mYRotate, 0f);
    }
}
