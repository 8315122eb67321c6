// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt here: only the members
// that this module calls. See the README.
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.SingleShow
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.loadOnMainLooper

class Reward(val amount: Int, val type: String)

interface RewardedAdLoadListener {
    fun onAdLoaded(rewardedAd: RewardedAd)

    fun onAdFailedToLoad(adRequestError: AdRequestError)
}

interface RewardedAdEventListener {
    fun onAdShown()

    fun onAdFailedToShow(adError: AdError)

    fun onAdDismissed()

    fun onAdClicked()

    fun onAdImpression(impressionData: ImpressionData?)

    fun onRewarded(reward: Reward)
}

class RewardedAdLoader(context: Context) {
    private var listener: RewardedAdLoadListener? = null

    fun setAdLoadListener(listener: RewardedAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(adRequestConfiguration: AdRequestConfiguration) {
        val adUnitId = adRequestConfiguration.adUnitId
        loadOnMainLooper(adUnitId, { listener?.onAdFailedToLoad(it) }) { listener?.onAdLoaded(RewardedAd(adUnitId)) }
    }
}

/**
 * Shows once: shown, impression and the reward of one watched ad, then dismissed. A second show
 * fails.
 */
class RewardedAd internal constructor(val info: String) {
    private var listener: RewardedAdEventListener? = null
    private val singleShow = SingleShow()

    fun setAdEventListener(listener: RewardedAdEventListener?) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        singleShow.show({ listener?.onAdFailedToShow(it) }) {
            listener?.onAdShown()
            listener?.onAdImpression(ImpressionData("{\"ad_unit_id\":\"$info\"}"))
            listener?.onRewarded(Reward(1, "watched"))
            listener?.onAdDismissed()
        }
    }
}
