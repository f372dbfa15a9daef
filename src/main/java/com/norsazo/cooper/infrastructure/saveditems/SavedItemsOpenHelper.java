/*
 * Defines the schema of the saved-items SQLite database and migrates older copies of it.
 * saved_items holds one row per item; saved_colour holds one row per colour at a numbered
 * position, linked by item_id, indexed on item_id and unique per position. A trigger deletes an
 * item's colour rows after the item row is deleted. The nested interfaces give SavedItemsDB the
 * table, column and join names it builds its queries from.
 */
package com.norsazo.cooper.infrastructure.saveditems;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SavedItemsOpenHelper extends SQLiteOpenHelper {
    /**
     * Schema versions in order; the highest, DATABASE_VERSION_PHOTO_DATA, is the one passed to the
     * superclass as current.
     */
    private static final int DATABASE_VERSION = 1;
    private static final int DATABASE_VERSION_WITH_VOLUME = 2;
    private static final int DATABASE_VERSION_VISUALIZATIONS = 3;
    private static final int DATABASE_VERSION_PHOTO_DATA = 4;
    private static final String DATABASE_NAME = "saveditems.db";


    interface Tables {
       public String SAVED_ITEMS = "saved_items";
       public String SAVED_COLOUR = "saved_colour";
       /**
        * A left outer join, so items with no colour rows still appear, with null colour columns.
        */
       public String SAVED_ITEMS_JOIN_COLOURS = Tables.SAVED_ITEMS + " LEFT OUTER JOIN " + Tables.SAVED_COLOUR
                + " ON " + Tables.SAVED_ITEMS + "." + SavedItemsColumns.ITEM_ID + " = "
                + Tables.SAVED_COLOUR + "." + SavedItemsColumns.ITEM_ID;
    }

    private interface References {
        public String ITEM_ID = "REFERENCES " + Tables.SAVED_ITEMS + "(" + SavedItemsColumns.ITEM_ID + ")";
    }

    interface SavedItemsColumns {
        public String ITEM_ID = "item_id";
        public String ITEM_TYPE = "item_type";
        public String PRODUCT_CODE = "product_id";
        public String VOLUME = "volume";
        public String VIS_FULLSIZE_FILENAME = "vis_fullsize_filename";
        public String VIS_THUMB_FILENAME = "vis_thumb_filename";
        public String VIS_PHOTO_DATA_FILENAME = "vis_photo_data_filename";
    }


    interface SavedColourColumns {
        public String COLOUR_ID = "colour_id";
        public String COLOUR_INDEX = "colour_index";
        public String DARK_MODE_STATE = "dark_mode_state";
        public String USED_FOR_DECORATION_STATE = "used_for_decoration_state";
    }

    private interface Triggers {
        public String SAVED_ITEM_COLOURS_DELETE = "saved_item_colours_delete";
    }

    SavedItemsOpenHelper(Context context) {
        // SQLiteOpenHelper compares this version with the stored one and calls onCreate for a new
        // file or onUpgrade for an older one.
        super(context, DATABASE_NAME, null, DATABASE_VERSION_PHOTO_DATA);
    }

    /**
     * Creates the current version-4 schema in one go, so fresh installs never run onUpgrade; any
     * column added here also needs a matching upgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.SAVED_ITEMS + " ("
                + SavedItemsColumns.ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SavedItemsColumns.ITEM_TYPE + " INTEGER NOT NULL,"
                + SavedItemsColumns.PRODUCT_CODE + " TEXT,"
                + SavedItemsColumns.VIS_FULLSIZE_FILENAME + " TEXT,"
                + SavedItemsColumns.VIS_THUMB_FILENAME + " TEXT,"
                + SavedItemsColumns.VIS_PHOTO_DATA_FILENAME + " TEXT,"
                + SavedItemsColumns.VOLUME + " REAL)");

        // UNIQUE (item_id, colour_index) lets each position of an item hold at most one colour;
        // both flags default to 0, meaning false.
        db.execSQL("CREATE TABLE " + Tables.SAVED_COLOUR + " ("
                + SavedItemsColumns.ITEM_ID + " INTEGER NOT NULL " + References.ITEM_ID + ","
                + SavedColourColumns.COLOUR_ID + " INTEGER NOT NULL,"
                + SavedColourColumns.DARK_MODE_STATE + " TINYINT NOT NULL DEFAULT '0',"
                + SavedColourColumns.USED_FOR_DECORATION_STATE + " TINYINT NOT NULL DEFAULT '0',"
                + SavedColourColumns.COLOUR_INDEX + " INTEGER NOT NULL,"
                + "UNIQUE (" + SavedItemsColumns.ITEM_ID + ","
                + SavedColourColumns.COLOUR_INDEX + "))");

        // Index on item_id for the per-item lookups done by the join, the counting subqueries and
        // the trigger's deletes.
        db.execSQL("CREATE INDEX saved_colour_index ON saved_colour(" + SavedItemsColumns.ITEM_ID + ")");

        // Runs once per deleted saved_items row, removing the colour rows whose item_id equals the
        // deleted row's old.item_id.
        db.execSQL("CREATE TRIGGER " + Triggers.SAVED_ITEM_COLOURS_DELETE
                + " AFTER DELETE ON " + Tables.SAVED_ITEMS + " BEGIN "
                + "DELETE FROM " + Tables.SAVED_COLOUR
                + " WHERE " + Tables.SAVED_COLOUR + "." + SavedItemsColumns.ITEM_ID + "=old." + SavedItemsColumns.ITEM_ID
                + "; END;");
    }

    /**
     * Each step runs only when the database is exactly at its starting version and then advances
     * oldVersion, so the steps chain: a version 1 file gets volume, then the two visualization
     * filenames, then the photo data filename and both flag columns, ending at 4.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == DATABASE_VERSION && newVersion >= DATABASE_VERSION_WITH_VOLUME) {
            db.execSQL("ALTER TABLE " + Tables.SAVED_ITEMS + " ADD COLUMN "
                    + SavedItemsColumns.VOLUME + " REAL");
            oldVersion = DATABASE_VERSION_WITH_VOLUME;
        }

        if (oldVersion == DATABASE_VERSION_WITH_VOLUME && newVersion >= DATABASE_VERSION_VISUALIZATIONS) {
            db.execSQL("ALTER TABLE " + Tables.SAVED_ITEMS + " ADD COLUMN "
                            + SavedItemsColumns.VIS_FULLSIZE_FILENAME + " TEXT");
            db.execSQL("ALTER TABLE " + Tables.SAVED_ITEMS + " ADD COLUMN "
                            + SavedItemsColumns.VIS_THUMB_FILENAME + " TEXT");
            oldVersion = DATABASE_VERSION_VISUALIZATIONS;
        }

        // Last step in the chain; it does not advance oldVersion since no later step reads it.
        if (oldVersion == DATABASE_VERSION_VISUALIZATIONS && newVersion >= DATABASE_VERSION_PHOTO_DATA) {
            db.execSQL("ALTER TABLE " + Tables.SAVED_ITEMS + " ADD COLUMN "
                    + SavedItemsColumns.VIS_PHOTO_DATA_FILENAME + " TEXT");
            // SQLite needs a non-null default to add a NOT NULL column, and existing colour rows
            // take 0, which reads as false.
            db.execSQL("ALTER TABLE " + Tables.SAVED_COLOUR + " ADD COLUMN "
                    + SavedColourColumns.DARK_MODE_STATE + " TINYINT NOT NULL DEFAULT '0'");
            db.execSQL("ALTER TABLE " + Tables.SAVED_COLOUR + " ADD COLUMN "
                    + SavedColourColumns.USED_FOR_DECORATION_STATE + " TINYINT NOT NULL DEFAULT '0'");
        }
    }
}
