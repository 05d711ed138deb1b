/*
 * Holds one progress value and passes it to the consumer's listener when run.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode

class ProgressRunnable(val progress: Double, consumer: DownloadProgressConsumer) : Runnable {
    private val consumer: DownloadProgressConsumer = consumer

    override fun run() {
        consumer.listener.onProgress(progress)
    }

}
