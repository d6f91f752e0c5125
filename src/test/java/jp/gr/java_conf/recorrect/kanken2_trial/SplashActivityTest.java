/*
 * Robolectric test that finds the launcher activity through the manifest instead of naming it,
 * starts it, and checks that it is SplashActivity. It then checks that Back does not close the
 * splash, and that only after a full second of main-looper time does the splash finish and start
 * the next activity. That intent is then used to build MainActivity and print the top screen's
 * text.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Job 1, and the app's start under Robolectric: the launcher from the manifest, followed to the
 * top screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensTopScreenAfterOneSecond() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER, limited to this package, resolves to the
        // manifest's launcher entry.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        assertEquals(SplashActivity.class, splash.getClass());

        // Back does nothing, and nothing opens before a second has passed.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 900 ms falls short of the second; the next 100 ms reach exactly 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The top screen is built from the intent the splash started, so that intent's contents
        // reach MainActivity.
        MainActivity top = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The top text is printed for a person to read; nothing asserts on it.
        System.out.println("Top screen: " + AppTest.text(top, R.id.top_discriptionText));
    }
}
