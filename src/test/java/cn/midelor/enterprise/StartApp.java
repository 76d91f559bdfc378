/*
 * Starts the backend, creates and sets up the launcher activity under Robolectric, lets the main
 * looper run for about a second, then draws the window's decor view into a PNG and prints the
 * visible texts. Backend.start runs first so the server is already up when the activity is
 * created.
 */
package cn.midelor.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.midelor.backend.Backend;
import cn.midelor.enterprise.ui.activity.WelcomeActivity;

/**
 * The README's start command: starts the backend stand-in, then the app under Robolectric (its
 * host) from the launcher activity, and shows the screen it opens as target/screen.png and as
 * the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend.start();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Fifty rounds of idling the main looper with a 20 ms sleep between them give work posted
        // from other threads roughly one second to reach the main thread before the screen is
        // drawn.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing into it captures the whole
        // window as shown.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " drawn to " + file.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the view tree depth first; a view that is not VISIBLE is skipped together with all its
     * children. A TextView with empty text prints its hint instead; a null hint becomes the string
     * "null" and is filtered out, as is an empty result.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "" + text.getHint();
            if (!shown.isEmpty() && !"null".equals(shown)) {
                System.out.println("  [" + shown + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
