/*
 * Runs one LevelPlay interstitial for the mediator. onLoad() creates the ad with its bid floor,
 * attaches the inner Listener, starts the load and subscribes the same Listener to LevelPlay's
 * global impression data. Load results go to loadListener and show events go to showListener.
 * Later changes to the ad's info are queued in updatedLoadInfo for a single read. The Listener
 * keeps the current auction id so that only this ad's interstitial impressions are forwarded, and
 * onDestroy() removes the global subscription and drops the ad.
 */
package com.drabenex.xmediator.mediation.levelplay.interstitial

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadInfoProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

internal class LevelPlayInterstitialAdapter(
    private val loadParams: LevelPlayLoadParams
) : InterstitialAdapter(), ShowableFromAdSpace, AdapterLoadInfoProvider {
    private var interstitial: LevelPlayInterstitialAd? = null
    private val listener = Listener()
    /**
     * Auction id of the loaded ad: set on load and replaced on each info change, and null until
     * the first load callback.
     */
    private var auctionId: String? = null

    // Reading the pending load info hands it out once and resets it to Unchanged
    override var updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo> =
        MediationAdapterProperty.Unchanged
        get() = field.also { field = MediationAdapterProperty.Unchanged }
        /**
         * Only the Listener writes it, in onAdInfoChanged.
         */
        private set

    /**
     * False when no ad exists yet or after onDestroy, and also whenever isAdReady is anything
     * other than true.
     */
    override val isReady: Boolean
        get() = interstitial?.let { it.isAdReady == true } == true

    override fun onLoad() {
        // APS data for the slot is set before the ad object is created and loaded.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        interstitial = LevelPlayInterstitialAd(
            loadParams.adUnitId,
            buildConfig()
        ).also {
            it.setListener(listener)
            it.loadAd()
        }

        // The impression listener is registered with LevelPlay globally, not on this ad. It hears
        // impressions from every ad, so onDestroy must remove it, and each onLoad call adds it
        // again.
        LevelPlay.addImpressionDataListener(listener)
    }

    override fun onShowed(activity: Activity) {
        internalShow(activity)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        internalShow(activity, adSpace)
    }

    private fun buildConfig(): LevelPlayInterstitialAd.Config {
        return LevelPlayInterstitialAd.Config.Builder()
            .apply { loadParams.priceFloor?.let { setBidFloor(it.toDouble()) } }
            .build()
    }

    /**
     * Without an adSpace the SDK receives null. If no ad has been created, the call does nothing.
     */
    private fun internalShow(activity: Activity, adSpace: String? = null) {
        interstitial?.showAd(activity, adSpace)
    }

    override fun onDestroy() {
        // Removing the global listener stops other ads' impressions from reaching this adapter
        // after destruction. The ad's own listener is then detached and the reference dropped, so
        // isReady becomes false.
        LevelPlay.removeImpressionDataListener(listener)
        interstitial?.setListener(null)
        interstitial = null
    }

    private inner class Listener : LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // The auction id is stored before onLoaded is reported, so later impressions can be
            // matched against it.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdLoaded: $adInfo" }
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    providerName = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap()
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    error.errorCode,
                    error.errorMessage
                )
            )
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdDisplayed: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdClosed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.warning(Category.levelPlay) { "~Interstitial onAdDisplayFailed: $error - $adInfo" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.errorCode,
                    error.errorMessage
                )
            )
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // Example: load stores auction id A, then an info change carrying B replaces it, so a
            // later impression with A is ignored and only B passes. The new network name and eCPM
            // are queued for the next read of updatedLoadInfo rather than sent to loadListener.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdInfoChanged: $adInfo" }
            updatedLoadInfo = MediationAdapterProperty.Updated(
                AdapterLoadInfo(
                    providerName = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap()
                )
            )
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // Both checks are needed because the global listener also receives impressions of
            // other formats and other ads. Only this format with the current auction id passes.
            if (impressionData.adFormat == LEVEL_PLAY_AD_FORMAT_INTERSTITIAL && impressionData.auctionId == auctionId) {
                XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdImpression: $impressionData" }
                showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
            }
        }
    }

    companion object {
        /**
         * Compared against impressionData.adFormat to keep only interstitial impressions.
         */
        private const val LEVEL_PLAY_AD_FORMAT_INTERSTITIAL = "interstitial"
    }
}
