/*
 * Robolectric tests that drive the products section through HomeActivity, each starting from
 * ProductScreens.openProducts and checking which fragment fills the main frame through shown. The
 * filter test reads product names straight from the adapter of the sticky-header list. It taps
 * answers by building each row's view and clicking the matching answer child, so no real layout
 * pass is needed. The browse tests read the grid adapter's Product items the same way. Each test
 * that ends on a product's details waits for its packshot before returning.
 */
package com.norsazo.cooper.product;

import static com.norsazo.cooper.product.ProductScreens.name;
import static com.norsazo.cooper.product.ProductScreens.openProducts;
import static com.norsazo.cooper.product.ProductScreens.shown;
import static com.norsazo.cooper.product.ProductScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.R;
import com.norsazo.product.Product;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The products section: the filter wizard with its live list, the category browser with its
 * product grid, and on tablets the grid of every product with the filter dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsSectionTest {

    @Test public void filterWizardNarrowsTheLiveListToTheAnsweredProducts() throws Exception {
        HomeActivity home = openProducts();
        home.findViewById(R.id.filter_products_button).performClick();
        assertTrue(shown(home) instanceof FilterProductsFragment);
        StickyListHeadersListView list = home.findViewById(R.id.composite_list_view);
        // Before any answer all six products are listed in this order; listedProducts keeps only
        // ProductListItem rows, so the question rows that answer() taps are not counted.
        assertEquals(Arrays.asList("All Weather Smooth Masonry", "Kitchen & Bathroom Mid Sheen", "Primer Undercoat",
                "Quick Dry Satinwood", "Silk Emulsion", "Vinyl Matt Emulsion"), listedProducts(list));

        // One answer cuts the six products to three, and the second answer leaves only Silk
        // Emulsion, checked against the live adapter after each tap.
        answer(list, "Walls and ceilings");
        assertEquals(3, listedProducts(list).size());
        answer(list, "Silk");
        assertEquals(Arrays.asList("Silk Emulsion"), listedProducts(list));

        // positionOf returns the row's index in the adapter, with the question rows counted, so
        // the click lands on the Silk Emulsion row and not on the nth product.
        list.getWrappedList().performItemClick(null, positionOf(list, "Silk Emulsion"), 0);
        assertTrue(shown(home) instanceof ProductDetailsFragment);
        assertEquals("Silk Emulsion", text(home, R.id.productName));
        ProductScreens.waitForPackshot(home);
    }

    @Test public void categoryBrowserLeadsToTheProductGridOfALeafCategory() throws Exception {
        HomeActivity home = openProducts();
        home.findViewById(R.id.browse_products_button).performClick();
        // pickCategory looks up list_view again on every call, so the second pick acts on the list
        // that the first pick brought up.
        pickCategory(home, "Interior");
        pickCategory(home, "Wood & Metal");
        StickyGridHeadersGridView grid = home.findViewById(R.id.gridView);
        // gridProducts keeps the adapter's order and skips items that are not Products, so this
        // checks both membership and order, which here is not alphabetical.
        assertEquals(Arrays.asList("Quick Dry Satinwood", "Primer Undercoat"), gridProducts(grid));

        // gridPosition counts every adapter item, headers included, so the index matches what
        // performItemClick expects.
        grid.performItemClick(null, gridPosition(grid, "Primer Undercoat"), 0);
        assertEquals("Primer Undercoat", text(home, R.id.productName));
        ProductScreens.waitForPackshot(home);
    }

    /**
     * The sw600dp qualifier makes Robolectric pick the tablet resources, where Browse goes
     * straight to a grid of all six products.
     */
    @Config(qualifiers = "sw600dp")
    @Test public void onTabletsBrowseShowsEveryProductAndTheFilterDialogNarrowsThem() throws Exception {
        HomeActivity home = openProducts();
        home.findViewById(R.id.browse_products_button).performClick();
        StickyGridHeadersGridView grid = home.findViewById(R.id.gridView);
        assertEquals(6, gridProducts(grid).size());

        // The menu click only schedules the dialog fragment; executePendingTransactions commits it
        // so the tag lookup below finds it.
        shadowOf(home).clickMenuItem(R.id.menu_filter);
        home.getSupportFragmentManager().executePendingTransactions();
        ProductFilterDialogFragment dialog = (ProductFilterDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("ProductFilterDialogFragment");
        // getRootView widens the search from the answer buttons to the dialog's whole content, so
        // the title and back button can also be read.
        View content = dialog.getDialog().findViewById(R.id.answer_buttons).getRootView();
        buttonWithText((ViewGroup) content.findViewById(R.id.answer_buttons), "Walls and ceilings").performClick();
        assertEquals("Question 2", ((TextView) content.findViewById(R.id.label_title)).getText().toString());
        // Left and come back to, the dialog starts again at its first question.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // Idling the main looper runs any work posted during resume before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Question 1", ((TextView) content.findViewById(R.id.label_title)).getText().toString());
        // On the first question there is nothing to go back to, so the back button is hidden.
        assertEquals(View.GONE, content.findViewById(R.id.button_back).getVisibility());

        // The answers start over from question 1, and the same grid fetched earlier is read again,
        // so the filter must update the existing grid in place.
        buttonWithText((ViewGroup) content.findViewById(R.id.answer_buttons), "Walls and ceilings").performClick();
        buttonWithText((ViewGroup) content.findViewById(R.id.answer_buttons), "Matt").performClick();

        assertEquals(Arrays.asList("Vinyl Matt Emulsion"), gridProducts(grid));
    }

    /**
     * Returns names in adapter order, or an empty list if no row is a ProductListItem.
     */
    static List<String> listedProducts(StickyListHeadersListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ProductListItem) {
                names.add(name(((ProductListItem) adapter.getItem(i)).getProduct()));
            }
        }
        return names;
    }

    /**
     * The first matching row wins; an unlisted name fails the test with an AssertionError that
     * names the product.
     */
    static int positionOf(StickyListHeadersListView list, String productName) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ProductListItem
                    && productName.equals(name(((ProductListItem) adapter.getItem(i)).getProduct()))) {
                return i;
            }
        }
        throw new AssertionError("Not listed: " + productName);
    }

    /**
     * Taps the answer in the question row that shows it.
     */
    private static void answer(StickyListHeadersListView list, String answer) {
        // Each row is built fresh with a null convertView. Rows without answers_layout are skipped
        // by the null check, and the first label that matches exactly is clicked.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getWrappedList());
            ViewGroup answers = row.findViewById(R.id.answers_layout);
            for (int a = 0; answers != null && a < answers.getChildCount(); a++) {
                TextView label = answers.getChildAt(a).findViewById(R.id.answer_textview);
                if (answer.equals(label.getText().toString())) {
                    answers.getChildAt(a).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("No answer " + answer);
    }

    /**
     * Positions whose getCategoryEntry is null are passed over, and the first entry with a
     * matching name is clicked.
     */
    private static void pickCategory(HomeActivity home, String name) {
        ListView list = home.findViewById(R.id.list_view);
        ProductCategoryListAdapter adapter = (ProductCategoryListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getCategoryEntry(i) != null && name.equals(adapter.getCategoryEntry(i).getName())) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("No category " + name);
    }

    /**
     * Unlike listedProducts, grid items are Products themselves rather than wrappers.
     */
    private static List<String> gridProducts(StickyGridHeadersGridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof Product) {
                names.add(name((Product) grid.getAdapter().getItem(i)));
            }
        }
        return names;
    }

    private static int gridPosition(StickyGridHeadersGridView grid, String productName) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof Product && productName.equals(name((Product) grid.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("Not in the grid: " + productName);
    }

    /**
     * Searches depth-first, testing each child as a Button before descending into it. It returns
     * null when nothing matches, whereas the other helpers throw.
     */
    static Button buttonWithText(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button inside = buttonWithText((ViewGroup) child, label);
                if (inside != null) {
                    return inside;
                }
            }
        }
        return null;
    }
}
