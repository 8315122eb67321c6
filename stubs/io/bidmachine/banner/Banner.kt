// Stand-in for the BidMachine SDK, an ad service that is not rebuilt here: only the members that
// this module calls. See the README.
package io.bidmachine.banner

import android.content.Context
import android.view.View
import io.bidmachine.AdRequest
import io.bidmachine.BMError
import io.bidmachine.mainHandler
import io.bidmachine.noAuction

enum class BannerSize(val width: Int, val height: Int) {
    Size_320x50(320, 50),
    Size_300x250(300, 250),
    Size_728x90(728, 90),
}

class BannerRequest private constructor(val size: BannerSize, listener: AdRequestListener<BannerRequest>?) :
    AdRequest<BannerRequest>(listener) {

    class Builder {
        private var size = BannerSize.Size_320x50
        private var listener: AdRequestListener<BannerRequest>? = null

        fun setSize(size: BannerSize) = apply { this.size = size }

        fun setListener(listener: AdRequestListener<BannerRequest>) = apply { this.listener = listener }

        fun build() = BannerRequest(size, listener)
    }
}

interface BannerListener {
    fun onLoaded()

    fun onLoadFailed(error: BMError)

    fun onImpression()

    fun onClicked()
}

/**
 * Loads on the main looper; a loaded banner reports its impression once it is on screen (attached
 * to a window), and a click on it reports the click.
 */
class BannerView(context: Context) : View(context) {
    private var listener: BannerListener? = null
    private var loaded = false
    private var impressionReported = false

    fun setListener(listener: BannerListener?) {
        this.listener = listener
    }

    fun load(request: BannerRequest) {
        mainHandler.post {
            if (request.auctionResult == null) {
                listener?.onLoadFailed(noAuction())
            } else {
                minimumWidth = request.size.width
                minimumHeight = request.size.height
                loaded = true
                listener?.onLoaded()
                reportImpression()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        reportImpression()
    }

    private fun reportImpression() {
        if (loaded && isAttachedToWindow && !impressionReported) {
            impressionReported = true
            listener?.onImpression()
        }
    }

    override fun performClick(): Boolean {
        super.performClick()
        listener?.onClicked()
        return true
    }

    fun destroy() {
        listener = null
        loaded = false
    }
}
