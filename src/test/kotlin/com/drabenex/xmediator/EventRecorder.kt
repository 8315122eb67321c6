package com.drabenex.xmediator

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Records each load, show and reward callback as one string.
 */
class EventRecorder : LoadableListener, AdapterShowListener, RewardListener {
    val events = mutableListOf<String>()

    override fun onLoaded() { events += "loaded" }
    override fun onFailedToLoad(error: AdapterLoadError) { events += "failedToLoad $error" }
    override fun onShowed() { events += "showed" }
    override fun onClicked() { events += "clicked" }
    override fun onDismissed() { events += "dismissed" }
    override fun onFailedToShow(adapterShowError: AdapterShowError) { events += "failedToShow $adapterShowError" }
    override fun onNetworkImpression() { events += "impression" }
    override fun onNetworkImpression(info: AdapterImpressionInfo) { events += "impression $info" }
    override fun onEarnReward() { events += "reward" }

    /**
     * Records the adapter's callbacks, loads it, then shows it on the activity, running the main
     * looper after each step: it must be ready after the load and no longer after the show.
     */
    fun loadAndShow(adapter: InterstitialAdapter, activity: Activity) {
        adapter.loadListener = this
        adapter.showListener = this
        (adapter as? RewardedAdapter)?.rewardListener = this
        adapter.onLoad()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(adapter.isReady)
        adapter.onShowed(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(adapter.isReady)
    }
}
