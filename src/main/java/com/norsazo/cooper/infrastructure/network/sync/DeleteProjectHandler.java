/*
 * Deletes a project on the server by its server id for a user, and reports true when the reply's
 * result array holds one empty object.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executor;

public class DeleteProjectHandler extends ProjectJsonResponseHandler<Boolean> {

    private long projectServerId;
    private long userId;

    public DeleteProjectHandler(Executor mainThreadExecutor, long projectServerId, long userId, SyncResultHandler<Boolean> resultHandler) {
        super(mainThreadExecutor, resultHandler);
        this.projectServerId = projectServerId;
        this.userId = userId;
    }

    @Override
    public Map<String, String> getServiceParameters() {
        Map<String, String> parameters = super.getServiceParameters();

        parameters.put("action", "delete");
        parameters.put("id", String.valueOf(projectServerId));
        parameters.put("userId", String.valueOf(userId));
        // These replace the project.jsp URLs that the base class puts under the same keys.
        parameters.put("successURL", "/paintspec/services/delete.jsp");
        parameters.put("failURL", "/paintspec/services/delete.jsp");

        return parameters;
    }

    @Override
    public Boolean handleJsonBody(JsonReader reader) throws IOException, ParseException {
        // Expects an empty object first: [{}] gives true and [{},{}] gives false. If the reply's
        // success is not true, the base class throws an IOException instead of delivering this
        // value.
        reader.beginObject();
        reader.endObject();
        // If we have no more data in the json stream, we must have successfully deleted, else false
        return !reader.hasNext();
    }
}
