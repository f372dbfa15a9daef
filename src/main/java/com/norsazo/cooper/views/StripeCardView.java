package com.norsazo.cooper.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A view for displaying a stripe of paint colour chips. Chips in the stripe are not interactive.
 * <p>
 * The resulting view is clipped to a rounded rectangle.
 * <p>
 * Call {@link #setColours(DataLocalization, List)} to set the colours that will appear in the
 * stripe; until then the view is blank.
*/
public class StripeCardView extends View {

    private List<Colour> colours;
    private List<String> localizedColourNames;
    private boolean addColourNames = false;
    /**
     * Cached composite. Set to null whenever the colours or the name flag change so it is rebuilt
     * on the next draw.
     */
    private Bitmap colourStripe;

    public StripeCardView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colours != null && getWidth() > 0 && getHeight() > 0) {
            // A null paint is allowed by Canvas.drawBitmap and draws the bitmap as is.
            canvas.drawBitmap(getClippedColourStripe(), 0, 0, null);
        }
    }

    /**
     * Call this to set the colour stripe for this view. Not calling this method before it is
     * drawn will result in a blank view.
     *
     * @param data
     *            The {@link DataLocalization} to provide the localized colour names in a stripe
     * @param colours
     *            A List of Colours. Each one will be displayed in the stripe.
     */
    public void setColours(DataLocalization data, List<Colour> colours) {
        // The list is kept by reference, so later changes to it affect drawing and lookups without
        // rebuilding the names.
        this.colours = colours;

        ImmutableList.Builder<String> namesBuilder = ImmutableList.builder();
        for (Colour colour : colours) {
            namesBuilder.add(data.getLocalizedColourName(colour));
        }

        localizedColourNames = namesBuilder.build();

        colourStripe = null;
        invalidate();
    }

    /**
     * By default, only the colour chips are displayed, without any names. Setting this to
     * <code>true</code> will also draw the name of each colour in the chip along with its code.
     *
     * @param addColourNames Whether to draw the colour labels in the chips.
     */
    public void setAddColourNames(boolean addColourNames) {
        this.addColourNames = addColourNames;
        colourStripe = null;
        invalidate();
    }

    /**
     * Convert a number of dip to pixels.
     *
     * @param dipValue The dimension in dip.
     * @return The same dimension in pixels.
     */
    private int convertDipToPixels(int dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return Math.round(dipValue * scale);
    }

    /**
     * Calculates the colour stripe image to be presented. An image is returned, rather than
     * painting onto a canvas, because we need Porter-Duff mode for composition. That requires a
     * bitmap, not just drawing onto a canvas.
     *
     * @return The linear stripe of colour chips into a rounded rectangular clipping region.
     */
    private Bitmap getClippedColourStripe() {
        // Create a layer that composite colour chips and a rounded mask.
        if (colourStripe == null || colourStripe.getWidth() != getWidth()
                || colourStripe.getHeight() != getHeight()) {
            // The cache is rebuilt when the view size changes. A zero width or height makes
            // createBitmap throw, so onDraw skips that case.
            colourStripe = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(colourStripe);

            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Only the mask's alpha matters under SRC_IN, so red never shows.
            paint.setColor(Color.RED);

            final RectF rect = new RectF(0, 0, getWidth(), getHeight());

            // Corner radius is a tenth of the shorter side, e.g. 300 by 80 gives 8.
            final float radius = Math.min(canvas.getWidth(), canvas.getHeight()) / 10f;
            canvas.drawRoundRect(rect, radius, radius, paint);

            // Use Porter-Duff blend mode to add the colours of the stripe, in accordance with the rounded
            // rect mask we just drew.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The layer paint carries SRC_IN, so on restore the chips are kept only where the
            // rounded mask is opaque.
            canvas.saveLayer(rect, paint, Canvas.ALL_SAVE_FLAG);

            // Draw the colour palette chips.
            drawChips(canvas);
            canvas.restore();
        }

        return colourStripe;
    }

    /**
     * This draws the linear stripe chips, and optionally a name for each chip.
     *
     * @param canvas
     *            The canvas (or bitmap to be swapped into a canvas) for drawing into.
     */
    private void drawChips(Canvas canvas) {
        Paint paint = new Paint();
        for (int i = 0; i < colours.size(); i++) {
            final Colour colour = colours.get(i);
            paint.setARGB(0xff, colour.getRed(), colour.getGreen(), colour.getBlue());

            final Rect rect = getRectOfChipAtIndex(i);
            canvas.drawRect(rect, paint);

            // Add the name, if names are enabled.
            if (addColourNames) {
                final int[] rgb = new int[] { colour.getRed(), colour.getGreen(), colour.getBlue() };

                TextPaint textPaint = new TextPaint();
                textPaint.setAntiAlias(true);
                textPaint.setColor(PaintColourView.complementaryTextColour(rgb));
                textPaint.setTextSize(convertDipToPixels(11));

                String name = localizedColourNames.get(i);
                String label = PaintColourView.formatChipLabel(
                        getContext().getString(R.string.chipLabelStripe),
                        getContext().getString(R.string.lrvTemplate),
                        name, colour.getCode());

                // Compose text for this colour band and draw it.
                canvas.save();
                int margin = convertDipToPixels(4);
                canvas.translate(rect.left + margin, rect.top + margin);
                // Coordinates here are relative to the chip after translate, so the label rect
                // starts at 0,0.
                canvas.clipRect(getRectOfChipLabel(margin));
                StaticLayout staticLayout = new StaticLayout(label, textPaint,
                        getRectOfChipLabel(margin).width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                        false);
                staticLayout.draw(canvas);
                canvas.restore();
            }
        }

        // Paint a white line between each colour chip.
        paint.setColor(Color.WHITE);
        // Starts at 1 because there is no line above the first chip.
        for (int i = 1; i < colours.size(); i++) {
            final Rect rect = getRectOfLineAboveChipAtIndex(i);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Calculate the height of each chip in the stripe.
     *
     * @return Height of any individual chip.
     */
    private float getChipHeight() {
        // An empty list gives a division by zero float result (infinity or NaN) rather than an
        // exception.
        return getHeight() / (float) colours.size();
    }

    private int getIndexOfChipAt(float x, float y) {
        if (getChipHeight() > 0) {
            // y at or past the height yields an index equal to or beyond the chip count, which is
            // treated as no chip.
            final int index = (int) Math.floor(y / getChipHeight());
            return index < colours.size() ? index : -1;
        }

        return -1;
    }

    private Rect getRectOfChipLabel(int padding) {
        final int dp4x2 = padding * 2;
        return new Rect(0, 0, getWidth() - dp4x2, Math.round(getChipHeight() - dp4x2));
    }

    private Rect getRectOfLineAboveChipAtIndex(int index) {
        final int top = Math.round(getChipHeight() * index);
        // Half thickness grows with height, e.g. 500 px gives 2, so lines are 4 px. Short views
        // get at least 1.
        final int thickness = Math.max(getHeight() / 250, 1);
        return new Rect(0, top - thickness, getWidth(), top + thickness);
    }

    public Rect getRectOfChipAtIndex(int index) {
        // Both edges are rounded from the same float steps, so adjacent chips share edges without
        // gaps.
        final int top = Math.round(getChipHeight() * index);
        final int bottom = Math.round(getChipHeight() * (index + 1));
        return new Rect(0, top, getWidth(), bottom);
    }

    public Rect getRectOfChipAt(float x, float y) {
        final int index = getIndexOfChipAt(x, y);
        if (index >= 0) {
            return getRectOfChipAtIndex(index);
        }

        return null;
    }

    public Colour getColourOfChipAt(float x, float y) {
        final int index = getIndexOfChipAt(x, y);
        if (index >= 0) {
            return colours.get(index);
        }

        return null;
    }

    public boolean contains(Colour colour) {
        return colours.contains(colour);
    }

    public int getIndexOfColour(Colour colour) {
        return colours.indexOf(colour);
    }
}
