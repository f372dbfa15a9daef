package com.norsazo.product;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Reads the products data of one of the data formats.
 */
public abstract class ProductParser {

    public abstract List<Product> readProductsArray(JsonReader reader) throws IOException;

    /**
     * Joins the benefits into one text of bulleted lines, e.g. "• a\n• b"; blank ones are left out.
     */
    protected String createBenefitsString(Collection<String> benefits) {
        StringBuilder text = new StringBuilder();
        for (String benefit : benefits) {
            // Whitespace-only entries are skipped and the rest are trimmed. [" a ", " ", "b"]
            // gives "• a\n• b". An empty collection gives "", and a null element throws.
            if (benefit.trim().length() > 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append("\u2022 ").append(benefit.trim());
            }
        }
        return text.toString();
    }
}
