/*
 * Callback contract for the stages of a download: start, pause, resume, cancel, finish, failure,
 * and per-part progress delivered as a MultiPartTaskManager.DownloadResult.
 */
package com.pf.common.network;

import com.pf.common.downloader.MultiPartTaskManager;

public interface DownloadListener {

    /**
     * Shared listener whose every method does nothing, for use where a listener is required but no
     * reaction is wanted.
     */
    DownloadListener EMPTY = new DownloadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onError(Throwable t) {

        }

        @Override
        public void onPartProgress(MultiPartTaskManager.DownloadResult result) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFinish() {

        }
    };

    void onStart();

    void onPause();

    void onError(Throwable t);

    void onPartProgress(MultiPartTaskManager.DownloadResult result);

    void onResume();

    void onCancel();

    void onFinish();
}
