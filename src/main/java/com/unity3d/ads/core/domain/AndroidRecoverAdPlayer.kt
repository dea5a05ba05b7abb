/*
 * Rebuilds a crashed full-screen ad player for an AdObject: it creates a fresh scope, web view
 * container, bridge and player, reloads the stored ad viewer URL, and waits for the player's first
 * load event within the show timeout. A mutex makes recoveries run one at a time. On success the
 * ad keeps the new player and scope, and that player starts receiving allowed-PII updates. On
 * failure the partly built objects are destroyed, the ad's previous player and scope are restored,
 * and a timed diagnostic records the reason. If the caller is cancelled, partial state is still
 * destroyed, but the cancellation is rethrown rather than reported.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.adplayer.AdPlayer
import com.unity3d.ads.adplayer.EmbeddableAdPlayer
import com.unity3d.ads.adplayer.WebViewContainer
import com.unity3d.ads.adplayer.model.LoadEvent
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.CoroutineOpportunity
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.extensions.elapsedMillis
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.isActive
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * A [RecoverAdPlayer] implementation that can recover ad player instances after their processes crash.
 */
class AndroidRecoverAdPlayer(
    private val getWebViewContainerUseCase: GetWebViewContainerUseCase,
    private val getWebViewBridge: GetWebViewBridgeUseCase,
    private val getAdPlayer: GetAdPlayer,
    private val getHandleInvocationsFromAdViewer: HandleInvocationsFromAdViewer,
    private val deviceInfoRepository: DeviceInfoRepository,
    private val sessionRepository: SessionRepository,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val createAdPlayerScope: () -> CoroutineScope,
) : RecoverAdPlayer {

    /**
     * Held for all of invoke, including the suspended load wait, so a second caller waits until
     * the current recovery finishes.
     */
    private val mutex = Mutex()

    override suspend fun invoke(ad: AdObject): RecoverAdPlayer.Result {
        mutex.lock()
        try {
            val currentPlayer = ad.adPlayer ?: return RecoverAdPlayer.Result.NotRecoverable
            // An active scope means the player is still alive, so nothing is rebuilt.
            if (currentPlayer.scope.isActive) return RecoverAdPlayer.Result.NotNeeded
            val recoverTerminatedWebviews =
                sessionRepository.nativeConfiguration.featureFlags.recoverTerminatedWebviews
            val renderProcessGone = currentPlayer.isRenderProcessGone
            // Recovery proceeds only when the feature flag is on, the render process is gone and
            // the player is not embeddable. Every other combination returns NotRecoverable without
            // sending a diagnostic.
            if (recoverTerminatedWebviews
                    .not() ||
                renderProcessGone.not() ||
                currentPlayer is EmbeddableAdPlayer
            ) {
                return RecoverAdPlayer.Result.NotRecoverable
            }
            // Both the success and failure diagnostics measure time from this mark, which is taken
            // after the eligibility checks.
            val startMark = TimeSource.Monotonic.markNow()
            // Without stored load data nothing can be reloaded. This failure is reported, but the
            // ad is left untouched and is not marked recovered.
            val loadData =
                ad.adViewerLoadData ?: return failed(ad, startMark, "no_load_data", null)

            // Set before the attempt and never reset by restore, so it stays true even when the
            // recovery fails.
            ad.recovered = true

            // Saved so the finally block can put the original scope back if the attempt fails.
            val currentScope = ad.adScope
            val adPlayerScope = createAdPlayerScope.invoke()

            // Declared outside the timeout block so the catch branches can destroy whatever was
            // built before the failure.
            var newContainer: WebViewContainer? = null
            var newAdPlayer: AdPlayer? = null

            var success = false

            try {
                val loadEvent = withTimeout(sessionRepository.nativeConfiguration.adOperations.showTimeoutMs) {
                    // The ad points at the new scope before the container and player are built
                    // from it. The finally block undoes this on failure.
                    ad.adScope = adPlayerScope + CoroutineOpportunity(ad.opportunityId)

                    val container = getWebViewContainerUseCase(adPlayerScope, ad)
                    newContainer = container

                    val bridge = getWebViewBridge(container, adPlayerScope)
                    val adPlayer =
                        getAdPlayer(bridge, container, ad, ad.adType)
                    newAdPlayer = adPlayer

                    ad.adPlayer = adPlayer

                    bridge.setExposedFunctions(
                        getHandleInvocationsFromAdViewer.invoke(
                            loadData.adData,
                            loadData.adDataRefreshToken,
                            loadData.impressionConfiguration,
                            ad
                        )
                    )

                    container.loadUrl(loadData.webViewUrl)

                    // single() suspends until the flow completes with exactly one event. The whole
                    // block is bounded by showTimeoutMs; for example, with 10000 and no event
                    // within 10 s, it throws TimeoutCancellationException.
                    adPlayer.onLoadEvent.single()
                }
                if (loadEvent is LoadEvent.Error) {
                    return cleanUpAndFail(ad, startMark, newAdPlayer, newContainer, adPlayerScope, reason = "ad_viewer_error", reasonDebug = loadEvent.message)
                }

                // newAdPlayer was assigned inside the block before the load event was awaited, so
                // it is non-null here.
                val recoveredPlayer = requireNotNull(newAdPlayer)
                // Collection is launched in the recovered player's scope, so it ends when that
                // scope ends.
                deviceInfoRepository.allowedPii
                    .onEach { recoveredPlayer.onAllowedPiiChange(it.toByteArray()) }
                    .launchIn(recoveredPlayer.scope)

                sendDiagnosticEvent(
                    "native_ad_player_recovery_success_time",
                    startMark.elapsedMillis(),
                    adObject = ad
                )
                success = true
                return RecoverAdPlayer.Result.Recovered
            } catch (e: TimeoutCancellationException) {
                return cleanUpAndFail(ad, startMark, newAdPlayer, newContainer, adPlayerScope, "timeout", null)
            } catch (e: CancellationException) {
                // NonCancellable lets the suspending destroy finish even though this coroutine is
                // being cancelled.
                withContext(NonCancellable) {
                    destroy(newAdPlayer, newContainer, adPlayerScope)
                }
                throw e
            } catch (e: Throwable) {
                return cleanUpAndFail(ad, startMark, newAdPlayer, newContainer, adPlayerScope, "exception", e.message)
            } finally {
                // Runs on every path that did not reach success, including rethrown cancellation,
                // so the ad never keeps a half-built player.
                if (!success) {
                    restore(ad, currentPlayer, currentScope)
                }
            }
        } finally {
            mutex.unlock()
        }
    }

    private fun failed(
        ad: AdObject,
        startMark: TimeMark,
        reason: String,
        reasonDebug: String?,
    ): RecoverAdPlayer.Result {
        // The tags always contain reason, and contain reason_debug only when reasonDebug is
        // non-null.
        sendDiagnosticEvent(
            "native_ad_player_recovery_failure_time",
            startMark.elapsedMillis(),
            tags = buildMap {
                put("reason", reason)
                reasonDebug?.let { put("reason_debug", it) }
            },
            adObject = ad,
        )
        return RecoverAdPlayer.Result.Failed(reason)
    }

    private suspend fun cleanUpAndFail(
        ad: AdObject,
        startMark: TimeMark,
        adPlayer: AdPlayer?,
        container: WebViewContainer?,
        adPlayerScope: CoroutineScope,
        reason: String,
        reasonDebug: String?,
    ): RecoverAdPlayer.Result {
        withContext(NonCancellable) {
            destroy(adPlayer, container, adPlayerScope)
        }
        return failed(ad, startMark, reason, reasonDebug)
    }

    /**
     * Destroys the most complete object that exists: the player if it was built, otherwise the
     * container, otherwise it only cancels the scope.
     */
    private suspend fun destroy(
        adPlayer: AdPlayer?,
        container: WebViewContainer?,
        adPlayerScope: CoroutineScope,
    ) = if (adPlayer != null) {
        adPlayer.destroy()
    } else if (container != null) {
        container.destroy()
    } else {
        adPlayerScope.cancel()
    }

    private fun restore(
        ad: AdObject,
        adPlayer: AdPlayer,
        adScope: CoroutineScope,
    ) {
        ad.adPlayer = adPlayer
        ad.adScope = adScope
    }
}
