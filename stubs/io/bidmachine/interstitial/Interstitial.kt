// Stand-in for the BidMachine SDK, an ad service that is not rebuilt here: only the members that
// this module calls. See the README.
package io.bidmachine.interstitial

import android.content.Context
import io.bidmachine.AdContentType
import io.bidmachine.AdRequest
import io.bidmachine.FullscreenAd
import io.bidmachine.FullscreenAdListener

class InterstitialRequest private constructor(
    val adContentType: AdContentType,
    listener: AdRequestListener<InterstitialRequest>?
) : AdRequest<InterstitialRequest>(listener) {

    class Builder {
        private var adContentType = AdContentType.All
        private var listener: AdRequestListener<InterstitialRequest>? = null

        fun setAdContentType(adContentType: AdContentType) = apply { this.adContentType = adContentType }

        fun setListener(listener: AdRequestListener<InterstitialRequest>) = apply { this.listener = listener }

        fun build() = InterstitialRequest(adContentType, listener)
    }
}

class InterstitialAd(context: Context) : FullscreenAd<FullscreenAdListener, InterstitialRequest>(context)
