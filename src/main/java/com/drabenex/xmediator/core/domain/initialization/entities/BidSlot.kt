package com.drabenex.xmediator.core.domain.initialization.entities

enum class BidType { VAST, MRAID }

/**
 * A slot a bid is asked for; a null bid type takes any content.
 */
data class BidSlot(val bidType: BidType?)
