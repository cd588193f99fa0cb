/*
 * A Robolectric test that runs a real app start against a local server and checks what the start
 * leaves behind: the app's globals, the age dialog fragment and the launch counter. It then
 * renders the window to a PNG and walks the view tree, and the tree of each open dialog, into a
 * text dump whose content is also checked. The server is stopped in finally, so a failed assertion
 * does not leave it running.
 */
package com.norlavik.skineditorforminecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import skinsserver.SkinsServer;

/**
 * The README's start command: starts the skins-server stand-in, lets Robolectric create MyApp,
 * launches the manifest's launcher activity and leaves target/start/screen.png and views.txt
 * (the views of the activity, then of each dialog open over it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsOnTheMainScreenWithTheAgeDialog() throws Exception {
        SkinsServer server = SkinsServer.start();
        try {
            // The launcher activity is found through the package manager from the manifest, so the
            // test follows whatever activity is declared there.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(BuildConfig.APPLICATION_ID);
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0).get(0);
            Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(main).setup().get();
            // Runs the main-thread work posted during setup, such as fragment commits, before
            // anything is checked.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(MyApp.getAppContext() != null && MyApp.getDaoSession() != null);
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("set_age"));
            // 1 means this start was counted exactly once.
            assertEquals(1, MyApp.getSharedPreferences().getInt("count_launch", 0));

            // The output folder comes from the buildDir system property, or target when it is not
            // set.
            File dir = new File(System.getProperty("buildDir", "target"), "start");
            dir.mkdirs();
            View root = activity.getWindow().getDecorView();
            // Drawing the decor view into a bitmap gives real pixels only in the native graphics
            // mode set on the class.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            StringBuilder views = new StringBuilder();
            dump(root, "", views);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    views.append("dialog ").append(fragment.getTag()).append(":\n");
                    // A dialog has its own window, so its views are not under the activity's decor
                    // view and are dumped separately.
                    dump(((DialogFragment) fragment).requireDialog().getWindow().getDecorView(), "  ", views);
                }
            }
            try (PrintWriter out = new PrintWriter(new File(dir, "views.txt"), "UTF-8")) {
                out.print(views);
            }
            // The My skins text must appear somewhere in the dump, in the activity or in a dialog.
            assertTrue(views.toString().contains(activity.getString(R.string.my_skins)));
        } finally {
            server.stop();
        }
    }

    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        // Names are looked up only when resources exist. getResourceEntryName throws for an id
        // with no resource entry, and that throw is caught.
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // ids made in code have no name
            }
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Any state other than VISIBLE, invisible or gone, is marked as hidden.
        out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        if (view instanceof ViewGroup) {
            // Children are dumped depth-first, two spaces deeper per level.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
