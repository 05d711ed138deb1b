/*
 * Handles each camera preview frame. The frame counts toward a rolling frame-rate estimate, may be
 * replaced by a fixed test or sample photo, and is checked against the preview aspect before its
 * bytes are wrapped in a PreviewFrameData. The live makeup controller then processes that frame.
 * In video mode the frame is first cropped to a centered 16:9 region. Timing listeners attached to
 * the frame report latency through CameraCtrl's subjects, and the throttled fps stream is
 * forwarded to CameraCtrl.
 */
package com.torletro.youcammakeup.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.clgpuimage.BeautyFilter;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.kernelctrl.DeveloperPaths;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.collect.Range;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl.PreviewFrameData;
import com.pf.makeupcam.utility.AspectRatio;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.pfcamera.PfCamera;

import com.pf.common.rx.ErrorHandler;

import w.Size2;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.timing.SpendTimer;

/**
 * Receives camera preview frames, optionally crops them, hands them on for makeup rendering
 * and measures the frame rate.
 */
public final class CameraPreviewCallback implements PfCamera.PreviewCallback {
    private static final String TAG = "CameraPreviewCallback";

    public final CameraCtrl cameraCtrl;
    public final float targetAspect;
    public final Range<Float> aspectRange;

    /**
     * Replacement NV21 frame, loaded on the first frame that needs it; when the load returns null
     * it is tried again on the next frame.
     */
    public byte[] cachedFrame;
    /**
     * Applies only to the next frame that reaches the try block, because the finally block clears
     * it after that frame.
     */
    public boolean renderEnabled = true;
    public final int previewWidth;
    public final int previewHeight;
    public int frameWidth;
    public int frameHeight;
    public final float previewAspect;
    /**
     * Lets a run of mismatched frames post only one layout update; each matching frame re-arms it.
     */
    public boolean needsRender = true;
    /**
     * Created through createIfEnabledMillis with the debug live-fps setting.
     */
    public final SpendTimer cropTrace = SpendTimer.createIfEnabledMillis(TestConfigHelper.getInstance().isDebugLiveFps(), "cropNV21");
    public final boolean useTestPhoto = TestConfigHelper.getInstance().isPhotoReplaceCamera();

    // Frame rate measurement
    public final Queue<Long> frameTimes = new LinkedList<>();
    /**
     * The call that brings this to zero records the start time, so the queue holds an entry
     * whenever updateFrameRate measures.
     */
    public int skipFrames = 3; // Skip some frames at the beginning
    public final PublishSubject<Float> fpsSubject = PublishSubject.create();


    public CameraPreviewCallback(CameraCtrl cameraCtrl, int previewWidth, int previewHeight) {
        this.cameraCtrl = cameraCtrl;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.previewAspect = (float) previewWidth / previewHeight;
        this.targetAspect = previewAspect;
        // Accept frames whose aspect ratio lies within 0.1 of the target
        this.aspectRange = Range.open(targetAspect - 0.1f, targetAspect + 0.1f);
        frameWidth = previewWidth;
        frameHeight = previewHeight;

        // Passes on only the first fps value in each 500 ms window, so the controller is not
        // called on every frame.
        fpsSubject.throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(cameraCtrl::sendZoomMessage2, ErrorHandler.DEFAULT);
    }

    /**
     * fps is the queue size divided by the time since the oldest entry. With 10 entries and the
     * oldest 300 ms old, 10 × 1e9 / 3e8 gives about 33.3 fps. The head is then dropped before
     * adding, so the queue never grows past 10.
     */
    public void updateFrameRate() {
        if (skipFrames > 0) {
            --skipFrames;
            if (skipFrames == 0) {
                frameTimes.add(System.nanoTime()); // Start
            }
            return;
        }

        long frameTime = System.nanoTime();
        long oldestFrameTime = frameTimes.peek();    // Looking at the head of the queue does not remove it
        float fps = (float) (frameTimes.size() * 1e9 / (frameTime - oldestFrameTime));
        if (frameTimes.size() == 10) {
            frameTimes.remove();
        }
        frameTimes.add(frameTime);
        fpsSubject.onNext(fps);
    }

