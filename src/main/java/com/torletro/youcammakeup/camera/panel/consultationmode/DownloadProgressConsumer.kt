package com.torletro.youcammakeup.camera.panel.consultationmode

import android.app.Activity
import com.pf.common.network.DownloadTask
import io.reactivex.functions.Consumer

/**
 * Download progress is posted with runOnUiThread so the listener can touch views. Null responses
 * are ignored.
 */
class DownloadProgressConsumer(val activity: Activity, listener: AiBaTryLookAdapter.DownloadProgressListener) : Consumer<DownloadTask.DownloadResponse?> {
    val listener : AiBaTryLookAdapter.DownloadProgressListener = listener

    override fun accept(t: DownloadTask.DownloadResponse?) {
        onDownloadProgress(t)
    }

    fun onDownloadProgress(download: DownloadTask.DownloadResponse?) {
        if (download != null) {
            val progress: Double = download.getProgress()
            activity.runOnUiThread(ProgressRunnable(progress, this))
        }
    }

}
