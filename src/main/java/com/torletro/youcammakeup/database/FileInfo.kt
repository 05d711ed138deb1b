/*
 * Serializable record of a file's id, video flag, path and duration; id defaults to -1 and strings
 * to empty.
 */
package com.torletro.youcammakeup.database

import java.io.Serializable

data class FileInfo(val id: Long = -1, val isVideo: Boolean = false, val filePath: String = "", val duration: String = "") : Serializable {
    constructor(fileId: Long) : this(fileId, false, "", "")

    constructor(fileId: Long, isVideo: Boolean, filePath: String) : this(fileId, isVideo, filePath, "")
}
