/*
 * Loads a photo from disk, detects faces on it and commits it as a new global edit state that
 * carries a beard setting, then renders the effect and refreshes the edit screen.
 * detectFaceAndSave builds one RxJava Single chain. Decoding, scaling, face detection and state
 * building run on the beautifier scheduler, saving and effect application on the io scheduler, and
 * the UI refresh on the main thread. Steps pass data to one another through local vars that the
 * lambdas capture, so each step relies on an earlier one having set them.
 * getSaveImageStateInfoSingle wraps the status manager's save call, and deepDetectPeltaRelMask
 * runs a last mask detection whose errors are swallowed.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.beard

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.CombinedMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.SessionRestoreUtil
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import futures.FutureConverter
import app.makeup.edit.EditSessionHolder
import app.launcher3.ImageIdValidator
import app.launcher3.ScaleUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import makeup.ReshapeIntensityUnit
import app.state.BeautifierCommitHelper

class BeardHelper {
    companion object {
        val tag: String = "BeardHelper"

        /**
         * Needs a valid image id and a live EditViewActivity; without a live activity it only
         * resets the last update time and runs afterSave at once. In the async path afterSave runs
         * in doFinally, so it fires after success, error or disposal, once the buffers are
         * released.
         */
        fun detectFaceAndSave(activity: Activity?, photoPath: String, beardSetting: AbstractMakeupState.DetailLayer, afterSave: Runnable) {
            Log.d(tag, "detectFaceAndSaveGlobalState")

            val imageId = StatusManager.getInstance().getImageId()
            // Bails out only when both validators reject the id, and this early return doesn't run
            // afterSave.
            if (!ImageIdValidator.isValid(imageId)
                && !ViewEngine.ImageIdCheck.isValid(imageId)
            ) {
                Log.e(tag, "BaseShapePanel: invalid imageID: $imageId")
                return
            }

            if (ConditionalGuards.isActivityAlive(activity) && activity is EditViewActivity) {

                // The first flatMap writes these vars, and later steps and doFinally read them;
                // with no scaling both buffer vars refer to the same wrapper.
                var panelImageBuffer: ImageBufferWrapper? = null
                var shapedImageBuffer: ImageBufferWrapper? = null
                // Read once before the chain runs, so orientation, face index and minerix state
                // come from the state that is current at call time.
                val currentStateInfo = BeautifierCommitHelper.statusManager.currentSession.currentState().imageStateInfo
                var stateToBeApplied: ImageStateInfo? = null
                var dataEditCenterToBeApplied: MakeupState? = null
                var isRefreshWatermark = false

                val single = Single.just(true)
                    .observeOn(BeautifierManager.getInstance().scheduler)
                    .flatMap { isReady: Boolean ->
                        // Decode image without scale:
                        // panel's buffer: will not be scaled
                        // session's buffer: may be scaled down (used for face detection and the session image)
                        val option = BitmapFactory.Options()
                        option.inPreferredConfig = Bitmap.Config.ARGB_8888
                        option.inMutable = true
                        option.inScaled = false

                        val panelBitmap = BitmapFactory.decodeFile(photoPath, option)
                        val buffer: ImageBufferWrapper? = ImageBufferWrapper(panelBitmap) // no scale
                        panelImageBuffer = buffer
                        shapedImageBuffer = buffer

                        // Scale shapedImageBuffer
                        if (panelBitmap.width.coerceAtLeast(panelBitmap.height) > ScaleUtils.maxPixelLimit()) {
                            val limitSize = ScaleUtils.getScaledSize(panelBitmap.width, panelBitmap.height)
                            val nonBeautifierBitmap: Bitmap = Bitmap.createScaledBitmap(panelBitmap, limitSize.x, limitSize.y, false)
                            shapedImageBuffer = ImageBufferWrapper(nonBeautifierBitmap)
                            nonBeautifierBitmap.recycle()
                        }

                        // The possibly scaled copy becomes the session image file and the unscaled
                        // one goes to the large-photo path; that file's name becomes the state's
                        // image name.
                        val sessionImagePath = ImageBufferHelper.dumpImageDataToFile(shapedImageBuffer, StatusManager.getGlobalSessionPath())
                        val path = ImageBufferHelper.dumpImageDataToFile(panelImageBuffer, StatusManager.getLargePhotoPath())!!
                        val fileName: String = path.substringAfterLast("/")
                        val faces = VenusHelper.getInstance()
                            .detectFaces(shapedImageBuffer, currentStateInfo.orientation) ?: emptyList()
                        // With no faces the index is -1. Otherwise the stored index is kept if it
                        // is in range, else the largest face is picked; for example, a stored
                        // index of 2 with two faces found falls back to the largest face.
                        val faceIndex =
                            if (faces.isEmpty()) -1 else if (currentStateInfo.faceIndex in faces.indices) currentStateInfo.faceIndex else VenusHelper.getLargestFaceIndex(faces)
                        var rightEyeBrow: UIFaceBrow? = null
                        // With faceIndex -1 the indexing throws and the catch yields a null left
                        // brow; rightEyeBrow is set only after the left brow is read, so it stays
                        // null in that case.
                        val leftEyeBrow: UIFaceBrow? = try {
                            val brow = faces[faceIndex].alignmentData.getLeftBrow()
                            rightEyeBrow = faces[faceIndex].alignmentData.getRightBrow()
                            brow
                        } catch (e: Throwable) {
                            null
                        }

                        dataEditCenterToBeApplied = MakeupState()
                        // Carries the current minerix state into the new state. This throws if the
                        // current state has none.
                        dataEditCenterToBeApplied!!.setMinerixMakeupState(
                            CombinedMakeupState(currentStateInfo.editStateHolder.makeupState.getMinerixMakeupState()!!))
                        val editSessionHolder = EditSessionHolder()
                        dataEditCenterToBeApplied!!.eyeState = beardSetting
                        editSessionHolder.setEffectSetting(dataEditCenterToBeApplied)
                        isRefreshWatermark = WatermarkToolbar.WatermarkResources.checkNeedsRefresh(dataEditCenterToBeApplied)
                        // The current session's rendered buffer is copied into a fresh ARGB_8888
                        // bitmap so the session can be saved together with the decoded photo.
                        val shapedBuffer = BeautifierCommitHelper.statusManager.currentSession.currentState().imageBuffer

                        val bitmap: Bitmap = Bitmap.createBitmap(shapedBuffer.width.toInt(), shapedBuffer.height.toInt(), Bitmap.Config.ARGB_8888)
                        shapedBuffer.copyToBitmap(bitmap)

                        SessionRestoreUtil.saveSession(dataEditCenterToBeApplied!!, bitmap, panelBitmap!!, panelBitmap, BeautyMode.UNDEFINED)
                        // The new state has no rotation and starts hidden. Its size comes from the
                        // possibly scaled buffer, so it matches the session image file and the
                        // buffer the faces were detected on.
                        stateToBeApplied = ImageStateInfo.builder()
                            .setImageId(imageId)
                            .setWidth(shapedImageBuffer!!.width)
                            .setHeight(shapedImageBuffer!!.height)
                            .setOrientation(UIImageOrientation.ImageRotate0)
                            .setFaceList(faces)
                            .setOtherFaces(faces)
                            .setLeftBrow(leftEyeBrow)
                            .setRightBrow(rightEyeBrow)
                            .setFaceIndex(faceIndex)
                            .setFilePath(sessionImagePath)
                            .setEditStateHolder(editSessionHolder)
                            .setImageName(fileName)
                            .setType(ImageStateInfo.Type.GLOBAL)
                            .withDefaults()
                            .setVisible(false)
                            .build()
                        ReshapeIntensityUnit.resetDefault()
                        Single.just(true)
                    }
                    .observeOn(Schedulers.io())
                    .flatMap<ImageStateInfo> { isReady ->
                        if (stateToBeApplied != null) {
                            // This first save stores the state with the session-sized buffer;
                            // after the effect is applied, a second save stores it with the
                            // rendered result.
                            return@flatMap getSaveImageStateInfoSingle(shapedImageBuffer, stateToBeApplied!!)
                        } else {
                            return@flatMap null
                        }
                    }
                    .flatMap<BeautifierTaskInfo> { newStateInfo ->
                        BeautifierManager.getInstance().releaseBuffersAsync()
                        // Installs the new makeup state globally, then renders it through an
                        // ApplyEffectTask; the task's future is bridged to a Single so the next
                        // step gets its BeautifierTaskInfo.
                        StatusManager.getInstance().setDataEditCenter(dataEditCenterToBeApplied)
                        val info = BeautifierTaskInfo.builder()
                            .withDefaults()
                            .build()
                        val task = Stylist.BeautifierTaskFactory.ApplyEffectTask(dataEditCenterToBeApplied!!, info).build()
                        val future = Stylist.getInstance().apply(task)
                        // The task manager is told about the image id as soon as the task is
                        // submitted, before the render finishes.
                        BeautifierCommitHelper.taskManager.onImageChanged(imageId)
                        return@flatMap FutureConverter.toSingle(future, CallingThread.ANY)
                    }
                    .flatMap<ImageStateInfo> { beautifierTaskInfo ->
                        VenusHelper.getVenusProxy().analyzeImage(shapedImageBuffer!!.imageBuffer)
                        // The task's rendered buffer replaces the view engine's buffer for this
                        // image id, and the state is then saved again with it.
                        ViewEngine.getInstance().setImageBuffer(imageId, beautifierTaskInfo.imageBuffer)
                        if (stateToBeApplied != null) {
                            getSaveImageStateInfoSingle(beautifierTaskInfo.imageBuffer, stateToBeApplied!!)
                        } else {
                            null
                        }
                    }
                    .flatMap<Boolean> { savedState -> deepDetectPeltaRelMask(shapedImageBuffer) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        // Session flags are changed only while the activity is alive, but the
                        // buffer release and afterSave below always happen.
                        if (ConditionalGuards.isActivityAlive(activity)) {
                            BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                            BeautifierCommitHelper.statusManager.setLastUpdateTime(-1)
                        }

                        // These releases run once the downstream steps that read the buffers have
                        // ended.
                        panelImageBuffer?.release()
                        shapedImageBuffer?.release()

                        afterSave.run()
                    }

                // On success the activity reloads its view and face data and refreshes the session
                // state; errors are only logged. The disposable is handed to the activity through
                // addDisposable.
                val disposable = single.subscribe(
                    { result ->
                        Log.d(tag, "detectFaceAndSaveGlobalState end")
                        activity.loadCurrentView(null, false)
                        EditViewActivity.resetFaceData()
                        activity.refreshSessionState()
                    },
                    { throwable ->
                        Log.e(tag, "error: $throwable")
                    })

                activity.addDisposable(disposable)
            } else {
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1)
                afterSave.run()
            }
        }

        /**
         * A null buffer skips saving and emits the given state unchanged. Otherwise the save runs
         * on AsyncTask's serial executor with the current session label and a copy of the current
         * free-trial feature list, to which the beard feature id is added only if it is absent.
         * The save's future becomes a Single.
         */
        fun getSaveImageStateInfoSingle(bufferWrapper: ImageBufferWrapper?, newStateInfo: ImageStateInfo): Single<ImageStateInfo> {
            return if (bufferWrapper == null) {
                Log.e(tag, "getSaveImageStateInfoSingle buffer is null, early return")
                Single.just(newStateInfo)
            } else {
                FutureConverter.toSingle(
                    BeautifierCommitHelper.statusManager.saveImageStateWithOptions(
                        newStateInfo,
                        bufferWrapper, // imageBufferWrapper
                        AsyncTask.SERIAL_EXECUTOR,
                        null,
                        ArrayList<String>(BeautifierCommitHelper.statusManager.currentSession.currentState().freeTrialFeatures).apply {
                            val featureId = PremiumFeatureFreeTrialUtils.FreeTrialFeature.BEARD.featureId
                            if (!contains(featureId)) this.add(featureId)
                        },
                        false,
                        StatusManager.getInstance().sessionManager.currentState?.label,
                        SessionManager.RemoveType.NONE // removeType
                    ),
                    CallingThread.ANY
                )
            }
        }

        /**
         * Any error from the mask detection is logged and turned into false, so a failing
         * detection doesn't fail the chain and the success handler still runs.
         */
        private fun deepDetectPeltaRelMask(nonBeautifierImageBuffer: ImageBufferWrapper?): Single<Boolean> {
            return VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(nonBeautifierImageBuffer, false)
                .onErrorResumeNext { error: Throwable ->
                    Log.e(tag, "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next.")
                    Single.just(false)
                }
        }

    }
}
