/*
 * Checks that recreating the skin editor activity through Robolectric keeps its editing state. The
 * state covered is the model type from the intent, the pick state, the current colour, the colour
 * panel and the undo history. The test sets that state through the editor's setters and through
 * the JavaScript bridge object registered as "Android", then drains the main looper. It then
 * recreates the activity and reads the fields of the new instance.
 */
package com.norlavik.skineditorforminecraftpe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.skineditornew.ResourceInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SkinEditorRecreateTest {

    @Test
    public void recreatedEditorKeepsModelPartColourUndoAndPanel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinEditor.class)
                .putExtra("type_of_skins", true);
        // setup() takes the activity through create, start and resume, so the WebView and its
        // bridge object exist before they are used.
        ActivityController<SkinEditor> controller = Robolectric.buildActivity(SkinEditor.class, intent).setup();
        SkinEditor editor = controller.get();
        editor.setStatePick(5);
        editor.setColorAdvanced(0xFF123456);
        ((ResourceInterface) shadowOf((WebView) editor.findViewById(R.id.webView)).getJavascriptInterface("Android"))
                .arrayOfPaint("head_1_1", "#123456");
        // Runs main-looper work queued by the bridge call, so the history entry is recorded before
        // the activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() builds a fresh instance from the saved state; the next idle lets restore work
        // that was posted to the looper finish before anything is asserted.
        SkinEditor recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Proves a new object was built, so the assertions below test restored state rather than
        // the original instance.
        assertNotSame(editor, recreated);
        assertTrue(recreated.mAlexOrSteave);
        assertEquals(5, recreated.mStatePick);
        assertEquals(0xFF123456, recreated.mCurrentColor);
        // The panel holds exactly the one ARGB int given to setColorAdvanced.
        assertEquals(Collections.singletonList(0xFF123456), recreated.mParse);
        assertEquals(1, recreated.mDataList.size());
        // The single history entry made by arrayOfPaint must still yield the colour string that
        // was passed in.
        assertEquals("#123456", new String(recreated.mDataList.get(0).color));
    }
}
