package com.norsazo.cooper.infrastructure.network.sync;

import android.util.Log;

import com.norsazo.cooper.infrastructure.network.http.DefaultJsonResponseHandler;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * This class works in a similar way to a {@link android.os.AsyncTask}. The handler will be called
 * on the UI thread.
 *
 * The purpose of this class is to handle the JSON format for our services that is given below.
 *
 * <code>
 *     {
 *         "success": "true",
 *         "number": "0",
 *         "result": [ {
 *             "id": "8749",
 *             "projectTitle": "test_1",
 *             "projectCode": "t001",
 *             "projectStartDate": "2009-06-18 00:00:00",
 *             "projectDescription": "description",
 *             "customer": "myCustomer"
 *         } ]
 *     }
 * </code>
 *
 * @param <T> The class type we will be expecting
 */
public abstract class JsonSyncResponseHandler<T> extends com.norsazo.cooper.infrastructure.network.http.DefaultJsonResponseHandler {

    /**
     * The {@link Executor} used to deliver results on the main thread.
     */
    private final Executor mainThreadExecutor;

    /**
     * The result handler to call when have processed our results or else if we cannot.
     */
    private final SyncResultHandler<T> resultHandler;

    /**
     * A common, consistent way of handling results from our syncing implementations.
     *
     * @param <T>
     */
    public interface SyncResultHandler<T> {

        /**
         * Method called to indicate success.
         *
         * @param result The result of the sync.
         */
        public void handleResult(T result);

        /**
         * Method called to indicate failure to sync.
         */
        public void onError();
    }

    /**
     * Interface that allows the swapping over of a different error handling system.
     */
    public interface ErrorHandler {

        /**
         * Called on failure with the result handler of the wrapped response handler.
         *
         * @param errorHandler The wrapped result handler
         */
        void onError(SyncResultHandler<?> errorHandler);
    }

    /**
     * Constructs a sync response handler to be used by sync providers.
     *
     * @param mainThreadExecutor The executor to use for the main thread.
     * @param resultHandler      The result handler we will send result data to.
     */
    public JsonSyncResponseHandler(Executor mainThreadExecutor, SyncResultHandler<T> resultHandler) {
        this.mainThreadExecutor = mainThreadExecutor;
        this.resultHandler = resultHandler;
    }

    @Override
    public final void handleException(Exception e) {
        // The tag comes from the runtime class, so the log shows the concrete handler that failed.
        Log.e(getClass().getSimpleName(), "Error getting sync data from server", e);
        // We need to ensure that the result handler is called on main thread.
        mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; wrapped handlers send this call to their ErrorHandler.
                resultHandler.onError();
            }
        });
    }

    @Override
    public final void handleJsonResponse(JsonReader reader) throws IOException, ParseException {
        // The reader is closed in every case, including when parsing throws or the server reports
        // a failure.
        try {
            // The "result" array is handed to handleJsonBody by overriding getResult.
            final JsonSyncResultParser<T> parser = new JsonSyncResultParser<T>() {
                @Override
                protected T getResult(JsonReader reader) throws IOException, ParseException {
                    // Start the array
                    reader.beginArray();
                    // Get this constructed object
                    T constructed = handleJsonBody(reader);
                    // Must end the array, as subclasses will only process array values.
                    reader.endArray();
                    // Returns after the array is closed, so the outer parser can go on to the
                    // other keys of the envelope.
                    return constructed;
                }
            };

            // This will move through the JSON doing whatever it is told to do by the implementation of
            // JsonSyncResultParser.parseJsonResult()
            parser.parseJsonResult(reader);

            // A missing "success" key leaves the flag false, so the response is treated as a
            // failure and the message may be null.
            if (!parser.isSuccess()) {
                // The server reported a failure.
                throw new IOException(parser.getMessage());
            } else {
                // Pass the parsed value back on the main thread.
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The value is read when the runnable runs; if there was no "result" key
                        // it is null.
                        resultHandler.handleResult(parser.getValue());
                    }
                });
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Gets the parameters to send to the web server when requesting our synced data. This is then
     * used to build our HTTP request.
     *
     * @return Map of parameter keys and values.
     */
    public abstract Map<String, String> getServiceParameters();

    /**
     * Handles the JSON returned from the response. This code should go through the {@link JsonReader}
     * to map the data to the class type. Typically would use a deserialiser to handle this and
     * simply move the scanner position along.
     *
     * <code>
     * <pre>
     * return DeserialiserClass.fromJson(reader);
     * </pre>
     * </code>
     *
     * @param reader The JSON reader.
     * @return Object requested
     * @throws IOException    On error
     * @throws ParseException On error
     */
    public abstract T handleJsonBody(JsonReader reader) throws IOException, ParseException;

    /**
     * Returns a version of this response handler that uses an alternative error handling
     * mechanism. Subclasses must account for this as they will be dealing with the per-call
     * result handling.
     *
     * @param errorHandler The new {@link ErrorHandler} for error handling.
     * @return JsonSyncResponseHandler
     */
    public JsonSyncResponseHandler<T> wrapWithAlternateErrorHandling(ErrorHandler errorHandler) {
        // The wrapper shares this handler's executor, parameters and body parsing, and changes
        // only where errors are sent.
        return new ErrorHandlingJsonSyncResponseHandler<>(this, errorHandler);
    }

    /**
     * Subclass of {@link JsonSyncResponseHandler} that can support alternative error
     * handling mechanisms.
     *
     * @param <T> SyncResultHandler type
     */
    private static class ErrorHandlingJsonSyncResponseHandler<T> extends JsonSyncResponseHandler<T> {

        /**
         * The response handler we are wrapping.
         */
        private final JsonSyncResponseHandler<T> wrappedResponseHandler;

        /**
         * Creates a new wrapper response handler.
         *
         * @param wrappedResponseHandler The response handler to wrap
         * @param errorHandler           The alternative error handler we will use
         */
        public ErrorHandlingJsonSyncResponseHandler(JsonSyncResponseHandler<T> wrappedResponseHandler,
                                                    final ErrorHandler errorHandler) {
            // The executor and result handler are read from the wrapped instance before it is
            // stored, because super must be called first.
            super(wrappedResponseHandler.mainThreadExecutor, new SyncResultHandler<T>() {
                @Override
                public void handleResult(T result) {
                    // Results are passed straight through to the wrapped result handler.
                    wrappedResponseHandler.resultHandler.handleResult(result);
                }

                @Override
                public void onError() {
                    // Errors go to the alternative error handler, given the wrapped result handler.
                    errorHandler.onError(wrappedResponseHandler.resultHandler);
                }
            });

            // Stored after super returns; the anonymous handler above refers to the constructor
            // parameter, not this field.
            this.wrappedResponseHandler = wrappedResponseHandler;
        }

        @Override
        public final T handleJsonBody(JsonReader reader) throws IOException, ParseException {
            // Hand the logic of handling the JSON response from the wrapped response handler (the one
            // that really contains the logic of how to handle the result)
            return wrappedResponseHandler.handleJsonBody(reader);
        }

        @Override
        public final Map<String, String> getServiceParameters() {
            // Get the parameters from the wrapped response handler so we only have one place to
            // define what parameters to use.
            return wrappedResponseHandler.getServiceParameters();
        }
    }
}
