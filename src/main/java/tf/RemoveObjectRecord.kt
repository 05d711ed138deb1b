/*
 * Keeps snapshots of several objects so they can be rebuilt later. For each object it stores the
 * id and a ClipModel snapshot, and writes the texture to a cache file when one is needed.
 * restoreRemovedObjects rebuilds each saved object from its snapshot and cache file. execute drops
 * every snapshot, after which nothing is restored and isUndoable returns false.
 */
package tf

import android.annotation.SuppressLint
import android.content.Context
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.pf.common.utility.Log
import futures.FutureConverter
import io.reactivex.Single
import app.editor.model.ClipModel
import app.multilayer.state.ObjectLayer

class RemoveObjectRecord : ImageRecordCache() {
    /**
     * Keyed by object id, so recording the same id again replaces its snapshot.
     */
    val savedObjectInfos = HashMap<Int, ClipModel>()

    public override fun execute() {
        savedObjectInfos.clear()
    }

    public fun recordObject(objectLayer: ObjectLayer) {
        this.objectIds.add(objectLayer.getObjectId())
        savedObjectInfos[objectLayer.getObjectId()] = objectLayer.saveObjectInformation()
    }

    @SuppressLint("CheckResult")
    public fun loadTextureBitmaps(objectLayers: ArrayList<out ObjectLayer>): io.reactivex.Single<List<ObjectLayer>> {
        val loadFileSingles = ArrayList<io.reactivex.Single<*>>()
        for (objectLayer in objectLayers) {
            this.recordObject(objectLayer)

            val file = this.cacheFileFor(objectLayer.getTextureUUID())
            // A layer that needs a texture file which does not exist yet gets saveTextureAsync.
            // Every other layer resolves at once to itself, so each input layer adds exactly one
            // Single.
            if (objectLayer.needCacheTexture() && !file.exists()) {
                Log.e("Id: " + objectLayer.getObjectId() + " uuid: " + objectLayer.getTextureUUID())
                loadFileSingles.add(this.saveTextureAsync(objectLayer, file))
            } else {
                loadFileSingles.add(Single.just(objectLayer))
            }
        }
        return FutureConverter.successfulAsList(loadFileSingles)
    }

    public fun restoreRemovedObjects(context: Context): io.reactivex.Single<List<TextureRectangle>> {
        val tasks = ArrayList<io.reactivex.Single<*>>()
        for (id in this.objectIds) {
            Log.e("remove undo Id: " + id)
            val objectInfo = this.savedObjectInfos[id]
            // Ids with no saved snapshot, such as after execute, are skipped.
            if (objectInfo != null) {
                tasks.add(this.loadObjectTexture(context, objectInfo, id, this.cacheFileFor(objectInfo.getTextureUUID())))
            }
        }
        return FutureConverter.successfulAsList(tasks)
    }

    public override fun isUndoable(): Boolean {
        // The result reflects the last recorded object that still has saved information.
        var hasObject = false
        for (objectId in this.objectIds) {
            val objectInfo = this.savedObjectInfos[objectId]
            if (objectInfo != null) {
                // For example, with ids [1, 2], where 1 has its file and 2 is visible without one,
                // the result is false; in the order [2, 1] it is true.
                if (objectInfo.isVisible() && !this.cacheFileFor(objectInfo.getTextureUUID()).exists()) {
                    hasObject = false
                    continue
                }
                hasObject = true
            }
        }
        return hasObject
    }
}
