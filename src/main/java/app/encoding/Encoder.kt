/*
 * Encoder contract with start, encode and stop, where start and encode declare ErrnoException and
 * IOException.
 */
package app.encoding

import android.system.ErrnoException
import java.io.IOException

interface Encoder {

    fun stop()

    @Throws(ErrnoException::class, IOException::class)
    fun start()

    @Throws(ErrnoException::class, IOException::class)
    fun encode(
        bytes: ByteArray
    )

}
