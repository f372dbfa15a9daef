/*
 * Shows the preferences from R.xml.preferences with an up button that closes the screen, and
 * records a Settings view with Analytics on each resume.
 */
package com.norsazo.cooper.connect;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.norsazo.cooper.CooperApplication;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;

import javax.inject.Inject;

/**
 * The app's settings from {@code R.xml.preferences}, kept in the default shared preferences. Its
 * usage statistics switch ({@code pref_key_share_usage_stats}) turns Analytics on or off.
 */
public class ApplicationSettingsActivity extends PreferenceActivity {

    @Inject Analytics analytics;

    /**
     * addPreferencesFromResource is deprecated on PreferenceActivity.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before onResume, which uses analytics.
        CooperApplication.get(this).inject(this);

        setTitle(R.string.title_activity_application_settings);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.trackViewStarting("Settings");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity instead of starting a parent screen, so the user returns to
        // whatever opened settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
