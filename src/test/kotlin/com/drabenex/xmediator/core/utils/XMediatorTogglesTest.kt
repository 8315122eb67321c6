/*
 * Tests XMediatorToggles, a global object fed by two toggle sets, one through setToggles and one
 * through setInternalToggles. clear empties both after each test so no toggle leaks into the next.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class XMediatorTogglesTest {

    @After
    fun clear() {
        XMediatorToggles.setToggles(emptySet())
        XMediatorToggles.setInternalToggles(emptySet())
    }

    @Test
    fun `flags, close detector delay and logger categories come from the toggles`() {
        XMediatorToggles.setToggles(
            setOf(
                "capping", "fullscreen_close_detector_delay_admob_500", "fullscreen_close_detector_delay_1500",
                "remote_level_error", "remote_level_debug", "remote_category_ads", "remote_category_consent"
            )
        )
        XMediatorToggles.setInternalToggles(setOf("app_disabled"))

        assertTrue(XMediatorToggles.isCappingEnabled)
        assertFalse(XMediatorToggles.isAppEnabled)
        // The network-specific key matches AdMob by its lower-case name; the general 1500 applies
        // to other names and to null.
        assertEquals(500L, XMediatorToggles.getFullscreenCloseDetectorDelay("AdMob"))
        assertEquals(1500L, XMediatorToggles.getFullscreenCloseDetectorDelay("Other"))
        assertEquals(1500L, XMediatorToggles.getFullscreenCloseDetectorDelay(null))
        // Both listed categories get debug, not error, as their level.
        assertEquals(
            mapOf(Category("ads") to Level.DEBUG, Category("consent") to Level.DEBUG),
            XMediatorToggles.extractLoggerCategories()
        )
    }

    @Test
    fun `defaults apply without toggles and each source replaces only itself`() {
        // With no toggles the delay is 2000, the app is enabled and capping is off.
        assertEquals(2000L, XMediatorToggles.getFullscreenCloseDetectorDelay("AdMob"))
        assertTrue(XMediatorToggles.isAppEnabled)
        assertFalse(XMediatorToggles.isCappingEnabled)

        XMediatorToggles.setInternalToggles(setOf("capping"))
        XMediatorToggles.setToggles(setOf("app_disabled", "app_disabled_ignored_by_cmp"))
        XMediatorToggles.setToggles(setOf("app_disabled"))
        // The second setToggles replaces the first set, while capping from the internal set stays
        // on.
        assertTrue(XMediatorToggles.isCappingEnabled)
        assertFalse(XMediatorToggles.isCMPEnabled)
    }

    @Test
    fun `logger categories need a parseable level other than none`() {
        // An unparseable level and the level none both leave the categories without a level, so
        // the map is empty.
        XMediatorToggles.setToggles(setOf("remote_level_loud", "remote_category_ads"))
        assertEquals(emptyMap<Category, Level>(), XMediatorToggles.extractLoggerCategories())
        XMediatorToggles.setToggles(setOf("remote_level_none", "remote_category_ads"))
        assertEquals(emptyMap<Category, Level>(), XMediatorToggles.extractLoggerCategories())
    }

    @Test
    fun `network sdk impression tracking needs a name and is switched off per network`() {
        XMediatorToggles.setToggles(
            setOf("xmediator_all_networks_sdk_banner_impression_enabled", "xmediator_admob_sdk_banner_impression_disabled")
        )
        assertTrue(XMediatorToggles.trackNetworkSdkBannerImpressionEnabled("Other"))
        assertFalse(XMediatorToggles.trackNetworkSdkBannerImpressionEnabled("AdMob"))
        // A null network name is never tracked, and the all-networks toggle covers banners only,
        // so fullscreen stays off.
        assertFalse(XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(null))
        assertFalse(XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled("Other"))
    }
}
