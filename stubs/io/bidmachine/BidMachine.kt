// Stand-in for the BidMachine SDK, an ad service that is not rebuilt here: only the members that
// this module calls. Auctions answer at once; loads and shows answer on the main looper. See the
// README.
package io.bidmachine

import android.content.Context
import android.os.Handler
import android.os.Looper

internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Initialized by a non-blank seller id; a blank one leaves it uninitialized.
 */
object BidMachine {
    @Volatile
    private var sellerId: String? = null

    fun initialize(context: Context, sellerId: String) {
        this.sellerId = sellerId.takeIf { it.isNotBlank() }
    }

    fun isInitialized() = sellerId != null

    // Test mode, logging, targeting and consent change nothing that this stand-in does.
    fun setTestMode(testMode: Boolean) {}

    fun setLoggingEnabled(enabled: Boolean) {}

    fun setTargetingParams(targetingParams: TargetingParams) {}

    fun setUserConsent(hasConsent: Boolean) {}

    fun setChildDirected(childDirected: Boolean) {}
}

class TargetingParams {
    fun setStoreUrl(storeUrl: String) = this
}

enum class AdContentType { All, Video, Static }

class AuctionResult(val price: Double)

class BMError(val code: Int, val message: String) {
    override fun toString() = "BMError(code=$code, message=$message)"
}

/**
 * An auction: it fails before BidMachine is initialized, else it wins at a flat price of 1.0.
 */
abstract class AdRequest<R : AdRequest<R>>(private val listener: AdRequestListener<R>?) {
    var auctionResult: AuctionResult? = null
        private set

    interface AdRequestListener<R> {
        fun onRequestSuccess(request: R, auctionResult: AuctionResult)

        fun onRequestFailed(request: R, error: BMError)
    }

    @Suppress("UNCHECKED_CAST")
    fun request(context: Context) {
        if (!BidMachine.isInitialized()) {
            listener?.onRequestFailed(this as R, BMError(1, "BidMachine is not initialized"))
        } else {
            val result = AuctionResult(1.0)
            auctionResult = result
            listener?.onRequestSuccess(this as R, result)
        }
    }
}

internal fun noAuction() = BMError(2, "The request has no auction result")

interface FullscreenAdListener {
    fun onLoaded()

    fun onLoadFailed(error: BMError)

    fun onShown()

    fun onShowFailed(error: BMError)

    fun onImpression()

    fun onClicked()

    fun onClosed()
}

/**
 * Loads the ad that won a request's auction, and shows it once: shown and impression, then closed,
 * as nobody is there to close it.
 */
abstract class FullscreenAd<L : FullscreenAdListener, R : AdRequest<R>>(context: Context) {
    protected var eventListener: L? = null
    private var loaded = false
    private var shown = false

    fun setListener(listener: L?) {
        eventListener = listener
    }

    fun load(request: R) {
        mainHandler.post {
            if (request.auctionResult == null) {
                eventListener?.onLoadFailed(noAuction())
            } else {
                loaded = true
                eventListener?.onLoaded()
            }
        }
    }

    fun canShow() = loaded && !shown

    fun show() {
        mainHandler.post {
            if (!canShow()) {
                eventListener?.onShowFailed(BMError(3, "Nothing loaded to show"))
            } else {
                shown = true
                eventListener?.onShown()
                eventListener?.onImpression()
                onWatched()
                eventListener?.onClosed()
            }
        }
    }

    protected open fun onWatched() {}

    fun destroy() {
        eventListener = null
        loaded = false
    }
}
