/*
 * Checks the list of the colours section before and after a colour's detail has been seen: first
 * the actions, the palettes and the collection's row, then a fourth row of recent colours whose
 * entry opens that colour's detail.
 */
package com.norsazo.cooper.colour;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.colour.chooser.ChooseColourFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    @Test public void theColoursSectionOffersItsActionsCollectionsAndTheColoursLastSeen() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ListView rows = ColourScreens.current(home, ChooseColourFragment.class).getListView();
        assertEquals(3, rows.getCount());  // actions, the palettes, the collection's row
        assertEquals(View.VISIBLE, home.findViewById(R.id.pick_colour_button).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.browse_range_button).getVisibility());  // the palettes row serves

        // After opening the detail of colour 8 and pressing back twice, the test expects the
        // chooser to be the current screen again, now with the recent colours row.
        ColourScreens.openDetail(home, 8);
        home.onBackPressed();
        home.onBackPressed();
        rows = ColourScreens.current(home, ChooseColourFragment.class).getListView();
        assertEquals(4, rows.getCount());  // and now the recent colours
        // Scrolling by a whole list height brings the last row into view, so tapText can find its
        // text on the screen.
        rows.scrollListBy(rows.getHeight());  // down to the last row
        ColourScreens.tapText(home.getWindow().getDecorView(), "Sage Leaf");
        ColourScreens.current(home, ColourDetailFragment.class);
        assertEquals("Sage Leaf", home.getTitle().toString());
    }
}
