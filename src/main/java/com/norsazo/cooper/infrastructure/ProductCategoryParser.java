/*
 * Converts a tree of product categories between JSON and CategoryEntry objects using Gson's
 * streaming reader and writer. Reading starts from a top-level array and recurses through
 * readCategoryEntry for each object and its ArrayOfChildEntries. Writing mirrors that recursion
 * from one root entry and always emits a one-element array. Both directions use the same key
 * constants, so a tree written here reads back with the same shape.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.product.CategoryEntry;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ProductCategoryParser {

    /**
     * Key names shared by reader and writer; matching is exact and case-sensitive, except that the
     * reader also accepts the id under its upper-case spelling.
     */
    @SuppressWarnings("HardCodedStringLiteral") private static final String JSON_CATEGORY_NAME = "Name";
    @SuppressWarnings("HardCodedStringLiteral") private static final String JSON_CHILD_CATEGORY_ARRAY = "ArrayOfChildEntries";
    @SuppressWarnings("HardCodedStringLiteral") private static final String JSON_PRODUCT_ID_ARRAY = "ArrayOfProductIDs";
    @SuppressWarnings("HardCodedStringLiteral") private static final String JSON_ID = "Id";

    /**
     * Returns null for an empty array and the entry itself when the array holds one object. With
     * more objects it returns a new unnamed entry holding every top-level object as children in
     * file order; for example, three top-level objects give a root with three children.
     */
    public CategoryEntry readProductCategories(JsonReader jsonReader) throws IOException {

        CategoryEntry rootCategoryEntry = null;
        jsonReader.beginArray();

        if (jsonReader.hasNext()) {
            CategoryEntry readEntry = readCategoryEntry(jsonReader);

            // several top-level entries are wrapped in an unnamed root entry
            if (jsonReader.hasNext()) {
                rootCategoryEntry = new CategoryEntry();
                rootCategoryEntry.addChildEntry(readEntry);

                while (jsonReader.hasNext()) {
                    rootCategoryEntry.addChildEntry(readCategoryEntry(jsonReader));
                }
            } else {
                rootCategoryEntry = readEntry;
            }
        }

        jsonReader.endArray();

        return rootCategoryEntry;

    }

    @SuppressWarnings("HardCodedStringLiteral")
    private CategoryEntry readCategoryEntry(JsonReader jsonReader) throws IOException {
        CategoryEntry categoryEntry = new CategoryEntry();
        jsonReader.beginObject();

        // Fields may appear in any order. JSON_ID.toUpperCase() gives "ID", so both "Id" and "ID"
        // set the id. A null id, product list or child list falls through to skipValue, as does
        // any unknown key, which keeps the reader positioned on the next name.
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            if (key.equals(JSON_CATEGORY_NAME)) {
                categoryEntry.setName(jsonReader.nextString());
            } else if ((key.equals(JSON_ID) || key.equals(JSON_ID.toUpperCase())) && jsonReader.peek() != JsonToken.NULL) {
                categoryEntry.setId(jsonReader.nextString());
            } else if (key.equals(JSON_PRODUCT_ID_ARRAY) && jsonReader.peek() != JsonToken.NULL) {
                categoryEntry.setProductCodes(JsonParsing.readStringArray(jsonReader));
            } else if (key.equals(JSON_CHILD_CATEGORY_ARRAY) && jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    categoryEntry.addChildEntry(readCategoryEntry(jsonReader));
                }
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }

        jsonReader.endObject();

        return categoryEntry;
    }

    /**
     * Puts the whole tree in a one-element array, and readProductCategories turns that single
     * element back into the root. An unnamed wrapper root therefore reads back as an unnamed entry
     * with the same children.
     */
    public void writeProductCategories(JsonWriter jsonWriter, CategoryEntry rootCategoryEntry) throws IOException {
        jsonWriter.beginArray();
        writeCategoryEntry(jsonWriter, rootCategoryEntry);
        jsonWriter.endArray();
    }

    @SuppressWarnings("HardCodedStringLiteral")
    private void writeCategoryEntry(JsonWriter jsonWriter, CategoryEntry categoryEntry) throws IOException {
        jsonWriter.beginObject();

        // A null name or id and an empty product or child list are left out rather than written as
        // null or []. getProductCodes and getChildEntries must return non-null collections for the
        // isEmpty checks.
        if (categoryEntry.getName() != null) {
            jsonWriter.name(JSON_CATEGORY_NAME).value(categoryEntry.getName());
        }
        
        if (!categoryEntry.getProductCodes().isEmpty()) {
            jsonWriter.name(JSON_PRODUCT_ID_ARRAY);
            JsonParsing.writeStringArray(jsonWriter, categoryEntry.getProductCodes());
        }
        
        if (categoryEntry.getId() != null) {
            jsonWriter.name(JSON_ID).value(categoryEntry.getId());
        }
        
        if (!categoryEntry.getChildEntries().isEmpty()) {
            jsonWriter.name(JSON_CHILD_CATEGORY_ARRAY);
            jsonWriter.beginArray();
            for (CategoryEntry childEntry : categoryEntry.getChildEntries()) {
                writeCategoryEntry(jsonWriter, childEntry);
            }
            jsonWriter.endArray();
        }

        jsonWriter.endObject();
    }

}
