package com.unity3d.ads.core.domain.events

import com.google.protobuf.ByteString
import com.unity3d.ads.core.data.model.LoadResult
import com.unity3d.ads.core.data.model.exception.GatewayException
import com.unity3d.ads.core.data.model.exception.UnityAdsNetworkException
import com.unity3d.ads.core.domain.LoadContext
import com.unity3d.ads.core.extensions.elapsedMillis
import com.unity3d.ads.core.log.Logger
import quasavel.v1.AdFormatOuterClass.AdFormat
import quasavel.v1.OperativeEventRequestOuterClass.OperativeEventErrorType
import quasavel.v1.OperativeEventRequestOuterClass.OperativeEventType
import quasavel.v1.operativeEventErrorData
import java.util.concurrent.CancellationException

/**
 * Sends a `load_error` operative event for a load failure.
 *
 * Only failures mapped by [errorTypeFor] are sent. Errors while sending are logged and
 * not thrown (cancellation is rethrown).
 *
 * When [LoadContext.adObject] is absent the request is sent unattributed: empty
 * tracking token and no playerServerId.
 */
class SendLoadErrorEvent(
    private val getOperativeEventApi: GetOperativeEventApi,
    private val logger: Logger,
) {

    suspend operator fun invoke(
        failure: LoadResult.Failure,
        sessionToken: ByteString?,
        loadContext: LoadContext?,
        isBannerAdRequest: Boolean,
    ) {
        // Failures with no mapped error type return here, so nothing is sent and no exception is
        // logged.
        val errorType = errorTypeFor(failure) ?: return
        val adObject = loadContext?.adObject
        try {
            // Non-banner requests pass a null ad format.
            getOperativeEventApi(
                OperativeEventType.OPERATIVE_EVENT_TYPE_LOAD_ERROR,
                sessionToken,
                adObject?.trackingToken ?: ByteString.EMPTY,
                operativeEventErrorData {
                    this.errorType = errorType
                    // A throwable with a null message gives "", not reasonDebug or message,
                    // because those are only consulted when throwable itself is null.
                    this.message = failure.messageOrEmpty()
                    // Optional fields are left unset rather than assigned null; the same applies
                    // to each snapshot field below.
                    failure.errorToken?.let { this.errorToken = it }
                    loadContext?.startTime?.let { this.loadTimeMs = it.elapsedMillis() }
                    adObject?.assetCacheTracker?.snapshot()?.let { snapshot ->
                        snapshot.cacheHit?.let { this.cacheHit = it }
                        snapshot.cachedAssetSizeBytes?.let { this.cachedAssetSizeBytes = it }
                        snapshot.cachingTimeMs?.let { this.cachingTimeMs = it }
                        snapshot.mandatoryFilesRequested?.let { this.mandatoryFilesRequested = it }
                        snapshot.mandatoryFilesCached?.let { this.mandatoryFilesCached = it }
                    }
                }.toByteString(),
                adObject?.playerServerId,
                if (isBannerAdRequest) AdFormat.AD_FORMAT_BANNER else null,
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates; the catch below would otherwise
            // swallow it.
            throw e
        } catch (e: Exception) {
            logger.error("Failed to send load_error operative event", e)
        }
    }

    /** The throwable's message when there is a throwable, otherwise reasonDebug, then message. */
    private fun LoadResult.Failure.messageOrEmpty(): String =
        throwable?.let { it.message ?: "" } ?: reasonDebug ?: message ?: ""

    companion object {
        /**
         * Reason → gateway error type. `null` means "do not report".
         *
         * - Gateway/adviewer signals, timeouts, invalid ad markup and the download_failed
         *   reasons are reported.
         * - Any other reason, such as `no_fill` or `config_error`, is not reported.
         */
        fun errorTypeFor(failure: LoadResult.Failure): OperativeEventErrorType? =
            // Network errors other than gateway errors are not reported.
            if (failure.throwable is UnityAdsNetworkException && failure.throwable !is GatewayException) {
                // This check runs before the reason is read, so a non-gateway network exception
                // with reason "timeout" is still not reported. A GatewayException is always
                // classified by its reason.
                null
            } else when (failure.reason) {
                "timeout",
                "timeout_initialization",
                -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_TIMEOUT
                "gateway" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_GATEWAY
                "invalid_url",
                "asset_cache",
                "webview_assets_cache",
                "no_webview_entry_point",
                -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_DOWNLOAD_FAILED
                "invalid_admarkup" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_INVALID_AD_MARKUP
                "adviewer" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_AD_VIEWER
                else -> null
            }
    }
}
