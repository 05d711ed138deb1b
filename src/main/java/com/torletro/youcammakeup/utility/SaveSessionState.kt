/*
 * Rebuilds the edit session from the latest saved image and a look. It scales the image, detects
 * faces, builds a makeup state from the look, and saves a global image state twice: first with the
 * unedited scaled image, then with the buffer the look was applied to. The session's selected face
 * index is kept while it is in range. Afterwards the image is analysed, VenusHelper gets the
 * current session, and the edit activity is refreshed on the main thread.
 */
package com.torletro.youcammakeup.utility

import android.graphics.Bitmap
import app.makeup.edit.EditSessionHolder
import app.state.BeautifierCommitHelper
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns false when there is no latest image, no current image state, or applyLook yields null;
 * otherwise it returns true, even when the eyebrow update below throws.
 */
suspend fun saveSessionState(look: YMKPrimitiveData.Payload2, restoreSessionInfo: SessionRestoreUtil.Companion.RestoreSessionInfo): Boolean {
    Log.debug("SessionRestoreUtil", "saveSessionState start")
    val currentImage: Bitmap? = SessionRestoreUtil.loadLatestCurrent()
    if (currentImage == null) {
        Log.debug("SessionRestoreUtil", "saveSessionState: currentImage is null")
        return false
    }

    var currentImageBuffer = ImageBufferWrapper(currentImage)
    // A null result from scaling falls back to the full-size buffer, so both names then refer to
    // the same wrapper.
    val optimizedImageBuffer = SessionRestoreUtil.scaleBitmapToQuality(currentImage) ?: currentImageBuffer
    // The bitmap is recycled only after both buffers have been built from it.
    currentImage.recycle()

    val largePhotoPath = ImageBufferHelper.dumpImageDataToFile(currentImageBuffer, StatusManager.getLargePhotoPath())
    Log.debug("SessionRestoreUtil", "applyLook: largePhotoPath: $largePhotoPath")

    val currentState: ImageStateInfo = BeautifierCommitHelper.getImageStateInfo() ?: run {
        Log.debug("SessionRestoreUtil", "saveSessionState: currentState is null")
        return false
    }

    val dectectedFaces = VenusHelper.getInstance().detectFaces(optimizedImageBuffer, currentState.orientation)
    var faceIndex: Int = currentState.faceIndex
    // An index outside the detected list is replaced: with 2 faces, a stored index of 2 or -1
    // becomes the largest face's index.
    if (faceIndex >= dectectedFaces.size || faceIndex < 0) {
        faceIndex = VenusHelper.getLargestFaceIndex(dectectedFaces)
    }
    // Both brows are read together; if either read fails, the left brow is dropped as well
    var rightBrow: UIFaceBrow? = null
    val leftBrow: UIFaceBrow? = try {
        val brow = dectectedFaces[faceIndex].alignmentData.leftBrow
        rightBrow = dectectedFaces[faceIndex].alignmentData.rightBrow
        brow
    } catch (t: Throwable) { null }

    val makeupState: MakeupState = SessionRestoreUtil.buildRestoreMakeupState(look, optimizedImageBuffer, restoreSessionInfo)

    val sessionHolder = EditSessionHolder().apply {
        this.effectSetting = makeupState
        // Editing is enabled only when faces were found, using the flag of the chosen face.
        this.enabled = if (dectectedFaces!!.isNotEmpty()) dectectedFaces[faceIndex].attributes.isFlagged else false
    }

    val fxList = ArrayList<String>()
    // Effects are collected only while an activity exists; with none, the list stays empty.
    // The list holds the tags (keys) of the trial features whose running trial the look applies.
    for (mode in PremiumFeatureFreeTrialUtils.getFreeTrialModes()) {
        val activity = (Globals.getInstance().getActivity(Globals.ActivityType.EditView) as? EditViewActivity)
        if (activity != null && PremiumFeatureFreeTrialUtils.isModeApplied(makeupState, mode, activity.isBeautyModeEnabled(mode))) {
            fxList.add(PremiumFeatureFreeTrialUtils.getFeature(mode).key)
        }
    }

    val filePath = ImageBufferHelper.dumpImageDataToFile(optimizedImageBuffer, StatusManager.getGlobalSessionPath())
    val tempImageStateBuilder = ImageStateInfo.builder()
        .setImageId(-14L)
        .setWidth(optimizedImageBuffer.width)
        .setHeight(optimizedImageBuffer.height)
        .setOrientation(UIImageOrientation.ImageRotate0)
        .setFaces(dectectedFaces)
        .setOtherFaces(dectectedFaces)
        .setLeftBrow(leftBrow)
        .setRightBrow(rightBrow)
        .setFaceIndex(faceIndex)
        .setFilePath(filePath)
        .setEditStateHolder(sessionHolder)
        .setLargePhotoPath(largePhotoPath)
        .setType(ImageStateInfo.Type.GLOBAL)
        .withDefaults()
        .setVisible(false)
    val tempImageState = tempImageStateBuilder.build()
    // This first save happens before the look is applied, with the unedited scaled buffer.
    SessionRestoreUtil.saveImageState(tempImageState!!, optimizedImageBuffer, fxList)

    // On null it returns false, though the first image state has already been saved.
    val beautifierTaskInfo: BeautifierTaskInfo = SessionRestoreUtil.applyLook(optimizedImageBuffer, makeupState, dectectedFaces!!) ?: run {
        Log.debug("SessionRestoreUtil", "saveSessionState: beautifierTaskInfo is null")
        return false
    }
    val previewBuffer = beautifierTaskInfo.imageBuffer

    // Starts as the first-built state so that the second save still has a state if the face
    // updates throw.
    var latestImageState = tempImageState
    try {
        if (dectectedFaces!!.isNotEmpty()) {
            FaceDataUnit.updateEyebrowPoints(dectectedFaces[faceIndex])
            FaceDataUnit.applyUiFrameToFace(dectectedFaces[faceIndex])
        }
        // The same builder is reused, so every other field carries over and only the face lists
        // are set again.
        latestImageState = tempImageStateBuilder
            .setFaces(dectectedFaces)
            .setOtherFaces(dectectedFaces)
            .build()
    } catch (t: Throwable) {
        Log.errorWithThrowable("SessionRestoreUtil", "updateEyebrow3dPoints fail: ", t)
    }
    // This second save uses the buffer that applyLook produced.
    SessionRestoreUtil.saveImageState(latestImageState!!, previewBuffer!!, fxList)

    VenusHelper.getVenusProxy().analyzeImage(optimizedImageBuffer.imageBuffer)
    VenusHelper.getInstance().updateSession(BeautifierCommitHelper.statusManager.currentSession)

    // The activity calls run on the main dispatcher, and only when the activity exists and its
    // guard check passes.
    withContext(Dispatchers.Main) {
        val activity = (Globals.getInstance().getActivity(Globals.ActivityType.EditView) as? EditViewActivity)
        if (activity != null && ConditionalGuards.activityCondition(activity).check()) {
            activity.reloadSessionImage()
            activity.refreshSessionState()
            activity.loadCurrentView(beautifierTaskInfo.beautifySetting, true)
            activity.refreshToolbarState()
            activity.publishRedoEvent()
        }
    }
    return true
}
