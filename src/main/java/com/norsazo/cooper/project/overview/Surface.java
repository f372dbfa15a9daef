package com.norsazo.cooper.project.overview;

import com.norsazo.cooper.project.BaseModel;

/**
 * A surface of a project with its chosen painting system. The project id is the local project
 * row id once stored, but the server's project id while it comes straight from a server reply.
 */
public class Surface extends BaseModel {

    private String name = "";
    /**
     * The wizard answers, PHP-serialized by SurfacePathSerializer.
     */
    private String path = "";
    /**
     * Empty while no painting system has been chosen.
     */
    private String paintingSystemId = "";
    /**
     * 0 until set.
     */
    private long projectId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null is stored as the empty string, like the other string fields, so the getters never
        // return null.
        this.name = name == null ? "" : name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPaintingSystemId() {
        return paintingSystemId;
    }

    public void setPaintingSystemId(String paintingSystemId) {
        this.paintingSystemId = paintingSystemId == null ? "" : paintingSystemId;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
