package com.drabenex.xmediator.core.domain.banner;

public final class BannerLog {
    /**
     * The fixed label that banner debug messages are logged under.
     */
    public static final String TAG = "BANNER-DEBUG";
}
