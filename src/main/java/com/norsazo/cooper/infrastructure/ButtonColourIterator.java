package com.norsazo.cooper.infrastructure;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.ColorRes;

import com.norsazo.cooper.R;

/**
 * Provides colours for the menu buttons.
 * Depending on the value of bool R.bool.usesButtonBaseColour, either sequentially darkens buttons or uses the given
 * fallback colour.
 */
public class ButtonColourIterator {

    private final Resources resources;

    //Has the base colour of the darkening scheme already been returned?
    private boolean firstColourReturned = false;

    private int nextButtonColour;

    public ButtonColourIterator(Resources resources) {
        this.resources = resources;
    }

    /**
     * If our current scheme is sequentially darkening, then returns the next darker colour.
     * Otherwise return the colour defined by colour resource given by <code>backup</code>
     */
    public int nextColourWithFallback(@ColorRes int backup) {
        if (!shouldCascadeButtonColours()) {
            return resources.getColor(backup);
        }

        if(firstColourReturned) {
            nextButtonColour = darkenColour(nextButtonColour);
        }else{
            nextButtonColour = resources.getColor(R.color.buttonBaseColour);
        }

        firstColourReturned = true;

        return nextButtonColour;
    }

    //Returns true if we should sequentially darken.
    private boolean shouldCascadeButtonColours(){
        return resources.getBoolean(R.bool.usesButtonBaseColour);
    }

    private int darkenColour(int colour) {
        return changeColourLightness(colour, -0.2f);
    }

    /**
     * Despite the name, this scales HSV saturation and value. With -0.2 saturation rises by 20% up
     * to a cap of 1 and value falls by 20%; for example a value of 1.0 goes to 0.8 and then 0.64.
     */
    private int changeColourLightness(int colour, float lightnessDifferencePercent) {
        float[] colorComponents = new float[3];

        Color.colorToHSV(colour, colorComponents);

        colorComponents[1] = Math.min(colorComponents[1] * (1.0f - lightnessDifferencePercent), 1.0f);
        colorComponents[2] = Math.max(colorComponents[2] * (1.0f + lightnessDifferencePercent), 0.0f);

        // Alpha is carried over from the input colour.
        return Color.HSVToColor(Color.alpha(colour), colorComponents);
    }

}
