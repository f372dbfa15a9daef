package de.evbebex.pherialize;

/**
 * A value of any PHP type: tells its type (getType(), TYPE_* constants) and gives its value
 * (toString(), toInt(), toDouble(), toBoolean(), toArray() as a map of Mixed, getValue()).
 * Hands on to the Pherialize library (com.xk72:pherialize).
 */
public class Mixed extends de.ailis.pherialize.Mixed {

    public Mixed(Object value) {
        super(value);
    }
}
