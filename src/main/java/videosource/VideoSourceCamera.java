/*
 * Stands in for a camera by decoding a test video file from app storage and passing each decoded
 * frame to the registered preview callback. startPreview runs the FrameGenerator on an RxJava io
 * thread; its listener paces frames to the video's frame duration, records the frame number, and
 * restarts decoding at end of stream, so playback loops until release stops it. mLock guards the
 * preview callback and the whole delivery of a frame, so setPreviewCallback and getParameters wait
 * while a frame is paced or delivered. The parameter view reports the video's own size and frame
 * rate, and every setter leaves it unchanged.
 */
package videosource;

import android.graphics.Point;
import android.graphics.Rect;

import app.context.PfCommon;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;
import video.frame.FrameGenerator;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fake camera that feeds frames decoded from a test video file.
 */
public final class VideoSourceCamera implements PfCamera {
    private static final String TAG = "PfVideoSourceCamera";
    /**
     * Resolved once at class load, so PfCommon.getContext() is called when this class is first
     * used.
     */
    public static final File testDir = new File(
            PfCommon.getContext().getExternalFilesDir(null),
            "CameraTestWatcher");
    /**
     * The test video read by open, createCameraDescriptor and the frame generator; open throws if
     * it is missing.
     */
    public static final File videoFile = new File(testDir, "ymk_camera_video.mp4");

    /**
     * Guards previewCallback and the whole frame delivery, including the pacing sleep.
     */
    public final Object mLock = new Object();

    public PreviewCallback previewCallback;
    /**
     * Time the previous frame was handed to the callback; 0 means none yet, so the first frame is
     * delivered without waiting.
     */
    public volatile long lastFrameNanos;

    /**
     * Holds the number of the latest delivered frame, overwritten on each frame rather than
     * incremented.
     */
    public final AtomicInteger frameCounter = new AtomicInteger(0);

    public final FrameGenerator videoSource = new FrameGenerator.Builder().setFile(videoFile)
            .setListener(new FrameGenerator.Listener() {
                @Override
                public void onFrame(byte[] frame, int frameNumber) {
                    synchronized (mLock) {
                        // Frames decoded while no callback is set are skipped, and lastFrameNanos
                        // stays unchanged for them.
                        if (previewCallback != null) {
                            if (lastFrameNanos != 0) {
                                long elapsedNs = System.nanoTime() - lastFrameNanos;
                                // Example: with a frame duration of 33,333,333 ns and 10,000,000
                                // ns elapsed since the last frame, the thread sleeps 23,333,333 ns
                                // before delivering.
                                if (elapsedNs < videoSource.getMetadata().frameDurationNanos) {
                                    try {
                                        // Wait out the rest of the frame duration.
                                        Log.debug(TAG, "sleep:" +
                                            (videoSource.getMetadata().frameDurationNanos - elapsedNs));
                                        // The sleep holds mLock, so setPreviewCallback and
                                        // getParameters block for its length; an interrupt only
                                        // ends the wait early, and the frame is still delivered.
                                        TimeUnit.NANOSECONDS.sleep(
                                            videoSource.getMetadata().frameDurationNanos - elapsedNs);
                                    } catch (InterruptedException e) {
                                        // ignore
                                    }
                                }
                            }
                            frameCounter.set(frameNumber);
                            // Stamped before the callback runs, so time spent in onPreviewFrame
                            // counts toward the next frame's interval.
                            lastFrameNanos = System.nanoTime();
                            previewCallback.onPreviewFrame(frame, VideoSourceCamera.this);
                        }
                    }
                }

                @Override
                public void onError(Throwable error) {

                }

                @Override
                public void onEndOfStream() {
                    // Start decoding again when the video ends.
                    startPreview();
                }

                @Override
                public void onShutdown() {

                }
            }).build();

