/*
 * Reads JSON resources through JsonFileAccess on the network executor and hands a reader to a
 * caller's handler. request queues a task on the executor. The task refuses HTTP URLs, calls
 * executeJsonRequest, and logs how long the load took. executeJsonRequest opens the reader, gives
 * it to the handler and closes it. Errors from opening, handling or closing go to the handler's
 * handleException, not to the caller of request.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.base.JsonFileAccess;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.network.http.JsonResponseHandler;
import com.google.common.base.Stopwatch;
import com.google.gson.stream.JsonReader;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Allows reading JSON files from the file system on the network executor. HTTP URLs are rejected.
 */
@Singleton
public class JsonClient {

    private final JsonFileAccess json;
    private final Executor executor;

    @Inject
    public JsonClient(@Threading.Network Executor executor,
               JsonFileAccess jsonFileAccess) {
        this.json = jsonFileAccess;
        this.executor = executor;
    }

    public void request(String url, final JsonResponseHandler responseHandler) {
        request(url, -1, responseHandler);
    }

    public void request(final String url, int timeoutInMillis, final JsonResponseHandler responseHandler) {

        // Returns as soon as the task is queued; the handler is called later, on whatever thread
        // the network executor uses.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Stopwatch stopwatch = Stopwatch.createStarted();
                // The check runs inside the task, so the IllegalArgumentException is thrown on the
                // executor's thread and not to the caller of request, and the handler is not
                // called.
                if (Uris.isUrlAnHttpRequest(url))
                    throw new IllegalArgumentException("The JsonClient cannot do HTTP calls. Consider using the WebClient instead");

                executeJsonRequest(url, responseHandler);
                // This is reached whenever the URL check passes, even when the request fails,
                // because executeJsonRequest catches every Exception.
                Logger.getLogger("JsonClient").info("Took " + stopwatch + " to load url " + url);
            }
        });
    }

    /**
     * Being protected, this can be overridden by a subclass; it always runs on the executor's
     * thread.
     */
    protected void executeJsonRequest(String url, JsonResponseHandler responseHandler) {
        try {
            final JsonReader jsonReader = json.openJsonReader(url);
            // The inner finally closes the reader whether the handler returns or throws.
            try {
                responseHandler.handleJsonResponse(jsonReader);
            } finally {
                jsonReader.close();
            }
        } catch (Exception e) {
            // Catching Exception means a failure inside the handler's own parsing is passed back
            // to the same handler through handleException.
            responseHandler.handleException(e);
        }
    }
}
