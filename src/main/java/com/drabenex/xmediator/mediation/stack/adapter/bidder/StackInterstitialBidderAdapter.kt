/*
 * Requests a BidMachine interstitial bid. getBids refreshes the global consent and picks the ad
 * content type from the bid slot. It then suspends in wrapCallback while the request loads, until
 * a listener built from the continuation and this adapter resumes it. ITT_REQUEST_KEY names the
 * params entry from which the network later reads the InterstitialRequest.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.stack.utils.Stack

import io.bidmachine.AdContentType
import io.bidmachine.interstitial.InterstitialRequest

import kotlin.coroutines.coroutineContext

internal class StackInterstitialBidderAdapter(
    val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    companion object {
        const val ITT_REQUEST_KEY = "interstitial_request"
    }

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Consent is set before the request is built, so the bid is requested under the current
        // consent configuration.
        Stack.updateConsent(consentConfiguration)
        val interstitialRequestBuilder = InterstitialRequest.Builder()
            .setAdContentType(getAdContentType())
        return wrapCallback(coroutineContext) { continuation ->
            loadAd(interstitialRequestBuilder, continuation)
        }
    }

    private fun loadAd(
        interstitialRequestBuilder: InterstitialRequest.Builder,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        interstitialRequestBuilder.setListener(StackInterstitialBidderAdapterLoadAd(safeContinuation, this))
        val request: InterstitialRequest = interstitialRequestBuilder.build()
        request.request(context)
    }

    /**
     * Maps the bid type: VAST becomes Video, MRAID becomes Static, and a null bid type asks for
     * All content types.
     */
    private fun getAdContentType(): AdContentType {
        return when (bidSlot.bidType) {
            BidType.VAST -> AdContentType.Video
            BidType.MRAID -> AdContentType.Static
            null -> AdContentType.All
        }
    }
}
