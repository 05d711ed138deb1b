package com.torletro.youcammakeup.camera;

/**
 * The processing times of one live camera frame, in milliseconds: the whole frame, its GPU part and
 * its CPU part. {@link ProcessingTimeCollector} averages a window of them.
 */
public final class ProcessingSample {
    public float processingTime;
    public float gpuProcessingTime;
    public float cpuProcessingTime;

    @Override
    public String toString() {
        return "processingTime=" + processingTime + ", gpuProcessingTime=" + gpuProcessingTime
                + ", cpuProcessingTime=" + cpuProcessingTime;
    }
}
