/*
 * Watches one fullscreen presentation for a close that never arrives. startValidation stores the
 * activity, builds a FullscreenCloseMonitor with waitingTimeMillis as its close delay and hands it
 * a HandleCloseDetectionRef pointing back here. handleEvent feeds in lifecycle events. DidFail or
 * DidClose tears the monitor down, and DidClose also marks the close as seen. If the monitor then
 * calls handleCloseDetection with no close seen, onCloseCallback fires and everything is torn
 * down. cleanUp does the same teardown without firing the callback.
 */
package com.drabenex.xmediator.core.domain.fullscreen.close

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.events.FullscreenEvent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.cancel

internal class CloseDetector(
    private val tag: String,
    private val waitingTimeMillis: Long,
    private val dispatchers: CoroutineDispatchers
) {
    var validation: FullscreenCloseMonitor? = null
    var onCloseCallback: (() -> Unit)? = null
    /**
     * Set only by DidClose and never cleared. After one dismissal, every later
     * handleCloseDetection on this instance returns early, even after a new startValidation.
     */
    private var closeDetected = false

    var activity: Activity? = null

    fun handleEvent(event: FullscreenEvent) {
        when (event) {
            FullscreenEvent.DidFail -> {
                XMediatorLogger.info(logTag) { showFailedMessage() }
                stopValidation()
                // DidFail leaves closeDetected false. Clearing the callback here keeps a late
                // detection from firing it, though that detection would still log its warning.
                onCloseCallback = null
                activity = null
            }

            FullscreenEvent.Will,
            FullscreenEvent.Did,
            FullscreenEvent.Open,
            FullscreenEvent.Impression,
            -> {
                XMediatorLogger.debug(logTag) { showEventMessage(event) }
            }

            FullscreenEvent.DidClose -> {
                XMediatorLogger.info(logTag) { dismissMessage() }
                closeDetected = true
                stopValidation()
                onCloseCallback = null
                activity = null
            }
        }
    }

    fun cleanUp() {
        XMediatorLogger.debug(logTag) { cleanUpMessage() }
        stopValidation()
        onCloseCallback = null
        activity = null
    }

    fun handleCloseDetection() {
        if (closeDetected) return

        val activityName = activity?.javaClass?.simpleName ?: "Unknown"
        XMediatorLogger.warning(logTag) { missingCloseMessage(activityName) }

        // The callback runs before teardown, while the activity and monitor are still set. It is
        // then cleared, so a second detection can only log.
        onCloseCallback?.invoke()
        stopValidation()
        onCloseCallback = null
        activity = null
    }

    fun startValidation(activity: Activity) {
        this.activity = activity
        val monitor = FullscreenCloseMonitor(tag, activity, dispatchers, closeDelay = waitingTimeMillis, logCategory = logTag)
        validation = monitor
        monitor.registerCloseDetector(HandleCloseDetectionRef(this))
    }

    // Cancels the monitor's pending jobs and its coroutine scope.
    private fun stopValidation() {
        // Does nothing before the first startValidation. The monitor reference is kept, so later
        // calls act again on the same monitor.
        validation?.let { monitor ->
            monitor.showJob?.cancel()
            monitor.showJob = null
            monitor.closeJob?.cancel()
            monitor.closeJob = null
            monitor.unregister()
            monitor.registered = false
            monitor.scope.cancel()
        }
    }

    private fun showFailedMessage() = "$tag Show failed, cancelling validation"

    private fun dismissMessage() = "$tag Dismiss event received, cancelling validation"

    private fun cleanUpMessage() = "$tag Cleaning up"

    private fun missingCloseMessage(activityName: String) =
        "$tag Missing close detected for $activityName"

    private fun showEventMessage(event: FullscreenEvent) = "$tag Show event received ($event)"

    companion object {
        private val logTag = Category("CLOSE-RECOVERY")
    }
}
