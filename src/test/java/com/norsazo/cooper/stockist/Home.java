package com.norsazo.cooper.stockist;


import android.support.v4.app.Fragment;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;

import java.util.concurrent.Callable;

/**
 * The home screen's sections, reached through the navigation drawer.
 */
final class Home {

    private Home() {
    }

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /** Waits for the home screen to show a fragment of the given class. */
    static <T extends Fragment> T waitForScreen(final HomeActivity home, final Class<T> screen) throws Exception {
        // A fragment of another class, or no fragment at all, gives null from the callable.
        return LaunchedApp.waitFor(new Callable<T>() {
            @Override public T call() {
                Fragment fragment = shown(home);
                // isInstance is false for null, so an empty main_frame is handled here too.
                return screen.isInstance(fragment) ? screen.cast(fragment) : null;
            }
        });
    }
}
