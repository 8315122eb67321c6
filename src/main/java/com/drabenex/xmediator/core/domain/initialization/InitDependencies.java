/*
 * Read-only accessors that supply initialization with the app id, the ad repository configuration,
 * the init settings and the init parameters.
 */
package com.drabenex.xmediator.core.domain.initialization;

import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepoConfig;
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams;

public interface InitDependencies {
    String getAppId();

    AdRepoConfig getAdProviders();

    InitSettings getSettings();

    InitParams getParams();
}
