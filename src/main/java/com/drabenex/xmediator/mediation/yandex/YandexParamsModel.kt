package com.drabenex.xmediator.mediation.yandex

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.yandex get() = Category("YANDEX")

/**
 * The params the host passes for Yandex; a key that is absent, or of another type, reads as null
 * (verbose as false).
 */
internal data class YandexParamsModel(
    val adUnitId: String?,
    val signalData: String?,
    val verbose: Boolean,
    val ageRestrictedUser: Boolean?,
    val locationConsent: Boolean?,
    val acVendorId: Int?,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>) = YandexParamsModel(
            adUnitId = params["ad_unit_id"] as? String,
            signalData = params["signal_data"] as? String,
            verbose = params["verbose"] as? Boolean ?: false,
            ageRestrictedUser = params["age_restricted_user"] as? Boolean,
            locationConsent = params["location_consent"] as? Boolean,
            acVendorId = (params["ac_vendor_id"] as? Number)?.toInt(),
        )
    }
}
