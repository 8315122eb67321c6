package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * A banner show event, kept so it can be delivered again.
 */
internal sealed class BannerEvent {
    object Clicked : BannerEvent()

    object Dismissed : BannerEvent()

    data class FailedToShow(val error: AdapterShowError) : BannerEvent()

    /**
     * Null info stands for the impression that came without info.
     */
    data class NetworkImpression(val info: AdapterImpressionInfo?) : BannerEvent()

    object Showed : BannerEvent()
}

internal object BannerEventDispatcher {
    /**
     * Makes the event the listener call it stands for.
     */
    fun dispatch(listener: AdapterShowListener, event: BannerEvent) {
        when (event) {
            BannerEvent.Clicked -> listener.onClicked()
            BannerEvent.Dismissed -> listener.onDismissed()
            is BannerEvent.FailedToShow -> listener.onFailedToShow(event.error)
            is BannerEvent.NetworkImpression -> event.info?.let { listener.onNetworkImpression(it) } ?: listener.onNetworkImpression()
            BannerEvent.Showed -> listener.onShowed()
        }
    }
}
