/*
 * Defines and migrates the local SQLite schema for products, their per-language attributes,
 * barcodes and SKU rows, and exposes table, column and join names for other code in the package to
 * build queries. The product table is the parent: each child table keys on product_id, and an
 * AFTER DELETE trigger on product removes the matching child rows. onCreate builds the base tables
 * and then runs the same helpers that onUpgrade applies to older versions, so new and upgraded
 * databases end with one schema. onUpgrade walks a fall-through switch from the stored version to
 * the current one; when the stored version has no upgrade step, it drops everything and calls
 * onCreate.
 */
package com.norsazo.cooper.infrastructure;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database creation related service. Provides constants related to database fields like tables
 * and columns.
 */
public class ProductsDatabase extends SQLiteOpenHelper {

    private static final String TAG = ProductsDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "products.db";
    /**
     * Schema versions in upgrade order. onUpgrade matches the stored version against these, and
     * DATABASE_VERSION must equal the newest so that the chain ends at the value the check after
     * the switch expects.
     */
    private static final int VER_LAUNCH = 2;
    private static final int VER_BARCODES = 3;
    private static final int VER_INACTIVE_PRODUCTS = 4;
    private static final int VER_PRODUCT_SKU = 5;
    private static final int VER_SKU_MINUS_BRAND = 6;
    private static final int DATABASE_VERSION = VER_SKU_MINUS_BRAND;

    interface Tables {
        String PRODUCT = "product";
        String PRODUCT_ATTRIBUTE = "product_attribute";
        String PRODUCT_BARCODE = "product_barcode";
        String PRODUCT_SKU = "product_sku";

        /**
         * LEFT OUTER JOIN keeps products that have no attribute rows and returns null attribute
         * columns for them; the barcode join below behaves the same way.
         */
        String PRODUCT_JOIN_PRODUCT_ATTRIBUTE = PRODUCT + " LEFT OUTER JOIN " + PRODUCT_ATTRIBUTE +
                " ON " + PRODUCT + "." + ProductColumns.PRODUCT_ID + " = " +
                PRODUCT_ATTRIBUTE + "." + ProductColumns.PRODUCT_ID;

        String PRODUCT_JOIN_PRODUCT_BARCODE = PRODUCT + " LEFT OUTER JOIN " + PRODUCT_BARCODE +
                " ON " + PRODUCT + "." + ProductColumns.PRODUCT_ID + " = " +
                PRODUCT_BARCODE + "." + ProductColumns.PRODUCT_ID;

        /**
         * INNER JOIN, unlike the two joins above, leaves out products that have no SKU row.
         */
        String PRODUCT_JOIN_PRODUCT_SKU = PRODUCT + " INNER JOIN " + PRODUCT_SKU +
                " ON " + PRODUCT + "." + ProductColumns.PRODUCT_ID + " = " +
                PRODUCT_SKU + "." + ProductColumns.PRODUCT_ID;
    }

    interface ProductColumns {
        String PRODUCT_ID = "product_id";
        String PRODUCT_CODE = "product_code";
        String PRODUCT_LIVE_START_TIME = "product_live_start_time";
        String PRODUCT_LIVE_END_TIME = "product_live_end_time";
        String PRODUCT_DELETED = "product_deleted";
    }

    interface ProductAttributeColumns {
        String ATTRIBUTE_INDEX = "attribute_index";
        String ATTRIBUTE_LANGUAGE = "attribute_language";
        String ATTRIBUTE_VALUE = "attribute_value";
    }

    interface ProductBarcodeColumns {
        String BARCODE = "barcode";
    }

    interface ProductSkuColumns {
        String SKU_ITEM_ID = "sku_item_id";
        String SKU_COLOUR_ID = "sku_colour_id";
        String SKU_NAME = "sku_name";
        String SKU_PACKSIZE = "sku_pack_size";
        String SKU_COLOUR_GROUP = "sku_colour_group";
        String SKU_QUANTITY = "sku_quantity";
        String SKU_PRICE_EX_VAT = "sku_price_ex_vat";
        String SKU_PRICE_INC_VAT = "sku_price_inc_vat";
        String SKU_TIME_STAMP = "sku_time_stamp";
    }

    private interface Triggers {
        String PRODUCT_PRODUCT_ATTRIBUTE_DELETE = "product_product_attributes_delete";
        String PRODUCT_PRODUCT_BARCODE_DELETE   = "product_product_barcodes_delete";
        String PRODUCT_PRODUCT_SKU_DELETE       = "product_product_sku_delete";
    }

    private interface References {
        /**
         * Expands to a column constraint naming product(product_id), written after a child table's
         * product_id type.
         */
        String PRODUCT_ID = "REFERENCES " + Tables.PRODUCT + "(" + ProductColumns.PRODUCT_ID + ")";
    }

