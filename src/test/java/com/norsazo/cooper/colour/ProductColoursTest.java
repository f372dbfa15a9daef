/*
 * Checks how a product's colour swatch chooses a colour. A product with few colours lists them
 * under range headers. A product with colours in several palettes asks which palette to use
 * through a dialog. A product whose colours are all in one palette opens that palette straight
 * away. Each choice lands back on the product details screen with the chosen colour shown on its
 * swatch.
 */
package com.norsazo.cooper.colour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ProductColoursTest {

    @Test public void aProductPicksFromItsFewColoursInAListAndFromAPaletteOfItsChoiceWhenItHasMany() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // Product 5211005 is reached from colour 4's product list.
        ProductDetailsFragment masonry = ColourScreens.openProductOfColour(home, 4, "5211005");
        masonry.getView().findViewById(R.id.productColour).performClick();
        ColourListFragment list = ColourScreens.current(home, ColourListFragment.class);
        StickyListHeadersListView colours = list.getView().findViewById(R.id.list);
        assertEquals(4, colours.getCount());  // its deep colours, by range: Harbour Blue, Forest Fern, Poppy Red, Sunflower
        // The header returned for item 1 is its range, so the second deep colour is shown under
        // Greens.
        TextView header = (TextView) colours.getAdapter().getHeaderView(1, null, colours);
        assertEquals("Greens", header.getText().toString());
        // The sticky-header view wraps a plain ListView, and the item click goes to that inner
        // list: position 1 returns to the product with colour 7.
        colours.getWrappedList().performItemClick(null, 1, 1);
        assertEquals(7, ((PaintColourView) ColourScreens.current(home, ProductDetailsFragment.class).getView()
                .findViewById(R.id.productColour)).getColour().getId());

        // Back returns to colour 4's product list, so a second product can be picked from it.
        home.onBackPressed();
        ProductDetailsFragment emulsion = ColourScreens.openProductInList(home, "5211001");
        AlertDialog choice = choosePalette(emulsion);
        // The palette dialog offers one entry for each palette that holds the product's colours.
        assertEquals(2, ((ViewGroup) choice.findViewById(R.id.palette_layout)).getChildCount());  // the main and the deep colours
        // Cancel leaves the same product screen in place and closes the dialog.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertSame(emulsion, ColourScreens.current(home, ProductDetailsFragment.class));
        assertFalse(choice.isShowing());

        choice = choosePalette(emulsion);
        ((ViewGroup) choice.findViewById(R.id.palette_layout)).getChildAt(1).performClick();
        ColourPaletteFragment palette = ColourScreens.current(home, ColourPaletteFragment.class);
        assertFalse(choice.isShowing());
        assertEquals("deep", palette.getArguments().getString("com.norsazo.cooper.PALETTE_ID"));
        WebView page = palette.getView().findViewById(R.id.webView);
        // This palette page is loaded with the names of the product's palettes, not the null that
        // the main palette passes.
        assertEquals("javascript:updateForNewContent([\"standard\",\"deep\"]);", shadowOf(page).getLastLoadedUrl());
        ColourScreens.tapInPalette(palette, 10);
        assertEquals(10, ((PaintColourView) ColourScreens.current(home, ProductDetailsFragment.class).getView()
                .findViewById(R.id.productColour)).getColour().getId());
    }

    /**
     * Product 5211002, reached from colour 11, shows no dialog: its swatch opens the main palette
     * directly.
     */
    @Test public void aProductWhoseColoursAreInOnePaletteGoesStraightToIt() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ColourScreens.openProductOfColour(home, 11, "5211002").getView().findViewById(R.id.productColour).performClick();
        ColourPaletteFragment palette = ColourScreens.current(home, ColourPaletteFragment.class);
        assertEquals("main", palette.getArguments().getString("com.norsazo.cooper.PALETTE_ID"));
    }

    /** A tap on the product's colour swatch, for a product whose colours are in several palettes. */
    private static AlertDialog choosePalette(ProductDetailsFragment product) {
        product.getView().findViewById(R.id.productColour).performClick();
        // Work posted to the main looper runs before the latest dialog is read, so the dialog
        // opened by the tap is the one returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
