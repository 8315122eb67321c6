package com.drabenex.xmediator.core.domain.cache;

import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Items must be comparable with each other. contains takes a CacheableResult, not T.
 */
public interface RankedCache<T extends Comparable<? super T>> {
    boolean contains(CacheableResult result);

    boolean addAll(List<? extends T> value);

    T last();

    String getName();

    List<T> getItems();

    int size();

    /**
     * Returns a raw ArrayList, unlike getItems.
     */
    ArrayList takeItems(int amount);

    T first();
}
