package com.drabenex.xmediator.core.domain.banner.impressiontracking;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface ImpressionTracker {
    void start();

    /**
     * Empty by default, so stopping a tracker that does not override it has no effect.
     */
    default void stop() {

    }

    boolean isTracking();

    /**
     * The listener is a Kotlin function that takes an ImpressionEvent.
     */
    void addListener(Function1<? super ImpressionEvent, Unit> listener);

}
