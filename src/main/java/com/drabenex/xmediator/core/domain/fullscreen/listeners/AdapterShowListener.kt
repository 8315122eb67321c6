/*
 * Callbacks of an ad's show. onNetworkImpression comes in two forms, with or without the network's
 * impression info.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

interface AdapterShowListener {
    fun onShowed()

    fun onClicked()

    fun onDismissed()

    fun onFailedToShow(adapterShowError: AdapterShowError)

    fun onNetworkImpression()

    fun onNetworkImpression(info: AdapterImpressionInfo)
}
