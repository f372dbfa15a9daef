package com.norsazo.cooper.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public final class Keyboard {

    private Keyboard() {
    }

    /**
     * Hides the soft keyboard shown for the window that holds the given view.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag 0 asks for no special hiding behaviour, and the window token ties the request
        // to this view's window.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
