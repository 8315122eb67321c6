package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableResult
import java.util.concurrent.CopyOnWriteArraySet

/**
 * A cache implementation that uses a CopyOnWriteArraySet to store cached items.
 * This implementation provides the same functionality as SortedCache but uses a different
 * underlying data structure.
 *
 * @param T The type of items being cached, must be Comparable
 * @param name The name identifier for this cache instance
 */
internal class SetCache<T: Comparable<T>>(override val name: String) : RankedCache<T> {

    /**
     * Duplicates are decided by equals, not compareTo, and the set has no order, so each read
     * below sorts or scans.
     */
    private val items = CopyOnWriteArraySet<T>()

    override fun getItems(): MutableList<T> {
        // Highest first, matching the iteration order of SortedCache.
        return items.sortedDescending().toMutableList()
    }

    override fun addAll(value: List<T>): Boolean {
        return items.addAll(value)
    }

    override fun addWithFilter(value: CacheableResult): Boolean {
        return items.add(value as T)
    }

    override fun removeHead(faultyInstances: Int): List<T> {
        val result = arrayListOf<T>()
        while (items.size > faultyInstances) {
            // Removes the lowest first; if the item cannot be removed, the loop stops and returns
            // what was taken so far.
            val removeItem = items.minOrNull()
            if (removeItem == null || !items.remove(removeItem)) {
                break
            }
            result.add(removeItem)
        }
        return result
    }

    override fun getFirst(): T? {
        return items.maxOrNull()
    }

    override fun getSecond(): T? {
        // Removes and returns the highest item; null when the set is empty or removal fails.
        val highest = items.maxOrNull()
        return highest?.takeIf { items.remove(it) }
    }

    override fun size(): Int {
        return items.size
    }
}
