package com.norsazo.cooper.infrastructure;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database helpers shared by the app's SQLite stores.
 */
public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    /**
     * Counts the rows of a table that match the selection; a null or empty selection counts all.
     */
    public static long queryNumEntries(SQLiteDatabase database, String table, String selection) {
        // The platform class has the same simple name as this one, hence the fully qualified call.
        return android.database.DatabaseUtils.queryNumEntries(database, table, selection);
    }
}
