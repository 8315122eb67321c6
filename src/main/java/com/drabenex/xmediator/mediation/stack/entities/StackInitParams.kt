/*
 * Reads the host's init map into StackInitParams. seller_id must be a String or create returns
 * InvalidConfiguration. test and verbose fall back to false when absent or not Boolean, store_url
 * falls back to null, and Consent.createFrom reads consent from the same map.
 */
package com.drabenex.xmediator.mediation.stack.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class StackInitParams(
    val sellerId: String,
    val test: Boolean,
    val verbose: Boolean,
    val consent: Consent,
    val storeUrl: String?,
) {
    companion object {
        /**
         * A seller id is required: without one the result is InvalidConfiguration.
         */
        fun create(params: Map<String, Any?>): Either<AdapterLoadError, StackInitParams> {
            val sellerId = params["seller_id"] as? String ?: return error(AdapterLoadError.InvalidConfiguration)
            // An empty seller id passes here; only a missing or non-String value is rejected.
            return success(
                StackInitParams(
                    sellerId = sellerId,
                    test = params["test"] as? Boolean ?: false,
                    verbose = params["verbose"] as? Boolean ?: false,
                    consent = Consent.createFrom(params),
                    storeUrl = params["store_url"] as? String,
                )
            )
        }
    }
}
