/*
 * Tests use reflection to check that the resource id classes agree with one another and that their
 * ids are well formed. The helper collects each nested class's fields into sorted maps of name to
 * int value. One test compares the app's R against the two other R classes, one looks for repeated
 * ids within the app's R, and one checks the byte layout of each id.
 */
package com.LantaFen.RibbonChase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;

public class RTest {
    /** Nested class name to (resource name to id), read from the class itself. */
    private static Map<String, Map<String, Integer>> ids(Class<?> r) throws IllegalAccessException {
        // TreeMap keeps names sorted, so the ids are visited in a fixed order and the first name
        // in each nested class is always the same one.
        Map<String, Map<String, Integer>> types = new TreeMap<>();
        for (Class<?> type : r.getDeclaredClasses()) {
            Map<String, Integer> names = new TreeMap<>();
            for (Field field : type.getDeclaredFields()) {
                // getInt(null) only works on a static field whose value can be read as an int; any
                // other field throws here.
                names.put(field.getName(), field.getInt(null));
            }
            types.put(type.getSimpleName(), names);
        }
        return types;
    }

    @Test
    public void everyClassGivesTheSameIdToTheSameName() throws IllegalAccessException {
        Map<String, Map<String, Integer>> app = ids(R.class);
        for (Class<?> other : new Class<?>[] {com.LantaFen.RibbonChase.resources.R.class, com.unity3d.ads.R.class}) {
            Map<String, Map<String, Integer>> ids = ids(other);
            // The nested class names are compared first, so theirs at the next lookup is never
            // null.
            assertEquals(other.getName(), app.keySet(), ids.keySet());
            for (Map.Entry<String, Map<String, Integer>> type : app.entrySet()) {
                String owner = other.getName() + "." + type.getKey();
                Map<String, Integer> theirs = ids.get(type.getKey());
                assertEquals(owner, type.getValue().keySet(), theirs.keySet());
                for (Map.Entry<String, Integer> name : type.getValue().entrySet()) {
                    assertEquals(owner + "." + name.getKey(), name.getValue(), theirs.get(name.getKey()));
                }
            }
        }
    }

    @Test
    public void noTwoResourcesShareAnId() throws IllegalAccessException {
        Map<Integer, String> owners = new HashMap<>();
        for (Map.Entry<String, Map<String, Integer>> type : ids(R.class).entrySet()) {
            for (Map.Entry<String, Integer> name : type.getValue().entrySet()) {
                String owner = type.getKey() + "." + name.getKey();
                // put returns the owner already stored for that id, so a shared id fails and names
                // the second owner.
                assertNull(owner, owners.put(name.getValue(), owner));
            }
        }
    }

    @Test
    public void idsCarryThePackageByteAndTheirTypesOneTypeByte() throws IllegalAccessException {
        Map<Integer, String> typeOwners = new HashMap<>();
        for (Map.Entry<String, Map<String, Integer>> type : ids(R.class).entrySet()) {
            Integer typeByte = null;
            for (Map.Entry<String, Integer> name : type.getValue().entrySet()) {
                int id = name.getValue();
                String owner = type.getKey() + "." + name.getKey();
                // The unsigned shift isolates the top byte, for example 0x7f030001 >>> 24 gives
                // 0x7f.
                assertEquals(owner, 0x7f, id >>> 24);
                if (typeByte == null) {
                    // The first id in name order sets the type byte for its class, for example
                    // 0x7f030001 gives 0x03.
                    typeByte = (id >> 16) & 0xff;
                    // Two nested classes with the same type byte fail at this point.
                    assertNull(owner, typeOwners.put(typeByte, type.getKey()));
                }
                assertEquals(owner, typeByte.intValue(), (id >> 16) & 0xff);
            }
        }
    }
}
