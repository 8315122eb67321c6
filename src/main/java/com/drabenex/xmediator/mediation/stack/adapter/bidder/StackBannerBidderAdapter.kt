/*
 * Requests a BidMachine banner bid as a client-side bidder. getBids refreshes the global consent,
 * builds a request sized from the mediation BannerSize, and suspends until a load listener resumes
 * the continuation. The listener receives this adapter along with the continuation.
 * BAN_REQUEST_KEY names the params entry that the network reads back as a BannerRequest when
 * creating the banner ad adapter.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.stack.utils.Stack

import io.bidmachine.banner.BannerRequest

import kotlin.coroutines.coroutineContext

internal class StackBannerBidderAdapter(
    private val bannerSize: BannerSize,
    val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    /**
     * The builder is created before suspending. The listener, build and request steps happen
     * inside wrapCallback, so the continuation exists when the listener is attached.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        Stack.updateConsent(consentConfiguration)
        val bannerRequestBuilder = BannerRequest.Builder()
            .setSize(bannerSize.getBannerSize())
        return wrapCallback(coroutineContext) { continuation ->
            loadAd(bannerRequestBuilder, continuation)
        }
    }

    companion object {
        const val BAN_REQUEST_KEY = "banner_request"
    }

    private fun loadAd(
        bannerRequestBuilder: BannerRequest.Builder,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        bannerRequestBuilder.setListener(StackBannerBidderAdapterLoadAd(safeContinuation, this))
        val bannerRequest: BannerRequest = bannerRequestBuilder.build()
        bannerRequest.request(context)
    }

    /**
     * Any size other than Phone, Tablet or Mrec falls back to 320x50, the same as Phone.
     */
    private fun BannerSize.getBannerSize() = when (this) {
        BannerSize.Phone -> io.bidmachine.banner.BannerSize.Size_320x50
        BannerSize.Tablet -> io.bidmachine.banner.BannerSize.Size_728x90
        BannerSize.Mrec -> io.bidmachine.banner.BannerSize.Size_300x250
        else -> io.bidmachine.banner.BannerSize.Size_320x50
    }
}
