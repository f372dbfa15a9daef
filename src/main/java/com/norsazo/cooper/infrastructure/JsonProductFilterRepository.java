/*
 * Keeps product filter categories in memory and in one JSON file per language. getProductFilters
 * reloads from that file whenever the provider's current language differs from the language the
 * cache was loaded or saved in. updateProductFilters replaces the cache and writes the file. Both
 * methods share productFilters and productFiltersLanguage, which together say which language the
 * cached categories belong to.
 */
package com.norsazo.cooper.infrastructure;

import android.util.Log;

import com.norsazo.base.JsonFileAccess;
import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.product.CategoryEntry;
import com.google.common.base.Stopwatch;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.logging.Logger;

import javax.inject.Provider;

public class JsonProductFilterRepository implements ProductFiltersRepository {

    private static final String TAG = JsonProductFilterRepository.class.getSimpleName();

    private final JsonFileAccess json;
    private final Provider<String> configurationLanguage;
    /**
     * One parser instance serves both reading and writing the categories.
     */
    private final ProductCategoryParser productFilterParser = new ProductCategoryParser();
    private String filename;
    /**
     * A null value means nothing is cached, either before the first load or after a failed one.
     */
    private CategoryEntry productFilters;
    /**
     * This stays null until a load or update succeeds, so the first getProductFilters call always
     * reads the file.
     */
    private String productFiltersLanguage;

    public JsonProductFilterRepository(JsonFileAccess json,
                                       Provider<String> configurationLanguage,
                                       String filename) {
        this.json = json;
        this.configurationLanguage = configurationLanguage;
        this.filename = filename;
    }

    private String productFiltersFilename(String configurationLanguage) {
        // For example, filename "filters" and language "de" give "filters-de.json".
        return filename + "-" + configurationLanguage + ".json";
    }

    @Override
    public CategoryEntry getProductFilters() {
        // The provider must return a non-null language, since equals is called on it.
        String configurationLanguage = this.configurationLanguage.get();

        // Make sure we flush the categories when the language changes.
        if (!configurationLanguage.equals(productFiltersLanguage)) {
            productFilters = null;
        }

        // A null cache here means a language switch, no load yet, or an earlier failure, so a
        // failed file is tried again on every call.
        if (productFilters == null) {
            try {
                final JsonReader reader = json.openJsonReader(productFiltersFilename(this.configurationLanguage.get()));
                try {
                    Stopwatch stopWatch = Stopwatch.createStarted();
                    productFilters = productFilterParser.readProductCategories(reader);
                    // The language is recorded only after parsing succeeds, so a parse error
                    // leaves the cache empty for the next attempt.
                    this.productFiltersLanguage = configurationLanguage;
                    Logger.getLogger("cooper").info("Took " + stopWatch + " to load product filters (lang=" + configurationLanguage + ").");
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                // Any failure, including a missing file, is only logged, and the method then
                // returns null.
                Log.e(TAG, "Couldn't read product filters file.", e);
            }
        }
        return productFilters;
    }

    @Override
    public void updateProductFilters(String configurationLanguage, CategoryEntry categories) {
        // The cache and language are set before writing, so callers see the new categories even if
        // saving fails and the exception below is thrown.
        this.productFilters = categories;
        this.productFiltersLanguage = configurationLanguage;

        String productFiltersFilename = productFiltersFilename(configurationLanguage);

        try {
            final JsonWriter jsonWriter = json.openJsonWriter(productFiltersFilename);
            try {
                productFilterParser.writeProductCategories(jsonWriter, categories);
            } finally {
                jsonWriter.close();
            }
        } catch (IOException e) {
            // Only IOException is handled. The written file is deleted so a later load in this
            // language does not read a half-written file, and the failure is then rethrown
            // unchecked.
            Log.e(TAG, "Couldn't save update to product filters. Deleting downloaded file.", e);

            if (!json.deleteJsonFile(productFiltersFilename))
                Log.e(TAG, "Couldn't delete downloaded product filters file.");

            throw new RuntimeException("Couldn't save updated product filters.", e);
        }
    }
}
