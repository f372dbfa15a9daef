/*
 * A Button whose typeface comes from the injected TypefaceRepository, picked by the
 * typefaceVariant XML attribute. Both constructors share one setup step, which injects the view
 * through the application before reading the attribute and applying the typeface.
 */
package com.norsazo.cooper.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.norsazo.cooper.CooperApplication;
import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.TypefaceRepository;

import javax.inject.Inject;

public class ColourSansButton extends Button {

    @Inject
    TypefaceRepository typefaceRepository;

    public ColourSansButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        commonConstructor(context, attributeSet);
    }

    public ColourSansButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        commonConstructor(context, attributeSet);
    }

    private void commonConstructor(Context context, AttributeSet attributeSet) {
        // Design tools run views in edit mode without the application's object graph, so injection
        // and the custom typeface are skipped there and the default typeface is kept.
        if (!isInEditMode()) {
            CooperApplication.get(context).inject(this);
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.Typeface);
            // A missing attribute falls back to NORMAL's ordinal; the stored int is used as an
            // index into TypefaceVariant.values(), so the attribute values must follow the enum
            // order.
            int typefaceVariant = typedArray.getInt(R.styleable.Typeface_typefaceVariant,
                    TypefaceRepository.TypefaceVariant.NORMAL.ordinal());
            typedArray.recycle();
            setTypeface(typefaceRepository.getTypefaceForTitle(
                    TypefaceRepository.TypefaceVariant.values()[typefaceVariant]));
        }
    }
}
