package com.norsazo.colour.collection;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data class representing a Collection.
 * 
 */
public class Collection {
    /**
     * Sentinel returned by the repository when no collection matches. Its name and subcollections
     * are null.
     */
    public static final Collection NONE = new Collection(null, null);

    /**
     * How a Collection is shown: by its image, by an icon or by a colour.
     */
	public enum CollectionDisplayStyle {
		IMAGE,
		ICON,
		COLOUR
	}

    public enum CollectionType {
        PARENT,
        LEAF
    }

    @SerializedName("collectionName")
    private String name;

    /**
     * Field values are filled in by Gson reflection from these JSON keys. Renaming the annotations
     * breaks loading of existing files.
     */
    @SerializedName("collectionImage")
    private String imagePath;

    @SerializedName("displayStyle")
    private String displayStyle;

    @SerializedName("subcollections")
    private List<Collection> subCollections;

    @SerializedName("iconColour")
    private String iconColour;

    @SerializedName("colourArrangement")
    private ColourArrangement colourArrangement;

    public Collection(String name, List<Collection> subCollections) {
        this.name = name;
		this.subCollections = subCollections;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }
	
	/**
	 * A missing style means IMAGE. Matching is case-insensitive, and any other value throws
	 * AssertionError rather than falling back.
	 */
	public CollectionDisplayStyle getDisplayStyle() {
        if (displayStyle == null || displayStyle.equalsIgnoreCase("image")) {
            return CollectionDisplayStyle.IMAGE;
        }

		if (displayStyle.equalsIgnoreCase("icon")) {
			return CollectionDisplayStyle.ICON;
		}

		if (displayStyle.equalsIgnoreCase("colour")) {
			return CollectionDisplayStyle.COLOUR;
		}

		throw new AssertionError("Unrecognised collection display type: " + displayStyle);
	}

    /**
     * Parse 'iconColour' property and return an array of three integers in rgb order.  Default to white if the
     * property isn't specified or can't be parsed (expected form is rgb(r, g, b)).
     */
    public int[] getIconColourRGB() {
        // White is the default, and is returned whenever the text does not fully match. The
        // numbers are not clamped, so "rgb(300, 0, 0)" gives {300, 0, 0}.
        int[] rgb = {255, 255, 255};

        if (iconColour != null) {
            Pattern pattern = Pattern.compile("rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");

            Matcher matcher = pattern.matcher(iconColour);

            if (matcher.matches()) {
                rgb[0] = Integer.parseInt(matcher.group(1));
                rgb[1] = Integer.parseInt(matcher.group(2));
                rgb[2] = Integer.parseInt(matcher.group(3));
            }
        }
        return rgb;
    }

    public List<Collection> getSubCollections() {
        // Read-only view. It throws when subCollections is null, so check getType() first.
        return Collections.unmodifiableList(subCollections);
    }

    public ColourArrangement getColourArrangement() {
        return colourArrangement;
    }

    /**
     * Return {@link CollectionType#PARENT} for a collection which itself contains further collections, otherwise
     * return {@link CollectionType#LEAF}.
     */
    public CollectionType getType() {
        // A null or empty subcollection list both count as LEAF.
        return (subCollections != null && subCollections.size() > 0) ? CollectionType.PARENT : CollectionType.LEAF;
    }
}
