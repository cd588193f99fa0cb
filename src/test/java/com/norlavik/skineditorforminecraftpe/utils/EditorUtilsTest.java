/*
 * Checks under Robolectric that SmartColorUtils spreads a colour into bands from lighter to darker
 * and follows the saturation preference, that Base64Util round-trips a bitmap and refuses text
 * that is not an image, and that SimpleOrientationListener turns angles into quarter turns
 * reported once per change.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norlavik.skineditorforminecraftpe.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorUtilsTest {

    /**
     * Sums the three channels (0 to 765) and ignores alpha, which is enough to order the bands by
     * brightness.
     */
    private static float lightness(int c) {
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    @Test
    public void colorBandsRunLighterToDarkerWithinTheSaturation() {
        int base = 0xFF808080;
        List<Integer> bands = SmartColorUtils.getColorBands(base);
        assertTrue(bands.size() >= 16);
        for (int i = 1; i < bands.size(); i++)
            assertTrue(lightness(bands.get(i)) < lightness(bands.get(i - 1)));
        // default saturation 24: the ends are 24% towards white and towards black
        assertEquals(Color.rgb(158, 158, 158), (int) bands.get(0));
        // Both ends follow from channel 128: 128 + 0.24 × 127 ≈ 158 and 128 − 0.24 × 128 ≈ 97.
        assertEquals(Color.rgb(97, 97, 97), (int) bands.get(bands.size() - 1));

        // apply() updates the in-memory preferences at once, so the next getColorBands call
        // already reads 0, and with no spread every band equals the base.
        MyApp.getSharedPreferences().edit().putInt("saturation_smart", 0).apply();
        for (int band : SmartColorUtils.getColorBands(base)) assertEquals(base, band);
    }

    @Test
    public void base64KeepsPixelsAndRefusesNonImages() {
        Bitmap skin = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        skin.setPixel(3, 4, Color.GREEN);
        String b64 = Base64Util.encodeBase64(skin);
        // Only the standard Base64 alphabet is allowed, with no line breaks and no URL-safe
        // characters.
        assertTrue(b64.matches("[A-Za-z0-9+/=]+"));
        Bitmap back = Base64Util.decodeBase64WithoutSubString(b64);
        assertEquals(64, back.getWidth());
        assertEquals(Color.GREEN, back.getPixel(3, 4));
        // Text that does not decode to an image gives null instead of throwing.
        assertNull(Base64Util.decodeBase64WithoutSubString("not base64!"));
    }

    @Test
    public void orientationIsReportedAsQuarterTurnsOncePerChange() {
        List<Integer> seen = new ArrayList<>();
        SimpleOrientationListener listener = new SimpleOrientationListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSimpleOrientationChanged(int orientation) {
                seen.add(orientation);
            }
        };
        // 350 and 10 both give 0, reported once; 100 gives 1 and 185 gives 2; 260 and 300 both
        // give 3, reported once; 44 gives 0 again.
        for (int angle : new int[]{350, 10, 100, 185, 260, 300, 44})
            listener.onOrientationChanged(angle);
        // An unknown angle adds nothing to the list.
        listener.onOrientationChanged(SimpleOrientationListener.ORIENTATION_UNKNOWN);
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 0), seen);
    }
}
