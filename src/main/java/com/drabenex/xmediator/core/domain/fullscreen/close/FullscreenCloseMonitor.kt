/*
 * Watches one Activity through application-wide lifecycle callbacks and calls back when an
 * expected fullscreen show or close does not happen in time. Registering both detectors starts a
 * show timer, and a pause of the watched activity cancels it. A pause followed by a resume starts
 * a close timer, and when it expires a missing close is reported. Timers run as coroutines on the
 * background dispatcher and switch to the main dispatcher to log and invoke callbacks. The
 * registration flag, the weak activity reference and both callbacks are shared by the register
 * methods, the lifecycle overrides and unregister, which clears them.
 */
package com.drabenex.xmediator.core.domain.fullscreen.close

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.StopWatch
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FullscreenCloseMonitor(
    private val tag: String,
    private val activity: Activity,
    private val dispatchers: CoroutineDispatchers,
    private val showDelay: Long = 2000L,
    private val closeDelay: Long,
    private val logCategory: Category,
) : Application.ActivityLifecycleCallbacks {

    var registered = false
    private var activityRef: WeakReference<Activity>? = null
    /**
     * The SupervisorJob keeps a failure in one timer job from cancelling the scope and the other
     * job; nothing here cancels the scope itself.
     */
    val scope = CoroutineScope(dispatchers.background.value + SupervisorJob())
    var showJob: Job? = null
    var closeJob: Job? = null
    /**
     * Set only by a pause of the watched activity. A resume starts the close timer only while it
     * is true, so a resume without an earlier pause does nothing.
     */
    private var paused = false
    private var onMissingShowDetector: (() -> Unit)? = null
    private var onMissingCloseDetected: (() -> Unit)? = null
    private val showStopWatch = StopWatch()
    private val closeStopWatch = StopWatch()

    /**
     * Arms only the close path and starts no show timer. Calling it again replaces the activity
     * reference and callback, but skips re-registration while registered is true.
     */
    fun registerCloseDetector(onMissingCloseDetected: () -> Unit) {
        activityRef = WeakReference(activity)
        this.onMissingCloseDetected = onMissingCloseDetected

        if (!registered) {
            try {
                // Removing first keeps the application from holding this callback twice. If either
                // call throws, registered stays false and the failure is only logged.
                activity.application.unregisterActivityLifecycleCallbacks(this)
                activity.application.registerActivityLifecycleCallbacks(this)
                registered = true
                XMediatorLogger.info(logCategory) { registrationLogMessageWithoutShowDelay() }
            } catch (e: Exception) {
                XMediatorLogger.warning(logCategory) { registrationFailureLogMessage(e) }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Returns early after unregister or once the activity has been collected, and the equality
        // check ignores events from other activities.
        val activityRef = activityRef?.get() ?: return
        if (activity == activityRef) {
            // A pause of the watched activity before the show timer fires stops the missing-show
            // report.
            showJob?.cancel()
            showJob = null
            paused = true
            XMediatorLogger.info(logCategory) { pauseMessage(activity) }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val activityRef = activityRef?.get() ?: return
        if (activity == activityRef) {
            if (paused) {
                XMediatorLogger.info(logCategory) { resumedAfterPauseMessage(activity) }

                // The close stopwatch restarts on each qualifying resume, so the wait below is
                // about closeDelay. A later pause and resume cancels the previous close job and
                // starts a new one.
                closeStopWatch.startTime = closeStopWatch.timeProvider.now()
                val closeStopWatchToLaunch = StopWatch().apply { startTime = timeProvider.now() }
                val showStopWatchToLaunch = StopWatch().apply { startTime = timeProvider.now() }
                closeJob?.cancel()
                closeJob = null
                paused = false

                closeJob = scope.launch {
                    // delay returns at once for zero or negative values. ensureActive checks for
                    // cancellation again before anything is logged or invoked.
                    delay(closeDelay - closeStopWatch.elapsed())
                    ensureActive()

                    // Both fresh stopwatches start just before launch, so delayedBy and the
                    // detectedAfter computed in reportMissingEvent both count from this resume.
                    // Their excess over closeDelay is how late the job actually ran.
                    val delayedBy = showStopWatchToLaunch.elapsed()
                    withContext(dispatchers.main.value) {
                        reportMissingEvent(closeStopWatchToLaunch, delayedBy, closeDelay, "close")
                        // The callback is read when the timer fires. After unregister it is null
                        // and nothing is invoked, though the report above is still logged.
                        onMissingCloseDetected?.invoke()
                    }
                }
            }
        }
    }

    fun registerShowAndCloseDetectors(
        onMissingShowDetector: () -> Unit,
        onMissingCloseDetected: () -> Unit,
    ) {
        activityRef = WeakReference(activity)
        this.onMissingCloseDetected = onMissingCloseDetected
        this.onMissingShowDetector = onMissingShowDetector

        if (!registered) {
            try {
                activity.application.unregisterActivityLifecycleCallbacks(this)
                activity.application.registerActivityLifecycleCallbacks(this)
                registered = true
                XMediatorLogger.info(logCategory) { registrationLogMessage() }

                // Runs only on the first successful registration. With the default showDelay of
                // 2000 ms, the missing-show callback fires about 2 s later unless the activity
                // pauses first.
                showStopWatch.startTime = showStopWatch.timeProvider.now()
                val closeStopWatchToLaunch = StopWatch().apply { startTime = timeProvider.now() }
                val showStopWatchToLaunch = StopWatch().apply { startTime = timeProvider.now() }
                showJob?.cancel()
                showJob = null

                showJob = scope.launch {
                    delay(showDelay - showStopWatch.elapsed())
                    ensureActive()
                    val delayedBy = showStopWatchToLaunch.elapsed()
                    withContext(dispatchers.main.value) {
                        // The close-named stopwatch was also started just before this launch, so
                        // detectedAfter here counts from registration.
                        reportMissingEvent(closeStopWatchToLaunch, delayedBy, showDelay, "show")
                        this@FullscreenCloseMonitor.onMissingShowDetector?.invoke()
                    }
                }
            } catch (e: Exception) {
                XMediatorLogger.warning(logCategory) { registrationFailureMessage(e) }
            }
        }
    }

    /**
     * References and callbacks are cleared even when not registered or when unregistering throws.
     */
    fun unregister() {
        if (registered) {
            try {
                // If the weak reference is already empty, no unregister call is made, yet
                // registered still becomes false.
                activityRef?.get()?.application?.unregisterActivityLifecycleCallbacks(this)
                registered = false
                XMediatorLogger.debug(logCategory) { unregistrationLogMessage() }
            } catch (e: Exception) {
                XMediatorLogger.warning(logCategory) { unregistrationFailureMessage(e) }
            }
        }

        activityRef = null
        onMissingCloseDetected = null
        onMissingShowDetector = null
    }

    /**
     * Only pause and resume drive the timers; the remaining lifecycle events are ignored.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // No-op
    }

    override fun onActivityDestroyed(activity: Activity) {
        // No-op
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // No-op
    }

    override fun onActivityStarted(activity: Activity) {
        // No-op
    }

    override fun onActivityStopped(activity: Activity) {
        // No-op
    }

    // Detections more than 1500 ms later than configured are logged as warnings.
    private fun reportMissingEvent(stopWatch: StopWatch, delayedBy: Long, configuredDelay: Long, eventName: String) {
        // Worked case: with closeDelay 3000, detectedAfter 4600 is 1600 over and logs a warning,
        // while 4400 is only 1400 over and logs at debug.
        val detectedAfter = stopWatch.elapsed()
        val isActualDelay = (detectedAfter - configuredDelay) > 1500L
        if (isActualDelay) {
            XMediatorLogger.warning(logCategory) {
                missingEventDetectedMessage(
                    eventName,
                    detectedAfter,
                    configuredDelay,
                    delayedBy
                )
            }
        } else {
            XMediatorLogger.debug(logCategory) {
                missingEventDelayMessage(
                    eventName,
                    detectedAfter,
                    delayedBy
                )
            }
        }
    }

    /**
     * Each log text builder prefixes tag and is passed to the logger inside a lambda.
     */
    private fun registrationLogMessage() =
        "$tag Registered for ${activity.javaClass.simpleName} with close delay $closeDelay and show delay $showDelay"

    private fun registrationLogMessageWithoutShowDelay() =
        "$tag Registered for ${activity.javaClass.simpleName} with close delay $closeDelay"

    private fun registrationFailureMessage(e: Exception) =
        "$tag Failed to register: ${e.message}"

    private fun registrationFailureLogMessage(e: Exception) =
        "$tag Failed to register: ${e.message}"

    private fun resumedAfterPauseMessage(activity: Activity) =
        "$tag onActivityResumed (was paused) for ${activity.javaClass.simpleName}"

    private fun pauseMessage(activity: Activity) =
        "$tag onPause for ${activity.javaClass.simpleName}"

    private fun unregistrationLogMessage() =
        "$tag Unregistered"

    private fun unregistrationFailureMessage(e: Exception) =
        "$tag Failed to unregister: ${e.message}"

    private fun missingEventDetectedMessage(
        eventName: String,
        detectedAfter: Long,
        configuredDelay: Long,
        delayedBy: Long
    ) = "$tag Missing $eventName detected after ${detectedAfter}ms " +
            "(configured: ${configuredDelay}ms, actually delayed: ${delayedBy})"

    /**
     * Used for on-time detections, so it leaves out the configured delay.
     */
    private fun missingEventDelayMessage(eventName: String, detectedAfter: Long, delayedBy: Long) =
        "$tag Missing $eventName detected after " +
                "${detectedAfter}ms " +
                "(actually delayed: ${delayedBy})"
}
