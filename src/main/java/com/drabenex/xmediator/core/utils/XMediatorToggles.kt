/*
 * Keeps a process-wide registry of feature-flag names and answers every flag question by checking
 * whether a given name is present. There are two concurrent sets: a remote set replaced through
 * setToggles and an internal set replaced through setInternalToggles, and hasToggle treats a name
 * in either set the same way. A flag whose name ends in "_disabled" reads as on while that name is
 * absent, so an empty registry gives each flag its default. Some toggles carry a value in their
 * suffix: the close detector delays are parsed as numbers, and names with the remote_level_ and
 * remote_category_ prefixes become a logger category map. Every getter reads the sets when it is
 * called, so a replacement is seen on the next read with no call order to follow.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListSet

internal object XMediatorToggles {

    /**
     * A ConcurrentSkipListSet iterates its names in sorted string order and can be read while
     * another thread replaces its contents, so getters need no lock.
     */
    private val remoteToggles = ConcurrentSkipListSet<String>()
    /**
     * Filled only by setInternalToggles; apart from its place in the iteration order of all, it
     * counts exactly like the remote set.
     */
    private val internalToggles = ConcurrentSkipListSet<String>()

    /**
     * Builds a new set on every access by copying the remote names in sorted order, then the
     * internal names not already present. The result is a snapshot that later changes do not
     * affect. Because remote names come first, findLongToggle picks a matching remote value before
     * an internal one.
     */
    internal val all: Set<String>
        get() = remoteToggles + internalToggles

    internal fun setInternalToggles(toggles: Set<String>) {
        // Replaces only the internal set; remote toggles are left as they are. A toggle kept in the
        // new set never reads as absent in between.
        internalToggles.retainAll(toggles)
        // The two calls are separate steps, so between them a reader can see the kept toggles
        // without the newly added ones.
        internalToggles.addAll(toggles)
    }

    @JvmStatic
    fun setToggles(toggles: Set<String>) {
        // Replaces the whole remote set, so any toggle missing from the new set goes back to its
        // default. A toggle kept in the new set never reads as absent in between.
        remoteToggles.retainAll(toggles)
        remoteToggles.addAll(toggles)
    }

    internal val forceTestDevice get() = hasToggle("xmediator_force_test_device")

    internal val isMetaViaAdMobDebugEnabled get() = hasToggle("xmediator_is_meta_via_admob_debug_enabled")

    /**
     * Several flags below are derived from this one, so setting "app_disabled" also turns off the
     * logger, the CMP and purchases segmentation unless an ignore toggle overrides it.
     */
    internal val isAppDisabled get() = hasToggle("app_disabled")
    internal val isAppEnabled get() = !isAppDisabled

    internal val isAppOpenAdEnabled get() = !hasToggle("appopen_ad_disabled")

    /**
     * An ignore toggle keeps one feature running in a disabled app. With {"app_disabled"} this
     * flag is false, and with {"app_disabled", "app_disabled_ignored_by_cmp"} it is true again.
     */
    internal val isCMPEnabled get() = isAppEnabled || hasToggle("app_disabled_ignored_by_cmp")
    internal val isLoggerEnabled get() = isAppEnabled || hasToggle("app_disabled_ignored_by_logger")

    internal val trackingErrorEnabled get() = !hasToggle("tracking_error_disabled")

    internal val initErrorTrackingEnabled get() = !hasToggle("init_error_tracking_disabled")

    internal val isLogMessageDeduplicatorEnabled get() = !hasToggle("log_message_deduplicator_disabled")

    internal val isCMPConsentStringEnabled get() = !hasToggle("xmediator_consent_strings_disabled")

    internal val isAllowBannerReloadingEnabled get() = !hasToggle("xmediator_allow_banner_ads_reloading_disabled")

    internal val isAllowBannerDisableAutorefresh get() = hasToggle("xmediator_allow_banner_disable_autorefresh")

    /**
     * A null network name returns false even when the all-networks toggle is set. For "AdMob" it
     * checks "autorefresh_admob_sdk_enabled".
     */
    fun autorefreshNetworkSdkEnabled(networkName: String?): Boolean {
        // Locale.ENGLISH keeps the lowercasing the same whatever the device locale is, so toggle
        // names match on every device.
        val network = networkName?.lowercase(Locale.ENGLISH) ?: return false

        return hasToggle("autorefresh_all_networks_sdk_enabled")
                || hasToggle("autorefresh_${network}_sdk_enabled")
    }

    val isFullscreenCloseRecoveryBehavior get() = hasToggle("fullscreen_close_recovery_behavior")

    val isFullscreenCloseRecoveryOnlyTrack get() = hasToggle("fullscreen_close_recovery_only_track")

    internal val isFullscreenShowTimeoutBehaviorEnabled get() = hasToggle("fullscreen_show_timeout_behavior")

    internal val isFullscreenShowTimeoutOnlyTrackEnabled get() = hasToggle("fullscreen_show_timeout_only_track")

    internal val isFullscreenShowTimeoutDestroyEnabled get() = !hasToggle("fullscreen_show_timeout_destroy_disabled")

    internal val isIgnoreReportedEcpmZeroEnabled get() = !hasToggle("ignore_reported_ecpm_zero_disabled")

    internal val isConsentInformationEnabled get() = !hasToggle("xmediator_consent_information_disabled")

    internal val isCappingEnabled get() = hasToggle("capping")

    internal val isSendReportsRetryEnabled get() = !hasToggle("xmediator_send_error_reports_retry_disabled")

    /**
     * Needs the app to be enabled and the segmentation kill switch to be absent.
     */
    internal val isPurchasesSegmentationEnabled get() = isAppEnabled && !hasToggle("purchases_segmentation_disabled")

    internal val isPurchasesNotificationEnabled get() = !hasToggle("purchases_notify_to_api_disabled")

    /**
     * Turned off by either its own toggle or "purchases_notify_to_api_disabled", because it also
     * requires isPurchasesNotificationEnabled.
     */
    internal val isPurchasesNotifyUnconvertedEnabled get() = !hasToggle("purchases_notify_unconverted_disabled") && isPurchasesNotificationEnabled

    internal val isCleanWaterfallCacheEnabled get() = !hasToggle("xmediator_is_clean_waterfall_cache_disabled")

    internal val isCircuitBreakerEnabled get() = !hasToggle("xmediator_is_circuit_breaker_disabled")

    internal val isFastFirstImpressionEnabled get() = !hasToggle("xmediator_fast_first_impression_disabled")

    internal val isApplicationErrorTrackingEnabled get() = !hasToggle("xmediator_is_application_error_tracking_disabled")

    /**
     * Also off whenever the debugger suite is disabled.
     */
    internal val liveTestingEnabled get() = !hasToggle("xmediator_live_testing_disabled") && isDebuggerSuiteEnabled

    internal val viewabilityObstructionDisabled get() = hasToggle("banner_viewability_obstructed_disabled")

    internal val viewabilityTransparencyDisabled get() = hasToggle("banner_viewability_transparency_disabled")

    internal val viewabilityTransparencyRestrictiveEnabled get() = hasToggle("banner_viewability_restrictive_transparency")

    internal val isDebuggerSuiteEnabled get() = !hasToggle("xmediator_debugger_suite_disabled")

    internal val isDebuggerSuiteShakeDetectionEnabled get() = !hasToggle("xmediator_debugger_suite_shake_detection_disabled")

    internal val isLoggerLocalConfigurationHardcodeEnabled get() = hasToggle("logger_local_configuration_hardcode")

    internal val isLoggerRemoteConfigurationHardcodeEnabled get() = hasToggle("logger_remote_configuration_hardcode")

    internal val hostSwitchingEnabled get() = !hasToggle("host_switching_disabled")

    internal val isSimplifiedAdRepoWorkaroundEnabled get() = hasToggle("simplified_ad_repo_workaround")

    internal val simplifiedNoReadyCheckOnShow get() = !hasToggle("simplified_no_ready_on_show_disabled")

    internal val isImpressionDatabaseEventsEnabled get() = hasToggle("impression_db_events")

    internal val clearTimeControlCallbackOnCancel get() = !hasToggle("clear_timeout_control_callback_disabled")

    internal val adapterInitTimeout get() = !hasToggle("adapter_init_timeout_disabled")

    internal val useTopActivity get() = hasToggle("context_use_top_activity")

    internal val isBannerMinimumDurationEnabled get() = hasToggle("banner_minimum_duration_enabled")

    internal val isStrongActivitiesFromTopActivity get() = hasToggle("strong_activities_from_top_activity")

    internal val sendCacheReport get() = hasToggle("send_cache_report")

    internal val mediationAdapterConfigurationEnabled get() = !hasToggle("mediation_adapter_configuration_disabled")

    internal val filterSkippedClientBids get() = !hasToggle("filter_skipped_client_bids_disabled")

    internal val bannerNetworkMissingImpression get() = hasToggle("banner_network_missing_impression")

    internal val bannerImpressionErrorEnabled get() = !hasToggle("banner_impression_error_disabled")

    internal val isSettingsPreInitEnabled get() = !hasToggle("settings_pre_init_disabled")

    internal val isResendLoadCallbackEnabled
        get() = !hasToggle("resend_load_callback_disabled")

    internal val mediationNameMappingsCacheEnabled
        get() = !hasToggle("mediation_name_mappings_cache_disabled")

    internal val contextDisableDefaultProvider get() = hasToggle("context_disable_default_provider")

    internal val statsLocalEnabled get() = !hasToggle("xmediator_historic_cpm_load_stats_properties_disabled")

    internal val devicePropertiesEnabled get() = !hasToggle("xmediator_device_properties_tracking_disabled")

    internal val excludeUnknownHostExceptionEnabled get() = hasToggle("exclude_unknown_host")

    internal val adapterVersionsEnabled get() = !hasToggle("xmediator_adapter_versions_disabled")

    internal val bannerAppBidderSizeEnabled get() = !hasToggle("xmediator_banner_app_bidder_size_disabled")

    internal val batchNotificationsEnabled get() = !hasToggle("batch_notifications_disabled")

    /**
     * Also off whenever instance caching as a whole is disabled.
     */
    internal val isInstanceCachingAlreadyLoadedEnabled: Boolean
        get() = !hasToggle("instance_caching_already_loaded_disabled") && isInstanceCachingEnabled

    internal val isInstanceCachingEnabled get() = !hasToggle("instance_caching_disabled")

    internal val isInstanceCachingX3MOnlyEnabled get() = !hasToggle("instance_caching_x3m_only_disabled")

    internal val isInstanceSoftTimeoutEnabled get() = !hasToggle("instance_soft_timeout_disabled")

    internal val viewabilityConfigurationServiceEnabled get() = hasToggle("viewability_configuration_service")

    internal val carrierInfoEnabled get() = !hasToggle("carrier_info_disabled")

    internal val initCallbackWaitsForAdapters get() = hasToggle("init_callback_waits_for_adapters")

    internal val isCleanSavedIsChildDirectedEnabled get() = hasToggle("xmediator_clean_saved_is_child_directed_enabled")

    internal val isSegmentationSessionStatsEnabled get() = !hasToggle("segmentation_session_stats_disabled")

    internal val isBehavioralStatsReportEnabled get() = !hasToggle("behavioral_stats_report_disabled")

    /**
     * Needs both "fullscreen_ads_manual_reloading" and "fullscreen_bypass_state_machine"; either
     * one alone leaves it off.
     */
    internal val isFullscreenAdsManualReloadingEnabled get() = hasToggle("fullscreen_ads_manual_reloading") && fullscreenByPassStateMachine

    internal val sendUserCustomPropertiesToAdapters get() = hasToggle("send_user_custom_properties_to_adapters")

    internal val retryTimeSupplierSingleIncrementEnabled get() = hasToggle("retry_time_supplier_single_increment_enabled")

    internal val isNetworkAutorefreshConfigurationEnabled get() = !hasToggle("network_autorefresh_configuration_disabled")

    internal val clientSessionResetDisabled get() = hasToggle("client_session_reset_disabled")

    internal val isImpressionDbCleanupEnabled get() = hasToggle("impression_db_cleanup")

    internal val isImpressionDbBannerCleanupEnabled get() = hasToggle("impression_db_banner_cleanup")

    internal val closeDelay get() = !hasToggle("close_delay_disabled")

    internal val fullscreenEventMissingRecovery get() = hasToggle("fullscreen_event_missing_recovery")

    internal val isAdapterLoadInfoProviderEnabled get() = hasToggle("adapter_load_info_provider")

    internal val isStatsFirstEcpmsEnabled get() = !hasToggle("stats_first_ecpms_disabled")

    /**
     * "adapter_load_info_provider" on its own also turns this on, so it and
     * isAdapterLoadInfoProviderEnabled share a trigger.
     */
    internal val isAdCacheReimplementationEnabled get() = hasToggle("ad_cache_reimplementation") || hasToggle("adapter_load_info_provider")

    internal val isRequestBodyCompressionEnabled get() = !hasToggle("request_body_compression_disabled")

    internal val isBannerManualLoadForceAutorefreshEnabled get() = hasToggle("banner_manual_load_force_autorefresh")

    internal val isUseSettingsPlacementsEnabled get() = !hasToggle("use_settings_placements_disabled")

    internal val isAdRepoResultSemaphoreEnabled get() = hasToggle("ad_repo_result_semaphore")

    internal val isPopulateExtrasEnabled get() = hasToggle("xmediator_populate_extras_enabled")

    internal val isRemoteLoggingDisabled get() = hasToggle("xmediator_remote_logging_disabled")

    internal val fullscreenRelaxedStateMachineEnabled get() = hasToggle("xmediator_fullscreen_relaxed_state_machine_enabled")

    internal val gdprAppliesByEconomicAreaEnabled get() = !hasToggle("gdprapplies_by_economicarea_disabled")

    /**
     * True when either show-timeout mode toggle is present; it checks the same names as
     * isFullscreenShowTimeoutBehaviorEnabled and isFullscreenShowTimeoutOnlyTrackEnabled.
     */
    internal val fullscreenShowTimeoutHandler get() = hasToggle("fullscreen_show_timeout_behavior") || hasToggle("fullscreen_show_timeout_only_track")

    /**
     * True when either close-recovery mode toggle is present, so a caller can learn whether any
     * recovery mode is active.
     */
    internal val fullscreenCloseRecovery get() = hasToggle("fullscreen_close_recovery_behavior") || hasToggle("fullscreen_close_recovery_only_track")

    internal val isAdRepositoryForceBannerSizePhoneEnabled get() = hasToggle("ad_repository_force_banner_size_phone")

    internal val adRepositoryBannerEmptyCache get() = !hasToggle("ad_repository_ban_cache_empty_disabled")

    internal val hasConsentByHasUserConsentEnabled get() = !hasToggle("hasconsent_by_hasuserconsent_disabled")

    internal val detectStrictModeViolationsEnabled get() = hasToggle("xmediator_detect_strict_mode_violations_enabled")

    internal val isLatencyFixDisabled get() = hasToggle("xmediator_latency_fix_disabled")

    internal val ffiLegacyComparisonEnabled get() = hasToggle("ffi_legacy_comparison_enabled")

    internal val bannerExponentialBackoffDisabled
        get() = hasToggle("xmediator_banner_exponential_backoff_disabled")

    internal val adRepoRetryDispatcherIo
        get() = hasToggle("ad_repo_retry_dispatcher_io")

    internal val adRepositoryResetRetryOnClose
        get() = hasToggle("ad_repository_reset_retry_on_close")

    internal val bannerRequestCancellingFixEnabled
        get() = !hasToggle("xmediator_banner_request_cancelling_fix_disabled")

    internal val debuggingSuiteDeveloperSettings
        get() = hasToggle("debugging_suite_developer_settings")

    internal val resetMediationNameMappingsCache
        get() = hasToggle("reset_mediation_name_mappings_cache")

    internal val interchangeableFullscreenEnabled
        get() = hasToggle("interchangeable_fullscreen_enabled")

    internal val interchangeableFullscreenForcedEnabled
        get() = hasToggle("interchangeable_fullscreen_forced_enabled")

    internal val reportedEcpmOverride
        get() = !hasToggle("reported_ecpm_override_disabled")

    internal val isDebuggingSuiteEventViewerEnabled
        get() = !hasToggle("debugging_suite_event_viewer_disabled")

    internal val fullscreenCheckAdapterIsReady
        get() = hasToggle("fullscreen_check_adapter_is_ready")

    internal val fullscreenByPassStateMachine
        get() = hasToggle("fullscreen_bypass_state_machine")

    internal val isBannerBlockDescendantsFocusabilityEnabled
        get() = !hasToggle("xmediator_banner_block_descendants_focusability_disabled")

    /**
     * Both impression checks share isNetworkSdkImpressionEnabled and differ only in the ad type
     * inserted into the toggle names.
     */
    internal fun trackNetworkSdkBannerImpressionEnabled(networkName: String?): Boolean =
        isNetworkSdkImpressionEnabled(networkName, "banner")

    internal fun trackNetworkSdkFullscreenImpressionEnabled(networkName: String?): Boolean =
        isNetworkSdkImpressionEnabled(networkName, "fullscreen")

    // A network-specific delay toggle wins over the generic one; defaults to 2000 ms.
    internal fun getFullscreenCloseDetectorDelay(networkName: String? = null) =
        with(all) {
            when {
                // A blank name is handled like null. With {"fullscreen_close_detector_delay_1500"}
                // this returns 1500. The generic prefix also matches a network toggle such as
                // "fullscreen_close_detector_delay_meta_3000", but the remainder "meta_3000" is
                // not a number and is dropped.
                networkName.isNullOrBlank() -> findLongToggle(this, "fullscreen_close_detector_delay_")
                else -> {
                    val network = networkName.lowercase(Locale.ENGLISH)
                    // For "Meta" with {"fullscreen_close_detector_delay_meta_3000",
                    // "fullscreen_close_detector_delay_1500"} the network lookup yields 3000.
                    // Without the meta toggle it falls back to 1500, and with neither toggle the
                    // result is 2000.
                    findLongToggle(this, "fullscreen_close_detector_delay_${network}_")
                        ?: findLongToggle(this, "fullscreen_close_detector_delay_")
                }
            }
        } ?: 2_000L

    internal fun extractLoggerCategories(): Map<Category, Level> {
        // The level chosen is the one with the smallest ordinal in Level's declaration order when
        // several remote_level_ toggles are present.
        val minimumLevelWins: Comparator<Level> = compareBy { it.ordinal }

        // Each remote_level_<name> toggle is stripped and parsed with Level.fromStringOrNull, and
        // names that do not parse are skipped. With no parsable level the result is Level.NONE.
        val minimumLevel = all
            .asSequence()
            .filter { it.isRemoteLevelToggle }
            .map { it.stripRemoteLevelPrefix }
            .mapNotNull { it.parseLevel }
            .sortedWith(minimumLevelWins)
            .firstOrNull()
            ?: Level.NONE

        // Under Level.NONE the map is empty even if category toggles exist. Otherwise each
        // remote_category_ toggle becomes a Category with the same level; for example
        // {"remote_level_<L>", "remote_category_ads"} gives {Category("ads") to L}.
        return when (minimumLevel) {
            Level.NONE -> emptyMap()
            else ->
                all
                    .asSequence()
                    .filter { it.isRemoteCategoryToggle }
                    .map { it.stripRemoteCategoryPrefix }
                    .map { Category(it) }
                    .toList()
                    .associateWith { minimumLevel }
        }
    }

    /**
     * Checks each set directly instead of building all, so no copy is made; matching is exact and
     * case-sensitive.
     */
    private fun hasToggle(toggle: String) = remoteToggles.contains(toggle) || internalToggles.contains(toggle)

    private val String.isRemoteLevelToggle get() = this.startsWith("remote_level_")

    private val String.stripRemoteLevelPrefix get() = removePrefix("remote_level_")

    private val String.parseLevel get() = Level.fromStringOrNull(this)

    private val String.isRemoteCategoryToggle get() = this.startsWith("remote_category_")

    private val String.stripRemoteCategoryPrefix get() = removePrefix("remote_category_")

    /**
     * A per-network "disabled" toggle overrides both the all-networks and per-network "enabled"
     * toggles. For example, the all-networks banner toggle plus
     * "xmediator_admob_sdk_banner_impression_disabled" gives false for "AdMob" but true for other
     * networks. A null name gives false.
     */
    private fun isNetworkSdkImpressionEnabled(
        networkName: String?,
        adType: String,
    ): Boolean {
        val network = networkName?.lowercase(Locale.ENGLISH) ?: return false

        return (hasToggle("xmediator_all_networks_sdk_${adType}_impression_enabled")
                || hasToggle("xmediator_${network}_sdk_${adType}_impression_enabled"))
                && hasToggle("xmediator_${network}_sdk_${adType}_impression_disabled").not()
    }

    /**
     * Returns the first numeric match in the iteration order of the given set, and later matches
     * are ignored. A non-numeric remainder is skipped rather than ending the search. toLongOrNull
     * accepts a leading minus, so a remainder of "-5" yields -5.
     */
    private fun findLongToggle(toggles: Set<String>, prefix: String): Long? =
        toggles.asSequence()
            .filter { it.startsWithPrefix(prefix) }
            .mapNotNull { prefix.parseLongToggle(it) }
            .firstOrNull()

    private fun String.startsWithPrefix(prefix: String) = startsWith(prefix)

    // Receiver is the prefix; parses the rest of the toggle as a number.
    private fun String.parseLongToggle(toggle: String): Long? = toggle.removePrefix(this).toLongOrNull()

}
