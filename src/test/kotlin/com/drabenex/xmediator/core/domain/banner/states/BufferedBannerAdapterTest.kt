/*
 * Robolectric tests of BufferedBannerAdapter wrapped around a real Yandex banner adapter, which is
 * built by reflection from the Yandex mediation network. Show events are kept and replayed to the
 * next showListener that is set, and setting null discards what was kept. The tests also check
 * that each kind of show callback replays with its arguments and that the view passes through to
 * the wrapped banner. They also check that destroy stops any further events.
 */
package com.drabenex.xmediator.core.domain.banner.states

import android.app.Activity
import android.os.Looper
import android.view.View
import com.drabenex.xmediator.EventRecorder
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class BufferedBannerAdapterTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The network is created from its class name; a failed creation ends the test with a
     * ClassCastException at the Success cast.
     */
    private fun yandexBanner(): BannerAdapter = runBlocking {
        val network = Class.forName("com.drabenex.xmediator.mediation.yandex.XMediatorYandexMediationNetwork")
            .getDeclaredConstructor().newInstance() as MediationNetwork
        val result = network.createBannerAdapter(BannerSize.Phone, mapOf("ad_unit_id" to "demo-banner"), application, WeakReference(null))
        (result as Either.Success).value
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun `each listener gets the events kept since the previous one was set, then live ones`() {
        val buffered = BufferedBannerAdapter(yandexBanner())
        val loads = EventRecorder()
        buffered.loadListener = loads
        // loads receives only the load callback; the impression and click that follow are kept
        // because no showListener is set yet.
        buffered.load()
        idle()
        activity.setContentView(buffered.view)
        buffered.view!!.performClick()
        assertEquals(listOf("loaded"), loads.events)

        val first = EventRecorder()
        buffered.showListener = first
        // Setting the first show listener replays the kept impression and click at once.
        assertEquals(listOf("impression", "clicked"), first.events)
        // This click reaches first live.
        buffered.view!!.performClick()
        assertEquals(listOf("impression", "clicked", "clicked"), first.events)

        val second = EventRecorder()
        buffered.showListener = second
        // second gets only the click that arrived while first was set: the kept events restart
        // each time a listener is set, and live events are kept for the next one too.
        assertEquals(listOf("clicked"), second.events)
    }

    @Test
    fun `null drops the kept events, each kind of event keeps its call, and destroy ends the wrapped banner`() {
        val banner = yandexBanner()
        val buffered = BufferedBannerAdapter(banner)
        // The wrapped banner's showListener is the buffering bridge, so calling it stands in for
        // events from the network.
        val bridge = banner.showListener!!
        bridge.onShowed()
        // Setting null drops the kept showed event, so recorder starts empty.
        buffered.showListener = null
        val recorder = EventRecorder()
        buffered.showListener = recorder
        assertEquals(emptyList<String>(), recorder.events)

        val info = AdapterImpressionInfo(1.5f, mapOf("network" to "yandex"))
        bridge.onNetworkImpression(info)
        bridge.onNetworkImpression()
        bridge.onFailedToShow(AdapterShowError.ShowFailed(3, "busy"))
        bridge.onDismissed()
        bridge.onShowed()
        // Each call replays as its own kind with its argument; the error appears as its data-class
        // text.
        assertEquals(
            listOf("impression $info", "impression", "failedToShow ShowFailed(adapterCode=3, errorName=busy)", "dismissed", "showed"),
            recorder.events
        )

        val view = View(activity)
        buffered.view = view
        // Setting the view on the buffered adapter sets it on the wrapped banner.
        assertSame(view, banner.view)

        buffered.load()
        idle()
        val loadedView = banner.view!!
        buffered.destroy()
        loadedView.performClick()
        // After destroy the click on the loaded view adds no sixth event.
        assertEquals(5, recorder.events.size)
    }
}
