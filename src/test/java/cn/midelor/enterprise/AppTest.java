/*
 * Base class for the UI tests. A @Before hook resets the backend, a framework flag, the key store
 * and the session statics. Static helpers then drive screens by typing, clicking and following
 * started intents. Robolectric runs work posted to the main looper only when it is idled, so every
 * wait alternates idling it with short real sleeps. Subclasses may call freshProcess again in the
 * middle of a test to act as a process restart.
 */
package cn.midelor.enterprise;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.midelor.backend.Backend;
import cn.midelor.enterprise.io.net.NetHelper;

/**
 * Runs the app under Robolectric against the backend stand-in, as a user does: screens are
 * started as the app starts them, fields are typed and views clicked.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void freshProcess() throws Exception {
        Backend.start();
        noSdkSandbox();
        FakeAndroidKeyStore.install();
        // a new process: the last one's requests have ended and its session statics are gone
        idle(300);
        MainApplication.getContext().setNeedLogin(false);
        MainApplication.merchantId = "";
        MainApplication.userId = 0;
        MainApplication.userName = null;
        MainApplication.pwd_tag = null;
        // Drops the session NetHelper holds, so no request reuses the previous login.
        NetHelper.setSession(null);
    }

    /**
     * Android 15's ActivityThread asks for the SDK sandbox when MainActivity embeds its tabs, which
     * Robolectric doesn't serve: the host runs with that flag off.
     */
    private static void noSdkSandbox() throws Exception {
        // The flags classes are reached by reflection. Class.forName or getDeclaredField throws if
        // the running framework lacks them, which fails setup.
        Class<?> fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
        Object flags = fake.getConstructor().newInstance();
        fake.getMethod("setFlag", String.class, boolean.class)
            .invoke(flags, "com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
        Field field = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
        field.setAccessible(true);
        // FEATURE_FLAGS is static, so the target object passed to set is null.
        field.set(null, flags);
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep bound each wait at about 10 s plus idle time, after which
        // it fails with "timed out".
        for (int i = 0; i < 500; i++) {
            // Idles before checking, so results that are already posted are seen on the first
            // round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected static void idle(long millis) throws Exception {
        // Idles in 20 ms steps: idle(300) runs 15 rounds.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the activity starts a screen of that class, and creates it from its Intent. */
    protected static <T extends Activity> T next(final Activity from, final Class<T> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Drains every queued started intent and keeps the last one for the wanted class.
            // Intents for other screens are consumed too, so a later next call won't see them.
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        // The screen is built from the captured Intent, so extras such as "order" reach it. setup
        // takes it through create, start and resume.
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        // Fails with a clear assertion if the id isn't in the activity's current layout.
        assertNotNull(view);
        view.setText(text);
    }

    protected static void click(Activity activity, int id) {
        // Throws NullPointerException if no view has that id.
        activity.findViewById(id).performClick();
    }

    protected static String toast() {
        // Returns the latest toast shown anywhere in the test, so callers compare it only after
        // the action that should have shown it.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }
}
