/*
 * Turns download progress values into DownloadProgressListener calls on the activity's UI thread,
 * wrapping each value in a ProgressRunnable.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode

import android.app.Activity
import com.pf.common.network.KeyValue
import io.reactivex.functions.Consumer

class DownloadProgressConsumer(val activity: Activity, listener: AiBaTryLookAdapter.DownloadProgressListener) : Consumer<KeyValue.ProgressValue?> {
    val listener : AiBaTryLookAdapter.DownloadProgressListener = listener

    override fun accept(t: KeyValue.ProgressValue?) {
        onDownloadProgress(t)
    }

    fun onDownloadProgress(download: KeyValue.ProgressValue?) {
        // Null progress values are dropped without notifying the listener.
        if (download != null) {
            val progress: Double = download.getDoubleValue()
            activity.runOnUiThread(ProgressRunnable(progress, this))
        }
    }

}
