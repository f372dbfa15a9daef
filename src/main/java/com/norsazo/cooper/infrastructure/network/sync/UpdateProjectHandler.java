/*
 * Sends a project update: the form carries the shared project fields, an update action, the user
 * id and an empty title, followed by the project's own form data, and the reply counts as success
 * when it parses to a non-null project.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.project.Project;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executor;

public class UpdateProjectHandler extends ProjectJsonResponseHandler<Boolean> {
    private Project project;
    private long userId;

    public UpdateProjectHandler(Executor resultExecutor, Project project, long userId,
                                SyncResultHandler<Boolean> resultHandler) {

        super(resultExecutor, resultHandler);
        this.project = project;
        this.userId = userId;
    }

    public Map<String, String> getServiceParameters() {
        Map<String, String> serviceParams = super.getServiceParameters();
        serviceParams.put("action", "update");
        serviceParams.put("userId", String.valueOf(userId));
        serviceParams.put("title", "");
        // Added last, so any key that ProjectSerializer.toFormData also supplies replaces the
        // value put above.
        serviceParams.putAll(ProjectSerializer.toFormData(project));
        return serviceParams;
    }

    @Override
    public Boolean handleJsonBody(JsonReader in) throws IOException, ParseException {
        return ProjectSerializer.fromJson(in) != null;
    }
}
