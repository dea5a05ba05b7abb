/*
 * Reports at most one ANR per start, taken from the platform's process exit history and limited to
 * exits after the timestamp saved on the previous start. initAndReport reads the saved timestamp,
 * replaces it with the current time, and then hands the old value to reportHistoricalAnrs. That
 * method queries exit reasons on a background IO scope and passes the first matching ANR to
 * trackAnr.
 */
package io.bidmachine

import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import io.bidmachine.protobuf.SdkCrashSignalConfig
import io.bidmachine.util.SdkDispatchers
import io.bidmachine.util.getActivityManager
import io.bidmachine.utils.BMError
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * SDK-side ANR tracker.
 *
 * Reports ANRs recorded by `ActivityManager.getHistoricalProcessExitReasons` since the
 * previously stored timestamp.
 */
object AnrTracker {

    private val dispatchers = SdkDispatchers.default
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later launches.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.io)

    @JvmStatic
    fun initAndReport(
        context: Context,
        crashSignalConfig: SdkCrashSignalConfig,
    ) {
        val appContext = context.applicationContext

        if (!crashSignalConfig.anrTrackingEnabled) {
            // Storing 0 makes the next enabled start skip reporting, so ANRs from a disabled
            // period are never sent.
            AnrTimestampStore.setLastTimestamp(appContext, 0L)
            return
        }

        val lastTimestamp = AnrTimestampStore.getLastTimestamp(appContext)
        // The old value is read before it is overwritten, so the next start only looks at exits
        // after this moment.
        AnrTimestampStore.setLastTimestamp(appContext, System.currentTimeMillis())

        reportHistoricalAnrs(appContext, lastTimestamp)
    }

    internal fun trackAnr(
        reason: String?,
        startMs: Long,
        finishMs: Long,
    ) {
        BidMachineTrackingObject().trackEvent(
            TrackEventType.AnrReport,
            startMs,
            finishMs,
            null,
            null,
            BMError.handledException(reason ?: "ANR", null),
        )
    }

    fun reportHistoricalAnrs(applicationContext: Context, lastTimestamp: Long) {
        // getHistoricalProcessExitReasons needs API 30 (R). A stored value of 0 or less means
        // there is no baseline.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || lastTimestamp <= 0L) return

        val activityManager = getActivityManager(applicationContext) ?: return
        scope.launch {
            runCatching {
                // A pid and limit of 0 ask for every record kept for the package. For example,
                // with lastTimestamp 1000 and ANRs at 900, 1500 and 2000, only the one at 1500 is
                // reported.
                val exitInfo = activityManager.getHistoricalProcessExitReasons(applicationContext.packageName, 0, 0)
                    .sortedBy { it.timestamp }
                    .firstOrNull { it.reason == ApplicationExitInfo.REASON_ANR && it.timestamp > lastTimestamp }
                if (exitInfo != null) {
                    // The event spans from the previous start to the ANR time.
                    trackAnr(exitInfo.description, lastTimestamp, exitInfo.timestamp)
                }
            }
        }
    }
}
