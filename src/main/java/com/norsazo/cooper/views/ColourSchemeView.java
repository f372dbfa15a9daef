/*
 * A LinearLayout holding colour chips separated by spacer views: adding a PaintColourView first
 * inserts a square spacer whenever children already exist, and getColourViews reads the chips back
 * without the spacers.
 */
package com.norsazo.cooper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norsazo.cooper.InterfaceStyle;
import com.google.common.collect.Lists;

import java.util.List;

public class ColourSchemeView extends LinearLayout {

    public ColourSchemeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void addView(PaintColourView child, ViewGroup.LayoutParams params) {
        // A spacer goes before every chip but the first, so three chips become chip, spacer, chip,
        // spacer, chip. This overload is chosen only where the argument's static type is
        // PaintColourView.
        if (getChildCount() > 0) {
            addView(getSpacerView());
        }

        super.addView(child, params);
    }

    private View getSpacerView() {
        InterfaceStyle style = InterfaceStyle.from(getContext());
        // Both sides use the chip spacing, so the gap is the same in horizontal or vertical
        // orientation.
        LayoutParams spacerLayoutParams = new LayoutParams(style.getColourSchemeChipSpacing(),
                style.getColourSchemeChipSpacing());
        View spacerView = new View(getContext());
        spacerView.setLayoutParams(spacerLayoutParams);

        return spacerView;
    }

    public List<PaintColourView> getColourViews() {
        // Filtering by type drops the spacers; the chips keep their child order.
        List<PaintColourView> colourViews = Lists.newArrayList();
        for (int i = 0; i < getChildCount(); ++i) {
            View childView = getChildAt(i);
            if (childView instanceof PaintColourView) {
                colourViews.add((PaintColourView)childView);
            }
        }

        return colourViews;
    }

}
