/*
 * Wraps a RewardedAd with the same lifecycle as the interstitial adapter. Its listener extends
 * StackFullscreenAdListener for load and show events and adds the reward.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest

/**
 * As StackInterstitialAdapter, for the rewarded ad: its reward reaches rewardListener.
 */
internal class StackRewardedAdapter(
    private val request: RewardedRequest,
    private val application: Application
) : RewardedAdapter() {

    /**
     * Set by onLoad and cleared by onDestroy; while null, isReady is false and show does nothing.
     */
    private var rewardedAd: RewardedAd? = null

    override val isReady: Boolean
        get() = rewardedAd?.canShow() == true

    /**
     * A new RewardedAd for each load, with its listener set before the load starts.
     */
    override fun onLoad() {
        rewardedAd = RewardedAd(application).apply {
            setListener(Listener())
            load(request)
        }
    }

    override fun onShowed(activity: Activity) {
        rewardedAd?.show()
    }

    override fun onDestroy() {
        rewardedAd?.destroy()
        rewardedAd = null
    }

    /**
     * Passing the outer adapter to StackFullscreenAdListener routes load and show events to its
     * listeners; only onRewarded is added here.
     */
    private inner class Listener : StackFullscreenAdListener(this), RewardedListener {
        override fun onRewarded() {
            XMediatorLogger.info(stackCategory) { "StackRewardedAdapter.onRewarded" }
            // Read when the reward comes, so a listener set after load still gets it.
            rewardListener?.onEarnReward()
        }
    }
}
