/*
 * Adapter the cache passes to its sorted map when an entry is read; it casts the element back to a
 * cache entry and records one hit on it.
 */
package com.fenvivex.cache;

import com.fenvivex.collection.SortedTreeListMap;

class CacheOrderCallback implements SortedTreeListMap.ModifyCallBack {
    final SizeLimitedCache cache;

    CacheOrderCallback(SizeLimitedCache cache) {
        this.cache = cache;
    }

    @Override
    public void modifyOrderKey(Object element, int order) {
        updateEntry((SizeLimitedCache.CacheEntry) element, order);
    }

    public void updateEntry(SizeLimitedCache.CacheEntry elm, int order) {
        elm.updateSize(order, cache.entries.size(), cache.maxSize, cache.currentSize);
    }
}