    /**
     * Provides version of the database.
     *
     * @return version of the database as string
     */
    public static String getDatabaseVersion() {

        // Returns the current schema version, "6", as text.
        return String.valueOf(DATABASE_VERSION);
    }

    public ProductsDatabase(final Context context) {

        // The framework compares this version with the stored one and calls onCreate for a new
        // file or onUpgrade when the stored version is lower.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {

        //  create product table
        db.execSQL("CREATE TABLE " + Tables.PRODUCT + " ("
                + ProductColumns.PRODUCT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ProductColumns.PRODUCT_CODE + " TEXT NOT NULL,"
                + "UNIQUE (" + ProductColumns.PRODUCT_CODE + "))");
        db.execSQL("CREATE INDEX " + ProductColumns.PRODUCT_CODE
                + "_index ON " + Tables.PRODUCT + "(" + ProductColumns.PRODUCT_CODE + ")");

        //  create product attribute table
        db.execSQL("CREATE TABLE " + Tables.PRODUCT_ATTRIBUTE + " ("
                + ProductColumns.PRODUCT_ID + " INTEGER NOT NULL " + References.PRODUCT_ID + ","
                + ProductAttributeColumns.ATTRIBUTE_INDEX + " INTEGER NOT NULL,"
                + ProductAttributeColumns.ATTRIBUTE_LANGUAGE + " TEXT NOT NULL,"
                + ProductAttributeColumns.ATTRIBUTE_VALUE + " TEXT NOT NULL,"
                + "UNIQUE (" + ProductColumns.PRODUCT_ID + ","
                + ProductAttributeColumns.ATTRIBUTE_INDEX + ","
                + ProductAttributeColumns.ATTRIBUTE_LANGUAGE + "))");
        // The index on product_id and language serves per-product lookups filtered by language.
        db.execSQL("CREATE INDEX " + Tables.PRODUCT_ATTRIBUTE + "_index ON " + Tables.PRODUCT_ATTRIBUTE + "("
                + ProductColumns.PRODUCT_ID + ","
                + ProductAttributeColumns.ATTRIBUTE_LANGUAGE + ")");

        // Removes a deleted product's attribute rows; the barcode and SKU helpers add matching
        // triggers for their own tables.
        db.execSQL("CREATE TRIGGER " + Triggers.PRODUCT_PRODUCT_ATTRIBUTE_DELETE + " "
                + "AFTER DELETE ON " + Tables.PRODUCT + " "
                + "BEGIN "
                + "DELETE FROM " + Tables.PRODUCT_ATTRIBUTE
                + " WHERE " + Tables.PRODUCT_ATTRIBUTE + "." + ProductColumns.PRODUCT_ID + "=old." + ProductColumns.PRODUCT_ID + "; " + "END;");

        // These are the same helpers onUpgrade runs, so both paths produce the same columns; the
        // live fields are added by ALTER TABLE and so must come after product exists.
        createBarcodeTable(db);
        createProductSkuTable(db);
        addLiveFieldsToProductsTable(db);
    }

    private void createProductSkuTable(SQLiteDatabase db) {
        // Each SKU row is unique per pair of item id and colour id and points to one product;
        // prices are stored as text.
        db.execSQL("CREATE TABLE " + Tables.PRODUCT_SKU + "(" +
                ProductSkuColumns.SKU_ITEM_ID + " TEXT NOT NULL," +
                ProductSkuColumns.SKU_NAME + " TEXT NOT NULL," +
                ProductSkuColumns.SKU_PACKSIZE + " TEXT," +
                ProductSkuColumns.SKU_COLOUR_GROUP + " TEXT," +
                ProductSkuColumns.SKU_PRICE_EX_VAT + " TEXT," +
                ProductSkuColumns.SKU_PRICE_INC_VAT + " TEXT," +
                ProductSkuColumns.SKU_QUANTITY + " INTEGER NOT NULL," +
                ProductSkuColumns.SKU_TIME_STAMP + " INTEGER NOT NULL," +
                ProductSkuColumns.SKU_COLOUR_ID + " INTEGER NOT NULL," +
                ProductColumns.PRODUCT_ID + " INTEGER NOT NULL " + References.PRODUCT_ID + "," +
                "UNIQUE" + " (" + ProductSkuColumns.SKU_ITEM_ID + ", " + ProductSkuColumns.SKU_COLOUR_ID + "))");
        db.execSQL("CREATE INDEX " + Tables.PRODUCT_SKU + "_index ON " + Tables.PRODUCT_SKU + "(" + ProductColumns.PRODUCT_ID + ")");
        db.execSQL("CREATE TRIGGER " + Triggers.PRODUCT_PRODUCT_SKU_DELETE + " " + "AFTER DELETE ON " + Tables.PRODUCT + " " + "BEGIN " + "DELETE FROM " + Tables.PRODUCT_SKU + " WHERE " + Tables.PRODUCT_SKU + "." + ProductColumns.PRODUCT_ID + "=old." + ProductColumns.PRODUCT_ID + "; " + "END;");
    }

