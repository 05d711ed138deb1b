/*
 * Commits a new image state and preview buffer through the status manager on
 * AsyncTask.SERIAL_EXECUTOR, then resets the edit view's face data.
 */
package com.torletro.youcammakeup.utility

import android.os.AsyncTask
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import app.state.BeautifierCommitHelper

suspend fun saveImageState(newStateInfo: ImageStateInfo, previewBuffer: ImageBufferWrapper, appliedPremiumEffects: List<String>) {
    // get() is called on the save's result before resetFaceData, so the reset comes only after
    // that call returns.
    BeautifierCommitHelper.statusManager.saveImageStateWithOptions(
        newStateInfo,
        previewBuffer,
        AsyncTask.SERIAL_EXECUTOR,  
        null, 
        appliedPremiumEffects,
        false, 
        null,
        SessionManager.RemoveType.NONE
    ).get()
    EditViewActivity.resetFaceData()
}
