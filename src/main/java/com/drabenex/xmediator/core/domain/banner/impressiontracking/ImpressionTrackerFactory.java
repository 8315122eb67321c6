/*
 * Single-method factory that opens an ImpressionTrackingSession for a given mediation ad unit id.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking;

public interface ImpressionTrackerFactory {
    ImpressionTrackingSession create(String mediationAdUnitId);
}
