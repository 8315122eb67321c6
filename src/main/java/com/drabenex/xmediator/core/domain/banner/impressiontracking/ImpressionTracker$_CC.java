package com.drabenex.xmediator.core.domain.banner.impressiontracking;

final public class ImpressionTracker$_CC {

    /**
     * Empty body, so stopping through this helper has no effect.
     */
    public static void $default$stop(ImpressionTracker _this) {

    }
}
