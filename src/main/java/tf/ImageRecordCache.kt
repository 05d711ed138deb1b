/*
 * Turns layers into raw pixel files in a private cache folder and back into texture objects, as a
 * base for tasks that keep image history. Writing runs from ObjectLayer.saveTextureToImage to
 * writeBitmapFile on the io scheduler, naming each file by the layer's texture UUID. Reading maps
 * the file with loadTextureBitmap and rebuilds a photo, sticker or text object through
 * createObjectByType. Files carry no size or format header, so the width and height given on load
 * must match the bitmap that was written.
 */
package tf

import android.content.Context
import android.graphics.Bitmap
import com.torletro.youperfect.pfphotoedit.PhotoClip
import com.torletro.youperfect.pfphotoedit.StickerClip
import com.torletro.youperfect.pfphotoedit.TextBubblePhotoClip
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.utility.Log
import app.editor.model.ClipModel
import app.editor.model.TextBubbleClip
import java.io.File
import java.io.FileNotFoundException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.UUID
import app.multilayer.state.LayerVisitor
import app.multilayer.state.ObjectLayer
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Handle item create, cache save and load in execute and refresh step.
 */
abstract class ImageRecordCache : EditTask() {

    /**
     * Picks the constructor from the clip type; text objects ignore the bitmap, and any other type
     * is logged and gives null.
     */
    private fun createObjectByType(context: Context, objectId: Int, objectInfo: ClipModel, bmp: Bitmap?): TextureRectangle? {
        return when (objectInfo.getClipType()) {
            PhotoClip.Type.photo -> createPhotoClip(context, objectId, objectInfo, bmp)
            PhotoClip.Type.sticker -> createStickerObject(context, objectId, objectInfo, bmp)
            PhotoClip.Type.text -> createTextObject(context, objectId, objectInfo as TextBubbleClip)
            else -> {
                Log.error("ImageRecord", "Not support type ${objectInfo.getClipType()}")
                null
            }
        }
    }

    private fun createPhotoClip(context: Context, objectId: Int, objectInfo: ClipModel, bmp: Bitmap?): PhotoClip {
        return PhotoClip(context, objectInfo.getPositionStatus().getContentRect()).apply {
            setImage(bmp, true)
            setObjectId(objectId)
            applyObjectInfo(objectInfo)
        }
    }

    private fun createStickerObject(context: Context, objectId: Int, objectInfo: ClipModel, bmp: Bitmap?): StickerClip {
        return StickerClip(context, objectInfo.getPositionStatus().getContentRect(), objectInfo.getLabel(), objectInfo.getSubtitle()).apply {
            setObjectId(objectId)
            setImage(bmp, true)
            applyObjectInfo(objectInfo)
        }
    }

    private fun createTextObject(context: Context, objectId: Int, objectInfo: TextBubbleClip): TextBubblePhotoClip {
        return TextBubblePhotoClip(context, objectInfo.getPositionStatus().getContentRect(),
                objectInfo.getBackground(), objectInfo.getOutline()).apply {
            setObjectId(objectId)
            applyObjectInfo(objectInfo)
        }
    }

    /**
     * Visible clips read their pixels from the file at the clip's stored image size before the
     * object is built; hidden clips skip the file and are built with no bitmap.
     */
    protected fun loadObjectTexture(context: Context, objectInfo: ClipModel, objectId: Int, file: File): Single<TextureRectangle> {
        return if (objectInfo.isVisible()) {
            loadTextureBitmap(objectInfo.getImageSize().w, objectInfo.getImageSize().h, file)
                    .map { createObjectByType(context, objectId, objectInfo, it) }
        } else {
            Single.just(true)
                    .observeOn(Schedulers.io())
                    .map { createObjectByType(context, objectId, objectInfo, null) }
        }
    }

    /**
     * The name is "cache-" plus the UUID inside the cache folder, so each texture UUID maps to
     * exactly one file.
     */
    protected fun cacheFileFor(uuid: UUID) = File(cacheDir(), cacheFileName(uuid))

