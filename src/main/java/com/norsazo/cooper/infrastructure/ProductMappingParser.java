package com.norsazo.cooper.infrastructure;

import com.google.common.collect.Maps;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Map;

/**
 * Reads the painting-system mapping: an object from painting-system id to product code, e.g.
 * {"PS1":"P1","PS2":"P7"}.
 */
public class ProductMappingParser {

    /**
     * Reads one JSON object of string values, e.g. {"PS1":"P1"} gives PS1 → P1.
     */
    public Map<String, String> readProductMappingMap(JsonReader reader) throws IOException {
        Map<String, String> mapping = Maps.newHashMap();
        reader.beginObject();
        while (reader.hasNext()) {
            // If a name appears twice, the later value wins. A number is read as its string form;
            // null, an array or an object throws.
            mapping.put(reader.nextName(), reader.nextString());
        }
        reader.endObject();
        return mapping;
    }
}
