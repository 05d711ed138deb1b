/*
 * Deletes the restore directory recursively and ignores whether that succeeded.
 */
package com.torletro.youcammakeup.utility

import com.pf.common.utility.Log
import java.io.File

internal suspend fun deleteSession() {
    Log.debug("SessionRestoreUtil", "deleteSession")
    File(SessionRestoreUtil.restoreDir).deleteRecursively()
}
