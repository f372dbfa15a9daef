/*
 * Drives the paint calculator from the save confirmation of a product shown in a colour. The
 * calculator activity is built from the intent that the confirmation's start button made home
 * launch. A wall is measured in its dialog and the area and litres are checked. Going back and
 * confirming saves the product with those litres. The product is then removed, saved again and the
 * calculator reopened, showing that the confirmation still holds the measured surface until it is
 * deleted.
 */
package com.norsazo.cooper.paintcalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.colour.ColourScreens;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaintCalculatorTest {

    /**
     * Opened from the save confirmation of a product in a colour; the product is saved with the
     * litres, removed at once, and saved again from a confirmation that still holds the calculation.
     */
    @Test public void givesLitresForAMeasuredWallInMetresThatTheSavedProductKeeps() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // Colour 1 and product 5211001 are opened; tapping save opens the confirmation, checked by
        // the activity title.
        ColourScreens.openProductOfColour(home, 1, "5211001").getView().findViewById(R.id.save_button).performClick();
        assertEquals("Save product", home.getTitle().toString());
        home.findViewById(R.id.button_start_paint_calculator).performClick();
        PaintCalculatorActivity calculator = Robolectric.buildActivity(PaintCalculatorActivity.class,
                LaunchedApp.nextStartedActivity(home)).setup().get();
        ListView surfaces = calculator.findViewById(android.R.id.list);
        // Before any surface is measured the list holds a single row, and clicking it opens the
        // measuring dialog.
        assertEquals(1, surfaces.getAdapter().getCount());
        surfaces.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The measuring dialog is the second fragment in the manager, at index 1, and its dialog
        // is an AlertDialog.
        AlertDialog measure = (AlertDialog) ((DialogFragment) calculator.getSupportFragmentManager().getFragments().get(1)).getDialog();
        assertEquals("m", ((TextView) measure.findViewById(R.id.width_majorunit_label)).getText().toString());
        assertEquals("cm", ((TextView) measure.findViewById(R.id.width_minorunit_label)).getText().toString());
        ((NumberPicker) measure.findViewById(R.id.width_majorunit_value)).setValue(4);
        ((NumberPicker) measure.findViewById(R.id.width_minorunit_value)).setValue(2);
        ((NumberPicker) measure.findViewById(R.id.height_majorunit_value)).setValue(2);
        ((NumberPicker) measure.findViewById(R.id.height_minorunit_value)).setValue(5);
        // The asserted area of 10.5 m² matches a wall of 4.2 m by 2.5 m, so a minor-unit picker
        // value of 2 gives 20 cm and 5 gives 50 cm.
        measure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("10.5 m²", ((TextView) calculator.findViewById(R.id.total_area_text)).getText().toString());
        // At 12 m² a litre, 10.5 m² needs 0.875 L, shown to one decimal as 0.9L.
        assertEquals("0.9L", ((TextView) calculator.findViewById(R.id.paint_qty_text)).getText().toString());
        assertEquals(2, surfaces.getAdapter().getCount());

        // Going back returns to the confirmation, which now holds the calculation, so confirming
        // saves the product with its litres.
        calculator.onBackPressed();
        home.findViewById(R.id.button_confirm_save).performClick();
        assertEquals("Saved", savedTitle(home));
        SavedItemsRepository.ProductWithColour saved = home.getSavedItemsRepository()
                .getSavedItemsSortedByDate(SavedItemsRepository.ProductWithColour.class).get(0);
        assertEquals(1, saved.colour.getId());
        assertEquals(10.5 / 12, saved.volume, 0.0001);  // the metric litres, at 12 m² a litre
        // A tap on save for a product already saved removes it: the title goes back to "Save
        // product" and the count to 0.
        home.findViewById(R.id.save_button).performClick();
        assertEquals("Save product", savedTitle(home));
        assertEquals(0, home.getSavedItemsRepository().getSavedItemsCount());

        // Saving again opens the confirmation, and the reopened calculator still lists the surface
        // measured earlier.
        home.findViewById(R.id.save_button).performClick();
        home.findViewById(R.id.button_start_paint_calculator).performClick();
        calculator = Robolectric.buildActivity(PaintCalculatorActivity.class, LaunchedApp.nextStartedActivity(home)).setup().get();
        surfaces = calculator.findViewById(android.R.id.list);
        // The row's view is taken from the adapter, and the surface is deleted through its action
        // button and the positive button of the dialog that follows; the total area then drops to
        // 0.0 m².
        surfaces.getAdapter().getView(0, null, surfaces).findViewById(R.id.action_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.0 m²", ((TextView) calculator.findViewById(R.id.total_area_text)).getText().toString());
    }

    /**
     * The save button holds its own title text view, and that title is how the saved state is
     * read.
     */
    private static String savedTitle(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.save_button).findViewById(R.id.title_text_view)).getText().toString();
    }
}
