/*
 * Drives the saved items screen under Robolectric. Each test launches the home screen through
 * LaunchedApp and seeds its SavedItemsRepository directly. It then opens SavedItemsActivity by
 * clicking the action bar item and building the activity from the intent the home screen started.
 * Rows are read through the list fragment's adapter, and the results are checked against the
 * repository count and the action bar icon. Deleting in the saved screen empties the same
 * repository the home screen holds, and the next menu rebuild shows that.
 */
package com.norsazo.cooper.saveditems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.visualizer.DecorationColour;
import com.norsazo.stubserver.DataServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;

/**
 * The saved items screen, from the action bar: a saved colour and a saved product are listed, one
 * opens on the home screen, and both are deleted; the action bar counts them.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {

    /**
     * Resets the process-wide DataServer after every test, whatever its outcome, because tests
     * such as recentColoursKeepTheNewestTwenty publish data to it.
     */
    @After public void resetServer() {
        DataServer.INSTANCE.reset();
    }

    @Test public void savedColourAndProductAreListedOpenedAndDeleted() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        SavedItemsRepository repository = home.getSavedItemsRepository();
        // Recording colour 4 as recent is how the test gets a Colour object for it: the recent
        // list is read back and its newest entry, index 0, is the one just saved.
        repository.saveRecentColour(4);
        Colour sunflower = repository.getRecentColoursSortedByDate().get(0);
        repository.saveItem(sunflower);
        // The product is built from its code alone; colour and volume are set afterwards so the
        // row has an estimated quantity to show.
        SavedItemsRepository.ProductWithColour paint = new SavedItemsRepository.ProductWithColour("5211001");
        paint.colour = sunflower;
        paint.volume = 2.5;
        repository.saveItem(paint);
        // Two saved items, the colour and the product, should select the numbered icon variant;
        // savedItemsIcon rebuilds the menu to read it.
        assertEquals(R.drawable.ic_menu_saveditems_2, savedItemsIcon(home));

        SavedItemsActivity saved = openSavedItems(home);
        SavedItemsListFragment fragment = (SavedItemsListFragment) saved.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_saveditemslist);
        ListView list = fragment.getListView();
        SavedItemsListFragment.SavedItemsListAdapter adapter = fragment.getListAdapter();
        // Five rows for two saved items, so the adapter adds rows besides the items; the test pins
        // the colours header at position 1, the colour at 2 and the product at 4.
        assertEquals(5, adapter.getCount());
        assertEquals(saved.getString(R.string.title_saved_colours), title(adapter.getView(1, null, list), android.R.id.title));
        assertEquals(sunflower, adapter.getSavedItem(2));
        View product = adapter.getView(4, null, list);
        assertEquals("Vinyl Matt Emulsion", title(product, R.id.productName));
        // The quantity line is the string resource formatted with "2.5" followed by the volume
        // unit string, so the volume set on the product must appear unrounded.
        assertEquals(saved.getString(R.string.paint_calc_estimated_quantity,
                "2.5" + saved.getString(R.string.paintCalculatorVolumeQuantityUnits)), title(product, R.id.estimatedQuantity));

        // Tapping the product closes the list and the home screen opens it.
        list.performItemClick(product, 4, 4);
        assertTrue(saved.isFinishing());
        // Robolectric does not go back to the home screen on its own. resume plays the pause and
        // resume and drains the main looper, so the work done on resume has run before the main
        // frame is read.
        resume(home);
        Fragment opened = home.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(opened instanceof ProductDetailsFragment);

        // The previous saved activity finished, so a fresh one is built and its fragment, list and
        // adapter are looked up again.
        saved = openSavedItems(home);
        fragment = (SavedItemsListFragment) saved.getSupportFragmentManager().findFragmentById(R.id.fragment_saveditemslist);
        list = fragment.getListView();
        adapter = fragment.getListAdapter();
        // Ticking the checkboxes on the colour row and the product row selects both items. The
        // delete action is then fired through onActionItemClicked with a null action mode and a
        // fake menu item.
        adapter.getView(2, null, list).findViewById(R.id.checkbox).performClick();
        adapter.getView(4, null, list).findViewById(R.id.checkbox).performClick();
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        // One row is left after both items go, the repository holds none, and the icon falls back
        // to the variant without a count.
        assertEquals(1, adapter.getCount());
        assertEquals(0, repository.getSavedItemsCount());
        assertEquals(R.drawable.ic_menu_saveditems, savedItemsIcon(home));
    }

    @Test public void visualizationRowsAreTheirOwnKindAndDeletingOneDeletesItsImages() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        SavedItemsRepository repository = home.getSavedItemsRepository();
        // A colour selection of colours 1 and 2 is saved as well, so the list mixes two item
        // kinds. The test expects the visualization at position 2 and the selection at position 4.
        repository.saveItem(new SavedItemsRepository.ColourSelection(Arrays.asList(1, 2)));
        // Saving a visualization writes image files to disk. The 40 by 30 bitmap gives it
        // something to write, and the thumbnail is checked to exist so the later deletion is
        // meaningful.
        repository.saveNewVisualization(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), null,
                Arrays.asList(new DecorationColour(4, false, true)));
        // Filtering by Visualization returns the one just saved at index 0, which gives the test
        // the file paths to check after deletion.
        SavedItemsRepository.Visualization visualization = repository.getSavedItemsSortedByDate(
                SavedItemsRepository.Visualization.class).get(0);
        assertTrue(visualization.getThumbnailImageFile().exists());

        SavedItemsActivity saved = openSavedItems(home);
        SavedItemsListFragment fragment = (SavedItemsListFragment) saved.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_saveditemslist);
        SavedItemsListFragment.SavedItemsListAdapter adapter = fragment.getListAdapter();
        // The row at position 2 is matched to the saved visualization by comparing thumbnail
        // files, not by object identity.
        assertEquals(visualization.getThumbnailImageFile(),
                ((SavedItemsRepository.Visualization) adapter.getSavedItem(2)).getThumbnailImageFile());
        assertTrue(adapter.getSavedItem(4) instanceof SavedItemsRepository.ColourSelection);
        // Rows of one view type share recycled views, so a visualization must not take a selection's.
        assertNotEquals(adapter.getItemViewType(2), adapter.getItemViewType(4));

        // Deleting the selected visualization must remove both its full size and thumbnail files,
        // and leave the selection as the one saved item.
        adapter.getView(2, null, fragment.getListView()).findViewById(R.id.checkbox).performClick();
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
        assertFalse(visualization.getFullsizeImageFile().exists() || visualization.getThumbnailImageFile().exists());
        assertEquals(1, repository.getSavedItemsCount());
    }

    @Test public void recentColoursKeepTheNewestTwenty() throws Exception {
        // Builds a JSON array of 21 colours with ids 1 to 21 and matching names and codes, one
        // more than the recent list keeps.
        StringBuilder colours = new StringBuilder("[");
        for (int id = 1; id <= 21; id++) {
            colours.append(id > 1 ? "," : "").append("{\"id\": ").append(id).append(", \"name\": \"Colour ").append(id)
                    .append("\", \"code\": \"10RR ").append(10 + id).append("/100\", \"red\": 1, \"green\": 2, \"blue\": 3}");
        }
        // Published before the app is launched, so every id saved below is one of the published
        // colours.
        DataServer.INSTANCE.publish("Colours", "colours-21.json", colours.append("]").toString());
        SavedItemsRepository repository = LaunchedApp.launch().getSavedItemsRepository();
        // Saving ids 1 to 21 in order makes 21 the newest. With a cap of twenty, the oldest, id 1,
        // drops out, so the list runs from 21 at index 0 down to 2 at index 19.
        for (int id = 1; id <= 21; id++) {
            repository.saveRecentColour(id);
        }
        List<Colour> recent = repository.getRecentColoursSortedByDate();
        assertEquals(20, recent.size());
        assertEquals(21, recent.get(0).getId());
        assertEquals(2, recent.get(19).getId());
    }

    /**
     * Robolectric only records activities that are started. This clicks the menu item, takes the
     * recorded intent and builds SavedItemsActivity from it through create, start and resume.
     */
    private static SavedItemsActivity openSavedItems(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.menu_saveditems);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SavedItemsActivity.class, intent).setup().get();
    }

    /** Back from another screen: the home screen pauses and resumes. */
    private static void resume(HomeActivity home) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Builds a new RoboMenu and runs both menu callbacks in the platform's order, so the icon
     * reflects the current saved count. The drawable's source resource id is what the tests
     * compare.
     */
    private static int savedItemsIcon(HomeActivity home) {
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        return shadowOf(menu.findItem(R.id.menu_saveditems).getIcon()).getCreatedFromResId();
    }

    /**
     * Reads the text of the TextView with the given id inside a list row.
     */
    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
