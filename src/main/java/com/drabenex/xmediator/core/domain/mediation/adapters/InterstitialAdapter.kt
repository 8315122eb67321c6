package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * A fullscreen ad of one network: it reports its load to loadListener and its show to
 * showListener.
 */
abstract class InterstitialAdapter {
    var loadListener: LoadableListener? = null
    var showListener: AdapterShowListener? = null

    abstract val isReady: Boolean

    abstract fun onLoad()

    abstract fun onShowed(activity: Activity)

    abstract fun onDestroy()
}
