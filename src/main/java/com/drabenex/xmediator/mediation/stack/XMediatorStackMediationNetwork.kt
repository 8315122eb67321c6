/*
 * Connects the mediation core to the BidMachine SDK for banner, interstitial and rewarded ads,
 * acting both as a client-side bidder and as a mediation network. initialize parses the params,
 * stores the application context and configures BidMachine. The bidder factories need that stored
 * context and return InvalidConfiguration until initialize has succeeded. The ad-adapter factories
 * instead expect a BidMachine request object in the params map, under the same keys the bidder
 * adapters declare, and wrap it only when it already carries an auction result. Each ad-adapter
 * factory first refreshes the global consent state from its params.
 */
package com.drabenex.xmediator.mediation.stack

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
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackBannerBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackInterstitialBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackVideoBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackBannerAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackInterstitialAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackRewardedAdapter
import com.drabenex.xmediator.mediation.stack.entities.Consent
import com.drabenex.xmediator.mediation.stack.entities.StackInitParams
import com.drabenex.xmediator.mediation.stack.utils.Stack

import io.bidmachine.BidMachine
import io.bidmachine.TargetingParams
import io.bidmachine.banner.BannerRequest
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedRequest

import java.lang.ref.WeakReference

/**
 * The BidMachine settings applied here are static calls, so they are shared by every instance of
 * this class.
 */
internal class XMediatorStackMediationNetwork : ClientBidderNetwork, MediationNetwork {

    /**
     * Holds the application context captured by a successful initialize. It is null beforehand,
     * which makes every bidder factory return InvalidConfiguration.
     */
    private var context: Context? = null
    private var initialized = false
    /**
     * Applies the parsed init params in order: the SDK is initialized with the seller id, then
     * test mode, logging and consent are set. Targeting gets a store URL only when one was
     * supplied.
     */
    private fun initBidMachine(applicationContext: Context, initParams: StackInitParams) {
        BidMachine.initialize(applicationContext, initParams.sellerId)
        BidMachine.setTestMode(initParams.test)
        BidMachine.setLoggingEnabled(initParams.verbose)
        Stack.updateConsent(initParams.consent)
        // A null storeUrl leaves BidMachine's targeting params unchanged rather than setting an
        // empty TargetingParams.
        initParams.storeUrl?.let {
            BidMachine.setTargetingParams(TargetingParams().also { params -> params.setStoreUrl(it) })
        }
    }

    /////// Banner Ad creation
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Consent is updated before the request is checked, so it is applied even when the call
        // ends in an error.
        Stack.updateConsent(Consent.createFrom(params))
        // The key matches StackBannerBidderAdapter.BAN_REQUEST_KEY. A missing entry and a value of
        // another type both yield InvalidConfiguration.
        return when (val request = params["banner_request"] as? BannerRequest) {
            null -> error(AdapterLoadError.InvalidConfiguration)
            else -> when (request.auctionResult) {
                // A request whose auctionResult is null is reported as RequestFailed with reason
                // no_auction rather than wrapped in an adapter.
                null -> error(AdapterLoadError.RequestFailed(reason = "no_auction"))
                else -> success(
                    StackBannerAdapter(
                        request,
                        application
                    )
                )
            }
        }
    }

    /////// Bidder Banner
    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return context?.let {
            success(
                StackBannerBidderAdapter(
                    bannerSize = config.bannerSize,
                    bidSlot = config.bidSlot,
                    context = it,
                    consentConfiguration = config.consent
                )
            )
        } ?: error(AdapterLoadError.InvalidConfiguration)
    }
    /////// Interstitial Ad creation

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        Stack.updateConsent(Consent.createFrom(params))
        // Runs the same checks as the banner path, keyed by
        // StackInterstitialBidderAdapter.ITT_REQUEST_KEY.
        return when (val request = params["interstitial_request"] as? InterstitialRequest) {
            null -> error(AdapterLoadError.InvalidConfiguration)
            else -> when (request.auctionResult) {
                null -> error(AdapterLoadError.RequestFailed(reason = "no_auction"))
                else -> success(
                    StackInterstitialAdapter(
                        request,
                        application
                    )
                )
            }
        }
    }

    /////// Bidder Interstitial
    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return context?.let {
            success(
                StackInterstitialBidderAdapter(
                    bidSlot = config.bidSlot,
                    context = it,
                    consentConfiguration = config.consent
                )
            )
        } ?: error(AdapterLoadError.InvalidConfiguration)
    }

    /////// Rewarded Ad creation
    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): Either<AdapterLoadError, RewardedAdapter> {
        Stack.updateConsent(Consent.createFrom(params))
        // Runs the same checks as the banner path, using the rewarded_request key.
        return when (val request = params["rewarded_request"] as? RewardedRequest) {
            null -> error(AdapterLoadError.InvalidConfiguration)
            else -> when (request.auctionResult) {
                null -> error(AdapterLoadError.RequestFailed(reason = "no_auction"))
                else -> success(
                    StackRewardedAdapter(
                        request,
                        application
                    )
                )
            }
        }
    }
    ///////// Bidders ////////
    /////// Bidder Interstitial VAST
    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // Video bidding uses the same stored context as the other bidders and fails with
        // InvalidConfiguration before initialize.
        return context?.let {
            success(
                StackVideoBidderAdapter(
                    bidSlot = config.bidSlot,
                    context = it,
                    consentConfiguration = config.consent
                )
            )
        } ?: error(AdapterLoadError.InvalidConfiguration)
    }


    /////// Mediation Initialization
    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // Invalid params return the parsing error as is, without storing the context or touching
        // BidMachine.
        return when (val result = StackInitParams.create(params)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                // The context is stored before BidMachine is set up, so it stays set even if a
                // later step throws.
                context = applicationContext
                initBidMachine(applicationContext, result.value)
                success(Unit)
            }
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Reports BidMachine's own global flag and ignores params and applicationContext.
        return success(BidMachine.isInitialized())
    }
}
