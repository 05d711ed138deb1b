/*
 * Creates the missing parent directories of a path string.
 */
package util.files

import java.io.File

/**
 * parentFile is null for a bare file name, so !! throws there.
 */
fun String.ensureParentDir() {
    val file = File(this)
    if (!file.parentFile!!.exists())
        file.parentFile!!.mkdirs()
}
