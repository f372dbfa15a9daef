package com.norsazo.cooper.colour;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Ways through the colour screens as a user takes them, from the colours section of the home screen.
 */
final class ColourScreens {

    private ColourScreens() {
    }

    /** The fragment that the home screen shows now. */
    static <T extends Fragment> T current(HomeActivity home, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.main_frame));
    }

    /** The chooser's browse button opens the main palette. */
    static ColourPaletteFragment browse(HomeActivity home) {
        home.findViewById(R.id.browse_range_button).performClick();
        return current(home, ColourPaletteFragment.class);
    }

    /** What the palette page's script does: a call of a method of its bridge object "jsInterface". */
    static void callFromPage(ColourPaletteFragment palette, String method, Object... args) throws Exception {
        WebView page = palette.getView().findViewById(R.id.webView);
        Object bridge = shadowOf(page).getJavascriptInterface("jsInterface");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a chip of the palette page. */
    static void tapInPalette(ColourPaletteFragment palette, int colourId) throws Exception {
        callFromPage(palette, "chooseColour", colourId);
    }

    /** A tap on the clickable view that shows the given text, e.g. a cell of a chooser row. */
    static void tapText(View screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static ColourDetailFragment openDetail(HomeActivity home, int colourId) throws Exception {
        tapInPalette(browse(home), colourId);
        return current(home, ColourDetailFragment.class);
    }
}
