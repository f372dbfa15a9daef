/*
 * Holds the Intent extra key names shared by the app's screens, plus helpers that finish an
 * Activity with a single result extra and matching helpers that read that extra back from the
 * result Intent. A screen that returns a value calls one finishWithResultFrom… method, and the
 * caller reads the value in its result handling with the matching …FromResult method, so both
 * sides must use the same key constant. getHeaderView is a separate helper that builds a styled
 * header label.
 */
package com.norsazo.cooper.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.view.View;

import com.norsazo.cooper.R;
import com.norsazo.cooper.stockist.Stockist;
import com.norsazo.cooper.views.ColourSansTextView;

import java.util.ArrayList;

public final class Extras {

    /**
     * Each constant is an extra name; sender and receiver must both use the constant, not a copy
     * of the string, for a lookup to match.
     */
    public static final String COLOUR_ID = "com.norsazo.cooper.COLOUR_ID";
    public static final String COLOUR_IDS = "com.norsazo.cooper.COLOUR_IDS";
    public static final String PALETTE_ID = "com.norsazo.cooper.PALETTE_ID";
    public static final String PALETTE_IDS = "com.norsazo.cooper.PALETTE_IDS";
    public static final String PRODUCT_CODE = "com.norsazo.cooper.PRODUCT_CODE";
    public static final String PRODUCT_CODES = "com.norsazo.cooper.PRODUCT_CODES";

    public static final String ADDRESS = "com.norsazo.cooper.ADDRESS";
    public static final String STOCKIST = "com.norsazo.cooper.STOCKIST";

    public static final String PHOTO_URI = "com.norsazo.cooper.PHOTO_URI";
    public static final String VIDEO_ID = "com.norsazo.cooper.VIDEO_ID";
    public static final String HEADER_STRING = "com.norsazo.cooper.HEADER_STRING";
    public static final String LAUNCH_INFO = "com.norsazo.cooper.LAUNCH_INFO";

    public static final String COORDINATING_STRIPES = "com.azkonobel.cooper.COORDINATING_STRIPES";

    public static final String CATEGORY = "com.norsazo.cooper.CATEGORY";
    public static final String SKU_ID = "com.norsazo.cooper.SKU_ID";
    public static final String COLOUR_SCHEME = "com.norsazo.cooper.COLOUR_SCHEME";
    public static final String COLOUR_SELECTION = "com.norsazo.cooper.COLOUR_SELECTION";
    public static final String SHOW_PRODUCT_FILTERS = "com.norsazo.cooper.SHOW_PRODUCT_FILTERS";
    public static final String COLLECTION_NAME = "com.azkonobel.cooper.COLLECTION_NAME";
    public static final String NEWS_ID = "com.norsazo.cooper.NEWS_ID";


    /**
     * Private constructor: only static members are used, so no instance is ever created.
     */
    private Extras() {
    }

    /**
     * Returns -1 when the Intent carries no COLOUR_ID extra, so -1 means no colour was returned.
     */
    public static int colourIdFromResult(Intent intent) {
        return intent.getIntExtra(COLOUR_ID, -1);
    }

    /**
     * Builds a fresh result Intent holding only the colour ID, marks it RESULT_OK and finishes the
     * Activity; the caller reads it back with colourIdFromResult.
     */
    public static void finishWithResultFromColourId(Activity activity, int colourId) {
        Intent intent = new Intent();
        intent.putExtra(Extras.COLOUR_ID, colourId);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Returns null when the Intent has no COLOUR_IDS extra, so callers must check before
     * iterating.
     */
    public static ArrayList<Integer> colourIdsFromResult(Intent intent) {
        return intent.getIntegerArrayListExtra(COLOUR_IDS);
    }

    public static void finishWithResultFromColourIds(Activity activity, ArrayList<Integer> colourIds) {
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra(COLOUR_IDS, colourIds);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public static String productCodeFromResult(Intent intent) {
        return intent.getStringExtra(PRODUCT_CODE);
    }

    public static void finishWithResultFromProductCode(Activity activity, String productCode) {
        Intent intent = new Intent();
        intent.putExtra(Extras.PRODUCT_CODE, productCode);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Stockist is read as a Parcelable; the result is null if finishWithResultFromStockist was not
     * the method used to finish.
     */
    public static Stockist stockistFromResult(Intent intent) {
        return intent.getParcelableExtra(STOCKIST);
    }

    /**
     * Pairs with addressFromResult, which reads the same ADDRESS key.
     */
    public static void finishWithResultFromAddress(Activity activity, Address address) {
        Intent intent = new Intent();
        intent.putExtra(Extras.ADDRESS, address);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public static Address addressFromResult(Intent intent) {
        return intent.getParcelableExtra(ADDRESS);
    }

    public static void finishWithResultFromStockist(Activity activity, Stockist stockist) {
        Intent intent = new Intent();
        intent.putExtra(Extras.STOCKIST, stockist);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Passes a null attribute set, so the header's look comes entirely from the theme attribute
     * headerViewTextStyle.
     */
    public static View getHeaderView(Context ctx, String headerString) {
        ColourSansTextView textView = new ColourSansTextView(ctx,null, R.attr.headerViewTextStyle);
        textView.setText(headerString);
        return textView;
    }
}
