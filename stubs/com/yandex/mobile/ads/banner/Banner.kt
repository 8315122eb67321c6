// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt here: only the members
// that this module calls. See the README.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.view.View
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.loadOnMainLooper

class BannerAdSize private constructor(val width: Int, val height: Int) {
    override fun toString() = "${width}x$height"

    companion object {
        fun fixedSize(context: Context, width: Int, height: Int) = BannerAdSize(width, height)
    }
}

interface BannerAdEventListener {
    fun onAdLoaded()

    fun onAdFailedToLoad(adRequestError: AdRequestError)

    fun onAdClicked()

    fun onImpression(data: ImpressionData?)

    fun onLeftApplication()

    fun onReturnedToApplication()
}

/**
 * Loads on the main looper; a loaded banner reports its impression once it is on screen (attached
 * to a window), and a click on it reports the click.
 */
class BannerAdView(context: Context) : View(context) {
    private var adUnitId: String? = null
    private var listener: BannerAdEventListener? = null
    private var loaded = false
    private var impressionReported = false

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdSize(adSize: BannerAdSize) {
        minimumWidth = adSize.width
        minimumHeight = adSize.height
    }

    fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        this.listener = listener
    }

    fun loadAd(adRequest: AdRequest) {
        loadOnMainLooper(adUnitId, { listener?.onAdFailedToLoad(it) }) {
            loaded = true
            listener?.onAdLoaded()
            reportImpression()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        reportImpression()
    }

    private fun reportImpression() {
        if (loaded && isAttachedToWindow && !impressionReported) {
            impressionReported = true
            listener?.onImpression(ImpressionData("{\"ad_unit_id\":\"$adUnitId\"}"))
        }
    }

    override fun performClick(): Boolean {
        super.performClick()
        listener?.onAdClicked()
        return true
    }

    fun destroy() {
        listener = null
        loaded = false
    }
}
