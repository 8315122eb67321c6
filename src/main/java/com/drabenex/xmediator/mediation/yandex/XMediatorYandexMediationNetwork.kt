/*
 * Turns mediation parameters into Yandex ad adapters and server-bidder adapters. Each full-ad
 * factory first parses params into YandexParamsModel and pushes any consent values to MobileAds
 * through updatePrivacyPolicies. It then builds its request with the shared YandexRequestCreator.
 * initialize stores the application context, then suspends on the main dispatcher until the
 * MobileAds.initialize completion listener resumes it, and sets a flag kept in the companion
 * object. The server-bidder factories depend on a context stored by initialize or isInitialized,
 * and they return an Initialization error until one of those has run on this instance.
 */
package com.drabenex.xmediator.mediation.yandex

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.x3mads.android.xmediator.core.api.ConsentUtils
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.common.AdType
import com.yandex.mobile.ads.common.MobileAds
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class XMediatorYandexMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Written by initialize and isInitialized; only createServerBidderAdapter reads it.
     */
    private var applicationContext: Context? = null
    private val requestCreator = YandexRequestCreator()

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): Either<AdapterLoadError, BannerAdapter> {
        val yandexParams = YandexParamsModel.createFrom(params)
        // Consent is applied even when the adUnitId check below fails.
        updatePrivacyPolicies(yandexParams)
        // A missing adUnitId returns InvalidConfiguration without building an adapter; otherwise
        // the banner uses a fixed Yandex size taken from the width and height of bannerSize.
        return yandexParams.adUnitId?.let { adUnitId ->
            success(
                YandexBannerAdapter(
                    context = application,
                    adUnitId = adUnitId,
                    bannerAdSize = BannerAdSize.fixedSize(application, bannerSize.width, bannerSize.height),
                    adRequest = requestCreator.createAdRequest(yandexParams)
                )
            )
        } ?: error(AdapterLoadError.InvalidConfiguration)
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter(AdType.BANNER)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val yandexParams = YandexParamsModel.createFrom(params)
        updatePrivacyPolicies(yandexParams)
        // An Error from the request creator is passed through unchanged as the result, so
        // configuration problems surface before any adapter exists.
        return when (val configuration = requestCreator.createAdRequestConfiguration(yandexParams)) {
            is Either.Error -> error(configuration.error)
            is Either.Success -> success(
                YandexInterstitialAdapter(context = application, adRequest = configuration.value)
            )
        }
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter(AdType.INTERSTITIAL)
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val yandexParams = YandexParamsModel.createFrom(params)
        updatePrivacyPolicies(yandexParams)
        return when (val configuration = requestCreator.createAdRequestConfiguration(yandexParams)) {
            is Either.Error -> error(configuration.error)
            is Either.Success -> success(
                YandexRewardedAdapter(
                    context = application, adRequestConfiguration = configuration.value
                )
            )
        }
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        // Video server bidding requests a token for AdType.REWARDED.
        return createServerBidderAdapter(AdType.REWARDED)
    }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        XMediatorLogger.debug(Category.yandex) { "Called #initialize adapter" }
        // The qualifier is needed because the parameter of the same name shadows the property.
        this@XMediatorYandexMediationNetwork.applicationContext = applicationContext
        YandexParamsModel.createFrom(params).also {
            updatePrivacyPolicies(it)
            // Logging follows the verbose value parsed from the same params.
            MobileAds.enableLogging(it.verbose)
        }
        // The call returns when the completion listener resumes the continuation; in the code
        // shown it is only resumed with success.
        return wrapCallback(Dispatchers.Main) { safeContinuation ->
            MobileAds.initialize(applicationContext) {
                XMediatorLogger.debug(Category.yandex) { "Adapter initialized" }
                // The flag is set before resuming, so isInitialized already reports true once
                // initialize returns.
                adapterInitialized.set(true)
                safeContinuation.resume(success(Unit))
            }
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Storing the context here lets the server-bidder factories work on an instance that only
        // had isInitialized called, without initialize.
        this@XMediatorYandexMediationNetwork.applicationContext = applicationContext
        // Only reports the shared flag; it does not start initialization.
        return success(adapterInitialized.get())
    }

    private fun createServerBidderAdapter(adType: AdType): Either<AdapterLoadError, ServerBidderAdapter> {
        return applicationContext?.let { context ->
            success(
                YandexServerBidderAdapter(
                    context = context,
                    bidderTokenRequestConfiguration = requestCreator.createBidderTokenRequestConfiguration(adType)
                )
            )
        } ?: error(AdapterLoadError.Initialization)
    }

    /**
     * Builds one debug log line while applying consent. Each setting is passed to MobileAds only
     * when its parameter is non-null, so an absent value leaves whatever the SDK already had.
     */
    private fun updatePrivacyPolicies(params: YandexParamsModel) = with(StringBuilder()) {
        append("Updating consent: isChildDirected=${params.ageRestrictedUser}, locationConsent=${params.locationConsent}, AcVendorId: ${params.acVendorId}, ")
        // When acVendorId is null, the log line has no hasUserConsent part.
        params.acVendorId?.let { acVendorId ->
            ConsentUtils.hasAcConsent(acVendorId.toInt()).also { hasUserConsent ->
                append("hasUserConsent: $hasUserConsent")
                // A null result from hasAcConsent is logged as "hasUserConsent: null" and leaves
                // the SDK's user consent unchanged.
                if (hasUserConsent != null) {
                    MobileAds.setUserConsent(hasUserConsent)
                }
            }
        }
        params.locationConsent?.let {
            MobileAds.setLocationConsent(it)
        }
        params.ageRestrictedUser?.let {
            MobileAds.setAgeRestrictedUser(it)
        }
        // Here this is the StringBuilder receiver of with, not the network object.
        XMediatorLogger.debug(Category.yandex) { this.toString() }
    }

    companion object {
        /**
         * Kept in the companion object, so every instance shares the same flag. The AtomicBoolean
         * lets a write made in the main-thread callback be seen by readers on other threads, and
         * nothing shown resets it to false.
         */
        private val adapterInitialized = AtomicBoolean(false)
    }
}
