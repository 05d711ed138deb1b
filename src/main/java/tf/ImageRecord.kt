/*
 * Records one image layer's change as undo and redo ClipModel snapshots whose textures are kept in
 * cache files from ImageRecordCache. The save methods capture a layer's information and write its
 * texture to a cache file if needed, or pass the layer straight to the visitor when no caching is
 * needed. Undo and redo load the cached bitmap through a subscription, then upload it to the
 * single target layer and reapply the snapshot. A snapshot can be restored only if its object is
 * invisible or its cache file exists.
 */
package tf

import android.graphics.Bitmap
import com.pf.common.utility.Log
import app.ui.AdLogger
import app.editor.model.ClipModel
import app.multilayer.state.LayerVisitor
import app.multilayer.state.ObjectLayer

class ImageRecord : ImageRecordCache() {

    var undoObjectInfo: ClipModel? = null
    var redoObjectInfo: ClipModel? = null

    override fun execute() {
        // Only the redo snapshot's texture UUID goes to removeCacheFile; with no redo snapshot,
        // nothing happens.
        if (this.redoObjectInfo != null) {
            this.removeCacheFile(this.redoObjectInfo!!.getTextureUUID())
            return
        }
        return
    }

    public override fun refreshTargets(objectLayers: ArrayList<ObjectLayer>) {
        val objectInfo = this@ImageRecord.redoObjectInfo
        // Nothing loads unless there is exactly one target and a redo snapshot. The snapshot is
        // read into a local first, so the callback uses the value from call time even if the field
        // changes later.
        if (this@ImageRecord.validateSingleTarget(objectLayers) &&
            objectInfo != null
        ) {
            this@ImageRecord.loadCachedBitmap(objectInfo)
                .subscribe(
                    { this@ImageRecord.applyRedoBitmap(objectLayers, objectInfo, it) },
                    { this@ImageRecord.logRedoError(it) }
                )
        }
    }

    override fun isRedoable(): Boolean {
        // Re-operation
        return this.redoObjectInfo != null && (!this.redoObjectInfo!!.isVisible() || this.cacheFileFor(this.redoObjectInfo!!.getTextureUUID()).exists())
    }

    public fun saveRedoState(objectLayer: ObjectLayer, layerVisitor: LayerVisitor?) {
        // Only the redo capture adds the layer's id to objectIds; saveUndoState does not.
        this.objectIds.add(objectLayer.getObjectId())
        this.redoObjectInfo = objectLayer.saveObjectInformation()
        this.prepareTexture(objectLayer, layerVisitor)
    }

    public fun saveUndoState(objectLayer: ObjectLayer, layerVisitor: LayerVisitor?) {
        this.undoObjectInfo = objectLayer.saveObjectInformation()
        this.prepareTexture(objectLayer, layerVisitor)
    }

    fun prepareTexture(objectLayer: ObjectLayer, layerVisitor: LayerVisitor?) {
        val cacheFile = this.cacheFileFor(objectLayer.getTextureUUID())
        // The texture is written only when the layer needs caching and no file exists yet. In that
        // case the visitor goes to saveTextureToFileAsync instead of being called here.
        if (objectLayer.needCacheTexture() && !cacheFile.exists()) {
            Log.e("Id: " + objectLayer.getObjectId() + " uuid: " + objectLayer.getTextureUUID())
            this.saveTextureToFileAsync(objectLayer, cacheFile, layerVisitor)
        } else {
            layerVisitor?.accept(objectLayer)
        }
    }


    override fun applyToTargets(objectLayers: ArrayList<ObjectLayer>) {
        val objectInfo = this.undoObjectInfo
        if (this.validateSingleTarget(objectLayers) && objectInfo != null) {
            this.loadCachedBitmap(objectInfo)
                .subscribe(
                    { this.applyUndoBitmap(objectLayers, objectInfo, it) },
                    { this.logUndoError(it) }
                )
        }
    }

    private fun applyUndoBitmap(
        objectLayers: ArrayList<ObjectLayer>,
        objectInfo: ClipModel,
        bitmap: Bitmap
    ) {
        val layer = objectLayers[0]
        layer.uploadBitmap(bitmap)
        layer.applyObjectInfo(objectInfo)
    }

    private fun logUndoError(throwable: Throwable) {
        Log.k("ImageRecord", "Image Change load failed.", throwable)
    }

    private fun applyRedoBitmap(
        objectLayers: ArrayList<ObjectLayer>,
        objectInfo: ClipModel,
        bitmap: Bitmap
    ) {
        val layer = objectLayers[0]
        layer.uploadBitmap(bitmap)
        layer.applyObjectInfo(objectInfo)
    }

    private fun logRedoError(throwable: Throwable) {
        Log.k("ImageRecord", "Image Change load failed.", throwable)
    }

    override fun isUndoable(): Boolean {
        // An invisible snapshot needs no texture, so it stays undoable even without a cache file.
        return this.undoObjectInfo != null && (!this.undoObjectInfo!!.isVisible() ||
                this.cacheFileFor(this.undoObjectInfo!!.getTextureUUID()).exists())
    }

    private fun validateSingleTarget(objectLayers: ArrayList<ObjectLayer>): Boolean {
        // Rejects both empty lists and lists of two or more layers, logging the size; for example,
        // size 2 returns false.
        if (objectLayers.isEmpty() || objectLayers.size > 1) {
            AdLogger.log("Unexpected task. size:" + objectLayers.size + "  ")
            return false
        }
        return true
    }
}
