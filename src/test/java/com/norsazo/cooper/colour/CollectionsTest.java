/*
 * Checks the two ways into a colour collection. Tapping a collection's name in the colours section
 * opens its grid of five colour chips and a leaf picture, and tapping a chip opens that colour's
 * detail. Tapping the colour of a product opens the list of collections, then a collection's grid,
 * and a chip in it returns to the product details with that colour chosen.
 */
package com.norsazo.cooper.colour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.colour.collection.SmallCollectionFragment;
import com.norsazo.cooper.colour.collection.SmallCollectionListFragment;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.views.CollectionLayoutView;
import com.norsazo.cooper.views.PaintColourView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    @Test public void aCollectionOfTheColoursSectionShowsItsGridAndOpensAColour() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ColourScreens.tapText(home.getWindow().getDecorView(), "Fresh kitchens");
        SmallCollectionFragment collection = ColourScreens.current(home, SmallCollectionFragment.class);
        assertEquals("Fresh kitchens", home.getTitle().toString());

        CollectionLayoutView grid = collection.getView().findViewById(R.id.collectionLayout);
        assertEquals(6, grid.getChildCount());  // five chips and the leaf picture
        PaintColourView first = (PaintColourView) grid.getChildAt(0);
        // The first chip must hold colour 9, whose detail title is checked after the click below.
        assertEquals(9, first.getColour().getId());
        CollectionLayoutView.LayoutParams leaf = (CollectionLayoutView.LayoutParams) grid.getChildAt(5).getLayoutParams();
        assertTrue(grid.getChildAt(5) instanceof ImageView);
        // The leaf picture, last of the grid's children, must be placed in column 2 by its layout
        // params.
        assertEquals(2, leaf.column);

        first.performClick();
        assertEquals("Mint Whisper", home.getTitle().toString());
    }

    @Test public void aProductOfACollectionPicksItsColourThroughTheCollectionList() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // Tapping the product's colour chip must open the list of collections rather than a colour
        // detail.
        ColourScreens.openProductOfColour(home, 9, "5211003").getView().findViewById(R.id.productColour).performClick();
        ListView collections = ColourScreens.current(home, SmallCollectionListFragment.class).getListView();
        assertEquals("Kitchen & bathroom colours", home.getTitle().toString());
        assertEquals(2, collections.getCount());
        View calm = collections.getAdapter().getView(1, null, collections);
        assertEquals(View.GONE, calm.findViewById(R.id.collectionName).getVisibility());  // a picture, not a name

        // The click passes a null row view, so the list's listener may use only the position, here
        // the first collection.
        collections.performItemClick(null, 0, 0);
        CollectionLayoutView grid = ColourScreens.current(home, SmallCollectionFragment.class).getView().findViewById(R.id.collectionLayout);
        // The fourth chip, at index 3, must set colour 5 on the product and bring back the product
        // details title.
        grid.getChildAt(3).performClick();  // Buttercup
        PaintColourView chosen = ColourScreens.current(home, ProductDetailsFragment.class).getView().findViewById(R.id.productColour);
        assertEquals(5, chosen.getColour().getId());
        assertEquals(home.getString(R.string.title_activity_product_details), home.getTitle().toString());
    }
}
