package com.drabenex.xmediator.core.domain.fullscreen.events

/**
 * The show events of a fullscreen ad, in the order they come.
 */
enum class FullscreenEvent {
    Will, Did, Open, Impression, DidClose, DidFail
}
