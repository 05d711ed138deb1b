/*
 * Chooses a camera preview size and video bit rate, and measures GPU speed to inform that choice.
 * Selection is static and matches sizes by area, either to a target resolution or to
 * EncodingProfile entries that pass a score threshold. Ratio-filtered sizes are tried before the
 * rest, and 640x480's bit rate is the last fallback. An instance installs a BenchmarkRenderer on a
 * GLSurfaceView. start() runs a BenchmarkTask that shows the view, renders for 2.5 seconds off the
 * UI thread, hands the score to the listener and hides the view.
 */
package com.pf.makeupcam.utility;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.view.View;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.pfcamera.PfCamera.CameraSize;

import java.util.ArrayList;
import java.util.List;

public class LiveMakeupBenchmark {
    public static interface BenchmarkListener {
        void onScoreMeasured(float score);
    }

    /**
     * Immutable result of a selection: the chosen size, the encoding bit rate and fitRatio.
     * fitRatio holds the computed score when chooseBestScore matches a profile, and stays -1 on
     * every other path.
     */
    public static final class PreviewConfig {
        public final CameraSize size;
        public final float fitRatio;
        public final int bitRate;
        public PreviewConfig(PreviewConfigBuilder builder) {
            size = PreviewConfigBuilder.getSize(builder);
            fitRatio = PreviewConfigBuilder.getFitRatio(builder);
            bitRate = PreviewConfigBuilder.getBitRate(builder);
        }
        public static final class PreviewConfigBuilder {
            public CameraSize size;
            public float fitRatio = -1f;
            /**
             * Until a setter overrides them, the builder defaults to no size, a fitRatio of -1 and
             * 3,000,000 bits per second.
             */
            public int bitRate = 3000 * 1000;

            public PreviewConfigBuilder() {}
            /**
             * Copies all three fields so one can be changed afterwards, as chooseBestScore does
             * with the bit rate.
             */
            public PreviewConfigBuilder(PreviewConfig config) {
                size = config.size;
                fitRatio = config.fitRatio;
                bitRate = config.bitRate;
            }

            public PreviewConfig build() {
                return new PreviewConfig(this);
            }

            public PreviewConfigBuilder setFitRatio(float fitRatio) {
                this.fitRatio = fitRatio;
                return this;
            }

            public PreviewConfigBuilder setSize(CameraSize size) {
                this.size = size;
                return this;
            }

            public PreviewConfigBuilder setBitRate(int bitRate) {
                this.bitRate = bitRate;
                return this;
            }

            public static CameraSize getSize(final PreviewConfigBuilder builder) {
                return builder.size;
            }

            public static float getFitRatio(final PreviewConfigBuilder builder) {
                return builder.fitRatio;
            }

            public static int getBitRate(final PreviewConfigBuilder builder) {
                return builder.bitRate;
            }

        }

    }

    /** A camera's estimated preview rate, as CameraUtils.estimateBenchmark gives it. */
    public static final class Result {
        public final float estimatedFps;

        public Result(float estimatedFps) {
            this.estimatedFps = estimatedFps;
        }
    }

    /**
     * Declared from largest to smallest area, and PROFILES keeps this order, so the score-based
     * search tries the largest profile first.
     */
    public enum EncodingProfile {
        // perferred list
        PREVIEW_1920_1080(1920, 1080, 4000 * 1000),
        PREVIEW_1440_1080(1440, 1080, 4000 * 1000),
        PREVIEW_1280_960(1280, 960, 4000 * 1000),
        PREVIEW_1280_720(1280, 720, 3200 * 1000),
        PREVIEW_1024_768(1024, 768, 2800 * 1000),
        PREVIEW_1024_576(1024, 576, 2800 * 1000),
        PREVIEW_960_720(960, 720, 2400 * 1000),
        PREVIEW_800_600(800, 600, 2000 * 1000),
        PREVIEW_800_450(800, 450, 2000 * 1000),
        PREVIEW_640_480(640, 480, 1200 * 1000);

