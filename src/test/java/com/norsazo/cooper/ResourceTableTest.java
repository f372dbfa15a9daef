/*
 * Inflates the splash layout under a plain Application, not the app's own, and checks that the
 * ids, the string and the layout name held in the committed R class all resolve in the packaged
 * resource table.
 */
package com.norsazo.cooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The packaged resource table answers the committed R.java ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceTableTest {
    @Test public void inflatesSplashLayoutByCommittedIds() {
        Application app = RuntimeEnvironment.getApplication();
        // A null parent makes the inflated layout its own root, so each findViewById below
        // searches only this tree.
        View root = LayoutInflater.from(app).inflate(R.layout.activity_splash_screen, null);

        TextView text = root.findViewById(R.id.loading_text);
        assertTrue(root.findViewById(R.id.loading_indicator) instanceof ProgressBar);
        assertEquals(app.getString(R.string.loading_message), text.getText().toString());
        // Mapping the numeric id back to its entry name fails if the committed id points at
        // another layout, even one that inflates.
        assertEquals("activity_splash_screen", app.getResources().getResourceEntryName(R.layout.activity_splash_screen));
    }
}
