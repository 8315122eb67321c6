/*
 * Keeps the most recently decoded TC string and answers per-vendor consent checks from it.
 * decodeTcString must run with a non-null value before hasVendorConsent can return anything but
 * null.
 */
package com.drabenex.xmediator.consent.infrastructure

import com.drabenex.xmediator.consent.consent
import com.drabenex.xmediator.consent.domain.TcfConsentSource
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.iabtcf.decoder.TCString
import com.iabtcf.exceptions.TCStringDecodeException

class TcfConsentDecoder : TcfConsentSource {

    private var tcString: TCString? = null

    override fun decodeTcString(value: String?) {
        if (value == null) {
            tcString = null
        } else {
            try {
                tcString = TCString.decode(value)
            } catch (error: Throwable) {
                XMediatorLogger.error(Category.consent) { tcDecodeErrorLog(error, value) }
            }
        }
    }

    /**
     * Returns true or false from the decoded vendor consent set. It returns null when nothing is
     * decoded, when the set is null, or when reading it throws a TCStringDecodeException.
     */
    override fun hasVendorConsent(vendorId: Int): Boolean? {
        var hasVendorIdConsent: Boolean? = null
        try {
            tcString?.let {
                hasVendorIdConsent = it.vendorConsent?.contains(vendorId)
            }
        } catch (e: TCStringDecodeException) {
            XMediatorLogger.error(Category.consent) { vendorConsentErrorLog(e) }
        }
        return hasVendorIdConsent
    }

    private companion object {
        fun tcDecodeErrorLog(error: Throwable, value: String): String = "Error decoding TCF consent with error ${error.message} and consent $value"

        fun vendorConsentErrorLog(e: TCStringDecodeException): String = "Error getting vendor id consent status ${e.message}"
    }

}
