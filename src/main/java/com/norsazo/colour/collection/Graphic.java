package com.norsazo.colour.collection;

/**
 * An image placed in a colour arrangement, spanning width columns and height rows from its row
 * and column. Read by Gson.
 */
public class Graphic {

    private int row;
    private int column;
    /**
     * These default to one cell when the JSON omits them. Gson builds through the no-arg
     * constructor, so the initializers apply.
     */
    private int width = 1;
    private int height = 1;
    private String imagePath;

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImagePath() {
        return imagePath;
    }
}
