/*
 * run() takes two plug-ins in turn. loadNetwork builds each one by reflection, then it is
 * initialized, then showAds creates, loads, shows and destroys an interstitial and then a banner.
 * Every Either a plug-in returns goes through orPrint, which prints it and yields the value or
 * null, so a failed step ends its chain without throwing. Printer instances print the callbacks.
 * idle() drains the Robolectric main looper after each load and show, so callbacks posted there
 * print in step order. Every call shares the same Activity and Application.
 */
package com.drabenex.xmediator.example

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.setMain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

/**
 * The host's part, which the SDK core plays in an app: load each network plug-in by its class name,
 * initialize it, take bids where the network bids, then load an interstitial and a banner and show
 * them on an Activity, printing each step and callback. JUnit only starts Robolectric here; this
 * is an example, not a test, and asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    /**
     * Robolectric builds the Activity, and setup() takes it through its create-to-resume
     * lifecycle, so the plug-ins get a live Activity through each WeakReference.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val application = activity.application
    /**
     * One consent serves both bidder configurations: the user consented and the app is not
     * child-directed.
     */
    private val consent = ConsentConfiguration(hasUserConsent = true, isChildDirected = false)

    /**
     * Implementing both listener interfaces lets one class fill loadListener and showListener.
     * name prefixes each line so interstitial and banner output can be told apart.
     */
    private class Printer(private val name: String) : LoadableListener, AdapterShowListener {
        override fun onLoaded() = println("  $name: onLoaded")
        override fun onFailedToLoad(error: AdapterLoadError) = println("  $name: onFailedToLoad $error")
        override fun onShowed() = println("  $name: onShowed")
        override fun onClicked() = println("  $name: onClicked")
        override fun onDismissed() = println("  $name: onDismissed")
        override fun onFailedToShow(adapterShowError: AdapterShowError) = println("  $name: onFailedToShow $adapterShowError")
        override fun onNetworkImpression() = println("  $name: onNetworkImpression")
        // The info-carrying overload also prints the AdapterImpressionInfo. StackBannerAdapter and
        // StackFullscreenAdListener only call the form without info.
        override fun onNetworkImpression(info: AdapterImpressionInfo) = println("  $name: onNetworkImpression $info")
    }

    /**
     * Runs the tasks queued on the main looper so far, so callbacks a plug-in posts there are
     * printed before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Prints the step and the whole Either, then returns the value of a Success or null for an
     * Error. Example: if banner bidder creation fails, the ?. chain stops there, getBids is never
     * called and bannerBid stays null.
     */
    private fun <T> Either<AdapterLoadError, T>.orPrint(step: String): T? {
        println("$step -> $this")
        return (this as? Either.Success)?.value
    }

    @Test
    fun run(): Unit = runBlocking {
        // The main looper is Robolectric's, driven by idle(); the plug-ins' Main work runs in place.
        Dispatchers.setMain(Dispatchers.Unconfined)

        val yandex = loadNetwork("com.drabenex.xmediator.mediation.yandex.XMediatorYandexMediationNetwork")
        yandex.initialize(mapOf("verbose" to true), application, WeakReference(activity)).orPrint("Yandex initialize")
        // Without a bid, the adapter params come straight from the host: here, one ad unit id for
        // each format.
        showAds(yandex, mapOf("ad_unit_id" to "demo-interstitial"), mapOf("ad_unit_id" to "demo-banner"))
        // Empty params, only to print how the plug-in answers a missing ad_unit_id; nothing is
        // loaded from the result.
        yandex.createInterstitialAdapter(emptyMap(), application, WeakReference(activity)).orPrint("Yandex interstitial without ad_unit_id")

        val bidMachine = loadNetwork("com.drabenex.xmediator.mediation.stack.XMediatorStackMediationNetwork")
        bidMachine.initialize(mapOf("seller_id" to "demo-seller"), application, WeakReference(activity)).orPrint("BidMachine initialize")
        // The cast throws ClassCastException if this plug-in does not implement
        // ClientBidderNetwork, where the bidder factories are declared.
        val bidders = bidMachine as ClientBidderNetwork
        // getBids suspends until the network's auction callback resumes it; this slot asks for
        // VAST content.
        val interstitialBid = bidders.createInterstitialBidderAdapter(BidderConfiguration(BidSlot(BidType.VAST), consent))
            .orPrint("BidMachine interstitial bidder")?.getBids()?.orPrint("BidMachine interstitial bid")
        // BidSlot(null) takes any content, and the banner bid is asked at the Phone size.
        val bannerBid = bidders.createBannerBidderAdapter(BannerBidderConfiguration(BannerSize.Phone, BidSlot(null), consent))
            .orPrint("BidMachine banner bidder")?.getBids()?.orPrint("BidMachine banner bid")
        // A winning bid's params, which carry the network's request object, go to the adapter
        // factories. A failed bid leaves null, and orEmpty turns it into an empty map, so the
        // factories are still called.
        showAds(bidMachine, interstitialBid?.params.orEmpty(), bannerBid?.params.orEmpty())
        // A fresh instance, initialized with no params and a null activity reference, prints how
        // the plug-in answers a missing seller_id.
        loadNetwork("com.drabenex.xmediator.mediation.stack.XMediatorStackMediationNetwork")
            .initialize(emptyMap(), application, null).orPrint("BidMachine initialize without seller_id")
    }

    private fun loadNetwork(className: String): MediationNetwork {
        println("Loading $className")
        // Class.forName throws ClassNotFoundException if the plug-in is not on the classpath, and
        // the cast throws ClassCastException if the class is not a MediationNetwork. The class
        // needs a no-argument constructor, and each call makes a new instance.
        return Class.forName(className).getDeclaredConstructor().newInstance() as MediationNetwork
    }

    /**
     * Interstitial first, then banner. Each part is skipped, after its result is printed, when its
     * factory returns an Error.
     */
    private suspend fun showAds(network: MediationNetwork, interstitialParams: Map<String, Any?>, bannerParams: Map<String, Any?>) {
        network.createInterstitialAdapter(interstitialParams, application, WeakReference(activity))
            .orPrint("createInterstitialAdapter")?.let { interstitial ->
                interstitial.loadListener = Printer("interstitial")
                interstitial.showListener = Printer("interstitial")
                println("interstitial: load")
                interstitial.onLoad()
                idle()
                // isReady is read after the looper is drained; if the load has not finished it
                // prints false, and the show is still called.
                println("interstitial: show on ${activity.javaClass.simpleName}, isReady=${interstitial.isReady}")
                // onShowed is the command to show, not a callback.
                interstitial.onShowed(activity)
                idle()
                // Destroyed right after the show step, so the interstitial is freed before the
                // banner is made.
                interstitial.onDestroy()
            }
        // Phone is 320 by 50.
        network.createBannerAdapter(BannerSize.Phone, bannerParams, application, WeakReference(activity))
            .orPrint("createBannerAdapter")?.let { banner ->
                banner.loadListener = Printer("banner")
                banner.showListener = Printer("banner")
                println("banner: load")
                banner.load()
                idle()
                println("banner: add its view to the Activity")
                // view is set by load(); making it the content view puts the banner in the
                // Activity's window.
                activity.setContentView(banner.view)
                idle()
                // Frees the banner once its step is printed.
                banner.destroy()
            }
    }
}
