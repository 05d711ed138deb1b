package com.torletro.youcammakeup.utility

import app.state.BeautifierCommitHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType

/**
 * Marks a restore as pending up front; every exit path below clears the flag again except a
 * successful save, which leaves it set.
 */
suspend fun saveSession(beautyMode: BeautyMode, itemSubType: ItemSubType) {
    SessionRestoreUtil.setPendingRestore(true)
    if (SessionRestoreUtil.shouldUpdateSession(false, beautyMode, itemSubType) && SessionRestoreUtil.isEnableRestoreSession()) {
        val makeupState: MakeupState? = BeautifierCommitHelper.getDataEditCenter()
        val sourceImage = SessionRestoreUtil.loadSessionImageBuffer()
        val compareImage = SessionRestoreUtil.getCompareImageBuffer()

        // Both the session and compare buffers must exist with backing data; otherwise nothing is
        // saved and the pending flag is cleared.
        if (sourceImage == null || sourceImage.buffer == null || compareImage == null || compareImage.buffer == null) {
            SessionRestoreUtil.setPendingRestore(false)
            return
        }

        try {
            val currentImage = SessionRestoreUtil.getCurrentImageBuffer()
            val sourceBitmap = SessionRestoreUtil.imageBufferToBitmap(sourceImage)
            val compareBitmap = SessionRestoreUtil.imageBufferToBitmap(compareImage)
            // Falls back to the source bitmap when the current buffer cannot be converted, so the
            // preview is never left empty.
            val currentBitmap = SessionRestoreUtil.imageBufferToBitmap(currentImage) ?: sourceBitmap
            Log.debug("SessionRestoreUtil", "saveSession(from buffer). beautyMode=" + beautyMode + ", itemSubType=" + itemSubType +
                ", current=" + sourceBitmap?.width + "x" + sourceBitmap?.height +
                ", original=" + compareBitmap?.width + "x" + compareBitmap?.height +
                ", preview=" + currentBitmap?.width + "x" + currentBitmap?.height)
            // The source buffer is released once its bitmap exists, and on the failure path as
            // well, so it is freed on every path that reaches the try.
            sourceImage.release()
            // Any null here throws inside the try, which logs the error and clears the pending
            // flag instead of crashing.
            SessionRestoreUtil.saveSession(makeupState!!, compareBitmap!!, sourceBitmap!!, currentBitmap!!, beautyMode, itemSubType)
            return
        } catch (t: Throwable) {
            Log.errorWithThrowable("SessionRestoreUtil", "saveSession fail: ", t)
            sourceImage.release()
        }
        SessionRestoreUtil.setPendingRestore(false)
        return
    }
    SessionRestoreUtil.setPendingRestore(false)
}
