package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Yields the network's bidder token for one ad type, for a bid made on the server.
 */
interface ServerBidderAdapter {
    suspend fun getBidderToken(): Either<AdapterLoadError, String>
}
