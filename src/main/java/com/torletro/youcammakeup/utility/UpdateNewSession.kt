/*
 * Swaps the temporary session directory into the latest-session path by renaming. The current
 * latest directory is first moved to the old-session path, and then the temporary directory takes
 * its name. The result is whatever the final Log call returns, both on success and when an
 * exception is caught.
 */
package com.torletro.youcammakeup.utility

import com.pf.common.utility.Log
import java.io.File

suspend fun updateNewSession(): Int {
    var result: Int
    try {
        Log.debug("SessionRestoreUtil", "updateNewSession start")
        val lastSessionDir = File(SessionRestoreUtil.latestSessionDir)
        val tempSessionDir = File(SessionRestoreUtil.tempSessionDir)
        val oldSessionDir = File(SessionRestoreUtil.oldSessionDir)
        // This stays false when no latest directory exists, so a failed swap then has nothing to
        // move back.
        var lastFileFolderRenamed = false
        if (lastSessionDir.isDirectory()) {
            lastFileFolderRenamed = lastSessionDir.renameTo(oldSessionDir)
            Log.debug("SessionRestoreUtil", "updateNewSession: last file folder renamed. success: " + lastFileFolderRenamed)
        }
        Log.debug("SessionRestoreUtil", "updateNewSession: last session deleted.")
        // A failed rename is logged and the old directory moved back; it is deleted only when the
        // rename succeeded.
        val sessionRenamed = tempSessionDir.renameTo(lastSessionDir)
        Log.debug("SessionRestoreUtil", "updateNewSession: session renamed. success: " + sessionRenamed)
        if (!sessionRenamed) {
            if (lastFileFolderRenamed) oldSessionDir.renameTo(lastSessionDir)
        } else if (oldSessionDir.isDirectory()) {
            oldSessionDir.deleteRecursively()
        }
        // The result is the value Log.debug returns, not a status of the renames.
        result = Log.debug("SessionRestoreUtil", "updateNewSession end")
    } catch (t: Throwable) {
        result = Log.debugWithThrowable("SessionRestoreUtil", "updateNewSession fail: ", t)
    }
    return result
}
