/*
 * Holds the capping configuration used by default: an empty list, a 10-second duration, and
 * expiration settings of one day with false and null. defaultConfig is a public, non-final static,
 * so reassigning it changes the default seen by every caller that reads it afterwards.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.repository;

import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingConfig;
import com.drabenex.xmediator.core.domain.initialization.entities.ExpirationSettings;

import kotlin.collections.CollectionsKt;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class DefaultCappingConfig {

    /**
     * The singleton carries no state; the configuration lives in the static defaultConfig field.
     */
    public static final DefaultCappingConfig instance = new DefaultCappingConfig();

    /**
     * Editable default.
     */
    public static CappingConfig defaultConfig = new CappingConfig(
            CollectionsKt.emptyList(),
            DurationKt.toDuration(10, DurationUnit.SECONDS),
            new ExpirationSettings(
                    DurationKt.toDuration(1, DurationUnit.DAYS),
                    false,
                    null
            )
    );
}
