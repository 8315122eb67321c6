package com.x3mads.android.xmediator.core.api

import com.drabenex.xmediator.consent.ConsentSink

/**
 * The sink that ConsentPreferenceLoader publishes to, and the place the plug-ins ask for
 * Additional Consent.
 */
object ConsentUtils : ConsentSink {

    @Volatile
    private var acString: String? = null

    /**
     * Answers from the last Additional Consent string published ("version~id.id.id"): true when it
     * lists the vendor, false when it does not, null when none is known.
     */
    fun hasAcConsent(vendorId: Int): Boolean? {
        val value = acString ?: return null
        return value.substringAfter('~', "").substringBefore('~').split('.').contains(vendorId.toString())
    }

    override fun provideAcString(value: String) {
        acString = value
    }

    // Only the Additional Consent string is asked for here.
    override fun provideTcString(value: String) {}

    override fun provideUspPrivacy(value: String) {}

    override fun provideGdprApplies(value: Int) {}
}
