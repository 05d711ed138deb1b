/*
 * Adapts a DownloadProgressListener into an Rx Action that calls onFinished when run.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode

import io.reactivex.functions.Action

class CompletionRunnable(listener: AiBaTryLookAdapter.DownloadProgressListener) : Action {
    private val listener: AiBaTryLookAdapter.DownloadProgressListener = listener

    override fun run() {
        listener.onFinished()
    }
}
