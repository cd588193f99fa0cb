/*
 * Works on 64x64 skin bitmaps without GL. It guesses the arm model from the texture and fills an
 * empty left arm and leg from the right ones. It also draws flat front and back views using the
 * same face rectangles as the 3D model. Each view composites all twelve parts in enum order into a
 * 16x32 grid, so overlays land on top of base parts, and then enlarges the grid eight times.
 */
package com.norlavik.skineditorforminecraftpe.minecraftskinrender;

import android.graphics.Bitmap;

import androidx.core.graphics.ColorUtils;

/** 2D previews and model checks on 64x64 skins. */
public class SkinRender {
    private static final int SCALE = 8;

    /** False when the right arm's back face ends after 3 columns (columns 54 and 55 are empty). */
    public static boolean isSteveSkin(Bitmap skin) {
        // The >>> 24 shift takes the alpha byte. Any visible pixel in these arm rows means the arm
        // is 4 pixels wide.
        for (int y = 20; y < 32; y++) {
            if ((skin.getPixel(54, y) >>> 24) != 0 || (skin.getPixel(55, y) >>> 24) != 0) return true;
        }
        return false;
    }

    /** A 64x64 skin with empty left arm and leg gets the right ones there; any other skin is returned as it is. */
    public static Bitmap checkSameParts(Bitmap skin) {
        // Skins of any other size are returned unchanged.
        if (skin.getWidth() != 64 || skin.getHeight() != 64) return skin;
        int[] px = new int[64 * 64];
        skin.getPixels(px, 0, 64, 0, 0, 64, 64);
        // Rows 48 to 63 and columns 16 to 47 hold the left leg and left arm. Any visible pixel
        // there means they are already drawn.
        for (int y = 48; y < 64; y++) {
            for (int x = 16; x < 48; x++) {
                if (px[y * 64 + x] >>> 24 != 0) return skin;
            }
        }
        copyRightToLeft(px);
        return bitmap(px, 64, 64);
    }

    public static Bitmap renderBodyFront(Bitmap skin) {
        return renderBodyFront(skin, !isSteveSkin(skin));
    }

    public static Bitmap renderBackFront(Bitmap skin) {
        return renderBackFront(skin, !isSteveSkin(skin));
    }

    public static Bitmap renderBodyFront(Bitmap skin, boolean alex) {
        return render(skin, alex, false);
    }

    public static Bitmap renderBackFront(Bitmap skin, boolean alex) {
        return render(skin, alex, true);
    }

    /** Puts the two images side by side on one transparent bitmap. */
    public static Bitmap overlay(Bitmap left, Bitmap right) {
        int w = left.getWidth() + right.getWidth();
        Bitmap out = Bitmap.createBitmap(w, Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
        int[] px = new int[left.getWidth() * left.getHeight()];
        left.getPixels(px, 0, left.getWidth(), 0, 0, left.getWidth(), left.getHeight());
        out.setPixels(px, 0, left.getWidth(), 0, 0, left.getWidth(), left.getHeight());
        px = new int[right.getWidth() * right.getHeight()];
        right.getPixels(px, 0, right.getWidth(), 0, 0, right.getWidth(), right.getHeight());
        out.setPixels(px, 0, right.getWidth(), left.getWidth(), 0, right.getWidth(), right.getHeight());
        return out;
    }

    /** The 16x32 figure from the front or from the back, parts first, overlays over them, scaled up. */
    private static Bitmap render(Bitmap skin, boolean alex, boolean back) {
        int[] src = new int[64 * 64];
        // Only the rows the skin has are read. A 64x32 skin leaves the bottom half transparent,
        // and that half is then filled from the right limbs.
        skin.getPixels(src, 0, 64, 0, 0, 64, Math.min(64, skin.getHeight()));
        if (skin.getHeight() < 64) copyRightToLeft(src);
        int[] fig = new int[16 * 32];
        for (BodyPart p : BodyPart.values()) {
            int[] r = p.faces(alex)[back ? 1 : 0];
            // Column 0 of the grid is x -8, and back views are mirrored. For example, the right
            // arm (left -8, width 4) lands at column 0 from the front and at 8 + 8 - 4 = 12 from
            // the back.
            int col = back ? 8 - p.left(alex) - r[2] : 8 + p.left(alex);
            // Rows count down from the top, so the head (y 24, height 8) fills rows 0 to 7.
            int row = 32 - p.y - p.h;
            for (int j = 0; j < r[3]; j++) {
                for (int i = 0; i < r[2]; i++) {
                    int k = (row + j) * 16 + col + i;
                    // Each source pixel is blended over what is already there, so transparent
                    // overlay pixels leave the part beneath visible.
                    fig[k] = ColorUtils.compositeColors(src[(r[1] + j) * 64 + r[0] + i], fig[k]);
                }
            }
        }
        int w = 16 * SCALE;
        int[] out = new int[w * 32 * SCALE];
        // Each output pixel reads the grid at its row and column divided by 8. For example, k =
        // 128 * 9 + 17 reads grid row 1, column 2.
        for (int k = 0; k < out.length; k++) out[k] = fig[k / w / SCALE * 16 + k % w / SCALE];
        return bitmap(out, w, 32 * SCALE);
    }

    private static void copyRightToLeft(int[] px) {
        for (int y = 0; y < 16; y++) {
            // Copies each of the 16 rows of the right arm (u 40) and the right leg (u 0) to the
            // left arm (u 32) and left leg (u 16) at v 48, without mirroring.
            System.arraycopy(px, (16 + y) * 64 + 40, px, (48 + y) * 64 + 32, 16);
            System.arraycopy(px, (16 + y) * 64, px, (48 + y) * 64 + 16, 16);
        }
    }

    private static Bitmap bitmap(int[] px, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }
}
