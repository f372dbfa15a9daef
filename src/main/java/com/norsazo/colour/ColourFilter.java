package com.norsazo.colour;

import java.util.Set;

/**
 * A named filter of a palette: the stripe cards it shows. Read by Gson from filters.json.
 */
public class ColourFilter {

    private String name;
    /**
     * Names of the stripe cards this filter shows.
     */
    private Set<String> stripes;

    public ColourFilter() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStripes(Set<String> stripes) {
        this.stripes = stripes;
    }
}
