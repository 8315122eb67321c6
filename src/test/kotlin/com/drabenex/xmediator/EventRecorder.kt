package com.drabenex.xmediator

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener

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
}
