/*
 * Downloads one surface by its server id: the request posts the shared surface form fields plus a
 * read action and the id, and the JSON reply body is parsed into a single Surface by
 * SurfaceSerializer.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.project.overview.Surface;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executor;

public class SingleSurfaceDownloadHandler extends SurfaceJsonResponseHandler<Surface> {
    private long surfaceServerId;

    public SingleSurfaceDownloadHandler(Executor resultExecutor, long surfaceServerId, SyncResultHandler<Surface> resultHandler) {
        super(resultExecutor, resultHandler);
        this.surfaceServerId = surfaceServerId;
    }

    /**
     * Each call starts from a new map built by the base class, so calling this again, such as for
     * a retry, shares no state with an earlier call.
     */
    public Map<String, String> getServiceParameters() {
        Map<String, String> serviceParams = super.getServiceParameters();
        serviceParams.put("action", "read");
        serviceParams.put("id", String.valueOf(this.surfaceServerId));
        return serviceParams;
    }

    @Override
    public Surface handleJsonBody(JsonReader in) throws IOException, ParseException {
        return SurfaceSerializer.fromJson(in);
    }
}
