/*
 * Stores saved items in SQLite through SavedItemsOpenHelper, as one saved_items row per item plus
 * one saved_colour row per colour, linked by the generated item_id and ordered by colour_index.
 * SavedItem carries no row id, so containsItem and deleteItem find rows by content through
 * buildWhereForSavedItem, matching type, product code, visualization filenames and the exact
 * colour sequence. allItemsByDate reads the two tables joined, regroups the flat rows into items
 * and returns them newest first. Colour rows are removed by the helper's delete trigger whenever
 * their item row is deleted, and deleteAllItems and getSavedItemsCount both leave recent colours
 * out.
 */
package com.norsazo.cooper.infrastructure.saveditems;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.norsazo.cooper.infrastructure.DatabaseUtils;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Database of items saved by the user - colours and paints. The colours of an item are stored in a
 * separate table, one row per colour, together with the index of the colour within the item.
 */
public class SavedItemsDB {
    private static final String TAG = "SavedItemsDB";

    private final SavedItemsOpenHelper database;

    /**
     * Item types are stored as their ordinal, so the order of these constants is part of the
     * stored data: reordering them or adding one anywhere but the end changes the meaning of
     * existing rows.
     */
    public enum ItemType {
        SAVED_COLOUR, SAVED_COLOUR_SCHEME, SAVED_COLOUR_SELECTION, SAVED_PRODUCT, RECENT_COLOUR, SAVED_VISUALIZATION;
        /**
         * Holds values() once so lookups do not copy the array each time.
         */
        private static ImmutableList<ItemType> valuesList = ImmutableList.copyOf(ItemType.values());

        /**
         * Maps a stored ordinal back to its type; an index outside 0 to 5 throws
         * IndexOutOfBoundsException.
         */
        public static ItemType valueFromOrdinal(int idx) {
            return valuesList.get(idx);
        }
    }


    /**
     * In-memory form of one saved item; it is mutable and holds no database id, so the database
     * methods identify it only by its content.
     */
    public static class SavedItem {
        /**
         * type of this item
         */
        public ItemType itemType;
        /**
         * product code of this item; null if this item is not a product
         */
        public String productCode;
        /**
         * Volume of this product; null if it's not set
         */
        public Double volume;
        /**
         * filename for the fullsize saved visualization
         */
        public String visFullsizeFilename;
        /**
         * filename for the thumb saved visualization
         */
        public String visThumbFilename;
        /**
         * filename for the saved visualization photo data
         */
        public String visPhotoDataFilename;


        /**
         * Colour ids in position order; the list index becomes colour_index. darkModeStates and
         * usedForDecorationStates run parallel to it: each is either empty, meaning false for
         * every colour, or has an entry for every position.
         */
        public final List<Integer> colourIds = new ArrayList<Integer>();

        /**
         * What was the state of dark mode when the colour was added?
         */
        public final List<Boolean> darkModeStates = new ArrayList<Boolean>();

        /**
         * Was this colour used for decoration?
         */
        public final List<Boolean> usedForDecorationStates = new ArrayList<Boolean>();

        public SavedItem(final ItemType itemType) {
            this.itemType = itemType;
        }
    }

    /**
     * SQLiteOpenHelper opens the database file lazily, on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public SavedItemsDB(Context context) {
        this.database = new SavedItemsOpenHelper(context);
    }

    /**
     * Writes the item row and then its colour rows in a single transaction, so either all of them
     * are stored or none.
     */
    public void insertItem(SavedItem item) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        long itemId;

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(SavedItemsOpenHelper.SavedItemsColumns.ITEM_TYPE, item.itemType.ordinal());
            values.put(SavedItemsOpenHelper.SavedItemsColumns.PRODUCT_CODE, item.productCode);
            values.put(SavedItemsOpenHelper.SavedItemsColumns.VOLUME, item.volume);
            values.put(SavedItemsOpenHelper.SavedItemsColumns.VIS_FULLSIZE_FILENAME, item.visFullsizeFilename);
            values.put(SavedItemsOpenHelper.SavedItemsColumns.VIS_THUMB_FILENAME, item.visThumbFilename);
            values.put(SavedItemsOpenHelper.SavedItemsColumns.VIS_PHOTO_DATA_FILENAME, item.visPhotoDataFilename);

