/*
 * Walks from colour 2's detail screen into its schemes list, opens a hand-picked scheme, saves it
 * and follows one of its chips. The list is read through the child ListFragment in the
 * coordinating-colours frame. Saving is checked against the repository's scheme built from the ids
 * 2, 3 and 12.
 */
package com.norsazo.cooper.colour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.ColourSchemeView;
import com.norsazo.cooper.views.PaintColourView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColourSchemesTest {

    @Test public void schemesOfAColourOpenAHandPickedSchemeThatSavesAndLeadsToItsColours() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // The detail screen is reached through the main palette, and its find-schemes button is
        // then tapped.
        ColourScreens.openDetail(home, 2).getView().findViewById(R.id.find_colour_schemes_button).performClick();
        ColourSchemesFragment schemes = ColourScreens.current(home, ColourSchemesFragment.class);
        ListView list = ((ColourSchemesListFragment) schemes.getChildFragmentManager()
                .findFragmentById(R.id.coordinating_colours_frame)).getListView();
        assertEquals(4, list.getCount());
        // Row 0 is a section header rather than a scheme, so the first scheme, "Soft blush", sits
        // at position 1.
        assertEquals("Hand-picked schemes", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.title)).getText());
        assertEquals("Soft blush", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText());

        // A click at position 1 with id 1 opens that scheme's detail screen.
        list.performItemClick(null, 1, 1);
        ColourSchemeDetailFragment detail = ColourScreens.current(home, ColourSchemeDetailFragment.class);
        // The title puts the colour name on one line and its code and LRV on the next.
        assertEquals("Rose Quartz\n10RR 58/178 LRV 58", ((TextView) detail.getView().findViewById(R.id.title)).getText().toString());
        List<PaintColourView> chips = ((ColourSchemeView) detail.getView().findViewById(R.id.colour_scheme_view)).getColourViews();
        assertEquals(3, chips.size());
        assertEquals(12, chips.get(2).getColour().getId());

        detail.getView().findViewById(R.id.save_button).performClick();
        SavedItemsRepository saved = LaunchedApp.injected(detail, SavedItemsRepository.class);
        // The saved-items repository is asked whether the scheme made of colours 2, 3 and 12 is
        // saved, the same three colours as the chips.
        assertTrue(saved.isItemSaved(LaunchedApp.injected(detail, ColourDataRepository.class).getSchemeWithIds(Arrays.asList(2, 3, 12))));

        // The middle chip opens its own colour, titled Blush Pink.
        chips.get(1).performClick();
        assertEquals("Blush Pink", home.getTitle().toString());
    }
}
