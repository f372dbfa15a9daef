/*
 * Downloads the surfaces of one project: the request carries the project's server id, and the
 * reply is filtered and relinked to the local project.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.project.Project;
import com.norsazo.cooper.project.overview.Surface;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class AllSurfacesFromProjectDownloadHandler extends SurfaceJsonResponseHandler<List<Surface>> {

    private Project project;

    public AllSurfacesFromProjectDownloadHandler(Executor mainThreadExecutor, Project p, SyncResultHandler<List<Surface>> resultHandler) {
        super(mainThreadExecutor, resultHandler);
        this.project = p;
    }

    @Override
    public Map<String, String> getServiceParameters() {
        Map<String, String> parameters = super.getServiceParameters();
        parameters.put("action", "readAll");
        // Needs a project with a server id; the server-side id, not the local one, selects the
        // surfaces.
        parameters.put("projectId", String.valueOf(project.getServerId()));
        return parameters;
    }

    @Override
    public List<Surface> handleJsonBody(JsonReader reader) throws IOException, ParseException {
        List<Surface> surfaces = new ArrayList<>();
        while (reader.hasNext()) {
            Surface surface = SurfaceSerializer.fromJson(reader);
            // Surfaces of any other server project are dropped, and kept ones get the local
            // project id; for example, with server id 8749 and local id 3, a projectId of 8749
            // becomes 3.
            if (surface.getProjectId() == project.getServerId().longValue()) {
                surface.setProjectId(project.getId());
                surfaces.add(surface);
            }
        }
        return surfaces;
    }

}
