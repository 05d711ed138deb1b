/*
 * Reads an APNG header into a new HeaderInfo from either an asset URL or a file path, choosing the
 * stream by the path's prefix.
 */
package com.torletro.youperfect.pfphotoedit

import com.torletro.youcammakeup.jniproxy.APNGDecoderWrapper
import com.torletro.youcammakeup.jniproxy.HeaderInfo
import com.pf.common.utility.AssetUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

object ApngHeaderLoader {
    @Throws(FileNotFoundException::class)
    fun loadHeader(paths: String): HeaderInfo {
        val headerInfo = HeaderInfo()
        APNGDecoderWrapper().let {
            // Paths with the asset prefix go through AssetUtils; any other path must exist on
            // disk, or FileNotFoundException is thrown before anything is read.
            val stream: InputStream = when {
                paths.startsWith("file:///android_asset/") -> AssetUtils.openAssetStream(paths)
                File(paths).exists() -> FileInputStream(paths)
                else -> throw FileNotFoundException()
            }
            // The whole stream is read into memory for decodeHeader, and use closes it after the
            // decoder is released.
            stream.use { input ->
                it.decodeHeader(input.readBytes(), headerInfo)
                it.release()
            }
        }
        return headerInfo
    }
}
