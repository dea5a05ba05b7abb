/*
 * Wraps an ad player that is built lazily from an ad response, so the response can still be
 * swapped until something commits to showing it. One MutableStateFlow of Stage holds all state:
 * Selected until prepare, Loading while loadAdViewer runs, then Ready, Failed or Destroyed.
 * prepare moves Selected to Loading atomically, so only one caller launches the load, and every
 * caller then waits for a terminal stage. finishLoading commits a result only if the stage is
 * still Loading; otherwise load destroys the new player.
 */
package com.unity3d.ads.adplayer

import com.unity3d.ads.adplayer.model.LoadEvent
import com.unity3d.ads.core.data.model.OfferwallShowEvent
import com.unity3d.ads.core.data.model.ShowEvent
import com.unity3d.services.ads.offerwall.OfferwallEvent
import quasavel.v1.AdResponseOuterClass.AdResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An [AdPlayer] that defers loading the real player until [prepare] is called and
 * forwards calls to it once it is available.
 */
internal class DeferredAdPlayer(
    override val scope: CoroutineScope,
    initialResponse: AdResponse,
    private val loadAdViewer: suspend (AdResponse, (AdPlayer) -> Unit) -> AdPlayer,
) : AdPlayer {
    /**
     * Every transition goes through update or getAndUpdate, so concurrent prepare, destroy,
     * tryRefresh and load completion each see one consistent stage.
     */
    private val stage = MutableStateFlow<Stage>(Stage.Selected(initialResponse))
    /**
     * Kept so destroy can cancel the load that prepare launched.
     */
    @Volatile private var loading: Job? = null

    override val webViewContainer: WebViewContainer
        get() = checkNotNull(createdAdPlayer) {
            "AdPlayer was not prepared before use"
        }.webViewContainer

    override suspend fun destroy() {
        // Setting Destroyed first makes a load that ends later fail finishLoading's Loading check,
        // so that load destroys its own player instead of committing it.
        val current = stage.getAndUpdate { Stage.Destroyed }

        loading?.cancel()
        // Only Loading and Ready carry a player; every other stage yields null here.
        current.player?.destroy()
        super.destroy()
    }

    override suspend fun onBroadcastEvent(event: String) {
        // Events sent before a player exists are dropped; once onWebViewCreated records a player,
        // they reach it even before loading returns.
        createdAdPlayer?.onBroadcastEvent(event)
    }

    override suspend fun onAllowedPiiChange(allowed: ByteArray) {
        createdAdPlayer?.onAllowedPiiChange(allowed)
    }

    /**
     * Resolved at collection time: collecting before the stage is Ready throws from
     * requireAdPlayer rather than waiting.
     */
    override val onShowEvent: Flow<ShowEvent> = flow {
        emitAll(requireAdPlayer().onShowEvent)
    }

    override val onOfferwallEvent: Flow<OfferwallShowEvent> = flow {
        emitAll(requireAdPlayer().onOfferwallEvent)
    }

    override val onLoadEvent: Flow<LoadEvent> = flow {
        emitAll(requireAdPlayer().onLoadEvent)
    }

    override suspend fun sendPrivacyFsmChange(data: ByteArray) {
        createdAdPlayer?.sendPrivacyFsmChange(data)
    }

    override suspend fun sendUserConsentChange(data: ByteArray) {
        createdAdPlayer?.sendUserConsentChange(data)
    }

    override suspend fun sendOfferwallEvent(event: OfferwallEvent) {
        createdAdPlayer?.sendOfferwallEvent(event)
    }

    override suspend fun sendMuteChange(isMuted: Boolean) {
        createdAdPlayer?.sendMuteChange(isMuted)
    }

    override suspend fun sendVolumeChange(volume: Double) {
        createdAdPlayer?.sendVolumeChange(volume)
    }

    override suspend fun sendFocusChange(hasFocus: Boolean) {
        createdAdPlayer?.sendFocusChange(hasFocus)
    }

    override suspend fun sendVisibilityChange(isVisible: Boolean) {
        createdAdPlayer?.sendVisibilityChange(isVisible)
    }

    override suspend fun sendActivityDestroyed() {
        createdAdPlayer?.sendActivityDestroyed()
    }

    override suspend fun prepare() {
        val previous = stage.getAndUpdate { current ->
            if (current is Stage.Selected) Stage.Loading(current.ad) else current
        }

        // Only the caller that moved the stage out of Selected starts the load
        if (previous is Stage.Selected) {
            // coroutineScope makes prepare wait until the launched load has finished or been
            // cancelled.
            coroutineScope {
                loading = launch {
                    load(previous.ad)
                }

                // destroy may run after the stage swap but before loading is assigned, when there
                // was no job to cancel; this check closes that gap.
                if (stage.value is Stage.Destroyed) {
                    loading?.cancel()
                }
            }
        }

        // Callers that lost the race, or that arrive after loading ended, wait here too.
        awaitAdPlayer()
    }

    override suspend fun requestShow(options: Map<String, Any>) {
        // A repeated prepare only waits for the terminal stage, so requestShow works with or
        // without an earlier prepare.
        prepare()

        requireAdPlayer().requestShow(options)
    }

    override fun show(showOptions: ShowOptions) {
        requireAdPlayer().show(showOptions)
    }

    override fun dispatchShowCompleted() {
        requireAdPlayer().dispatchShowCompleted()
    }

    private suspend fun load(response: AdResponse) {
        val result: Stage = try {
            // Cancellation is rethrown so it is not turned into a Failed result.
            val outcome = try {
                Result.success(loadAdViewer(response, ::onWebViewCreated))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            outcome.fold(
                onSuccess = { Stage.Ready(it) },
                onFailure = { Stage.Failed(it) },
            )
        } catch (e: CancellationException) {
            // Records Failed, unless destroy already replaced the stage, so callers waiting in
            // awaitAdPlayer do not hang.
            finishLoading(Stage.Failed(e))
            throw e
        }

        // The stage moved on (e.g. destroyed) while loading, so the new player is not needed
        if (!finishLoading(result)) {
            (result as? Stage.Ready)?.player?.destroy()
        }
    }

    /**
     * Passed to loadAdViewer so the player can receive events and be destroyed before loading
     * returns; ignored once the stage has left Loading.
     */
    private fun onWebViewCreated(adPlayer: AdPlayer) {
        stage.update {
            if (it is Stage.Loading) Stage.Loading(it.ad, adPlayer) else it
        }
    }

    /**
     * Applies transform only while the stage is Selected and returns false once prepare or destroy
     * has moved it on; under contention getAndUpdate may call transform more than once.
     */
    fun tryRefresh(transform: (AdResponse) -> AdResponse): Boolean =
        stage.getAndUpdate {
            if (it is Stage.Selected) Stage.Selected(transform(it.ad)) else it
        } is Stage.Selected

    val isCommittedToShow: Boolean
        get() = stage.value !is Stage.Selected

    val currentAd: AdResponse?
        get() = (stage.value as? Stage.Selected)?.ad

    val createdWebViewContainer: WebViewContainer?
        get() = createdAdPlayer?.webViewContainer

    private val readyAdPlayer: AdPlayer?
        get() = (stage.value as? Stage.Ready)?.player

    private val createdAdPlayer: AdPlayer?
        get() = stage.value.player

    /**
     * For example, a Failed stage makes every waiting prepare rethrow its cause.
     */
    private suspend fun awaitAdPlayer(): AdPlayer =
        when (val current = stage.first { it !is Stage.Selected && it !is Stage.Loading }) {
            is Stage.Ready -> current.player
            is Stage.Failed -> throw current.cause
            else -> error("AdPlayer was destroyed")
        }

    private fun requireAdPlayer(): AdPlayer =
        checkNotNull(readyAdPlayer) {
            "AdPlayer was not prepared before use"
        }

    /**
     * Returns true only if this call replaced a Loading stage; the update lambda may rerun, so
     * wasLoading and created reflect its last run.
     */
    private suspend fun finishLoading(result: Stage): Boolean {
        var wasLoading = false
        var created: AdPlayer? = null

        stage.update {
            wasLoading = it is Stage.Loading
            created = it.player
            result.takeIf { wasLoading } ?: it
        }

        // Failed drops the player that Loading recorded, so it is destroyed here; NonCancellable
        // lets that finish when the load itself was cancelled.
        if (wasLoading && result is Stage.Failed) {
            withContext(NonCancellable) { created?.destroy() }
        }

        return wasLoading
    }

    private sealed interface Stage {
        class Selected(val ad: AdResponse) : Stage
        class Loading(
            val ad: AdResponse,
            override val player: AdPlayer? = null,
        ) : Stage
        class Ready(override val player: AdPlayer) : Stage
        class Failed(val cause: Throwable) : Stage
        object Destroyed : Stage

        /**
         * Default null; only Loading and Ready override it.
         */
        val player: AdPlayer? get() = null
    }

}
