/*
 * Parses the untyped adapter configuration map into typed LevelPlay settings. createFrom fails
 * with InvalidConfiguration only when app_key is missing; every other entry falls back to a
 * default. Boolean flags are read with String.toBoolean, so only the text "true" (any case) counts
 * as true, and missing or other values count as false. The two private helpers derive the set of
 * disabled adapters and the user custom properties from the same map.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent

internal data class LevelPlayInitParams(
    val verbose: Boolean,
    val appKey: String,
    val userId: String?,
    val enableIntegrationTestSuite: Boolean,
    val autoReloadFullscreenDisabled: Boolean,
    val automaticRewardedDisabled: Boolean,
    val enableDebugLogs: Boolean,
    val useNewRewardedAPI: Boolean,
    val consent: Consent,
    val priceFloor: Double?,
    val adaptersCanBeDisabled: Boolean,
    val adaptersDisabled: Set<String>?,
    val userCustomProperties: Map<String, Any>,
    val useActivityContext: Boolean
) {
    companion object {

        fun createFrom(
            params: Map<String, Any>
        ): Either<AdapterLoadError, LevelPlayInitParams> {
            // Any non-null value is accepted and turned into text with toString, so even a number
            // passes this check.
            val appKey = params["app_key"]?.toString()
                ?: return error(AdapterLoadError.InvalidConfiguration)
            val verbose = params["verbose"]?.toString()?.toBoolean() ?: false

            val userId = params["adapter_user_id"]?.toString()
            // A floor that is not a valid number becomes null instead of causing an error.
            val priceFloor = params["_pf"]?.toString()?.toDoubleOrNull()
            val enableIntegrationTestSuite =
                params["adapter_levelplay_test_suite"]?.toString()?.toBoolean() ?: false
            val autoReloadFullscreenDisabled =
                params["adapter_levelplay_reload_fullscreen_disabled"]?.toString()?.toBoolean() ?: false
            val automaticRewardedDisabled =
                params["adapter_levelplay_auto_rewarded_disabled"]?.toString()?.toBoolean() ?: false
            val enableDebugLogs =
                params["adapter_irs_debug_logs"]?.toString()?.toBoolean() ?: false
            
            // This flag is inverted: the new rewarded API is used unless the disabled key is set
            // to "true".
            val useNewRewardedAPI =
                ! (params["adapter_levelplay_new_rewarded_api_disabled"]?.toString()?.toBoolean() ?: false)
            
            // Only whether the key is present matters; its value is ignored, so even "false" turns
            // the gate on.
            val adaptersCanBeDisabled =
                params.containsKey("adapter_levelplay_adapters_can_be_disabled")

            // A "true" under this key sets useActivityContext to true.
            val useActivityContext =
                params["adapter_levelplay_use_application_context_disabled"]?.toString()?.toBoolean() ?: false

            val adaptersDisabled = adaptersDisabled(params, adaptersCanBeDisabled)

            val userCustomProperties = getUserCustomProperties(params)

            return success(LevelPlayInitParams(
                verbose,
                appKey,
                userId,
                enableIntegrationTestSuite,
                autoReloadFullscreenDisabled,
                automaticRewardedDisabled,
                enableDebugLogs,
                useNewRewardedAPI,
                Consent.createFrom(params),
                priceFloor,
                adaptersCanBeDisabled,
                adaptersDisabled,
                userCustomProperties,
                useActivityContext
            ))
        }

        private fun adaptersDisabled(
            params: Map<String, Any>,
            adaptersCanBeDisabled: Boolean
        ): Set<String>? {
        
            // When the gate is off, the result is null rather than an empty set.
            if (!adaptersCanBeDisabled) return null
        
            // The set is built from the keys only, and values are ignored; for example,
            // "adapter_levelplay_foo_disabled" becomes "foo" and is kept, while
            // "adapter_levelplay_test_suite" becomes "test_suite" and is dropped because it still
            // contains an underscore. A key with and without the "_disabled" suffix collapses to
            // one entry.
            return params
                .filterKeys { key -> key.startsWith("adapter_levelplay_") }
                .mapKeys { key -> key.key.removePrefix("adapter_levelplay_").removeSuffix("_disabled") }
                .filter { key -> !key.key.contains("_") }
                .keys
        }

        private fun getUserCustomProperties(params: Map<String, Any>): Map<String, Any> =
            if (params.containsKey("adapter_levelplay_user_custom_properties_enabled")) {
                // The as? cast only checks that the value is a Map, not its key or value types; a
                // value that is not a Map gives an empty map.
                params["adapter_user_custom_properties"] as? Map<String, Any> ?: emptyMap()
            } else {
                emptyMap()
            }

    }
}
