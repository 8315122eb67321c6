/*
 * Bridges BidMachine's request callback to a suspended getBids. The listener holds the
 * SafeContinuation that wrapCallback created, and the first callback resumes it with the Either.
 * Each of the three subclasses fixes the request type and params key, and takes the bid slot from
 * its bidder adapter. That key must match the one the adapter factory reads the request from.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import io.bidmachine.AdRequest
import io.bidmachine.AuctionResult
import io.bidmachine.BMError
import io.bidmachine.banner.BannerRequest
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedRequest

/**
 * Resumes the bid with the request's outcome: on success a response that carries the request
 * under requestKey, with the bid's price and the adapter's bid slot; on failure a load error.
 */
internal open class StackBidderAdapterLoadAd<R>(
    private val continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
    private val requestKey: String,
    private val bidSlot: BidSlot,
) : AdRequest.AdRequestListener<R> {

    /**
     * The request object itself goes into params, so the winning request can be handed to the
     * adapter factory and loaded there.
     */
    override fun onRequestSuccess(request: R, auctionResult: AuctionResult) {
        // Example: an interstitial auction priced at 1.5 yields params {ITT_REQUEST_KEY: request},
        // price 1.5, and the adapter's BidSlot.
        continuation.resume(success(BidderAdapterResponse(mapOf(requestKey to request), auctionResult.price, bidSlot)))
    }

    /**
     * BidMachine's code and message become a RequestFailed load error. SafeContinuation ignores
     * any callback after the first.
     */
    override fun onRequestFailed(request: R, error: BMError) {
        continuation.resume(error(AdapterLoadError.RequestFailed(error.code, reason = error.message)))
    }
}

/**
 * Banner bids put their BannerRequest under BAN_REQUEST_KEY.
 */
internal class StackBannerBidderAdapterLoadAd(
    continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
    adapter: StackBannerBidderAdapter,
) : StackBidderAdapterLoadAd<BannerRequest>(continuation, StackBannerBidderAdapter.BAN_REQUEST_KEY, adapter.bidSlot)

/**
 * Interstitial bids put their InterstitialRequest under ITT_REQUEST_KEY.
 */
internal class StackInterstitialBidderAdapterLoadAd(
    continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
    adapter: StackInterstitialBidderAdapter,
) : StackBidderAdapterLoadAd<InterstitialRequest>(continuation, StackInterstitialBidderAdapter.ITT_REQUEST_KEY, adapter.bidSlot)

/**
 * Video bids put their RewardedRequest under VIDEO_REQUEST_KEY.
 */
internal class StackVideoBidderAdapterLoadAd(
    continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
    adapter: StackVideoBidderAdapter,
) : StackBidderAdapterLoadAd<RewardedRequest>(continuation, StackVideoBidderAdapter.VIDEO_REQUEST_KEY, adapter.bidSlot)
