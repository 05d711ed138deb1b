/*
 * Logs a debug snapshot of thread use. It names the threads in the main thread's group, reads the
 * process-wide count from /proc/<pid>/status, and logs the difference between the two as
 * cThreadCount.
 */
package com.torletro.youcammakeup.utility

import android.os.Looper
import android.os.Process
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log
import java.io.File

object ThreadWatcherUtil {
    private const val LOG_TAG = "ThreadWatcherUtil"

    @JvmStatic
    fun dumpThreadCount() {
        val group = Looper.getMainLooper().thread.threadGroup
        val count = group.activeCount()
        val threads = arrayOfNulls<Thread>(count)
        // enumerate fills at most count slots; if threads end after activeCount, slots stay null
        // and the loop reports them.
        group.enumerate(threads)
        Log.debug(LOG_TAG, "start count $count")
        threads.forEach {
            if (it == null || it.threadGroup == null) {
                Log.debug(LOG_TAG, "thread or threadGroup is null")
            } else {
                Log.debug(LOG_TAG, "threadName: ${it.name} ,threadGroupName: ${it.threadGroup.name}")
            }
        }

        val strings = FileUtils.readLines(File("/proc/${Process.myPid()}/status"))
        strings.firstOrNull { it.startsWith("Threads:") }?.let {
            // A line 'Threads:\t42' becomes '42'; toInt throws if the text left is not a number.
            val totalThreadCount = it.trim { c -> c <= ' ' }.replace("Threads:\t", "")
            Log.debug(LOG_TAG, "totalThreadCount: $totalThreadCount javaThreadCount: $count cThreadCount: ${totalThreadCount.toInt() - count}")
        }
    }
}
