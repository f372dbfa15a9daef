/*
 * Asks the project service to create a project for a user from the project's form data, and
 * returns the Project parsed from the reply.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.project.Project;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executor;

public class CreateProjectHandler extends ProjectJsonResponseHandler<Project> {

    private Project project;
    private long userId;

    public CreateProjectHandler(Executor mainThreadExecutor, Project project, long userId, SyncResultHandler<Project> resultHandler) {
        super(mainThreadExecutor, resultHandler);
        this.project = project;
        this.userId = userId;
    }

    @Override
    public Map<String, String> getServiceParameters() {
        Map<String, String> parameters = super.getServiceParameters();
        parameters.put("action", "create");
        parameters.put("userId", String.valueOf(userId));
        // The form data carries id only if the project already has a server id, and sends the
        // start date as yyyy-MM-dd.
        parameters.putAll(ProjectSerializer.toFormData(project));
        return parameters;
    }

    @Override
    public Project handleJsonBody(JsonReader reader) throws IOException, ParseException {
        // Parses the first object in the result array into a new Project, separate from the one
        // that was sent.
        return ProjectSerializer.fromJson(reader);
    }

}
