package com.norsazo.cooper.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.product.ProductScreens;
import com.norsazo.product.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Search from the action bar: colours and products by name or code, and a picked product opening
 * in the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test public void pickedProductOrColourOpensInTheHomeScreen() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        shadowOf(home).clickMenuItem(R.id.menu_search);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();

        assertEquals(Arrays.asList("Silk Emulsion"), results(search, "silk"));
        StickyListHeadersListView list = search.findViewById(R.id.list);
        list.getWrappedList().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals("5211002", picked.getStringExtra(Extras.PRODUCT_CODE));

        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, picked);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ProductDetailsFragment);
        assertEquals("Silk Emulsion", ProductScreens.text(home, R.id.productName));
        ProductScreens.waitForPackshot(home);

        shadowOf(home).clickMenuItem(R.id.menu_search);
        started = shadowOf(home).getNextStartedActivityForResult();
        search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        assertEquals(Arrays.asList("Poppy Red 10RR 14/495"), results(search, "10RR 14"));
        ((StickyListHeadersListView) search.findViewById(R.id.list)).getWrappedList().performItemClick(null, 0, 0);
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ColourDetailFragment);
    }

    @Test public void everyWordMustMatchAndNameMatchesComeBeforeAttributeMatches() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.createIntent(home, SearchActivity.SourceScreen.OTHER)).setup().get();

        assertEquals(Arrays.asList("Poppy Red 10RR 14/495"), results(search, "red poppy"));
        assertEquals(Arrays.asList("Vinyl Matt Emulsion", "Primer Undercoat", "All Weather Smooth Masonry"), results(search, "matt"));
        assertEquals(Arrays.asList(), results(search, "matt silk"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.text_no_results).getVisibility());

        search.<android.widget.CheckBox>viewById(R.id.checkBox_search_colours).setChecked(false);
        assertEquals(Arrays.asList(), results(search, "poppy"));
    }

    /**
     * Types the search and waits for its results: the names of products, the name and code of
     * colours.
     */
    private static List<String> results(final SearchActivity search, String query) throws Exception {
        ((EditText) search.findViewById(R.id.editText_search)).setText(query);
        LaunchedApp.waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = ((StickyListHeadersListView) search.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof SearchResultsAdapter.ProductSearchResultsItem
                    ? ((SearchResultsAdapter.ProductSearchResultsItem) item).getProduct().getAttributeValue(Product.Attribute.PRODUCT_NAME)
                    : item.toString());
        }
        return names;
    }
}
