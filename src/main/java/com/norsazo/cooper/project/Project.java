package com.norsazo.cooper.project;

import com.norsazo.cooper.project.overview.Surface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user's project. Strings default to empty, never null, because they are sent as form values;
 * the surface list is always a mutable list of its own.
 */
public class Project extends BaseModel {

    /**
     * Strings start empty rather than null so they can be sent as form values without checks.
     */
    private String title = "";
    private String code = "";
    private String creatorName = "";
    private String description = "";
    /**
     * Unlike the strings, the start date has no default and stays null until set.
     */
    private Date startDate;
    /**
     * Modification date last seen on the server, or null if the project was never synced.
     */
    private Date serverLastModifiedDate;
    /**
     * Starts empty, so hasSurfaces() is false for a new project.
     */
    private List<Surface> surfaces = new ArrayList<Surface>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = nonNull(title);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = nonNull(code);
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = nonNull(creatorName);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = nonNull(description);
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getServerLastModifiedDate() {
        return serverLastModifiedDate;
    }

    public void setServerLastModifiedDate(Date serverLastModifiedDate) {
        this.serverLastModifiedDate = serverLastModifiedDate;
    }

    /**
     * Returns the project's own list, so changes made through it change the project.
     */
    public List<Surface> getSurfaces() {
        return surfaces;
    }

    /**
     * The given list is copied, so an immutable list can be passed.
     */
    public void setSurfaces(List<Surface> surfaces) {
        // Null gives an empty list. The copy keeps later changes to the caller's list away from
        // this project.
        this.surfaces = surfaces == null ? new ArrayList<Surface>() : new ArrayList<Surface>(surfaces);
    }

    public boolean hasSurfaces() {
        return !surfaces.isEmpty();
    }

    public void addSurface(Surface surface) {
        surfaces.add(surface);
    }

    /**
     * Maps null to the empty string, which keeps every string field of this class non-null.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
