/*
 * Takes a TC string to decode, and answers per-vendor consent as a nullable Boolean.
 */
package com.drabenex.xmediator.consent.domain

interface TcfConsentSource {
    fun decodeTcString(value: String?)

    fun hasVendorConsent(vendorId: Int): Boolean?
}
