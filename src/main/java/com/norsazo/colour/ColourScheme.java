/*
 * Models a colour scheme as a grid of integer colour ids held row by row, and converts sets of
 * schemes to and from a JSON array through Gson's streaming reader and writer. The parser builds
 * each scheme through the builder and groups the schemes into lists keyed by an integer source.
 * Writing walks the same map back out with the same field names, omitting null fields, so a
 * read-write round trip keeps them null. A scheme's kind comes from its row count, and its
 * category falls back to a name for that kind when none was stored. The row grid can also be
 * flattened or read column by column as stripes.
 */
package com.norsazo.colour;

import com.norsazo.saveditems.Saveable;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColourScheme implements Saveable {

    public enum SchemeType {
        STRIPE_CARD,
        HAND_PICKED
    }

    private String name;
    private String category;
    private String imageURL;
    private String hqImageURL;
    /**
     * The outer list holds rows in stored order and each inner list holds the colour ids of one
     * row; the builder passes the caller's list in directly, so later changes to that list show
     * through here.
     */
    private List<List<Integer>> coloursByRow;

    private ColourScheme() {
    }

    private ColourScheme(String name, String category, String imageURL, String hqImageURL, List<List<Integer>> coloursByRow) {
        this.name = name;
        this.category = category;
        this.imageURL = imageURL;
        this.hqImageURL = hqImageURL;
        this.coloursByRow = coloursByRow;
    }

    /**
     * Classifies by row count alone, whatever the row lengths: 0 to 3 rows give HAND_PICKED, and 4
     * or more give STRIPE_CARD.
     */
    public SchemeType getSchemeType() {
        // The stripe card has 4 rows
        if (coloursByRow.size() < 4) {
            return SchemeType.HAND_PICKED;
        } else {
            return SchemeType.STRIPE_CARD;
        }
    }

    public String getSchemeCategory(){
        // An empty category string counts as absent, so a scheme read with an empty category and
        // three rows reports hand_picked.
        if (category != null && category.length() > 0) {
            return category;
        } else {
            switch(getSchemeType()) {
                case STRIPE_CARD:
                    return "stripes";
                case HAND_PICKED:
                    return "hand_picked";
                // Not reached with the two current enum values; a SchemeType added without a case
                // here makes this return null.
                default:
                    return null;
            }
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("type", getSchemeCategory())
                .add("colours", getCoordinatingColourIdsByRow()).toString();
    }

    /*
    * Coordinating colours as a single list, row after row:
    * [ [1,2,3], [1,4,6] ] -> [1,2,3,1,4,6]
     */
    public List<Integer> getCoordinatingColourIdsByRow() {
        // Concatenates the rows in order, so row lengths may differ; for example [[5],[7,8]] gives
        // [5,7,8].
        List<Integer> colourIdList = Lists.newArrayList();
        for (List<Integer> row : coloursByRow) {
            colourIdList.addAll(row);
        }
        return colourIdList;
    }
    
    /*
    * Coordinating colours ordered by stripe:
    * [ [1,1,2], [2,4,3], [3,6,5] ]
    */
    public List<List<Integer>> getCoordinatingColourIdsByStripe() {
        // The first row fixes the number of stripes; an empty grid yields an empty list rather
        // than failing.
        int rows = coloursByRow.size();
        int columns = 0;
        if (rows > 0) {
            columns = coloursByRow.get(0).size();
        }
        
        List<List<Integer>> coloursByStripe = new ArrayList<>();
        // One list per column is created up front so the loop below can append to stripe j by
        // index.
        for (int i = 0;i < columns;i++) {
            coloursByStripe.add(new ArrayList<Integer>());
        }
        
        for (int i = 0;i < rows;i++) {
            for (int j = 0;j < columns;j++) {
                // Transposes the grid, so [[1,2,3],[1,4,6]] gives [[1,1],[2,4],[3,6]]. Every row
                // must hold at least as many ids as the first row, or get(j) throws
                // IndexOutOfBoundsException; extra ids in longer rows are left out.
                coloursByStripe.get(j).add(coloursByRow.get(i).get(j));
            }
        }
        
        return coloursByStripe;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getHQImageURL() {
        return hqImageURL;
    }


    /**
     * Builder class for ColourScheme
     */

    public static class ColourSchemeBuilder {
        private String name;
        private String category;
        private String imageURL;
        private String hqImageURL;
        private List<List<Integer>> coloursByRow;

        public ColourSchemeBuilder name(String name) {
            this.name = name;
            return this;
        }

        public ColourSchemeBuilder category(String category) {
            this.category = category;
            return this;
        }

        public ColourSchemeBuilder imageURL(String imageURL) {
            this.imageURL = imageURL;
            return this;
        }

        public ColourSchemeBuilder hqImageURL(String hqImageURL) {
            this.hqImageURL = hqImageURL;
            return this;
        }

        /**
         * Keeps the given list reference rather than a copy, and every scheme built afterwards
         * from this builder shares it.
         */
        public ColourSchemeBuilder coloursByRow(List<List<Integer>> coloursByRow) {
            this.coloursByRow = coloursByRow;
            return this;
        }

        /**
         * No field is required and unset fields become null; a scheme built without coloursByRow
         * throws NullPointerException from getSchemeType and the colour getters.
         */
        public ColourScheme build() {
            return new ColourScheme(name, category, imageURL, hqImageURL, coloursByRow);
        }
    }


    /**
     * Reads and writes colour schemes as JSON
     */

    public static class ColourSchemeParser {
        /**
         * The same key constants are used for both reading and writing, so the two directions stay
         * symmetric for round trips.
         */
        private static final String SCHEMES_FIELD = "schemes";
        private static final String SOURCE_FIELD = "source";
        private static final String NAME_FIELD = "name";
        private static final String CATEGORY_FIELD = "category";
        private static final String COLOURS_FIELD = "colours";
        private static final String IMAGE_FIELD = "image";
        private static final String HQ_IMAGE_FIELD = "hqimages";


        /**
         * Expects a top-level array of scheme-set objects and consumes all of it. Each set is
         * stored under its source number, so a later set with the same source replaces an earlier
         * one, and an empty array gives an empty map.
         */
        public Map<Integer, List<ColourScheme>> readColourSchemeMap(JsonReader reader) throws IOException {

            HashMap<Integer, List<ColourScheme>> schemeSets = new HashMap<Integer, List<ColourScheme>>();

            reader.beginArray();
            while(reader.hasNext())
            {
                readSchemeSet(reader, schemeSets);
            }
            reader.endArray();

            return schemeSets;
        }

        private void readSchemeSet(JsonReader reader, HashMap<Integer, List<ColourScheme>> schemeSets) throws IOException {
            reader.beginObject();
            Integer source = null;
            List<ColourScheme> schemes = null;
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case SOURCE_FIELD:
                        // nextInt fails on a non-integer source value, and that failure aborts the
                        // whole read.
                        source = reader.nextInt();
                        break;
                    case SCHEMES_FIELD:
                        schemes = readColourSchemes(reader);
                        break;
                    default:
                        // Unknown keys are skipped together with their whole value, nested arrays
                        // included, so extra fields in the file are tolerated.
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();

            // A set that lacks either its source or its schemes array is dropped without error; a
            // schemes array that is present but empty is still stored.
            if (source != null && schemes != null) {
                schemeSets.put(source, schemes);
            }
        }

        private List<ColourScheme> readColourSchemes(JsonReader reader) throws IOException {
            List<ColourScheme> results = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                results.add(readColourScheme(reader));
            }
            reader.endArray();
            return results;
        }

        /**
         * Keys may come in any order and may be absent. A missing key leaves that builder field
         * null, and a repeated key keeps its last value.
         */
        private ColourScheme readColourScheme(JsonReader reader) throws IOException {
            ColourSchemeBuilder builder = new ColourSchemeBuilder();

            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case NAME_FIELD:
                        builder.name(reader.nextString());
                        break;
                    case CATEGORY_FIELD:
                        builder.category(reader.nextString());
                        break;
                    case COLOURS_FIELD:
                        builder.coloursByRow(readColourArray(reader));
                        break;
                    case IMAGE_FIELD:
                        builder.imageURL(reader.nextString());
                        break;
                    case HQ_IMAGE_FIELD:
                        builder.hqImageURL(reader.nextString());
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();

            return builder.build();
        }

        private List<List<Integer>> readColourArray(JsonReader reader) throws IOException {
            List<List<Integer>> coloursArray = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                // The capacity of 3 is only an initial size hint; rows of any length are read.
                List<Integer> row = Lists.newArrayListWithCapacity(3);
                reader.beginArray();
                while (reader.hasNext()) {
                    row.add(reader.nextInt());
                }
                reader.endArray();
                coloursArray.add(row);
            }
            reader.endArray();

            return coloursArray;
        }

        /**
         * Emits one object per map entry in the map's own iteration order, which for a HashMap
         * need not match the order in which the sets were read.
         */
        public void writeColourSchemes(JsonWriter writer, Map<Integer, List<ColourScheme>> schemeSets) throws IOException {
            writer.beginArray();
            for(Map.Entry<Integer, List<ColourScheme>> schemeSet : schemeSets.entrySet()) {
                writeSchemeSet(writer, schemeSet.getKey(), schemeSet.getValue());
            }
            writer.endArray();
        }

        private void writeSchemeSet(JsonWriter writer, int source, List<ColourScheme> schemes) throws IOException {
            writer.beginObject();

            writer.name(SOURCE_FIELD);
            writer.value(source);

            writer.name(SCHEMES_FIELD);
            // Resolves to the private List overload below, not to the public Map method of the
            // same name.
            writeColourSchemes(writer, schemes);

            writer.endObject();
        }

        private void writeColourSchemes(JsonWriter writer, List<ColourScheme> colourSchemeList) throws IOException {
            writer.beginArray();
            for (ColourScheme colourScheme : colourSchemeList) {
                writeColourScheme(writer, colourScheme);
            }
            writer.endArray();
        }

        /**
         * Reads the scheme's private fields directly instead of the getters, so the stored
         * category is written rather than the fallback from getSchemeCategory; null fields are
         * left out instead of being written as JSON null.
         */
        private void writeColourScheme(JsonWriter writer, ColourScheme colourScheme) throws IOException {
            writer.beginObject();

            if (colourScheme.name != null) {
                writer.name(NAME_FIELD);
                writer.value(colourScheme.name);
            }
            if (colourScheme.category != null) {
                writer.name(CATEGORY_FIELD);
                writer.value(colourScheme.category);
            }
            if (colourScheme.coloursByRow != null) {
                writer.name(COLOURS_FIELD);
                writeColoursArray(writer, colourScheme.coloursByRow);
            }
            if (colourScheme.imageURL != null) {
                writer.name(IMAGE_FIELD);
                writer.value(colourScheme.imageURL);
            }
            if (colourScheme.hqImageURL != null) {
                writer.name(HQ_IMAGE_FIELD);
                writer.value(colourScheme.hqImageURL);
            }
            writer.endObject();
        }

        private void writeColoursArray(JsonWriter writer, List<List<Integer>> coloursArray) throws IOException {
            writer.beginArray();
            for (List<Integer> row : coloursArray) {
                writer.beginArray();
                for (Integer colourNumber : row) {
                    // intValue unboxes each id, so a null entry in a row throws
                    // NullPointerException.
                    writer.value(colourNumber.intValue());
                }
                writer.endArray();
            }
            writer.endArray();
        }

    }

}
