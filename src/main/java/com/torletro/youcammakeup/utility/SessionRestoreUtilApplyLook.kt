/*
 * Puts a saved makeup state onto a scaled image buffer and returns the beautifier's result for it.
 * The shared task manager is cleared, the buffer is stored in the view engine under id -14, and
 * the manager is told the image changed. The first face's data goes to the edit center, and the
 * image is analyzed. An apply-effect task is then run through Stylist and its result is awaited.
 */
package com.torletro.youcammakeup.utility

import app.state.BeautifierCommitHelper
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.pf.common.utility.Log
import face.data.FaceData

suspend fun applyLook(
    scaledBuffer: ImageBufferWrapper,
    faceList: List<FaceData>,
    makeupState: MakeupState
): BeautifierTaskInfo {
    Log.debug("SessionRestoreUtil", "applyLook start")
    val taskManager: BeautifierManager = BeautifierCommitHelper.taskManager
    // Release the task manager's buffers and drop cached face data before the new buffer is
    // registered, so nothing from an earlier image carries over.
    taskManager.releaseBuffersAsync()
    FaceDataUnit.clearCache()
    VenusHelper.getInstance().updateImageInfo(scaledBuffer.getImageInfo())
    // The same id -14 is used for the buffer here and in both onImageChanged calls, so they all
    // refer to this buffer.
    ViewEngine.getInstance().putImageBuffer(-14, scaledBuffer)
    taskManager.onImageChanged(-14)

    // Only the first face is used. With an empty list, setFaceInfo is skipped and the task runs
    // without new face info.
    faceList.firstOrNull()?.let {
        BeautifierEditCenter.getInstance().setFaceInfo(
            it.getOriginalRoughFaceRect(),
            it.getAlignmentData(),
            it.getLeftEyebrowPoints(),
            it.getRightEyebrowPoints(),
            it.getAttributes().getValues()
        )
    }
    // The task info turns on full-alpha effects and skips the style and eye shadow/eyelash
    // checkers.
    val info =
        BeautifierTaskInfo.builder().fullAlphaEffect().ignoreStyleChecker().ignoreEyeShadowEyeLashChecker()
            .build()
    val applyEffectTask = Stylist.BeautifierTaskFactory.ApplyEffectTask(makeupState, info).build()

    // The image is analyzed before the effect task runs on it.
    VenusHelper.getVenusProxy().analyzeImage(scaledBuffer.imageBuffer)
    val result =
        Stylist.getInstance().runTask(applyEffectTask).get()

    // The manager is notified again after the task, on the same id as before.
    taskManager.onImageChanged(-14)
    return result
}
