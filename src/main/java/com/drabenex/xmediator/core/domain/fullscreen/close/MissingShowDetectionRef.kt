/*
 * Adapts FullscreenEventDetector.handleMissingShowDetection into a no-argument function for the
 * monitor.
 */
package com.drabenex.xmediator.core.domain.fullscreen.close

internal class MissingShowDetectionRef(private val receiver: FullscreenEventDetector) : () -> Unit {
    override fun invoke() = receiver.handleMissingShowDetection()
}
