/*
 * Wraps a LiveRecordingFilter and tracks the recording state in a Status value. The start, pause,
 * resume and stop methods each set the status first and then call the matching filter method.
 * togglePauseResume chooses the next step from the current status. The encoding config set through
 * setFilterInfo is passed to the filter on start and supplies the path and size getters. A
 * StateListener set by setCallback hears about start and about stop through stop().
 */
package com.torletro.youcammakeup.video;

import com.torletro.clgpuimage.GLVertexConstants;

public final class RecordingCtrl {

    public interface StateListener {
        void onStart();
        void onStop();
    }

    public enum Status {
        START,
        PAUSE,
        RESUME,
        STOP,
        UNKNOWN;

        /**
         * Returns a new array on each call, so callers may change it.
         */
        public static Status[] all() {
            return new Status[]{START, PAUSE, RESUME, STOP, UNKNOWN};
        }

        public boolean isUnknown() {
            return (this == UNKNOWN);
        }

        /**
         * A paused, stopped or unknown recording is not active.
         */
        public boolean isActive() {
            return (this == START || this == RESUME);
        }
    }

    public final LiveRecordingFilter filter;
    public LiveRecordingFilter.EncodingConfig filterInfo;
    /**
     * Volatile so a status written on one thread is seen by readers on another.
     */
    public volatile Status status;
    public StateListener listener;

    public RecordingCtrl() {
        filter = new LiveRecordingFilter();
        // A new controller starts as UNKNOWN, so togglePauseResume does nothing until a stop sets
        // STOP.
        resetStatus();
    }

    public LiveRecordingFilter getFilter() {
        return filter;
    }

    public LiveRecordingFilter getOutput() {
        return filter;
    }

    public String getFilterName() {
        // Before a config is set, the path is empty and the width and height are -1.
        return filterInfo == null ? "" : filterInfo.getPath();
    }

    public int getFilterWidth() {
        return filterInfo == null ? -1 : filterInfo.getVideoWidth();
    }

    public int getFilterHeight() {
        return filterInfo == null ? -1 : filterInfo.getVideoHeight();
    }

    public Status getStatus() {
        return status;
    }

    public void stopPreview() {
        filter.stopPreview();
    }

    public void setFilterInfo(LiveRecordingFilter.EncodingConfig filterInfo) {
        this.filterInfo = filterInfo;
    }

    public boolean isRecordingReady() {
        return filter.isAudioRecording();
    }

    public void restart() {
        // Stops first, then sets UNKNOWN, so after a restart toggling has no effect until the
        // status becomes STOP again.
        stopRecording();
        resetStatus();
    }

    public void releaseFilter() {
        filter.onPreviewStarted();
    }

    public void stop() {
        stopRecording();
        // Only stop() notifies onStop; calling stopRecording directly, including through restart,
        // does not.
        if (listener!= null) {
            listener.onStop();
        }
    }

    public void togglePauseResume() {
        // STOP starts recording, START or RESUME pauses it, and PAUSE resumes it. UNKNOWN is left
        // unchanged.
        if (status == Status.STOP) {
            startRecording();
        } else if (status == Status.START || status == Status.RESUME) {
            pauseRecording();
        } else if (status == Status.PAUSE) {
            resumeRecording();
        }
    }

    public final void startRecording() {
        // The status is set before the filter call, so it reads START even if startRecording on
        // the filter throws.
        status = Status.START;
        filter.startRecording(filterInfo);
        // The listener is told after the filter has been asked to start.
        if (listener != null) {
            listener.onStart();
        }
    }

    public final void pauseRecording() {
        status = Status.PAUSE;
        filter.pauseRecording();
    }

    public final void resumeRecording() {
        status = Status.RESUME;
        filter.resumeRecording();
    }

    public final void stopRecording() {
        status = Status.STOP;
        filter.stopRecording();
    }

    public void resetStatus() {
        status = Status.UNKNOWN;
    }

    /**
     * The listener given here is set as the filter's error listener.
     */
    public void setProgressListener(LiveRecordingFilter.ErrorListener progressListener) {
        filter.setErrorListener(progressListener);
    }

    /**
     * The listener given here is set as the filter's time listener, not as the StateListener;
     * setCallback sets that one.
     */
    public void setStateListener(LiveRecordingFilter.TimeListener timeListener) {
        filter.setTimeListener(timeListener);
    }

    public void setCallback(StateListener l) {
        listener = l;
    }

    public void release() {
        filter.startLayerOne();
    }
}
