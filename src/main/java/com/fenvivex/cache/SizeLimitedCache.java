/*
 * Size-bounded cache keyed by each value's own key, where eviction follows hit weight rather than
 * recency. Entries sit in a SortedTreeListMap ordered by ScoreComparator. get records a hit
 * through CacheOrderCallback. put adds or replaces an entry, then trims. trimToSize removes from
 * the end of the order until currentSize fits maxSize. Subclasses supply sizeOf and may override
 * entryRemoved. Every access to the map and the counters holds the cache's monitor.
 */
package com.fenvivex.cache;

import com.fenvivex.collection.ModifiableKeyValue;
import com.fenvivex.collection.SortedTreeListMap;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

public abstract class SizeLimitedCache<KeyType, ValueType extends ModifiableKeyValue<KeyType>> {
    public static String TAG = SizeLimitedCache.class.getSimpleName();

    private static class ScoreComparator implements Comparator {

        private static ScoreComparator instance;

        @Override
        public int compare(Object d1, Object d2) {
            return compareSize((SizedEntry<?, ?>) d1, (SizedEntry<?, ?>) d2);
        }

        public int compareSize(SizedEntry<?, ?> d1,
                               SizedEntry<?, ?> d2) {
            // Higher weight sorts first, so the lowest-weight entry sits at the end and is evicted
            // first. Equal weights fall back to creation order so distinct entries never compare equal.
            int byWeight = d2.getSize().getWeight() - d1.getSize().getWeight();
            if (byWeight != 0) {
                return byWeight;
            }
            // With equal weights, an entry with sequence 7 sorts before one with sequence 3, so
            // the older entry sits nearer the end and is evicted first.
            return Long.compare(d2.getSize().sequence, d1.getSize().sequence);
        }

        static ScoreComparator getInstance() {
            if (instance == null) {
                instance = new ScoreComparator();
            }

            return instance;
        }
    }

    private static class SizeTracker {
        /**
         * Shared by all trackers, so each one gets a distinct, increasing sequence number for the
         * tie-break.
         */
        private static final AtomicLong SEQUENCE = new AtomicLong();

        final long sequence = SEQUENCE.getAndIncrement();

        int sizeValue;

        int hits;

        SizeTracker(int size) {
            this.sizeValue = size;
        }

        void setSize(int size) {
            this.sizeValue = size;
        }

        /**
         * Weight is hits divided by the number of decimal digits of sizeValue, in integer math: 7
         * hits on size 2048 give 7 / 4 = 1, and fewer hits than digits give 0.
         */
        int getWeight() {
            String s = String.valueOf(sizeValue);
            return hits / s.length();
        }

        void recordHit(int order, int totalItems, int maxItems, int totalSize) {
            hits += 1;
        }
    }

    private interface SizedEntry<KeyType, ValueType extends ModifiableKeyValue<KeyType>> extends
            ModifiableKeyValue<KeyType> {

        SizeTracker getSize();
    }

    /**
     * Ordered by ScoreComparator, so index size() - 1 holds the lowest-weight entry, the oldest
     * among ties, which trimToSize evicts.
     */
    final SortedTreeListMap<KeyType, CacheEntry> entries;

    int maxSize;
    int currentSize;

    public SizeLimitedCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;

        this.entries = new SortedTreeListMap<>(ScoreComparator.getInstance());
    }

    public final ValueType get(KeyType key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        ValueType result = null;
        synchronized (this) {
            CacheEntry entry = entries.get(key);
            if (entry != null) {
                result = entry.getValue();
                // Hands the entry to CacheOrderCallback, which adds one hit so a frequently read
                // entry gains weight against eviction.
                entries.modifyOrderKey(key, new CacheOrderCallback(this));
            }
        }

        return result;
    }

    public final ValueType put(ValueType value) {

        KeyType key = value.getKey();

        // sizeOf runs before the lock is taken, so a slow size computation does not block other
        // callers.
        int dataSize = sizeOf(key, value);
        ValueType previous;
        synchronized (this) {

            CacheEntry entry = entries.get(key);
            if (entry != null) {
                // Subtracting the old size before adding the new one keeps currentSize equal to
                // the sum of entry sizes. The hit count survives the replacement. The new size can
                // change the weight, so the entry is taken out while it changes and put back in
                // order.
                currentSize -= entry.getSize().sizeValue;
                entries.remove(key);
                previous = entry.replaceValue(value, dataSize);
                entries.put(entry);
            } else {
                entry = new CacheEntry(value, dataSize);
                previous = null;
                entries.put(entry);
            }

            // The entry is already in the map, so it can be evicted right away: a new entry has 0
            // hits and weight 0, so when older entries weigh 1 or more it sorts last and
            // trimToSize removes it first.
            currentSize += dataSize;
            trimToSize();

            System.gc();
        }

        return previous;
    }

    private void trimToSize() {
        if (currentSize <= maxSize || entries.size() <= 0) {
            return;
        }

        // Example: maxSize 10 with entries sized 6 and 7 gives currentSize 13; the last entry is
        // removed, and the call repeats until the total is at most 10 or the map is empty.
        CacheEntry toEvict = entries.remove(entries.size() - 1);
        currentSize -= toEvict.getSize().sizeValue;

        entryRemoved(toEvict.value);

        trimToSize();
    }

    protected abstract int sizeOf(KeyType key, ValueType value);

    protected void entryRemoved(ValueType value) {
    }

    public final synchronized void evictAll() {
        int originalMaxSize = maxSize;
        // With the limit at 0, trimToSize removes entries until currentSize is at most 0 or the
        // map is empty; get and put lock the same monitor, so they never see the zero limit.
        maxSize = 0;
        trimToSize();
        System.gc();
        maxSize = originalMaxSize;
    }

    class CacheEntry implements SizedEntry<KeyType, ValueType> {

        private ValueType value;

        private KeyType key;

        private SizeTracker size;

        public CacheEntry(ValueType value, int sizeValue) {
            this.value = value;
            this.key = value.getKey();
            this.size = new SizeTracker(sizeValue);
        }

        public ValueType getValue() {
            return value;
        }

        @Override
        public void modifyKey(KeyType id) {

        }

        @Override
        public KeyType getKey() {
            return this.key;
        }

        @Override
        public SizeTracker getSize() {
            return size;
        }

        /**
         * Keeps the same SizeTracker, so the hit count and sequence carry over to the new value.
         */
        public ValueType replaceValue(ValueType value, int sizeValue) {
            ValueType previous = this.value;
            this.value = value;
            this.size.setSize(sizeValue);
            return previous;
        }

        public void updateSize(int order, int totalItems, int maxItems, int totalSize) {
            this.size.recordHit(order, totalItems, maxItems, totalSize);
        }

    }
}
