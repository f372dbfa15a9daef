package com.norsazo.cooper.infrastructure.network.sync;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Handles the JSON response from our REST Project service (our web service).
 *
 * @param <T> The type inside {@link SyncResultHandler}.
 */
public abstract class ProjectJsonResponseHandler<T> extends JsonSyncResponseHandler<T> {

    /**
     * Constructs a project sync class that will handle the JSON as given by our REST installation
     * of services.
     *
     * @param mainThreadExecutor The executor for the main thread
     * @param resultHandler      The {@link SyncResultHandler}
     */
    public ProjectJsonResponseHandler(Executor mainThreadExecutor, SyncResultHandler<T> resultHandler) {
        super(mainThreadExecutor, resultHandler);
    }

    @Override
    public Map<String, String> getServiceParameters() {
        // A new map is made on each call, so subclasses can add or replace entries without
        // affecting other requests.
        Map<String, String> parameters = new Hashtable<String, String>();

        // Common parameters for all project requests
        parameters.put("successURL", "/paintspec/services/project.jsp");
        parameters.put("failURL", "/paintspec/services/project.jsp");

        return parameters;
    }

    /**
     * Parse the object from JSON (by using the {@link com.google.gson.stream.JsonReader}) and return it.
     *
     * {@inheritDoc}
     */
    @Override
    public abstract T handleJsonBody(JsonReader reader) throws IOException, ParseException;
}
