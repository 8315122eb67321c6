package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * Implements the `AdapterShowListener` interface for a wrapped banner adapter.
 * Show-related callbacks such as clicks, dismissals, failures, and impressions
 * are forwarded to the owning adapter as `BannerEvent`s.
 *
 * @property owner The instance of `BufferedBannerAdapter` that manages the show
 *   events and coordinates their dispatching.
 */
internal class ShowListenerBridge(
    private val owner: BufferedBannerAdapter
) : AdapterShowListener {
    /**
     * Each callback goes through the owner's dispatch, which records the event even while no show
     * listener is set.
     */
    override fun onClicked() {
        BufferedBannerAdapter.dispatch(owner, BannerEvent.Clicked)
    }

    override fun onDismissed() {
        BufferedBannerAdapter.dispatch(owner, BannerEvent.Dismissed)
    }

    override fun onFailedToShow(adapterShowError: AdapterShowError) {
        BufferedBannerAdapter.dispatch(owner, BannerEvent.FailedToShow(adapterShowError))
    }

    override fun onNetworkImpression(info: AdapterImpressionInfo) {
        BufferedBannerAdapter.dispatch(owner, BannerEvent.NetworkImpression(info))
    }

    /**
     * The impression overload without info becomes the same event type with null info.
     */
    override fun onNetworkImpression() {
        BufferedBannerAdapter.dispatch(owner, BannerEvent.NetworkImpression(null))
    }

    override fun onShowed() {
        BufferedBannerAdapter.dispatch(owner, BannerEvent.Showed)
    }

}
