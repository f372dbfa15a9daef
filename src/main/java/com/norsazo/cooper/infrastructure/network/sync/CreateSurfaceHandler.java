/*
 * Asks the surface service to create a surface, passing the surface and its project to
 * SurfaceSerializer for the form data, and returns the Surface parsed from the reply.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.project.Project;
import com.norsazo.cooper.project.overview.Surface;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executor;

public class CreateSurfaceHandler extends SurfaceJsonResponseHandler<Surface> {

    private Surface surface;

    private Project project;

    public CreateSurfaceHandler(Executor mainThreadExecutor, Surface surface, Project project, SyncResultHandler<Surface> resultHandler) {
        super(mainThreadExecutor, resultHandler);
        this.surface = surface;
        this.project = project;
    }

    @Override
    public Map<String, String> getServiceParameters() {
        Map<String, String> parameters = super.getServiceParameters();

        parameters.put("action", "create");
        // Entries added after the base parameters replace any that have the same key.
        parameters.putAll(SurfaceSerializer.toFormData(surface, project));

        return parameters;
    }

    @Override
    public Surface handleJsonBody(JsonReader reader) throws IOException, ParseException {
        // Reads the first object inside the result array into a new Surface; the base class closes
        // the array afterwards.
        return SurfaceSerializer.fromJson(reader);
    }

}
