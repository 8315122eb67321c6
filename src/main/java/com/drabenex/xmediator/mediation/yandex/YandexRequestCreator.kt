/*
 * Builds Yandex SDK request objects from YandexParamsModel, each carrying the same fixed
 * mediationParameters map. The configuration variant needs an ad unit id and reports its absence
 * as an Either error. The plain AdRequest never fails and leaves the unit id out. Both add bidding
 * data only when signal data is present.
 */
package com.drabenex.xmediator.mediation.yandex

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdType
import com.yandex.mobile.ads.common.BidderTokenRequestConfiguration
import java.util.Locale

internal class YandexRequestCreator {

    fun createAdRequestConfiguration(
        params: YandexParamsModel
    ): Either<AdapterLoadError, AdRequestConfiguration> {
        // Example: a null adUnitId yields InvalidConfiguration even when signalData is set; a
        // non-null id yields success with the built configuration.
        return params.adUnitId?.let { adUnitId ->
            XMediatorLogger.debug(Category.yandex) {
                "Creating ad request configuration with ad unit id: $adUnitId, signal data: ${params.signalData}"
            }
            AdRequestConfiguration.Builder(adUnitId)
                .setParameters(mediationParameters)
                .apply {
                    params.signalData?.let { setBiddingData(it) }
                }
                .build()
                .success()
        } ?: run {
            XMediatorLogger.warning(Category.yandex) {
                "Ad unit id is null"
            }
            AdapterLoadError.InvalidConfiguration.error()
        }
    }

    /**
     * The ad unit id is only logged here, not set on the request.
     */
    fun createAdRequest(params: YandexParamsModel): AdRequest {
        XMediatorLogger.debug(Category.yandex) {
            "Creating ad request with ad unit id: ${params.adUnitId}, signal data: ${params.signalData}"
        }
        return AdRequest.Builder()
            .setParameters(mediationParameters)
            .apply {
                params.signalData?.let { setBiddingData(it) }
            }
            .build()
    }

    /**
     * Bidder token requests carry the mediation parameters but no ad unit id or signal data.
     */
    fun createBidderTokenRequestConfiguration(adType: AdType): BidderTokenRequestConfiguration {
        return BidderTokenRequestConfiguration.Builder(adType).setParameters(mediationParameters).build()
    }

    private companion object {
        /**
         * Shared by all three builders; Locale.ROOT keeps the lowercased name independent of the
         * device locale.
         */
        private val mediationParameters: Map<String, String> =
            mapOf(
                "adapter_version" to "7.16.0.0",
                "adapter_network_name" to "XMediator".lowercase(Locale.ROOT),
                "adapter_network_sdk_version" to "1.45.0"
            )
    }
}
