package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * A banner of one network: load() fills view, and its events reach the two listeners.
 */
interface BannerAdapter {
    var view: View?
    var loadListener: LoadableListener?
    var showListener: AdapterShowListener?

    /**
     * True when the network reports impressions itself, through onNetworkImpression.
     */
    var networkImpressionAware: Boolean

    fun load()

    fun destroy()
}
