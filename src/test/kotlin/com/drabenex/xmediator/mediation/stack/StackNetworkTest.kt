/*
 * Robolectric tests of the BidMachine-backed Stack mediation network, created by reflection,
 * running from initialize through client-side bidding to loading and showing the winning ad. A
 * bid's params carry the auctioned BidMachine request under a per-format key. The create*Adapter
 * methods need that key to hold an auctioned request. The tests also cover the seller_id
 * requirement, bidders refusing an uninitialized network, how bid type and banner size map onto
 * BidMachine's requests, and a failed auction reaching getBids as an error.
 */
package com.drabenex.xmediator.mediation.stack

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.EventRecorder
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import io.bidmachine.AdContentType
import io.bidmachine.banner.BannerRequest
import io.bidmachine.interstitial.InterstitialRequest
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class StackNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val noActivity = WeakReference<Activity?>(null)
    private val consent = ConsentConfiguration(hasUserConsent = true, isChildDirected = false)
    private val recorder = EventRecorder()

    private fun newNetwork() = Class.forName("com.drabenex.xmediator.mediation.stack.XMediatorStackMediationNetwork")
        .getDeclaredConstructor().newInstance() as MediationNetwork

    /**
     * An initialize that succeeds with seller_id "1" and test set to true; each test that bids
     * starts from it.
     */
    private suspend fun initializedNetwork() = newNetwork().also {
        assertEquals(Either.Success(Unit), it.initialize(mapOf("seller_id" to "1", "test" to true), application, null))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unwraps a Success; an Error fails the test with a ClassCastException.
     */
    private fun <T> Either<AdapterLoadError, T>.value() = (this as Either.Success).value

    @Test
    fun `the host takes an interstitial bid, then loads and shows the winning ad`() = runTest {
        val network = initializedNetwork()
        assertEquals(Either.Success(true), network.isInitialized(emptyMap(), application))

        val bidder = (network as ClientBidderNetwork).createInterstitialBidderAdapter(BidderConfiguration(BidSlot(BidType.VAST), consent))
        // One bid, priced 1.0 and carrying the slot it was asked for.
        val bid = bidder.value().getBids().value()
        assertEquals(1.0, bid.price, 0.0)
        assertEquals(BidSlot(BidType.VAST), bid.bidSlot)

        // The bid's params go straight to the adapter factory because they hold the auctioned
        // request it needs.
        val adapter = network.createInterstitialAdapter(bid.params, application, noActivity).value()
        recorder.loadAndShow(adapter, activity)
        // No click happens here, so the expected order is load, show, impression, then dismiss.
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), recorder.events)
    }

    @Test
    fun `initialize needs a seller id and the bidders need initialize`() = runTest {
        val network = newNetwork()
        // Without seller_id initialize fails, as StackInitParams.create returns
        // InvalidConfiguration.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), network.initialize(mapOf("test" to true), application, null))
        val bidders = network as ClientBidderNetwork
        val config = BidderConfiguration(BidSlot(null), consent)
        // After a failed initialize each bidder kind gives InvalidConfiguration instead of a
        // bidder.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), bidders.createInterstitialBidderAdapter(config))
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), bidders.createVideoBidderAdapter(config))
        assertEquals(
            Either.Error(AdapterLoadError.InvalidConfiguration),
            bidders.createBannerBidderAdapter(BannerBidderConfiguration(BannerSize.Phone, BidSlot(null), consent))
        )
    }

    @Test
    fun `an adapter needs an auctioned request under its key`() = runTest {
        val network = initializedNetwork()
        val invalid = Either.Error(AdapterLoadError.InvalidConfiguration)
        // A missing request, or one under another format's key, is InvalidConfiguration: the
        // interstitial adapter does not read rewarded_request.
        assertEquals(invalid, network.createBannerAdapter(BannerSize.Phone, emptyMap(), application, noActivity))
        assertEquals(invalid, network.createInterstitialAdapter(mapOf("rewarded_request" to "x"), application, noActivity))
        assertEquals(invalid, network.createRewardedAdapter(emptyMap(), application, noActivity))

        val notAuctioned = mapOf("interstitial_request" to InterstitialRequest.Builder().build())
        // A request that was built but never auctioned gives RequestFailed with reason no_auction
        // rather than InvalidConfiguration.
        assertEquals(
            Either.Error(AdapterLoadError.RequestFailed(reason = "no_auction")),
            network.createInterstitialAdapter(notAuctioned, application, noActivity)
        )
    }

    @Test
    fun `the bid type picks the content type and the banner size maps`() = runTest {
        val bidders = initializedNetwork() as ClientBidderNetwork
        val contentTypes = listOf(BidType.VAST, BidType.MRAID, null).map { bidType ->
            val bid = bidders.createInterstitialBidderAdapter(BidderConfiguration(BidSlot(bidType), consent)).value().getBids().value()
            (bid.params["interstitial_request"] as InterstitialRequest).adContentType
        }
        // VAST maps to Video, MRAID to Static and a null bid type to All.
        assertEquals(listOf(AdContentType.Video, AdContentType.Static, AdContentType.All), contentTypes)

        val sizes = BannerSize.entries.map { size ->
            val bid = bidders.createBannerBidderAdapter(BannerBidderConfiguration(size, BidSlot(null), consent)).value().getBids().value()
            (bid.params["banner_request"] as BannerRequest).size
        }
        // Each BannerSize entry, in declaration order, maps to one BidMachine banner size.
        assertEquals(listOf("Size_320x50", "Size_728x90", "Size_300x250"), sizes.map { it.name })
    }

    @Test
    fun `a video bid gives a rewarded ad that reports its reward, and a banner bid a banner`() = runTest {
        val network = initializedNetwork()
        val bidders = network as ClientBidderNetwork
        val videoBid = bidders.createVideoBidderAdapter(BidderConfiguration(BidSlot(BidType.VAST), consent)).value().getBids().value()
        // The video bidder's params hold a request that createRewardedAdapter accepts.
        val rewarded = network.createRewardedAdapter(videoBid.params, application, noActivity).value()
        recorder.loadAndShow(rewarded, activity)
        // loadAndShow also sets recorder as the reward listener, so reward appears between
        // impression and dismissed.
        assertEquals(listOf("loaded", "showed", "impression", "reward", "dismissed"), recorder.events)

        recorder.events.clear()
        val bannerBid = bidders.createBannerBidderAdapter(BannerBidderConfiguration(BannerSize.Mrec, BidSlot(null), consent)).value().getBids().value()
        val banner = network.createBannerAdapter(BannerSize.Mrec, bannerBid.params, application, noActivity).value()
        banner.loadListener = recorder
        banner.showListener = recorder
        banner.load()
        idle()
        // The view is placed in the activity before the click; loaded, impression and clicked are
        // expected in that order.
        activity.setContentView(banner.view)
        banner.view!!.performClick()
        assertEquals(listOf("loaded", "impression", "clicked"), recorder.events)
    }

    @Test
    fun `a failed bid request reaches getBids as an error`() = runTest {
        val network = newNetwork()
        // An empty seller id passes the parameter check, so initialize succeeds, yet isInitialized
        // still reports false.
        assertEquals(Either.Success(Unit), network.initialize(mapOf("seller_id" to ""), application, null))
        assertEquals(Either.Success(false), network.isInitialized(emptyMap(), application))
        val bidder = (network as ClientBidderNetwork).createInterstitialBidderAdapter(BidderConfiguration(BidSlot(null), consent))
        // Creating the bidder succeeds; the failure arrives from getBids with code 1 and
        // BidMachine's message as the reason.
        assertEquals(
            Either.Error(AdapterLoadError.RequestFailed(1, reason = "BidMachine is not initialized")),
            bidder.value().getBids()
        )
    }
}
