/*
 * Initialization contract for a network; it suspends and returns Either, like the adapter
 * factories.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

interface InitializableNetwork {
    /**
     * The activity reference may itself be null. Here it is WeakReference<Activity>?, not
     * WeakReference<Activity?> as in the factories.
     */
    suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit>

    /**
     * A Success carries whether the network is initialized for these params; an Error is a
     * separate outcome from Success(false).
     */
    suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean>
}
