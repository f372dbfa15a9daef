/*
 * Opens the stripe-scheme screen from colour 2's schemes list. A chip of each stripe card fills
 * one of the two custom chips. The test removes the first chip through its action mode, then
 * continues to a scheme detail screen showing the selection. Chips are tapped with synthetic touch
 * events at a chip's centre, because a stripe card takes touches rather than clicks.
 */
package com.norsazo.cooper.colour;

import static org.junit.Assert.assertEquals;

import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.views.ColourSchemeView;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.cooper.views.StripeCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StripeSchemeTest {

    @Test public void stripeCardsFillTheTwoWellsAndContinueShowsTheSelection() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ColourScreens.openDetail(home, 2).getView().findViewById(R.id.find_colour_schemes_button).performClick();
        ColourSchemesFragment schemes = ColourScreens.current(home, ColourSchemesFragment.class);
        ListView list = ((ColourSchemesListFragment) schemes.getChildFragmentManager()
                .findFragmentById(R.id.coordinating_colours_frame)).getListView();
        // Row 3 of the schemes list opens the stripe screen.
        list.performItemClick(null, 3, 3);
        StripeSchemeFragment stripes = ColourScreens.current(home, StripeSchemeFragment.class);
        View view = stripes.getView();
        LinearLayout cards = view.findViewById(R.id.stripeCardLayout);
        assertEquals(3, cards.getChildCount());

        tap((StripeCardView) cards.getChildAt(0), 1);  // Rose Quartz's card: 3, 2, 1, 12
        tap((StripeCardView) cards.getChildAt(2), 3);  // 9, 8, 7, 10
        // Index 1 of a card ordered 3, 2, 1, 12 is colour 2, and index 3 of one ordered 9, 8, 7,
        // 10 is colour 10, in the order the chips were filled.
        assertEquals(2, ((PaintColourView) view.findViewById(R.id.firstCustomColourChip)).getColour().getId());
        assertEquals(10, ((PaintColourView) view.findViewById(R.id.secondCustomColourChip)).getColour().getId());

        view.findViewById(R.id.firstChipRemove).performClick();
        // Removing a chip first shows the overlay and waits for confirmation from the action mode.
        assertEquals(View.VISIBLE, view.findViewById(R.id.overlay_view).getVisibility());
        ActionMode mode = LaunchedApp.injected(stripes, ActionMode.class);
        // The delete item of that action mode is invoked directly on the fragment, which hides the
        // first chip.
        stripes.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_delete));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.firstCustomColourChip).getVisibility());

        view.findViewById(R.id.continueButton).performClick();
        ColourSchemeDetailFragment selection = ColourScreens.current(home, ColourSchemeDetailFragment.class);
        ColourSchemeView chips = selection.getView().findViewById(R.id.colour_scheme_view);
        // The scheme screen shows two colours, with colour 10 second.
        assertEquals(2, chips.getColourViews().size());
        assertEquals(10, chips.getColourViews().get(1).getColour().getId());
    }

    /** A tap on the chip at the given index of a stripe card. */
    private static void tap(StripeCardView card, int index) {
        // The tap lands at the card's horizontal middle and at the vertical centre of the chip's
        // rectangle.
        float y = card.getRectOfChipAtIndex(index).exactCenterY();
        // A down and an up at the same point make a tap, and both use time 0.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, card.getWidth() / 2f, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, card.getWidth() / 2f, y, 0));
    }
}
