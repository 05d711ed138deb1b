/*
 * Saves an image state on a background thread, as a new step of the session manager's current
 * state. The new step reuses the current step's colour group, tags and label and takes this task's
 * own buffer and tab type. The saved result is then reported on the main thread to the optional
 * ProgressCallback. Completion, failure and cancellation each reach the listener through a
 * different method.
 */
package com.torletro.youcammakeup.kernelctrl.status;

import android.os.AsyncTask;

import app.multilayer.ProgressCallback;

import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar.FineTuneTabType;

import app.channel.Function2;

@Deprecated
public class SessionSwapTask extends AsyncTask<Void, Void, Boolean> {

    public final ImageStateInfo imageStateInfo;
    public final FineTuneTabType tabType;
    public final Function2<ImageStateInfo, ImageStateInfo, Boolean> resultCallback;
    public final ImageBufferWrapper imageBufferWrapper;
    public final ProgressCallback listener;
    public final SessionManager sessionManager;

    @Deprecated
    public SessionSwapTask(SessionManager sessionManager, ImageStateInfo imageStateInfo,
                           ImageBufferWrapper imageBufferWrapper, FineTuneTabType tabType,
                           Function2<ImageStateInfo, ImageStateInfo, Boolean> resultCallback,
                           ProgressCallback listener) {
        this.sessionManager = sessionManager;
        this.imageStateInfo = imageStateInfo;
        this.imageBufferWrapper = imageBufferWrapper;
        this.tabType = tabType;
        this.listener = listener;
        this.resultCallback = resultCallback;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        // With no current state there is nothing to copy the colour group, tags and label from, so
        // the task fails and the listener gets onFailure.
        SessionState sessionState = sessionManager.getCurrentState();
        if (sessionState == null) {
            return false;
        }

        return sessionManager.saveImageState(imageStateInfo, imageBufferWrapper, tabType,
                resultCallback, sessionState.getColorGroup(), sessionState.getTags(),
                false, sessionState.getLabel(), SessionManager.RemoveType.NONE);
    }

    @Override
    public void onCancelled(Boolean result) {
        if (listener == null) {
            return;
        }
        listener.cancel();
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (listener == null) {
            return;
        }
        // The Boolean from doInBackground is unboxed here: true means the save succeeded.
        if (result) {
            listener.onComplete();
        } else {
            listener.onFailure();
        }
    }
}
