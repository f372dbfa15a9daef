package com.norsazo.cooper.product;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.product.Product;

import java.time.Duration;

/**
 * Ways through the app's product screens shared by the product tests.
 */
public final class ProductScreens {

    /**
     * Only static helpers; never made.
     */
    private ProductScreens() {
    }

    /**
     * The app started, with its products section picked in the navigation drawer.
     */
    static HomeActivity openProducts() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        LaunchedApp.open(home, "PRODUCTS");
        return home;
    }

    /**
     * Waits until the details screen shows the product's packshot in place of the placeholder; a
     * load left running would otherwise end in the next test.
     */
    public static void waitForPackshot(HomeActivity home) throws Exception {
        final ImageView image = home.findViewById(R.id.productImage);
        // Picasso hands its results to the main thread in batches, 200 ms apart on the clock.
        LaunchedApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Compared by simple name, so the test needs no reference to Picasso's class; the
            // placeholder is of another class.
            return image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    static Fragment shown(HomeActivity home) {
        // Null when no fragment sits in the main frame.
        return home.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    public static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static String name(Product product) {
        return product.getAttributeValue(Product.Attribute.PRODUCT_NAME);
    }
}
