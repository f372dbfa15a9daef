/*
 * Loads every web service data version from one JSON manifest fetched with the shared WebClient,
 * and hands the callback a map keyed first by entity name and then by language. The response
 * handler streams the manifest through readVersionsFromManifest, which reads the top-level
 * Timestamp and the CurrentContent array, builds each entry in readVersionObject and resolves its
 * file name against the manifest's folder through relativeUri. Every version from one manifest
 * shares that manifest's parsed timestamp. Each entry's language must appear in the list given at
 * construction, or the handler throws before the callback is told the load finished.
 */
package com.norsazo.cooper.dataupdate;

import android.net.Uri;
import android.util.Log;

import com.norsazo.cooper.infrastructure.network.http.DefaultJsonResponseHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentMap;

/**
 * Implementation of a WAFA manifest-based version loader for web service data versions.
 */
public class WafaVersionLoader implements DataVersionLoader {

    private static final String TAG = WafaVersionLoader.class.getSimpleName();

    /**
     * Wafa dates are formatted as <code>yyyy-MM-dd HH:mm:ss</code>.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * A data type version entity.
     */
    private class WafaVersion implements DataVersion {

        /**
         * Outer key of the result map, taken from the entry's EntityName field.
         */
        private String entityName;

        /**
         * Inner key of the result map; it must be one of the loader's configured languages, or the
         * load is aborted.
         */
        private String language;

        /**
         * Already resolved against the manifest's folder when set, so it holds a full location
         * rather than the bare name given in the manifest.
         */
        private Uri fileUri;

        /**
         * Read as a JSON number; it stays 0 when the entry has no Version field.
         */
        private int version;

        private String checksum;

        /**
         * Copied from the manifest-level Timestamp once the whole manifest has been read, in epoch
         * milliseconds, or 0 when that field is absent or can't be parsed.
         */
        private long timestamp;

        @Override
        public String getEntityName() {
            return entityName;
        }

        @Override
        public String getLanguage() {
            return language;
        }

        @Override
        public String getVersionNumber() {
            // Exposed as text to fit the interface, so a version of 3 is returned as "3".
            return String.valueOf(version);
        }

        @Override
        public String getChecksum() {
            return checksum;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String getUri() {
            final String uriString = fileUri.toString();
            // When the string starts with a slash, as a Uri with no scheme or host does, the slash
            // is dropped, so "/content/data.json" becomes "content/data.json"; a Uri with scheme
            // and host is returned unchanged.
            if (uriString.startsWith("/")) {
                return uriString.substring(1);
            } else {
                return uriString;
            }
        }

    }

    private final ImmutableList<String> dataLocalizations;

    /**
     * The WAFA static manifest file from which to load all versions.
     */
    private final Uri manifestUri;

    private final WebClient webClient;


    /**
     * The language list is copied, so later changes to the caller's list don't affect which
     * manifest entries are accepted; Guava's copy rejects null elements.
     */
    public WafaVersionLoader(List<String> languageWhitelist, Uri manifestUri, WebClient webClient) {
        this.dataLocalizations = ImmutableList.copyOf(languageWhitelist);
        this.manifestUri = manifestUri;
        this.webClient = webClient;
    }

    @Override
    public void loadWebServiceVersions(final Callback<ConcurrentMap<String, ConcurrentMap<String, DataVersion>>> callback) {

        // Filled only by the response handler; for a duplicate entity and language pair the later
        // manifest entry replaces the earlier one.
        final ConcurrentMap<String, ConcurrentMap<String, DataVersion>> result = Maps.newConcurrentMap();

        webClient.get(manifestUri.toString(), 10000, new DefaultJsonResponseHandler() {
            @Override
            public void handleJsonResponse(JsonReader jsonReader) throws IOException {
                final ImmutableList<WafaVersion> wafaVersions = readVersionsFromManifest(jsonReader);

                for (WafaVersion version : wafaVersions) {
                    // Throws IllegalArgumentException for an entry with an unconfigured language,
                    // which ends the loop and skips callback.finished; entries handled before it
                    // stay in result.
                    Preconditions.checkArgument(dataLocalizations.contains(version.language),
                            "Version encountered in manifest file for a language unknown to this configuration");

                    // putIfAbsent followed by get reuses any inner map already created for the
                    // entity, so entries for several languages collect under one entity name.
                    result.putIfAbsent(version.getEntityName(), Maps.<String, DataVersion>newConcurrentMap());
                    result.get(version.getEntityName()).put(version.language, version);
                }

                // Reached only after every entry has passed the language check.
                callback.finished(result);
            }

            @Override
            public void handleException(final Exception ex) {
                callback.failed(ex);
            }
        });
    }

    /**
     * Parses with the default locale and the device's default time zone and returns epoch
     * milliseconds; an unparseable string is logged and turned into 0 instead of failing the whole
     * load.
     */
    private long parseTimestamp(String timestamp) {
        try {
            return DATE_FORMATTER.parse(timestamp).getTime();
        } catch (ParseException ex) {
            // We were unable to parse the date.  We won't crash but we will log an error.
            Log.wtf(TAG, "The timestamp '" + timestamp + "' from the manifest couldn't be parsed.");
            return 0;
        }
    }

    private ImmutableList<WafaVersion> readVersionsFromManifest(JsonReader jsonReader) throws IOException {
        // These defaults cover a manifest that lacks either key: no versions, or a timestamp of 0.
        ImmutableList<WafaVersion> versions = ImmutableList.of();
        long timestamp = 0;

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "Timestamp":
                    final String timestampString = jsonReader.nextString();
                    timestamp = parseTimestamp(timestampString);
                    break;

                case "CurrentContent":
                    versions = readVersionsArray(jsonReader);
                    break;

                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();

        // Applied after the object is closed, so the result is the same whether Timestamp comes
        // before or after CurrentContent in the JSON.
        for (WafaVersion version : versions) {
            version.timestamp = timestamp;
        }

        return versions;
    }

    private ImmutableList<WafaVersion> readVersionsArray(JsonReader jsonReader) throws IOException {
        ImmutableList.Builder<WafaVersion> result = ImmutableList.builder();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            result.add(readVersionObject(jsonReader));
        }
        jsonReader.endArray();

        return result.build();
    }

    /**
     * Unknown keys are skipped so that extra manifest fields don't break parsing; fields missing
     * from an entry keep their null or 0 defaults.
     */
    private WafaVersion readVersionObject(JsonReader jsonReader) throws IOException {
        WafaVersion version = new WafaVersion();

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "EntityName":
                    version.entityName = jsonReader.nextString();
                    break;

                case "Language":
                    version.language = jsonReader.nextString();
                    break;

                case "ContentInstanceUniqueName":
                    // The file lives next to the manifest, so resolve its name against the manifest's folder
                    version.fileUri = relativeUri(manifestUri, jsonReader.nextString());
                    break;

                case "Version":
                    version.version = jsonReader.nextInt();
                    break;

                case "CheckSum":
                    version.checksum = jsonReader.nextString();
                    break;

                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();

        return version;
    }

    private Uri relativeUri(Uri base, String path) {
        // Start from the manifest Uri with an empty path, then append every base segment except the last one
        Uri.Builder uri = manifestUri.buildUpon().path("");

        final List<String> baseSegments = base.getPathSegments();

        // Stops one short of the end to drop the manifest's own file name, so a base with a single
        // segment contributes no folder.
        for (int i = 0; i < baseSegments.size()-1; i++) {
            uri.appendPath(baseSegments.get(i));
        }

        return uri.appendPath(path).build();
    }
}
