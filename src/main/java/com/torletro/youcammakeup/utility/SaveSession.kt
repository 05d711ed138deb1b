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
    // Marks a save in progress; every return path below clears it again.
    SessionRestoreUtil.isPendingRestore = true

    val canRestoreNextState = SessionRestoreUtil.shouldUpdateSession(true, beautyMode, itemSubType)
    val isEnableRestoreSession = SessionRestoreUtil.isEnableRestoreSession()
    // Skips saving when either the session should not update for this mode and sub type or the
    // feature is off.
    if (!canRestoreNextState || !isEnableRestoreSession) {
        Log.debug(
            "SessionRestoreUtil",
            "Skip saveSession. canRestoreNextState=$canRestoreNextState, isEnableRestoreSession=$isEnableRestoreSession, beautyMode=$beautyMode, itemSubType=$itemSubType"
        )

        SessionRestoreUtil.isPendingRestore = false

        return
    }

    val sessionDir = SessionRestoreUtil.tempSessionDir
    File(sessionDir).run {
        if (!exists()) {
            mkdirs()
        }
    }

    Log.debug("SessionRestoreUtil", "begin. Time: ${Calendar.getInstance().time}")

    // All three images are written before any of them is recycled.
    SessionRestoreUtil.saveOriginalImage(originalImage)

    SessionRestoreUtil.saveCurrentImage(currentImage)

    SessionRestoreUtil.savePreviewImage(previewImage)

    // The bitmaps are unusable after this, so callers must not touch them once saveSession
    // returns.
    originalImage.recycle()
    currentImage.recycle()
    previewImage.recycle()

    val effectsFromState = ShareLookHelper.getEffects(makeupState)
    // Excluded effects are dropped before saving, so they are never part of a restored session.
    val effects = SessionRestoreUtil.filterExcludedEffects(effectsFromState)
    val info = RestoreSessionInfo(
        effects,
        beautyMode,
        makeupState.lookGuid,
        makeupState.isPureLook,
        itemSubType
    )

    SessionRestoreUtil.saveRestoreSessionInfo(info)

    // Runs only after the images and info have been written.
    SessionRestoreUtil.updateNewSession()

    Log.debug("SessionRestoreUtil", "saveSession end. Time: ${Calendar.getInstance().time}")

    SessionRestoreUtil.isPendingRestore = false

    Log.debug("SessionRestoreUtil", "End saveSession.")
}
