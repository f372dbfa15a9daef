package com.norsazo.colour.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * Data class representing a display arrangement of colours in rows and columns.
 * 
 */
public class ColourArrangement {
    /**
     * Populated by Gson. The rows and columns values bound the indices accepted by getColourId,
     * independent of the size of the colours list.
     */
    private int columns;
    private int rows;
    private List<List<Integer>> colours;
    // Empty by default.
    private List<Graphic> graphics = ImmutableList.of();

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

	public List<Graphic> getGraphics() {
		return Collections.unmodifiableList(graphics);
	}

	/**
     * Return value should be interpreted as integer colour id. Return -1 if there is no colour specified for the
     * requested position, which currently should be used as the marker for a blank position.
     */
    public int getColourId(int row, int column) {
        Preconditions.checkPositionIndex(row, rows, "row");
        Preconditions.checkPositionIndex(column, columns, "column");

        // Rows beyond the end of the colours list, and null entries, both give -1. Column bounds
        // within a row are not checked against that row's length.
        return row < colours.size() && colours.get(row).get(column) != null ? colours.get(row).get(column) : -1;
    }
}
