/*
 * Exercises DataStorageImpl with a small Item type whose equality depends only on roomId: on add,
 * an element equal to one already stored is dropped, and get and contains find elements by reading
 * a public field named by a string.
 */
package com.aldevia.mesh.bluetooth.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The store RoomManage rests on: lookup by a public field, and single adds that skip duplicates. */
public class DataStorageImplTest {

    /**
     * Two Items are equal when their roomId matches, whatever their name; hashCode returns roomId
     * so that it agrees with equals.
     */
    public static class Item {
        public int roomId;
        public String name;

        Item(int roomId, String name) {
            this.roomId = roomId;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && ((Item) o).roomId == roomId;
        }

        @Override
        public int hashCode() {
            return roomId;
        }
    }

    /**
     * JUnit creates a new test instance for each method, so each test starts with an empty store.
     */
    private final DataStorageImpl<Item> store = new DataStorageImpl<Item>() {
    };

    @Test
    public void findsByPublicFieldAndSkipsDuplicates() {
        Item kitchen = new Item(32769, "Kitchen");
        store.add(kitchen);
        // This has the same roomId as kitchen, so the add is skipped and kitchen stays the stored
        // instance.
        store.add(new Item(32769, "Copy"));
        store.add(new Item(32770, "Hall"), 0);
        store.add(new Item(32771, null), 0);
        // Three remain: kitchen, Hall and the item with a null name.
        assertEquals(3, store.size());
        assertSame(kitchen, store.get("roomId", 32769));
        // An element whose field holds null is passed over.
        assertTrue(store.contains("name", "Hall"));
        assertSame(kitchen, store.get("name", "Kitchen"));
        assertNull(store.get("roomId", 1));
        // A field name the class lacks gives false rather than an exception.
        assertFalse(store.contains("missingField", 1));
    }
}
