package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.di.Dependencies
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdUnitType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.infrastructure.repositories.AdRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Provides caching functionality for ad instances with support for different ad types and sizes.
 * This class manages caches for interstitial, rewarded, and app open ads, as well as banner ads
 * of various sizes (phone, tablet, and MREC).
 *
 */
class CacheProvider(
    instanceCachingConfigurationProvider: InstanceCachingConfigProvider
) {
    /**
     * These caches live in the companion, so every CacheProvider instance shares the same six
     * caches.
     */
    companion object {
        /**
         * Cache instance for interstitial ads.
         * Lazily initialized when first accessed.
         */
        private val interstitialCache by lazy { CacheCreator.create("Interstitial_Config") }

        /**
         * Cache instance for rewarded ads.
         * Lazily initialized when first accessed.
         */
        private val rewardedCache by lazy { CacheCreator.create("Rewarded_Config") }

        /**
         * Cache instance for app open ads.
         * Lazily initialized when first accessed.
         */
        private val appOpenCache by lazy { CacheCreator.create("AppOpen_Config") }

        /**
         * Cache instance for phone-sized banner ads.
         * Lazily initialized when first accessed.
         */
        private val bannerPhoneCache by lazy { CacheCreator.create("BannerPhone_Config") }

        /**
         * Cache instance for tablet-sized banner ads.
         * Lazily initialized when first accessed.
         */
        private val bannerTabletCache by lazy { CacheCreator.create("BannerTablet_Config") }

        /**
         * Cache instance for MREC-sized banner ads.
         * Lazily initialized when first accessed.
         */
        private val bannerMrecCache by lazy { CacheCreator.create("BannerMrec_Config") }
    }

    /**
     * Gets the appropriate InstanceCache for a given ad type and size combination.
     *
     * @param adType The type of ad (INTERSTITIAL, REWARDED, APP_OPEN, or BANNER)
     * @param size The banner size (only used for BANNER ad type; phone size when it is neither MREC nor tablet)
     * @return InstanceCache The appropriate cache instance for the specified ad type and size
     */
    fun cacheFor(adType: AdType, size: Banner.Size?): InstanceCache {
        // A null configuration, or no entry for the mapped ad unit type, falls back to the default
        // instance cache below.
        val config = AdRepository.instanceCachingConfiguration?.adUnitConfigurations?.get(
            when(adType) {
                AdType.APP_OPEN -> AdUnitType.APP_OPEN
                AdType.INTERSTITIAL -> AdUnitType.INTERSTITIAL
                AdType.REWARDED -> AdUnitType.REWARDED
                // A null size or any size other than Mrec and Tablet maps to phone; the size
                // mapping further down must stay in step with this one.
                AdType.BANNER -> when (size) {
                    Banner.Size.Mrec -> AdUnitType.BANNER_MREC
                    Banner.Size.Tablet -> AdUnitType.BANNER_TABLET
                    else -> AdUnitType.BANNER_PHONE
                }
            }
        )

        return config?.let {
            // The whens have no else branch, so a new AdType value fails to compile here until it
            // is handled.
            val ref = when (adType) {
                AdType.INTERSTITIAL -> interstitialCache
                AdType.REWARDED -> rewardedCache
                AdType.APP_OPEN -> appOpenCache
                AdType.BANNER -> {
                    when (size) {
                        Banner.Size.Mrec -> bannerMrecCache
                        Banner.Size.Tablet -> bannerTabletCache
                        else -> bannerPhoneCache
                    }
                }
            }
            // Each call builds a new wrapper over the shared cache, carrying the priority of the
            // matched configuration.
            InstanceCachingImpl(ref, Dependencies.instanceConfig, it.priority)
        } ?: Dependencies.defaultInstanceCache
    }

    private object CacheCreator {
        fun create(name: String): RankedCache<WaterfallResult> {
            // The toggle is read once per cache at its first lazy access; later changes do not
            // switch a cache that already exists.
            return if (XMediatorToggles.isAdCacheReimplementationEnabled) {
                SetCache(name)
            } else {
                SortedCache(name)
            }
        }
    }
}
