/*
 * Reopens a saved session in the edit view. The latest original bitmap is copied into a new image
 * buffer, stored under id -14 and set as the status manager's image. Saved session info is read
 * and cached, and its beauty mode is turned into the beauty mode and makeup mode the editor
 * expects. Then, on the main thread, the edit view activity starts with a restore flag, the
 * original's path as a URI and a template carrying those modes and the item subtype.
 */
package com.torletro.youcammakeup.utility

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.multilayer.IntentLauncher
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.state.BeautifierCommitHelper

internal suspend fun prepareToRestoreSessionAndPushToEditView(context: Context) {
    val originalBitmap = SessionRestoreUtil.Companion.loadLatestOriginal()
    val originalImageBuffer = ImageBufferWrapper()
    // With no bitmap, an empty buffer is still stored. The bitmap is recycled after the buffer is
    // built from it.
    originalBitmap?.let {
        originalImageBuffer.initFromBitmap(it)
        originalBitmap.recycle()
    }
    ViewEngine.getInstance().putImageBuffer(-14, originalImageBuffer)
    BeautifierCommitHelper.statusManager.setImageId(-14, null)

    // readSessionInfoFromFile returns a default info on failure rather than null.
    val readSessionInfoFromFile = readSessionInfoFromFile()
    SessionRestoreUtil.Companion.cachedSessionInfo = readSessionInfoFromFile

    val cachedSessionInfo = SessionRestoreUtil.Companion.getCachedSessionInfo()!!
    val beautyMode = cachedSessionInfo.beautyMode
    // A saved NOSE_SIZE session reopens as CONTOUR_NOSE. Any other mode is kept unchanged, for
    // example CONTOUR_NOSE stays CONTOUR_NOSE.
    var beautyMode2 = when (beautyMode) {
        BeautyMode.NOSE_SIZE -> BeautyMode.CONTOUR_NOSE
        else -> SessionRestoreUtil.Companion.getCachedSessionInfo()!!.beautyMode
    }
    val cachedSessionInfo2 = SessionRestoreUtil.Companion.getCachedSessionInfo()!!
    val itemSubType = cachedSessionInfo2.itemSubType
    var makeupMode: MakeupMode?
    if (beautyMode2 == BeautyMode.LOOK) {
        beautyMode2=
            BeautyMode.UNDEFINED // a look is passed on as UNDEFINED together with the LOOKS makeup mode
        makeupMode = MakeupMode.LOOKS
    } else {
        // For a mode other than LOOK, the makeup mode comes from the beauty mode itself.
        makeupMode = beautyMode2.getMakeupMode()
    }
    Log.debug(
        "SessionRestoreUtil",
        "prepareToRestoreSessionAndPushToEditView: beautyMode: $beautyMode2, makeupMode: $makeupMode, itemSubType: $itemSubType"
    )

    // The activity is started on the main dispatcher. Everything before this point runs on the
    // caller's context.
    return withContext(Dispatchers.Main) {
        val originalImagePatch =
            Uri.Builder().encodedPath(SessionRestoreUtil.Companion.getLatestOriginalPath())
                .build()

        context.startActivity(
            IntentLauncher.buildEditViewIntent(context)
                .putExtra("RESTORE_SESSION", true)
                .putExtra(Intent.EXTRA_STREAM, originalImagePatch)
                .putExtra(
                    "EXTRA_KEY_DOWNLOADED_TEMPLATE", DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                        .setGuid("")
                        .makeupMode(makeupMode)
                        .beautyMode(beautyMode2)
                        .itemSubType(itemSubType)
                        .build()
                )
        )
    }
}
