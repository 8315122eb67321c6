package com.drabenex.xmediator.consent

import com.x3mads.android.xmediator.core.api.ConsentUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

// A plain JUnit test: outside Robolectric's sandbox nothing has published to ConsentUtils yet.
class ConsentUtilsTest {

    @Test
    fun `Additional Consent is unknown until a string is published, and a string without ids lists none`() {
        assertNull(ConsentUtils.hasAcConsent(1))
        ConsentUtils.provideAcString("1")
        assertEquals(false, ConsentUtils.hasAcConsent(1))
        ConsentUtils.provideAcString("1~")
        assertEquals(false, ConsentUtils.hasAcConsent(1))
    }
}
