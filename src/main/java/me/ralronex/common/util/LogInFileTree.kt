/*
 * Timber tree that passes every log line to Logcat and also appends error-priority messages, with
 * a timestamp, to a text file in a logs folder under the app's files directory. The init block
 * sets the shared LOGS_DIR in the companion object, so getLogsText can only find the file once a
 * tree has been constructed. Write failures are reported to Logcat instead of being thrown.
 */
package me.ralronex.common.util

import android.util.Log
import me.ralronex.common.gui.Free4GameApplication
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class LogInFileTree: Timber.Tree() {

    companion object {
        val LOGS_FILENAME = "logs.txt"
        var LOGS_DIR = ""
            private set

        /**
         * Reads the whole log file; any failure returns "EMPTY: " plus the exception text, so
         * callers such as the support mail always get a string.
         */
        fun getLogsText(): String {
            return try {
                val logsDir = File(LOGS_DIR)
                File(logsDir, LOGS_FILENAME).readText()
            } catch (ex: Exception) {
                "EMPTY: $ex"
            }
        }
    }

    init {
        LOGS_DIR = Free4GameApplication.getContext().filesDir.toString() + File.separator + "logs"
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag, message)
        // Only ERROR priority reaches the file, and only the message is written; the Throwable t
        // is not.
        if (priority == Log.ERROR) {
            fileLog(message)
        }
    }

    // Appends error messages to the logs file in the app's files dir
    private fun fileLog(message: String) {
        try {
            val logsDir = File(LOGS_DIR)
            if (!logsDir.exists()) logsDir.mkdirs()
            val file = File(logsDir, LOGS_FILENAME)
            // createNewFile does nothing and returns false when the file already exists, so later
            // entries keep going to the same file.
            file.createNewFile()
            if (file.exists()) {
                val sdf = SimpleDateFormat("dd-MM-yyyy||HH:mm")
                val currentDateTime = sdf.format(Date(System.currentTimeMillis()))
                // Append mode keeps earlier entries; each entry is "/E: ", the date, the message,
                // then a blank line.
                val stream = FileOutputStream(file, true)
                stream.write(("/E: $currentDateTime $message" + "\n\n").toByteArray())
                stream.close()
            }
        } catch (ex: IOException) {
            Log.println(Log.ERROR, "FileLogTree", "Error while logging into file: $ex")
        }
    }


}
