/*
 * Turns the result of a beautifier task into a saved image state. On success it writes the image
 * returned by m() and the session from sessionManager.j().h() to files under the large-photo and
 * global-session paths. It then builds a new ImageStateInfo that points at those file names and
 * passes it to panel.saveAndLeave with the flag, callback and busy holder it was given. A null
 * result goes through onFailure instead, so the same cleanup runs.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.BusySession
import app.makeup.edit.EditSessionHolder
import futures.TaskCallback
import java.io.File

class ValsavelApplyCallback(
    private val sessionManager: SessionManager,
    private val stateInfo: ImageStateInfo,
    private val panel: ValsavelPanel,
    private val keepLocalSessions: Boolean,
    private val onDone: Runnable?,
    private val busyHolder: BusySession.Holder
) : TaskCallback<BeautifierTaskInfo>() {
    override fun onSuccess(result: BeautifierTaskInfo?) {
        if (result == null) {
            // Without this return, a null result would reach result.m() below.
            onFailure(IllegalStateException("applyLargePhoto return null result"))
            return
        }
        // Dump the new large photo to disk and keep only its file name
        var largePhotoFileName: String? = null
        // If m() returns null nothing is dumped, and the builder gets a null large-photo name.
        result.m()?.also { newLargePhotoWrapper ->
            largePhotoFileName = File(ImageBufferHelper.dumpImageDataToFile(newLargePhotoWrapper, StatusManager.getLargePhotoPath())).name
            newLargePhotoWrapper.k()
        }

        var editSessionFileName: String? = null
        val session = sessionManager.j().h()
        // With no session, the edit-session file name stays null.
        if (session != null) {
            val dumpedFile = File(ImageBufferHelper.dumpImageDataToFile(session, StatusManager.getGlobalSessionPath()))
            editSessionFileName = dumpedFile.name
        }
        // Only the session file name, a fresh EditSessionHolder and the large-photo name are new;
        // every other field is copied from stateInfo.
        ImageStateInfo.a()
            .D(stateInfo.a)
            .E(stateInfo.b)
            .C(stateInfo.c)
            .J(stateInfo.d)
            .O(stateInfo.k())
            .x(stateInfo.e())
            .y(stateInfo.g())
            .z(stateInfo.i())
            .w(stateInfo.g)
            .K(editSessionFileName)
            .M(EditSessionHolder())
            .H(largePhotoFileName)
            .N(stateInfo.o)
            .F(stateInfo.r())
            .v().run {
                panel.saveAndLeave(this, sessionManager, keepLocalSessions, onDone, busyHolder)
            }
    }

    override fun onFailure(t: Throwable) {
        super.onFailure(t)
        // Local sessions are cleared only when the caller did not ask to keep them.
        if (!keepLocalSessions)
            StatusManager.getSharedInstance().clearLocalSessions()
        // The busy holder is closed before onDone runs.
        busyHolder.close()
        onDone?.run()
    }
}
