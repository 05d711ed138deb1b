/*
 * Reads the restore session info serialized at latestInfoPath. Any failure, such as a missing
 * file, bad data or a different type, is logged, and a freshly built default info is returned.
 */
package com.torletro.youcammakeup.utility

import com.pf.common.utility.Log
import java.io.FileInputStream
import java.io.ObjectInputStream

internal suspend fun readSessionInfoFromFile(): SessionRestoreUtil.Companion.RestoreSessionInfo {
    var result: SessionRestoreUtil.Companion.RestoreSessionInfo = SessionRestoreUtil.Companion.RestoreSessionInfo()
    try {
        FileInputStream(SessionRestoreUtil.latestInfoPath).use { fileInputStream ->
            val objectInputStream = ObjectInputStream(fileInputStream)
            // The use blocks close both streams, even when readObject or the cast throws.
            objectInputStream.use {
                result = objectInputStream.readObject() as SessionRestoreUtil.Companion.RestoreSessionInfo
            }
        }
    } catch (e: Throwable) {
        Log.debugWithThrowable("SessionRestoreUtil", "readSessionInfoFromFile fail: ", e)
    }
    return result
}
