/*
 * Wraps a Vungle BannerAd so it can be used through the mediation BannerAdapter contract. load()
 * builds the ad with a context from provideContext and a size mapped from bannerSize, attaches
 * bannerListener, and then starts loading with the ad markup. The listener sends load results to
 * loadListener and sends click, dismiss, show-failure and impression events to showListener. view
 * is only set once onAdLoaded fires. destroy() finishes the ad, detaches the listener and clears
 * both the ad and view.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BannerAdSize
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Set to true because this adapter reports impressions itself, through onNetworkImpression in
     * onAdImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Set from load() until destroy(); the listener reads bannerView and creativeId from it, so it
     * must hold the current ad when callbacks arrive.
     */
    private var vungleBanner: BannerAd? = null

    override fun load() {
        vungleBanner = BannerAd(
            context = provideContext(),
            placementId = loadParams.placementId,
            adSize = getAdSize()
        ).apply {
            // The listener is attached before load() starts, so the first load callback is already
            // routed to this adapter.
            adListener = bannerListener
            load(loadParams.adMarkup)
        }
    }

    /**
     * Detaching the listener stops later callbacks from the finished ad from reaching loadListener
     * or showListener, which the host may still hold.
     */
    override fun destroy() {
        vungleBanner?.apply {
            finishAd()
            adListener = null
        }
        vungleBanner = null
        view = null
    }

    /**
     * It is declared after load() in the file, but property initializers run during construction,
     * so it is already non-null whenever load() uses it.
     */
    private val bannerListener = object : BannerAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Banner.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}" }
            // If destroy() ran first, vungleBanner is null, so view stays null and onLoaded
            // receives a null creativeId.
            view = vungleBanner?.bannerView
            loadListener?.onLoaded(vungleBanner?.creativeId)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungle) { "Banner.LoadOnError: Code ${adError.code} - ${adError.errorMessage}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = adError.code,
                    message = adError.errorMessage
                )
            )
        }

        // Start is only logged; the impression is reported separately from onAdImpression.
        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnShowed for: ${baseAd.placementId}" }
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnClicked for: ${baseAd.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnDismissed for: ${baseAd.placementId}" }
            showListener?.onDismissed()
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.error(Category.vungle) { "Banner.ShowOnError: Code ${adError.code} - ${adError.errorMessage}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(code = adError.code, message = adError.localizedMessage)
            )
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Banner.OnNetworkImpression for: ${baseAd.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnLeftApplication for: ${baseAd.placementId}" }
        }
    }

    /**
     * The application context is forced when the load params ask for it; otherwise the activity is
     * used if it is still alive, and the application is the fallback after the activity has been
     * collected.
     */
    private fun provideContext(): Context = if (loadParams.useApplicationContextForBanner) {
        XMediatorLogger.debug(Category.vungle) { "Using application context to load banner ad." }
        application
    } else {
        activityWeakReference.get() ?: application
    }

    /**
     * The when is exhaustive over BannerSize: Phone maps to the standard banner, Tablet to the
     * leaderboard, and Mrec to Vungle's MREC size.
     */
    private fun getAdSize() = when (bannerSize) {
        BannerSize.Phone -> BannerAdSize.BANNER
        BannerSize.Tablet -> BannerAdSize.BANNER_LEADERBOARD
        BannerSize.Mrec -> BannerAdSize.VUNGLE_MREC
    }
}
