package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.mediation.stack.entities.Consent
import io.bidmachine.BidMachine

internal object Stack {
    /**
     * Hands the known values to BidMachine; an unknown one leaves BidMachine's as it was.
     */
    fun updateConsent(consent: Consent) {
        consent.hasUserConsent?.let { BidMachine.setUserConsent(it) }
        consent.isChildDirected?.let { BidMachine.setChildDirected(it) }
    }

    fun updateConsent(consent: ConsentConfiguration) =
        updateConsent(Consent(consent.hasUserConsent, consent.isChildDirected))
}
