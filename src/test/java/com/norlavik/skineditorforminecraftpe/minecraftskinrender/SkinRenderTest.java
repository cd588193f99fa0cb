/*
 * Builds synthetic 64x64 skins with one flat colour per part region and checks the SkinRender
 * previews, Alex detection, and the filling of empty left limbs. The previews are sampled at the
 * centres of 8x8 cells, each cell being one skin pixel. The front view sits on the left half of a
 * 256-wide image and the back view on the right half, and the hat overlay is drawn over the head.
 */
package com.norlavik.skineditorforminecraftpe.minecraftskinrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinRenderTest {
    /**
     * Opaque ARGB colours. Any sampled value of 0 means a transparent pixel.
     */
    private static final int RED = 0xFFFF0000, MAROON = 0xFF800000, YELLOW = 0xFFFFFF00, GREEN = 0xFF00FF00,
            DARK_GREEN = 0xFF008000, BLUE = 0xFF0000FF, CYAN = 0xFF00FFFF, MAGENTA = 0xFFFF00FF, GRAY = 0xFF808080;

    private static void fill(Bitmap b, int x, int y, int w, int h, int color) {
        // Fills the w by h rectangle at (x, y). A colour of 0 makes the area transparent.
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) b.setPixel(i, j, color);
    }

    /** Each part one colour, head and body backs darker, the hat's front top row yellow; arms 4 or 3 wide. */
    private static Bitmap skin(boolean alex) {
        // With 14 instead of 16, the two right-most columns of each arm block stay transparent,
        // which leaves 3 pixel wide arm faces.
        int arm = alex ? 14 : 16;
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        fill(b, 0, 0, 32, 16, RED);
        // The back faces of the head and body get darker colours, so front and back samples can be
        // told apart.
        fill(b, 24, 8, 8, 8, MAROON);
        // Only the hat's top front row is filled, so the hat covers the head in one preview row
        // alone.
        fill(b, 40, 8, 8, 1, YELLOW);
        fill(b, 16, 16, 24, 16, GREEN);
        fill(b, 32, 20, 8, 12, DARK_GREEN);
        fill(b, 40, 16, arm, 16, BLUE);
        fill(b, 32, 48, arm, 16, CYAN);
        fill(b, 0, 16, 16, 16, MAGENTA);
        fill(b, 16, 48, 16, 16, GRAY);
        return b;
    }

    /** Colour of figure cell (col, row) of a preview scaled by 8, the view starting at column x0. */
    private static int at(Bitmap preview, int x0, int col, int row) {
        // Adding 4 reaches the centre of the 8x8 cell. Cell (6, 0) from x0 = 0, for example, is
        // pixel (52, 4).
        return preview.getPixel(x0 + col * 8 + 4, row * 8 + 4);
    }

    @Test
    public void frontAndBackShowEachPartWhereItBelongsWithTheOverlayOverIt() {
        Bitmap skin = skin(false);
        // Both renders are merged into one image, front on the left and back starting at x = 128.
        Bitmap both = SkinRender.overlay(SkinRender.renderBodyFront(skin, false), SkinRender.renderBackFront(skin, false));
        assertEquals(256, both.getWidth());
        assertEquals(256, both.getHeight());
        // front: the wearer's right side on the viewer's left
        assertEquals(YELLOW, at(both, 0, 6, 0));
        assertEquals(RED, at(both, 0, 6, 1));
        assertEquals(GREEN, at(both, 0, 6, 12));
        assertEquals(BLUE, at(both, 0, 1, 12));
        assertEquals(CYAN, at(both, 0, 13, 12));
        assertEquals(MAGENTA, at(both, 0, 5, 25));
        assertEquals(GRAY, at(both, 0, 10, 25));
        // The corner cell lies outside the figure and stays transparent.
        assertEquals(0, at(both, 0, 0, 0));
        // back, on the right half: mirrored sides, the back faces
        assertEquals(MAROON, at(both, 128, 6, 0));
        assertEquals(DARK_GREEN, at(both, 128, 6, 12));
        assertEquals(CYAN, at(both, 128, 1, 12));
        assertEquals(BLUE, at(both, 128, 13, 12));
        assertEquals(GRAY, at(both, 128, 5, 25));
        assertEquals(MAGENTA, at(both, 128, 10, 25));
    }

    @Test
    public void threePixelArmsMakeAnAlexSkinAndItsPreview() {
        // isSteveSkin tells the 4 pixel arms from the 3 pixel ones.
        assertTrue(SkinRender.isSteveSkin(skin(false)));
        Bitmap alex = skin(true);
        assertFalse(SkinRender.isSteveSkin(alex));
        Bitmap front = SkinRender.renderBodyFront(alex);
        // The figure is 16 cells wide. With 3 pixel arms, columns 0 and 15 stay empty and the arms
        // start one cell in.
        assertEquals(0, at(front, 0, 0, 12));
        assertEquals(BLUE, at(front, 0, 1, 12));
        assertEquals(CYAN, at(front, 0, 14, 12));
        assertEquals(0, at(front, 0, 15, 12));
        Bitmap back = SkinRender.renderBackFront(alex);
        assertEquals(0, at(back, 0, 0, 12));
        assertEquals(CYAN, at(back, 0, 1, 12));
    }

    @Test
    public void emptyLeftArmAndLegAreFilledFromTheRightOnes() {
        Bitmap skin = skin(false);
        // Clears x 16-47 over rows 48-63, which empties both the left leg and the left arm blocks.
        fill(skin, 16, 48, 32, 16, 0);
        Bitmap fixed = SkinRender.checkSameParts(skin);
        // (44, 56) is in the cleared left arm block and now holds the right arm's blue. (20, 56)
        // is in the left leg block and now holds the right leg's magenta.
        assertEquals(BLUE, fixed.getPixel(44, 56));
        assertEquals(MAGENTA, fixed.getPixel(20, 56));
        assertEquals(RED, fixed.getPixel(10, 10));
    }

    @Test
    public void skinsWithALeftArmOrInTheOldSizeStayAsTheyAre() {
        Bitmap full = skin(false);
        // A skin that already has a left arm comes back as the same instance, not as a copy.
        assertSame(full, SkinRender.checkSameParts(full));
        Bitmap old = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        Bitmap same = SkinRender.checkSameParts(old);
        assertSame(old, same);
        // A 64x32 skin has no left limb area and comes back unchanged with its height of 32.
        assertEquals(32, same.getHeight());
    }
}
