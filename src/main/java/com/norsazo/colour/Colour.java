package com.norsazo.colour;

import com.norsazo.saveditems.Saveable;

/**
 * A paint colour, read by Gson from the colours data. NONE and CUSTOM are sentinels compared by
 * identity.
 */
public class Colour implements Saveable {

    /**
     * Id -1 with an empty name and code. Callers test for it with ==, not by id.
     */
    public static final Colour NONE = new Colour(-1);

    /**
     * Stands for a colour given only as RGB values, for example one picked from a photo.
     */
    public static final Colour CUSTOM = new Colour(-2);

    private int id;
    private String name;
    private String code;
    private int red;
    private int green;
    private int blue;
    private String range;
    private String availability;
    private String url;

    /**
     * Used by Gson.
     */
    public Colour() {
    }

    /**
     * Sentinels get an empty name and code rather than null. Their RGB values stay 0.
     */
    private Colour(int id) {
        this.id = id;
        this.name = "";
        this.code = "";
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * The hue range the colour is listed under; may be null.
     */
    public String getRange() {
        return range;
    }

    /**
     * The availability group, matched against the product availability groups.
     */
    public String getAvailability() {
        return availability;
    }

    /**
     * The colour-specific website for ordering testers, or null.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Euclidean distance in RGB space: from (10, 20, 30) to (13, 24, 30) it is 5. For channels in
     * 0..255 each square is at most 65025, well inside int range.
     */
    public double cartesianDistanceFrom(int red, int green, int blue) {
        int dr = this.red - red;
        int dg = this.green - green;
        int db = this.blue - blue;
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }
}
