package com.drabenex.xmediator.core.domain.banner;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class BannerLog {
    /**
     * Computed once, when the class loads, from a fixed label.
     */
    public static final String TAG = "BANNER-DEBUG";
}
