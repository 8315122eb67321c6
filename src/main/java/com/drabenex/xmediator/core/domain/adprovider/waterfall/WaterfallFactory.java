/*
 * Single-method factory that builds a Waterfall from an ad unit id, the ad type as both a string
 * and an enum, a tracking context and a banner size.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.domain.tracking.TrackingContext;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

public interface WaterfallFactory {
    Waterfall create(String adUnitId, String adType, TrackingContext tracking, Banner.Size size, AdType adTypeEnum);
}
