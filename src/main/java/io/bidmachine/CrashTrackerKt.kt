/*
 * Defines the crash file format: each crash is saved as crash_<finishMillis>.txt under
 * files/bidmachine/crashes, one key=value pair per line. saveCrashToFile writes these files while
 * the process is failing. crashFiles lists them for CrashTracker, and parseCrash turns a file's
 * text back into a map.
 */
@file:JvmName("CrashTrackerKt")

package io.bidmachine

import android.content.Context
import com.safedk.android.internal.partials.BidMachineFilesBridge
import io.bidmachine.util.file.createFile
import io.bidmachine.util.file.createSubDir
import java.io.File

private const val CRASH_DEFAULT_MESSAGE: String = "Exception"
private const val CRASH_DEFAULT_EXTENDED_MESSAGE: String = "Unknown"
private const val CRASH_FILE_KEY_START_MS: String = "startMs"
private const val CRASH_FILE_KEY_FINISH_MS: String = "finishMs"
private const val CRASH_FILE_KEY_MESSAGE: String = "message"
private const val CRASH_FILE_KEY_EXTENDED_MESSAGE: String = "extendedMessage"
private const val CRASH_FILE_PARAMETER_DELIMITER: Char = '='
private const val CRASH_DIR_NAME: String = "bidmachine/crashes"

internal fun crashDir(context: Context): File = File(context.filesDir, CRASH_DIR_NAME)

internal fun crashFiles(context: Context): Array<File> {
    // listFiles returns null when the directory is missing, which becomes an empty array.
    return crashDir(context).listFiles() ?: emptyArray()
}

internal fun saveCrashToFile(throwable: Throwable, context: Context) {
    // If the directory cannot be created, the crash is not saved.
    val crashDir = createSubDir(context.filesDir, CRASH_DIR_NAME) ?: return
    // startMs records when the session began, not when the crash happened.
    val startTime = SessionManager.get().sessionStartTime
    val finishTime = System.currentTimeMillis()
    val content = buildString {
        append(CRASH_FILE_KEY_START_MS).append(CRASH_FILE_PARAMETER_DELIMITER).append(startTime)
        append('\n')
        append(CRASH_FILE_KEY_FINISH_MS).append(CRASH_FILE_PARAMETER_DELIMITER).append(finishTime)
        append('\n')
        // A blank message is replaced with the default, so the parser never sees an empty value
        // here.
        append(CRASH_FILE_KEY_MESSAGE).append(CRASH_FILE_PARAMETER_DELIMITER)
            .append(
                throwable.toErrorMessage()
                    ?.takeIf { it.isNotBlank() }
                    ?: CRASH_DEFAULT_MESSAGE
            )
        append('\n')
        append(CRASH_FILE_KEY_EXTENDED_MESSAGE).append(CRASH_FILE_PARAMETER_DELIMITER)
            .append(
                throwable.cause
                    ?.toErrorMessage()
                    ?.takeIf { it.isNotBlank() }
                    ?: CRASH_DEFAULT_EXTENDED_MESSAGE
            )
        append('\n')
    }

    // The file name uses the finish time, so two crashes in the same millisecond share one name.
    BidMachineFilesBridge.fileOutputStreamCtor(createFile(crashDir, "crash_$finishTime.txt"))
        .use { outputStream ->
            outputStream.write(content.toByteArray())
        }
}

internal fun parseCrash(content: String): Map<String, String> {
    return content.lineSequence()
        .mapNotNull { line ->
            // Each line is a "key=value" pair
            val delimiterIndex = line.indexOf(CRASH_FILE_PARAMETER_DELIMITER)
            // Lines without '=', with an empty key or with an empty value are dropped. Splitting
            // happens at the first '=', so "message=a=b" gives the key message and the value
            // "a=b".
            if (delimiterIndex <= 0 || delimiterIndex == line.length - 1) return@mapNotNull null
            line.substring(0, delimiterIndex) to line.substring(delimiterIndex + 1)
        }
        .toMap()
}

/**
 * For example, IllegalStateException("boom") becomes "java.lang.IllegalStateException: boom", and
 * a null or empty message leaves only the class name.
 */
private fun Throwable.toErrorMessage(): String? = runCatching {
    buildString {
        append(this@toErrorMessage.javaClass.name)
        if (this@toErrorMessage.message.isNullOrEmpty().not()) {
            append(": ")
            append(this@toErrorMessage.message)
        }
    }
}.getOrNull()
