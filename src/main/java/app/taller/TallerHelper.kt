/*
 * Runs the taller edit as an RxJava chain that turns a result bitmap into a new saved image state
 * and refreshes the edit screen. startTallerProcess validates the image id and downsizes large
 * bitmaps. It then chains building the result state, mask detection, state saving, the beautifier
 * run and the result push, and finishes on the main thread. The stages share their data through
 * Ref holders (buffer, new state info and makeup state), which buildResultState fills before the
 * later stages read them. Each save goes through buildStateWithFreeTrial, which adds the taller
 * free-trial id.
 */
package app.taller

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Point
import android.os.AsyncTask
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.CombinedMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.SessionRestoreUtil
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import app.state.BeautifierCommitHelper
import makeup.ReshapeIntensityUnit
import app.makeup.edit.EditSessionHolder
import app.launcher3.ImageIdValidator
import app.launcher3.ScaleUtils
import kotlin.jvm.internal.Ref
import io.reactivex.Single
import io.reactivex.SingleSource
import futures.FutureConverter
import java.io.File
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class TallerHelper {

    companion object Actions {

        private val TAG = "TallerHelper"

        fun getTag(): String = TAG

        private fun buildStateWithFreeTrial(
            bufferWrapper: ImageBufferWrapper,
            newStateInfo: ImageStateInfo
        ): Single<ImageStateInfo> {
            // Works on a mutable copy of the current state's free-trial list and adds the taller
            // id only if it is absent, so it is never listed twice.
            val list = BeautifierCommitHelper.statusManager.currentSession.currentState().freeTrialFeatures.toMutableList()
            val freeTrialFeature = PremiumFeatureFreeTrialUtils.FreeTrialFeature.TALLER.featureId
            if (list.contains(freeTrialFeature).not())
                list.add(freeTrialFeature)
            val label = StatusManager.getInstance().currentSession.currentState()?.label
            val imageStateSingle =
                BeautifierCommitHelper.statusManager.saveImageStateWithOptions(newStateInfo, bufferWrapper, AsyncTask.SERIAL_EXECUTOR, null, list, false, label, SessionManager.RemoveType.NONE)

            return FutureConverter.toSingle(imageStateSingle, CallingThread.ANY)
        }

        fun saveResultImage(imageID: Long, buffer: ImageBufferWrapper): String? {
            // Returns an empty string unless PhotoQuality wants a large photo. In that case it
            // creates the large-photo folder if needed and returns the path of the dumped file.
            var path = ""
            if (PhotoQuality.shouldSaveLargePhoto(imageID)) {
                path = StatusManager.getLargePhotoPath()
                val dir = File(path)
                if (dir.exists().not()) dir.mkdir()
                path = ImageBufferHelper.dumpImageDataToFile(buffer, path)
            }
            return path
        }

        fun startTallerProcess(
            activity: Activity,
            resultImage: Bitmap,
            largePhotoPath: String?,
            finishCallBack: () -> Unit
        ) {
            val imageId = StatusManager.getInstance().imageId
            // Stops only if both validators reject the id.
            if (ImageIdValidator.isValid(imageId).not() && ViewEngine.ImageIdCheck.isValid(imageId).not()) {
                Log.error("BaseShapePanel", "BaseShapePanel: invalid imageID: $imageId")
                return
            }
            val bufferRef: Ref.ObjectRef<ImageBufferWrapper> = Ref.ObjectRef()
            bufferRef.element = ImageBufferWrapper(resultImage)
            // Downscales when the longer side exceeds the limit; for example, a 5000x3000 image is
            // compared using 5000. The old wrapper is released before it is replaced. The scaled
            // bitmap is recycled only after it is wrapped.
            if (maxOf(resultImage.width, resultImage.height) > ScaleUtils.getMaxSize()) {
                val resizeShape: Point = ScaleUtils.getScaledSize(resultImage.width, resultImage.height)
                val reSizeBmp = Bitmap.createScaledBitmap(
                    resultImage,
                    resizeShape.x,
                    resizeShape.y,
                    false
                )
                bufferRef.element.release()
                bufferRef.element = ImageBufferWrapper(reSizeBmp)
                reSizeBmp.recycle()
            }
            // Without a live EditViewActivity, the chain never starts. The update time is cleared
            // and the caller is released at once.
            if (!ConditionalGuards.isActivityAlive(activity) || activity !is EditViewActivity) {
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
                finishCallBack()
                return
            }

            val oriState = BeautifierCommitHelper.statusManager.currentSession.imageStateInfo
            var stateInfoRef: Ref.ObjectRef<ImageStateInfo?> = Ref.ObjectRef()
            val makeupStateRef = Ref.ObjectRef<MakeupState?>()

            // Building the result state and mask detection run on the beautifier scheduler, and
            // saving and the effect run on io. The result is pushed on the beautifier scheduler
            // and the finish runs on the main thread. The Ref holders carry data between stages,
            // so their order matters. The disposable is tied to the activity.
            Single.just(true).observeOn(BeautifierManager.getInstance().scheduler)
                .flatMap { TallerStepFunction(bufferRef, oriState!!, makeupStateRef, resultImage, stateInfoRef, imageId, largePhotoPath)(it) }
                .flatMap { detectPeltaRelMask(bufferRef, it) }
                .observeOn(Schedulers.io())
                .flatMap { getPeltaRelFromState(stateInfoRef, bufferRef, it) }
                .flatMap { applyBeautifier(makeupStateRef, it) }
                .observeOn(BeautifierManager.getInstance().scheduler)
                .flatMap { onBeautifierResult(bufferRef, imageId, stateInfoRef, it) }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { finishEditView(activity, bufferRef, finishCallBack) }
                .subscribe({ }, { err ->
                    Log.error(getTag(), "error: $err")
                    // On any failure doFinally still runs finishEditView, whose callback releases
                    // the caller once whether or not the pipeline finished.
                })
                .apply { activity.addDisposable(this) }

        }

        /**
         * A detection error becomes false so the chain continues. The next stage ignores this flag
         * anyway.
         */
        private fun detectPeltaRelMask(bufferRef: Ref.ObjectRef<ImageBufferWrapper>, it: Boolean) = VenusHelper.getInstance()
            .deepDetectAndGetPeltaRelMaskSingle(bufferRef.element, false)
            .onErrorResumeNext { err ->
                Log.error(getTag(), "deepDetectAndGetPeltaRelMaskSingle error: $err, resume next.")
                Single.just(false)
            }

        private fun buildResultState(
            bufferRef: Ref.ObjectRef<ImageBufferWrapper>,
            stateInfo: ImageStateInfo,
            makeupStateRef: Ref.ObjectRef<MakeupState?>,
            taskBitmap: Bitmap,
            stateInfoRef: Ref.ObjectRef<ImageStateInfo?>,
            imageId: Long,
            largePhotoPath: String?,
            isHasReshap: Boolean
        ): SingleSource<Boolean> {
            // Writes the current buffer into the global session folder. The resulting path becomes
            // the new state's file path.
            val bitPath = ImageBufferHelper.dumpImageDataToFile(bufferRef.element, StatusManager.getGlobalSessionPath())
            val faceDataList = VenusHelper.getInstance().detectFaces(bufferRef.element, stateInfo.orientation)?.let{
                it
            }?: emptyList()
            // Keeps the original face index when it is in range and otherwise picks the largest
            // face. With 3 faces, index 1 stays 1 and index 5 becomes the largest face. With no
            // faces, the index is -1.
            val activeFaceIndex: Int = if (faceDataList.isEmpty()) {
                -1
            } else {
                if (stateInfo.faceIndex >= 0 && stateInfo.faceIndex < faceDataList.size) {
                    stateInfo.faceIndex
                } else {
                    VenusHelper.getLargestFaceIndex(faceDataList)
                }
            }
            var uiFaceAlignment: UIFaceBrow? = null
            var uiFaceNoseRaw: UIFaceBrow? = null
            // With index -1, the list lookup throws before either brow is assigned, so both brows
            // stay null.
            try {
                uiFaceAlignment = faceDataList[activeFaceIndex].alignmentData.leftBrow ?: null
                uiFaceNoseRaw = faceDataList[activeFaceIndex].alignmentData.rightBrow ?: null
            } catch (ignore: Throwable) {
                uiFaceAlignment = null
            }

            // The new makeup state copies the source's minerix state and is marked reshaped. Later
            // stages read this same object through makeupStateRef.
            makeupStateRef.element = MakeupState()
            // Throws if the source state has no minerix makeup state.
            makeupStateRef.element!!.setMinerixMakeupState(CombinedMakeupState(
                stateInfo.editStateHolder
                    .effectSetting.getMinerixMakeupState()!!
            ))
            makeupStateRef.element?.setReshaped(true)
            val state = EditSessionHolder()
            state.setEffectSetting(makeupStateRef.element)

            val session = BeautifierCommitHelper.statusManager.currentSession
            val outputBufferWrapper = session.imageBuffer!!
            // Copies the session's current image buffer into an ARGB_8888 bitmap so the session
            // can be saved alongside the taller bitmap.
            val bitmap = Bitmap.createBitmap(outputBufferWrapper.width.toInt(),outputBufferWrapper.height.toInt(),Bitmap.Config.ARGB_8888)
            outputBufferWrapper.copyToBitmap(bitmap)
            SessionRestoreUtil.saveSession(makeupStateRef.element!!,bitmap,taskBitmap,taskBitmap,BeautyMode.UNDEFINED)

            // The new state uses the possibly downscaled buffer size, Rotate0 orientation and type
            // GLOBAL, is marked edited, and keeps the original extra info.
            stateInfoRef.element = ImageStateInfo.builder().setImageId(imageId).setWidth(bufferRef.element.width)
                .setHeight(bufferRef.element.height).setOrientation(UIImageOrientation.ImageRotate0)
                .setFaces(faceDataList).setOtherFaces(faceDataList).setLeftBrow(uiFaceAlignment).setRightBrow(uiFaceNoseRaw)
                .setFaceIndex(activeFaceIndex).setFilePath(bitPath).setEditStateHolder(state).setLargePhotoPath(largePhotoPath).setType(ImageStateInfo.Type.GLOBAL)
                .markEdited().setExtraInfo(stateInfo.extraInfo).build()

            ReshapeIntensityUnit.resetDefault()
            return Single.just(true)
        }

        private fun getPeltaRelFromState(stateInfoRef: Ref.ObjectRef<ImageStateInfo?>, bufferRef: Ref.ObjectRef<ImageBufferWrapper>, it: Boolean) =
            stateInfoRef.element?.let {
                buildStateWithFreeTrial(bufferRef.element, it)
            }

        /**
         * Frees beautifier buffers and installs the new makeup state as the data edit center, then
         * runs an apply-effect task with an accessory result buffer. The task's future is
         * converted into a Single whose task info reaches onBeautifierResult.
         */
        private fun applyBeautifier(makeupStateRef: Ref.ObjectRef<MakeupState?>, it: ImageStateInfo): SingleSource<BeautifierTaskInfo> {
            BeautifierManager.getInstance().releaseBuffersAsync()
            StatusManager.getInstance().dataEditCenter = makeupStateRef.element
            val callback = BeautifierTaskInfo.BeautifierTaskInfoBuilder()
                .withResultBuffer(BeautifierTaskInfo.ResultBufferType.ACCESSORY).build()
            val sys = Stylist.BeautifierTaskFactory
                .ApplyEffectTask(makeupStateRef.element!!, callback).build()
            val future = Stylist.getInstance().apply(sys)
            return FutureConverter.toSingle(future, CallingThread.ANY)
        }

        fun applyTaller(
            bufferRef: Ref.ObjectRef<ImageBufferWrapper>,
            stateInfo: ImageStateInfo,
            makeupStateRef: Ref.ObjectRef<MakeupState?>,
            taskBitmap: Bitmap,
            stateInfoRef: Ref.ObjectRef<ImageStateInfo?>,
            imageId: Long,
            largePhotoPath: String?,
            isHasReshap: Boolean
        ): SingleSource<Boolean> {
            return buildResultState(
                bufferRef,
                stateInfo,
                makeupStateRef,
                taskBitmap,
                stateInfoRef,
                imageId,
                largePhotoPath,
                isHasReshap
            )
        }

        private fun onBeautifierResult(
            bufferRef: Ref.ObjectRef<ImageBufferWrapper>,
            imageId: Long,
            stateInfoRef: Ref.ObjectRef<ImageStateInfo?>,
            tmpResultTaskInfo: BeautifierTaskInfo
        ): SingleSource<Boolean> {
            VenusHelper.clearCache()
            // Shows the beautifier's result buffer for this image id in the view engine.
            ViewEngine.getInstance().setImageBuffer(imageId, tmpResultTaskInfo.resultBuffer)
            stateInfoRef.element?.let { switchShapeOriState ->
                buildStateWithFreeTrial(tmpResultTaskInfo.resultBuffer, switchShapeOriState)
            }
            return Single.just(true)
        }

        /**
         * Runs after both success and error. The buffer release, session update, face-data reset
         * and callback always happen, while event logging and view refreshes need a live activity.
         * The cast holds because startTallerProcess checked the type before starting.
         */
        private fun finishEditView(activity: Activity, bufferRef: Ref.ObjectRef<ImageBufferWrapper>, finishCallBack: () -> Unit) {
            if (ConditionalGuards.isActivityAlive(activity)) {
                BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
                val eventFunction = YMKFeatures.EventFeature.Taller
                val e = YMKTryoutEvent(
                    eventFunction,
                    YMKTryoutEvent.Page.FEATURE_ROOM,
                    MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY
                )
                YMKApplyBaseEvent.logFeatureBoolean(eventFunction, true, e)
                e.send()
            }
            bufferRef.element.release()

            val editViewActivity = activity as EditViewActivity
            val alive = ConditionalGuards.isActivityAlive(activity)
            if (alive) {
                editViewActivity.reloadSessionImage()
                editViewActivity.loadCurrentView(null, false)
            }
            VenusHelper.getInstance().updateSession(BeautifierCommitHelper.statusManager.currentSession)
            if (alive) {
                editViewActivity.refreshImageState()
            }
            com.torletro.youcammakeup.activity.EditViewActivity.resetFaceData()
            if (alive) {
                editViewActivity.refreshSessionState()
            }
            finishCallBack()
        }
    }
}
