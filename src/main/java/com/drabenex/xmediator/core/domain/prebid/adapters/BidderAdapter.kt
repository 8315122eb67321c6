package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

/**
 * Asks a network that bids on the device for its bid.
 */
interface BidderAdapter {
    suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse>
}
