package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Told when an adapter is released, after which nothing of the SDK should hold it.
 */
interface LeakDetector {
    fun release(adapter: Any)
}

object LeakDetectorImpl : LeakDetector {
    private val category = Category("LEAK-DETECTOR")

    override fun release(adapter: Any) {
        XMediatorLogger.debug(category) { "Released ${adapter.javaClass.simpleName}@${System.identityHashCode(adapter)}" }
    }
}
