package com.norsazo.cooper.infrastructure.network.sync;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;

/**
 * Abstract class for parsing a sync result from JSON. May be used to override behaviour.
 *
 * @param <T> The result object we want.
 */
public abstract class JsonSyncResultParser<T> {

    // These are the values that we expect in JSON, but can be overridden by using subclasses.
    private boolean success;
    /**
     * Stays null unless the JSON has a "message" key.
     */
    private String message;
    private T value;

    /**
     * Was the result a success?
     *
     * @return boolean successful
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Set whether the result is successful or not.
     *
     * @param success true if success
     */
    protected void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Get the message
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set the message
     *
     * @param message The message
     */
    protected void setMessage(String message) {
        this.message = message;
    }

    /**
     * Get the Value
     *
     * @return the value
     */
    public T getValue() {
        return value;
    }

    /**
     * Set the value
     *
     * @param value The value
     */
    protected void setValue(T value) {
        this.value = value;
    }

    /**
     * Parses the JSON as given by the Rest service. Will assign to the values as given by the
     * JSON by the service.
     *
     * @param reader The JSON reader
     *
     * @throws IOException    On IO error
     * @throws ParseException If object cannot be parsed
     */
    public void parseJsonResult(JsonReader reader) throws IOException, ParseException {
        // Expects the envelope to be a single JSON object; anything else makes beginObject throw.
        reader.beginObject();

        // Unknown keys are skipped
        while (reader.hasNext()) {
            String name = reader.nextName();

            // Keys are matched without regard to case, and the flag is true only for the string
            // "true", in any case.
            if ("success".equalsIgnoreCase(name)) {
                setSuccess("true".equalsIgnoreCase(reader.nextString()));
            }
            else if ("message".equalsIgnoreCase(name)) {
                setMessage(reader.nextString());
            }
            else if ("result".equalsIgnoreCase(name)) {
                // If "result" appears before "success", it is still parsed in full; success is
                // checked only after the whole object is read.
                setValue(getResult(reader));
            }
            else {
                // Unknown keys must be skipped so the reader stays in line with the next name.
                reader.skipValue();
            }
        }

        reader.endObject();
    }

    /**
     * Get the result object by deserialising the contents of the reader.
     *
     * @param reader The {@link JsonReader}
     *
     * @return The result object
     *
     * @throws IOException    If error deserialising
     * @throws ParseException If error deserialising
     */
    protected abstract T getResult(JsonReader reader) throws IOException, ParseException;
}
