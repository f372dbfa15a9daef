/*
 * A text span that sets a given Typeface on the paint both when text is measured and when it is
 * drawn, so layout sizes match what is rendered. Both paths go through one helper that also turns
 * on subpixel text positioning.
 */
package com.norsazo.cooper.base;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {
    private Typeface mTypeface;

    /**
     * Creates a span that applies the given {@link Typeface}.
     */
    public TypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        apply(p, mTypeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp, mTypeface);
    }

    private static void apply(Paint paint, Typeface tf) {
        paint.setTypeface(tf);
        // ORing in the flag keeps any flags the paint already has, such as anti-aliasing.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
