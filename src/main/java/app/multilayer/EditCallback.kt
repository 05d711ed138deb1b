package app.multilayer

import com.torletro.youperfect.pfphotoedit.PhotoClip
import java.util.ArrayList

/**
 * Sticker add and remove requests from the layer editor, plus a notice when editing ends.
 */
interface EditCallback {
    /**
     * Add new sticker
     *
     * @param path       folder or file path
     * @param type       sticker type
     * @param guid       unique id to differentiate sticker
     * @param jsonPath   sticker json path
     * @param stickerPos sticker positions, may be null
     * @return true if add is success
     */
    fun addSticker(path: String, type: PhotoClip.Type, guid: String, jsonPath: String?,
                   stickerPos: ArrayList<String>?): Boolean

    /**
     * Remove sticker
     *
     * @param guid unique id to differentiate sticker
     */
    fun removeSticker(guid: String)

    /**
     * Called when the sticker editing session is finished.
     */
    fun onFinish()
}