    @Override
    public void onPreviewFrame(byte[] data, PfCamera camera) {
        // Runs before any early return, so frames dropped below still count toward the frame rate.
        updateFrameRate();

        long beginTime = System.currentTimeMillis();

        // When a replacement photo is used the camera bytes are ignored, and the test photo takes
        // precedence over the memory-dump sample.
        if (useTestPhoto) {
            if (cachedFrame == null) {
                cachedFrame = loadTestPhoto();
            }
            data = cachedFrame;
        } else if (MemoryDumper.INSTANCE.isEnabled()) {
            if (cachedFrame == null) {
                cachedFrame = loadSamplePhoto();
            }
            data = cachedFrame;
        }

        if (data == null) {
            return;
        }
        try {
            if (renderEnabled) {
                cameraCtrl.cameraView.setRenderFrameRateListener(cameraCtrl.pictureListener);
            }

            int frameWidth = cameraCtrl.cameraView.getGPUImage().getRenderer().getFrameWidth();
            int frameHeight = cameraCtrl.cameraView.getGPUImage().getRenderer().getFrameHeight();
            // The renderer's size is passed height first. On a mismatch the frame is dropped and
            // at most one layout update is scheduled.
            if (!cameraCtrl.isPreviewAspectMatch(aspectRange, frameHeight, frameWidth)) {
                scheduleReset();
                renderEnabled = false;
                return;
            }
            needsRender = true;

            cameraCtrl.captureController.updateState();
            // The timestamp is in microseconds only while recording or when a capture is
            // requested; otherwise it is -1.
            final PreviewFrameData frame = buildPreviewFrame(data, cameraCtrl.captureController.isRecording() || cameraCtrl.captureRequested ? System.nanoTime() / 1_000 : -1L);
            if (cameraCtrl.isVideoMode()) {
                // The crop hands the same array on as frame.data, so the cached replacement is
                // cloned to keep it unchanged for later frames.
                cropFrame(data == cachedFrame ? data.clone() : data, frame);
            }

            // Calculate frame latency
            final AtomicLong latency = new AtomicLong(-1);
            frame.processListener = new BeautyFilter.ProcessListener<BeautyFilter.Beautifier>() {
                public long startedAt;

                @Override
                public void onBeforeProcess(BeautyFilter.Beautifier beautifier) {
                    startedAt = System.currentTimeMillis();
                }

                @Override
                public void onAfterProcess(BeautyFilter.Beautifier beautifier) {
                    // Measured from beginTime, so it also includes loading a replacement photo and
                    // the crop.
                    long apiLevelMs = System.currentTimeMillis() - beginTime;
                    cameraCtrl.eventSubject.onNext(apiLevelMs);

                    long beautyModeMs = System.currentTimeMillis() - startedAt;
                    // Totals is published only when frameCallback has already stored the latency.
                    // Otherwise only the API-level time is sent.
                    if (latency.get() != -1) {
                        Totals timing = new Totals(apiLevelMs, beautyModeMs, latency.get());
                        cameraCtrl.beautyModeSubject.onNext(timing);
                    }
                }
            };

            frame.frameCallback = processedData -> {
                latency.set(System.currentTimeMillis() - beginTime);
            };

            cameraCtrl.getCameraController().getLiveCtrl().processFrame(frame);
        }
        catch (Throwable t) {
            Log.errorWithThrowable(TAG, "", t);
        } finally {
            // Cleared on every path, including the early returns inside the try, so renderEnabled
            // covers a single frame.
            renderEnabled = false;
        }
    }

