package com.norsazo.cooper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.webkit.WebView;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.infrastructure.NetworkReceiver;
import com.norsazo.cooper.video.VimeoVideoRepository;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import io.fabric.sdk.android.Fabric;

import javax.inject.Inject;

/**
 * Subclass of the Android Application for the Cooper application
 *
 */
public class CooperApplication extends MultiDexApplication {

    @Inject
    NetworkReceiver networkReceiver;

    @Inject
    Bus           bus;

    @Inject ColourDataRepository colourData;

    private ObjectGraph objectGraph;

    @Inject
    VimeoVideoRepository vimeoVideoRepository;

    private WebView conversionWebview;

    @Override
    public void onCreate() {
        // Fabric starts before super.onCreate so Crashlytics is in place before any later startup
        // step can fail.
        Fabric.with(this, new Answers(), new Crashlytics());
        super.onCreate();
        // The object graph must exist before inject(this) runs, and inject must run before the
        // injected fields below are used.
        objectGraph = ObjectGraph.create(Modules.list(this));
        inject(this);
        // networkReceiver, bus and colourData are null until the inject(this) call above fills
        // them.
        networkReceiver.register(this);
        // Registering on the bus is what lets onNotificationEvent receive NotificationEvents
        // posted anywhere in the app.
        bus.register(this);
        colourData.startLoadingColourSchemes();
        trackApplicationConversion();
    }

    /**
     * Never called from onCreate, so StrictMode stays off unless a caller invokes this.
     */
    private void setupStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }

    /**
     * Fields are filled only for classes listed in the injects of EntryPointsModule.
     */
    public void inject(Object object) {
        objectGraph.inject(object);
    }

    /**
     * Displays an alert with the specified properties
     * 
     * @param context The Context to use for showing the dialog
     * @param title The title for the dialog
     * @param message The message for the dialog (can be null)
     * @param iconRes The icon resource for the dialog title
     */
    private void displayAlert(Context context, String title, String message, int iconRes) {
        AlertDialog.Builder builder = AlertDialogs.newCustomTitleBuilder(context, title, iconRes);
        if (message != null) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    /**
     * The cast holds only while the manifest names this class as the application.
     */
    public static CooperApplication get(Context context) {
        return (CooperApplication) context.getApplicationContext();
    }

    public VimeoVideoRepository getVimeoVideoRepository() {
        return vimeoVideoRepository;
    }

    @Subscribe
    public void onNotificationEvent(NotificationEvent event) {
        // The event's own context is used, since a dialog cannot be shown from the application
        // context.
        displayAlert(event.context, event.title, event.message, event.getIconRes());
    }

    /**
     * Loads the conversion tracking page in a WebView that is released after ten seconds.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void trackApplicationConversion() {

        conversionWebview = new WebView(getApplicationContext());
        conversionWebview.getSettings().setJavaScriptEnabled(true);
        conversionWebview.loadUrl("file:///android_res/raw/conversion.html");

        // The WebView is referenced only by this field, so clearing it after 10000 ms (ten
        // seconds) lets the page run briefly and then be released.
        conversionWebview.postDelayed(new Runnable() {
            @Override
            public void run() {
                conversionWebview = null;
            }
        }, 10000);
    }
}
