/*
 * Saves the current editing session for later restore: the images go to files under
 * tempSessionDir, and the effects, beauty mode, look ID and sub-type go into a RestoreSessionInfo.
 * One overload takes ready bitmaps and a MakeupState. The other builds them from image buffers and
 * the status manager's dataEditCenter, then passes them on to SessionRestoreUtil.saveSession. Both
 * set SessionRestoreUtil.isPendingRestore while working. Both first ask shouldUpdateSession and
 * isEnableRestoreSession whether to save at all.
 */
package com.torletro.youcammakeup.utility

import android.graphics.Bitmap
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.template.ShareLookHelper
import com.torletro.youcammakeup.utility.SessionRestoreUtil.Companion.RestoreSessionInfo
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import java.io.File
import java.util.Calendar
import app.state.BeautifierCommitHelper

/**
 * save the state of current editing session
 *
 * @param beautyMode    current beauty mode
 * @param itemSubType   current beauty sub mode
 * @param originalImage original image
 * @param currentImage  current image
 * @param previewImage  preview image
 * @param makeupState   current makeup state
 */
suspend fun saveSession(
    beautyMode: BeautyMode,
    itemSubType: ItemSubType,
    originalImage: Bitmap,
    currentImage: Bitmap,
    previewImage: Bitmap,
    makeupState: MakeupState
) {
    // Raised before any check; the skip path and the normal end clear it.
    SessionRestoreUtil.isPendingRestore = true

    val canRestoreNextState = SessionRestoreUtil.shouldUpdateSession(true, beautyMode, itemSubType)
    val isEnableRestoreSession = SessionRestoreUtil.isEnableRestoreSession
    if (!canRestoreNextState || !isEnableRestoreSession) {
        Log.debug(
            "SessionRestoreUtil",
            "Skip saveSession. canRestoreNextState=$canRestoreNextState, isEnableRestoreSession=$isEnableRestoreSession, beautyMode=$beautyMode, itemSubType=$itemSubType"
        )

        SessionRestoreUtil.isPendingRestore = false

        return
    }

    val sessionDir = SessionRestoreUtil.tempSessionDir
    // Makes sure the session folder exists before the image writes; the result of mkdirs is not
    // checked.
    File(sessionDir).run {
        if (!exists()) {
            mkdirs()
        }
    }

    Log.debug("SessionRestoreUtil", "begin. Time: ${Calendar.getInstance().time}")

    SessionRestoreUtil.saveOriginalImage(originalImage)

    SessionRestoreUtil.saveCurrentImage(currentImage)

    SessionRestoreUtil.savePreviewImage(previewImage)

    // The bitmaps are recycled only after all three saves, so callers must not use them after this
    // call.
    originalImage.recycle()
    currentImage.recycle()
    previewImage.recycle()

    val effectsFromState = ShareLookHelper.getEffectsFromState(makeupState)
    val effects = SessionRestoreUtil.filterExcludedEffects(effectsFromState)
    val info = RestoreSessionInfo(
        effects,
        beautyMode,
        makeupState.lookGuid,
        makeupState.pureLook,
        itemSubType
    )

    SessionRestoreUtil.saveRestoreSessionInfo(info)

    // updateNewSession runs only after the info is written, once both the images and the info are
    // stored.
    SessionRestoreUtil.updateNewSession()

    Log.debug("SessionRestoreUtil", "saveSession end. Time: ${Calendar.getInstance().time}")

    SessionRestoreUtil.isPendingRestore = false

    Log.debug("SessionRestoreUtil", "End saveSession.")
}


suspend fun saveSession(beautyMode: BeautyMode, itemSubType: ItemSubType) {
    SessionRestoreUtil.isPendingRestore = true
    // The first argument is false here, where the bitmap overload passes true.
    if (SessionRestoreUtil.shouldUpdateSession(false, beautyMode, itemSubType) && SessionRestoreUtil.isEnableRestoreSession) {
        val makeupState: MakeupState? = BeautifierCommitHelper.statusManager.dataEditCenter
        val sourceImage = SessionRestoreUtil.loadSessionImageBuffer()
        val compareImage = SessionRestoreUtil.getCompareImageBuffer()

        // Without both buffers there is nothing to convert, so the save stops and the pending flag
        // is dropped.
        if (sourceImage == null || sourceImage.imageBuffer == null || compareImage == null || compareImage.imageBuffer == null) {
            SessionRestoreUtil.isPendingRestore = false
            return
        }

        try {
            val currentImage = SessionRestoreUtil.getCurrentImageBuffer()
            val sourceBitmap = SessionRestoreUtil.imageBufferToBitmap(sourceImage)
            val compareBitmap = SessionRestoreUtil.imageBufferToBitmap(compareImage)
            // When the current buffer gives no bitmap, the source bitmap stands in as the preview.
            val currentBitmap = SessionRestoreUtil.imageBufferToBitmap(currentImage) ?: sourceBitmap
            Log.debug("SessionRestoreUtil", "saveSession(from buffer). beautyMode=" + beautyMode + ", itemSubType=" + itemSubType +
                ", current=" + sourceBitmap?.width + "x" + sourceBitmap?.height +
                ", original=" + compareBitmap?.width + "x" + compareBitmap?.height +
                ", preview=" + currentBitmap?.width + "x" + currentBitmap?.height)
            // sourceImage is released once converted, here and in the catch path.
            sourceImage.release()
            // The !! reads throw NullPointerException on a missing state or a failed conversion,
            // which the catch below logs; on success this function returns without clearing
            // isPendingRestore.
            SessionRestoreUtil.saveSession(makeupState!!, compareBitmap!!, sourceBitmap!!, currentBitmap!!, beautyMode, itemSubType)
            return
        } catch (t: Throwable) {
            Log.errorWithThrowable("SessionRestoreUtil", "saveSession fail: ", t)
            sourceImage.release()
        }
        SessionRestoreUtil.isPendingRestore = false
        return
    }
    SessionRestoreUtil.isPendingRestore = false
}
