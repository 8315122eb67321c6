/*
 * A banner adapter over a BannerRequest. load() makes a BannerView, sets an inner listener on it
 * and loads the request. The listener turns BidMachine banner events into calls on whichever
 * loadListener and showListener are set at that moment. destroy() frees the BannerView.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import io.bidmachine.BMError
import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerView

/**
 * Loads the banner that won the request's auction in a BannerView, published through view.
 */
internal class StackBannerAdapter(
    private val request: BannerRequest,
    private val application: Application
) : BannerAdapter {

    /**
     * Null until load() runs; the host reads it to place the banner.
     */
    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * True because the Listener forwards BidMachine's onImpression as onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    override fun load() {
        // view holds the new BannerView even if the load later fails; each load() makes a new one.
        view = BannerView(application).apply {
            setListener(Listener())
            load(request)
        }
    }

    /**
     * The safe cast does nothing when load() never ran and view is null.
     */
    override fun destroy() {
        (view as? BannerView)?.destroy()
    }

    /**
     * An inner class, so each callback reads the adapter's listeners as they are when it fires,
     * not as they were when load() ran.
     */
    private inner class Listener : BannerListener {
        override fun onLoaded() {
            XMediatorLogger.info(stackCategory) { "Banner.onLoaded: ${request.size}" }
            loadListener?.onLoaded()
        }

        override fun onLoadFailed(error: BMError) {
            XMediatorLogger.info(stackCategory) { "Banner.onLoadFailed: $error" }
            // BidMachine's code and message become a RequestFailed load error.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.code, reason = error.message))
        }

        override fun onImpression() {
            XMediatorLogger.info(stackCategory) { "Banner.onImpression" }
            // The no-info form, since this callback carries no impression info.
            showListener?.onNetworkImpression()
        }

        override fun onClicked() {
            XMediatorLogger.debug(stackCategory) { "Banner.onClicked" }
            showListener?.onClicked()
        }
    }
}
