package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import app.preferences.AppSettings;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;

import w.Size2;

/**
 * The GPU benchmark screen. The camera screens start it for a result (request code 999) while no
 * benchmark has run. It runs the built LiveMakeupBenchmark on a GL surface, stores the measured
 * rate and the size it rendered at in AppSettings.BenchmarkSettings (which marks the benchmark as
 * run) and finishes with RESULT_OK. Leaving it before the end gives RESULT_CANCELED, and the
 * caller closes the camera.
 */
public class GpuBenchmarkActivity extends Activity {

    /** Which screen started the benchmark (the "TRIGGER_SOURCE" extra holds its ordinal). */
    public enum Source {
        CAMERA
    }

    /** A stored benchmark result as the camera applies it. */
    public static class BenchmarkConfig {
        public Size2 size;
        public float fps;
        public float videoFps;
        public float estimateFpsFront;
        public float estimateFpsBack;

        /** Builds a config from a benchmark that ran elsewhere (the cloud table's result). */
        public static final class Builder {
            private final BenchmarkConfig config = new BenchmarkConfig();

            public Builder setSize(Size2 size) {
                config.size = size;
                return this;
            }

            /** The CPU (photo) rate: CameraCtrl.applyBenchmarkResult stores fps as the CPU rate. */
            public Builder setCpuFps(float fps) {
                config.fps = fps;
                return this;
            }

            /** The GPU rate, stored as videoFps (applyBenchmarkResult's GPU argument). */
            public Builder setGpuFps(float fps) {
                config.videoFps = fps;
                return this;
            }

            public Builder setEstimateFpsFront(float fps) {
                config.estimateFpsFront = fps;
                return this;
            }

            public Builder setEstimateFpsBack(float fps) {
                config.estimateFpsBack = fps;
                return this;
            }

            public BenchmarkConfig build() {
                return config;
            }
        }
    }

    /** The size LiveMakeupBenchmark.measureGpuScore renders at. */
    private static final Size2 BENCHMARK_RESOLUTION = new Size2(1280, 720);

    private GLSurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new GLSurfaceView(this);
        setContentView(surfaceView);
        final LiveMakeupBenchmark benchmark = new LiveMakeupBenchmark(surfaceView, this::onScoreMeasured, null);
        benchmark.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
    }

    @Override
    protected void onPause() {
        surfaceView.onPause();
        super.onPause();
    }

    /** Called on the benchmark's thread; the scene measures the GPU only, so no CPU rate is stored. */
    private void onScoreMeasured(float score) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            AppSettings.BenchmarkSettings.saveGpuFps(score);
            AppSettings.BenchmarkSettings.saveBenchmarkFps(score);
            AppSettings.BenchmarkSettings.saveBenchmarkResolution(BENCHMARK_RESOLUTION);
            AppSettings.BenchmarkSettings.setHasRunGpuBenchmark(true);
            setResult(RESULT_OK);
            finish();
        });
    }
}
