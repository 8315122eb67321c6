/*
 * Exercises the Yandex mediation network through the MediationNetwork and ServerBidderNetwork
 * interfaces under Robolectric, building each instance by reflection from its class name. Each
 * test creates a fresh network, then calls a factory or bidder method and checks the returned
 * Either or the events that an EventRecorder collects. Ad loads and shows post their results to
 * the main looper, so those results appear only after that looper runs. MobileAds keeps
 * initialization and consent in one shared object, which outlives any single network instance.
 */
package com.drabenex.xmediator.mediation.yandex

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.EventRecorder
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.x3mads.android.xmediator.core.api.ConsentUtils
import com.yandex.mobile.ads.common.MobileAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class YandexNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A reference to no activity, passed to factories that are not given one.
     */
    private val noActivity = WeakReference<Activity?>(null)
    private val recorder = EventRecorder()

    /**
     * Uses the no-argument constructor; a missing class or constructor throws, which fails the
     * test.
     */
    private fun newNetwork() = Class.forName("com.drabenex.xmediator.mediation.yandex.XMediatorYandexMediationNetwork")
        .getDeclaredConstructor().newInstance() as MediationNetwork

    /**
     * Runs the tasks queued on the main looper, where the SDK posts load and show results; without
     * it, no such callback arrives.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unwraps a Success; an Error makes the cast throw ClassCastException, which fails the test.
     */
    private fun <T> Either<AdapterLoadError, T>.value() = (this as Either.Success).value

    /**
     * Coroutines on the Main dispatcher run eagerly on the test thread; the dispatcher is reset
     * after each test so it does not carry over to the next.
     */
    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `the host initializes the network, then loads and shows an interstitial`() = runTest {
        val network = newNetwork()
        assertEquals(Either.Success(Unit), network.initialize(mapOf("verbose" to true), application, null))
        assertEquals(Either.Success(true), network.isInitialized(emptyMap(), application))

        val adapter = network.createInterstitialAdapter(mapOf("ad_unit_id" to "demo-interstitial"), application, noActivity).value()
        recorder.loadAndShow(adapter, activity)
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), recorder.events)
    }

    @Test
    fun `each factory needs an ad unit id`() = runTest {
        val network = newNetwork()
        // An empty configuration has no ad_unit_id, so every factory is expected to return
        // InvalidConfiguration.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), network.createBannerAdapter(BannerSize.Phone, emptyMap(), application, noActivity))
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), network.createInterstitialAdapter(emptyMap(), application, noActivity))
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), network.createRewardedAdapter(emptyMap(), application, noActivity))
    }

    @Test
    fun `a server bidder needs a known context and then yields a token`() = runTest {
        newNetwork().initialize(emptyMap(), application, null)
        val network = newNetwork() as ServerBidderNetwork
        // This fresh instance has not yet been given a context through isInitialized, so its first
        // bidder call is expected to fail with Initialization, even though another instance was
        // initialized.
        assertEquals(Either.Error(AdapterLoadError.Initialization), network.createBannerServerBidderAdapter())

        network.isInitialized(emptyMap(), application)
        val token = network.createVideoServerBidderAdapter().value().getBidderToken().value()
        // The token loader writes the AdType name, a colon, then the parameters, so the video
        // bidder is expected to ask with REWARDED.
        assertTrue(token, token.startsWith("REWARDED:"))
    }

    @Test
    fun `the Additional Consent answer for the vendor sets the user consent`() = runTest {
        val network = newNetwork()
        // The string names vendors 7 and 8: vendor 7 expects consent true, vendor 9 expects false,
        // and with no vendor id the value is still false afterwards.
        ConsentUtils.provideAcString("2~7.8")
        network.createInterstitialAdapter(mapOf("ac_vendor_id" to 7), application, noActivity)
        assertEquals(true, MobileAds.userConsent)
        network.createInterstitialAdapter(mapOf("ac_vendor_id" to 9), application, noActivity)
        assertEquals(false, MobileAds.userConsent)
        network.createInterstitialAdapter(emptyMap(), application, noActivity)
        assertEquals(false, MobileAds.userConsent)
    }

    @Test
    fun `a failed banner load carries the SDK's code and description`() = runTest {
        val adapter = newNetwork().createBannerAdapter(BannerSize.Mrec, mapOf("ad_unit_id" to ""), application, noActivity).value()
        adapter.loadListener = recorder
        adapter.load()
        // A blank ad unit id fails inside the posted load with code 2, so the event appears only
        // after idle().
        idle()
        assertEquals(
            listOf("failedToLoad ${AdapterLoadError.RequestFailed(2, reason = "Invalid ad unit id: ''")}"),
            recorder.events
        )
    }

    @Test
    fun `a rewarded ad reports its reward`() = runTest {
        val adapter = newNetwork().createRewardedAdapter(mapOf("ad_unit_id" to "demo-rewarded"), application, noActivity).value()
        recorder.loadAndShow(adapter, activity)
        // A rewarded show reports the reward between the impression and the dismissal.
        assertEquals(listOf("loaded", "showed", "impression", "reward", "dismissed"), recorder.events)
    }
}
