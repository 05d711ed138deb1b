/*
 * Keeps one photo edit session on disk so the launcher can offer to bring it back later. The
 * companion object holds fixed paths under a restore directory with latest and temp subfolders,
 * one IO coroutine scope, and volatile throttle state. Public entry points launch on that scope
 * and pass their arguments to package-level functions of the same names. The suspend wrappers do
 * the same inside withContext(dispatcher). The single-image savers write to the temp paths, while
 * the loaders and the dialog check read the latest folder, and should_update_session decides
 * whether a save request is worth copying.
 */
package com.torletro.youcammakeup.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import androidx.annotation.WorkerThread
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKPrimitiveData
import app.context.PfCommon
import face.data.FaceData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.loader.SodModelLoader
import java.io.File
import java.io.Serializable
import java.util.HashSet
import app.background.BackgroundPanel
import androidx.fragment.app.FragmentActivity
import com.pf.common.utility.ConditionalGuards
import com.torletro.youcammakeup.widgetpool.dialogs.SessionRestoreDialog
import analytics.FirebaseUtils

/**
 * Saves the photo editing session under the restore session directory so that it can be restored later.
 * saveSession() with images saves all images of the session, saveSession() with only the beauty mode and the
 * item sub type saves the session settings.
 */
class SessionRestoreUtil {
    companion object {
        /**
         * Built once, when the companion is first used, from Globals.getStoragePath(). Every
         * session folder and file below nests under it.
         */
        internal val restoreDir = Globals.getStoragePath() + "/restoreSession/"
        internal val oldSessionDir = restoreDir + "oldSession/"
        /**
         * The folder that the loaders and needShowRestoreDialog read. Its four files are the three
         * PNGs and info.dat named below.
         */
        internal val latestSessionDir = restoreDir + "latestSession/"
        /**
         * Destination of saveCurrentImage, saveOriginalImage and savePreviewImage.
         */
        internal val tempSessionDir = restoreDir + "tempSession/"

        private val latestOriginalPath = latestSessionDir + "original.png"
        private val latestCurrentPath = latestSessionDir + "current.png"
        private val latestPreviewPath = latestSessionDir + "preview.png"
        internal val latestInfoPath = latestSessionDir + "info.dat"

        private val tempOriginalPath = tempSessionDir + "original.png"
        private val tempCurrentPath = tempSessionDir + "current.png"
        private val tempPreviewPath = tempSessionDir + "preview.png"
        internal val tempInfoPath = tempSessionDir + "info.dat"

        /**
         * Window in milliseconds on the SystemClock.uptimeMillis() timeline, added to the current
         * time in should_update_session.
         */
        private val restoreIntervalMs = 1500

        /**
         * filterExcludedEffects drops any effect whose beauty mode appears here. Matching uses
         * List.contains, that is, equals.
         */
        private val excludedBeautyModes = listOf(
            BeautyMode.LIP_PLUMPER,
            BeautyMode.LIP_WRINKLE,
            BeautyMode.REDNESS_REMOVAL,
            BeautyMode.UNEVEN_SKINTONE,
            BeautyMode.CONCEALER,
            BeautyMode.SMILE
        )

        /**
         * The SupervisorJob keeps a failure in one launched job from cancelling the scope or its
         * sibling jobs. Every launch here therefore runs on Dispatchers.IO unless it switches
         * context itself.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        /**
         * Context that the withContext wrappers switch to; getDispatcher exposes it.
         */
        private var dispatcher: CoroutineDispatcher = Dispatchers.IO

        /**
         * Set by needShowRestoreDialog only when the stored session has effects. A false result
         * leaves any earlier value in place.
         */
        internal var cachedSessionInfo: RestoreSessionInfo? = null

        /**
         * Volatile so a write from one thread is seen by should_update_session on another. The
         * read and the later writes there are not one atomic step.
         */
        @Volatile
        private var pendingRestore = false

        /** pendingRestore under the name the save functions (SaveSession.kt) use. */
        internal var isPendingRestore: Boolean
            get() = pendingRestore
            set(value) { pendingRestore = value }

        /** should_update_session under the name the save functions (SaveSession.kt) call. */
        internal fun shouldUpdateSession(updateNextTime: Boolean, beautyMode: BeautyMode, itemSubType: ItemSubType): Boolean =
            should_update_session(updateNextTime, beautyMode, itemSubType)

        /**
         * Mode and sub type of the last save that should_update_session recorded, compared against
         * the next request inside the window.
         */
        @Volatile
        private var lastBeautyMode: BeautyMode = BeautyMode.UNDEFINED

        @Volatile
        private var lastItemSubType: ItemSubType = ItemSubType.NONE

        /**
         * End of the current throttle window in uptime milliseconds. It starts at 0, so the very
         * first request always falls outside it.
         */
        @Volatile
        private var nextDialogTime = 0L

        /**
         * Serializable record of what a restore needs: effects, beauty mode, look id, pure-look
         * flag and sub type. No serialVersionUID is declared, so under Java serialization the
         * default one derives from the class shape, and changing members can make earlier
         * serialized instances unreadable.
         */
        class RestoreSessionInfo : Serializable {
            /**
             * Defaults with an empty effect list, which needShowRestoreDialog treats as nothing to
             * restore.
             */
            constructor() : this(listOf(), BeautyMode.LOOK, "", false, ItemSubType.NONE)

            constructor(
                effects: List<YMKPrimitiveData.Effect>,
                beautyMode: BeautyMode,
                lookId: String,
                isPureLook: Boolean,
                itemSubType: ItemSubType
            ) {
                // The list reference is stored as given. If a caller passes a mutable list and
                // changes it later, this record, its equality and its hash all change with it.
                this.effects = effects
                this.beautyMode = beautyMode
                this.lookId = lookId
                this.isPureLook = isPureLook
                this.itemSubType = itemSubType
            }

            internal val effects: List<YMKPrimitiveData.Effect>
            internal val beautyMode: BeautyMode
            internal val lookId: String
            internal val isPureLook: Boolean
            internal val itemSubType: ItemSubType

            /**
             * Public getters over internal fields, so code outside the module reads the record
             * through these.
             */
            fun getBeautyMode(): BeautyMode {
                return beautyMode
            }

            fun getEffects(): List<YMKPrimitiveData.Effect> {
                return effects
            }

            fun getItemSubType(): ItemSubType {
                return itemSubType
            }

            fun getLookId(): String {
                return lookId
            }

            fun isPureLook(): Boolean {
                return isPureLook
            }

            /**
             * Field-by-field equality like a data class. The effects comparison is List.equals,
             * element by element, so it depends on Effect.equals.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is RestoreSessionInfo) return false

                if (effects != other.effects) return false
                if (beautyMode != other.beautyMode) return false
                if (lookId != other.lookId) return false
                if (isPureLook != other.isPureLook) return false
                if (itemSubType != other.itemSubType) return false

                return true
            }

            /**
             * Combines the same five fields as equals with the usual 31 multiplier, so equal
             * records hash alike.
             */
            override fun hashCode(): Int {
                var result = effects.hashCode()
                result = 31 * result + beautyMode.hashCode()
                result = 31 * result + lookId.hashCode()
                result = 31 * result + isPureLook.hashCode()
                result = 31 * result + itemSubType.hashCode()
                return result
            }

            /**
             * Prints the whole effects list, which can make log lines long.
             */
            override fun toString(): String {
                return "RestoreSessionInfo(effects=$effects, beautyMode=$beautyMode, lookId=$lookId, isPureLook=$isPureLook, itemSubType=$itemSubType)"
            }
        }

        fun getLatestCurrentPath(): String {
            return latestCurrentPath
        }

        fun getLatestOriginalPath(): String {
            return latestOriginalPath
        }

        fun getCachedSessionInfo(): RestoreSessionInfo? {
            return cachedSessionInfo
        }

        fun getDispatcher(): CoroutineDispatcher {
            return dispatcher
        }

        /**
         * Marked for worker threads because it reads and decodes a file. It returns null when the
         * file is absent, and BitmapFactory.decodeFile also returns null when the file cannot be
         * decoded.
         */
        @JvmStatic
        @WorkerThread
        fun loadLatestOriginal(): Bitmap? {
            return if (File(latestOriginalPath).exists())
                BitmapFactory.decodeFile(latestOriginalPath)
            else
                null
        }

        /**
         * Same existence check and decode as loadLatestOriginal, for preview.png.
         */
        @JvmStatic
        @WorkerThread
        fun loadLatestPreview(): Bitmap? {
            return if (File(latestPreviewPath).exists())
                BitmapFactory.decodeFile(latestPreviewPath)
            else
                null
        }

        @JvmStatic
        @WorkerThread
        fun loadLatestCurrent(): Bitmap? {
            return if (File(latestCurrentPath).exists())
                BitmapFactory.decodeFile(latestCurrentPath)
            else
                null
        }

        /**
         * Cheap checks come first: the feature flag, then a directory listing on the caller's
         * thread. Only after both pass is info.dat read on the dispatcher. listFiles() returns
         * null when the folder is missing or cannot be listed, which gives false. For example, a
         * folder holding only original.png, current.png and info.dat has three entries, so the
         * result is false.
         */
        suspend fun needShowRestoreDialog(): Boolean {
            if (!isEnableRestoreSession)
                return false

            val folder = File(latestSessionDir)
            val files = folder.listFiles()
            // A restorable session folder holds exactly four files
            if (!(files != null && files.isNotEmpty() && files.size == 4))
                return false
            return withContext(dispatcher) {
                val restoreSessionInfo = readSessionInfoFromFile()
                // A session with no effects is not offered, even when all four files exist.
                if (restoreSessionInfo.getEffects().isEmpty()) {
                    return@withContext false
                }
                cachedSessionInfo = restoreSessionInfo
                return@withContext true
            }
        }

        /**
         * The launcher's offer of the last unsaved edit: SessionRestoreDialog, when the saved session
         * has effects (its continue button hands on to prepareToRestoreSessionAndPushToEditView).
         */
        @JvmStatic
        fun showRestoreDialogIfNeeded(activity: FragmentActivity): Job {
            // The check runs off the main thread, then switches to Main for the fragment
            // transaction. The alive and isStateSaved checks matter because showing a
            // DialogFragment after onSaveInstanceState throws IllegalStateException. The returned
            // Job lets the caller cancel before the dialog appears.
            return scope.launch {
                if (needShowRestoreDialog()) {
                    withContext(Dispatchers.Main) {
                        if (ConditionalGuards.isActivityAlive(activity) && !activity.supportFragmentManager.isStateSaved) {
                            SessionRestoreDialog().show(activity.supportFragmentManager, "SessionRestoreDialog")
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun restoreSession(onFinish: (Boolean) -> Unit) {
            // Stores the new job in restoreJob, replacing any earlier reference without cancelling
            // it.
            restoreJob = scope.launch { restoreSessionBlock(onFinish) }
        }

        @JvmStatic
        fun cancelRestoreSession(onFinish: Runnable): Job {
            return scope.launch { cancelRestoreSessionBlock(onFinish) }
        }

        fun prepareToRestoreSessionAndPushToEditView(context: Context): Job {
            return scope.launch { prepareToRestoreSessionAndPushToEditViewBlock(context) }
        }

        @JvmStatic
        fun saveSession(makeupState: MakeupState, originalImage: Bitmap, currentImage: Bitmap, previewImage: Bitmap, beautyMode: BeautyMode, itemSubType: ItemSubType = ItemSubType.NONE) {
            // Logging happens on the caller's thread. The bitmaps are handed to the coroutine by
            // reference and read there after this returns, so their contents at that later time
            // are what gets saved.
            Log.info(
                "SessionRestoreUtil",
                "Start saveSession. beautyMode=$beautyMode, itemSubType=$itemSubType, " +
                        "original=${originalImage.width}x${originalImage.height}, " +
                        "current=${currentImage.width}x${currentImage.height}, " +
                        "preview=${previewImage.width}x${previewImage.height}"
            )
            scope.launch { saveSessionBlock(beautyMode, itemSubType, originalImage, currentImage, previewImage, makeupState) }
        }

        @JvmStatic
        fun saveSession(beautyMode: BeautyMode, itemSubType: ItemSubType) {
            // Returns at once; the settings-only save runs later on the IO scope and its outcome
            // is not reported back.
            scope.launch { saveSessionSettingsBlock(beautyMode, itemSubType) }
        }

        /** The Java callers' name for [saveSession] with the mode and sub-type only. */
        @JvmStatic
        fun saveSessionSettings(beautyMode: BeautyMode, itemSubType: ItemSubType) = saveSession(beautyMode, itemSubType)

        /** Leaving the editor for another target drops the saved session, as the editor's leave paths do. */
        @JvmStatic
        fun clearRestoreState() {
            // deleteSession launches the deletion and this drops the Job, so files may still exist
            // when this returns.
            deleteSession()
        }

        /**
         * Returns false only when all three hold: the request falls inside the window, it has the
         * same mode and sub type as the last recorded save, and a restore is pending. Only a true
         * result with updateNextTime set moves the window. Example: at uptime 10000 a call for
         * mode A with window end 0 returns true and sets the end to 11500. At 10800, mode A with
         * pendingRestore true returns false and the end stays 11500. At 10800, mode B returns
         * true.
         */
        private fun should_update_session(updateNextTime: Boolean, beautyMode: BeautyMode, itemSubType: ItemSubType): Boolean {
            var shouldCopy = true
            val currentTime = SystemClock.uptimeMillis()
            if (nextDialogTime >= currentTime) {
                if (beautyMode == lastBeautyMode && itemSubType == lastItemSubType) {
                    shouldCopy = !pendingRestore
                }
            }
            if (shouldCopy) {
                if (updateNextTime) {
                    nextDialogTime = currentTime + restoreIntervalMs
                    lastBeautyMode = beautyMode
                    lastItemSubType = itemSubType
                }
            }
            return shouldCopy
        }

        private suspend fun readSessionInfoFromFile(): RestoreSessionInfo {
            // The fully qualified name is needed because an unqualified call here would resolve to
            // this companion member itself and recurse. The same holds for every Block function
            // below.
            return withContext(dispatcher) { com.torletro.youcammakeup.utility.readSessionInfoFromFile() }
        }

        /**
         * Applies the look payload to a new state. If that state has a background, it rebuilds the
         * background mask from the buffer, blocking on the segmentation model download when the
         * model file is absent, so it must run off the main thread. When findDownloadTask()
         * returns null, the safe calls skip the wait.
         */
        internal fun buildRestoreMakeupState(look: YMKPrimitiveData.Payload2, buffer: ImageBufferWrapper, restoreSessionInfo: RestoreSessionInfo): MakeupState {
            val makeupState = MakeupState()
            makeupState.applyPrimitiveData(look, null)

            makeupState.getBackgroundState()?.apply {
                val background = BackgroundPanel.getDefaultMaskName()
                val sourceBitmap = buffer.toBitmap()

                // Waits for the model download before the mask is built
                if (!SodModelLoader.isModelFilePresent()) {
                    SodModelLoader.findDownloadTask()
                        ?.downloadAsFuture(null)
                        ?.get()
                } else {
                    Log.info("SessionRestoreUtil", "saveSessionState: downloadModel: ${SodModelLoader.isLoading()}")
                }

                ModelHelper.getMaskBitmapFull(background, sourceBitmap, false, true, HashSet(), true, true)
                sourceBitmap.recycle()
                // Inside apply, this.background is the existing state's field, while the bare
                // background is the default mask name read above.
                makeupState.setBackgroundState(AbstractMakeupState.BackgroundState(this.background, background))
            }

            // Look id and pure-look flag come from the stored session info, not from the look
            // payload.
            makeupState.setLookGuid(restoreSessionInfo.getLookId())
            makeupState.setPureLook(restoreSessionInfo.isPureLook())

            Log.info("SessionRestoreUtil", "saveRestoreSessionInfo. \neffect size: ${look.getEffects().size},\nlookGuid: ${makeupState.getLookGuid()},\nisPureLook: ${makeupState.pureLook}")

            return makeupState
        }

        /**
         * Loads the image buffer of the current state from the StatusManager folders.
         */
        fun loadSessionImageBuffer(): ImageBufferWrapper {
            val sessionManager = StatusManager.getInstance().getSessionManager()
            // Prefers the state's processed (cached) file when its path is non-null and non-empty. A
            // null session manager, state or path falls through to the state's own buffer file, a
            // name in the global session folder that the editor dumps it to.
            val path = if(sessionManager?.getCurrentState()?.getImageStateInfo()?.getCachePath()?.isNullOrEmpty() == false) {
                sessionManager?.getCurrentState()?.getImageStateInfo()?.getCachePath()
            } else {
                // A null file path is still concatenated into the string, so this branch always
                // yields a non-null path for the !! below.
                StatusManager.getGlobalSessionPath() + "/" + sessionManager?.getCurrentState()?.getImageStateInfo()?.getFilePath()
            }
            return ImageBufferHelper.loadImageBuffer(path!!, false)
        }

        /**
         * Gets the image buffer of the compare state, or null if there is no compare state.
         */
        fun getCompareImageBuffer(): ImageBufferWrapper? {
            // Both branches evaluate the same chain. The else branch only adds a log line and then
            // yields null.
            return if(StatusManager.getInstance().getSessionManager()?.getInitialState() != null) {
                StatusManager.getInstance().getSessionManager()?.getInitialState()?.getImageBuffer()
            } else {
                Log.info("SessionRestoreUtil", "getOriginalImageBuffer: compareState is null")
                StatusManager.getInstance().getSessionManager()?.getInitialState()?.getImageBuffer()
            }
        }

        fun getCurrentImageBuffer(): ImageBufferWrapper {
            return StatusManager.getInstance().getSessionManager().currentState().getImageBuffer()
        }

        @JvmStatic
        fun deleteSession(): Job {
            return scope.launch { deleteSessionBlock() }
        }

        private suspend fun deleteSessionBlock() {
            com.torletro.youcammakeup.utility.deleteSession()
        }

        /**
         * Switches to the dispatcher, then delegates to the package-level saveImageState.
         */
        internal suspend fun saveImageState(newStateInfo: ImageStateInfo, previewBuffer: ImageBufferWrapper, appliedPremiumEffects: List<String>) {
            withContext(dispatcher) {
                saveImageStateBlock(newStateInfo, previewBuffer, appliedPremiumEffects)
            }
        }

        /**
         * Saves the session that the current editing state is in.
         *
         * @return true if the session is saved, otherwise, false
         */
        internal suspend fun saveSessionState(restoreSessionInfo: RestoreSessionInfo, look: YMKPrimitiveData.Payload2): Boolean {
            var result = false
            // The block's Boolean is copied out through result. An exception inside propagates to
            // the caller instead of producing false.
            withContext(dispatcher) {
                result = saveSessionStateBlock(look, restoreSessionInfo)
            }
            return result
        }

        /**
         * Runs the package-level updateNewSession on the dispatcher and returns its Int unchanged.
         */
        suspend fun updateNewSession(): Int {
            return withContext(dispatcher) { updateNewSessionBlock() }
        }

        @WorkerThread
        suspend fun applyLook(scaledBuffer: ImageBufferWrapper, makeupState: MakeupState?, faceList: List<FaceData>): BeautifierTaskInfo? {
            // The argument order changes for applyLookBlock (buffer, faces, state). A null
            // makeupState reaches that block's !! and throws NullPointerException.
            return withContext(dispatcher) { applyLookBlock(scaledBuffer, faceList, makeupState) }
        }

        /**
         * Saves the image to the temp session directory.
         *
         * @param currentImage
         */
        suspend fun saveCurrentImage(currentImage: Bitmap): Any {
            // These three write into the temp folder, never the latest one. The Any result is the
            // Unit returned by saveImageBlock.
            return saveImage(currentImage, tempCurrentPath)
        }

        suspend fun saveOriginalImage(originalImage: Bitmap): Any {
            return saveImage(originalImage, tempOriginalPath)
        }

        suspend fun savePreviewImage(previewImage: Bitmap): Any {
            return saveImage(previewImage, tempPreviewPath)
        }

        private suspend fun saveImage(image: Bitmap, path: String): Any {
            return withContext(dispatcher) {
                saveImageBlock(image, path)
            }
        }

        @WorkerThread
        internal suspend fun saveRestoreSessionInfo(restoreSessionInfo: RestoreSessionInfo): Any {
            return withContext(dispatcher) {
                saveRestoreSessionInfoBlock(restoreSessionInfo)
            }
        }

        /**
         * Scales the bitmap down so that its longer side is PhotoQuality.getMaxPhotoSize(); returns null if it is
         * not larger.
         */
        internal fun scaleBitmapToQuality(bitmap: Bitmap): ImageBufferWrapper? {
            // Worked example with a maximum of 2000: 4000x3000 is landscape, so the width becomes
            // 2000 and the height 2000*3000/4000 = 1500. Integer division truncates, and square
            // images take the else branch. The input bitmap is not recycled and stays the caller's
            // to manage.
            var scaledBuffer: ImageBufferWrapper? = null
            val bufferSize = bitmap.width.coerceAtLeast(bitmap.height)
            val bufferMaxSize = PhotoQuality.getMaxPhotoSize()
            if (bufferSize > bufferMaxSize) {
                val width: Int
                val height: Int
                if (bitmap.width > bitmap.height) {
                    width = bufferMaxSize
                    height = width * bitmap.height / bitmap.width
                } else {
                    height = bufferMaxSize
                    width = height * bitmap.width / bitmap.height
                }
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
                scaledBuffer = ImageBufferWrapper(scaledBitmap)
                scaledBitmap.recycle()
            }
            return scaledBuffer
        }

        /**
         * Builds a new list in the original order and leaves the input unchanged. For example,
         * [LIP_PLUMPER effect, another effect] gives [another effect].
         */
        internal fun filterExcludedEffects(effects: List<YMKPrimitiveData.Effect>): List<YMKPrimitiveData.Effect> {
            val filterEffects = ArrayList<YMKPrimitiveData.Effect>()
            for(effect in effects) {
                if(!excludedBeautyModes.contains(effect.getBeautyMode())) {
                    filterEffects.add(effect)
                }
            }
            return filterEffects
        }

        private suspend fun saveSessionBlock(beautyMode: BeautyMode, itemSubType: ItemSubType, originalImage: Bitmap, currentImage: Bitmap, previewImage: Bitmap, makeupState: MakeupState) {
            com.torletro.youcammakeup.utility.saveSession(beautyMode, itemSubType, originalImage, currentImage, previewImage, makeupState)
        }

        private suspend fun saveSessionSettingsBlock(beautyMode: BeautyMode, itemSubType: ItemSubType) {
            com.torletro.youcammakeup.utility.saveSession(beautyMode, itemSubType)
        }

        private suspend fun restoreSessionBlock(onFinish: (Boolean) -> Unit) {
            com.torletro.youcammakeup.utility.restoreSession(onFinish)
        }

        private suspend fun cancelRestoreSessionBlock(onFinish: Runnable) {
            com.torletro.youcammakeup.utility.cancelRestoreSession(onFinish)
        }

        private suspend fun prepareToRestoreSessionAndPushToEditViewBlock(context: Context) {
            com.torletro.youcammakeup.utility.prepareToRestoreSessionAndPushToEditView(context)
        }

        private suspend fun saveImageStateBlock(newStateInfo: ImageStateInfo, previewBuffer: ImageBufferWrapper, appliedPremiumEffects: List<String>) {
            com.torletro.youcammakeup.utility.saveImageState(newStateInfo, previewBuffer, appliedPremiumEffects)
        }

        private suspend fun saveSessionStateBlock(look: YMKPrimitiveData.Payload2, restoreSessionInfo: RestoreSessionInfo): Boolean {
            return com.torletro.youcammakeup.utility.saveSessionState(look, restoreSessionInfo)
        }

        private suspend fun updateNewSessionBlock(): Int {
            return com.torletro.youcammakeup.utility.updateNewSession()
        }

        private suspend fun saveImageBlock(image: Bitmap, path: String) {
            // The package-level saveImage takes the path first and the image second, the reverse
            // of this function's parameters.
            com.torletro.youcammakeup.utility.saveImage(path, image)
        }

        private suspend fun saveRestoreSessionInfoBlock(restoreSessionInfo: RestoreSessionInfo) {
            com.torletro.youcammakeup.utility.saveRestoreSessionInfo(restoreSessionInfo)
        }

        private suspend fun applyLookBlock(scaledBuffer: ImageBufferWrapper?, faceList: List<FaceData>?, makeupState: MakeupState?): BeautifierTaskInfo? {
            // The nullable parameters are forced with !!, so any null argument throws
            // NullPointerException here.
            return com.torletro.youcammakeup.utility.applyLook(scaledBuffer!!, faceList!!, makeupState!!)
        }

        /**
         * Helper function to convert ImageBuffer to Bitmap
         * @see ImageBufferWrapper.copyToBitmap
         */
        fun imageBufferToBitmap(buffer: ImageBufferWrapper?): Bitmap? {
            if (buffer == null) {
                return null
            }
            return try {
                // Allocates a full ARGB_8888 bitmap at the buffer's size, 4 bytes per pixel.
                // Catching Throwable also turns OutOfMemoryError from that allocation, or a copy
                // failure, into a logged null.
                val bitmap = Bitmap.createBitmap(buffer.getWidth().toInt(), buffer.getHeight().toInt(), Bitmap.Config.ARGB_8888)
                buffer.copyToBitmap(bitmap)
                bitmap
            } catch (e: Throwable) {
                Log.error("SessionRestoreUtil", "imageBufferToBitmap fail: ", e)
                null
            }
        }

        /**
         * Checks the firebase config, the device support and the test config for the restore session feature.
         */
        val isEnableRestoreSession: Boolean
            get() {
                // Recomputed and logged on every read; the result is not cached. The feature is on
                // only when the remote flag is true, the device is not in the low-RAM 3 GB class,
                // and test mode is not forced.
                val result = FirebaseUtils.getBoolean(
                    PfCommon.isDebuggable(),
                    R.xml.remote_config_defaults, "A_enable_restore_photo_session", true
                )
                val isLowEndDevice: Boolean = LowMemoryRestriction.isLowRam3Gb()
                Log.info("SessionRestoreUtil", "isEnableRestoreSession: firebaseConfig: $result, isLowEndDevice: $isLowEndDevice")
                return result && !isLowEndDevice && !TestConfigHelper.getInstance().forceTestMode
            }

        /**
         * Reference to the job most recently started by restoreSession. It is internal, so other
         * code in the module can reach it, and it is not volatile.
         */
        internal var restoreJob: Job? = null
    }
}
