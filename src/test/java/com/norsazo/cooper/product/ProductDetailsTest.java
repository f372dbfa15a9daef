/*
 * Checks a product's details screen and the products listed for a colour, driving the home
 * activity through Robolectric. The first test opens Vinyl Matt Emulsion from the products list.
 * It checks an attribute in its place, downloads the datasheet through the app's FileProvider and
 * compares it with the asset, then saves the product. The second searches for Poppy Red, hands the
 * search result back to home and lists that colour's products. It opens one of them and checks
 * that the colour goes with the product to the visualizer launch and that commerce swaps colour
 * choice for the basket.
 */
package com.norsazo.cooper.product;

import static com.norsazo.cooper.product.ProductScreens.openProducts;
import static com.norsazo.cooper.product.ProductsSectionTest.buttonWithText;
import static com.norsazo.cooper.product.ProductsSectionTest.positionOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.commerce.ProductSkuGridFragment;
import com.norsazo.cooper.search.SearchActivity;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.cooper.visualizer.LaunchInfo;
import com.norsazo.cooper.visualizer.LaunchingActivity;
import com.norsazo.product.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A product's details: its attributes in the configured order, its datasheet downloaded and
 * opened, saving it; the products of a colour, opened in that colour to be visualized or put in the
 * basket.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @Test public void detailsShowAttributesOpenTheDatasheetAndSaveTheProduct() throws Exception {
        HomeActivity home = openProducts();
        home.findViewById(R.id.filter_products_button).performClick();
        StickyListHeadersListView list = home.findViewById(R.id.composite_list_view);
        // positionOf gives the product's row in the sticky list, and the click goes to the wrapped
        // list view beneath it.
        list.getWrappedList().performItemClick(null, positionOf(list, "Vinyl Matt Emulsion"), 0);

        // Waiting for the packshot ensures the details, and so their attributes, are shown before
        // they are read.
        ProductScreens.waitForPackshot(home);
        ViewGroup attributes = home.findViewById(R.id.attribute_layout);
        // Attributes follow the configured order, in which pack sizes is the third row, at index
        // 2.
        assertEquals("Pack sizes", text(attributes.getChildAt(2), R.id.title));
        assertEquals("1L, 2.5L, 5L, 10L", text(attributes.getChildAt(2), R.id.description));

        // As on a phone, Downloads lies inside the shared storage that the app's FileProvider serves,
        // and FileProvider forgets the folders of earlier tests.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        LaunchedApp.forgetFileProviderFolders();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        buttonWithText(attributes, "Product datasheet").performClick();
        // The started intent wraps the intent that views the file, read from its EXTRA_INTENT.
        Intent chooser = LaunchedApp.nextStartedActivity(home);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The datasheet is expected in the public Downloads folder under this name, and equal
        // bytes show it was written whole.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "product details.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/data/docs/technical-datasheet.pdf")), Files.readAllBytes(saved.toPath()));

        // Saving takes a tap on save and then on the confirmation; one saved item and the "Saved"
        // title show it took effect.
        home.findViewById(R.id.save_button).performClick();
        home.findViewById(R.id.button_confirm_save).performClick();
        assertEquals(1, home.getSavedItemsRepository().getSavedItemsCount());
        assertEquals("Saved", text(home.findViewById(R.id.save_button), R.id.title_text_view));
    }

    @Test public void theProductsOfAColourOpenInItToBeVisualizedOrPutInTheBasket() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        shadowOf(home).clickMenuItem(R.id.menu_search);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Search is started for a result, and its result intent is handed back to home below.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        EditText query = search.findViewById(R.id.editText_search);
        query.setText("Poppy Red");
        ((StickyListHeadersListView) search.findViewById(R.id.list)).getWrappedList().performItemClick(null, 0, 0);
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        home.findViewById(R.id.find_products_button).performClick();
        // Idling the main looper lets the products screen build its list fragment before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // Poppy Red is a deep colour: only the products of the deep availability group are listed.
        ListView products = ((ListFragment) ProductScreens.shown(home).getChildFragmentManager()
                .findFragmentById(R.id.product_list_frame)).getListView();
        List<String> listed = new ArrayList<String>();
        // Only Product rows are collected; other items the list holds are skipped.
        for (int i = 0; i < products.getCount(); i++) {
            if (products.getItemAtPosition(i) instanceof Product) {
                listed.add(ProductScreens.name((Product) products.getItemAtPosition(i)));
            }
        }
        assertEquals(Arrays.asList("Vinyl Matt Emulsion", "Quick Dry Satinwood", "All Weather Smooth Masonry"), listed);
        // The row at position 1 is clicked; the details it opens keep the searched colour, whose
        // id is 1.
        products.performItemClick(null, 1, 0);
        ProductScreens.waitForPackshot(home);
        assertEquals(1, ((PaintColourView) home.findViewById(R.id.productColour)).getColour().getId());

        home.findViewById(R.id.launch_visualizer_button).performClick();
        Intent visualizer = shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchingActivity.class.getName(), visualizer.getComponent().getClassName());
        // The visualizer's launch info carries just the colour the product was shown in.
        assertEquals(Arrays.asList(1), ((LaunchInfo) visualizer.getParcelableExtra(Extras.LAUNCH_INFO)).getColourIds());

        // Commerce is on: the basket takes the place of choosing a colour.
        assertEquals(View.GONE, home.findViewById(R.id.choose_colour_button).getVisibility());
        // With commerce on, this button replaces the details with the product's SKU grid.
        home.findViewById(R.id.add_to_basket_button).performClick();
        assertTrue(ProductScreens.shown(home) instanceof ProductSkuGridFragment);
    }

    /**
     * Reads the text of the TextView with this id inside the given view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
