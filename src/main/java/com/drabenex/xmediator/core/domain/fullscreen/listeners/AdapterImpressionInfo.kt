package com.drabenex.xmediator.core.domain.fullscreen.listeners

/**
 * What a network tells of one impression.
 */
data class AdapterImpressionInfo(
    val ecpm: Float,
    val extraData: Map<String, Any?>,
)
