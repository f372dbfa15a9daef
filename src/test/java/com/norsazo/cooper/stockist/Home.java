package com.norsazo.cooper.stockist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The home screen's sections, reached through the navigation drawer.
 */
final class Home {

    private Home() {
    }

    /**
     * Opens the section (its key in R.array.globalTabOrder) from its drawer row, after the phone
     * has announced its network, as it does to every receiver of the connectivity broadcast.
     */
    static Fragment open(HomeActivity home, String section) {
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = home.findViewById(R.id.navigation_list);
        int position = Arrays.asList(home.getResources().getStringArray(R.array.globalTabOrder)).indexOf(section);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(home);
    }

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /** Waits for the home screen to show a fragment of the given class. */
    static <T extends Fragment> T waitForScreen(final HomeActivity home, final Class<T> screen) throws Exception {
        return LaunchedApp.waitFor(new Callable<T>() {
            @Override public T call() {
                Fragment fragment = shown(home);
                return screen.isInstance(fragment) ? screen.cast(fragment) : null;
            }
        });
    }
}
