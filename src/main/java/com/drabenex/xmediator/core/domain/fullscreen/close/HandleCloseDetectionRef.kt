/*
 * Adapts CloseDetector.handleCloseDetection into a no-argument function the monitor can call.
 */
package com.drabenex.xmediator.core.domain.fullscreen.close

internal class HandleCloseDetectionRef(private val receiver: CloseDetector) : () -> Unit {
    override fun invoke() = receiver.handleCloseDetection()
}
