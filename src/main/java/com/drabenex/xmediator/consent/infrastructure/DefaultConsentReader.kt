/*
 * Holds the latest IAB consent values from the app's default shared preferences and keeps them
 * current. Once init registers this object as a change listener, a change to one of the four keys
 * updates the matching atomic field and is then forwarded to every added listener. A clear resets
 * all four fields and notifies the listeners. publishConsent pushes the values that are known to a
 * ConsentSink.
 */
package com.drabenex.xmediator.consent.infrastructure

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.drabenex.xmediator.consent.ConsentSink
import com.drabenex.xmediator.consent.consent
import com.drabenex.xmediator.consent.domain.ConsentListener
import com.drabenex.xmediator.consent.domain.ConsentReader
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * These are the keys under which the consent values are stored in the preferences.
 * ConsentPreferenceLoader reads the same keys for its one-time load.
 */
internal const val TC_STRING_KEY = "IABTCF_TCString"
internal const val ADDTL_CONSENT_KEY = "IABTCF_AddtlConsent"
internal const val US_PRIVACY_KEY = "IABUSPrivacy_String"
internal const val GDPR_APPLIES_KEY = "IABTCF_gdprApplies"

internal class DefaultConsentReader(
    private val application: Application,
    coroutineScope: CoroutineScope
) : ConsentReader, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Listeners are notified in the order they were added, on every change to a consent key.
     */
    private val listeners: ArrayList<ConsentListener> = arrayListOf()

    /**
     * A null value means the key is absent or the preferences were cleared. These fields are
     * public so ConsentPreferenceLoader can fill them before any change arrives.
     */
    val tcString: AtomicReference<String?> = AtomicReference()
    val addtlConsent: AtomicReference<String?> = AtomicReference()

    // -1 means no gdprApplies value is known
    val gdprApplies: AtomicInteger = AtomicInteger(-1)
    val uspPrivacy: AtomicReference<String?> = AtomicReference()

    /**
     * The file is opened on first access, by init or by the loader, and not at construction. The
     * name packageName + "_preferences" is the one Android's default shared preferences use.
     */
    val preferences: Lazy<SharedPreferences> = lazy {
        application.applicationContext.getSharedPreferences(
            application.applicationContext.packageName + "_preferences",
            Context.MODE_PRIVATE
        )
    }

    override fun addListener(listener: ConsentListener) {
        listeners.add(listener)
    }

    /**
     * Until this runs, changes to the preferences do not reach the fields or the listeners. Values
     * written earlier are covered only by the loader's read.
     */
    override fun init() {
        XMediatorLogger.debug(Category.consent) { "DefaultConsentReader init" }
        preferences.value.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Keys other than the four consent keys match no branch and are ignored. For a matched key the
     * field is set before the listeners are told, so a listener that reads the reader sees the new
     * value.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            // A null key means the preferences were cleared
            null -> {
                XMediatorLogger.debug(Category.consent) { "Shared Preferences cleared" }
                tcString.set(null)
                gdprApplies.set(-1)
                uspPrivacy.set(null)
                addtlConsent.set(null)
                // Each listener gets all four reset callbacks, with -1 standing for an unknown
                // gdprApplies, which matches the reset fields.
                listeners.forEach { listener ->
                    listener.onTcStringChanged(null)
                    listener.onGdprAppliesChanged(-1)
                    listener.onUsPrivacyChanged(null)
                    listener.onAddtlConsentChanged(null)
                }
            }
            TC_STRING_KEY -> sharedPreferences.readStringPreference(key) { value ->
                tcString.set(value)
                listeners.forEach { listener -> listener.onTcStringChanged(value) }
            }
            GDPR_APPLIES_KEY -> sharedPreferences.readIntPreference(key) { value ->
                gdprApplies.set(value)
                listeners.forEach { listener -> listener.onGdprAppliesChanged(value) }
            }
            US_PRIVACY_KEY -> sharedPreferences.readStringPreference(key) { value ->
                uspPrivacy.set(value)
                listeners.forEach { listener -> listener.onUsPrivacyChanged(value) }
            }
            ADDTL_CONSENT_KEY -> sharedPreferences.readStringPreference(key) { value ->
                addtlConsent.set(value)
                listeners.forEach { listener -> listener.onAddtlConsentChanged(value) }
            }
        }
    }

    /**
     * This reads the new value, logs it and hands it to the given action. A removed key reads as
     * null.
     */
    private fun SharedPreferences.readStringPreference(key: String, function: (String?) -> Unit) {
        val value = getString(key, null)
        XMediatorLogger.debug(Category.consent) { keyChangedStringLogMessage(key, value) }
        function(value)
    }

    /**
     * This works like readStringPreference for integers. A removed key reads as -1, the same
     * no-value marker a clear sets.
     */
    private fun SharedPreferences.readIntPreference(key: String, function: (Int) -> Unit) {
        val value = getInt(key, -1)
        XMediatorLogger.debug(Category.consent) { keyChangedIntLogMessage(key, value) }
        function(value)
    }

    /**
     * Only known values are pushed, and a null string is skipped rather than sent. The order is TC
     * string, additional consent, US privacy, then gdprApplies.
     */
    fun publishConsent(sink: ConsentSink) {
        tcString.get()?.let { value ->
            XMediatorLogger.debug(Category.consent) { tcStringLogMessage(value) }
            sink.provideTcString(value)
        }
        addtlConsent.get()?.let { value ->
            XMediatorLogger.debug(Category.consent) { acStringLogMessage(value) }
            sink.provideAcString(value)
        }
        uspPrivacy.get()?.let { value ->
            XMediatorLogger.debug(Category.consent) { uspLogMessage(value) }
            sink.provideUspPrivacy(value)
        }
        // -1 is the no-value marker. For example, a stored 1 is sent as provideGdprApplies(1),
        // while -1 sends nothing. Unlike the strings, this value is not logged.
        gdprApplies.get().takeIf { it != -1 }?.let { value ->
            sink.provideGdprApplies(value)
        }
    }

    private companion object {
        fun keyChangedStringLogMessage(key: String, value: String?): String = "Key Changed: $key with value: $value"

        fun keyChangedIntLogMessage(key: String, value: Int): String = "Key Changed: $key with value: $value"

        fun tcStringLogMessage(value: String): String = "Inform last TCString: $value"

        fun uspLogMessage(value: String): String = "Inform last USPrivacy: $value"

        fun acStringLogMessage(value: String): String = "Inform last ACString: $value"
    }
}
