package com.drabenex.xmediator.core.utils.logging

/**
 * Logging levels, the most verbose first.
 */
enum class Level {
    VERBOSE, DEBUG, INFO, WARNING, ERROR, NONE;

    companion object {
        fun fromStringOrNull(value: String): Level? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
