/*
 * Builds a benchmark analytics event from the device manufacturer and model plus measured GPU and
 * CPU frame rates. Callers get a BenchmarkBuilder from newBuilder, set both rates, then call send,
 * which reports the lower rate as min_fps. The event puts "ver" first and then adds all of the
 * builder's entries.
 */
package com.torletro.youcammakeup.clflurry;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public final class BenchmarkResultEvent extends FlurryBaseEvent {

    private static final String EVENT_NAME = "YMK_BENCHMARK_RESULT";

    public BenchmarkResultEvent(BenchmarkBuilder builder) {
        super(EVENT_NAME);

        Map<String, String> param = new HashMap<>();
        param.put("ver", "1");
        param.putAll(BenchmarkBuilder.getParams(builder));
        finalizeParams(param);
    }

    public static final class BenchmarkBuilder {
        public final Map<String, String> params = new HashMap<>();
        /**
         * -1 marks an unset rate. Because send rejects any negative value, a negative measured
         * rate also blocks sending.
         */
        public float gpuFps = -1f;
        public float cpuFps = -1f;

        public BenchmarkBuilder() {
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("model", Build.MODEL);
        }

        public static Map<String, String> getParams(BenchmarkBuilder builder) {
            return builder.params;
        }

        public BenchmarkBuilder setGpuFps(float fps) {
            gpuFps = fps;
            params.put("gpu_fps", Float.toString(fps));
            return this;
        }

        public BenchmarkBuilder setCpuFps(float fps) {
            cpuFps = fps;
            params.put("cpu_fps", Float.toString(fps));
            return this;
        }

        public void send() {
            // Example: gpu 30.0 and cpu 24.5 give min_fps "24.5". If either setter was never
            // called, nothing is sent.
            if (gpuFps < 0f || cpuFps < 0f) return;
            float minFps = Math.min(gpuFps, cpuFps);
            params.put("min_fps", Float.toString(minFps));
            new BenchmarkResultEvent(this).send();
        }
    }

    public static BenchmarkBuilder newBuilder() {
        return new BenchmarkBuilder();
    }
}
