/*
 * Wraps a LevelPlay banner view behind the mediator's BannerAdapter contract. Each load() picks a
 * context, builds a fresh LevelPlayBannerAdView from the size, floor and placement settings, swaps
 * it in for the previous view and starts its load. The inner Listener turns LevelPlay callbacks
 * into loadListener and showListener calls. On a successful load it also registers the adapter
 * with LevelPlayBannerHandler under the ad's auction id. onAdImpression takes impression data in,
 * and destroy() undoes the registration and releases the view.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import android.app.Activity
import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.LevelPlayToggles
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.toLevelPlayAdSize
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.lang.ref.WeakReference

/**
 * Banner adapter for one LevelPlayBannerAdView. Each load() destroys the previous view, builds a
 * new one and publishes it through view.
 */
internal class LevelPlayBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val bannerSize: BannerSize,
    private val loadParams: LevelPlayLoadParams
) : BannerAdapter {

    private val listener = Listener()
    /**
     * The live LevelPlay view, kept apart from view so that load() can destroy the one it replaces
     * and destroy() can release it.
     */
    private var bannerView: LevelPlayBannerAdView? = null

    /**
     * Stays true, so impressions are reported to showListener through onAdImpression.
     */
    override var networkImpressionAware: Boolean = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * The view handed to the mediator, set to the new banner on every successful load() before
     * loadAd() runs.
     */
    override var view: View? = null

    override fun load() {
        XMediatorLogger.debug(Category.levelPlay) { "~Banner load" }

        // With the toggle on, the activity must still be alive. If it has been collected, the load
        // fails with MISSING_ACTIVITY and returns before any view is built, so the previous banner
        // stays in place. With the toggle off, the application context is used.
        val context = if (LevelPlayToggles.useActivityContext) {
            activityWeakReference.get() ?: run {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorMessage = "MISSING_ACTIVITY"))
                return
            }
        } else application

        LevelPlayBannerAdView(context, loadParams.adUnitId, buildConfig()).apply {
            setBannerListener(listener)
            // APS network data for the slot is set before loadAd() below starts the request.
            LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)

            // Autorefresh is set on each view, so every new view takes the state from loadParams
            // again.
            if (loadParams.enableAutorefresh) {
                XMediatorLogger.debug(Category.levelPlay) { "~Banner - Resume autorefresh" }
                resumeAutoRefresh()
            } else {
                XMediatorLogger.debug(Category.levelPlay) { "~Banner - Pause autorefresh" }
                pauseAutoRefresh()
            }
        }.also {
            // The old view is destroyed only after the new one is fully built. Both references are
            // replaced before loadAd() is called, so callbacks for the new ad arrive while
            // bannerView and view already point at it.
            bannerView?.destroy()
            bannerView = it
            view = it
            it.loadAd()
        }
    }

    /**
     * Size always comes from bannerSize. The bid floor (converted to Double) and the placement
     * name are set only when loadParams has them; otherwise the builder keeps its defaults.
     */
    private fun buildConfig(): LevelPlayBannerAdView.Config {
        return LevelPlayBannerAdView.Config.Builder()
            .setAdSize(bannerSize.toLevelPlayAdSize())
            .apply { loadParams.priceFloor?.let { setBidFloor(it.toDouble()) } }
            .apply { loadParams.adSpace?.let { setPlacementName(it) } }
            .build()
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.levelPlay) { "~Banner destroy" }
        // Unregistering comes before the view is released. bannerView ends up null even when it
        // was already null.
        LevelPlayBannerHandler.unregister(this)
        bannerView?.destroy().also { bannerView = null }
    }

    /**
     * Public entry point, not part of the view's listener: converts LevelPlay impression data and
     * forwards it to showListener.
     */
    fun onAdImpression(impressionData: LevelPlayImpressionData) {
        XMediatorLogger.info(Category.levelPlay) { "~Banner onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }

    /**
     * Expanded maps to shown and collapsed to dismissed. Displayed and left-application only log.
     */
    private inner class Listener : LevelPlayBannerAdViewListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdLoaded: $adInfo" }
            // Registration uses the auction id of the ad just loaded and happens before the load
            // is reported.
            LevelPlayBannerHandler.registerForImpression(adInfo.auctionId, this@LevelPlayBannerAdapter)
            // The first AdapterLoadInfo argument is passed as null. The network name and eCPM
            // extras come from adInfo.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    null,
                    adInfo.adNetwork,
                    adInfo.ecpm.toExtrasMap()
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdDisplayed: $adInfo" }
        }

        override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdDisplayFailed: error=$error, adInfo=$adInfo" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.errorCode,
                    error.errorMessage
                )
            )
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdExpanded: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdCollapsed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdLeftApplication: $adInfo" }
        }
    }
}
