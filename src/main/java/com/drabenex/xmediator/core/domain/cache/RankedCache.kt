package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableResult

/**
 * Items must be comparable with each other. addWithFilter takes a CacheableResult, not T.
 */
interface RankedCache<T : Comparable<T>> {
    val name: String

    fun addWithFilter(value: CacheableResult): Boolean

    fun addAll(value: List<T>): Boolean

    fun getItems(): List<T>

    fun size(): Int

    /**
     * Removes the lowest items until faultyInstances remain, and returns them, lowest first.
     */
    fun removeHead(faultyInstances: Int): List<T>

    fun getFirst(): T?

    /**
     * Removes and returns the highest item.
     */
    fun getSecond(): T?
}
