/*
 * Wraps a LevelPlay rewarded ad as a mediation rewarded adapter: onLoad creates the ad with an
 * optional bid floor, attaches one shared Listener and starts the load. Listener turns LevelPlay
 * callbacks into calls on the inherited load, show and reward listeners. It also records the
 * auction id, so impressions from LevelPlay's app-wide impression feed are forwarded only for this
 * ad. Ad info changes are stored and handed out once through getUpdatedLoadInfo. onDestroy
 * unregisters both listeners and drops the ad, after which isReady reads false.
 */
package com.drabenex.xmediator.mediation.levelplay.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadInfoProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.getDebugCategory
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class LevelPlayRewardedAdapter(private val loadParams: LevelPlayLoadParams) : RewardedAdapter(), ShowableFromAdSpace, AdapterLoadInfoProvider {

    /**
     * Set on onAdLoaded and again on onAdInfoChanged; until then it is null, so
     * onImpressionSuccess forwards nothing unless an impression also reports a null auction id.
     */
    private var auctionId: String? = null
    private var rewarded: LevelPlayRewardedAd? = null

    private val listener = Listener()

    /**
     * False before onLoad runs and after onDestroy clears the ad.
     */
    override val isReady: Boolean
        get() = rewarded?.isAdReady ?: false

    /**
     * Holds at most one pending update, written by onAdInfoChanged and reset by
     * getUpdatedLoadInfo.
     */
    private var updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo> = MediationAdapterProperty.Unchanged

    override fun onLoad() {
        XMediatorLogger.info(getDebugCategory()) { "#Rewarded ${this.hashCode()} called onLoad with params: $loadParams" }
        // Runs before the ad object is built, so the APS data for this slot is in place when
        // loadAd starts.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        // The listener is attached before loadAd, so load callbacks cannot arrive while no
        // listener is set.
        rewarded = LevelPlayRewardedAd(loadParams.adUnitId, buildConfig()).apply {
            setListener(listener)
        }
        rewarded?.loadAd()
        // The impression listener is registered on LevelPlay itself, not on this ad, so it
        // receives impressions from other ads as well.
        LevelPlay.addImpressionDataListener(listener)
    }

    override fun onShowed(activity: Activity) = internalShow(activity)
    override fun onShowed(activity: Activity, adSpace: String) = internalShow(activity, adSpace)

    private fun buildConfig(): LevelPlayRewardedAd.Config = LevelPlayRewardedAd.Config.Builder()
        .apply {
            // The bid floor is set only when priceFloor is non-null; otherwise the builder keeps
            // its default.
            loadParams.priceFloor?.toDouble()?.let { setBidFloor(it) }
        }
        .build()

    private fun internalShow(activity: Activity, adSpace: String? = null) {
        // Passes a null ad space when called without one, and does nothing if the ad was never
        // loaded or was destroyed.
        rewarded?.showAd(activity, adSpace)
    }

    override fun onDestroy() {
        // Without this removal, LevelPlay would keep a reference to the listener and keep sending
        // it impressions after destroy.
        LevelPlay.removeImpressionDataListener(listener)
        rewarded?.setListener(null)
        rewarded = null
    }

    /**
     * Read-and-clear: an update is returned once, and a second call right after returns Unchanged
     * until onAdInfoChanged fires again.
     */
    override fun getUpdatedLoadInfo(): MediationAdapterProperty<AdapterLoadInfo> {
        val info = updatedLoadInfo
        updatedLoadInfo = MediationAdapterProperty.Unchanged
        return info
    }

    private inner class Listener : LevelPlayRewardedAdListener, LevelPlayImpressionDataListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Stored before loadListener is notified, so an impression that follows the load can
            // already be matched.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoaded: $adInfo" }
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    networkName = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap(),
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdDisplayed: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClosed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.warning(Category.levelPlay) { "#Rewarded onAdDisplayFailed: $error - $adInfo" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdInfoChanged: $adInfo" }
            auctionId = adInfo.auctionId
            // No listener is called here; callers see the new network name and eCPM extras only by
            // polling getUpdatedLoadInfo.
            updatedLoadInfo = MediationAdapterProperty.Updated(
                AdapterLoadInfo(
                    networkName = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap(),
                )
            )
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // Only report impressions that belong to this adapter's rewarded auction.
            if (impressionData.adFormat == "rewarded_video" && impressionData.auctionId == auctionId) {
                XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdImpression: $impressionData" }
                showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
            }
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdRewarded: $reward - $adInfo" }
            // The LevelPlay reward object is logged but not passed on; the reward listener is only
            // told that a reward was earned.
            rewardListener?.onEarnReward()
        }
    }
}
