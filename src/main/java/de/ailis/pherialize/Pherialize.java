package de.ailis.pherialize;

/**
 * Main Pherialize class.
 *
 */

public class Pherialize {
	/** Make utility class constructor private */
    private Pherialize() {

    }

	/**
     * Serializes the given Object to PHP serialization format.
     * 
     * @param o
     *                The object to serialize
     * @return The serialized object as string.
     */
    public static String serialize(Object o) {
        // Each call creates a new Serializer, so no serializer state is shared between calls or
        // threads.
        return new Serializer().serialize(o);
    }

	/**
     * Unserializes a PHP serialization string
     * 
     * @param s
     *                The string to unserialize
     * @return The unserialized data
     */
    public static Mixed unserialize(String s) {
        // Each call parses with its own Unserializer, so parsing one string never affects another.
        return new Unserializer(s).unserializeObject();
    }
}
