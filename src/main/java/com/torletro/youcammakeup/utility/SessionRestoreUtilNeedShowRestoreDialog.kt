package com.torletro.youcammakeup.utility

import java.io.File

private suspend fun needShowRestoreDialog(): Boolean {
    if (!SessionRestoreUtil.Companion.isEnableRestoreSession)
        return false

    val folder = File(SessionRestoreUtil.Companion.latestSessionDir)
    // listFiles() returns null if the folder is missing or cannot be read.
    val files = folder.listFiles()
    // A restorable session folder holds exactly four files
    return files != null && files.isNotEmpty() && files.size == 4
}
