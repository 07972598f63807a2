package com.fenvivex.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenvivex.collection.ModifiableKeyValue;

import org.junit.Test;

/** The memory cache's eviction order: lowest weight (hits over size digits) first, then oldest. */
public class SizeLimitedCacheTest {

    static class Item implements ModifiableKeyValue<String> {
        String key;
        final int size;

        Item(String key, int size) {
            this.key = key;
            this.size = size;
        }

        public String getKey() {
            return key;
        }

        public void modifyKey(String key) {
            this.key = key;
        }
    }

    @Test
    public void aReplacedEntryIsEvictedByItsNewWeight() {
        SizeLimitedCache<String, Item> cache = new SizeLimitedCache<String, Item>(19) {
            protected int sizeOf(String key, Item value) {
                return value.size;
            }
        };
        cache.put(new Item("a", 9));
        cache.get("a"); // one hit over one digit: a outweighs b
        cache.put(new Item("b", 9));
        cache.put(new Item("a", 10)); // one hit over two digits: a now weighs as little as b, and is older
        cache.put(new Item("c", 1)); // 20 > 19
        assertNull(cache.get("a"));
        assertNotNull(cache.get("b"));
    }
}
