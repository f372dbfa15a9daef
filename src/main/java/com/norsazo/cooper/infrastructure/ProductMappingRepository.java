/*
 * Looks up product ids by painting-system id in a JSON file that is loaded through JsonFileAccess
 * and ProductMappingParser on the first lookup, then cached in productMapping.
 */
package com.norsazo.cooper.infrastructure;

import android.util.Log;

import com.norsazo.base.JsonFileAccess;
import com.google.common.base.Stopwatch;
import com.google.gson.stream.JsonReader;

import java.util.Map;
import java.util.logging.Logger;

public class ProductMappingRepository {

    private static final String TAG = ProductMappingRepository.class.getSimpleName();

    private final JsonFileAccess json;
    private String filename;
    private final ProductMappingParser productMappingParser = new ProductMappingParser();
    /**
     * Null until a load succeeds; a failed load leaves it null, so each later lookup tries the
     * file again.
     */
    private Map<String, String> productMapping;

    public ProductMappingRepository(JsonFileAccess json, String filename) {

        this.json = json;
        this.filename = filename;
    }

    private String productMappingFilename() {

        return filename + ".json";
    }

    /**
     * Returns null for an unknown id, and for every id while the file can't be read.
     */
    public String getProductIdForPaintingSystemId(String paintingSystemId) {

        initializeMappings();

        return productMapping == null ? null : productMapping.get(paintingSystemId);
    }

    private void initializeMappings() {

        if (productMapping == null) {
            try {
                // Appends ".json" to the constructor's filename. The finally block closes the
                // reader even when parsing throws, and the catch logs any failure from opening or
                // parsing instead of passing it to the caller.
                final JsonReader reader = json.openJsonReader(productMappingFilename());
                try {
                    final Stopwatch stopwatch = Stopwatch.createStarted();
                    productMapping = productMappingParser.readProductMappingMap(reader);
                    Logger.getLogger("cooper").info("Took " + stopwatch + " to load product mappings.");
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Couldn't read product mapping file.", e);
            }
        }
    }
}
