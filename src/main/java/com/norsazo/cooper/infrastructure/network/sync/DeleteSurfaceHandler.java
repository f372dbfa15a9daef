/*
 * Deletes a surface on the server by its server id for a user, and reports true when the reply's
 * result array holds a single empty object.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executor;

public class DeleteSurfaceHandler extends SurfaceJsonResponseHandler<Boolean> {

    private long surfaceServerId;
    private long userId;

    public DeleteSurfaceHandler(Executor mainThreadExecutor, long surfaceServerId, long userId, SyncResultHandler<Boolean> resultHandler) {
        super(mainThreadExecutor, resultHandler);
        this.surfaceServerId = surfaceServerId;
        this.userId = userId;
    }

    @Override
    public Map<String, String> getServiceParameters() {
        Map<String, String> parameters = super.getServiceParameters();

        parameters.put("action", "delete");
        parameters.put("id", String.valueOf(surfaceServerId));
        parameters.put("userId", String.valueOf(userId));
        // Success and failure point at different pages here, deletespec.jsp and success.jsp, and
        // they replace any base-class values under the same keys.
        parameters.put("successURL", "/paintspec/services/deletespec.jsp");
        parameters.put("failURL", "/paintspec/services/success.jsp");

        return parameters;
    }

    @Override
    public Boolean handleJsonBody(JsonReader reader) throws IOException, ParseException {
        // Same rule as for projects: [{}] yields true and [{},{}] yields false. A reply without
        // success true is never delivered, because the base class throws instead.
        reader.beginObject();
        reader.endObject();
        // If we have no more data in the json stream, we must have successfully deleted, else false
        return !reader.hasNext();
    }
}
