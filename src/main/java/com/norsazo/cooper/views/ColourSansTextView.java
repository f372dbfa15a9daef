/*
 * A TextView that takes its typeface from the injected TypefaceRepository, chosen first from the
 * typefaceVariant attribute and replaceable later through setTypefaceVariant.
 */
package com.norsazo.cooper.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norsazo.cooper.CooperApplication;
import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.TypefaceRepository;

import javax.inject.Inject;

public class ColourSansTextView extends TextView {

    @Inject
    TypefaceRepository typefaceRepository;


    public ColourSansTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        commonConstructor(context, attributeSet);
    }

    public ColourSansTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        commonConstructor(context, attributeSet);
    }

    private void commonConstructor(Context context, AttributeSet attributeSet) {
        // In edit mode there is no application graph, so nothing is injected and the text keeps
        // its default typeface.
        if (!isInEditMode()) {
            CooperApplication.get(context).inject(this);
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.Typeface);
            // An absent attribute defaults to NORMAL; the int indexes TypefaceVariant.values()
            // directly.
            int typefaceVariant = typedArray.getInt(R.styleable.Typeface_typefaceVariant,
                    TypefaceRepository.TypefaceVariant.NORMAL.ordinal());
            typedArray.recycle();
            setTypeface(typefaceRepository.getTypefaceForTitle(
                    TypefaceRepository.TypefaceVariant.values()[typefaceVariant]));
        }
    }

    /**
     * Relies on the repository injected by the constructor, which happens only outside edit mode.
     */
    public void setTypefaceVariant(TypefaceRepository.TypefaceVariant typefaceVariant) {
        setTypeface(typefaceRepository.getTypefaceForTitle(typefaceVariant));
    }

}