    /**
     * Crops the NV21 data to a centered region of the given ratio. When the preview is wider than
     * the ratio the cut is horizontal; for example, a refWidth of 1280 from a 1440-wide preview
     * gives outOfX 160 and a startX from evenAlign(80, 1), with the reference height taken from
     * the top. Otherwise the cut is vertical in the same way.
     */
    public final void cropFrameForVideoMode(AspectRatio aspectRatio, byte[] data, PreviewFrameData frame) {
        final SpendTimer.TimerSection section = cropTrace.startLap();
        Size2 refSize = aspectRatio == AspectRatio.RATIO_16_TO_9 ? CameraViewBase.fit16To9(previewWidth, previewHeight) : CameraViewBase.fit4To3(previewWidth, previewHeight);
        int refWidth = refSize.getWidth();
        int refHeight = refSize.getHeight();
        float safeRatio = previewWidth / (float) previewHeight;
        Log.w(TAG, "cropFrameForVideoMode previewW: " + previewWidth + ", previewH: " + previewHeight + ", ratio: " + safeRatio);
        Rect roi;
        if (safeRatio > aspectRatio.getRatio()) {
            int outOfX = previewWidth - refWidth;
            int startX = CameraViewBase.evenAlign(outOfX / 2, 1);
            roi = new Rect(startX, 0, startX + refWidth, refHeight);
            Log.w(TAG, "cropFrameForVideoMode ratio > " + aspectRatio + ", roi: " + roi.left + ", " + roi.top + ", " + roi.right + ", " + roi.bottom);
        } else {
            int outOfY = previewHeight - refHeight;
            int startY = CameraViewBase.evenAlign(outOfY / 2, 1);
            roi = new Rect(0, startY, refWidth, startY + refHeight);
            Log.w(TAG, "cropFrameForVideoMode ratio <= " + aspectRatio + ", roi: " + roi.left + ", " + roi.top + ", " + roi.right + ", " + roi.bottom);
        }
        // Works on data itself; the frame then takes that same array with the roi's size in place
        // of the preview size.
        CameraUtils.cropNV21(data, previewWidth, previewHeight, roi);
        section.close();
        frame.data = data;
        frame.width = roi.width();
        frame.height = roi.height();
    }

    /**
     * Video mode always uses the 16:9 target.
     */
    public final void cropFrame(byte[] data, PreviewFrameData frame) {
        cropFrameForVideoMode(AspectRatio.RATIO_16_TO_9, data, frame);
    }

    /**
     * Uses the developer-directory photo when the file exists, else the bundled sample. The image
     * is rotated -90 degrees in auto mode or 90 otherwise, scaled to the preview size and
     * converted to NV21. Returns null when decoding gives no bitmap.
     */
    public final @Nullable byte[] loadTestPhoto() {
        String path = DeveloperPaths.DEVELOPER_DIR + "makeupcam_test_photo.jpg";
        File testPhoto = new File(path);
        Bitmap bitmap = testPhoto.exists() ?
                BitmapFactory.decodeFile(path) :
                AssetUtils.loadBitmapFromAssets("assets://sample/YouCamMakeup Sample-3.jpg");
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(cameraCtrl.autoModeActive ? -90 : 90);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Bitmap resized = Bitmap.createScaledBitmap(rotated, previewWidth, previewHeight, true);
            return CameraUtils.Nv21Converter.fromBitmap(resized.getWidth(), resized.getHeight(), resized);
        }
        return null;
    }

    /**
     * Same conversion as loadTestPhoto, but always from the bundled sample and always rotated 90
     * degrees.
     */
    public final @Nullable byte[] loadSamplePhoto() {
        Bitmap bitmap = AssetUtils.loadBitmapFromAssets("assets://sample/YouCamMakeup Sample-3.jpg");
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Bitmap resized = Bitmap.createScaledBitmap(rotated, previewWidth, previewHeight, true);
            return CameraUtils.Nv21Converter.fromBitmap(resized.getWidth(), resized.getHeight(), resized);
        }
        return null;
    }

    /**
     * Posted by scheduleReset, so the layout update runs through the controller's handler.
     */
    public final void notifyPreviewSize() {
        cameraCtrl.updatePreviewLayout(previewWidth, previewHeight);
    }

    @NonNull
    public final PreviewFrameData buildPreviewFrame(byte[] data, long nanotime) {
        PreviewFrameData frame = new PreviewFrameData();
        frame.data = data;
        frame.width = previewWidth;
        frame.height = previewHeight;
        frame.captureState = cameraCtrl.captureController.getStatus();
        frame.timestampUs = nanotime;
        frame.renderEnabled = renderEnabled;
        return frame;
    }

    public final void scheduleReset() {
        if (needsRender) {
            needsRender = false;
            cameraCtrl.handler.post(this::notifyPreviewSize);
        }
    }
}
