package com.norsazo.base;

import com.google.common.base.Charsets;
import com.google.common.io.Closeables;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.inject.Inject;

/**
 * Common access approach for JSON files.
 */
public class JsonFileAccess {
    /**
     * A single Gson instance is reused for every read; it keeps no state between calls.
     */
    private final Gson gson = new Gson();
    private final FileSystemAccess fileSystem;

    @Inject
    public JsonFileAccess(FileSystemAccess fileSystem) {
        this.fileSystem = fileSystem;
    }

    /**
     * Reads the JSON file into an object graph using the given type information,
     * throwing an exception if the file is not present (or is corrupt, etc).
     *
     * See {@link #readOptionalJson(String, TypeToken)} for more details.
     */
    public <T> T readRequiredJson(final String filename, final TypeToken<T> typeToken) {
        // Any failure, including a missing file, an IO error or a Gson parse error, is wrapped
        // into an unchecked exception that names the file.
        try {
            return readOptionalJson(filename, typeToken);
        } catch (Exception e) {
            throw new RuntimeException(String.format("Could not open json file %s", filename), e);
        }
    }

    /**
     * Reads the JSON file into an object graph using the given type information,
     * throwing an exception if the file is not present (or is corrupt, etc).
     *
     * See {@link #readOptionalJson(String, TypeToken)} for more details.
     */
    public <T> T readRequiredJson(String filename, Class<T> type) {
        return readRequiredJson(filename, TypeToken.get(type));
    }

    /**
     * Reads the JSON file into an object graph using the given type information.
     *
     * @return null if the file does not contain any JSON.
     */
    public <T> T readOptionalJson(String filename, TypeToken<T> typeToken) throws IOException {
        // The reader is opened before the try, so if opening throws there is nothing to close.
        Reader reader = getReader(filename);
        try {
            // Gson returns null for a file holding no JSON, which is the null this method
            // documents.
            return gson.fromJson(reader, typeToken.getType());
        } finally {
            // Passing true swallows IOException on close, so a close failure never hides the parse
            // result or an exception already thrown.
            Closeables.close(reader, true);
        }
    }

    /**
     * Returns a JSON reader for the json file.
     * The reader must be closed by the caller.
     */
    public JsonReader openJsonReader(String filename) throws IOException {
        return new JsonReader(getReader(filename));
    }

    /**
     * Returns a reader for the json file, reads from the internal storage area
     */
    private Reader getReader(String filename) throws IOException {
        // Files are always decoded as UTF-8 whatever the platform default charset is.
        return new BufferedReader(new InputStreamReader(fileSystem.openFileInput(filename), Charsets.UTF_8));
    }

    private Writer getWriter(String filename) throws IOException {
        // Files are always encoded as UTF-8, matching getReader so written files read back the
        // same.
        return new BufferedWriter(new OutputStreamWriter(fileSystem.openFileOutput(filename), Charsets.UTF_8));
    }

    /**
     * Opens a writer for saving a JSON file
     *
     * @param filename The JSON file to write to
     * @throws IOException Thrown if file writing fails
     */
    public JsonWriter openJsonWriter(String filename) throws IOException {
        return new JsonWriter(getWriter(filename));
    }

    /**
     * Try to delete a JSON file
     */
    public boolean deleteJsonFile(String filename) {
        return fileSystem.deleteFile(filename);
    }

}
