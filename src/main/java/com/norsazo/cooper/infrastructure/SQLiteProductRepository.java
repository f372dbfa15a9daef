/*
 * Stores products in SQLite tables, with one product row per code plus per-language attribute
 * rows, barcode rows and saved SKU rows, and keeps product availability and one category tree per
 * language as JSON files. The JSON files are parsed on first use and cached in fields; the
 * category cache is reloaded whenever the language from the provider differs from the cached one.
 * Reads take the language from the provider at call time, so they follow configuration changes
 * without a new instance. Product writes each run in one transaction, and the availability and
 * category updates replace the cache before writing the file. getCategorisedProductCodesForColour
 * combines all three sources: the live codes from the database, the colour's availability group
 * and the category tree order.
 */
package com.norsazo.cooper.infrastructure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norsazo.base.JsonFileAccess;
import com.norsazo.colour.Colour;
import com.norsazo.cooper.infrastructure.ProductsDatabase.ProductAttributeColumns;
import com.norsazo.cooper.infrastructure.ProductsDatabase.ProductBarcodeColumns;
import com.norsazo.cooper.infrastructure.ProductsDatabase.ProductColumns;
import com.norsazo.cooper.infrastructure.ProductsDatabase.ProductSkuColumns;
import com.norsazo.cooper.infrastructure.ProductsDatabase.Tables;
import com.norsazo.product.CategoryEntry;
import com.norsazo.product.Product;
import com.norsazo.product.ProductAvailability;
import com.norsazo.product.ProductRepository;
import com.norsazo.product.ProductSku;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Sets;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Provider;

/**
 * ProductRepository over the products database. The availability and the category trees (one per
 * language) are kept as JSON files beside the other data files.
 */
public class SQLiteProductRepository implements ProductRepository {

    /**
     * Log tag for the JSON file read failures and for SKUs that are skipped because their product
     * is unknown.
     */
    private static final String TAG = SQLiteProductRepository.class.getSimpleName();

    /**
     * Joins the values of a multi-valued attribute in its one attribute row.
     */
    private static final String VALUE_SEPARATOR = "\u001F";

    /**
     * Name handed to JsonFileAccess for both reading and writing, so a successful update is what
     * the next process start reads.
     */
    private static final String AVAILABILITY_FILENAME = "product-availability.json";

    /**
     * The order here fixes the cursor indexes used in querySavedSkus: 0 is the product code, 1 the
     * item id, 2 the colour id, and so on up to 9 for the price including VAT. The code is
     * qualified with the table name because the SKU join also brings in the product table.
     */
    private static final String[] SKU_COLUMNS = {
            Tables.PRODUCT + "." + ProductColumns.PRODUCT_CODE, ProductSkuColumns.SKU_ITEM_ID,
            ProductSkuColumns.SKU_COLOUR_ID, ProductSkuColumns.SKU_NAME, ProductSkuColumns.SKU_QUANTITY,
            ProductSkuColumns.SKU_TIME_STAMP, ProductSkuColumns.SKU_COLOUR_GROUP, ProductSkuColumns.SKU_PACKSIZE,
            ProductSkuColumns.SKU_PRICE_EX_VAT, ProductSkuColumns.SKU_PRICE_INC_VAT};

    /**
     * Supplies readable and writable SQLiteDatabase handles; each method asks for its own handle
     * rather than holding one.
     */
    private final ProductsDatabase database;
    private final JsonFileAccess json;
    private final Provider<String> configurationLanguage;
    private final ProductAvailabilityParser availabilityParser = new ProductAvailabilityParser();
    private final ProductCategoryParser categoryParser = new ProductCategoryParser();
    /**
     * Null until the first getAvailability call; after a failed read it holds an empty
     * availability, so the file is not read again until updateProductAvailability replaces it.
     */
    private ProductAvailability availability;
    /**
     * Category tree for categoriesLanguage; it stays null while no file could be read for that
     * language.
     */
    private CategoryEntry categories;
    /**
     * Set only after a successful read or an update, so a failed read is retried on the next call
     * for the same language.
     */
    private String categoriesLanguage;

    public SQLiteProductRepository(ProductsDatabase database, JsonFileAccess json,
                                   Provider<String> configurationLanguage) {
        this.database = database;
        this.json = json;
        this.configurationLanguage = configurationLanguage;
    }

