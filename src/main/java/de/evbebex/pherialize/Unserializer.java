package de.evbebex.pherialize;

/**
 * Unserializes a PHP serialization string. Malformed input raises an unchecked
 * exception (UnserializeException for an unknown type). Hands on to the Pherialize
 * library (com.xk72:pherialize).
 */
public class Unserializer extends de.ailis.pherialize.Unserializer {

    public Unserializer(String data) {
        super(data);
    }

    /**
     * @return The next value, or null for PHP's N;
     */
    @Override
    public Mixed unserializeObject() {
        // Array elements are read through this method too, so they come back as Mixed of this package.
        de.ailis.pherialize.Mixed value = super.unserializeObject();
        return value == null ? null : new Mixed(value.getValue());
    }
}
