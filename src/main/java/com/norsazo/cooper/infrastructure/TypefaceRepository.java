/*
 * Loads three font files from the app's assets once, at construction, into an immutable map keyed
 * by font name, and returns one font for each requested variant. A file that fails to load is
 * replaced by a platform default, bold for the bold file, so every lookup returns a typeface.
 */
package com.norsazo.cooper.infrastructure;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.google.common.collect.ImmutableMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TypefaceRepository {

    private static final String LIGHT_FONT_KEY = "Colour Sans Light";
    private static final String BOLD_FONT_KEY = "Colour Sans Bold";
    private static final String REGULAR_FONT_KEY = "Colour Sans Regular";

    private final ImmutableMap<String,Typeface> fonts;

    @Inject
    public TypefaceRepository(final AssetManager assetManager) {

         final ImmutableMap.Builder<String,Typeface> mapBuilder = ImmutableMap.builder();
         mapBuilder.put(BOLD_FONT_KEY, createTypeface(assetManager, "fonts/Colour Sans-Bold.otf", Typeface.DEFAULT_BOLD));
         mapBuilder.put(LIGHT_FONT_KEY, createTypeface(assetManager, "fonts/Colour Sans-Light.otf", Typeface.DEFAULT));
         mapBuilder.put(REGULAR_FONT_KEY, createTypeface(assetManager, "fonts/Colour Sans-Regular.otf", Typeface.DEFAULT));
         fonts = mapBuilder.build();
    }

    /**
     * Any exception from loading, such as a missing asset, returns the fallback instead;
     * ImmutableMap rejects null values, so a failed load cannot leave a null entry.
     */
    private Typeface createTypeface(AssetManager assetManager, String fontFile, Typeface defaultFont) {
        try {
            return Typeface.createFromAsset(assetManager, fontFile);
        } catch (Exception e) {
            return defaultFont;
        }
    }

    public Typeface getTypefaceForTitle(final TypefaceVariant typefaceVariant) {

        switch (typefaceVariant) {
            case LIGHT:
                return fonts.get(LIGHT_FONT_KEY);
            case BOLD:
                return fonts.get(BOLD_FONT_KEY);
            // default sits above NORMAL, so any other variant also gets the regular font; a null
            // variant throws NullPointerException at the switch.
            default:
            case NORMAL:
                return fonts.get(REGULAR_FONT_KEY);
        }
    }

    public enum TypefaceVariant {
        NORMAL,
        LIGHT,
        BOLD
    }
}
