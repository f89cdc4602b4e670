/*
 * Logs to logcat only when a system property enables debugging, and writes timestamped entries to
 * a per-day file under the app's external "app_log" directory. initLogDir must run first to set
 * that directory. Errors and exceptions always go to the file, info goes there only when forced,
 * and debug goes there only when file logging is on.
 */
package com.ro.dualscreen.assistant.utils

import android.content.Context
import android.os.SystemProperties
import android.util.Log
import app.io.FileUtils
import java.io.File
import java.util.Calendar

object Logger {

    private var fileLoggingEnabled: Boolean = false

    /**
     * Read once when the object is initialized, so a later change to the property takes effect
     * only in a new process.
     */
    private val debugEnabled: Boolean = SystemProperties.getBoolean(
            "persist.com.ro.dualscreen.assistant.debug", false
    )

    private fun currentDate(): String {
        val calendar = Calendar.getInstance()
        // MONTH is zero-based, hence the +1; fields are not zero-padded, so month and day may have
        // one or two digits.
        return "${calendar.get(Calendar.YEAR)}-${(calendar.get(Calendar.MONTH) + 1)}-${calendar.get(Calendar.DATE)}"
    }

    private fun currentDateTime(): String {
        val calendar = Calendar.getInstance()
        return "${calendar.get(Calendar.YEAR)}-${(calendar.get(Calendar.MONTH) + 1)}-${calendar.get(
                Calendar.DATE
        )} ${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}:${calendar.get(
                Calendar.SECOND
        )}"
    }

    private var logDir: File? = null

    private var logFile: File? = null

    private fun writeToFile(message: String) {
        val timestamp = currentDateTime()
        // The file name is rebuilt on every write, so entries move to a new file once the day
        // changes.
        logFile = File(logDir, "${currentDate()}_error_log.txt")
        FileUtils.writeText(logFile!!, "${timestamp}\n$message\n", Charsets.UTF_8, DEFAULT_BUFFER_SIZE, false)
    }

    fun logDebug(tag: String?, message: String) {
        if (debugEnabled) Log.d(tag, message)
        if (fileLoggingEnabled) {
            writeToFile("$tag: $message")
        }
    }

    fun logError(tag: String?, message: String) {
        if (debugEnabled) Log.e(tag, message)
        writeToFile("e - $tag: $message")
    }

    fun logException(tag: String?, msg: String?, throwable: Throwable) {
        if (debugEnabled) Log.e(tag, msg, throwable)
        // Only the message reaches the file; the throwable's stack trace goes to logcat alone.
        writeToFile("e - $tag: $msg")
    }

    fun logInfo(tag: String?, message: String, forceLog: Boolean = false) {
        if (debugEnabled) Log.i(tag, message)
        if (forceLog) {
            writeToFile("i - $tag : $message")
        }
    }

    fun initLogDir(context: Context) {
        val logDir: File? = context.getExternalFilesDir("app_log")
        if (logDir != null && !logDir.exists()) {
            logDir.mkdirs()
        }
        this.logDir = logDir
    }
}
