package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A continuation that a callback may resume more than once: only the first resume counts.
 */
class SafeContinuation<T>(private val continuation: Continuation<T>) {
    private val resumed = AtomicBoolean(false)

    fun resume(value: T) {
        if (resumed.compareAndSet(false, true)) continuation.resume(value)
    }
}

/**
 * Runs the block in the given context and suspends until the block's callback resumes the
 * continuation.
 */
suspend fun <T> wrapCallback(context: CoroutineContext, block: (SafeContinuation<T>) -> Unit): T =
    withContext(context) {
        suspendCoroutine { continuation -> block(SafeContinuation(continuation)) }
    }
