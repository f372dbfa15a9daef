package com.norsazo.cooper.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.stubserver.CommerceServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Buying paint online: a product's SKUs into the basket, the basket screen, checkout and the
 * special offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CommerceTest {

    @After public void resetServer() {
        CommerceServer.INSTANCE.reset();
    }

    @Test public void skusFromAProductsDetailsGoIntoTheBasketWithTheirSubtotal() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        View grid = Shop.openSkus(home);
        View offer = Shop.row(grid, "Vinyl Matt Mixed Colour 2.5L");
        assertEquals(View.VISIBLE, offer.findViewById(R.id.special_offer_icon).getVisibility());
        assertFalse("a colour is chosen first", offer.findViewById(R.id.sku_add_to_basket_button).isEnabled());
        Shop.row(grid, "Vinyl Matt Pure Brilliant White 2.5L").findViewById(R.id.sku_add_to_basket_button).performClick();
        Shop.row(grid, "Vinyl Matt Pure Brilliant White 5L").findViewById(R.id.sku_add_to_basket_button).performClick();

        CheckoutActivity basket = Shop.openBasket(home);
        ListView list = basket.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("£48.00", text(basket, R.id.sub_total));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
