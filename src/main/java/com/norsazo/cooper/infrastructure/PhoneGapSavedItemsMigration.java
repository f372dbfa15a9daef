/*
 * Imports saved colours, schemes and products from an older SQLite database into
 * SavedItemsRepository, then deletes that database file. migrateSavedItems is the entry point: it
 * clears the repository, then runs the colour, scheme and product passes in that order on one open
 * database. Each pass reads its own table with a cursor and looks ids and codes up in
 * ColourDataRepository and ProductRepository. Rows whose colour, scheme or product cannot be found
 * are logged and skipped rather than failing the run.
 */
package com.norsazo.cooper.infrastructure;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.ColourScheme;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.product.ProductRepository;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Takes saved items stored by the legacy PhoneGap application
 * and imports them into the saved items store of this app.
 */
public class PhoneGapSavedItemsMigration {

    private static final String TAG = PhoneGapSavedItemsMigration.class.getSimpleName();

    /**
     * All collaborators are injected and never reassigned; productCodeMap translates old product
     * codes to new ones during the product pass.
     */
    private final String packageName;
    private final File databaseFile;
    private final SavedItemsRepository savedItems;
    private final ColourDataRepository colourRepository;
    private final ProductRepository productRepository;
    private final ImmutableMap<String, String> productCodeMap;

    @Inject
    public PhoneGapSavedItemsMigration(@Named("PackageName") String packageName,
                                       @Named("LegacySavedItemsDatabase") File databaseFile,
                                       SavedItemsRepository savedItems,
                                       ColourDataRepository colourRepository,
                                       ProductRepository productRepository,
                                       @Named("productCodeMap") ImmutableMap<String, String> productCodeMap) {
        this.packageName = packageName;
        this.savedItems = savedItems;
        this.databaseFile = databaseFile;
        this.colourRepository = colourRepository;
        this.productRepository = productRepository;
        this.productCodeMap = productCodeMap;
    }

    public void migrateSavedItems() {

        if (!databaseFile.exists()) {
            // Don't do anything if there's no saved items database
            return;
        }

        // Saved items data isn't migrated for the Polish version of the app
        if (!packageName.equals("com.norsazo.letscolourDulux_PolandPL")) {
            Log.i(TAG, "Old saved items database exists at path '" + databaseFile +
                       "'. Migrating to new format.");
            try {
                // Any failure from opening through the three passes lands in the catch below, so
                // items saved before the failure stay saved while the rest are lost.
                SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                try {
                    // The repository is emptied before importing, so it ends up holding only what
                    // the old database yields; if a later pass throws, the store is left partially
                    // filled.
                    savedItems.removeAllItems();
                    migrateSavedColoursFromDatabase(database);
                    migrateSavedSchemesFromDatabase(database);
                    migrateSavedProductsFromDatabase(database);
                }
                finally {
                    // Closing in finally releases the database even when a pass throws, and it
                    // happens before the file is deleted below.
                    database.close();
                }
            }
            // Log and ignore any errors here; the legacy database is deleted regardless.
            catch (Exception ex) {
                Log.i(TAG, "Error migrating legacy saved items database at path '" +
                           databaseFile + "'. Ignoring.", ex);
            }
        }

        // Delete the file
        if (databaseFile.delete()) {
            Log.i(TAG, "Deleted legacy saved items database at path '" + databaseFile + "'.");
        } else {
            Log.i(TAG, "Couldn't delete legacy saved items database at path '" +
                       databaseFile + "'.");
        }
    }

    private void migrateSavedColoursFromDatabase(SQLiteDatabase database) {

        // Each row holds one colour id; Colour.NONE is what the repository returns for an id it
        // does not know.
        final Cursor cursor = database.rawQuery("SELECT colourID from saved_colours", null);
        while (cursor.moveToNext()) {
            int colourId = cursor.getInt(0);

            Colour colour = colourRepository.getColourWithId(colourId);
            if (colour != Colour.NONE) {
                savedItems.saveItem(colour);
                Log.i(TAG, "Migrated saved colour: " + colour);
            } else {
                Log.i(TAG, "No colour with id " + colourId + " in new app. Ignoring.");
            }
        }
        cursor.close();
    }

