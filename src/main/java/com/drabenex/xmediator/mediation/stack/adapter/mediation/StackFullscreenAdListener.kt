/*
 * Holds the STACK logging category and an open listener shared by the fullscreen adapters. Each
 * BidMachine callback is logged, then mapped to one LoadableListener or AdapterShowListener call
 * on the adapter the listener was built for. StackRewardedAdapter extends the listener to add the
 * reward callback.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import io.bidmachine.BMError
import io.bidmachine.FullscreenAdListener

/**
 * Tag for the Stack plug-in's logs; StackBannerAdapter and StackRewardedAdapter use it too.
 */
internal val stackCategory = Category("STACK")

/**
 * Reports each callback of a fullscreen ad to the adapter's load and show listeners, read when the
 * callback comes.
 */
internal open class StackFullscreenAdListener(private val adapter: InterstitialAdapter) : FullscreenAdListener {
    // Taken once from the runtime class, for example StackRewardedAdapter, so the logs name the
    // concrete adapter.
    private val name = adapter.javaClass.simpleName

    override fun onLoaded() {
        XMediatorLogger.info(stackCategory) { "$name.onLoaded" }
        adapter.loadListener?.onLoaded()
    }

    override fun onLoadFailed(error: BMError) {
        XMediatorLogger.info(stackCategory) { "$name.onLoadFailed: $error" }
        // The BMError code and message become a RequestFailed load error.
        adapter.loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.code, reason = error.message))
    }

    override fun onShown() {
        XMediatorLogger.debug(stackCategory) { "$name.onShown" }
        adapter.showListener?.onShowed()
    }

    override fun onShowFailed(error: BMError) {
        XMediatorLogger.error(stackCategory) { "$name.onShowFailed: $error" }
        // Logged at error level; the code and message become a ShowFailed show error.
        adapter.showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
    }

    override fun onImpression() {
        XMediatorLogger.info(stackCategory) { "$name.onImpression" }
        // The no-info form of the impression.
        adapter.showListener?.onNetworkImpression()
    }

    override fun onClicked() {
        XMediatorLogger.debug(stackCategory) { "$name.onClicked" }
        adapter.showListener?.onClicked()
    }

    override fun onClosed() {
        XMediatorLogger.debug(stackCategory) { "$name.onClosed" }
        // Closing the ad is reported as onDismissed.
        adapter.showListener?.onDismissed()
    }
}
