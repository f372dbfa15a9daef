/*
 * Downloads projects from the project service with action readAll and a last-modified value,
 * mapping each object of the reply's result array to a Project. The base class builds the request
 * from getServiceParameters, calls handleJsonBody positioned inside that array, and passes the
 * list to the result handler on the main thread.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.project.Project;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class AllProjectDownloadHandler extends ProjectJsonResponseHandler<List<Project>> {

    private long lastModifiedDate;

    public AllProjectDownloadHandler(Executor mainThreadExecutor, long lastModifiedDate, SyncResultHandler<List<Project>> resultHandler) {
        super(mainThreadExecutor, resultHandler);
        this.lastModifiedDate = lastModifiedDate;
    }

    @Override
    public Map<String, String> getServiceParameters() {
        Map<String, String> parameters = super.getServiceParameters();

        parameters.put("action", "readAll");
        // Sent as the decimal string of the long, for example 0 becomes "0".
        parameters.put("lastmodified", String.valueOf(lastModifiedDate));

        return parameters;
    }

    @Override
    public List<Project> handleJsonBody(JsonReader reader) throws IOException, ParseException {
        List<Project> result = new ArrayList<>();
        while (reader.hasNext()) {
            Project p = ProjectSerializer.fromJson(reader);
            result.add(p);
        }
        return result;
    }
}
