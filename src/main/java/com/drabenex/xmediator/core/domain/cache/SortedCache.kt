/*
 * Keeps items in a concurrent skip-list set ordered highest first by reversing their natural
 * comparison, so reads and polls at the front yield the best-ranked item. Items that compare as
 * equal count as duplicates and are not stored twice.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableResult
import java.util.concurrent.ConcurrentSkipListSet

internal class SortedCache<T: Comparable<T>>(override val name: String) : RankedCache<T> {

    companion object {
        fun <T : Comparable<T>> reverseCompare(a: T, b: T): Int = b.compareTo(a)
    }

    private val items = ConcurrentSkipListSet<T>(Comparator(::reverseCompare))

    override fun getItems(): MutableList<T> {
        return items.toMutableList()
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
            // Removes from the lowest end: with five items and faultyInstances 2, the three lowest
            // go and are returned lowest first.
            items.pollLast()?.let(result::add)
        }
        return result
    }

    override fun getFirst(): T? {
        return items.firstOrNull()
    }

    override fun getSecond(): T? {
        return items.pollFirst()
    }

    override fun size(): Int {
        return items.size
    }
}
