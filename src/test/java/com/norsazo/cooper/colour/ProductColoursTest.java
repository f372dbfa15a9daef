package com.norsazo.cooper.colour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.views.PaintColourView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ProductColoursTest {

    @Test public void aProductPicksFromItsFewColoursInAListAndFromThePaletteWhenItHasMany() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ProductDetailsFragment masonry = ColourScreens.openProductOfColour(home, 4, "5211005");
        masonry.getView().findViewById(R.id.choose_colour_button).performClick();
        ColourListFragment list = ColourScreens.current(home, ColourListFragment.class);
        StickyListHeadersListView colours = list.getView().findViewById(R.id.list);
        assertEquals(4, colours.getCount());  // its deep colours, by range: Harbour Blue, Forest Fern, Poppy Red, Sunflower
        TextView header = (TextView) colours.getAdapter().getHeaderView(1, null, colours);
        assertEquals("Greens", header.getText().toString());
        colours.getWrappedList().performItemClick(null, 1, 1);
        assertEquals(7, ((PaintColourView) ColourScreens.current(home, ProductDetailsFragment.class).getView()
                .findViewById(R.id.productColour)).getColour().getId());

        home.onBackPressed();
        ColourScreens.openProductInList(home, "5211001").getView().findViewById(R.id.choose_colour_button).performClick();
        ColourPaletteFragment palette = ColourScreens.current(home, ColourPaletteFragment.class);
        WebView page = palette.getView().findViewById(R.id.webView);
        assertEquals("javascript:updateForNewContent([\"standard\",\"deep\"]);", shadowOf(page).getLastLoadedUrl());
        ColourScreens.tapInPalette(palette, 11);
        assertEquals(11, ((PaintColourView) ColourScreens.current(home, ProductDetailsFragment.class).getView()
                .findViewById(R.id.productColour)).getColour().getId());
    }
}
