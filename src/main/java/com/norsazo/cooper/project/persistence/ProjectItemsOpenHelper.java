/*
 * Defines the SQLite file that holds projects and their surfaces, along with the table and column
 * names the Db classes share. It also builds the schema the first time the file is opened.
 * SQLiteOpenHelper calls onCreate only when the database file does not yet exist, so the
 * statements there run once for version 1.
 */
package com.norsazo.cooper.project.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ProjectItemsOpenHelper extends SQLiteOpenHelper {

    // Database definitions
    private static final String DATABASE_NAME = "project_items.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Table names are package-visible so the Db classes can pass them to queries and order-by
     * clauses.
     */
    interface Tables {
        String PROJECTS = "projects";
        String SURFACES = "surfaces";
    }

    private interface Triggers {
        String PROJECT_ITEM_SURFACE_DELETE = "project_item_surface_delete";
    }

    private interface References {
        /**
         * Produces the column constraint "REFERENCES projects(id)", which is appended to the
         * surfaces projectId column.
         */
        String PROJECT_ID = "REFERENCES " + Tables.PROJECTS + "(" + BaseColumns.ID + ")";
    }

    /**
     * These columns exist in both tables, which lets BaseItemsDb build id, server id and deletion
     * filters without knowing the table.
     */
    interface BaseColumns {
        String ID = "id";
        String SERVER_ID = "serverId";
        String LAST_MODIFIED_DATE = "last_modified_date";
        String MARKED_FOR_DELETION = "marked_for_deletion";
    }

    interface ProjectsColumns extends BaseColumns {
        String TITLE = "title";
        String CODE = "code";
        String CREATOR_NAME = "creator_name";
        String DESCRIPTION = "description";
        String START_DATE = "start_date";
        String REMOTE_LAST_MODIFIED_DATE = "remote_last_modified_date";
    }

    interface SurfacesColumns extends BaseColumns {
        String PROJECT_ID = "projectId";
        String NAME = "name";
        String PATH = "path";
        String PRODUCT_CODE = "product_code";
    }

    ProjectItemsOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // title is NOT NULL, so inserting a project without a title throws SQLException, which
        // insertItem catches and logs; dates are stored as epoch milliseconds in INTEGER columns.
        database.execSQL("CREATE TABLE " + Tables.PROJECTS + " ("
                + ProjectsColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ProjectsColumns.TITLE + " TEXT NOT NULL,"
                + ProjectsColumns.CODE + " TEXT,"
                + ProjectsColumns.CREATOR_NAME + " TEXT,"
                + ProjectsColumns.DESCRIPTION + " TEXT,"
                + ProjectsColumns.LAST_MODIFIED_DATE + " INTEGER,"
                + ProjectsColumns.START_DATE + " INTEGER,"
                + ProjectsColumns.SERVER_ID + " INTEGER,"
                + ProjectsColumns.REMOTE_LAST_MODIFIED_DATE + " INTEGER,"
                + ProjectsColumns.MARKED_FOR_DELETION + " INTEGER NOT NULL"
                + ")");

        // AUTOINCREMENT ids are never reused, so the id of a deleted surface cannot later point to
        // a new row.
        database.execSQL("CREATE TABLE " + Tables.SURFACES + " ("
                + SurfacesColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SurfacesColumns.NAME + " TEXT NOT NULL,"
                + SurfacesColumns.PATH + " TEXT,"
                + SurfacesColumns.PRODUCT_CODE + " TEXT,"
                + SurfacesColumns.SERVER_ID + " INTEGER,"
                + SurfacesColumns.PROJECT_ID + " INTEGER " + References.PROJECT_ID + ","
                + SurfacesColumns.LAST_MODIFIED_DATE + " INTEGER,"
                + SurfacesColumns.MARKED_FOR_DELETION + " INTEGER NOT NULL"
                + ")");

        // After a project row is deleted, every surface whose projectId equals that row's id is
        // deleted too. This covers both deleteItem and deleteAllItems on projects.
        database.execSQL("CREATE TRIGGER " + Triggers.PROJECT_ITEM_SURFACE_DELETE
                + " AFTER DELETE ON " + Tables.PROJECTS + " BEGIN"
                + " DELETE FROM " + Tables.SURFACES
                + " WHERE " + Tables.SURFACES + "." + SurfacesColumns.PROJECT_ID + "=old." + ProjectsColumns.ID + ";"
                + " END;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
