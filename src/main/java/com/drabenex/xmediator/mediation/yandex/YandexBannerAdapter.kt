/*
 * Wraps a Yandex BannerAdView as a mediation banner. load() builds the view with the ad unit id,
 * size and an AdListener, and only then starts the request. The SDK's callbacks on AdListener go
 * to loadListener for the load outcome and to showListener for clicks and impressions. The view is
 * published as soon as load() runs, before any callback arrives, and destroy() releases it.
 */
package com.drabenex.xmediator.mediation.yandex

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

internal class YandexBannerAdapter(
    private val context: Context,
    private val adUnitId: String,
    private val bannerAdSize: BannerAdSize,
    private val adRequest: AdRequest
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Set to true; the impression this adapter reports comes from the SDK's onImpression callback
     * below.
     */
    override var networkImpressionAware: Boolean = true

    override fun load() {
        // Each call builds a fresh BannerAdView and assigns it to view. The listener is attached
        // before loadAd so the result of this request reaches AdListener.
        view = BannerAdView(context).apply {
            setAdUnitId(adUnitId)
            setAdSize(bannerAdSize)
            setBannerAdEventListener(AdListener())
            loadAd(adRequest)
        }
    }

    /**
     * The safe cast makes this a no-op when load() never ran and view is still null; view itself
     * stays set.
     */
    override fun destroy() {
        (view as? BannerAdView)?.destroy()
    }

    /**
     * Inner class, so each callback reads the adapter's current listeners when it fires; a
     * listener still null at that moment drops that event.
     */
    private inner class AdListener : BannerAdEventListener {
        override fun onAdLoaded() {
            XMediatorLogger.info(Category.yandex) {
                "Banner.onAdLoaded: AdUnitId: $adUnitId, AdSize: $bannerAdSize"
            }
            loadListener?.onLoaded()
        }

        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
            XMediatorLogger.info(Category.yandex) {
                "Banner.onAdfailedToLoad: AdUnitId: $adUnitId, AdSize: $bannerAdSize, $adRequestError"
            }
            // The SDK's error code and description are carried over unchanged into the mediation
            // load error.
            val error = AdapterLoadError.RequestFailed(
                adRequestError.code,
                reason = adRequestError.description
            )
            loadListener?.onFailedToLoad(error)
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.yandex) {
                "Banner.onAdClicked: AdUnitId: $adUnitId, AdSize: $bannerAdSize"
            }
            showListener?.onClicked()
        }

        override fun onImpression(data: ImpressionData?) {
            XMediatorLogger.info(Category.yandex) {
                "Banner.onImpression: AdUnitId: $adUnitId, AdSize: $bannerAdSize"
            }
            showListener?.onNetworkImpression()
        }

        //not supported
        override fun onLeftApplication() {}
        override fun onReturnedToApplication() {}
    }
}
