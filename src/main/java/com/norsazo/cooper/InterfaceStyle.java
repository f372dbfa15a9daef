/*
 * Builds colour-chip drawables whose shape is fixed once, in from(), by a string resource: if its
 * trimmed, lower-cased value equals one keyword, the chip gets the two-corner rounded shape, and
 * any other value gives a plain rectangle. getShapeDrawableForBounds derives a corner radius from
 * the chip bounds, has getShapeDrawableForCornerRadius build the drawable for the chosen shape,
 * then sizes it. Only from() sets ctx, so an instance made with the bare constructor reports zero
 * chip spacing.
 */
package com.norsazo.cooper;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import java.util.Locale;

public class InterfaceStyle {

    private ColourChipShape chipShape = ColourChipShape.RECTANGLE;
    private Context ctx;

    public static InterfaceStyle from(Context ctx) {

        InterfaceStyle style = new InterfaceStyle();
        style.ctx = ctx;

        // Lower-casing with Locale.US keeps the keyword match from depending on the device locale.
        if (ctx.getResources().getString(R.string.colourChipShape).toLowerCase(Locale.US).trim().equals("dulux")) {
            style.chipShape = ColourChipShape.DULUX;
        } else {
            style.chipShape = ColourChipShape.RECTANGLE;
        }

        return style;
    }

    public static float getShapeDrawableCornerRadius(Rect bounds) {
        // An eighth of the shorter side, computed in float: bounds of 80x36 give 36 / 8f = 4.5.
        return Math.min(bounds.height(), bounds.width()) / 8f;
    }

    public ShapeDrawable getShapeDrawableForBounds(Rect chipBounds) {
        ShapeDrawable colourPreviewD = getShapeDrawableForCornerRadius(getShapeDrawableCornerRadius(chipBounds));
        // A ShapeDrawable draws into its bounds, which start empty, so without this the chip would
        // not appear.
        colourPreviewD.setBounds(chipBounds);
        return colourPreviewD;
    }

    public ShapeDrawable getShapeDrawableForCornerRadius(float cornerRadius) {

        Shape chipShape;
        // The rectangle branch ignores cornerRadius entirely.
        switch (this.chipShape) {
            case DULUX:
                chipShape = getDuluxShapeForColourChip(cornerRadius);
                break;
            case RECTANGLE:
            default:
                chipShape = getRectangleShapeForColourChip();
                break;
        }
        ShapeDrawable colourPreviewD = new ShapeDrawable(chipShape);
        return colourPreviewD;
    }

    private Shape getDuluxShapeForColourChip(float cornerRadius) {
        float r = cornerRadius;
        // Only the top-right and bottom-left corners are rounded
        float[] outerR = new float[]{0, 0, r, r,
                0, 0, r, r};
        // Null inset and inner radii make a solid shape with no hole.
        return new RoundRectShape(outerR, null, null);
    }

    private Shape getRectangleShapeForColourChip() {
        return new RectShape();
    }

    public enum ColourChipShape {
        RECTANGLE,
        DULUX,
    }

    public int getColourSchemeChipSpacing() {

        // A null ctx means the instance did not come from from().
        if (ctx == null) {
            return 0;
        }

        switch (chipShape) {
            case DULUX:
                // The rounded shape is spaced by half the left-right padding, e.g. 24px padding
                // gives 12px.
                return ctx.getResources().getDimensionPixelSize(R.dimen.chip_preview_padding_left_right) / 2;
            case RECTANGLE:
            default:
                return 0;
        }
    }
}
