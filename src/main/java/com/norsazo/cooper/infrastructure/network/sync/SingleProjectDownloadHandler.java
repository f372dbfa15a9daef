/*
 * Request handler that reads one project by its server id: it adds a read action and the id to the
 * base service parameters and parses the response body into a single Project.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.project.Project;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executor;

public class SingleProjectDownloadHandler extends ProjectJsonResponseHandler<Project>
{
    private long projectServerId;

    public SingleProjectDownloadHandler(Executor successExecutor, long projectServerId, SyncResultHandler<Project> callBack) {
        super(successExecutor, callBack);
        this.projectServerId = projectServerId;
    }

    /**
     * Writes into the map from the base class, so that map must be modifiable; the id is sent as
     * its decimal string.
     */
    @Override
    public Map<String, String> getServiceParameters() {
        Map<String, String> serviceParameters = super.getServiceParameters();
        serviceParameters.put("action", "read");
        serviceParameters.put("id", String.valueOf(this.projectServerId));
        return serviceParameters;
    }

    @Override
    public Project handleJsonBody(JsonReader reader) throws IOException, ParseException {
        return ProjectSerializer.fromJson(reader);
    }
}
