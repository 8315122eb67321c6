/*
 * Loads a Yandex interstitial through a single InterstitialAdLoader, keeps the loaded ad as the
 * adapter's ready state, shows it on a given Activity and relays its events to the listeners
 * inherited from InterstitialAdapter. One AdListener object serves as the loader's load listener
 * and, once an ad arrives, as that ad's event listener. The expected order is onLoad, then
 * onAdLoaded stores the ad so isReady turns true, then onShowed. Dismissal or onDestroy clears the
 * ad again.
 */
package com.drabenex.xmediator.mediation.yandex

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

internal class YandexInterstitialAdapter(
    context: Context,
    private val adRequest: AdRequestConfiguration
) : InterstitialAdapter() {

    /**
     * Created once per adapter and reused for every onLoad.
     */
    private val interstitialAdLoader = InterstitialAdLoader(context)
    private var interstitialAd: InterstitialAd? = null

    override val isReady: Boolean
        get() = interstitialAd != null

    /**
     * Each call installs a new AdListener on the loader, replacing the previous one.
     */
    override fun onLoad() {
        interstitialAdLoader.setAdLoadListener(AdListener())
        interstitialAdLoader.loadAd(adRequest)
    }

    override fun onShowed(activity: Activity) {
        // With no loaded ad this does nothing, and no show callback follows.
        interstitialAd?.show(activity)
    }

    override fun onDestroy() {
        // Detaching both listeners keeps late SDK callbacks from reaching this adapter's
        // listeners; nulling the ad turns isReady false.
        interstitialAdLoader.setAdLoadListener(null)
        interstitialAd?.apply { setAdEventListener(null) }
        interstitialAd = null
    }

    private inner class AdListener : InterstitialAdLoadListener, InterstitialAdEventListener {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            XMediatorLogger.info(Category.yandex) {
                "Interstitial.onAdLoaded: AdInfo: ${interstitialAd.info}"
            }
            // The event listener is attached before the ad is stored, so show events go to this
            // same object. The parameter shadows the field, hence the qualified assignment below.
            interstitialAd.setAdEventListener(this)
            this@YandexInterstitialAdapter.interstitialAd = interstitialAd
            loadListener?.onLoaded()
        }

        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
            XMediatorLogger.info(Category.yandex) {
                "Interstitial.onAdFailedToLoad: Error: $adRequestError"
            }
            val error = AdapterLoadError.RequestFailed(
                adRequestError.code,
                reason = adRequestError.description
            )
            loadListener?.onFailedToLoad(error)
        }

        override fun onAdShown() {
            XMediatorLogger.debug(Category.yandex) {
                "Interstitial.onAdShown"
            }
            showListener?.onShowed()
        }

        override fun onAdFailedToShow(adError: AdError) {
            XMediatorLogger.error(Category.yandex) {
                "Interstitial.onAdFailedToShow: Error: ${adError.description}"
            }
            // Only the SDK error's description is passed on, as the error name.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    errorName = adError.description
                )
            )
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.yandex) {
                "Interstitial.onAdDismissed"
            }
            // Here interstitialAd is the adapter's field. Clearing it makes each loaded ad
            // single-use, so after one dismissal isReady is false until the next load succeeds.
            interstitialAd?.setAdEventListener(null)
            interstitialAd = null
            showListener?.onDismissed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.yandex) {
                "Interstitial.onAdClicked"
            }
            showListener?.onClicked()
        }

        override fun onAdImpression(impressionData: ImpressionData?) {
            XMediatorLogger.info(Category.yandex) {
                "Interstitial.onAdImpression: ${impressionData?.rawData}"
            }
            showListener?.onNetworkImpression()
        }
    }
}