    /**
     * Describes a front-facing camera whose orientation is the rotation read from the video file's
     * metadata; a failure while building CameraInfo is rethrown wrapped by ExceptionUtils.
     */
    public static CameraInfo createCameraDescriptor(final String unityCveCameraId) {
        final FrameGenerator.VideoMetadata metadata = new FrameGenerator.VideoMetadata(videoFile);
        try {
            return new CameraInfo(PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT,
                    metadata.rotation);
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /** Creates a camera that plays the test video.
     * @param unityCameraId not used.
     * @return Fake Camera.
     */
    public static VideoSourceCamera open(final PfCameraFactory.CameraFacing unityCameraId) {
        Log.debug(TAG, "openCamera");
        // Fails fast when the test video is absent, before any camera or decoder is created.
        if (!videoFile.exists()) {
            throw new RuntimeException("File " + videoFile.getAbsolutePath() + " does not exist!");
        }

        // Each call returns a fresh camera with its own frame generator, lock and counters.
        return new VideoSourceCamera();
    }

    @Override
    public void open() {
    }

    @Override
    public void startPreview() {
        Log.debug(TAG, "startPreview");
        // The subscription is not kept; each call, including the one made at end of stream, starts
        // a new decode on the io scheduler.
        videoSource.startDecoding()
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void startFocus(final boolean isDark, Rect rect,
            Point previewSize, int displayOrientation, FocusStateCallback callback) {
    }

    @Override
    public void setPreviewTexture(SurfaceTextureHolder previewTextureHolder) {
    }

    @Override
    public void stopPreview() {

    }

    @Override
    public void setAutoFocusCallback(AutoFocusCallback autoFocusCallback) {
    }

    @Override
    public Parameters getParameters() {
        // Taken under mLock, so it waits for any frame being paced or delivered.
        synchronized (mLock) {
            try {
                // Each call makes a new view that reads the video metadata through this camera
                // when asked.
                return new VideoSourceParameters(this);
            } catch (Throwable e) {
                throw ExceptionUtils.wrap(e);
            }
        }
    }

    @Override
    public void release() {
        // Stops the frame generator only; the preview callback and frame counters keep their
        // values.
        videoSource.stopDecoding();
    }

    @Override
    public void cancelAutoFocus() {
    }

    @Override
    public void setParameters(Parameters params) {
    }

    @Override
    public void setDisplayOrientation(int result) {
    }

    @Override
    public void setPreviewCallback(PreviewCallback previewCallback) {
        Log.debug(TAG, "setPreviewCallback");
        synchronized (mLock) {
            // Swapped under mLock, so a frame already being delivered finishes with the previous
            // callback; setting null stops delivery.
            this.previewCallback = previewCallback;
        }
    }

    @Override
    public void setPictureCallback(PictureCallback pictureCallback) {
    }

    @Override
    public void takePicture(PictureCallback pictureCallback) {
        // Only forwards the callback to setPictureCallback.
        setPictureCallback(pictureCallback);
    }

    @Override
    public PfCameraFactory.CameraLibrary getLibrary() {
        return PfCameraFactory.CameraLibrary.CAMERA_VIDEO_SOURCE;
    }


    /**
     * Parameter view backed by the owning camera: sizes and frame rate come from its video
     * metadata, other getters return fixed values, and setters change nothing.
     */
    public static final class VideoSourceParameters implements Parameters {
        public final VideoSourceCamera owner;

        public VideoSourceParameters(final VideoSourceCamera owner) {
            this.owner = owner;
        }

        @Override
        public int getMaxExposureCompensation() {
            return 1;
        }

        @Override
        public int getExposureCompensation() {
            return 1;
        }

        @Override
        public void setExposureCompensation(int value) {

        }

        @Override
        public int getFrameRate() {
            return 0;
        }

        @Override
        public float getFocalLength() {
            return 1f;
        }

        @Override
        public void setPreviewFpsRange(int min, int max) {

        }

        @Override
        public int getMaxZoom() {
            return 0;
        }

        @Override
        public int getZoom() {
            return 0;
        }

        @Override
        public void setZoom(int step) {

        }

        @Override
        public boolean isSmoothZoomSupported() {
            return false;
        }

        @Override
        public void setPreviewSize(int fakeWidth, int fakeHeight) {

        }

        @Override
        public CameraSize getPreviewSize() {
            // Preview and picture sizes are both the decoded video's width and height, whatever
            // setPreviewSize or setPictureSize received.
            return new CameraSize(owner.videoSource.getMetadata().width,
                    owner.videoSource.getMetadata().height);
        }

        @Override
        public void setPictureSize(int width, int height) {

        }

        @Override
        public CameraSize getPictureSize() {
            return new CameraSize(owner.videoSource.getMetadata().width,
                    owner.videoSource.getMetadata().height);
        }

        @Override
        public List<CameraSize> getSupportedPreviewSizes() {
            // The supported size lists each hold exactly one entry, the video's own size.
            return Arrays.asList(new CameraSize(owner.videoSource.getMetadata().width,
                    owner.videoSource.getMetadata().height));
        }

        @Override
        public List<CameraSize> getSupportedPictureSizes() {
            return Arrays.asList(new CameraSize(owner.videoSource.getMetadata().width,
                    owner.videoSource.getMetadata().height));
        }

        @Override
        public int getRotation() {
            return 1;
        }

        @Override
        public void setPreviewFormat(int format) {

        }

        @Override
        public List<Integer> getSupportedPreviewFormats() {
            return Arrays.asList(1);
        }

        @Override
        public void setFlashMode(String flashlightMode) {

        }

        @Override
        public String getFlashMode() {
            // Flash and focus modes report one placeholder value, "n/a", matching their one-entry
            // supported lists.
            return "n/a";
        }

        @Override
        public List<String> getSupportedFlashModes() {
            return Arrays.asList("n/a");
        }

        @Override
        public void setFocusMode(String focusMode) {

        }

        @Override
        public String getFocusMode() {
            return "n/a";
        }

        @Override
        public List<String> getSupportedFocusModes() {
            return Arrays.asList("n/a");
        }

        @Override
        public void setFocusAreas(List<FocusArea> focusAreas) {

        }

        @Override
        public List<FocusArea> getFocusAreas() {
            // No focus areas are kept; callers get null rather than an empty list, and
            // getMeteringAreas returns the same null.
            return null;
        }

        @Override
        public void setMeteringAreas(List<FocusArea> meteringAreas) {
            // Delegates to setFocusAreas, so metering areas are dropped the same way.
            setFocusAreas(meteringAreas);
        }

        @Override
        public List<FocusArea> getMeteringAreas() {
            return getFocusAreas();
        }

        @Override
        public int getMaxNumDetectedFaces() {
            return 0;
        }

        @Override
        public int getMinExposureCompensation() {
            return 1;
        }

        @Override
        public float getExposureCompensationStep() {
            return 1f;
        }

        @Override
        public List<Integer> getZoomRatios() {
            // One zoom level (getMaxZoom() is 0) at 1x.
            return Arrays.asList(100);
        }

        @Override
        public int getMaxNumFocusAreas() {
            return 1;
        }

        @Override
        public int getMaxNumMeteringAreas() {
            return 1;
        }

        @Override
        public List<int[]> getSupportedPreviewFpsRanges() {
            // One range whose minimum and maximum both equal the video's fps.
            int[] array = new int[2];
            array[0] = owner.videoSource.getMetadata().fps;
            array[1] = owner.videoSource.getMetadata().fps;
            // Arrays.asList does not spread an int array, so this yields a one-element List<int[]>
            // holding that range.
            return Arrays.asList(array);
        }
    }
}
