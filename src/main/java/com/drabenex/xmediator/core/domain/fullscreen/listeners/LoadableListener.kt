/*
 * Load outcome of an adapter: onLoaded on success, onFailedToLoad with the error otherwise.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface LoadableListener {
    fun onLoaded()

    fun onFailedToLoad(error: AdapterLoadError)
}
