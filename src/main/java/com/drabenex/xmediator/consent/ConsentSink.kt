/*
 * Declares the sink for published consent values, plus a CONSENT logging category for this
 * package.
 */
package com.drabenex.xmediator.consent

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * An extension on Category's companion, so code here can write Category.consent. Each read makes a
 * new Category, equal to the others by name.
 */
internal val Category.Companion.consent get() = Category("CONSENT")

/**
 * Receives the consent values that DefaultConsentReader publishes.
 */
interface ConsentSink {
    fun provideTcString(value: String)

    fun provideAcString(value: String)

    fun provideUspPrivacy(value: String)

    fun provideGdprApplies(value: Int)
}
