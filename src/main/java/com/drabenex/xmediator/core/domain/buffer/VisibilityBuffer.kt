package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityMonitor
import com.drabenex.xmediator.core.domain.buffer.utils.BufferItem
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * A utility class for buffering actions based on application visibility.
 *
 * This class observes the app's visibility state and performs or delays actions accordingly:
 * in background the running jobs are cancelled, and in foreground the actions that are not
 * running are launched again.
 *
 * @param appVisibility A monitor for tracking the visibility state of the application.
 * @param dispatchers A provider for coroutine dispatchers used for execution.
 * @param logger An optional lambda for logging.
 */
class VisibilityBuffer(
    appVisibility: AppVisibilityMonitor,
    dispatchers: CoroutineDispatchers,
    private val logger: (String) -> Unit = {},
) {
    // buffer for actions
    private val buffers = CopyOnWriteArrayList<BufferItem>()

    // coroutine scope used to observe visibility changes
    private val primaryScope = CoroutineScope(SupervisorJob() + dispatchers.primaryDispatcher)

    private val secondaryScope = CoroutineScope(SupervisorJob() + dispatchers.secondaryDispatcher)

    /** Starts observing the app visibility state. */
    init {
        observeVisibilityState(appVisibility)
    }

    private fun observeVisibilityState(appVisibility: AppVisibilityMonitor) {
        // Collection runs on the primary dispatcher for the life of this object; nothing here
        // cancels it.
        appVisibility
            .visibility
            .onEach { visibility ->
                when (visibility) {
                    // Any state other than Background counts as foreground.
                    AppVisibility.Background -> launchFreezeActions()
                    else -> launchUnfreezeActions()
                }
            }.launchIn(primaryScope)
    }

    private fun launchUnfreezeActions() {
        // Logic to be run on foreground
        buffers.forEach { buffer ->
            buffer.isVisible = true 
            // A job that completed or was cancelled is not active, so its action runs again on
            // each return to foreground; an active job is left alone so its action does not run
            // twice.
            val job = buffer.job
            if (job == null || !job.isActive) {
                val action = buffer.action
                // Items without an action are skipped.
                if (action != null) {
                    buffer.launchAction(buffer.scope.get(), action)
                }
            }
        }
    }

    private fun launchFreezeActions() {
        // Logic to be run on background
        buffers.forEach { buffer ->
            buffer.isVisible = false 
            // Only the job is cancelled; the action is kept so the next foreground can launch it
            // again.
            buffer.job?.cancel()
        }
    }
}