        public final int width;
        public final int height;
        public final int videoBitRate;

        EncodingProfile(int width, int height, int bitRate) {
            this.width = width;
            this.height = height;
            this.videoBitRate = bitRate;
        }
        public static EncodingProfile[] all() {
            return new EncodingProfile[]{
                PREVIEW_1920_1080,
                PREVIEW_1440_1080,
                PREVIEW_1280_960,
                PREVIEW_1280_720,
                PREVIEW_1024_768,
                PREVIEW_1024_576,
                PREVIEW_960_720,
                PREVIEW_800_600,
                PREVIEW_800_450,
                PREVIEW_640_480
            };
        }
    }

    public static final List<EncodingProfile> PROFILES = ImmutableList.<EncodingProfile>builder().add(EncodingProfile.values()).build();
    /**
     * The last entry of PROFILES, PREVIEW_640_480, supplies chooseBestScore's fallback area and
     * its 1,200,000 bit rate.
     */
    public static final EncodingProfile FALLBACK_PROFILE = PROFILES.get(PROFILES.size()-1);

    public final GLSurfaceView surfaceView;
    public final BenchmarkRenderer renderer;
    /**
     * Set true by the background task once the score is measured, and reset by start() and
     * onPreExecute.
     */
    public boolean finished;
    public final BenchmarkListener listener;

    public static PreviewConfig chooseByRatio(final AspectRatio ratio, List<Camera.Size> previewSizes, final int targetWidth, final int targetHeight, final boolean fitInTarget) {
        return chooseByRatioFromSizes(ratio, toPfSizes(previewSizes), targetWidth, targetHeight, fitInTarget);
    }

    public static PreviewConfig chooseBySize(List<Camera.Size> previewSizes, final int targetWidth, final int targetHeight, final boolean fitInTarget) {
        return chooseClosestProfile(toPfSizes(previewSizes), targetWidth, targetHeight, fitInTarget);
    }

    /**
     * The full list is copied first so the sizes the ratio filter dropped can be retried when no
     * matching-ratio size yields a config. The result is null only when both passes fail.
     */
    public static PreviewConfig chooseByRatioFromSizes(final AspectRatio ratio, List<CameraSize> previewSizes, final int targetWidth, final int targetHeight, final boolean fitInTarget) {
        List<CameraSize> otherSizes = new ArrayList<>(previewSizes);
        List<CameraSize> filteredList = CameraUtils.filterByRatio(previewSizes, ratio.getRatio());
        PreviewConfig config = chooseClosestProfile(filteredList, targetWidth, targetHeight, fitInTarget);
        if (config == null) {
            otherSizes.removeAll(filteredList);
            config = chooseClosestProfile(otherSizes, targetWidth, targetHeight, fitInTarget);
        }
        return config;
    }

