/*
 * Runs the SDK's startup sequence. It prepares tracking, lifecycle, debugging and consent state,
 * then sends an initialization request through the manager and reports the outcome through two
 * callbacks. On failure, only the init result callback fires. On success, the init callback fires
 * first, and the mediation callback follows once the network adapters have finished initializing.
 * Feature toggles decide whether adapters are awaited before the init callback and whether several
 * optional steps run, and both callbacks are invoked on the manager's main dispatcher.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationData
import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.domain.tracking.TestDeviceEvent
import com.drabenex.xmediator.core.infrastructure.repositories.AdRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.x3mads.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Holds the manager that supplies every collaborator used during startup, along with the caller's
 * settings and the two result callbacks.
 */
internal class MediationInitializer(
    private val manager: InitializationManager,
    private val settings: InitSettings,
    private val onResult: (InitResult) -> Unit,
    private val onMediationResult: (MediationResult) -> Unit
) {
    /**
     * Must be called from a coroutine. Each suspending step, such as the request, adapter
     * initialization or callback dispatch, completes before the next one starts.
     */
    suspend fun initialize() {
        manager.tracker.start()
        manager.lifecycle.subscribeToLifecycleEvents()
        manager.debugger.setDataStore(manager.dataStore)
        if (XMediatorToggles.debuggingSuiteDeveloperSettings) {
            DeveloperSettingsHelper.setDataStore(manager.dataStore)
        }

        // Saved consent is loaded first, so any consent passed in settings is applied on top of
        // what was stored.
        manager.consentManager.loadSavedConsent(manager.dataStore)

        settings.consentInformation?.let {
            manager.consentManager.apply(it)
        }
        settings.userProperties?.let {
            manager.userPropertiesStore.save(it)
        }
        manager.statsCollector.collect()
        manager.statsTimer.start()
        // The request is handed to the debugger before it is sent, so it is recorded even if
        // initialization fails.
        val request = manager.requestFactory.create()
        manager.debugger.setInitializationRequest(request)
        val result = manager.initialize(request)

        if (XMediatorToggles.isCleanSavedIsChildDirectedEnabled) {
            manager.consentManager.clearChildDirected()
        }

        val appDetails = manager.appDetails

        if (XMediatorToggles.isDebuggerSuiteEnabled) {
            manager.debugger.setAppDetails(appDetails)
        }

        // On failure, the error is reported, state is reset, the error is logged and the init
        // callback receives it. The method then returns, so adapters are never initialized and
        // onMediationResult is never called.
        if (result is Either.Error) {
            if (!manager.debugSettings.isEnabled()) {
                XMediatorLogger.startWithInitFailed()
            }
            manager.errorTracker.report()
            manager.resetState()
            val initResultError = result.error
            if (XMediatorToggles.isDebuggerSuiteEnabled) {
                manager.debugger.setInitializationResult(initResultError.error())
            }
            XMediatorLogger.error(Category.initialization) { describeError(result) }
            withContext(manager.dispatchers.main) {
                onResult(initResultError)
            }
            return
        }
        // This cast holds because every Error result has already returned above.
        val response = (result as Either.Success).value

        // The device is tracked as a test device when either the response says so or the toggle
        // forces it.
        manager.testDeviceTracker.track(TestDeviceEvent(response.isTestDevice || XMediatorToggles.forceTestDevice))

        // The logger is configured from the response only when debug settings are off. Otherwise
        // its current setup is left untouched.
        if (!manager.debugSettings.isEnabled()) {
            XMediatorLogger.startWith(
                settings.test,
                settings.verbose,
                response.loggingSettings
            )
        }
        manager.onInitializationSucceeded()
        manager.prepareInitialization(settings, response)
        manager.resetState()
        XMediatorLogger.info(Category.initialization) { successMessage() }
        manager.updateNetworks(response.networks)
        manager.bannerStates.put(response.bannerStates)

        response.segmentationStats?.let {
            // don't report in debug mode
            if (!manager.debugSettings.isEnabled()) {
                manager.statsTimer.report(it)
            }
        }
        manager.applyConfiguration(response)

        var mediationResult: MediationResult? = null

        // With this toggle on, adapters finish initializing before the init callback fires.
        // Otherwise mediationResult stays null and adapters are initialized after the callback.
        if (XMediatorToggles.initCallbackWaitsForAdapters) {
            mediationResult = coroutineScope {
                manager.initializeAdapters(response)
            }
        }

        response.adRepositoryConfig?.let {
            AdRepository.config = it
        }
        if (!XMediatorToggles.isSimplifiedAdRepoWorkaroundEnabled) {
            manager.adRepoWorkaround.execute()
        }

        response.cappingConfig?.let { cappingResponse ->
            manager.capping.apply(cappingResponse)
        }

        if (XMediatorToggles.isPurchasesNotifyUnconvertedEnabled) {
            coroutineScope { manager.notifyUnconvertedPurchases() }
        }
        withContext(manager.dispatchers.main) {
            onResult(InitResult.Success(response.initSuccessInfo))
        }
        // adapters are awaited here when the init callback did not wait for them
        val finalMediationResult = mediationResult ?: coroutineScope {
            manager.initializeAdapters(response)
        }
        XMediatorLogger.info(Category.initialization) { describeMediationResults(finalMediationResult, manager) }
        withContext(manager.dispatchers.main) {
            onMediationResult(finalMediationResult)
        }
    }

    internal companion object {
        /**
         * Appends the list of per-network strings through its toString. For example, network A
         * succeeding and B failing with message timeout gives "Mediation initialization results:
         * [A success, B failed with error timeout]".
         */
        private fun describeMediationResults(mediationResult: MediationResult, manager: InitializationManager): String =
            buildString {
                append("Mediation initialization results: ")
                append(
                    mediationResult.networks.map {
                        when (it) {
                            is NetworkInitResult.Success -> "${it.name} success"
                            is NetworkInitResult.Failure -> "${it.name} failed with error ${it.error.message}"
                        }
                    }
                )
            }

        private fun describeError(
            result: Either<InitResult.Error, InitializationData>
        ): String {
            // Callers must pass an Error, since a Success here would throw ClassCastException.
            val error = (result as Either.Error).error
            return "Initialization failure: Code=${error.errorCode}, Message=${error.message}"
        }

        private fun successMessage(): String = "Init finished with success"
    }
}
