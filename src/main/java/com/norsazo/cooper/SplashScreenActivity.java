/*
 * Splash screen that runs two data updates one after the other and then opens the home screen.
 * onResume() registers on the event bus and starts the local update. When that update reports it
 * has finished, saved items are migrated and the web update starts. When the web update finishes,
 * invalid saved items are deleted, HomeActivity is opened and the splash closes. Progress events
 * update the loading label. The activity is registered only between onResume and onPause, so it
 * does not receive events posted while paused.
 */
package com.norsazo.cooper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.dataupdate.DataUpdateController;
import com.norsazo.cooper.dataupdate.Local;
import com.norsazo.cooper.dataupdate.Web;
import com.norsazo.cooper.infrastructure.PhoneGapSavedItemsMigration;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Set;

import javax.inject.Inject;

public class SplashScreenActivity extends BaseActivity {
    @Inject @Web DataUpdateController webUpdateController;
    @Inject @Local DataUpdateController localUpdateController;
    @Inject Bus bus;
    @Inject DataLocalization dataLocalization;
    @Inject PhoneGapSavedItemsMigration savedItemsMigration;
    @Inject SavedItemsRepository savedItemsRepository;
    @Inject Set<ConversionTracker> conversionTrackers;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        TextView loadingTextLabel = viewById(R.id.loading_text);
        ProgressBar progressBar = viewById(R.id.loading_indicator);

        String loadingTextDisplay = getString(R.string.loadingTextDisplay);

        // A string resource picks the label style. The inverse text style is used for "dark", and
        // "none" hides both the label and the spinner. Any other value keeps the layout's default.
        switch (loadingTextDisplay) {
            case "dark":
                loadingTextLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium_Inverse);
                break;
            case "light":
                loadingTextLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                break;
            case "none":
                loadingTextLabel.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
        }

        // Each injected tracker is told about creation; an empty set simply skips this.
        for (ConversionTracker conversionTracker : conversionTrackers) {
            conversionTracker.trackActivityOnCreate(this);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        bus.register(this);
        // This runs on every resume, so returning to the activity starts the local update again.
        localUpdateController.startUpdatingData();

        for (ConversionTracker conversionTracker : conversionTrackers) {
            conversionTracker.trackActivityOnResume(this);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe public void dataUpdateFinished(DataUpdateController.DataUpdateFinishedEvent event) {
        // Comparing by identity against the injected controllers tells which update finished.
        // Events from any other sender are ignored.
        if (event.sender == localUpdateController) {
            savedItemsMigration.migrateSavedItems();
            webUpdateController.startUpdatingData();
        } else if (event.sender == webUpdateController) {
            savedItemsRepository.deleteInvalidSavedItems();
            showHomeScreen();
        }
    }

    @Subscribe public void dataUpdateStartedUpdatingSection(DataUpdateController.DataUpdateProgressEvent event) {
        updateLoadingText(event.section);
    }

    private void updateLoadingText(String section) {
        TextView loadingText = viewById(R.id.loading_text);
        String text;
        // With no section, the generic loading message is shown. Otherwise the section key is
        // looked up in a key-value array resource.
        if (section == null) {
            text = getString(R.string.loading_message);
        } else {
            text = dataLocalization.localizedValue(section, R.array.keyvalue_dataUpdateMessages);
        }
        loadingText.setText(text);
    }

    private void showHomeScreen() {
        Intent home = new Intent(this, HomeActivity.class);
        startActivity(home);
        // Finishing the splash removes it from the back stack, so Back from home does not return
        // here.
        finish();
    }

    @Override public boolean isFullScreen() {
        return true;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }

    @Override public String getAnalyticsName() {
        return null;
    }
}