            // item_id comes from AUTOINCREMENT and links every colour row below to this item;
            // insertOrThrow raises SQLException on failure so the catch below abandons the
            // transaction.
            itemId = db.insertOrThrow(SavedItemsOpenHelper.Tables.SAVED_ITEMS, null, values);

            for (int i = 0; i < item.colourIds.size(); i++) {
                int colourId = item.colourIds.get(i);
                // An empty state list reads as false for every colour; a non-empty one shorter
                // than colourIds makes get(i) throw IndexOutOfBoundsException, which the catch
                // does not handle, so the finally block rolls back and the exception reaches the
                // caller.
                boolean darkMode = (item.darkModeStates.size() > 0 && item.darkModeStates.get(i));
                boolean usedForDecoration = (item.usedForDecorationStates.size() > 0 && item.usedForDecorationStates
                        .get(i));
                values = new ContentValues();
                values.put(SavedItemsOpenHelper.SavedItemsColumns.ITEM_ID, itemId);
                values.put(SavedItemsOpenHelper.SavedColourColumns.COLOUR_ID, colourId);
                // The position is stored so allItemsByDate can restore the order and
                // buildWhereForSavedItem can match by position; UNIQUE (item_id, colour_index)
                // allows one colour per position.
                values.put(SavedItemsOpenHelper.SavedColourColumns.COLOUR_INDEX, i);
                values.put(SavedItemsOpenHelper.SavedColourColumns.DARK_MODE_STATE, (darkMode ? 1 : 0));
                values.put(SavedItemsOpenHelper.SavedColourColumns.USED_FOR_DECORATION_STATE, (usedForDecoration ? 1
                        : 0));

                db.insertOrThrow(SavedItemsOpenHelper.Tables.SAVED_COLOUR, null, values);
            }

