/*
 * Inputs to a network's bidder factories: the slot the bid is for and the consent to apply.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

/**
 * HostExample uses this one for the interstitial bidder.
 */
data class BidderConfiguration(
    val bidSlot: BidSlot,
    val consent: ConsentConfiguration,
)

/**
 * Adds the banner size to the slot and consent.
 */
data class BannerBidderConfiguration(
    val bannerSize: BannerSize,
    val bidSlot: BidSlot,
    val consent: ConsentConfiguration,
)
