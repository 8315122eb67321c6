/*
 * Checks SortedCache and SetCache through one shared ranking scenario, and shows how each treats
 * repeats. Results compare by ecpm alone, while data-class equals also compares id. So two results
 * with equal ecpm are repeats for a sorted cache but distinct for a set cache.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableResult
import org.junit.Assert.assertEquals
import org.junit.Test

class RankedCacheTest {

    private data class Result(val id: String, val ecpm: Int) : CacheableResult, Comparable<Result> {
        override fun compareTo(other: Result) = ecpm.compareTo(other.ecpm)
    }

    private fun results(vararg ecpms: Int) = ecpms.map { Result("r$it", it) }

    private fun checkRanking(cache: RankedCache<Result>) {
        cache.addAll(results(3, 1, 5))
        // Adding 3 again through addWithFilter still leaves a single 3.
        results(2, 4, 3).forEach { cache.addWithFilter(it) }
        assertEquals(results(5, 4, 3, 2, 1), cache.getItems())

        // removeHead(2) keeps the two highest and returns the rest lowest first: from 5,4,3,2,1 it
        // returns 1,2,3.
        assertEquals(results(1, 2, 3), cache.removeHead(2))
        assertEquals(results(5, 4), cache.getItems())
        assertEquals(Result("r5", 5), cache.getSecond())
        assertEquals(Result("r4", 4), cache.getFirst())
        assertEquals(1, cache.size())
    }

    @Test
    fun `a sorted cache keeps each item once, highest first`() = checkRanking(SortedCache("sorted"))

    @Test
    fun `a set cache keeps each item once, highest first`() = checkRanking(SetCache("set"))

    @Test
    fun `a set cache tells repeats by equals, a sorted cache by compareTo`() {
        val twins = listOf(Result("a", 2), Result("b", 2))
        val set = SetCache<Result>("set")
        val sorted = SortedCache<Result>("sorted")
        set.addAll(twins)
        sorted.addAll(twins)
        assertEquals(2, set.size())
        assertEquals(listOf(Result("a", 2)), sorted.getItems())
        assertEquals(emptyList<Result>(), sorted.removeHead(1))
        assertEquals(null, SetCache<Result>("empty").getSecond())
    }
}
