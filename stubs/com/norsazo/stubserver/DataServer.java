/*
 * Stands in for the app's data server (R.string.wafaDataManifestURL): the Wafa version manifest at
 * GET /data/manifest.json and the section files, packshots and datasheets beside it at
 * GET /data/<file>. By default it serves the bundled data of src/main/assets/data/ (the server runs
 * with the project root as working directory), so the app finds its data up to date. A test calls
 * publish() to put out a changed section, which the app's next web update then downloads.
 */
package com.norsazo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;

public final class DataServer extends LocalServer.Handler {

    public static final DataServer INSTANCE = new DataServer();

    private static final String MANIFEST = "manifest.json";

    private final File root = new File("src/main/assets/data");

    /**
     * Files put out by tests, served instead of the bundled ones.
     */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /**
     * The manifest as changed by publish(), or null while it is the bundled one.
     */
    private JsonObject manifest;

    /**
     * Never goes back, so every publish is newer than the one before, even after reset().
     */
    private long timestamp;

    private DataServer() {
    }

    /**
     * Serves the bundled data again.
     */
    public synchronized void reset() {
        files.clear();
        manifest = null;
    }

    /**
     * Serves content as the file fileName as it is, without touching the manifest; for example a
     * broken manifest.json.
     */
    public synchronized void put(String fileName, String content) {
        files.put(fileName, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Puts out json as the new data of the manifest section entityName (e.g. "Colours") in the
     * file fileName: the section gets the next Version and the CheckSum of json, and the manifest
     * a later Timestamp. The app takes a section as new only when both differ from what it has.
     */
    public synchronized void publish(String entityName, String fileName, String json) {
        put(fileName, json);
        if (manifest == null) {
            manifest = JsonParser.parseString(new String(read(MANIFEST), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        boolean found = false;
        for (JsonElement element : manifest.getAsJsonArray("CurrentContent")) {
            JsonObject section = element.getAsJsonObject();
            if (section.get("EntityName").getAsString().equals(entityName)) {
                section.addProperty("ContentInstanceUniqueName", fileName);
                section.addProperty("Version", section.get("Version").getAsInt() + 1);
                section.addProperty("CheckSum", md5(files.get(fileName)));
                found = true;
            }
        }
        if (!found) {
            throw new IllegalArgumentException("No section " + entityName + " in the manifest");
        }
        timestamp = Math.max(timestamp + 1000, System.currentTimeMillis());
        manifest.addProperty("Timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp)));
    }

    @Override void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/data/".length());
        byte[] body = "GET".equals(exchange.getRequestMethod()) && !name.contains("..") ? read(name) : null;
        if (body == null) {
            LocalServer.send(exchange, 404, "text/plain", ("Not found: " + name).getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".json")) {
            LocalServer.send(exchange, 200, "application/json; charset=utf-8", body);
        } else {
            LocalServer.send(exchange, 200, name.endsWith(".png") ? "image/png"
                    : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", body);
        }
    }

    /**
     * @return the file as served now, or null if there is none.
     */
    private synchronized byte[] read(String name) {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        if (name.equals(MANIFEST) && manifest != null) {
            return manifest.toString().getBytes(StandardCharsets.UTF_8);
        }
        File file = new File(root, name);
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String md5(byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
