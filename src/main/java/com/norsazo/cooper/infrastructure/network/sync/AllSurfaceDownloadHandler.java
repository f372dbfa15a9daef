/*
 * Downloads surfaces from the surface service with action readAll and no project filter, and
 * returns them in the order the reply lists them.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.project.overview.Surface;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class AllSurfaceDownloadHandler extends SurfaceJsonResponseHandler<List<Surface>> {

    public AllSurfaceDownloadHandler(Executor mainThreadExecutor, SyncResultHandler<List<Surface>> resultHandler) {
        super(mainThreadExecutor, resultHandler);
    }

    @Override
    public Map<String, String> getServiceParameters() {
        Map<String, String> parameters = super.getServiceParameters();
        // Sets or replaces the action in the map built by the base class.
        parameters.put("action", "readAll");
        return parameters;
    }

    @Override
    public List<Surface> handleJsonBody(JsonReader reader) throws IOException, ParseException {
        List<Surface> surfaces = new ArrayList<>();
        // Called just inside the result array and stops at its end, so an empty array [] gives an
        // empty list rather than null.
        while (reader.hasNext()) {
            Surface surface = SurfaceSerializer.fromJson(reader);
            surfaces.add(surface);
        }
        return surfaces;
    }

}
