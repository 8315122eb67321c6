package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

/**
 * A bid: its price, the slot it was asked for, and the params to hand back to the network's
 * adapter factory when the bid wins.
 */
data class BidderAdapterResponse(
    val params: Map<String, Any?>,
    val price: Double,
    val bidSlot: BidSlot,
)
