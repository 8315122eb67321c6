/*
 * Watches one fullscreen presentation for both a missing show and a missing close. startValidation
 * builds a FullscreenCloseMonitor with separate show and close waits and registers two refs that
 * call back into handleMissingShowDetection and handleMissingCloseDetection. handleEvent records
 * what the ad reported. Show events set a flag used only in warning text, while DidFail or
 * DidClose ends the flow and resets. A detection fires its callback only if neither failure nor
 * dismissal was seen, then resets, which clears both callbacks and the activity.
 */
package com.drabenex.xmediator.core.domain.fullscreen.close

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.events.FullscreenEvent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.cancel

internal class FullscreenEventDetector(
    private val tag: String,
    private val showWaitingTimeMillis: Long,
    private val closeWaitingTimeMillis: Long,
    private val dispatchers: CoroutineDispatchers
) {
    var validation: FullscreenCloseMonitor? = null
    var onMissingShow: (() -> Unit)? = null
    var onMissingClose: (() -> Unit)? = null

    /**
     * Neither reset nor cleanUp clears these three flags. Once showFailed or dismissed is true,
     * both detection handlers return early for the life of this instance.
     */
    private var showEventReceived = false
    private var showFailed = false
    private var dismissed = false

    var activity: Activity? = null

    fun handleEvent(event: FullscreenEvent) {
        when (event) {
            FullscreenEvent.DidFail -> {
                XMediatorLogger.info(logTag) { showFailedMessage() }
                showFailed = true
                reset()
            }

            FullscreenEvent.Will,
            FullscreenEvent.Did,
            FullscreenEvent.Open,
            FullscreenEvent.Impression,
            -> {
                XMediatorLogger.debug(logTag) { showEventMessage(event) }
                showEventReceived = true
            }

            FullscreenEvent.DidClose -> {
                XMediatorLogger.info(logTag) { dismissMessage() }
                dismissed = true
                reset()
            }
        }
    }

    fun startValidation(activity: Activity) {
        this.activity = activity
        // The two waits are passed positionally after dispatchers, so their order must match the
        // monitor's constructor.
        val monitor = FullscreenCloseMonitor(tag, activity, dispatchers, showWaitingTimeMillis, closeWaitingTimeMillis, logTag)
        validation = monitor
        monitor.registerShowAndCloseDetectors(MissingShowDetectionRef(this), MissingCloseDetectionRef(this))
    }

    fun cleanUp() {
        XMediatorLogger.debug(logTag) { cleanUpMessage() }
        reset()
    }

    // Cancels the monitor's pending jobs and scope, then drops callbacks and activity.
    private fun reset() {
        validation?.let { monitor ->
            monitor.showJob?.cancel()
            monitor.showJob = null
            monitor.closeJob?.cancel()
            monitor.closeJob = null
            monitor.unregister()
            monitor.registered = false
            monitor.scope.cancel()
        }
        onMissingShow = null
        onMissingClose = null
        activity = null
    }

    fun handleMissingShowDetection() {
        // A received show event does not stop this check. A missing show is still reported when
        // showEventReceived is true.
        if (showFailed || dismissed) return

        val activityName = activity?.javaClass?.simpleName ?: "Unknown"
        XMediatorLogger.warning(logTag) { missingShowMessage(activityName) }

        onMissingShow?.invoke()
        // reset also clears onMissingClose, so after a missing show the close callback can no
        // longer fire.
        reset()
    }

    /**
     * Example: Will arrives but no DidClose comes before the close wait ends. showFailed and
     * dismissed are both false, so the warning logs "show events received: true" and
     * onMissingClose fires.
     */
    fun handleMissingCloseDetection() {
        if (showFailed || dismissed) return

        val activityName = activity?.javaClass?.simpleName ?: "Unknown"
        XMediatorLogger.warning(logTag) { missingCloseMessage(activityName) }

        onMissingClose?.invoke()
        reset()
    }

    private fun showFailedMessage() = "$tag Show failed, cancelling validation"

    private fun dismissMessage() = "$tag Dismiss event received, cancelling validation"

    private fun cleanUpMessage() = "$tag Cleaning up"

    private fun missingShowMessage(activityName: String) =
        "$tag Missing show detected for $activityName with show events received: $showEventReceived"

    private fun missingCloseMessage(activityName: String) =
        "$tag Missing close detected for $activityName with show events received: $showEventReceived"

    private fun showEventMessage(event: FullscreenEvent) = "$tag Show event received ($event)"

    companion object {
        private val logTag = Category("FULLSCREEN-EVENT-DETECTOR")
    }
}
