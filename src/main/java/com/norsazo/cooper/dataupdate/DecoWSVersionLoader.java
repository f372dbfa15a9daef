package com.norsazo.cooper.dataupdate;

import com.norsazo.cooper.infrastructure.network.http.DefaultJsonResponseHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of a DECO web service querying for versions.
 */
public class DecoWSVersionLoader implements DataVersionLoader {

    /**
     * Configuration access points for the DECO WS version loader.
     */
    public interface Configuration {

        /**
         * Returns the URL for querying DECO versions in the given language.
         *
         * @param language the language tag of the language to return the version control URL for
         * @return the DECO version control URL for the given language tag
         */
        String getVersionControlURLForLanguage(String language);

    }

    /**
     * A DECO version entity, including the data type name, language and version details.
     */
    private class DecoVersion implements DataVersion {

        private String dataType;

        private String language;

        private String version;

        private String serviceURI;

        @Override
        public String getEntityName() {
            return dataType;
        }

        @Override
        public String getLanguage() {
            return language;
        }

        @Override
        public String getVersionNumber() {
            return version;
        }

        @Override
        public String getUri() {
            return serviceURI;
        }

        @Override
        public String getChecksum() {
            // Not provided by DECO
            return null;
        }

        @Override
        public long getTimestamp() {
            // Not provided by DECO
            return 0;
        }

    }

    private final ImmutableList<String> dataLocalizations;

    private final Configuration config;

    private final WebClient webClient;

    public DecoWSVersionLoader(List<String> dataLocalizations, Configuration config, WebClient webClient) {
        this.dataLocalizations = ImmutableList.copyOf(dataLocalizations);
        this.config = config;
        this.webClient = webClient;
    }

    @Override
    public void loadWebServiceVersions(final Callback<ConcurrentMap<String, ConcurrentMap<String, DataVersion>>> callback) {

        // Result map is shared by every per-language response handler, so it must tolerate
        // concurrent writes; each data type maps to its own language-to-version map.
        final ConcurrentMap<String, ConcurrentMap<String, DataVersion>> result = Maps.newConcurrentMap();

        // Counts requests still outstanding; finished fires only once it drops back to zero, after
        // the last language has answered.
        // Starts at one as a hold for the loop itself, released once every request has been issued.
        final AtomicInteger loadingCount = new AtomicInteger(1);

        for (final String language : dataLocalizations) {

            // Incremented before the request is issued so a fast response cannot take the count to
            // zero while later languages are still to be queued.
            loadingCount.incrementAndGet();

            final String versionControlURLForLanguage = config.getVersionControlURLForLanguage(language);

            // Ten second timeout per language request.
            webClient.get(versionControlURLForLanguage, 10000, new DefaultJsonResponseHandler() {
                @Override
                public void handleJsonResponse(JsonReader jsonReader) throws IOException {

                    for (DecoVersion version : readVersionsArray(jsonReader)) {
                        version.language = language;

                        // putIfAbsent then get keeps the inner map unique even when two languages
                        // add the same data type at once.
                        result.putIfAbsent(version.dataType, Maps.<String,DataVersion>newConcurrentMap());
                        result.get(version.dataType).put(language, version);
                    }

                    // A failed request never decrements, so one failure means finished is never
                    // called; failed may be called once per failing language.
                    if (loadingCount.decrementAndGet() == 0) {
                        callback.finished(result);
                    }
                }

                @Override
                public void handleException(Exception ex) {
                    callback.failed(ex);
                }
            });
        }

        if (loadingCount.decrementAndGet() == 0) {
            callback.finished(result);
        }
    }

    /**
     * Expects a JSON array of version objects; an empty array yields an empty list.
     */
    private ImmutableList<DecoVersion> readVersionsArray(JsonReader jsonReader) throws IOException {
        ImmutableList.Builder<DecoVersion> result = ImmutableList.builder();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            result.add(readVersionObject(jsonReader));
        }
        jsonReader.endArray();

        return result.build();
    }

    /**
     * Unknown keys are skipped; a missing Key leaves dataType null, which then becomes a null map
     * key in the caller.
     */
    private DecoVersion readVersionObject(JsonReader jsonReader) throws IOException {
        DecoVersion version = new DecoVersion();

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "Key":
                    version.dataType = jsonReader.nextString();
                    break;

                case "ServiceUrl":
                    version.serviceURI = jsonReader.nextString();
                    break;

                case "Version":
                    version.version = jsonReader.nextString();
                    break;

                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();

        return version;
    }
}
