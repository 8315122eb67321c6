/*
 * Robolectric tests of the consent plumbing, driven through the app's default SharedPreferences
 * under the IAB keys. The first test checks that ConsentPreferenceLoader.load publishes the stored
 * values to a sink. It also checks that, after init, DefaultConsentReader tells its listeners of
 * each IAB key change or removal but ignores other keys. The other tests cover ConsentUtils
 * answering per vendor from a loaded Additional Consent string, and TcfConsentDecoder's vendor
 * answers.
 */
package com.drabenex.xmediator.consent

import android.preference.PreferenceManager
import com.drabenex.xmediator.consent.domain.ConsentListener
import com.drabenex.xmediator.consent.infrastructure.ConsentPreferenceLoader
import com.drabenex.xmediator.consent.infrastructure.DefaultConsentReader
import com.drabenex.xmediator.consent.infrastructure.TcfConsentDecoder
import com.iabtcf.encoder.TCStringEncoder
import com.x3mads.android.xmediator.core.api.ConsentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    private val application = RuntimeEnvironment.getApplication()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(application)
    /**
     * Dispatchers.Unconfined runs the reader's work on the calling thread up to its first
     * suspension, so listener events can be asserted right after each commit.
     */
    private val reader = DefaultConsentReader(application, CoroutineScope(Dispatchers.Unconfined))

    /**
     * One class implements both the sink and the listener, using the same prefixes, so both event
     * streams read alike.
     */
    private class Recorder : ConsentSink, ConsentListener {
        val events = mutableListOf<String>()
        override fun provideTcString(value: String) { events += "tc=$value" }
        override fun provideAcString(value: String) { events += "ac=$value" }
        override fun provideUspPrivacy(value: String) { events += "usp=$value" }
        override fun provideGdprApplies(value: Int) { events += "gdpr=$value" }
        override fun onTcStringChanged(value: String?) { events += "tc=$value" }
        override fun onGdprAppliesChanged(value: Int) { events += "gdpr=$value" }
        override fun onUsPrivacyChanged(value: String?) { events += "usp=$value" }
        override fun onAddtlConsentChanged(value: String?) { events += "ac=$value" }
    }

    @Test
    fun `load publishes the known values and init forwards each change and a clear`() {
        preferences.edit().putString("IABTCF_TCString", "TC").putString("IABTCF_AddtlConsent", "1~7")
            .putInt("IABTCF_gdprApplies", 1).commit()
        val sink = Recorder()
        ConsentPreferenceLoader(reader, sink).load()
        // Only the three stored keys are published, in this order; there is no usp entry because
        // IABUSPrivacy_String was never set.
        assertEquals(listOf("tc=TC", "ac=1~7", "gdpr=1"), sink.events)

        val listener = Recorder()
        reader.addListener(listener)
        reader.init()
        preferences.edit().putString("IABUSPrivacy_String", "1YNN").commit()
        preferences.edit().remove("IABTCF_TCString").commit()
        // The non-IAB key triggers nothing, so exactly two events are expected.
        preferences.edit().putString("unrelated", "x").commit()
        assertEquals(listOf("usp=1YNN", "tc=null"), listener.events)

        listener.events.clear()
        // Clearing everything reports all four keys, with -1 for an absent gdprApplies, and the
        // reader's own values reset to match.
        preferences.edit().clear().commit()
        assertEquals(listOf("tc=null", "gdpr=-1", "usp=null", "ac=null"), listener.events)
        assertNull(reader.tcString.get())
        assertEquals(-1, reader.gdprApplies.get())
    }

    @Test
    fun `the published Additional Consent string answers per vendor`() {
        // Ids are read from between the first and second '~': here that gives 1, 35 and 41. So 35
        // is listed, while 36, which only appears after dv, is not.
        preferences.edit().putString("IABTCF_AddtlConsent", "2~1.35.41~dv.36").commit()
        // The assertions expect ConsentUtils to see this string after a load given no sink.
        ConsentPreferenceLoader(reader).load()
        assertEquals(true, ConsentUtils.hasAcConsent(35))
        assertEquals(false, ConsentUtils.hasAcConsent(36))
    }

    @Test
    fun `a decoded TC string answers vendor consent and a bad one keeps the last decode`() {
        val decoder = TcfConsentDecoder()
        // Before any decode the answer is unknown, so null.
        assertNull(decoder.hasVendorConsent(5))

        val tcString = TCStringEncoder.newBuilder().version(2).created(Instant.now()).lastUpdated(Instant.now())
            .cmpId(1).cmpVersion(1).consentScreen(1).consentLanguage("EN").vendorListVersion(1)
            .tcfPolicyVersion(2).addVendorConsent(5).encode()
        decoder.decodeTcString(tcString)
        assertTrue(decoder.hasVendorConsent(5)!!)
        assertFalse(decoder.hasVendorConsent(6)!!)

        // An unparseable string keeps the previous decode, so vendor 5 still has consent.
        decoder.decodeTcString("not a tc string")
        assertTrue(decoder.hasVendorConsent(5)!!)

        // null, unlike a bad string, clears the decode.
        decoder.decodeTcString(null)
        assertNull(decoder.hasVendorConsent(5))
    }
}
