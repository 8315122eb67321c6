/*
 * Fetches a Yandex bidder token for server-side bidding by turning BidderTokenLoader's callback
 * into a suspend result. The load starts on Dispatchers.Main inside wrapCallback. A loaded token
 * resumes the caller with success, and a failure is logged and resumes it with RequestFailed
 * carrying the failure text.
 */
package com.drabenex.xmediator.mediation.yandex

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.yandex.mobile.ads.common.BidderTokenLoadListener
import com.yandex.mobile.ads.common.BidderTokenLoader
import com.yandex.mobile.ads.common.BidderTokenRequestConfiguration
import kotlinx.coroutines.Dispatchers

internal class YandexServerBidderAdapter(
    private val context: Context,
    private val bidderTokenRequestConfiguration: BidderTokenRequestConfiguration
) : ServerBidderAdapter {

    /**
     * The caller stays suspended until one of the two listener methods resumes continuation.
     */
    override suspend fun getBidderToken(): Either<AdapterLoadError, String> =
        wrapCallback(Dispatchers.Main) { continuation ->
            BidderTokenLoader.loadBidderToken(context, bidderTokenRequestConfiguration, object : BidderTokenLoadListener {
                override fun onBidderTokenLoaded(bidderToken: String) {
                    continuation.resume(success(bidderToken))
                }

                // No numeric code is available on this path, only the reason text.
                override fun onBidderTokenFailedToLoad(failureReason: String) {
                    XMediatorLogger.info(Category.yandex) { "BidderToken failed to load: $failureReason" }
                    continuation.resume(error(AdapterLoadError.RequestFailed(reason = failureReason)))
                }
            })
        }
}
