/*
 * The InterstitialAd exists between onLoad and onDestroy. isReady, show and destroy all go through
 * it and do nothing while it is null.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialRequest

/**
 * Loads the interstitial that won the request's auction, shows it, and frees it on destroy.
 */
internal class StackInterstitialAdapter(
    private val request: InterstitialRequest,
    private val application: Application
) : InterstitialAdapter() {

    private var interstitialAd: InterstitialAd? = null

    /**
     * False before onLoad, after onDestroy, or while the ad cannot show.
     */
    override val isReady: Boolean
        get() = interstitialAd?.canShow() == true

    override fun onLoad() {
        interstitialAd = InterstitialAd(application).apply {
            // The shared listener reports to this adapter's own load and show listeners.
            setListener(StackFullscreenAdListener(this@StackInterstitialAdapter))
            load(request)
        }
    }

    override fun onShowed(activity: Activity) {
        interstitialAd?.show()
    }

    override fun onDestroy() {
        interstitialAd?.destroy()
        // Cleared so that after destroy, isReady is false and show does nothing.
        interstitialAd = null
    }
}
