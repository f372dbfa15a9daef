package com.norsazo.colour;

import java.util.List;

/**
 * A named stripe card of a palette, its rows holding colour ids. Read by Gson from
 * arrangement.json.
 */
public class StripeCard {

    private String name;
    /**
     * Each entry is a colour id. The field is null when the JSON has no rows.
     */
    private List<Integer> rows;

    public String getName() {
        return name;
    }

    public List<Integer> getRows() {
        return rows;
    }
}
