/*
 * Static helpers that read and write a flat JSON array of strings with Gson's streaming reader and
 * writer. The private constructor keeps the class from being instantiated.
 */
package com.norsazo.cooper.infrastructure;

import com.google.common.collect.Lists;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

final class JsonParsing {

    private JsonParsing() {
    }

    /**
     * The reader must be positioned at the start of an array. An empty array gives an empty list,
     * and numeric elements come back as their text. A JSON null or a nested value makes nextString
     * throw.
     */
    static List<String> readStringArray(JsonReader jsonReader) throws IOException {
        List<String> strings = Lists.newArrayList();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            strings.add(jsonReader.nextString());
        }
        jsonReader.endArray();
        return strings;
    }

    static JsonWriter writeStringArray(JsonWriter jsonWriter, Collection<String> strings) throws IOException {
        jsonWriter.beginArray();
        for (String s : strings) {
            jsonWriter.value(s);
        }
        // Returns the writer from endArray so further writes can be chained.
        return jsonWriter.endArray();
    }


}
