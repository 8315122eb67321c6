package com.drabenex.xmediator.consent.domain

/**
 * Told each change of a consent value; null (or -1 for gdprApplies) means the value is gone.
 */
interface ConsentListener {
    fun onTcStringChanged(value: String?)

    fun onGdprAppliesChanged(value: Int)

    fun onUsPrivacyChanged(value: String?)

    fun onAddtlConsentChanged(value: String?)
}
