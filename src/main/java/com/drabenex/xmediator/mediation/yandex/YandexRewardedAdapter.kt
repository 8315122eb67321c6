/*
 * Wraps Yandex's RewardedAdLoader and RewardedAd behind RewardedAdapter. onLoad registers one
 * inner AdListener with the loader and requests the ad. On success that same listener becomes the
 * ad's event listener and the ad is stored, which makes isReady true. onShowed shows the stored
 * ad, and Yandex's show, click, impression, failure and reward callbacks go on to showListener or
 * rewardListener. A dismiss or onDestroy unhooks the listener and drops the ad.
 */
package com.drabenex.xmediator.mediation.yandex

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

/**
 * As YandexInterstitialAdapter, for rewarded ads: an earned reward reaches rewardListener.
 */
internal class YandexRewardedAdapter(
    context: Context,
    private val adRequestConfiguration: AdRequestConfiguration
) : RewardedAdapter() {

    private val rewardedAdLoader = RewardedAdLoader(context)
    private var rewardedAd: RewardedAd? = null

    /**
     * True only between a successful load and the dismiss or destroy that clears rewardedAd; a
     * failed show leaves it set.
     */
    override val isReady: Boolean
        get() = rewardedAd != null

    override fun onLoad() {
        rewardedAdLoader.setAdLoadListener(AdListener())
        rewardedAdLoader.loadAd(adRequestConfiguration)
    }

    override fun onShowed(activity: Activity) {
        rewardedAd?.show(activity)
    }

    /**
     * Unhooks the loader and the ad from AdListener and drops the ad, so isReady turns false; the
     * loader object itself is kept.
     */
    override fun onDestroy() {
        rewardedAdLoader.setAdLoadListener(null)
        rewardedAd?.setAdEventListener(null)
        rewardedAd = null
    }

    /**
     * One instance serves as the loader's load listener and, once an ad arrives, as that ad's
     * event listener. Unqualified uses of rewardedAd in its event methods therefore refer to the
     * adapter's field.
     */
    private inner class AdListener : RewardedAdLoadListener, RewardedAdEventListener {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            XMediatorLogger.info(Category.yandex) { "Rewarded.onAdLoaded: AdInfo: ${rewardedAd.info}" }
            // Attached before the ad is stored and onLoaded is reported, so a show started from
            // onLoaded already has its events routed here.
            rewardedAd.setAdEventListener(this)
            // The parameter shadows the adapter's field, hence the qualified assignment.
            this@YandexRewardedAdapter.rewardedAd = rewardedAd
            loadListener?.onLoaded()
        }

        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
            XMediatorLogger.info(Category.yandex) { "Rewarded.onAdFailedToLoad: Error: $adRequestError" }
            // Yandex's numeric code and description become RequestFailed's code and reason.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adRequestError.code, reason = adRequestError.description))
        }

        override fun onAdShown() {
            XMediatorLogger.debug(Category.yandex) { "Rewarded.onAdShown" }
            showListener?.onShowed()
        }

        override fun onAdFailedToShow(adError: AdError) {
            XMediatorLogger.error(Category.yandex) { "Rewarded.onAdFailedToShow: Error: ${adError.description}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = adError.description))
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.yandex) { "Rewarded.onAdDismissed" }
            // Detach, then clear: after a dismiss isReady is false, which
            // EventRecorder.loadAndShow asserts.
            rewardedAd?.setAdEventListener(null)
            rewardedAd = null
            showListener?.onDismissed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.yandex) { "Rewarded.onAdClicked" }
            showListener?.onClicked()
        }

        /**
         * The impression data is only logged; showListener receives the parameterless
         * onNetworkImpression.
         */
        override fun onAdImpression(impressionData: ImpressionData?) {
            XMediatorLogger.info(Category.yandex) { "Rewarded.onAdImpression: ${impressionData?.rawData}" }
            showListener?.onNetworkImpression()
        }

        override fun onRewarded(reward: Reward) {
            XMediatorLogger.info(Category.yandex) { "Rewarded.onRewarded: ${reward.amount} ${reward.type}" }
            rewardListener?.onEarnReward()
        }
    }
}
