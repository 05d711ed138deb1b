/*
 * Tracks the recording state of a GPU-buffer video encoder and forwards start, stop, flush and
 * release calls to the encoded filter it owns. configure must be called before start, because
 * start passes the stored encoder configuration to the filter. Status begins as UNKNOWN and moves
 * to START or STOP through start and stopRecording. resume restarts only from STOP, and reset
 * returns the status to UNKNOWN after stopping.
 */
package com.torletro.youperfect.video;

import com.torletro.youperfect.kernelctrl.gpuimage.PfGPUBufferToVideoEncodedFilter;

public class GpuBufferToVideoEncoder {
    public enum RecordingStatus {
        START,
        PAUSE,
        RESUME,
        STOP,
        UNKNOWN
    }

    /**
     * Null until configure runs, and start hands this value to the filter unchanged.
     */
    public PfGPUBufferToVideoEncodedFilter.EncoderConfig encodeConfig = null;
    public PfGPUBufferToVideoEncodedFilter videoEncodedFilter = new PfGPUBufferToVideoEncodedFilter();
    public RecordingStatus recordingStatus;

    public GpuBufferToVideoEncoder() {
        resetStatus();
    }

    public PfGPUBufferToVideoEncodedFilter getVideoEncodedFilter() {
        return videoEncodedFilter;
    }

    public void configure(String outputPath, int width, int height, int bitRate, int frameRate){
        encodeConfig = new PfGPUBufferToVideoEncodedFilter.EncoderConfigBuilder()
                .setOutputPath(outputPath)
                .setSize(width,height)
                .setBitRate(bitRate)
                .setFrameRate(frameRate)
                .build();
    }

    public void flush() {
        videoEncodedFilter.flush();
    }

    /**
     * Stops first, then marks the status UNKNOWN, so a later resume does nothing until start is
     * called directly.
     */
    public void reset() {
        stopRecording();
        resetStatus();
    }

    public void finish() {
        stopRecording();
    }

    public void resume() {
        // Only a stopped recorder restarts. PAUSE, UNKNOWN or START leave it unchanged.
        if (recordingStatus == RecordingStatus.STOP) {
            start();
        }
    }

    public void resetStatus() {
        recordingStatus = RecordingStatus.UNKNOWN;
    }

    public void release(){
        videoEncodedFilter.signalWriteDone();
    }

    public void setListener(PfGPUBufferToVideoEncodedFilter.ErrorListener listener) {
        videoEncodedFilter.setErrorListener(listener);
    }

    public final void start() {
        recordingStatus = RecordingStatus.START;
        videoEncodedFilter.startRecording(encodeConfig);
    }

    public final void stopRecording() {
        recordingStatus = RecordingStatus.STOP;
        videoEncodedFilter.stopRecording();
    }
}
