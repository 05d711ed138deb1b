/*
 * Mutable holder for one clip's editable state: texture id, type, visibility, position, label,
 * subtitle, image size and four setting objects. Callers fill it field by field through setters.
 * The getters return the stored objects themselves, so changes made through a returned
 * PositionStatus or setting object alter this clip. Each lateinit field must be set before its
 * getter is read, or Kotlin throws UninitializedPropertyAccessException.
 */
package app.editor.model

import com.pf.makeupcam.camera.CanvasSize
import app.multilayer.state.EditModel
import com.torletro.youperfect.pfphotoedit.PhotoClip
import java.util.UUID

/**
 * Base class of clip models.
 */
open class ClipModel : EditModel {

    /**
     * Has no default, so getTextureUUID throws until setTextureUUID runs.
     */
    private lateinit var textureUUID: UUID

    /**
     * Stays PhotoClip.Type.unknown until setClipType is called.
     */
    private var clipType: PhotoClip.Type = PhotoClip.Type.unknown

    /**
     * New clips are visible by default.
     */
    private var visible: Boolean = true

    /**
     * Stored by reference: setPositionStatus keeps the caller's object rather than a copy, and
     * getPositionStatus throws until it is set.
     */
    private lateinit var positionStatus: PositionStatus

    private var label: String? = null


    /**
     * These four start uninitialized; their getters throw until they are set.
     */
    private lateinit var alphaSetting: AlphaSetting
    private lateinit var blendMode: BlendModeSetting
    private lateinit var colorStrength: ColorStrength
    private lateinit var objectIdState: ObjectIdState


    /**
     * getImageSize throws until setImageSize is called.
     */
    private lateinit var imageSize: CanvasSize

    /**
     * Like label, this is nullable and stays null until set.
     */
    private var subtitle: String? = null

    fun getClipType() = clipType

    fun isVisible(): Boolean {
        return visible
    }

    fun setAlphaSetting(alphaSetting: AlphaSetting) {
        this.alphaSetting = alphaSetting
    }

    fun setBlendMode(blendMode: BlendModeSetting) {
        this.blendMode = blendMode
    }

    fun setColorStrength(colorStrength: ColorStrength) {
        this.colorStrength = colorStrength
    }

    fun setObjectIdState(objectIdState: ObjectIdState) {
        this.objectIdState = objectIdState
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    fun getLabel(): String? = label

    fun getPositionStatus(): PositionStatus = positionStatus

    fun getSubtitle(): String? = subtitle

    fun getTextureUUID(): UUID {
        return textureUUID
    }


    /**************************************************************************************************************
     *                   setter & getter
     **************************************************************************************************************/

    fun setLabel(label: String?) {
        this.label = label
    }

    fun setPositionStatus(positionStatus: PositionStatus) {
        this.positionStatus = positionStatus
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
    }


    fun setTextureUUID(textureUUID: UUID) {
        this.textureUUID = textureUUID
    }

    fun setClipType(clipType: PhotoClip.Type) {
        this.clipType = clipType
    }

    fun getImageSize(): CanvasSize = imageSize

    fun setImageSize(imageSize: CanvasSize) {
        this.imageSize = imageSize
    }

    fun getAlphaSetting(): AlphaSetting = alphaSetting

    fun getBlendMode(): BlendModeSetting = blendMode

    fun getColorStrength(): ColorStrength = colorStrength

    fun getObjectIdState(): ObjectIdState = objectIdState
}
