/*
 * Shows camera debug figures in TextViews as Handler messages arrive: the message's what code
 * picks the view, and msg.obj carries the value, which is formatted into a labelled string.
 * Whether anything is shown is fixed when the handler is built, from TestConfigHelper's live-FPS
 * debug flag. When that flag is off, every message returns false, so the owning Handler's own
 * handleMessage receives it instead. All views are looked up once through CameraCtrl.findViewById
 * in the constructor.
 */
package com.torletro.youcammakeup.camera;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import util.LookPair;

/**
 * The handler for updating debug information TextView.
 * Use message
 * {@link #CAMERA_FPS},
 * {@link #CAMERA_VIDEO_SIZE}, {@link #CAMERA_ESTIMATED_FPS},
 * {@link #CAMERA_BIT_RATE}, {@link #CAMERA_CPU_BENCHMARK},
 * {@link #CAMERA_GPU_BENCHMARK}, {@link #CAMERA_PREVIEW_FPS} to update new value.
 * */
public class DebugInfoHandler implements Handler.Callback {
    /**
     * Message what codes; each case in handleMessage updates exactly one text view, with the value
     * read from msg.obj.
     */
    public static final int CAMERA_FPS = 1;
    public static final int CAMERA_VIDEO_SIZE = 2;
    public static final int CAMERA_ESTIMATED_FPS = 3;
    public static final int CAMERA_BIT_RATE = 4;
    public static final int CAMERA_CPU_BENCHMARK = 5;
    public static final int CAMERA_GPU_BENCHMARK = 6;
    public static final int CAMERA_PREVIEW_FPS = 7;
    public static final int FUN_STICKER_GUID = 8;
    public static final int YUV_TRACKING_TEXT = 9;

    public final TextView cameraFpsText;
    public final TextView previewSizeText;
    public final TextView estimatedFpsText;
    public final TextView videoBitRateText;
    public final TextView cpuBenchmarkText;
    public final TextView gpuBenchmarkText;
    public final TextView previewCallbackFpsText;
    public final TextView funStickerGuidText;
    public final TextView inferenceFpsText;
    public final TextView yuvTrackingText;
    
    /**
     * Null when disabled; it is only reached after handleMessage's enabled check.
     */
    public final DecimalFormat fpsFormat;
    public final boolean enabled;

    public DebugInfoHandler(
            @NonNull CameraCtrl cameraCtrl
    ) {
        this.enabled = TestConfigHelper.getInstance().isDebugLiveFps();
        if (enabled) {
            // Locale.US forces a dot as decimal separator and the pattern keeps one decimal place,
            // so 29.96 shows as "30.0" whatever the device locale.
            this.fpsFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        } else {
            this.fpsFormat = null;
        }

        // Filled once here, even when debug display is off, with whether DeviceInfo reports the
        // override as enabled; the view is not kept.
        TextView deviceEnableAITrackingTextView = cameraCtrl.findViewById(R.id.deviceEnableAITrackingTextView);
        deviceEnableAITrackingTextView.setText(String.format("Device enable AI Tracking: %s", DeviceInfo.isOverrideEnabled()));

        this.cameraFpsText = cameraCtrl.findViewById(R.id.cameraFpsTextView);
        this.previewCallbackFpsText = cameraCtrl.findViewById(R.id.previewCallbackFpsTextView);
        this.previewSizeText = cameraCtrl.findViewById(R.id.previewSizeTextView);
        this.estimatedFpsText = cameraCtrl.findViewById(R.id.estimatedFpsTextView);
        this.videoBitRateText = cameraCtrl.findViewById(R.id.videoBitRateTextView);
        this.cpuBenchmarkText = cameraCtrl.findViewById(R.id.cpuBenchmarkTextView);
        this.gpuBenchmarkText = cameraCtrl.findViewById(R.id.gpuBenchmarkTextView);
        this.funStickerGuidText = cameraCtrl.findViewById(R.id.funStickerGuidTextView);
        this.inferenceFpsText = cameraCtrl.findViewById(R.id.inferenceFpsTextView);
        this.yuvTrackingText = cameraCtrl.findViewById(R.id.YUVTrackingTextView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean handleMessage(Message msg) {
        if (!enabled) {
            return false;
        }

        switch (msg.what) {
            case CAMERA_FPS:
                // Expects a LookPair: first is formatted as FPS, and second is printed as is for
                // the inference rate.
                LookPair fpsPair = (LookPair) msg.obj;
                cameraFpsText.setText("FPS : " + fpsFormat.format(fpsPair.first));
                inferenceFpsText.setText("[Venus] Inference FPS: " + fpsPair.second);
                return true;

            case CAMERA_VIDEO_SIZE:
                Object videoSize = msg.obj;
                previewSizeText.setText("Preview Size : " + videoSize);
                return true;

            case CAMERA_ESTIMATED_FPS:
                Object estimatedFpsValue = msg.obj;
                // DecimalFormat.format(Object) accepts only a Number; any other payload throws
                // IllegalArgumentException.
                String estimatedFpsString = fpsFormat.format(estimatedFpsValue);
                estimatedFpsText.setText("Estimated FPS : " + estimatedFpsString);
                return true;

            case CAMERA_BIT_RATE:
                Object bitRateString = msg.obj;
                videoBitRateText.setText("Video Bit Rate : " + bitRateString);
                return true;

            case CAMERA_CPU_BENCHMARK:
                Object cpuBenchmark = msg.obj;
                cpuBenchmarkText.setText("CPU Benchmark : " + cpuBenchmark);
                return true;

            case CAMERA_GPU_BENCHMARK:
                Object gpuBenchmark = msg.obj;
                gpuBenchmarkText.setText("GPU Benchmark : " + gpuBenchmark);
                return true;

            case CAMERA_PREVIEW_FPS:
                // Same Number requirement as the estimated FPS case.
                String previewFPSValue = fpsFormat.format(msg.obj);
                previewCallbackFpsText.setText("PreviewCallbackFps : " + previewFPSValue);
                return true;

            case FUN_STICKER_GUID:
                Object guid = msg.obj;
                funStickerGuidText.setText("Fun Sticker GUID : " + guid);
                return true;

            case YUV_TRACKING_TEXT:
                Object time = msg.obj;
                // A payload of 12 shows as "YUV Tracking : 12ms".
                yuvTrackingText.setText("YUV Tracking : " + time + "ms");
                return true;

            // Unknown codes also return false so the Handler can process them.
            default:
                return false;
        }
    }
}
