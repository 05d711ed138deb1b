/*
 * Registers and unregisters consumers that receive PictureInPictureModeInfo when the mode changes.
 */
package app.windowmode

import androidx.core.util.Consumer

interface PictureInPictureModeProvider {
    fun addOnPictureInPictureModeChangedListener(listener: Consumer<PictureInPictureModeInfo>)
    fun removeOnPictureInPictureModeChangedListener(listener: Consumer<PictureInPictureModeInfo>)
}
