/*
 * Reads and writes project rows and attaches each project's surfaces by querying the SurfacesDb
 * that the caller supplies. createContentValues maps a Project to columns for the base insert and
 * update. The three queries share one ten-column projection whose positions fillProjectItem reads
 * by index. Lookups by local id or server id return the first matching row or null, with surfaces
 * limited to those not marked for deletion. The list query applies the same status filter to
 * projects and to their surfaces.
 */
package com.norsazo.cooper.project.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsazo.cooper.project.Project;
import com.norsazo.cooper.project.persistence.ProjectItemsOpenHelper.ProjectsColumns;
import com.norsazo.cooper.project.persistence.ProjectItemsOpenHelper.Tables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class ProjectsDb extends BaseItemsDb<Project> {

    /**
     * Used for one surface query per loaded project; it opens its own helper on the same database
     * file.
     */
    private SurfacesDb surfaceDb;

    public ProjectsDb(Context context, SurfacesDb surfaceDb) {
        super(context);
        this.surfaceDb = surfaceDb;
    }

    @Override
    protected ContentValues createContentValues(Project project) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ProjectsColumns.CODE, project.getCode());
        contentValues.put(ProjectsColumns.DESCRIPTION, project.getDescription());
        contentValues.put(ProjectsColumns.CREATOR_NAME, project.getCreatorName());
        contentValues.put(ProjectsColumns.TITLE, project.getTitle());
        contentValues.put(ProjectsColumns.LAST_MODIFIED_DATE, dateToLong(project.getLastModifiedDate()));
        contentValues.put(ProjectsColumns.START_DATE, dateToLong(project.getStartDate()));
        contentValues.put(ProjectsColumns.SERVER_ID, project.getServerId());
        contentValues.put(ProjectsColumns.REMOTE_LAST_MODIFIED_DATE, dateToLong(project.getServerLastModifiedDate()));
        contentValues.put(ProjectsColumns.MARKED_FOR_DELETION, booleanToInt(project.isMarkedForDeletion()));

        return contentValues;
    }

    /**
     * Newest start date first. With NORMAL, both the projects and their surfaces are limited to
     * rows not marked for deletion, and ALL filters neither. The returned list is immutable.
     */
    public List<Project> getAllProjects(ItemStatus statusFilter) {
        SQLiteDatabase database = this.database.getReadableDatabase();

        // The projection order fixes the cursor indexes 0 to 9 used by fillProjectItem, so adding
        // or moving a column means changing both.
        Cursor c = database.query(Tables.PROJECTS, new String[]{
                        ProjectsColumns.ID, ProjectsColumns.CODE, ProjectsColumns.CREATOR_NAME, ProjectsColumns.DESCRIPTION,
                        ProjectsColumns.LAST_MODIFIED_DATE, ProjectsColumns.START_DATE, ProjectsColumns.TITLE,
                        ProjectsColumns.SERVER_ID, ProjectsColumns.REMOTE_LAST_MODIFIED_DATE, ProjectsColumns.MARKED_FOR_DELETION
                }, buildWhereFilterByStatus(statusFilter),
                null, null, null, Tables.PROJECTS + "." + ProjectsColumns.START_DATE + " DESC");

        try {
            // The linked map drops any repeated id and keeps the start-date ordering of the
            // query.
            Map<Long, Project> projects = Maps.newLinkedHashMap();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Long id = c.getLong(0);
                Project project = projects.get(id);
                if (project == null) {
                    project = new Project();
                    fillProjectItem(c, project);
                    // Each new project runs a separate surfaces query with the same filter, so
                    // loading N projects costs one query plus N more.
                    project.setSurfaces(surfaceDb.getAllSurfacesForProject(project.getId(), statusFilter));
                    projects.put(id, project);
                }
                c.moveToNext();
            }
            return ImmutableList.copyOf(projects.values());
        } finally {
            c.close();
        }
    }

    /**
     * Returns null when no row has this id. The project is returned whatever its deletion mark,
     * but only its unmarked surfaces are loaded.
     */
    public Project getProjectWithId(long projectId) {
        SQLiteDatabase database = this.database.getReadableDatabase();
        Cursor c = database.query(Tables.PROJECTS, new String[]{
                        ProjectsColumns.ID, ProjectsColumns.CODE, ProjectsColumns.CREATOR_NAME, ProjectsColumns.DESCRIPTION,
                        ProjectsColumns.LAST_MODIFIED_DATE, ProjectsColumns.START_DATE, ProjectsColumns.TITLE,
                        ProjectsColumns.SERVER_ID, ProjectsColumns.REMOTE_LAST_MODIFIED_DATE, ProjectsColumns.MARKED_FOR_DELETION
                }, buildWhereForSavedItemById(projectId),
                null, null, null, Tables.PROJECTS + "." + ProjectsColumns.START_DATE + " DESC");

        try {
            Project project = null;
            c.moveToFirst();
            if (!c.isAfterLast()) {
                project = new Project();
                fillProjectItem(c, project);
                project.setSurfaces(surfaceDb.getAllSurfacesForProject(project.getId(), ItemStatus.NORMAL));
            }
            return project;
        } finally {
            c.close();
        }
    }

    /**
     * The argument is matched against serverId, not id; if several rows share it, the one with the
     * latest start date is taken.
     */
    public Project getProjectWithServerId(long projectId) {
        SQLiteDatabase database = this.database.getReadableDatabase();
        Cursor c = database.query(Tables.PROJECTS, new String[]{
                        ProjectsColumns.ID, ProjectsColumns.CODE, ProjectsColumns.CREATOR_NAME, ProjectsColumns.DESCRIPTION,
                        ProjectsColumns.LAST_MODIFIED_DATE, ProjectsColumns.START_DATE, ProjectsColumns.TITLE,
                        ProjectsColumns.SERVER_ID, ProjectsColumns.REMOTE_LAST_MODIFIED_DATE, ProjectsColumns.MARKED_FOR_DELETION
                }, buildWhereForSavedItemByServerId(projectId),
                null, null, null, Tables.PROJECTS + "." + ProjectsColumns.START_DATE + " DESC");

        try {
            Project project = null;
            c.moveToFirst();
            if (!c.isAfterLast()) {
                project = new Project();
                fillProjectItem(c, project);
                project.setSurfaces(surfaceDb.getAllSurfacesForProject(project.getId(), ItemStatus.NORMAL));
            }
            return project;
        } finally {
            c.close();
        }
    }

    /**
     * Nullable columns are skipped when NULL, so the Project keeps whatever its constructor set
     * for them. marked_for_deletion is NOT NULL and is read directly, with only 1 meaning true.
     */
    private void fillProjectItem(Cursor c, Project project) {
        project.setId(c.getLong(0));
        if (!c.isNull(1)) {
            project.setCode(c.getString(1));
        }
        if (!c.isNull(2)) {
            project.setCreatorName(c.getString(2));
        }
        if (!c.isNull(3)) {
            project.setDescription(c.getString(3));
        }
        if (!c.isNull(4)) {
            project.setLastModifiedDate(longToDate(c.getLong(4)));
        }
        if (!c.isNull(5)) {
            project.setStartDate(longToDate(c.getLong(5)));
        }
        if (!c.isNull(6)) {
            project.setTitle(c.getString(6));
        }

        if (!c.isNull(7)) {
            project.setServerId(c.getLong(7));
        }
        if (!c.isNull(8)) {
            project.setServerLastModifiedDate(longToDate(c.getLong(8)));
        }
        project.setMarkedForDeletion(intToBoolean(c.getInt(9)));
    }

    @Override
    protected String getTable() {
        return Tables.PROJECTS;
    }
}