    private void migrateSavedSchemesFromDatabase(SQLiteDatabase database) {

        final Cursor cursor = database.rawQuery("SELECT colour1ID, colour2ID, colour3ID" +
                                                " FROM saved_schemes", null);

        while (cursor.moveToNext()) {
            final List<Integer> colourIds = Lists.newArrayList();
            // Columns are read left to right and reading stops at the first NULL, so a row (12,
            // 34, NULL) gives [12, 34] and a row (12, NULL, 56) gives only [12].
            for (int i = 0; i < cursor.getColumnCount() && !cursor.isNull(i); i++) {
                colourIds.add(cursor.getInt(i));
            }

            // A null scheme sends the row to the fallback, which saves the ids as a user colour
            // selection when every colour can still be found.
            ColourScheme scheme = colourRepository.getSchemeWithIds(colourIds);
            if (scheme != null) {
                savedItems.saveItem(scheme);
                Log.i(TAG, "Migrated saved scheme: " + scheme);
            } else {
                if (areAllColoursAvailable(colourIds)) {
                    // Even though we don't have a full, built-in scheme with these
                    // ids, we can save a user colour selection from the list of ids
                    // because all the colours still exist.
                    Log.i(TAG, "No built-in scheme found with ids " + colourIds +
                               " in new app. Adding as user scheme.");
                    SavedItemsRepository.ColourSelection colourSelection =
                            new SavedItemsRepository.ColourSelection(colourIds);
                    savedItems.saveItem(colourSelection);
                    Log.i(TAG, "Migrated saved colour selection: " + colourSelection);
                } else {
                    Log.i(TAG, "Not all colours found in scheme with ids " +
                                colourIds + " in new app. Ignoring.");
                }
            }
        }
        cursor.close();
    }

    /**
     * Returns false on the first id that maps to Colour.NONE; for an empty list it returns true,
     * since the loop never runs.
     */
    private boolean areAllColoursAvailable(List<Integer> colourIds) {
        for (Integer colourId : colourIds) {
            if (colourRepository.getColourWithId(colourId) == Colour.NONE) {
                return false;
            }
        }
        return true;
    }

    private void migrateSavedProductsFromDatabase(SQLiteDatabase database) {

        final Cursor cursor = database.rawQuery("SELECT colourID, productCode, volume" +
                                                " FROM saved_products", null);
        while (cursor.moveToNext()) {
            // Column 1 is productCode; columns 0 and 2 (colourID and volume) are optional and are
            // read only when not NULL.
            String oldProductCode = cursor.getString(1);

            // If we've got this product code in our mapping between legacy app ids and
            // new app ids, swap it.
            String newProductCode = oldProductCode;
            if (productCodeMap.containsKey(oldProductCode)) {
                newProductCode = productCodeMap.get(oldProductCode);
                Log.i(TAG, "Using product id '" + newProductCode +
                           "' for '" + oldProductCode + "' in migration.");
            }

            // Does the new app contain a product with the new product code?
            if (productRepository.containsProductWithCode(newProductCode)) {
                final SavedItemsRepository.ProductWithColour productWithColour =
                        new SavedItemsRepository.ProductWithColour(newProductCode);

                if (!cursor.isNull(0)) {
                    int colourId = cursor.getInt(0);
                    // Unlike the colour pass, the looked-up colour is stored as returned,
                    // including Colour.NONE for an id the repository does not know.
                    productWithColour.colour = colourRepository.getColourWithId(colourId);
                }
                if (!cursor.isNull(2)) {
                    // A NULL volume or colour column leaves the corresponding field untouched.
                    productWithColour.volume = cursor.getDouble(2);
                }
                savedItems.saveItem(productWithColour);
                Log.i(TAG, "Migrated saved product: " + productWithColour);
            } else {
                Log.i(TAG, "No product found with id " + newProductCode + ". Ignoring.");
            }
        }
        cursor.close();
    }
}
