package com.drabenex.xmediator.core.utils

fun interface TimeProvider {
    fun now(): Long
}

/**
 * Measures the milliseconds since startTime, which starts at construction.
 */
class StopWatch(val timeProvider: TimeProvider = TimeProvider { System.currentTimeMillis() }) {
    var startTime: Long = timeProvider.now()

    fun elapsed(): Long = timeProvider.now() - startTime
}
