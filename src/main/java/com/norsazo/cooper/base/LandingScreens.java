/*
 * Builds menu buttons for landing screens and loads their icons. createIconButton makes a
 * full-width button of fixed height with an icon drawn on its left, and loadImageAtLowDensity
 * decodes a resource bitmap and marks it as default density.
 */
package com.norsazo.cooper.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norsazo.cooper.R;

public final class LandingScreens {

    private LandingScreens() {
    }

    public static Button createIconButton(Context context, String text, Bitmap iconBitmap) {
        Button button = new Button(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.menu_button_height)));

        Drawable drawable = new BitmapDrawable(context.getResources(), iconBitmap);
        int paddingPx = context.getResources().getDimensionPixelSize(R.dimen.menu_button_padding);
        int sizePx = context.getResources().getDimensionPixelSize(R.dimen.menu_button_icon_size);

        // Bounds are shifted right by the padding, so the icon is inset from the left edge; with
        // padding 8 and size 24 the bounds are (8, 0, 32, 24).
        drawable.setBounds(paddingPx, 0, paddingPx + sizePx, sizePx);
        // setCompoundDrawables uses the bounds set above rather than intrinsic size, so setBounds
        // must run first or the icon has empty bounds.
        button.setCompoundDrawables(drawable, null, null, null);
        button.setCompoundDrawablePadding(paddingPx);

        button.setText(text);

        return button;
    }

    public static Bitmap loadImageAtLowDensity(Resources resources, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        // decodeResource returns null when the resource cannot be decoded, and that null is
        // returned unchanged.
        if (bitmap != null) {
            // Treat the image as default density, whichever resource bucket it was loaded from
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        }

        return bitmap;
    }
}
