/*
 * Sends an update for an existing surface, posting an update action, an empty title and the
 * surface's form data built together with its parent project, and reports success as a Boolean.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.project.Project;
import com.norsazo.cooper.project.overview.Surface;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executor;

public class UpdateSurfaceHandler extends SurfaceJsonResponseHandler<Boolean> {

    private Surface surface;
    private Project parent;

    public UpdateSurfaceHandler(Executor resultExecutor, Surface surface, Project parent,
                                SyncResultHandler<Boolean> resultHandler) {

        super(resultExecutor, resultHandler);

        this.surface = surface;
        this.parent = parent;
    }

    public Map<String, String> getServiceParameters() {
        Map<String, String> serviceParams = super.getServiceParameters();
        serviceParams.put("action", "update");
        serviceParams.put("title", "");
        serviceParams.putAll(SurfaceSerializer.toFormData(surface, parent));
        return serviceParams;
    }

    @Override
    public Boolean handleJsonBody(JsonReader in) throws IOException, ParseException {
        // The parsed surface is discarded; the reply counts as successful only when the reader has
        // no further value after the surface object, and a malformed reply ends in an exception
        // instead.
        SurfaceSerializer.fromJson(in);
        return !in.hasNext();
    }
}
