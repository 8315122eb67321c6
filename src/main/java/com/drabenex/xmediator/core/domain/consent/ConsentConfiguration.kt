package com.drabenex.xmediator.core.domain.consent

/**
 * The user's consent as the SDK knows it; null where it is not known.
 */
data class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val isChildDirected: Boolean?,
)
