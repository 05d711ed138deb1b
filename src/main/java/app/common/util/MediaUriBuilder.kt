/*
 * Builds a MediaStore external content URI by appending the id to the video, audio or images
 * collection chosen by type; a negative id gives Uri.EMPTY.
 */
package app.common.util

import android.net.Uri
import android.provider.MediaStore

object MediaUriBuilder {

    fun buildMediaUri(type: Long, id: Long): Uri {
        if (id < 0) return Uri.EMPTY

        // type: 1 = 影片, 2 = 音訊, 其他 = 圖片
        val collectionUri = when (type) {
            1L ->
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            2L ->
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else ->
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        return Uri.withAppendedPath(collectionUri, id.toString())
    }
}
