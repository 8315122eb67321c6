/*
 * Helpers that bridge the mediation core and the LevelPlay SDK: they turn LevelPlay revenue into
 * eCPM, wrap an optional eCPM as extras, map core banner sizes to LevelPlay sizes, and build
 * impression info. openIntegrationTestSuite either launches the SDK test suite right away or
 * stores a flag in LevelPlayAdapterPrefs and asks the user to reopen the app.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.AlertDialog
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.impression.LevelPlayImpressionData
import org.json.JSONException

/**
 * Revenue is per impression, so multiplying by 1000 gives eCPM; for example, a revenue of 0.0025
 * gives 2.5.
 */
internal val LevelPlayAdInfo.ecpm: Float
    get() = (revenue * 1000).toFloat()

/**
 * A null value gives an empty map, so callers never receive a null key or value.
 */
internal fun Float?.toExtrasMap(): Map<String, Any> = if (this == null) emptyMap() else mapOf("reported_ecpm" to this)

/**
 * Any size other than Phone, Tablet or Mrec falls back to BANNER.
 */
internal fun BannerSize.toLevelPlayAdSize(): LevelPlayAdSize = when (this) {
    BannerSize.Phone -> LevelPlayAdSize.BANNER
    BannerSize.Tablet -> LevelPlayAdSize.LEADERBOARD
    BannerSize.Mrec -> LevelPlayAdSize.MEDIUM_RECTANGLE
    else -> LevelPlayAdSize.BANNER
}

/**
 * A missing revenue counts as 0, so ecpm is 0; the sub-network entry is added only when adNetwork
 * is non-null.
 */
fun LevelPlayImpressionData.toAdapterImpressionInfo(): AdapterImpressionInfo = AdapterImpressionInfo(
    ecpm = ((revenue ?: 0.0).toFloat() * 1000),
    extraData = buildMap {
        adNetwork?.let { put("reported_sub_network", it) }
    }
)

@Throws(JSONException::class)
internal fun openIntegrationTestSuite(context: Context) {
    if (LevelPlayToggles.enableIntegrationTestSuite) {
        LevelPlay.launchTestSuite(context.applicationContext)
    } else {
        // The launch is deferred here: the flag is stored through LevelPlayAdapterPrefs, and the
        // dialog tells the user that a restart is needed.
        LevelPlayAdapterPrefs.setTestSuiteFlag(context)
        AlertDialog.Builder(context)
            .setTitle("LevelPlay Test Suite")
            .setMessage("You need to reopen the app to launch the Test Suite.")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
