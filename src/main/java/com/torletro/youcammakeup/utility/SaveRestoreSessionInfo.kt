/*
 * Persists a RestoreSessionInfo to SessionRestoreUtil.tempInfoPath with Java object serialization,
 * replacing any earlier file there.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.utility.SessionRestoreUtil.Companion.RestoreSessionInfo
import com.pf.common.utility.Log
import java.io.FileOutputStream
import java.io.ObjectOutputStream

suspend fun saveRestoreSessionInfo(info: RestoreSessionInfo): Any {
    Log.debug(
        "SessionRestoreUtil",
        "saveRestoreSessionInfo. \n" +
                "effect size: ${info.effects.size},\n" +
                "beautyMode: ${info.beautyMode.name},\n" +
                "look ID: ${info.lookId},\n" +
                "isPureLook: ${info.isPureLook}"
    )

    // use closes both streams even on failure; errors such as a non-serializable field are logged
    // and the catch value is returned, never thrown.
    return try {
        FileOutputStream(SessionRestoreUtil.tempInfoPath).use { fileStream ->
            ObjectOutputStream(fileStream).use {
                it.writeObject(info)
            }
        }
    } catch (e: Throwable) {
        Log.debugWithThrowable("SessionRestoreUtil", "saveRestoreSessionInfo fail: ", e)
    }
}
