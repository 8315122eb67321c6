// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt here: only the members
// that this module calls. See the README.
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.SingleShow
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.loadOnMainLooper

interface InterstitialAdLoadListener {
    fun onAdLoaded(interstitialAd: InterstitialAd)

    fun onAdFailedToLoad(adRequestError: AdRequestError)
}

interface InterstitialAdEventListener {
    fun onAdShown()

    fun onAdFailedToShow(adError: AdError)

    fun onAdDismissed()

    fun onAdClicked()

    fun onAdImpression(impressionData: ImpressionData?)
}

class InterstitialAdLoader(context: Context) {
    private var listener: InterstitialAdLoadListener? = null

    fun setAdLoadListener(listener: InterstitialAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(adRequestConfiguration: AdRequestConfiguration) {
        val adUnitId = adRequestConfiguration.adUnitId
        loadOnMainLooper(adUnitId, { listener?.onAdFailedToLoad(it) }) { listener?.onAdLoaded(InterstitialAd(adUnitId)) }
    }
}

/**
 * Shows once: shown and impression, then dismissed, as nobody is there to close it. A second show
 * fails.
 */
class InterstitialAd internal constructor(val info: String) {
    private var listener: InterstitialAdEventListener? = null
    private val singleShow = SingleShow()

    fun setAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        singleShow.show({ listener?.onAdFailedToShow(it) }) {
            listener?.onAdShown()
            listener?.onAdImpression(ImpressionData("{\"ad_unit_id\":\"$info\"}"))
            listener?.onAdDismissed()
        }
    }
}