    private fun cacheFileName(uuid: UUID) = "cache-$uuid"

    protected fun cacheDir(): File = cacheDirLazy.value

    private val cacheDirLazy = lazy { File(CommonUtils.getFilesDirPath(), "MultiLayerImageHistoryCache") }

    /**
     * A missing cache file comes back as a FileNotFoundException through the returned Single rather
     * than being thrown here.
     */
    protected fun loadCachedBitmap(objectInfo: ClipModel): Single<Bitmap> {
        val cacheFile = cacheFileFor(objectInfo.getTextureUUID())
        return if (cacheFile.exists()) {
            loadTextureBitmap(objectInfo.getImageSize().w, objectInfo.getImageSize().h,
                    cacheFile)
        } else FileNotFoundException("File not found. $cacheFile").run { Single.error(this) }
    }

    /**
     * Deletes only when the file exists; the work is handed to CommonUtils.buildObservableAlt.
     */
    protected fun removeCacheFile(uuid: UUID) {
        CommonUtils.buildObservableAlt {
            cacheFileFor(uuid).apply {
                if (exists()) {
                    delete()
                }
            }
        }
    }

    companion object {

        private fun writeBitmapFile(file: File, bitmap: Bitmap) {
            // Holds raw pixels only, rowBytes times height; for example a 100 by 50 ARGB_8888
            // bitmap with 400 row bytes gives 20000 bytes.
            val buffer = ByteBuffer.allocate(bitmap.rowBytes * bitmap.height)
            bitmap.copyPixelsToBuffer(buffer)
            (buffer as Buffer).rewind()
            // The pixel copy leaves the buffer position at its end, so the rewind before this is
            // what lets the channel write from byte zero.
            file.outputStream().use { os ->
                os.channel.use { channel ->
                    while (buffer.hasRemaining()) {
                        // A single write may take only part of the buffer, so the loop repeats
                        // until nothing remains.
                        channel.write(buffer)
                    }
                }
            }
        }

        // APIs to convert from bitmap to file and vice versa.
        private fun loadTextureBitmap(width: Int, height: Int, targetFile: File): Single<Bitmap> {
            // Reads on the io scheduler into a new ARGB_8888 bitmap; the file is memory-mapped
            // read-only and copied in, and copyPixelsFromBuffer throws if the file holds fewer
            // than width times height times four bytes, which fails the Single.
            return Single.just(targetFile)
                    .observeOn(Schedulers.io())
                    .map { mmapFile ->
                        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        mmapFile.inputStream().use {
                            it.channel.use { channel ->
                                resultBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()))
                            }
                        }
                        resultBitmap
                    }
        }

    }

    /**
     * Returns the layer once its pixels reach the file, for the caller to chain; a failure in
     * capture or write arrives as the Single's error.
     */
    protected fun saveTextureAsync(item: ObjectLayer, cacheFile: File): Single<ObjectLayer> {
        return item.saveTextureToImage()
                .observeOn(Schedulers.io())
                .map {
                    writeBitmapFile(cacheFile, it)
                    item
                }
    }

    /**
     * Subscribes itself and returns the Disposable; onComplete gets the layer on the main thread
     * only after a successful write, while errors are only logged.
     */
    protected fun saveTextureToFileAsync(item: ObjectLayer, cacheFile: File, onComplete: LayerVisitor?): Disposable {
        return item.saveTextureToImage()
                .observeOn(Schedulers.io())
                .map {
                    writeBitmapFile(cacheFile, it)
                    true // return value just for indicate complete state.
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onComplete?.accept(item)
                    Log.infoCode("Success saveTextureToFile")
                }, {
                    Log.errorWithThrowable("ImageRecord", "Failed in saveTextureToFile", it)
                })
    }

    override fun applyToTargets(targetList: ArrayList<ObjectLayer>) {
        // Do nothing. To be override by sub-class
    }

    override fun refreshTargets(targetList: ArrayList<ObjectLayer>) {
        // To be override by sub-class.
    }

}
