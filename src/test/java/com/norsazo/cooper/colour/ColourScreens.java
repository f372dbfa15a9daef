package com.norsazo.cooper.colour;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.R;
import com.norsazo.cooper.colour.chooser.ChooseColourFragment;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.product.ProductListForColourFragment;
import com.norsazo.product.Product;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Ways through the colour screens as a user takes them, from the colours section of the home screen.
 */
public final class ColourScreens {

    /**
     * This class holds only static helpers.
     */
    private ColourScreens() {
    }

    /** The fragment that the home screen shows now. */
    static <T extends Fragment> T current(HomeActivity home, Class<T> type) {
        // Runs the work queued on the main looper first, so a fragment transaction started by a
        // click has taken effect before the lookup. If the frame shows another type, the cast
        // throws ClassCastException.
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.main_frame));
    }

    /** The chooser's palettes row, below its actions: a tap on the first palette opens the main palette. */
    static ColourPaletteFragment browse(HomeActivity home) {
        // Child positions count from the top of the list, so a new row above the palettes would
        // shift this index.
        View palettes = current(home, ChooseColourFragment.class).getListView().getChildAt(1);
        ((ViewGroup) palettes.findViewById(R.id.linear_layout)).getChildAt(0).performClick();
        return current(home, ColourPaletteFragment.class);
    }

    /** What the palette page's script does: a call of a method of its bridge object "jsInterface". */
    static void callFromPage(ColourPaletteFragment palette, String method, Object... args) throws Exception {
        WebView page = palette.getView().findViewById(R.id.webView);
        Object bridge = shadowOf(page).getJavascriptInterface("jsInterface");
        // getMethods lists only public methods. Every one with the name is called, overloads
        // included, and arguments that don't fit make invoke throw.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Runs whatever the call queued on the main looper, so the test sees its effect on the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a chip of the palette page. */
    static void tapInPalette(ColourPaletteFragment palette, int colourId) throws Exception {
        // The id is boxed to an Integer, so the bridge method must accept it as its only argument.
        callFromPage(palette, "chooseColour", colourId);
    }

    /** A tap on the clickable view that shows the given text, e.g. a cell of a chooser row. */
    static void tapText(View screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // With no view showing the text, get(0) throws.
        View view = found.get(0);
        // Walks up to the nearest ancestor with a click listener. If none has one, the walk
        // reaches the root and fails with an exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A colour's "find products" list, and in it the product with the code. */
    public static ProductDetailsFragment openProductOfColour(HomeActivity home, int colourId, String productCode) throws Exception {
        openDetail(home, colourId).getView().findViewById(R.id.find_products_button).performClick();
        return openProductInList(home, productCode);
    }

    /** The product with the code in the colour's products list that the home screen shows. */
    static ProductDetailsFragment openProductInList(HomeActivity home, String productCode) {
        ListView products = ((ListFragment) current(home, ProductListForColourFragment.class).getChildFragmentManager()
                .findFragmentById(R.id.product_list_frame)).getListView();
        // Rows that are not Products, such as headers, are skipped. The loop does not stop at the
        // first match, so every row with the code is clicked.
        for (int i = 0; i < products.getCount(); i++) {
            Object item = products.getItemAtPosition(i);
            if (item instanceof Product && ((Product) item).getProductCode().equals(productCode)) {
                products.performItemClick(null, i, i);
            }
        }
        return current(home, ProductDetailsFragment.class);
    }

    /**
     * A colour's detail screen, reached by choosing the colour on the main palette.
     */
    static ColourDetailFragment openDetail(HomeActivity home, int colourId) throws Exception {
        tapInPalette(browse(home), colourId);
        return current(home, ColourDetailFragment.class);
    }
}
