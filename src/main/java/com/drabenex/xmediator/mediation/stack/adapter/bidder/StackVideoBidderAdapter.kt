/*
 * A rewarded bid. getBids passes the consent to Stack, then builds and sends a RewardedRequest
 * whose listener resumes the suspended call. A success holds the request under VIDEO_REQUEST_KEY
 * for the rewarded adapter factory.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.stack.utils.Stack
import io.bidmachine.rewarded.RewardedRequest
import kotlin.coroutines.coroutineContext

/**
 * As StackInterstitialBidderAdapter, for the video (rewarded) request.
 */
internal class StackVideoBidderAdapter(
    val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    companion object {
        /**
         * This must equal the params key that createRewardedAdapter reads the RewardedRequest from.
         */
        const val VIDEO_REQUEST_KEY = "rewarded_request"
    }

    /**
     * Suspends until the listener resumes with the auction's outcome; nothing here bounds the wait
     * if neither callback comes.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Consent goes to Stack before the request is built and sent.
        Stack.updateConsent(consentConfiguration)
        // wrapCallback runs the block in the caller's own context. Passing this adapter gives the
        // listener the bidSlot that the response carries.
        return wrapCallback(coroutineContext) { continuation ->
            RewardedRequest.Builder()
                .setListener(StackVideoBidderAdapterLoadAd(continuation, this))
                .build()
                .request(context)
        }
    }
}
