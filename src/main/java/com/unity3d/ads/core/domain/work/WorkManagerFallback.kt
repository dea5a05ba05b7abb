package com.unity3d.ads.core.domain.work

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.OverwritingInputMerger
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.properties.ApplicationContextProvider
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Decides whether operative and diagnostic reporting should avoid WorkManager.
 *
 * The fallback applies when the feature flag is on and WorkManager looks unusable:
 * a required constructor has been stripped, WorkManager classes are missing, or
 * WorkManager has no initializer and can't be obtained. The first detection sends a
 * single `native_workmanager_fallback` diagnostic event for the session.
 */
class WorkManagerFallback(
    private val contextProvider: ApplicationContextProvider,
    private val sessionRepository: SessionRepository,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    // Returns the name of a class whose constructor has been stripped, or null.
    private val findStrippedConstructor: () -> String? = Companion::findStrippedConstructor,
    // Whether a WorkManager instance can be obtained for the context.
    private val canGetWorkManager: (Context) -> Boolean = { runCatching { WorkManager.getInstance(it) }.isSuccess },
) {

    // Holds the reason paired with the reason_debug text. Null after checking means no problem was
    // found.
    private var detectedFailure: Pair<String, String?>? = null

    // Volatile gives the lock-free fast path its memory-visibility guarantee.
    @Volatile
    private var failureChecked = false

    // Guards the one-time computation so the WorkManager probing can't run concurrently;
    // reads stay lock-free once it's set.
    private val failureCheckLock = Any()

    // Shared by isEnabled and reportEnqueueFailure. Whichever reason reaches report first is the
    // only one sent per instance.
    private val reported = AtomicBoolean(false)

    /** Class name and message of [e], joined with ": ". */
    private fun describe(e: Throwable): String = buildString {
        // Example: IllegalStateException("boom") gives "java.lang.IllegalStateException: boom". A
        // null message gives just the class name.
        append(e.javaClass.name)
        e.message?.let { append(": ").append(it) }
    }

    // Only reached when the initializer value is not androidx.startup. Example: value "x" gives
    // "initializer_value:x". No initializer entry but keys b and a set to androidx.startup gives
    // "initializer_removed:a,b". No such keys or no bundle gives "initializer_removed".
    private fun describeInitializerProblem(metaDataResult: Result<Bundle?>): String? =
        metaDataResult.fold(
            onSuccess = { metaData ->
                metaData?.let { bundle ->
                    bundle.getString(INITIALIZER_META_DATA)
                        ?.let { "$DEBUG_INITIALIZER_VALUE$it" }
                        ?: bundle.keySet()
                            .filter { bundle.getString(it) == STARTUP_META_DATA_VALUE }
                            .sorted()
                            .takeIf { it.isNotEmpty() }
                            ?.joinToString(",", prefix = "$DEBUG_INITIALIZER_REMOVED:")
                        ?: DEBUG_INITIALIZER_REMOVED
                } ?: DEBUG_INITIALIZER_REMOVED
            },
            onFailure = { failure ->
                when (failure) {
                    is PackageManager.NameNotFoundException -> DEBUG_PROVIDER_MISSING
                    else -> null
                }
            },
        )

    private fun detectFailure(context: Context): Pair<String, String?>? {
        if (failureChecked) return detectedFailure
        return synchronized(failureCheckLock) {
            // Checked again under the lock because another thread may have finished detection
            // while this one waited.
            if (!failureChecked) {
                // findProblem runs exactly once: detectedFailure is final once failureChecked is set.
                detectedFailure = findProblem(context)
                // Order matters. detectedFailure must be written before the volatile flag, so a
                // thread on the fast path that sees true also sees the final result.
                failureChecked = true
            }
            detectedFailure
        }
    }

    private fun findProblem(context: Context): Pair<String, String?>? {
        return try {
            // A stripped constructor wins even when WorkManager would otherwise be usable.
            val strippedConstructor = findStrippedConstructor()
            if (strippedConstructor != null) {
                REASON_CONSTRUCTOR_STRIPPED to strippedConstructor
            } else {
                // The failure is kept so describeInitializerProblem can tell a missing provider
                // (NameNotFoundException) from other errors.
                val metaDataResult = runCatching { readStartupMetaData(context) }
                val metaData = metaDataResult.getOrNull()
                val appUsesStartupProvider =
                    metaData?.getString(INITIALIZER_META_DATA) == STARTUP_META_DATA_VALUE
                val appHasOwnProvider = context.applicationContext is Configuration.Provider
                // Any one signal means WorkManager is usable. canGetWorkManager is only tried when
                // the manifest and application checks both fail.
                if (appUsesStartupProvider || appHasOwnProvider || canGetWorkManager(context)) {
                    null
                } else {
                    // reason_debug is null when reading meta-data failed with anything other than
                    // NameNotFoundException.
                    REASON_INITIALIZER_MISSING to describeInitializerProblem(metaDataResult)
                }
            }
        } catch (e: LinkageError) {
            // WorkManager classes can't be linked at runtime.
            REASON_WORKMANAGER_MISSING to describe(e)
        }
    }

    private fun readStartupMetaData(context: Context): Bundle? =
        context.packageManager.getProviderInfo(
            ComponentName(context.packageName, STARTUP_PROVIDER),
            PackageManager.GET_META_DATA,
        ).metaData

    private fun report(reason: String, reasonDebug: String?) {
        // compareAndSet lets exactly one caller through even when calls race. Later reasons are
        // dropped.
        if (!reported.compareAndSet(false, true)) return
        val data = buildMap {
            put("reason", reason)
            reasonDebug?.let { put("reason_debug", it) }
            // An unknown game id is sent as "".
            put("game_id", sessionRepository.gameId ?: "")
        }
        sendDiagnosticEvent(
            "native_workmanager_fallback",
            tags = data,
        )
    }

    /**
     * Whether operative/diagnostic reporting should avoid WorkManager for this session.
     *
     * Skips the failure check entirely when the feature flag is off.
     *
     * Otherwise the first call detects (probes WorkManager) and decides; the result is cached.
     * A single diagnostic event is sent for the session when the fallback is on.
     */
    val isEnabled: Boolean
        get() {
            val applicationContext = contextProvider.applicationContext
            // With the flag off or no context, nothing is probed or cached, so a later call can
            // still detect.
            val failure = if (isFlagOn && applicationContext != null) {
                detectFailure(applicationContext)
            } else {
                null
            }
            // This runs on every read while enabled, but report sends only once.
            failure?.also { report(it.first, it.second) }
            return failure != null
        }

    /**
     * Whether the feature flag enables the Work Manager fallback at all — independent of
     * whether a failure is detected.
     */
    val isFlagOn: Boolean get() = sessionRepository.featureFlags.enableWorkmanagerFallback

    /**
     * Reports a `native_workmanager_fallback` diagnostic when an enqueue throws. Subject
     * to the same once-per-session dedupe as [isEnabled].
     */
    fun reportEnqueueFailure(throwable: Throwable) {
        // Dropped if a fallback diagnostic was already sent for this instance.
        report(REASON_ENQUEUE_FAILED, describe(throwable))
    }

    companion object {
        // Reason tags for the fallback diagnostic.
        const val REASON_CONSTRUCTOR_STRIPPED = "constructor_stripped"
        const val REASON_WORKMANAGER_MISSING = "workmanager_missing"
        const val REASON_INITIALIZER_MISSING = "initializer_missing"
        const val REASON_ENQUEUE_FAILED = "enqueue_failed"

        // Detail carried in the diagnostic `reason_debug` tag.
        private const val DEBUG_INITIALIZER_REMOVED = "initializer_removed"
        private const val DEBUG_INITIALIZER_VALUE = "initializer_value:"
        private const val DEBUG_PROVIDER_MISSING = "provider_missing"

        private const val INITIALIZER_META_DATA = "androidx.work.WorkManagerInitializer"
        private const val STARTUP_META_DATA_VALUE = "androidx.startup"
        private const val STARTUP_PROVIDER = "androidx.startup.InitializationProvider"

        /**
         * Worker classes are checked for the (Context, WorkerParameters) constructor that
         * WorkManager's default factory instantiates reflectively.
         */
        private fun reflectedConstructors(): List<Pair<Class<*>, Array<Class<*>>>> = listOf(
            OverwritingInputMerger::class.java to emptyArray(),
            OperativeEventJob::class.java to arrayOf(Context::class.java, WorkerParameters::class.java),
            DiagnosticEventJob::class.java to arrayOf(Context::class.java, WorkerParameters::class.java),
        )

        /**
         * Returns the name of the first class whose constructor with the given parameter
         * types can't be found, or null when all constructors are present.
         *
         * Uses [Class.getDeclaredConstructor], which also matches non-public constructors.
         */
        internal fun findStrippedConstructor(
            constructors: List<Pair<Class<*>, Array<Class<*>>>> = reflectedConstructors(),
        ): String? = constructors
            .firstNotNullOfOrNull { (clazz, params) ->
                if (runCatching { clazz.getDeclaredConstructor(*params) }.isFailure) clazz.name else null
            }
    }
}
