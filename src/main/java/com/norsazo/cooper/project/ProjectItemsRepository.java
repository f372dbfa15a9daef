/*
 * Wraps ProjectsDb with project-level operations: listing by item status, saves that stamp the
 * last-modified date, and a two-step delete. In that delete, removeProject only flags and re-saves
 * an item, and removeProjectFromDB actually deletes it. Every call goes through the one injected
 * database handle.
 */
package com.norsazo.cooper.project;

import com.norsazo.cooper.project.persistence.BaseItemsDb;
import com.norsazo.cooper.project.persistence.ProjectsDb;
import com.google.common.primitives.Ints;

import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ProjectItemsRepository {

    private final ProjectsDb database;

    @Inject
    public ProjectItemsRepository(ProjectsDb database) {
        this.database = database;
    }

    public boolean containsProjects() {
        return database.getCount() > 0;
    }

    public int getSavedItemsCount() {
        // saturatedCast clamps a count above Integer.MAX_VALUE to that maximum instead of wrapping
        // it to a negative int.
        return Ints.saturatedCast(database.getCount());
    }

    public List<Project> getAllProjects() {
        return database.getAllProjects(BaseItemsDb.ItemStatus.NORMAL);
    }

    public List<Project> getAllDeletedProjects() {
        return database.getAllProjects(BaseItemsDb.ItemStatus.DELETED);
    }

    public boolean isProjectSaved(Project item) {
        return database.containsItem(item);
    }

    public void addProject(Project item) {
        updateProjectTimeStamp(item);
        database.insertItem(item);
    }

    public void updateProject(Project item) {
        updateProjectTimeStamp(item);
        database.updateItem(item);
    }

    /**
     * Unlike addProject and updateProject, this path leaves the item's last-modified date
     * unchanged.
     */
    public void updateOrAddProject(Project item) {
        if (database.containsItem(item)) {
            database.updateItem(item);
        } else {
            database.insertItem(item);
        }
    }

    private void updateProjectTimeStamp(Project item) {
        item.setLastModifiedDate(Calendar.getInstance().getTime());
    }

    /**
     * Soft delete: the item is re-stamped, flagged for deletion and written back with updateItem,
     * so its row stays in the database.
     */
    public void removeProject(Project item) {
        updateProjectTimeStamp(item);
        item.setMarkedForDeletion(true);
        database.updateItem(item);
    }

    public void removeProjects(List<Project> items) {
        for(Project m : items) {
            removeProject(m);
        }
    }

    public boolean removeProjectFromDB(Project item) {
        return database.deleteItem(item);
    }

    /**
     * Stops at the first item whose delete returns false, so earlier items stay deleted and later
     * ones are never attempted. An empty list returns true.
     */
    public boolean removeProjectsFromDB(List<Project> items) {
        for(Project m : items) {
            if(!removeProjectFromDB(m)) {
                return false;
            }
        }
        return true;
    }

    public void deleteAllProjects() {
        database.deleteAllItems(new Project());
    }

    protected String getTag() {
        return ProjectItemsRepository.class.getSimpleName();
    }

    public Project findProjectWithId(long id) {
        return database.getProjectWithId(id);
    }

    public Project findProjectWithServerId(long serverId) {
        return database.getProjectWithServerId(serverId);
    }
}
