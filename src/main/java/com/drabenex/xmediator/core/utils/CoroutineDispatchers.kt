package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers work runs on, taken when first used.
 */
class CoroutineDispatchers(
    val main: Lazy<CoroutineDispatcher> = lazy { Dispatchers.Main },
    val background: Lazy<CoroutineDispatcher> = lazy { Dispatchers.Default },
)
