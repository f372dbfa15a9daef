package com.norsazo.cooper.base;

import android.content.res.Resources;
import android.support.annotation.ArrayRes;
import android.util.SparseArray;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Localizes names that come with the app's data (colours, collections, palettes, sections...)
 * through the {@code R.array.keyvalue_*} string arrays. Each item of such an array is
 * {@code "key|value"}: the data's own name, a vertical bar, and the text shown for it in the
 * resources' language, e.g. {@code <item>Colours|Couleurs</item>}. The key ends at the first
 * bar; items without a bar are ignored. A value may be empty.
 */
public class DataLocalization {

    private final Resources resources;

    /** Parsed arrays, by array resource id. */
    private final SparseArray<Map<String, String>> arrays = new SparseArray<Map<String, String>>();

    @Inject
    public DataLocalization(Resources resources) {
        this.resources = resources;
    }

    /**
     * The value for the key in the given keyvalue array, or the key itself when it has none.
     */
    public String localizedValue(String key, @ArrayRes int arrayId) {
        String value = getValues(arrayId).get(key);
        // A value that is present but empty is returned as is; only a missing key falls back to
        // the key.
        return value != null ? value : key;
    }

    /**
     * The colour's name from {@code keyvalue_colourNames} (keyed by the colour's name), or its
     * own name.
     */
    public String getLocalizedColourName(Colour colour) {
        return localizedValue(colour.getName(), R.array.keyvalue_colourNames);
    }

    /**
     * The collection's name from {@code keyvalue_collectionNames}, or its own name; never null.
     */
    public String getLocalizedCollectionNameForMenu(String collectionName) {
        String name = localizedValue(collectionName, R.array.keyvalue_collectionNames);
        // The result is null only when collectionName is null, because localizedValue otherwise
        // returns the key.
        return name != null ? name : "";
    }

    /**
     * The palette's title from {@code keyvalue_colourPalettes}, or the palette id.
     */
    public String getLocalizedPaletteTitle(String paletteId) {
        return localizedValue(paletteId, R.array.keyvalue_colourPalettes);
    }

    /**
     * The label for a registration error code from {@code keyvalue_entityErrorLabels}, or null
     * when there is none.
     */
    public String getLocalizedEntityErrorLabel(String errorCode) {
        // Unlike localizedValue, there is no fallback to the code itself.
        return getValues(R.array.keyvalue_entityErrorLabels).get(errorCode);
    }

    private Map<String, String> getValues(int arrayId) {
        Map<String, String> values = arrays.get(arrayId);
        // Each array is parsed on first use and then kept for this object's lifetime.
        if (values == null) {
            values = new HashMap<String, String>();
            for (String item : resources.getStringArray(arrayId)) {
                // The key ends at the first bar, so "a|b|c" gives key "a" and value "b|c", and
                // "a|" gives value "". If a key appears twice, the later item wins.
                int separator = item.indexOf('|');
                if (separator >= 0)
                    values.put(item.substring(0, separator), item.substring(separator + 1));
            }
            arrays.put(arrayId, values);
        }
        return values;
    }
}
