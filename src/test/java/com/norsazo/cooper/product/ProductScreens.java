package com.norsazo.cooper.product;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.product.Product;

import java.util.Arrays;

/**
 * Ways through the app's product screens shared by the product tests.
 */
final class ProductScreens {

    private ProductScreens() {
    }

    /**
     * The app started, with its products section picked in the navigation drawer.
     */
    static HomeActivity openProducts() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ListView drawer = home.findViewById(R.id.navigation_list);
        drawer.performItemClick(null, Arrays.asList(home.getResources().getStringArray(R.array.globalTabOrder)).indexOf("PRODUCTS"), 0);
        return home;
    }

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static String name(Product product) {
        return product.getAttributeValue(Product.Attribute.PRODUCT_NAME);
    }
}
