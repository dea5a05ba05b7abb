/*
 * Sends crash files left by earlier runs and installs the SDK uncaught exception handler.
 * Reporting runs on a background IO scope. When tracking is enabled, each file is tracked and then
 * deleted. When it is disabled, the whole crash directory is removed. Handler installation runs on
 * the caller's thread and happens at most once per process.
 */
package io.bidmachine

import android.content.Context
import io.bidmachine.protobuf.SdkCrashSignalConfig
import io.bidmachine.util.SdkDispatchers
import io.bidmachine.util.file.deleteFile
import io.bidmachine.util.file.readSafely
import io.bidmachine.util.toLongOrDefault
import io.bidmachine.utils.BMError
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Reports pending crash files stored by the SDK and optionally installs the SDK uncaught
 * exception handler.
 *
 * The crash signal config controls whether crashes are sent and whether the handler is installed.
 */
object CrashTracker {

    private val dispatchers = SdkDispatchers.default
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.io)
    /**
     * Guards handler installation so repeated calls do not wrap the SDK handler inside itself.
     */
    private val crashTrackerStarted = AtomicBoolean(false)

    @JvmStatic
    fun reportAndInit(
        context: Context,
        crashSignalConfig: SdkCrashSignalConfig,
    ) {
        val appContext = context.applicationContext

        scope.launch {
            runCatching {
                if (crashSignalConfig.crashTrackingEnabled) {
                    reportPendingCrashes(appContext)
                } else {
                    // Removing the directory keeps crashes saved earlier from being sent after
                    // tracking is re-enabled.
                    deleteFile(crashDir(appContext))
                }
            }
        }

        // The flag stays false while tracking is disabled, so a later enabled call can still
        // install the handler.
        if (crashSignalConfig.crashTrackingEnabled && crashTrackerStarted.compareAndSet(false, true)) {
            runCatching {
                // The existing handler is captured and passed to the new one, which replaces it as
                // the default.
                val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler(
                    BidMachineExceptionHandler(appContext, defaultHandler),
                )
            }
        }
    }

    fun reportPendingCrashes(applicationContext: Context) {
        crashFiles(applicationContext)
            .forEach { crashFile: File ->
                if (crashFile.isFile) {
                    // If reading fails, the file is kept for a later attempt. A file is deleted
                    // only after its crash has been tracked.
                    crashFile.readSafely()
                        ?.let(::parseCrash)
                        ?.let { crash ->
                            trackCrash(crash)
                            crashFile.delete()
                        }
                }
            }
    }

    /**
     * Keys missing from the file fall back to 0L and to the same default texts the writer uses.
     */
    private fun trackCrash(crash: Map<String, String>) {
        BidMachineTrackingObject().trackEvent(
            TrackEventType.CrashReport,
            crash["startMs"]?.toLongOrDefault() ?: 0L,
            crash["finishMs"]?.toLongOrDefault() ?: 0L,
            null,
            null,
            BMError.handledException(
                crash["message"] ?: "Exception",
                crash["extendedMessage"] ?: "Unknown",
            )
        )
    }
}
