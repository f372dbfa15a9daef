/*
 * Reads and writes surface rows, each tied to a project through projectId. createContentValues
 * maps a Surface for the base insert and update. The query methods share an eight-column
 * projection that fillSurfaceItem reads by position. Lists are ordered by last modified date,
 * newest first, and can be narrowed by project and by deletion status. Single lookups return null
 * when the id is absent.
 */
package com.norsazo.cooper.project.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsazo.cooper.project.overview.Surface;
import com.norsazo.cooper.project.persistence.ProjectItemsOpenHelper.SurfacesColumns;
import com.norsazo.cooper.project.persistence.ProjectItemsOpenHelper.Tables;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SurfacesDb extends BaseItemsDb<Surface> {

    public SurfacesDb(Context context) {
        super(context);
    }

    @Override
    protected ContentValues createContentValues(Surface surface) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SurfacesColumns.NAME, surface.getName());
        contentValues.put(SurfacesColumns.PATH, surface.getPath());
        contentValues.put(SurfacesColumns.PRODUCT_CODE, surface.getPaintingSystemId());
        contentValues.put(SurfacesColumns.LAST_MODIFIED_DATE, dateToLong(surface.getLastModifiedDate()));
        contentValues.put(SurfacesColumns.PROJECT_ID, surface.getProjectId());
        contentValues.put(SurfacesColumns.SERVER_ID, surface.getServerId());
        contentValues.put(SurfacesColumns.MARKED_FOR_DELETION, booleanToInt(surface.isMarkedForDeletion()));

        return contentValues;
    }

    /**
     * Joins the two conditions with AND only when the status filter is not empty. For project 7
     * and DELETED this gives "projectId = 7 AND marked_for_deletion = 1"; for ALL it gives just
     * "projectId = 7".
     */
    private String buildWhereForSavedSurfaceByProjectId(long projectId, ItemStatus statusFilter) {
        String projectIdWhere = String.format(Locale.ENGLISH, "%s = %d", SurfacesColumns.PROJECT_ID, projectId);
        String statusWhere = buildWhereFilterByStatus(statusFilter);
        return statusWhere.isEmpty() ? projectIdWhere : projectIdWhere + " AND " + statusWhere;
    }

    /**
     * ProjectsDb calls this for each project it loads; the result is a new mutable ArrayList,
     * which is empty when the project has no matching surfaces.
     */
    public List<Surface> getAllSurfacesForProject(long projectId, ItemStatus statusFilter) {
        SQLiteDatabase database = this.database.getReadableDatabase();

        // The column order here sets cursor indexes 0 to 7, which fillSurfaceItem reads by
        // position.
        Cursor c = database.query(Tables.SURFACES, new String[]{
                        SurfacesColumns.ID, SurfacesColumns.NAME, SurfacesColumns.PATH, SurfacesColumns.PRODUCT_CODE,
                        SurfacesColumns.SERVER_ID, SurfacesColumns.PROJECT_ID, SurfacesColumns.LAST_MODIFIED_DATE,
                        SurfacesColumns.MARKED_FOR_DELETION}, buildWhereForSavedSurfaceByProjectId(projectId, statusFilter),
                null, null, null, Tables.SURFACES + "." + SurfacesColumns.LAST_MODIFIED_DATE + " DESC");

        try {
            // The id-keyed map keeps the surfaces in query order, most recently modified first.
            Map<Long, Surface> surfacesMap = Maps.newLinkedHashMap();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Long id = c.getLong(0);
                Surface surface = surfacesMap.get(id);
                if (surface == null) {
                    surface = new Surface();
                    fillSurfaceItem(c, surface);
                    surfacesMap.put(id, surface);
                }
                c.moveToNext();
            }
            return new ArrayList<>(surfacesMap.values());
        } finally {
            c.close();
        }
    }

    /**
     * Returns surfaces of every project with the given status; ALL passes an empty selection and
     * so returns every row.
     */
    public List<Surface> getAllSurfacesWithStatus(ItemStatus statusFilter) {
        SQLiteDatabase database = this.database.getReadableDatabase();

        Cursor c = database.query(Tables.SURFACES, new String[]{
                        SurfacesColumns.ID, SurfacesColumns.NAME, SurfacesColumns.PATH, SurfacesColumns.PRODUCT_CODE,
                        SurfacesColumns.SERVER_ID, SurfacesColumns.PROJECT_ID, SurfacesColumns.LAST_MODIFIED_DATE,
                        SurfacesColumns.MARKED_FOR_DELETION}, buildWhereFilterByStatus(statusFilter),
                null, null, null, Tables.SURFACES + "." + SurfacesColumns.LAST_MODIFIED_DATE + " DESC");

        try {
            Map<Long, Surface> surfacesMap = Maps.newLinkedHashMap();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Long id = c.getLong(0);
                Surface surface = surfacesMap.get(id);
                if (surface == null) {
                    surface = new Surface();
                    fillSurfaceItem(c, surface);
                    surfacesMap.put(id, surface);
                }
                c.moveToNext();
            }
            return new ArrayList<>(surfacesMap.values());
        } finally {
            c.close();
        }
    }

    /**
     * No ordering is given because id is the primary key, so at most one row matches. Returns null
     * when none does, and returns the surface whatever its deletion mark.
     */
    public Surface getSurfaceWithId(long surfaceId) {
        SQLiteDatabase database = this.database.getReadableDatabase();
        Cursor c = database.query(Tables.SURFACES, new String[]{
                        SurfacesColumns.ID, SurfacesColumns.NAME, SurfacesColumns.PATH, SurfacesColumns.PRODUCT_CODE,
                        SurfacesColumns.SERVER_ID, SurfacesColumns.PROJECT_ID, SurfacesColumns.LAST_MODIFIED_DATE,
                        SurfacesColumns.MARKED_FOR_DELETION}, buildWhereForSavedItemById(surfaceId),
                null, null, null, null);

        try {
            Surface surface = null;
            c.moveToFirst();
            if (!c.isAfterLast()) {
                surface = new Surface();
                fillSurfaceItem(c, surface);
            }
            return surface;
        } finally {
            c.close();
        }
    }

    /**
     * NULL columns leave the Surface's field untouched, so a surface with no stored projectId
     * keeps its default; only a stored 1 in marked_for_deletion sets it true.
     */
    private void fillSurfaceItem(Cursor c, Surface surface) {
        surface.setId(c.getLong(0));
        if (!c.isNull(1)) {
            surface.setName(c.getString(1));
        }
        if (!c.isNull(2)) {
            surface.setPath(c.getString(2));
        }
        if (!c.isNull(3)) {
            surface.setPaintingSystemId(c.getString(3));
        }
        if (!c.isNull(4)) {
            surface.setServerId(c.getLong(4));
        }
        if (!c.isNull(5)) {
            surface.setProjectId(c.getLong(5));
        }
        if (!c.isNull(6)) {
            surface.setLastModifiedDate(longToDate(c.getLong(6)));
        }
        surface.setMarkedForDeletion(intToBoolean(c.getInt(7)));
    }

    @Override
    protected String getTable() {
        return Tables.SURFACES;
    }
}
