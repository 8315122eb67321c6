package com.drabenex.xmediator.core.domain.banner.states

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetector
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetectorImpl

/**
 * A concrete implementation of `BannerAdapter` that buffers events and delegates operations
 * to an underlying `BannerAdapter`. This class handles showing banner ads, buffering
 * captured events before a listener is assigned, and releasing resources to avoid leaks.
 *
 * @property bannerAdapter The underlying adapter that implements the core functionality,
 *                         such as loading and showing banner ads.
 */
internal class BufferedBannerAdapter(
    private val bannerAdapter: BannerAdapter,
) : BannerAdapter {

    private val leakDetector: LeakDetector = LeakDetectorImpl
    private val pendingEvents = ArrayList<BannerEvent>()

    init {
        // The bridge is installed at construction, so every show event from the wrapped adapter is
        // recorded from the start.
        bannerAdapter.showListener = ShowListenerBridge(this)
    }

    override fun load() = bannerAdapter.load()

    override var view: View?
        get() = bannerAdapter.view
        set(value) {
            bannerAdapter.view = value
        }

    override fun destroy() {
        // The leak detector is given the wrapped adapter, not this wrapper.
        leakDetector.release(bannerAdapter)
        bannerAdapter.destroy()
    }

    override var showListener: AdapterShowListener? = null
        // In this setter we intercept the change in order to dispatch all captured events
        // This mechanism ensures that every listener associated to each adapter instance will always receive all events
        set(value) {
            // Copying and then clearing means a replayed event that dispatches again adds to an
            // empty list instead of changing the one being iterated.
            val pending = pendingEvents.toMutableList()
            pendingEvents.clear()
            // Setting null clears the buffer without delivering anything, so those events are
            // gone.
            pending.forEach { event ->
                value?.let { listener ->
                    BannerEventDispatcher.dispatch(listener, event)
                }
            }
            // Assigned after replay, so during replay any live dispatch still reaches the previous
            // listener.
            field = value
        }

    override var loadListener: LoadableListener?
        get() = bannerAdapter.loadListener
        set(value) {
            bannerAdapter.loadListener = value
        }

    /**
     * Recorded events stay buffered even after live delivery, so the next listener assigned gets
     * every event since the last assignment, including ones the previous listener already saw.
     */
    companion object {
        /**
         * Dispatches a captured event to the owner's current show listener and records it.
         */
        fun dispatch(owner: BufferedBannerAdapter, event: BannerEvent) {
            // Dispatching is required in case the listener is already set, this is to ensure that the listener gets
            // notified
            owner.showListener?.let {
                // This delivers at once to the current listener; the add below keeps the event for
                // replay to a later one.
                BannerEventDispatcher.dispatch(it, event)
            }
            // Capture the events in order to provide this events when the listener be set
            owner.pendingEvents.add(event)
        }
    }

    override var networkImpressionAware: Boolean
        get() = bannerAdapter.networkImpressionAware
        set(value) {
            bannerAdapter.networkImpressionAware = value
        }
}