    /**
     * Drops the trigger and index before the table; each may be missing, as versions before 5 have
     * no SKU table.
     */
    private void dropProductSkuTable(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.PRODUCT_PRODUCT_SKU_DELETE);
        db.execSQL("DROP INDEX IF EXISTS " + Tables.PRODUCT_SKU + "_index");
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PRODUCT_SKU);
    }


    private void createBarcodeTable(final SQLiteDatabase db) {

        // ON CONFLICT REPLACE makes a repeated product and barcode pair overwrite the existing row
        // instead of failing the insert.
        db.execSQL("CREATE TABLE " + Tables.PRODUCT_BARCODE + " ("
                + ProductColumns.PRODUCT_ID + " INTEGER NOT NULL " + References.PRODUCT_ID + ","
                + ProductBarcodeColumns.BARCODE + " TEXT NOT NULL,"
                + "UNIQUE (" + ProductColumns.PRODUCT_ID + ",barcode) " + "ON CONFLICT REPLACE)");
        // Indexed on barcode alone, so a scanned code can be matched to its product without
        // knowing the product id.
        db.execSQL("CREATE INDEX " + Tables.PRODUCT_BARCODE + "_index ON " + Tables.PRODUCT_BARCODE + "("
                + ProductBarcodeColumns.BARCODE + ")");

        db.execSQL("CREATE TRIGGER " + Triggers.PRODUCT_PRODUCT_BARCODE_DELETE + " "
                + "AFTER DELETE ON " + Tables.PRODUCT + " "
                + "BEGIN "
                + "DELETE FROM " + Tables.PRODUCT_BARCODE
                + " WHERE " + Tables.PRODUCT_BARCODE + "." + ProductColumns.PRODUCT_ID + "=old." + ProductColumns.PRODUCT_ID + "; " + "END;");
    }

    private void addLiveFieldsToProductsTable(SQLiteDatabase db) {

        db.execSQL("ALTER TABLE " + Tables.PRODUCT + " ADD " + ProductColumns.PRODUCT_LIVE_START_TIME + " INTEGER;");
        db.execSQL("ALTER TABLE " + Tables.PRODUCT + " ADD " + ProductColumns.PRODUCT_LIVE_END_TIME + " INTEGER;");
        // SQLite needs a non-null default when ALTER TABLE adds a NOT NULL column; existing rows
        // get 0 here, while the start and end times stay null.
        db.execSQL("ALTER TABLE " + Tables.PRODUCT + " ADD " + ProductColumns.PRODUCT_DELETED + " INTEGER NOT NULL DEFAULT 0;");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        Log.d(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        // NOTE: This switch statement is designed to handle cascading database updates, starting at
        // the current version and falling through to all future upgrade cases.
        // Only use "break;" when you want to drop and recreate the entire database.
        switch (oldVersion) {
            case VER_LAUNCH:
                createBarcodeTable(db);
            case VER_BARCODES:
                addLiveFieldsToProductsTable(db);
            // Version 4 shares the SKU rebuild with 5; the rebuild drops the SKU trigger, index
            // and table where they exist.
            case VER_INACTIVE_PRODUCTS:
            case VER_PRODUCT_SKU:
                // The SKU table is dropped and created empty, so its existing rows are lost on
                // this path.
                dropProductSkuTable(db);
                createProductSkuTable(db);
                // Marks the chain as complete; without this line the check below would wipe every
                // table after each stepwise upgrade.
                oldVersion = VER_SKU_MINUS_BRAND;
            default:
                // no default case: version falls through - nothing to see here
        }
        Log.d(TAG, "after upgrade logic, at version " + oldVersion);
        // The version is still unchanged only when the switch hit default. For example, a stored
        // version of 1 has no upgrade step.
        if (oldVersion != DATABASE_VERSION) {
            Log.w(TAG, "Destroying old data during upgrade");

            // Uses the IF EXISTS drops, because the SKU table may not exist at the stored version.
            dropProductSkuTable(db);

            db.execSQL("DROP TABLE " + Tables.PRODUCT);
            db.execSQL("DROP TABLE " + Tables.PRODUCT_ATTRIBUTE);
            db.execSQL("DROP TABLE " + Tables.PRODUCT_BARCODE);
            // Rebuilds every table at the current version, starting empty.
            onCreate(db);
        }
    }
}
