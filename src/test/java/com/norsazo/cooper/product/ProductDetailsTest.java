package com.norsazo.cooper.product;

import static com.norsazo.cooper.product.ProductScreens.openProducts;
import static com.norsazo.cooper.product.ProductsSectionTest.buttonWithText;
import static com.norsazo.cooper.product.ProductsSectionTest.positionOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.cooper.visualizer.LaunchInfo;
import com.norsazo.cooper.visualizer.LaunchingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A product's details: its attributes in the configured order, its datasheet downloaded and
 * opened, and saving it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @Test public void detailsShowAttributesOpenTheDatasheetAndSaveTheProduct() throws Exception {
        HomeActivity home = openProducts();
        home.findViewById(R.id.filter_products_button).performClick();
        StickyListHeadersListView list = home.findViewById(R.id.composite_list_view);
        list.getWrappedList().performItemClick(null, positionOf(list, "Vinyl Matt Emulsion"), 0);

        ProductScreens.waitForPackshot(home);
        ViewGroup attributes = home.findViewById(R.id.attribute_layout);
        assertEquals("Pack sizes", text(attributes.getChildAt(2), R.id.title));
        assertEquals("1L, 2.5L, 5L, 10L", text(attributes.getChildAt(2), R.id.description));

        // As on a phone, Downloads lies inside the shared storage that the app's FileProvider serves.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        buttonWithText(attributes, "Product datasheet").performClick();
        Intent chooser = LaunchedApp.nextStartedActivity(home);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "product details.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/data/docs/technical-datasheet.pdf")), Files.readAllBytes(saved.toPath()));

        home.findViewById(R.id.save_button).performClick();
        assertEquals(1, home.getSavedItemsRepository().getSavedItemsCount());
        assertEquals("Saved", text(home.findViewById(R.id.save_button), R.id.title_text_view));
    }

    @Test public void aProductWithoutColoursOffersNoneAndAChosenColourIsVisualized() throws Exception {
        HomeActivity home = openProducts();
        home.findViewById(R.id.filter_products_button).performClick();
        StickyListHeadersListView list = home.findViewById(R.id.composite_list_view);
        list.getWrappedList().performItemClick(null, positionOf(list, "Primer Undercoat"), 0);
        ProductScreens.waitForPackshot(home);
        assertEquals(View.GONE, home.findViewById(R.id.choose_colour_button).getVisibility());

        home.onBackPressed();
        list = home.findViewById(R.id.composite_list_view);
        list.getWrappedList().performItemClick(null, positionOf(list, "Quick Dry Satinwood"), 0);
        ProductScreens.waitForPackshot(home);
        assertEquals(View.GONE, home.findViewById(R.id.launch_visualizer_button).getVisibility());
        home.findViewById(R.id.choose_colour_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StickyListHeadersListView colours = ProductScreens.shown(home).getView().findViewById(R.id.list);
        colours.getWrappedList().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        int colourId = ((PaintColourView) home.findViewById(R.id.productColour)).getColour().getId();

        home.findViewById(R.id.launch_visualizer_button).performClick();
        Intent visualizer = shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchingActivity.class.getName(), visualizer.getComponent().getClassName());
        LaunchInfo launch = visualizer.getParcelableExtra(Extras.LAUNCH_INFO);
        assertEquals(Arrays.asList(colourId), launch.getColourIds());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
