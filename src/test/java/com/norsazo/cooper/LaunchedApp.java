package com.norsazo.cooper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import com.norsazo.stubserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the app as a phone does: the stand-in servers, then the launcher activity from the
 * manifest (the Application is already created), the splash with its data updates, then the home
 * screen.
 */
public final class LaunchedApp {

    private LaunchedApp() {
    }

    /**
     * The splash screen of the last launch, whose injected update controllers reach the data stores.
     */
    public static Activity splash;

    /**
     * The home screen of the last launch, which a test can turn as a phone's rotation does.
     */
    public static ActivityController<HomeActivity> homeScreen;

    public static HomeActivity launch() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher component comes from the manifest, so the splash class is never named here.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // The splash starts the home screen only after its background work posts, so this waits
        // instead of reading once.
        Intent home = nextStartedActivity(splash);
        homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup();
        return homeScreen.get();
    }

    /**
     * Opens the section (its key in R.array.globalTabOrder) from its drawer row, after the phone
     * has announced its network, as it does to every receiver of the connectivity broadcast.
     */
    public static Fragment open(HomeActivity home, String section) {
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = home.findViewById(R.id.navigation_list);
        // An unknown key gives -1 here.
        int position = Arrays.asList(home.getResources().getStringArray(R.array.globalTabOrder)).indexOf(section);
        // The position is passed as the row id too.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /**
     * The value of the first field of the object (or of its superclasses) that holds the given type.
     */
    public static <T> T injected(Object host, Class<T> type) throws IllegalAccessException {
        // The most derived class is searched first, then each superclass, so fields declared in a
        // base class are found.
        for (Class<?> c = host.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return type.cast(field.get(host));
                }
            }
        }
        // No field of that type anywhere in the hierarchy; the message names the type.
        throw new IllegalArgumentException(type.getName());
    }

    /**
     * Makes FileProvider forget the folders of earlier tests (it keeps them for the process), so
     * that it reads the storage that the running test sets up.
     */
    public static void forgetFileProviderFolders() throws ReflectiveOperationException {
        // sCache is a private static field of FileProvider, so this depends on that field's name.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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
        // 400 rounds of 50 ms is the 20-second limit.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Null and Boolean.FALSE mean "not yet"; any other value ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        // One last check after the limit, so a condition met during the final sleep still passes.
        T value = condition.call();
        assertTrue("timed out", value != null && !Boolean.FALSE.equals(value));
        return value;
    }
}
