/*
 * These tests check Pherialize against PHP's serialize format: a LinkedHashMap written out in
 * insertion order, a round trip through unserialize into Mixed and MixedArray getters, and the
 * rejection of an unknown type code.
 */
package de.ailis.pherialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.ailis.pherialize.exceptions.UnserializeException;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PherializeTest {

    @Test
    public void serializeWritesPhpFormat() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "Grün");
        map.put("none", null);
        map.put("list", Arrays.asList(7, 0.5, true, new Mixed("x")));

        // String lengths count UTF-8 bytes: "Grün" has 4 characters, but ü takes 2 bytes, so it is
        // written as s:5. The list's keys are i:0 to i:3, true becomes b:1, null becomes N, and
        // Mixed("x") is written as its string.
        assertEquals("a:3:{s:4:\"name\";s:5:\"Grün\";s:4:\"none\";N;"
                + "s:4:\"list\";a:4:{i:0;i:7;i:1;d:0.5;i:2;b:1;i:3;s:1:\"x\";}}",
                Pherialize.serialize(map));
    }

    @Test
    public void unserializeGivesBackNestedValues() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "Grün");
        map.put("items", Arrays.asList("a", 7, 0.5, true, Arrays.asList("b", false)));

        Mixed result = Pherialize.unserialize(Pherialize.serialize(map));

        assertEquals(Mixed.TYPE_ARRAY, result.getType());
        MixedArray root = result.toArray();
        assertEquals("Grün", root.getString("name"));
        MixedArray items = root.getArray("items");
        assertEquals("a", items.getString(0));
        // The int keeps TYPE_INT through the round trip, not just a value that getInt can convert.
        assertEquals(Mixed.TYPE_INT, items.getMixed(1).getType());
        assertEquals(7, items.getInt(1));
        assertEquals(0.5, items.getDouble(2), 0);
        assertTrue(items.getBoolean(3));
        assertEquals("b", items.getArray(4).getString(0));
        assertFalse(items.getArray(4).getBoolean(1));
    }

    @Test(expected = UnserializeException.class)
    public void unserializeRejectsMalformedString() {
        // q is not a type code of the format, so the parser throws instead of skipping it.
        Pherialize.unserialize("a:1:{i:0;q:1;}");
    }
}
