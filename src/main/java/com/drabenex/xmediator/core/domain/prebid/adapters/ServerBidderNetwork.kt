/*
 * Server-side counterpart of the client bidder factories: these take no configuration and do not
 * suspend, and any format a network does not override returns an Error holding UnsupportedType.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface ServerBidderNetwork : InitializableNetwork {

    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)

    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)

    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)
}