            // Marking success is the last step; any SQLException before it skips this, and
            // endTransaction then rolls back the whole item.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            // The failure is only logged: the caller gets no exception and no return value telling
            // it the item was not saved.
            Log.e(TAG, "Error saving item", ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when at least one stored item has the same content as item, by the rules of
     * buildWhereForSavedItem; several identical stored items also give true.
     */
    public boolean containsItem(SavedItem item) {
        SQLiteDatabase db = this.database.getReadableDatabase();
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(SavedItemsOpenHelper.Tables.SAVED_ITEMS);

        final Cursor c = query.query(db, new String[]{SavedItemsOpenHelper.SavedItemsColumns.ITEM_ID},
                buildWhereForSavedItem(item), null, null, null, null);
        try {
            return (c.getCount() > 0);
        } finally {
            c.close();
        }
    }

    /**
     * Deletes every stored item whose content matches, so identical duplicates all go at once, and
     * the delete trigger removes their colour rows; no match deletes nothing.
     */
    public void deleteItem(SavedItem item) {

        SQLiteDatabase db = this.database.getWritableDatabase();

        String where = buildWhereForSavedItem(item);

        db.delete(SavedItemsOpenHelper.Tables.SAVED_ITEMS, where, null);
    }

    /**
     * The left outer join yields one row per colour of each item, or one row with null colour
     * columns for an item with no colours, which is why the colour columns are null-checked below.
     */
    public List<SavedItem> allItemsByDate() {
        SQLiteDatabase db = this.database.getReadableDatabase();

        // item_id is qualified because both joined tables have that column; sorting by item_id
        // then colour_index keeps an item's rows together and in position order.
        final Cursor c = db.query(
                SavedItemsOpenHelper.Tables.SAVED_ITEMS_JOIN_COLOURS,
                new String[]{
                        SavedItemsOpenHelper.Tables.SAVED_ITEMS + "." + SavedItemsOpenHelper.SavedItemsColumns.ITEM_ID, // 0
                        SavedItemsOpenHelper.SavedItemsColumns.ITEM_TYPE, // 1
                        SavedItemsOpenHelper.SavedItemsColumns.PRODUCT_CODE, // 2
                        SavedItemsOpenHelper.SavedItemsColumns.VOLUME, // 3
                        SavedItemsOpenHelper.SavedColourColumns.COLOUR_INDEX, // 4
                        SavedItemsOpenHelper.SavedColourColumns.COLOUR_ID, // 5
                        SavedItemsOpenHelper.SavedColourColumns.DARK_MODE_STATE, // 6
                        SavedItemsOpenHelper.SavedColourColumns.USED_FOR_DECORATION_STATE, // 7
                        SavedItemsOpenHelper.SavedItemsColumns.VIS_FULLSIZE_FILENAME, // 8
                        SavedItemsOpenHelper.SavedItemsColumns.VIS_THUMB_FILENAME, // 9
                        SavedItemsOpenHelper.SavedItemsColumns.VIS_PHOTO_DATA_FILENAME // 10
                }, null, null, null, null,
                SavedItemsOpenHelper.Tables.SAVED_ITEMS + "." + SavedItemsOpenHelper.SavedItemsColumns.ITEM_ID + " ASC, "
                        + SavedItemsOpenHelper.SavedColourColumns.COLOUR_INDEX + " ASC"
        );

        try {

            // collect items by ID in a linked hashmap to preserve ID order whilst providing a cheap
            // way to retrieve items by ID
            LinkedHashMap<Long, SavedItem> savedItemsById = Maps.newLinkedHashMap();
            // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Example: item 5 with colours 12 and 40 and item 7 with none give rows (5, index
                // 0, colour 12), (5, index 1, colour 40), (7, null, null), which become item 5
                // with colourIds [12, 40] and item 7 with no colours.
                Long itemId = c.getLong(0);
                final SavedItem savedItem;
                SavedItem maybeSavedItem = savedItemsById.get(itemId);
                // The first row of an item supplies the item columns; later rows of the same item
                // only add their colour data.
                if (maybeSavedItem == null) {
                    savedItem = new SavedItem(ItemType.valueFromOrdinal(c.getInt(1)));
                    if (!c.isNull(2)) {
                        savedItem.productCode = c.getString(2);
                    }
                    if (!c.isNull(3)) {
                        savedItem.volume = c.getDouble(3);
                    }
                    if (!c.isNull(5)) {
                        savedItem.colourIds.add(c.getInt(5));
                    }
                    if (!c.isNull(6)) {
                        savedItem.darkModeStates.add(c.getInt(6) != 0);
                    }
                    if (!c.isNull(7)) {
                        savedItem.usedForDecorationStates.add(c.getInt(7) != 0);
                    }
                    if (!c.isNull(8)) {
                        savedItem.visFullsizeFilename = c.getString(8);
                    }
                    if (!c.isNull(9)) {
                        savedItem.visThumbFilename = c.getString(9);
                    }
                    if (!c.isNull(10)) {
                        savedItem.visPhotoDataFilename = c.getString(10);
                    }
                    savedItemsById.put(itemId, savedItem);
                } else {
                    savedItem = maybeSavedItem;
                    if (!c.isNull(5)) {
                        savedItem.colourIds.add(c.getInt(5));
                    }
                    if (!c.isNull(6)) {
                        savedItem.darkModeStates.add(c.getInt(6) != 0);
                    }
                    if (!c.isNull(7)) {
                        savedItem.usedForDecorationStates.add(c.getInt(7) != 0);
                    }
                }
                c.moveToNext();
            }

            // item_id grows with each insert, so reversing ascending id order puts the most
            // recently saved item first; recent colours are included. The list is immutable but
            // its SavedItem objects are not.
            List<SavedItem> result = Lists.newArrayList(savedItemsById.values());
            Collections.reverse(result);
            return ImmutableList.copyOf(result);
        } finally {
            c.close();
        }
    }


