/*
 * Launches the app from its launcher activity and checks the home screen it reaches. The drawer
 * must list one row per key in R.array.globalTabOrder, the colours section must be shown first,
 * and the action bar's home button must open the drawer and then close it. A second test checks
 * what the splash gives each conversion tracker: the Facebook app id and its limited event usage,
 * the session logged by MobileAppTracker, and the service started for the install tracker. Native
 * graphics mode lets printAndSave draw the home screen into a real bitmap after it has written out
 * the screen's visible texts.
 */
package com.norsazo.cooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.installtracker.TrackingSendService;
import com.norsazo.cooper.colour.chooser.ChooseColourFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start, from the launcher: splash, data update, home screen with its sections. Run alone
 * (README) it prints what the home screen shows and saves a picture of it in target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test public void launcherOpensHomeWithItsSections() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // A finishing splash means the splash closed itself after starting the intent that
        // LaunchedApp built the home screen from.
        assertTrue("the splash gives way to the home screen", LaunchedApp.splash.isFinishing());

        ListView navigation = home.findViewById(R.id.navigation_list);
        String[] sections = home.getResources().getStringArray(R.array.globalTabOrder);
        assertEquals(sections.length, navigation.getAdapter().getCount());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ChooseColourFragment);

        TextView firstRow = (TextView) navigation.getAdapter().getView(0, null, navigation);
        // The first drawer row and the activity title must both be the colours tab title, since
        // that section opens first.
        assertEquals(home.getString(R.string.title_tab_colours), firstRow.getText().toString());
        assertEquals(home.getString(R.string.title_tab_colours), home.getTitle().toString());
        printAndSave(home.getWindow().getDecorView(), navigation);

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        pressHomeButton(home, drawer);
        // The drawer counts as open only once its slide has ended, which pressHomeButton brings
        // about.
        assertTrue("the home button opens the drawer", drawer.isDrawerOpen(navigation));
        pressHomeButton(home, drawer);
        assertFalse(drawer.isDrawerOpen(navigation));
        assertFalse(home.isFinishing());
    }

    /** The action bar's home button, then the drawer's slide to its end (a frame scrolls it). */
    private static void pressHomeButton(HomeActivity home, DrawerLayout drawer) {
        // idleFor moves the looper's clock on by a second so that the slide's time has passed,
        // computeScroll then sets the drawer at its end position as one frame would, and the last
        // idle runs whatever that step posts.
        shadowOf(home).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void splashHandsEachConversionTrackerItsSettings() throws Exception {
        LaunchedApp.launch();
        Context app = LaunchedApp.splash.getApplicationContext();
        assertEquals(app.getString(R.string.facebookAppId), FacebookSdk.getApplicationId());
        // Reading with a default of false makes a missing key fail as well as a false one.
        assertTrue(app.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                .getBoolean("limitEventUsage", false));
        String session = "session: advertiser=" + app.getString(R.string.MATAdvertiserId)
                + " conversionKey=" + app.getString(R.string.MATConversionKey) + " ";
        // Only the first MobileAppTracker log line is checked, and it must begin with the
        // advertiser id and conversion key from the resources, trailing space included.
        assertTrue(ShadowLog.getLogsForTag("MobileAppTracker").get(0).msg.startsWith(session));
        // The splash's next started service must be the install tracker's send service, carrying
        // the app key from the resources as its extra.
        Intent install = shadowOf(LaunchedApp.splash).getNextStartedService();
        assertEquals(TrackingSendService.class.getName(), install.getComponent().getClassName());
        assertEquals(app.getString(R.string.installTrackerAppKey), install.getStringExtra(TrackingSendService.EXTRA_APP_KEY));
    }

    private static void printAndSave(View screen, ListView navigation) throws Exception {
        StringBuilder text = new StringBuilder("Home screen:\n");
        // The menu rows are built from the adapter rather than read off the screen, because
        // collectText skips the navigation list; each getView call with a null view builds a new
        // row.
        for (int i = 0; i < navigation.getAdapter().getCount(); i++) {
            TextView row = (TextView) navigation.getAdapter().getView(i, null, navigation);
            text.append("  [menu] ").append(row.getText()).append('\n');
        }
        collectText(screen, text);
        System.out.println(text);

        // The decor view is measured and laid out at exactly 480 by 800 pixels before drawing, so
        // the picture has that size whatever the test window's size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and an existing file is overwritten.
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is not visible is skipped together with all its children, as is the drawer
        // list already printed as menu rows; && binds tighter than ||, so the id is checked only
        // for ListViews.
        if (view.getVisibility() != View.VISIBLE || view instanceof ListView && view.getId() == R.id.navigation_list) {
            return;
        }
        // Empty texts are left out and line breaks become spaces, so each TextView gives at most
        // one output line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
