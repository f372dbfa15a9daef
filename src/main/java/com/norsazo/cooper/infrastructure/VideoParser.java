package com.norsazo.cooper.infrastructure;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.List;

/**
 * Reads the videos data: an array of Vimeo video ids, e.g. ["76979871","12345"].
 */
public class VideoParser {

    /**
     * Ids stay strings, as in the data, rather than being parsed to numbers.
     */
    public List<String> readVideoIds(JsonReader reader) throws IOException {
        return JsonParsing.readStringArray(reader);
    }
}
