/*
 * Keeps layer snapshots for redo along with the cached texture files they point to. recordItem
 * stores a ClipModel per object id, refreshTargets writes missing texture files, loadRedoTextures
 * rebuilds objects from snapshots and files, and execute deletes those files.
 */
package tf

import android.annotation.SuppressLint
import android.content.Context
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.pf.common.utility.Log
import app.editor.model.ClipModel
import app.multilayer.state.ObjectLayer
import io.reactivex.Single
import futures.FutureConverter

class RedoCacheTask : ImageRecordCache() {
    // record snapshot information.
    private var objectInfoMap = HashMap<Int, ClipModel>()

    override fun execute() {
        objectInfoMap.forEach {
            // Remove cached object texture.
            removeCacheFile(it.value.getTextureUUID())
        }
    }

    override fun hasRecords(): Boolean {
        var hasRecord = false
        objectIds.forEach {
            objectInfoMap[it]?.run {
                // A hidden snapshot counts without a file; a visible one needs its cache file on
                // disk.
                hasRecord = !isVisible() || cacheFileFor(getTextureUUID()).exists()
            }
        }
        return hasRecord
    }

    @SuppressLint("CheckResult")
    override fun refreshTargets(targetList: ArrayList<ObjectLayer>) {
        targetList.forEach {
            val cacheFile = cacheFileFor(it.getTextureUUID())
            // When a file is written, callback runs after the write on the main thread; otherwise
            // it runs at once.
            if (it.needCacheTexture() && !cacheFile.exists()) {
                Log.infoCode("Id: ${it.getObjectId()} uuid: ${it.getTextureUUID()}")
                saveTextureToFileAsync(it, cacheFile, callback)
            } else {
                callback?.accept(it)
            }
        }
    }

    fun recordItem(item: ObjectLayer) {
        objectIds.add(item.getObjectId())
        objectInfoMap[item.getObjectId()] = item.saveObjectInformation()
    }

    fun loadRedoTextures(context: Context): Single<List<TextureRectangle>> {
        // Follows recording order; ids without a snapshot are left out.
        return objectIds.mapNotNull {
            Log.infoCode("add redo Id: $it")
            objectInfoMap[it]?.let { info ->
                loadObjectTexture(context, info, it, cacheFileFor(info.getTextureUUID()))
            }
        }.run { FutureConverter.successfulAsList(this) }
    }

}
