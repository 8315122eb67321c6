/*
 * Pushes consent choices into Pangle's global PAGConfig. The GDPR flag comes from the consent
 * resolver for the configured vendor id, and the do-not-sell flag comes from the Consent passed
 * in. A null value leaves the existing Pangle setting untouched.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.Consent
import com.x3mads.android.xmediator.core.api.ConsentUtils

object ConsentPangle {

    internal fun updateConsent(consent: Consent) {
        updateWithConsentResolver()
        updateDoNotSell(consent.doNotSell)
    }

    private fun updateWithConsentResolver() {
        updateHasUserConsent(getHasUserConsentFromResolver())
    }

    /**
     * Logs the vendor id and the resolved value under both Pangle categories. When acVendorId is
     * null, only the message prefix is logged and null is returned, so no GDPR flag is set.
     */
    fun getHasUserConsentFromResolver(): Boolean? {
        val builder = StringBuilder("Setting setHasUserConsent of vendorId:")
        val vendorId = Consent.acVendorId
        val hasUserConsent = if (vendorId != null) {
            builder.append(" $vendorId")
            ConsentUtils.hasAcConsent(vendorId).also { builder.append(" with value: $it") }
        } else {
            null
        }
        val message = builder.toString()
        XMediatorLogger.debug(Category.pangle) { message }
        XMediatorLogger.debug(Category.pangleBidding) { message }
        return hasUserConsent
    }

    private fun updateHasUserConsent(hasUserConsent: Boolean?) {
        hasUserConsent?.let { PAGConfig.setGDPRConsent(it.toPangleGDPR()) }
    }

    private fun updateDoNotSell(doNotSell: Boolean?) {
        doNotSell?.let { PAGConfig.setPAConsent(it.toPangleCCPA()) }
    }

    /**
     * The mapping is inverted: doNotSell false gives 1, and true gives 0.
     */
    internal fun Boolean.toPangleCCPA() = when (this) {
        false -> 1
        else -> 0
    }

    internal fun Boolean.toPangleGDPR() = when (this) {
        true -> 1
        else -> 0
    }
}