    /**
     * Works in two passes by area. First, the size closest in area to the target wins, limited to
     * sizes no larger than the target when fitInTarget is set; ties keep the earlier size. Second,
     * the profile closest in area to that size supplies the bit rate. For example, target 1280x720
     * (921,600) with sizes 1920x1080, 1280x720 and 640x480 picks 1280x720 and PREVIEW_1280_720,
     * giving 3,200,000. An empty list returns null.
     */
    public static PreviewConfig chooseClosestProfile(List<CameraSize> filteredList, int targetWidth, int targetHeight, boolean fitInTarget) {
        PreviewConfig config = null;
        final int targetArea = targetWidth * targetHeight;
        int minProfileDiff = Integer.MAX_VALUE;
        int bestSizeDiff = Integer.MAX_VALUE;
        CameraSize bestProfileSize = null;
        EncodingProfile bestProfile = null;
        for (CameraSize size : filteredList) {
            int sizeArea = size.width * size.height;
            if (!fitInTarget || sizeArea <= targetArea) {
                int sizeDiff = Math.abs(targetArea - sizeArea);
                if (sizeDiff < bestSizeDiff) {
                    // closer to target resolution
                    bestSizeDiff = sizeDiff;
                    bestProfileSize = size;
                }
            }
        }
        // Reached when fitInTarget excludes every size. The list's last element is taken as is,
        // even if it is larger than the target.
        if (bestProfileSize == null && !CollectionUtils.isCollectionEmpty(filteredList)) {
            bestProfileSize = filteredList.get(filteredList.size() - 1);
        }

        if (bestProfileSize != null) {
            for (EncodingProfile profile : PROFILES) {
                int profileArea = profile.width * profile.height;
                int sizeArea = bestProfileSize.width * bestProfileSize.height;
                int profileDiff = Math.abs(sizeArea - profileArea);
                if (profileDiff < minProfileDiff) {
                    // closer to better profile parameters
                    bestProfile = profile;
                    minProfileDiff = profileDiff;

                    config = new PreviewConfig.PreviewConfigBuilder().setSize(bestProfileSize).setBitRate(bestProfile.videoBitRate).build();
                }
            }
        }
        return config;
    }

    /**
     * GLSurfaceView needs the GLES 2 client version set before setRenderer. After that, the
     * renderer is given the view.
     */
    public LiveMakeupBenchmark(GLSurfaceView surfaceView, BenchmarkListener listener, BenchmarkRenderer.RendererCallback callback) {
        this.surfaceView = surfaceView;
        this.listener = listener;

        this.surfaceView.setEGLContextClientVersion(2);
        renderer = new BenchmarkRenderer(callback);
        this.surfaceView.setRenderer(renderer);

        renderer.setSurfaceView(this.surfaceView);
    }

    public static PreviewConfig chooseByRatioAndScore(AspectRatio ratio, List<Camera.Size> previewSizes, float previewScore, float resolutionWeight, float requiredCpuGpuRatio) {
        return chooseByRatioScoreSizes(ratio, toPfSizes(previewSizes), previewScore, resolutionWeight, requiredCpuGpuRatio);
    }

    public static PreviewConfig chooseByScore(List<Camera.Size> previewSizes, float previewScore, float resolutionWeight, float requiredCpuGpuRatio) {
        return chooseBestScore(toPfSizes(previewSizes), previewScore, resolutionWeight, requiredCpuGpuRatio);
    }

    /**
     * Same two-pass scheme as chooseByRatioFromSizes, except that each pass uses the score-based
     * chooseBestScore.
     */
    public static PreviewConfig chooseByRatioScoreSizes(AspectRatio ratio, List<CameraSize> previewSizes, float previewScore, float resolutionWeight, float requiredCpuGpuRatio) {
        List<CameraSize> otherSizes = new ArrayList<>(previewSizes);
        List<CameraSize> filteredList = CameraUtils.filterByRatio(otherSizes, ratio.getRatio());
        PreviewConfig config = chooseBestScore(filteredList, previewScore, resolutionWeight, requiredCpuGpuRatio);
        if (config == null) {
            otherSizes.removeAll(filteredList);
            config = chooseBestScore(otherSizes, previewScore, resolutionWeight, requiredCpuGpuRatio);
        }
        return config;
    }

