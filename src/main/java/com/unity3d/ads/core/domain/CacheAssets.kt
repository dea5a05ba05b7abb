/*
 * Caches an ad's campaign assets through CacheFile and reports whether every required asset
 * succeeded. Required assets are cached concurrently, and the caller waits for all of them.
 * Optional assets are launched only after that succeeds, on the ad object's own scope, so their
 * results never change the returned value. Each outcome sends one diagnostic event with the
 * elapsed time since the call began, plus a reason tag on failure.
 */
package com.unity3d.ads.core.domain

import androidx.annotation.VisibleForTesting
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.CacheResult
import com.unity3d.ads.core.extensions.elapsedMillis
import quasavel.v1.CampaignMetadataOuterClass.CampaignAsset
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class CacheAssets(
    private val cacheFile: CacheFile,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
) {

    suspend operator fun invoke(adObject: AdObject, assets: List<CampaignAsset>): Boolean {
        val timeSource = TimeSource.Monotonic
        val timeMarkStart = timeSource.markNow()
        val (requiredAssets, optionalAssets) = assets.partition { asset ->
            asset.required
        }
        // Null means every required asset cached. Otherwise this holds the error name of the first
        // Failure in asset order. For example, if the second of three assets fails, its error name
        // is used. With no required assets, the result is null and counts as success.
        val requiredAssetsReasonDebug = try {
            coroutineScope {
                requiredAssets.map { asset ->
                    async {
                        cache(asset, adObject = adObject)
                    }
                }.awaitAll()
            }.filterIsInstance<CacheResult.Failure>().firstOrNull()?.error?.name
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that cancelling the caller cancels this work instead of
            // being reported as a cache failure.
            throw e
        } catch (e: Throwable) {
            // A thrown exception from any required cache cancels its siblings through
            // coroutineScope. Its message, or its class simple name if there is no message,
            // becomes the reason.
            e.message ?: e::class.java.simpleName
        }
        return if (requiredAssetsReasonDebug == null) {
            sendDiagnosticEvent(
                "native_asset_cache_success_time",
                timeMarkStart.elapsedMillis(),
                adObject = adObject
            )
            // Optional assets are cached in the background without blocking the result
            optionalAssets.forEach { asset ->
                adObject.adScope.launch {
                    // Each optional cache swallows its own errors, so one failure does not affect
                    // the others.
                    try {
                        cache(asset, adObject = adObject)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Throwable) {}
                }
            }
            return true
        } else {
            sendDiagnosticEvent(
                "native_asset_cache_failure_time",
                timeMarkStart.elapsedMillis(),
                tags = mapOf("reason_debug" to requiredAssetsReasonDebug),
                adObject = adObject
            )
            false
        }
    }

    /**
     * The required flag and priority come from the asset. The third argument is passed as null.
     */
    @VisibleForTesting
    internal suspend fun cache(asset: CampaignAsset, adObject: AdObject): CacheResult =
        cacheFile.invoke(
            url = asset.url,
            adObject = adObject,
            null,
            priority = asset.priority,
            required = asset.required
        )
}
