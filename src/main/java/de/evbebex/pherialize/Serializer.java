package de.evbebex.pherialize;

/**
 * Serializes Java objects into PHP serialization format (strings measured in UTF-8 bytes).
 * Hands on to the Pherialize library (com.xk72:pherialize).
 */
public class Serializer extends de.ailis.pherialize.Serializer {
}
