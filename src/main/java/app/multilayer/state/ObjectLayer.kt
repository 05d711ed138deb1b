package app.multilayer.state

import android.graphics.Bitmap
import app.editor.model.AlphaSetting
import app.editor.model.BlendModeSetting
import app.editor.model.ClipModel
import app.editor.model.ColorStrength
import app.editor.model.PositionStatus
import io.reactivex.Single
import java.util.UUID

/**
 * Manage material In multi Layer
 * We can call `applyObjectInfo(objectInfo)` to let object do specific edit action
 */
interface ObjectLayer {

    /**
     * Apply edit info to the layer object
     * @param objectInfo include all edit param
     */
    fun applyObjectInfo(objectInfo: ClipModel)

    /**
     * Save current status of edit information
     * @return copy of edit info
     */
    fun saveObjectInformation(): ClipModel

    /**
     * Task may be null; the layer decides what a null task means.
     */
    fun redo(task: EditModel?)
    fun undo(task: EditModel?)

    /**
     * get the texture id, to load texture
     * @return the UUID of current texture
     */
    fun getTextureUUID(): UUID

    /**
     * Id identifying this layer object among the layers.
     */
    fun getObjectId(): Int

    /**
     * Do upload bitmap to texture
     */
    fun uploadBitmap(bmp: Bitmap)

    /**
     * Do save texture to bitmap
     */
    fun saveTextureToImage(): Single<Bitmap>

    /**
     * Id of the layer directly below this one.
     */
    var downLayerObjectId: Int

    fun needCacheTexture(): Boolean

    fun saveBorderParam(): ColorStrength

    fun saveAlpha(): AlphaSetting

    fun savePosition(): PositionStatus

    fun saveBlendMode(): BlendModeSetting

}
