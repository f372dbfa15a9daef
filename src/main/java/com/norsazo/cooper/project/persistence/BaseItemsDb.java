/*
 * Shared SQLite access for one table of model rows, where a subclass supplies the table name and
 * the column values for an item. Each instance opens its own ProjectItemsOpenHelper, using
 * getWritableDatabase for writes and getReadableDatabase for reads. Insert and update run inside a
 * transaction that is marked successful only after the write, so endTransaction in finally either
 * commits or rolls back. Lookups and filters are built as SQL text from the shared id, serverId
 * and marked_for_deletion columns. The int, boolean, Date and long helpers convert values both
 * ways for the subclasses.
 */
package com.norsazo.cooper.project.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.norsazo.cooper.infrastructure.DatabaseUtils;
import com.norsazo.cooper.project.BaseModel;
import com.norsazo.cooper.project.persistence.ProjectItemsOpenHelper.BaseColumns;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class BaseItemsDb<T extends BaseModel> {

    protected static final String TAG = BaseItemsDb.class.getSimpleName();
    /**
     * Each subclass instance builds its own helper on the same database file, so two Db objects do
     * not share this field.
     */
    protected final ProjectItemsOpenHelper database;

    public BaseItemsDb(Context context) {
        this.database = new ProjectItemsOpenHelper(context);
    }

    public void insertItem(T item) {
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            // Build up the ContentValues to be inserted
            ContentValues contentValues = createContentValues(item);
            // Use the table to insert values into a row
            long id = writableDatabase.insertOrThrow(getTable(), null, contentValues);
            if (id == -1) {
                throw new SQLException("Could not insert new project into database.");
            }
            // The row id that SQLite assigned becomes the item's id, so later updateItem and
            // deleteItem calls match this row; when the insert fails, the id is left as it was.
            item.setId(id);
            writableDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "Error saving item", e);
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public void updateItem(T item) {
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            // Build up the ContentValues to be written
            ContentValues contentValues = createContentValues(item);
            // Add the id to the values
            contentValues.put(BaseColumns.ID, item.getId());
            // Use the table to replace values into a row
            long id = writableDatabase.update(getTable(),
                    contentValues,
                    buildWhereForSavedItem(item),
                    null);
            if (id == -1) {
                throw new SQLException("Could not update existing project into database.");
            }
            writableDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "Error updating item", e);
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * True when any row shares either the local id or the server id with the item, so an item
     * known by only one of the two is still found.
     */
    public boolean containsItem(T item) {
        SQLiteDatabase database = this.database.getReadableDatabase();
        //Setup query to search for full entity
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getTable());
        Cursor c = queryBuilder.query(database,
                new String[]{BaseColumns.ID},
                buildWhereForSavedItemByModifydate(item),
                null, null, null, null);
        try {
            //Return whether or not there are any rows found
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    protected String buildWhereForSavedItemByModifydate(T item) {
        // With id 5 and server id 12 this gives "id = 5 OR serverId = 12"; the values are
        // formatted into the text rather than bound as arguments.
        return String.format(Locale.ENGLISH, "%s = %d OR %s = %d",
                BaseColumns.ID, item.getId(),
                BaseColumns.SERVER_ID, item.getServerId());
    }

    /**
     * True when at least one row matched the item's local id; deleting a project row also fires
     * the trigger that removes its surfaces.
     */
    public boolean deleteItem(T item) {
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        return writableDatabase.delete(getTable(), buildWhereForSavedItem(item), null) > 0;
    }

    protected String buildWhereForSavedItem(T item) {
        return buildWhereForSavedItemById(item.getId());
    }

    protected String buildWhereForSavedItemById(long id) {
        return String.format(Locale.ENGLISH, "%s = %d",
                BaseColumns.ID, id);
    }

    protected String buildWhereForSavedItemByServerId(long serverId) {
        return String.format(Locale.ENGLISH, "%s = %d",
                BaseColumns.SERVER_ID, serverId);
    }

    /**
     * Only exactly 1 reads as true; 0 and any other stored value read as false.
     */
    protected boolean intToBoolean(int input) {
        return 1 == input;
    }

    protected abstract ContentValues createContentValues(T item);

    protected abstract String getTable();

    protected int booleanToInt(boolean input) {
        return input ? 1 : 0;
    }

    protected Date longToDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getTime();
    }

    /**
     * A null date stays null, so the column is stored as SQL NULL and the fill methods later leave
     * that field unset.
     */
    protected Long dateToLong(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Deletes every row of this table with no where clause; for projects, the delete trigger then
     * clears their surfaces.
     */
    public void deleteAllItems(T item) {
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        writableDatabase.delete(getTable(), null, null);
    }

    public long getCount() {
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        return DatabaseUtils.queryNumEntries(readableDatabase, getTable(), null);
    }

    /**
     * DELETED matches marked_for_deletion = 1 and NORMAL matches 0. ALL returns an empty string,
     * which callers use as no filter. A null filter throws NullPointerException at the switch.
     */
    protected String buildWhereFilterByStatus(ItemStatus statusFilter) {
        String whereFilter;
        switch (statusFilter) {
            case DELETED:
                whereFilter = String.format(Locale.ENGLISH, "%s = %d",
                        BaseColumns.MARKED_FOR_DELETION, booleanToInt(true));
                break;
            case NORMAL:
                whereFilter = String.format(Locale.ENGLISH, "%s = %d",
                        BaseColumns.MARKED_FOR_DELETION, booleanToInt(false));
                break;
            case ALL:
            default:
                whereFilter = "";
                break;
        }
        return whereFilter;
    }

    public enum ItemStatus {
        NORMAL,
        DELETED,
        ALL
    }
}
