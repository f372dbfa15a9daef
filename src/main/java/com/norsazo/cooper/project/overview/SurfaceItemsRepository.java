/*
 * Keeps surfaces in SurfacesDb and reads them back by project, by id or as a count. Every
 * operation goes straight to the database. addSurface, updateSurface and removeSurface first set
 * the last-modified date to now. Removal is normally soft: the surface is flagged and updated,
 * while removeSurfaceFromDB deletes the row outright. Dagger builds one shared instance through
 * the injected constructor.
 */
package com.norsazo.cooper.project.overview;

import com.norsazo.cooper.project.Project;
import com.norsazo.cooper.project.persistence.BaseItemsDb;
import com.norsazo.cooper.project.persistence.SurfacesDb;
import com.google.common.primitives.Ints;

import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SurfaceItemsRepository {

    private final SurfacesDb database;

    @Inject
    public SurfaceItemsRepository(SurfacesDb itemDatabase) {
        this.database = itemDatabase;
    }

    public boolean containsProjects() {
        return database.getCount() > 0;
    }

    public int getItemCount() {
        // Ints.saturatedCast clamps the count into int range, so a count of 3,000,000,000 becomes
        // Integer.MAX_VALUE instead of wrapping to a negative number.
        return Ints.saturatedCast(database.getCount());
    }

    public List<Surface> getAllSurfacesForProject(Project project) {
        return database.getAllSurfacesForProject(project.getId(), BaseItemsDb.ItemStatus.NORMAL);
    }

    public List<Surface> getAllDeletedSurfacesForProject(Project project) {
        return database.getAllSurfacesForProject(project.getId(), BaseItemsDb.ItemStatus.DELETED);
    }

    public boolean isSurfaceSaved(Surface surface) {
        return database.containsItem(surface);
    }

    public void addSurface(Surface surface) {
        updateSurfaceTimeStamp(surface);
        database.insertItem(surface);
    }

    public void updateSurface(Surface surface) {
        updateSurfaceTimeStamp(surface);
        database.updateItem(surface);
    }

    /**
     * Chooses insert or update by asking the database whether it already holds the surface; unlike
     * addSurface and updateSurface, this path leaves the last-modified date unchanged.
     */
    public void updateOrAddSurface(Surface surface) {
        if (database.containsItem(surface)) {
            database.updateItem(surface);
        } else {
            database.insertItem(surface);
        }
    }

    private void updateSurfaceTimeStamp(Surface surface) {
        surface.setLastModifiedDate(Calendar.getInstance().getTime());
    }

    /**
     * Soft delete: the surface stays stored, flagged for deletion and re-dated through updateItem,
     * and the method returns true whatever the update does.
     */
    public boolean removeSurface(Surface surface) {
        updateSurfaceTimeStamp(surface);
        surface.setMarkedForDeletion(true);
        database.updateItem(surface);

        return true;
    }

    public boolean removeSurfaceFromDB(Surface surface) {
        return database.deleteItem(surface);
    }

    /**
     * Stops at the first surface whose removal reports false; since removeSurface returns true,
     * every listed surface is processed, and an empty list yields true.
     */
    public boolean removeSurfaces(List<Surface> surfacesToRemove) {
        boolean success = true;
        for (Surface surface : surfacesToRemove) {
            if (!removeSurface(surface)) {
                success = false;
                break;
            }
        }
        return success;
    }

    public void deleteAllSurfaces() {
        database.deleteAllItems(new Surface());
    }

    protected String getTag() {
        return SurfaceItemsRepository.class.getSimpleName();
    }

    public Surface findSurfaceWithId(long surfaceId) {
        return database.getSurfaceWithId(surfaceId);
    }
}