    @Override
    public Product getProductByCode(String code, Set<Product.Attribute> attributes) {
        // Two queries: the product row first, then its attribute rows in the configured language,
        // joined on the row id read from the first.
        SQLiteDatabase db = database.getReadableDatabase();
        Product product;
        String productId;
        Cursor cursor = db.query(Tables.PRODUCT, new String[]{ProductColumns.PRODUCT_ID,
                        ProductColumns.PRODUCT_LIVE_START_TIME, ProductColumns.PRODUCT_LIVE_END_TIME,
                        ProductColumns.PRODUCT_DELETED},
                ProductColumns.PRODUCT_CODE + "=?", new String[]{code}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                // An unknown code gives null without running the attribute query.
                return null;
            }
            productId = cursor.getString(0);
            // The live times are stored as epoch milliseconds, and the deleted flag as 0 or 1.
            product = new Product(code, getDate(cursor, 1), getDate(cursor, 2), cursor.getInt(3) != 0);
        } finally {
            cursor.close();
        }

        // With an empty attribute set only the product row is loaded, which saves the second
        // query.
        if (!attributes.isEmpty()) {
            cursor = db.query(Tables.PRODUCT_ATTRIBUTE, new String[]{ProductAttributeColumns.ATTRIBUTE_INDEX,
                            ProductAttributeColumns.ATTRIBUTE_VALUE},
                    ProductColumns.PRODUCT_ID + "=? AND " + ProductAttributeColumns.ATTRIBUTE_LANGUAGE + "=?",
                    new String[]{productId, configurationLanguage.get()}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    // Attributes are stored by ordinal, as written by insertOrUpdateProduct, so
                    // reordering the Product.Attribute constants would change the meaning of rows
                    // already stored.
                    Product.Attribute attribute = Product.Attribute.values()[cursor.getInt(0)];
                    if (attributes.contains(attribute)) {
                        // Splits the joined row back into separate values: a row joined from [a,
                        // b] gives a then b. A row stored from no values holds an empty string,
                        // which splits into one empty value.
                        for (String value : Splitter.on(VALUE_SEPARATOR).split(cursor.getString(1))) {
                            product.appendAttributeValue(attribute, value);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return product;
    }

    private static Date getDate(Cursor cursor, int column) {
        // A NULL column means no bound, for example no live end; any other value is read as epoch
        // milliseconds.
        return cursor.isNull(column) ? null : new Date(cursor.getLong(column));
    }

    @Override
    public boolean containsProductWithCode(String code) {
        // Counts every row with the code, including deleted and non-live products, unlike the live
        // filter used for category listings.
        return android.database.DatabaseUtils.queryNumEntries(database.getReadableDatabase(), Tables.PRODUCT,
                ProductColumns.PRODUCT_CODE + "=?", new String[]{code}) > 0;
    }

    @Override
    public ListMultimap<String, String> getCategorisedProductCodesForColour(Colour colour) {
        Set<String> liveCodes = getLiveProductCodes();
        // Colour.NONE gives a null set, which the walk below reads as no colour filter; any other
        // colour limits the codes to its availability group.
        Set<String> colourCodes = colour == Colour.NONE ? null
                : getAvailability().getAvailabilityGroups().get(colour.getAvailability());
        ListMultimap<String, String> result = MultimapBuilder.linkedHashKeys().arrayListValues().build();
        CategoryEntry root = getCategories();
        // Without a category file for the language the result is empty rather than null.
        if (root != null) {
            addCategorisedProductCodes(root, liveCodes, colourCodes, result);
        }
        return result;
    }

    /**
     * Adds the codes of the entry and those below it, in tree order, under each entry's name.
     */
    private void addCategorisedProductCodes(CategoryEntry entry, Set<String> liveCodes, Set<String> colourCodes,
                                            ListMultimap<String, String> result) {
        // Keeps a code only if it is live and passes the colour filter; containsEntry stops a code
        // listed twice under the same name from being added again.
        for (String code : entry.getProductCodes()) {
            if (liveCodes.contains(code) && (colourCodes == null || colourCodes.contains(code))
                    && !result.containsEntry(entry.getName(), code)) {
                // Keys are category names, not ids, so two entries with the same name share one
                // list. LinkedHashMap-backed keys keep the order in which names are first reached.
                result.put(entry.getName(), code);
            }
        }
        // Pre-order: an entry's own codes come before those of its children, so the result follows
        // the tree from top to bottom.
        for (CategoryEntry child : entry.getChildEntries()) {
            addCategorisedProductCodes(child, liveCodes, colourCodes, result);
        }
    }

    private Set<String> getLiveProductCodes() {
        // One timestamp is bound to both comparisons, so start and end are checked against the
        // same instant.
        String now = String.valueOf(System.currentTimeMillis());
        Set<String> codes = Sets.newHashSet();
        // Both bounds are inclusive and a NULL bound is open: with now = 1000, a start of 1000 and
        // an end of 1000 are live, while an end of 999 is not.
        Cursor cursor = database.getReadableDatabase().query(Tables.PRODUCT, new String[]{ProductColumns.PRODUCT_CODE},
                ProductColumns.PRODUCT_DELETED + "=0"
                        + " AND (" + ProductColumns.PRODUCT_LIVE_START_TIME + " IS NULL OR "
                        + ProductColumns.PRODUCT_LIVE_START_TIME + "<=?)"
                        + " AND (" + ProductColumns.PRODUCT_LIVE_END_TIME + " IS NULL OR "
                        + ProductColumns.PRODUCT_LIVE_END_TIME + ">=?)",
                new String[]{now, now}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                codes.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return codes;
    }

    @Override
    public CategoryEntry getCategoryById(String uniqueId) {
        CategoryEntry root = getCategories();
        // A null id returns the root itself; otherwise the first match of a depth-first search is
        // returned, or null if none matches.
        return uniqueId == null || root == null ? root : findCategory(root, uniqueId);
    }

    private static CategoryEntry findCategory(CategoryEntry entry, String uniqueId) {
        // Checks the entry before its children, so a parent with a duplicate id wins over a child.
        if (uniqueId.equals(entry.getUniqueID())) {
            return entry;
        }
        for (CategoryEntry child : entry.getChildEntries()) {
            CategoryEntry found = findCategory(child, uniqueId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * @return the category tree of the configured language, or null if there is none.
     */
    private synchronized CategoryEntry getCategories() {
        String language = configurationLanguage.get();
        // Reloads only when the configured language changes; the previous tree is dropped first,
        // so a failed read leaves null rather than another language's tree.
        if (!language.equals(categoriesLanguage)) {
            categories = null;
            try {
                JsonReader reader = json.openJsonReader(categoriesFilename(language));
                try {
                    categories = categoryParser.readProductCategories(reader);
                    // The language is recorded only after parsing succeeds, so a failure triggers
                    // a fresh read on the next call.
                    categoriesLanguage = language;
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Couldn't read product categories file.", e);
            }
        }
        return categories;
    }

    private static String categoriesFilename(String language) {
        // One file per language, for example product-categories-en.json for en;
        // updateProductCategories writes to the same name.
        return "product-categories-" + language + ".json";
    }

    @Override
    public Set<String> getAvailabilityGroupsForProductCode(String code) {
        // The stored multimap maps an availability group to its product codes; the inverse maps a
        // code to each group that lists it.
        return getAvailability().getAvailabilityGroups().inverse().get(code);
    }

    /**
     * HIGH, LOW or NONE as given by the availability data; any other name is that of a colour
     * collection. A product the data doesn't name is HIGH.
     */
    @Override
    public ProductColourAvailability getColourAvailabilityForProductCode(String code) {
        // No entry for the code gives HIGH. A name matches a constant regardless of case, so low
        // gives LOW, and a name that matches no constant, such as Spring, gives COLLECTION.
        String name = getAvailabilityCollectionNameForProductCode(code);
        if (name == null) {
            return ProductColourAvailability.HIGH;
        }
        try {
            // Locale.US keeps the upper-casing independent of the device locale, which could
            // otherwise map letters to characters that match no constant.
            return ProductColourAvailability.valueOf(name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return ProductColourAvailability.COLLECTION;
        }
    }

    @Override
    public String getAvailabilityCollectionNameForProductCode(String code) {
        // Null when the availability data has no entry for the code.
        return getAvailability().getColourAvailability().get(code);
    }

    /**
     * Synchronized with updateProductAvailability, so a reader never sees the field while it is
     * being loaded or replaced.
     */
    private synchronized ProductAvailability getAvailability() {
        if (availability == null) {
            try {
                JsonReader reader = json.openJsonReader(AVAILABILITY_FILENAME);
                try {
                    availability = availabilityParser.readProductAvailability(reader);
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                // Logged as a warning because the empty fallback lets callers carry on: every
                // product then reads as HIGH and belongs to no group.
                Log.w(TAG, "Couldn't read product availability file.", e);
                availability = new ProductAvailability(ImmutableSetMultimap.<String, String>of(),
                        ImmutableMap.<String, String>of());
            }
        }
        return availability;
    }

    @Override
    public String getProductCodeForBarcode(String barcode) {
        // Limited to one row, so when several products share a barcode only one of their codes is
        // returned.
        Cursor cursor = database.getReadableDatabase().query(Tables.PRODUCT_JOIN_PRODUCT_BARCODE,
                new String[]{Tables.PRODUCT + "." + ProductColumns.PRODUCT_CODE},
                ProductBarcodeColumns.BARCODE + "=?", new String[]{barcode}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Case-insensitive, in the configured language, ordered by name.
     */
    @Override
    public List<String> getProductCodesForNamesContaining(String text) {
        List<String> codes = Lists.newArrayList();
        // The distinct query (true) returns one row per code and name pair, filtered to the
        // product name attribute in the configured language. Sorting by the name puts the codes in
        // name order; the name column is selected only so it can be part of the distinct pair.
        Cursor cursor = database.getReadableDatabase().query(true, Tables.PRODUCT_JOIN_PRODUCT_ATTRIBUTE,
                new String[]{Tables.PRODUCT + "." + ProductColumns.PRODUCT_CODE, ProductAttributeColumns.ATTRIBUTE_VALUE},
                ProductAttributeColumns.ATTRIBUTE_INDEX + "=? AND " + ProductAttributeColumns.ATTRIBUTE_LANGUAGE + "=? AND "
                        + "instr(lower(" + ProductAttributeColumns.ATTRIBUTE_VALUE + "), lower(?)) > 0",
                new String[]{String.valueOf(Product.Attribute.PRODUCT_NAME.ordinal()), configurationLanguage.get(), text},
                null, null, ProductAttributeColumns.ATTRIBUTE_VALUE, null);
        try {
            while (cursor.moveToNext()) {
                codes.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return codes;
    }

    /**
     * Replaces the product's attributes of the language and its barcodes.
     */
    @Override
    public void insertOrUpdateProduct(String language, Product product) {
        // The whole product, with its attributes and barcodes, is written or rolled back as a
        // unit.
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(ProductColumns.PRODUCT_CODE, product.getProductCode());
            values.put(ProductColumns.PRODUCT_LIVE_START_TIME,
                    product.getLiveStart() == null ? null : product.getLiveStart().getTime());
            values.put(ProductColumns.PRODUCT_LIVE_END_TIME,
                    product.getLiveEnd() == null ? null : product.getLiveEnd().getTime());
            values.put(ProductColumns.PRODUCT_DELETED, product.isDeleted() ? 1 : 0);
            String[] codeArgs = {product.getProductCode()};
            // Updates by code first and inserts only when no row changed. This keeps the existing
            // row id, which the attribute, barcode and SKU rows refer to.
            if (db.update(Tables.PRODUCT, values, ProductColumns.PRODUCT_CODE + "=?", codeArgs) == 0) {
                db.insertOrThrow(Tables.PRODUCT, null, values);
            }
            // Read after the write, so it finds the row whether it was updated or newly inserted.
            String productId = getProductId(db, product.getProductCode());

            String[] idArgs = {productId};
            // Only this language's attribute rows are replaced; rows of other languages stay until
            // their own import.
            db.delete(Tables.PRODUCT_ATTRIBUTE, ProductColumns.PRODUCT_ID + "=? AND "
                    + ProductAttributeColumns.ATTRIBUTE_LANGUAGE + "=?", new String[]{productId, language});
            for (Product.Attribute attribute : product.getAttributes()) {
                values = new ContentValues();
                values.put(ProductColumns.PRODUCT_ID, productId);
                values.put(ProductAttributeColumns.ATTRIBUTE_INDEX, attribute.ordinal());
                values.put(ProductAttributeColumns.ATTRIBUTE_LANGUAGE, language);
                values.put(ProductAttributeColumns.ATTRIBUTE_VALUE,
                        Joiner.on(VALUE_SEPARATOR).join(product.getAttributeValues(attribute)));
                db.insertOrThrow(Tables.PRODUCT_ATTRIBUTE, null, values);
            }

            // Barcodes are not per language, so every import replaces the product's whole barcode
            // set.
            db.delete(Tables.PRODUCT_BARCODE, ProductColumns.PRODUCT_ID + "=?", idArgs);
            for (String barcode : product.getBarcodes()) {
                values = new ContentValues();
                values.put(ProductColumns.PRODUCT_ID, productId);
                values.put(ProductBarcodeColumns.BARCODE, barcode);
                db.insertOrThrow(Tables.PRODUCT_BARCODE, null, values);
            }
            // Without this call endTransaction rolls back; any exception thrown above skips it.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the row id of the product as a selection argument, or null if there is no such product.
     */
    private static String getProductId(SQLiteDatabase db, String code) {
        // The id is read as a string because every caller uses it as a selection argument.
        Cursor cursor = db.query(Tables.PRODUCT, new String[]{ProductColumns.PRODUCT_ID},
                ProductColumns.PRODUCT_CODE + "=?", new String[]{code}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A product missing from the language's list loses that language's attributes, and is removed
     * once no language has any. The database triggers remove the attributes, barcodes and saved
     * SKUs of removed products.
     */
    @Override
    public void removeAllProductsNotIn(String language, List<Product> products) {
        // A set, so checking each stored code is a hash lookup.
        Set<String> keptCodes = Sets.newHashSet();
        for (Product product : products) {
            keptCodes.add(product.getProductCode());
        }
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            List<String> removedIds = Lists.newArrayList();
            // Ids are gathered and the cursor is closed before anything is deleted, so no rows are
            // removed from the table while it is still being read.
            Cursor cursor = db.query(Tables.PRODUCT, new String[]{ProductColumns.PRODUCT_CODE, ProductColumns.PRODUCT_ID},
                    null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    if (!keptCodes.contains(cursor.getString(0))) {
                        removedIds.add(cursor.getString(1));
                    }
                }
            } finally {
                cursor.close();
            }
            for (String productId : removedIds) {
                String[] idArgs = {productId};
                db.delete(Tables.PRODUCT_ATTRIBUTE, ProductColumns.PRODUCT_ID + "=? AND "
                        + ProductAttributeColumns.ATTRIBUTE_LANGUAGE + "=?", new String[]{productId, language});
                // For example, a product with en and fr attributes that is missing from the fr
                // list loses its fr rows but is kept for en. It is deleted only once no attribute
                // rows remain, so an empty list strips this language from every product.
                if (android.database.DatabaseUtils.queryNumEntries(db, Tables.PRODUCT_ATTRIBUTE,
                        ProductColumns.PRODUCT_ID + "=?", idArgs) == 0) {
                    db.delete(Tables.PRODUCT, ProductColumns.PRODUCT_ID + "=?", idArgs);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void updateProductAvailability(ProductAvailability availability) {
        // The cache is replaced before the write, so readers see the new data even if saving
        // fails.
        this.availability = availability;
        try {
            JsonWriter writer = json.openJsonWriter(AVAILABILITY_FILENAME);
            try {
                availabilityParser.writeProductAvailability(writer, availability);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // Deleting a file that was only partly written makes the next start fall back to empty
            // data instead of parsing a broken file.
            json.deleteJsonFile(AVAILABILITY_FILENAME);
            throw new RuntimeException("Couldn't save updated product availability.", e);
        }
    }

    /**
     * @param rootCategory null for an empty category list
     */
    @Override
    public synchronized void updateProductCategories(String language, CategoryEntry rootCategory) {
        // A null tree is stored as an empty entry, so getCategories returns an empty root rather
        // than null for this language.
        CategoryEntry root = rootCategory == null ? new CategoryEntry() : rootCategory;
        this.categories = root;
        this.categoriesLanguage = language;
        try {
            JsonWriter writer = json.openJsonWriter(categoriesFilename(language));
            try {
                categoryParser.writeProductCategories(writer, root);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // Same partial-write handling as for availability; the cache keeps the new tree.
            json.deleteJsonFile(categoriesFilename(language));
            throw new RuntimeException("Couldn't save updated product categories.", e);
        }
    }

    @Override
    public ProductSku getSavedSku(String skuId, int colourId) {
        List<ProductSku> skus = querySavedSkus(ProductSkuColumns.SKU_ITEM_ID + "=? AND "
                + ProductSkuColumns.SKU_COLOUR_ID + "=?", new String[]{skuId, String.valueOf(colourId)});
        // Any match is returned if several rows share the item and colour id; none gives
        // ProductSku.NONE rather than null.
        return skus.isEmpty() ? ProductSku.NONE : skus.get(0);
    }

    @Override
    public List<ProductSku> getSavedSkus() {
        // A null selection reads every saved SKU in the join.
        return querySavedSkus(null, null);
    }

    private List<ProductSku> querySavedSkus(String selection, String[] selectionArgs) {
        List<ProductSku> skus = Lists.newArrayList();
        Cursor cursor = database.getReadableDatabase().query(Tables.PRODUCT_JOIN_PRODUCT_SKU, SKU_COLUMNS,
                selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Indexes follow SKU_COLUMNS.
                skus.add(new ProductSku.Builder(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getLong(5))
                        .colourGroup(cursor.getString(6))
                        .packSize(cursor.getString(7))
                        .priceExcVat(cursor.isNull(8) ? null : new BigDecimal(cursor.getString(8)))
                        .priceIncVat(cursor.isNull(9) ? null : new BigDecimal(cursor.getString(9)))
                        .build());
            }
        } finally {
            cursor.close();
        }
        return skus;
    }

    /**
     * A SKU of a product that is not in the database can't be saved; it is logged and dropped.
     */
    @Override
    public void insertSavedSku(ProductSku sku) {
        SQLiteDatabase db = database.getWritableDatabase();
        String productId = getProductId(db, sku.getProductCode());
        // The SKU row needs the product's row id, so an unknown code cannot be linked.
        if (productId == null) {
            Log.w(TAG, "Not saving SKU " + sku.getSkuId() + " of unknown product " + sku.getProductCode());
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ProductColumns.PRODUCT_ID, productId);
        values.put(ProductSkuColumns.SKU_ITEM_ID, sku.getSkuId());
        values.put(ProductSkuColumns.SKU_COLOUR_ID, sku.getColourId());
        values.put(ProductSkuColumns.SKU_NAME, sku.getSkuTitle());
        values.put(ProductSkuColumns.SKU_QUANTITY, sku.getQuantity());
        values.put(ProductSkuColumns.SKU_TIME_STAMP, sku.getTimeStamp());
        values.put(ProductSkuColumns.SKU_COLOUR_GROUP, sku.getColourGroup());
        values.put(ProductSkuColumns.SKU_PACKSIZE, sku.getPackSize());
        values.put(ProductSkuColumns.SKU_PRICE_EX_VAT,
                sku.getPriceExcVat() == null ? null : sku.getPriceExcVat().toPlainString());
        values.put(ProductSkuColumns.SKU_PRICE_INC_VAT,
                sku.getPriceIncVat() == null ? null : sku.getPriceIncVat().toPlainString());
        // CONFLICT_REPLACE replaces any existing row that breaks a unique constraint of the table
        // instead of failing.
        db.insertWithOnConflict(Tables.PRODUCT_SKU, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void deleteSavedSku(ProductSku sku) {
        // Matches on item id and colour id, the same key getSavedSku uses.
        database.getWritableDatabase().delete(Tables.PRODUCT_SKU, ProductSkuColumns.SKU_ITEM_ID + "=? AND "
                + ProductSkuColumns.SKU_COLOUR_ID + "=?", new String[]{sku.getSkuId(), String.valueOf(sku.getColourId())});
    }

    @Override
    public void updateSavedSkuQuantity(ProductSku sku, int quantity) {
        ContentValues values = new ContentValues();
        values.put(ProductSkuColumns.SKU_QUANTITY, quantity);
        // Changes only the quantity; any other column stays as it is.
        database.getWritableDatabase().update(Tables.PRODUCT_SKU, values, ProductSkuColumns.SKU_ITEM_ID + "=? AND "
                + ProductSkuColumns.SKU_COLOUR_ID + "=?", new String[]{sku.getSkuId(), String.valueOf(sku.getColourId())});
    }

    @Override
    public void updateSavedSkuPrices(String skuId, BigDecimal priceExcVat, BigDecimal priceIncVat) {
        ContentValues values = new ContentValues();
        // Both prices must be non-null, since toPlainString is called on each.
        values.put(ProductSkuColumns.SKU_PRICE_EX_VAT, priceExcVat.toPlainString());
        values.put(ProductSkuColumns.SKU_PRICE_INC_VAT, priceIncVat.toPlainString());
        // Matches on the item id alone, so every saved colour of the SKU gets the new prices.
        database.getWritableDatabase().update(Tables.PRODUCT_SKU, values, ProductSkuColumns.SKU_ITEM_ID + "=?",
                new String[]{skuId});
    }
}
