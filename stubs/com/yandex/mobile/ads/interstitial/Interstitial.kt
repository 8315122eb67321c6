// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt here: only the members
// that this module calls. See the README.
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.invalidAdUnit
import com.yandex.mobile.ads.common.mainHandler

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
        mainHandler.post {
            val error = invalidAdUnit(adRequestConfiguration.adUnitId)
            if (error != null) listener?.onAdFailedToLoad(error)
            else listener?.onAdLoaded(InterstitialAd(adRequestConfiguration.adUnitId))
        }
    }
}

/**
 * Shows once: shown and impression, then dismissed, as nobody is there to close it. A second show
 * fails.
 */
class InterstitialAd internal constructor(val info: String) {
    private var listener: InterstitialAdEventListener? = null
    private var shown = false

    fun setAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        mainHandler.post {
            if (shown) {
                listener?.onAdFailedToShow(AdError("The ad was already shown"))
            } else {
                shown = true
                listener?.onAdShown()
                listener?.onAdImpression(ImpressionData("{\"ad_unit_id\":\"$info\"}"))
                listener?.onAdDismissed()
            }
        }
    }
}
