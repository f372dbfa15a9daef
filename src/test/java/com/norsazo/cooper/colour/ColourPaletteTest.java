/*
 * Opens the main palette from the colour chooser and checks its action-bar list of moods. It also
 * checks the overlay that covers the web page until the page's script reports ready, and that a
 * chip tap inside the page leaves list navigation for that colour.
 */
package com.norsazo.cooper.colour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.view.View;
import android.webkit.WebView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColourPaletteTest {

    @Test public void thePaletteOffersItsMoodsAndStaysCoveredUntilItsPageIsReady() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ColourPaletteFragment palette = ColourScreens.browse(home);
        ActionBar bar = home.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(3, bar.getNavigationItemCount());  // All, Warm, Cool

        View overlay = palette.getView().findViewById(R.id.overlay);
        WebView page = palette.getView().findViewById(R.id.webView);
        // The overlay shows before the page has answered.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The main palette loads the page's content with a null argument, where a product's
        // palette passes a list of palette names.
        assertEquals("javascript:updateForNewContent(null);", shadowOf(page).getLastLoadedUrl());
        // The page script's revealBrowser call, made through the JavaScript bridge, is what
        // uncovers the page.
        ColourScreens.callFromPage(palette, "revealBrowser");
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // Choosing another mood, position 2, covers the page again.
        palette.onNavigationItemSelected(2, 2);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Colour 4 is chosen as if from the page script, which switches the bar back to standard
        // navigation and titles the screen with that colour's name.
        ColourScreens.tapInPalette(palette, 4);
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, bar.getNavigationMode());
        assertEquals("Sunflower", home.getTitle().toString());
    }
}
