/*
 * Converts ProductAvailability to and from JSON with Gson's streaming reader and writer. The JSON
 * object has a "groups" section, mapping each group name to an array of strings, and a
 * "colourAvailability" section, mapping each colour name to an array of product codes. In memory
 * the second section is held inverted, as product code to colour name. readProductAvailability
 * sends each section to its helper, and writeProductAvailability regroups the inverted map before
 * writing both sections through the same writer helper.
 */
package com.norsazo.cooper.infrastructure;

import android.util.Log;

import com.norsazo.product.ProductAvailability;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class ProductAvailabilityParser {

    private static final String TAG = ProductAvailabilityParser.class.getSimpleName();

    public ProductAvailability readProductAvailability(JsonReader reader) throws IOException {

        // Both start empty so that a missing section yields an empty collection rather than null;
        // unknown keys are skipped, and a repeated key replaces the earlier result.
        ImmutableSetMultimap<String, String> availabilityGroups = ImmutableSetMultimap.of();
        ImmutableMap<String, String> colourAvailability = ImmutableMap.of();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "groups":
                    availabilityGroups = readProductAvailabilityGroupsObject(reader);
                    break;
                case "colourAvailability":
                    colourAvailability = readColourAvailabilityGroupsObject(reader);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return new ProductAvailability(availabilityGroups, colourAvailability);
    }

    private ImmutableSetMultimap<String, String> readProductAvailabilityGroupsObject(JsonReader reader) throws IOException {

        ImmutableSetMultimap.Builder<String, String> availabilityGroups = ImmutableSetMultimap.builder();
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // A set multimap drops repeated strings within a group, so ["A","A"] is stored once.
            availabilityGroups.putAll(name, JsonParsing.readStringArray(reader));
        }
        reader.endObject();

        return availabilityGroups.build();
    }

    private ImmutableMap<String, String> readColourAvailabilityGroupsObject(JsonReader reader) throws IOException {

        Map<String, String> productCodeToColourNameMap = Maps.newHashMap();
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            // Read all the product codes for this colour.
            for (String productCode : JsonParsing.readStringArray(reader)) {
                // put returns the previous colour, so a code listed under two colours ends up with
                // the later one: {"Red":["P1"],"Blue":["P1"]} maps P1 to Blue and logs Blue and
                // Red.
                String existingColourName = productCodeToColourNameMap.put(
                        productCode, name);

                if (existingColourName != null) {
                    String errorMessage = "Duplicate colour availability specified for product '" +
                                          productCode + "' - " + name + " and " +
                                          existingColourName;
                    Log.e(TAG, errorMessage);
                }
            }
        }
        reader.endObject();
        // The HashMap has no defined order, so the written colourAvailability section may list
        // colours in a different order from the input.
        return ImmutableMap.copyOf(productCodeToColourNameMap);
    }

    public void writeProductAvailability(JsonWriter writer,
                                         ProductAvailability availability) throws IOException {
        writer.beginObject();
        writeNamedGroupsSection(writer, "groups",
                                availability.getAvailabilityGroups().asMap());
        writeNamedGroupsSection(writer, "colourAvailability",
                                getColourAvailabilityMap(availability));
        writer.endObject();
    }

    private void writeNamedGroupsSection(JsonWriter writer,
                                         String name,
                                         ImmutableMap<String, Collection<String>> map) throws IOException {
        // Writes "name": {group: [values], ...} and is shared by both sections, so they have the
        // same shape on output.
        writer.name(name).beginObject();
        for (String groupName : map.keySet()) {
            writer.name(groupName);
            JsonParsing.writeStringArray(writer, map.get(groupName));
        }
        writer.endObject();
    }

    private ImmutableMap<String, Collection<String>> getColourAvailabilityMap(
            ProductAvailability availability) {

        ImmutableSetMultimap.Builder<String, String> availabilityGroups =
                ImmutableSetMultimap.builder();

        for (Map.Entry<String, String> codeToColour :
                availability.getColourAvailability().entrySet()) {
            // Swapping key and value groups product codes by colour again, so P1→Blue and P2→Blue
            // become Blue: [P1, P2], the shape the reader expects.
            availabilityGroups.put(codeToColour.getValue(), codeToColour.getKey());
        }

        return availabilityGroups.build().asMap();
    }
}
