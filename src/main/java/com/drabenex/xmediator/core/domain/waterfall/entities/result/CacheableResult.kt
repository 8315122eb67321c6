package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * A waterfall result that a ranked cache can keep.
 */
interface CacheableResult
