/*
 * Robolectric tests of FullscreenEventDetector and CloseDetector, which watch a shown activity's
 * lifecycle to report a fullscreen ad that never showed or never closed. Their delays run on one
 * StandardTestDispatcher, so time moves only through advance. The tests expect onMissingShow when
 * no pause comes within 2000 ms, and onMissingClose 3000 ms after a pause and resume with no
 * close. A DidClose or DidFail first unregisters the monitor, and a resume with no earlier pause
 * arms no close timer.
 */
package com.drabenex.xmediator.core.domain.fullscreen.close

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.events.FullscreenEvent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.isActive
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class FullscreenCloseTest {

    private val scheduler = TestCoroutineScheduler()
    private val dispatcher = StandardTestDispatcher(scheduler)
    /**
     * Both dispatchers are the test one, so every delayed job waits on scheduler.
     */
    private val dispatchers = CoroutineDispatchers(lazy { dispatcher }, lazy { dispatcher })
    private val controller: ActivityController<Activity> = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()
    private val calls = mutableListOf<String>()

    /** A detector started on the activity, with callbacks that record their calls. */
    private fun detector(): FullscreenEventDetector {
        val detector = FullscreenEventDetector("[test]", 2000, 3000, dispatchers)
        detector.onMissingShow = { calls += "show" }
        detector.onMissingClose = { calls += "close" }
        detector.startValidation(activity)
        return detector
    }

    private fun closeDetector(activity: Activity = this.activity): CloseDetector {
        val detector = CloseDetector("[test]", 3000, dispatchers)
        detector.onCloseCallback = { calls += "close" }
        detector.startValidation(activity)
        return detector
    }

    /**
     * Reads Application's private callback list by reflection to check that an unregistered
     * monitor is really removed from it.
     */
    private fun lifecycleCallbacks(): List<*> =
        android.app.Application::class.java.getDeclaredField("mActivityLifecycleCallbacks")
            .apply { isAccessible = true }.get(activity.application) as List<*>

    /** Virtual time; the monitor's stopwatches take the few real milliseconds of a test off each delay. */
    private fun advance(millis: Long) {
        // advanceTimeBy runs tasks due strictly before the new time; runCurrent then runs those
        // due exactly at it, so a 2000 ms delay fires on advance(2000).
        scheduler.advanceTimeBy(millis)
        scheduler.runCurrent()
    }

    @Test
    fun `a pause and a resume without a close report the missing close once`() {
        detector()
        controller.pause()
        controller.resume()
        advance(2000)
        // Nothing yet at 2000 ms, and no missing show either, since a pause came.
        assertEquals(emptyList<String>(), calls)
        advance(1000)
        // The extra 10 s shows the close is reported only once.
        advance(10_000)
        assertEquals(listOf("close"), calls)
    }

    @Test
    fun `no pause within the show delay reports a missing show and stops the monitor`() {
        // validation is the monitor that startValidation set up.
        val monitor = detector().validation!!
        advance(1000)
        assertEquals(emptyList<String>(), calls)
        advance(1000)
        assertEquals(listOf("show"), calls)
        // Once it has reported, the monitor is unregistered and its coroutine scope is cancelled.
        assertFalse(monitor.registered)
        assertFalse(monitor.scope.isActive)
    }

    @Test
    fun `a close or a failure first means no report and an unregistered monitor`() {
        // Each event gets a fresh detector on the same activity, and calls must stay empty across
        // both rounds.
        for (event in listOf(FullscreenEvent.DidClose, FullscreenEvent.DidFail)) {
            val detector = detector()
            val monitor = detector.validation!!
            detector.handleEvent(event)
            assertFalse(monitor.registered)
            assertFalse(lifecycleCallbacks().contains(monitor))
            controller.pause()
            controller.resume()
            // With the monitor unregistered, a pause and resume schedules no close job.
            assertNull(monitor.closeJob)
            advance(10_000)
        }
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun `the close detector reports a missing close through its monitor`() {
        // CloseDetector has only the close delay, 3000 ms, so the report comes at the third
        // second.
        val monitor = closeDetector().validation!!
        controller.pause()
        controller.resume()
        advance(2000)
        assertEquals(emptyList<String>(), calls)
        advance(1000)
        assertEquals(listOf("close"), calls)
        assertFalse(monitor.registered)
    }

    @Test
    fun `a resume with no pause before it arms nothing`() {
        // Created and started but not resumed, so the monitor's first resume has no pause before
        // it.
        val starting = Robolectric.buildActivity(Activity::class.java).create().start()
        val monitor = closeDetector(starting.get()).validation!!
        starting.resume()
        advance(10_000)
        assertNull(monitor.closeJob)
        assertEquals(emptyList<String>(), calls)
    }
}