    /**
     * Profiles are tried largest first. The first one whose exact size is supported and passes the
     * threshold wins, taking its bit rate and keeping the score in fitRatio. Otherwise the size
     * closest in area to 640x480 (307,200) is chosen at 1,200,000; between 1280x720 and 720x480
     * (345,600), the latter wins. An empty list returns null.
     */
    public static PreviewConfig chooseBestScore(List<CameraSize> previewSizes, float previewScore, float resolutionWeight, float requiredCpuGpuRatio) {
        // try to find the best advantageous preview size first
        for (EncodingProfile profile : PROFILES) {
            PreviewConfig config = findScoredSize(previewSizes, profile.width, profile.height, previewScore, resolutionWeight, requiredCpuGpuRatio);
            if (config != null) {
                config = new PreviewConfig.PreviewConfigBuilder(config).setBitRate(profile.videoBitRate).build();
                return config;
            }
        }

        // can't find the best advantageous preview size, try to find the closest preview size as fallback
        int minDiff = Integer.MAX_VALUE;
        PreviewConfig bestConfig = null;
        for (CameraSize size : previewSizes) {
            int sizeArea = size.width * size.height;
            int diff = Math.abs(sizeArea - FALLBACK_PROFILE.width * FALLBACK_PROFILE.height);
            if (diff < minDiff) {
                bestConfig = new PreviewConfig.PreviewConfigBuilder().setSize(size).setBitRate(FALLBACK_PROFILE.videoBitRate).build();
                minDiff = diff;
            }
        }
        return bestConfig;
    }

    /**
     * Looks for a size exactly equal to width x height and scores it as previewScore *
     * resolutionWeight / area. For example, a score of 30 with weight 1,000,000 at 1280x720 gives
     * 30,000,000 / 921,600 ≈ 32.55, accepted when requiredCpuGpuRatio is at most that. Returns
     * null when no exact match passes.
     */
    public static PreviewConfig findScoredSize(List<CameraSize> previewSizes, int width, int height, float previewScore, float resolutionWeight, float requiredCpuGpuRatio) {
        for (int i = 0; i < previewSizes.size(); i++) {
            CameraSize size = previewSizes.get(i);
            if (size.width == width && size.height == height) {

                float previewAreaRatioWithCameraSize = (width * height);
                float scoredPreviewS = previewScore * resolutionWeight / previewAreaRatioWithCameraSize;
                if (scoredPreviewS >= requiredCpuGpuRatio) {
                    return new PreviewConfig.PreviewConfigBuilder().setSize(size).setFitRatio(scoredPreviewS).build();
                }
            }
        }
        return null;
    }

    /**
     * Blocks the calling thread for 2.5 seconds; start() reaches it through
     * BenchmarkTask.doInBackground, off the UI thread. For example, 150 frames scores 150 / 2.5 *
     * 0.35 = 21. An interruption is logged, and the score is still computed from the frames
     * counted so far over the full 2.5 seconds.
     */
    public final float measureGpuScore() {
        renderer.setRenderSize(1280, 720);
        renderer.startRendering();
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            Log.errorWithThrowable("LiveMakeupBenchmark", "CheckGPUPerformance", e);
        }
        // Rate over the 2.5 second run, weighted by 0.35.
        return renderer.getFrameCount() / (float)2.5 * 0.35f;
    }

    public boolean isFinished() { return finished; }

    /**
     * Runs on the thread pool executor instead of AsyncTask's serial default. finished is reset
     * first, so isFinished() reads false until the new score is in.
     */
    public void start() {
        finished = false;
        new BenchmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Copies each width and height into a CameraSize in the same order, and the input list must
     * not be null.
     */
    public static List<CameraSize> toPfSizes(List<Camera.Size> previewSizes) {
        List<CameraSize> sizes = new ArrayList<>();
        for (Camera.Size size : previewSizes) {
            sizes.add(new CameraSize(size.width, size.height));
        }
        return sizes;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and toggle the view's visibility around
     * the measurement. doInBackground measures on a worker thread, sets finished and calls the
     * listener from that thread, all before the view is hidden.
     */
    public class BenchmarkTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            surfaceView.setVisibility(View.VISIBLE);
            finished = false;
        }
        @Override
        public Void doInBackground(Void... params) {
            float score = measureGpuScore();
            finished = true;
            if (listener != null) {
                listener.onScoreMeasured(score);
            }
            return null;
        }
        @Override
        public void onPostExecute(Void result) {
            surfaceView.setVisibility(View.GONE);
        }
    }

}
