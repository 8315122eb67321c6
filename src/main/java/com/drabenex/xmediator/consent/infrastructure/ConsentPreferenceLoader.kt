/*
 * Copies the four stored consent values from the reader's preferences into its atomic fields, then
 * has the reader publish the known ones to the sink. Missing strings load as null, and a missing
 * gdprApplies loads as -1.
 */
package com.drabenex.xmediator.consent.infrastructure

import com.drabenex.xmediator.consent.ConsentSink
import com.x3mads.android.xmediator.core.api.ConsentUtils

internal class ConsentPreferenceLoader(
    private val reader: DefaultConsentReader,
    private val sink: ConsentSink = ConsentUtils
) {

    fun load() {
        reader.tcString.set(reader.preferences.value.getString(TC_STRING_KEY, null))
        reader.addtlConsent.set(reader.preferences.value.getString(ADDTL_CONSENT_KEY, null))
        reader.uspPrivacy.set(reader.preferences.value.getString(US_PRIVACY_KEY, null))
        reader.gdprApplies.set(reader.preferences.value.getInt(GDPR_APPLIES_KEY, -1))
        reader.publishConsent(sink)
    }

}
