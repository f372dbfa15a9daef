/*
 * Walks the CONNECT section of the home screen: the version text, the social links grid, feedback
 * by email, the legal page and the settings screen. Each button is clicked and the intent it
 * started is read back from Robolectric. Screens that need a look inside are built from their
 * intent. The analytics check reads the hits queued in GoogleAnalytics through reflection. It then
 * flips a settings switch and confirms that opening another section queues no new hit.
 */
package com.norsazo.cooper.stockist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.connect.ApplicationSettingsActivity;
import com.norsazo.cooper.connect.ConnectFragment;
import com.norsazo.cooper.infrastructure.HTMLViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test public void socialLinksFeedbackLegalPageAndTheSettingsSwitchThatStopsAnalytics() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ConnectFragment connect = (ConnectFragment) LaunchedApp.open(home, "CONNECT");
        View view = connect.getView();
        // The version text is expected as the version name, two spaces, then the build number in
        // brackets.
        assertEquals("1.0  (1)", ((TextView) view.findViewById(R.id.version_text_view)).getText().toString());

        ViewGroup social = view.findViewById(R.id.social_buttons_grid);
        assertEquals(5, social.getChildCount()); // Facebook, Twitter, YouTube, Instagram, the website
        social.getChildAt(1).performClick();
        // The social link starts its activity through the application context, so the intent is
        // read from the application's shadow and not the activity's.
        Intent twitter = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals("https://twitter.com/CooperPaints", twitter.getDataString());

        view.findViewById(R.id.share_feedback_button).performClick();
        Intent feedback = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        // The feedback recipient is the first entry of the EXTRA_EMAIL array.
        assertEquals("feedback@cooper.example.com", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        view.findViewById(R.id.button_legal).performClick();
        // The legal page is shown with loadDataWithBaseURL, so its HTML is checked through the
        // WebView shadow's last loaded data.
        HTMLViewActivity legal = Robolectric.buildActivity(HTMLViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView page = legal.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Legal</h1>"));

        view.findViewById(R.id.button_settings).performClick();
        ApplicationSettingsActivity settings = Robolectric.buildActivity(ApplicationSettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Opening settings should queue a hit whose "&cd" value is Settings, and it should be the
        // last one queued.
        List<?> hits = hits(home);
        assertEquals("Settings", ((Map<?, ?>) hits.get(hits.size() - 1)).get("&cd"));
        ListView switches = settings.getListView();
        // Clicking the row at position 1 flips the switch that stops analytics. The hit count is
        // taken after the click, and opening NEWS must not add to it.
        switches.performItemClick(switches.getAdapter().getView(1, null, switches), 1, 1);
        int sent = hits.size();
        LaunchedApp.open(home, "NEWS");
        assertEquals(sent, hits.size());
    }

    /** The hits that the Google Analytics stand-in holds, not yet dispatched. */
    private static List<?> hits(HomeActivity home) throws Exception {
        // localHits is a private field, so reflection opens it and reads it from the
        // GoogleAnalytics instance for this context.
        Field hits = GoogleAnalytics.class.getDeclaredField("localHits");
        hits.setAccessible(true);
        return (List<?>) hits.get(GoogleAnalytics.getInstance(home));
    }
}
