package com.drabenex.xmediator.mediation.stack.entities

/**
 * The consent that the params carry; a key that is absent, or not a Boolean, reads as null.
 */
internal data class Consent(
    val hasUserConsent: Boolean?,
    val isChildDirected: Boolean?,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>) = Consent(
            hasUserConsent = params["has_user_consent"] as? Boolean,
            isChildDirected = params["is_child_directed"] as? Boolean,
        )
    }
}
