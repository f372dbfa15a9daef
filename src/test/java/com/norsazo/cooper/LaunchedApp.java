package com.norsazo.cooper;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norsazo.stubserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Starts the app as a phone does: the stand-in servers, then the launcher activity from the
 * manifest (the Application is already created), the splash with its data updates, then the home
 * screen.
 */
public final class LaunchedApp {

    private LaunchedApp() {
    }

    public static HomeActivity launch() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        Intent home = nextStartedActivity(splash);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /**
     * The next activity that the given one starts, waiting for background work to post its results.
     */
    public static Intent nextStartedActivity(final Activity activity) throws Exception {
        return waitFor(new Callable<Intent>() {
            @Override public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }

    /**
     * Runs the main looper until the condition gives a value, for at most 20 seconds.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        T value = condition.call();
        assertNotNull("timed out", value);
        return value;
    }
}
