// Stand-in for the BidMachine SDK, an ad service that is not rebuilt here: only the members that
// this module calls. See the README.
package io.bidmachine.rewarded

import android.content.Context
import io.bidmachine.AdRequest
import io.bidmachine.FullscreenAd
import io.bidmachine.FullscreenAdListener

class RewardedRequest private constructor(listener: AdRequestListener<RewardedRequest>?) :
    AdRequest<RewardedRequest>(listener) {

    class Builder {
        private var listener: AdRequestListener<RewardedRequest>? = null

        fun setListener(listener: AdRequestListener<RewardedRequest>) = apply { this.listener = listener }

        fun build() = RewardedRequest(listener)
    }
}

interface RewardedListener : FullscreenAdListener {
    fun onRewarded()
}

/**
 * As InterstitialAd; a watched ad also reports its reward, before it closes.
 */
class RewardedAd(context: Context) : FullscreenAd<RewardedListener, RewardedRequest>(context) {
    override fun onWatched() {
        eventListener?.onRewarded()
    }
}
