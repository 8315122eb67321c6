/*
 * Client-side bidding contract for an initializable network: an implementer overrides the factory
 * for each ad format it supports, and any format left alone yields an Error holding
 * UnsupportedType instead of an adapter.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

interface ClientBidderNetwork : InitializableNetwork {

    /**
     * Banner is the only format whose factory gets a format-specific configuration; the
     * interstitial and video factories take the base BidderConfiguration.
     */
    suspend fun createBannerBidderAdapter(
        config: BannerBidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)

    suspend fun createInterstitialBidderAdapter(
        config: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)

    suspend fun createVideoBidderAdapter(
        config: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)
}
