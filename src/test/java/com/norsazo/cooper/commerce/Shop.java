package com.norsazo.cooper.commerce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.product.ProductDetailsFragment;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The shop as a buyer reaches it: the home screen's sections, the special offers, a product's
 * SKUs and the basket.
 */
final class Shop {

    /**
     * Base URL of the special offers page, passed to Browser.tap together with the loaded page.
     */
    static final String OFFERS = "https://localhost:8766/api/special-offers";

    private Shop() {
    }

    /**
     * The fragment now in main_frame, or null when none has been added.
     */
    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /**
     * The special offers page, loaded in its web view.
     */
    static String offersPage(HomeActivity home) throws Exception {
        return Browser.open((WebView) LaunchedApp.open(home, "SPECIAL_OFFERS").getView().findViewById(R.id.web_view));
    }

    /**
     * From the special offers, the Vinyl Matt offer's product details, then its SKUs for sale.
     */
    static View openSkus(HomeActivity home) throws Exception {
        String page = offersPage(home);
        // offersPage has just put the offers web view into home, so this lookup finds that same
        // view.
        Browser.tap((WebView) home.findViewById(R.id.web_view), OFFERS, page, "Vinyl Matt Mixed Colour 2.5L");
        assertTrue(shown(home) instanceof ProductDetailsFragment);
        home.findViewById(R.id.add_to_basket_button).performClick();
        final View grid = home.findViewById(R.id.grid_view);
        // The SKU grid is looked up before it has rows, so this waits until a known SKU title is
        // shown.
        LaunchedApp.waitFor(new Callable<View>() {
            @Override public View call() {
                return row(grid, "Vinyl Matt Pure Brilliant White 5L");
            }
        });
        return grid;
    }

    /**
     * Adds the SKUs of the Vinyl Matt product with these titles to the basket.
     */
    static void addToBasket(HomeActivity home, String... skuTitles) throws Exception {
        View grid = openSkus(home);
        for (String title : skuTitles) {
            // A title with no row makes row return null, and this line then throws.
            row(grid, title).findViewById(R.id.sku_add_to_basket_button).performClick();
        }
    }

    /**
     * The basket screen, opened from the action bar's order item.
     */
    static CheckoutActivity openBasket(Activity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_orderitems);
        Intent basket = LaunchedApp.nextStartedActivity(activity);
        return Robolectric.buildActivity(CheckoutActivity.class, basket).setup().get();
    }

    /**
     * The row of a list or grid that shows exactly this text, or null.
     */
    static View row(View list, String text) {
        // The list must be a ViewGroup, or this cast throws. Only its direct children are returned
        // as rows.
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            // FIND_VIEWS_WITH_TEXT also matches views whose text only contains the text, so the
            // equals check below keeps exact matches only. For example, a search for "White 5L"
            // alone would not match.
            rows.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (((TextView) view).getText().toString().equals(text)) {
                    return rows.getChildAt(i);
                }
            }
        }
        // Also returned for a list with no children.
        return null;
    }
}