    /**
     * Builds a WHERE clause for saved_items that matches rows with the same type, product code,
     * visualization filenames and colour sequence as item; volume takes no part in the match.
     */
    private String buildWhereForSavedItem(SavedItem item) {
        SQLiteQueryBuilder colourQuery = new SQLiteQueryBuilder();
        colourQuery.setTables(SavedItemsOpenHelper.Tables.SAVED_COLOUR);
        // Each colour position becomes one condition on colour id, both flags and index; with no
        // colours no condition is added, so the first count below covers all the item's colour
        // rows and must be 0.
        if (item.colourIds.size() > 0) {
            List<String> conditions = Lists.newArrayList();
            for (int i = 0; i < item.colourIds.size(); i++) {
                boolean darkModeState = (item.darkModeStates.size() > 0 && item.darkModeStates.get(i));
                boolean usedForDecorationState = (item.usedForDecorationStates.size() > 0 && item.usedForDecorationStates.get(i));
                conditions.add("(" + SavedItemsOpenHelper.SavedColourColumns.COLOUR_ID + " = " + item.colourIds.get(i)
                        + " AND "
                        + SavedItemsOpenHelper.SavedColourColumns.DARK_MODE_STATE + " = "
                        + (darkModeState ? 1 : 0)
                        + " AND "
                        + SavedItemsOpenHelper.SavedColourColumns.USED_FOR_DECORATION_STATE + " = "
                        + (usedForDecorationState ? 1 : 0)
                        + " AND "
                        + SavedItemsOpenHelper.SavedColourColumns.COLOUR_INDEX + " = "
                        + i + ")");
            }
            // SQLiteQueryBuilder wraps this OR list in brackets and ANDs it with the correlation
            // selection given to buildQuery.
            colourQuery.appendWhere(Joiner.on(" OR ").join(conditions));
        }

        // Correlated subquery: the unqualified item_id refers to saved_colour and
        // saved_items.item_id to the outer row being tested.
        String colourCountCheck = colourQuery.buildQuery(new String[]{"COUNT(*)"},
                "item_id = saved_items.item_id", null, null, null, null);

        // Counting all colour rows as well rules out stored items with extra colours. For colours
        // [12, 40] both counts must be 2, so a stored [12, 40, 9] matches two conditions but has 3
        // rows and fails; UNIQUE (item_id, colour_index) lets each condition match at most one
        // row.
        SQLiteQueryBuilder colourRowCountQuery = new SQLiteQueryBuilder();
        colourRowCountQuery.setTables(SavedItemsOpenHelper.Tables.SAVED_COLOUR);
        String colourRowCountCheck = colourRowCountQuery.buildQuery(new String[]{"COUNT(*)"},
                "item_id = saved_items.item_id", null, null, null, null);

        StringBuilder where = new StringBuilder();
        where.append("(");
        where.append(colourCountCheck);
        where.append(") = ");
        where.append(item.colourIds.size());

        where.append(" AND (");
        where.append(colourRowCountCheck);
        where.append(") = ");
        where.append(item.colourIds.size());

        // A null field is tested with IS NULL because = NULL is never true in SQL; text goes
        // through sqlEscapeString while numbers are appended directly. These literal column names
        // must stay in step with SavedItemsColumns.
        if (item.productCode == null) {
            where.append(" AND (product_id IS NULL)");
        } else {
            where.append(" AND (product_id = ");
            where.append(android.database.DatabaseUtils.sqlEscapeString(item.productCode));
            where.append(")");
        }

        where.append(" AND (item_type = ");
        where.append(item.itemType.ordinal());
        where.append(")");

        if (item.visFullsizeFilename == null) {
            where.append(" AND (vis_fullsize_filename IS NULL)");
        } else {
            where.append(" AND (vis_fullsize_filename = ");
            where.append(android.database.DatabaseUtils.sqlEscapeString(item.visFullsizeFilename));
            where.append(")");
        }

        if (item.visThumbFilename == null) {
            where.append(" AND (vis_thumb_filename IS NULL)");
        } else {
            where.append(" AND (vis_thumb_filename = ");
            where.append(android.database.DatabaseUtils.sqlEscapeString(item.visThumbFilename));
            where.append(")");
        }

        if (item.visPhotoDataFilename == null) {
            where.append(" AND (vis_photo_data_filename IS NULL)");
        } else {
            where.append(" AND (vis_photo_data_filename = ");
            where.append(android.database.DatabaseUtils.sqlEscapeString(item.visPhotoDataFilename));
            where.append(")");
        }

        return where.toString();
    }

    /**
     * Deletes all saved items (except for recently-viewed colours)
     */
    public void deleteAllItems() {
        // Removes every item of any type but RECENT_COLOUR; the delete trigger then removes their
        // colour rows.
        SQLiteDatabase db = this.database.getWritableDatabase();
        db.delete(SavedItemsOpenHelper.Tables.SAVED_ITEMS, "NOT item_type=" + ItemType.RECENT_COLOUR.ordinal(), null);
    }

    public long getSavedItemsCount() {
        // Uses the same type filter as deleteAllItems, so recent colours are not counted.
        return DatabaseUtils.queryNumEntries(this.database.getReadableDatabase(), SavedItemsOpenHelper.Tables.SAVED_ITEMS, "NOT item_type="
                + ItemType.RECENT_COLOUR.ordinal());
    }
}
