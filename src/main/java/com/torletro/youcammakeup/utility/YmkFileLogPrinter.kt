/*
 * Writes log output to a timestamped file and filters it by priority. createPrinter first calls
 * prepareLogFiles, which records the folder, creates it if needed, creates a file named from the
 * current time, sets fileLoggingEnabled and trims the folder to its 20 newest entries. It then
 * opens a PrintStream on writeLogFilePath. println passes only VERBOSE, DEBUG, WARN and ERROR to
 * the base StreamPrinter.
 */
package com.torletro.youcammakeup.utility

import com.pf.common.utility.Log
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class YmkFileLogPrinter constructor(o: PrintStream) : Log.StreamPrinter(o) {
    companion object {
        /**
         * Assigned only when prepareLogFiles receives a non-null folder; reading it before then
         * throws UninitializedPropertyAccessException.
         */
        lateinit var writeLogFilePath: String
        var fileLoggingEnabled = false
        var logFolderPath: String? = null

        fun createPrinter(folderPath: String?): YmkFileLogPrinter {
            prepareLogFiles(folderPath)
            return YmkFileLogPrinter(PrintStream(FileOutputStream(File(writeLogFilePath))))
        }

        fun prepareLogFiles(folderPath: String?) {
            logFolderPath = folderPath
            // A null folder is still stored in logFolderPath, but no file is created and file
            // logging stays off.
            folderPath ?: return

            val logFolder = File(folderPath)

            // Create a folder if there's no such folder.
            if (!logFolder.exists() && !logFolder.mkdirs()) {
                android.util.Log.e("YmkLogPrinter", "create log folder fail")
            }

            val dateTimeStr =
                SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
            // Plain concatenation with no separator, so folderPath needs a trailing slash: 'logs/'
            // gives 'logs/<timestamp>.log'.
            writeLogFilePath = folderPath + dateTimeStr + ".log"
            val newFile = File(writeLogFilePath)
            val success = newFile.createNewFile()
            if (!success) {
                android.util.Log.e("YmkLogPrinter", "create log file fail")
            }
            fileLoggingEnabled = true
            // Runs after the new file exists, so the fresh log counts toward the 20 entries kept.
            deleteOldLogs(folderPath)
        }

        /**
         * Delete old logs except for the latest logs
         */
        fun deleteOldLogs(folderPath: String) {
            val latestLogCount = 20
            val logFolder = File(folderPath)
            val logFiles = logFolder.listFiles()

            logFiles?.let { files ->
                if (files.size > latestLogCount) {
                    val filesToDelete = files.size - latestLogCount
                    // Sorts in place, oldest first by modification time; with 23 entries, indices
                    // 0 to 2 are removed.
                    files.sortBy { it.lastModified() }

                    for (i in 0 until filesToDelete) {
                        val file = files[i]
                        if (file.isFile) {
                            if (file.delete()) {
                                Log.info("YmkLogPrinter", "Deleted file: ${file.absolutePath}")
                            } else {
                                Log.error("YmkLogPrinter", "Failed to delete file: ${file.absolutePath}")
                            }
                        } else {
                            Log.info("YmkLogPrinter", "Deleted file: ${file.absolutePath}")
                        }
                    }

                    Log.info("YmkLogPrinter", "Deleted $filesToDelete old log files.")
                }
            }
        }
    }

    private val printStream = o

    override fun println(priority: Int, tag: String?, msg: String?): Int {
        return when (priority) {
            android.util.Log.VERBOSE,
            android.util.Log.DEBUG,
            android.util.Log.WARN,
            android.util.Log.ERROR,
            -> {
                super.println(priority, tag, msg)
            }
            else -> {
                // INFO and every other priority are dropped here without printing and return 0.
                0
            }
        }
    }
}
