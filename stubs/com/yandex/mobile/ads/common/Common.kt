// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt here: only the members
// that this module calls. Loads and shows answer on the main looper; see the README.
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper

internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }

enum class AdType { BANNER, INTERSTITIAL, REWARDED }

class AdRequestError(val code: Int, val description: String) {
    override fun toString() = "AdRequestError(code=$code, description=$description)"
}

class AdError(val description: String)

class ImpressionData(val rawData: String)

/**
 * Answers a load on the main looper: a blank ad unit id fails, as no ad unit of that id exists.
 */
internal fun loadOnMainLooper(adUnitId: String?, onFailed: (AdRequestError) -> Unit, onLoaded: () -> Unit) {
    mainHandler.post {
        if (adUnitId.isNullOrBlank()) onFailed(AdRequestError(2, "Invalid ad unit id: '$adUnitId'")) else onLoaded()
    }
}

/**
 * Shows a fullscreen ad once, on the main looper: a second show fails.
 */
internal class SingleShow {
    private var shown = false

    fun show(onFailed: (AdError) -> Unit, onShown: () -> Unit) {
        mainHandler.post {
            if (shown) {
                onFailed(AdError("The ad was already shown"))
            } else {
                shown = true
                onShown()
            }
        }
    }
}

object MobileAds {
    @Volatile
    var isInitialized = false
        private set

    @Volatile
    var userConsent: Boolean? = null
        private set

    fun initialize(context: Context, onInitialized: () -> Unit) {
        isInitialized = true
        onInitialized()
    }

    fun setUserConsent(value: Boolean) {
        userConsent = value
    }

    // Logging, location and age settings change nothing that this stand-in does.
    fun enableLogging(value: Boolean) {}

    fun setLocationConsent(value: Boolean) {}

    fun setAgeRestrictedUser(value: Boolean) {}
}

class AdRequest private constructor() {
    class Builder {
        fun setParameters(parameters: Map<String, String>) = this

        fun setBiddingData(biddingData: String) = this

        fun build() = AdRequest()
    }
}

class AdRequestConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun setParameters(parameters: Map<String, String>) = this

        fun setBiddingData(biddingData: String) = this

        fun build() = AdRequestConfiguration(adUnitId)
    }
}

class BidderTokenRequestConfiguration private constructor(val adType: AdType, val parameters: Map<String, String>) {
    class Builder(private val adType: AdType) {
        private var parameters: Map<String, String> = emptyMap()

        fun setParameters(parameters: Map<String, String>) = apply { this.parameters = parameters }

        fun build() = BidderTokenRequestConfiguration(adType, parameters)
    }
}

interface BidderTokenLoadListener {
    fun onBidderTokenLoaded(bidderToken: String)

    fun onBidderTokenFailedToLoad(failureReason: String)
}

/**
 * A token names the ad type and the parameters it was asked with; none before initialization.
 */
object BidderTokenLoader {
    fun loadBidderToken(context: Context, configuration: BidderTokenRequestConfiguration, listener: BidderTokenLoadListener) {
        if (!MobileAds.isInitialized) {
            listener.onBidderTokenFailedToLoad("MobileAds is not initialized")
        } else {
            listener.onBidderTokenLoaded("${configuration.adType}:${configuration.parameters.entries.joinToString(",")}")
        }
    }
}
