/*
 * Collects what a camera-API-1 device reports through PfCamera.Parameters into one event. create()
 * wraps the private constructor, which turns the sizes, zoom, focus and metering limits and the
 * focal length into string parameters. save() sends the event. Each size list is flattened by
 * sizes() into one comma-separated string.
 */
package com.torletro.youcammakeup.clflurry.nospecdefine;

import androidx.annotation.NonNull;

import com.pf.pfcamera.PfCamera;
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report of what the camera (camera API 1) can do, sent once per facing: the facing and the
 * parameters the camera reports.
 */
public final class BenchmarkCameraOneHWCapability extends FlurryBaseEvent {

    private BenchmarkCameraOneHWCapability(boolean isFrontCamera, @NonNull PfCamera.Parameters parameters) {
        super("YMK_Benchmark_CameraOne_HW_Capability");
        Map<String, String> params = new HashMap<>();
        params.put("facing", isFrontCamera ? "front" : "back");
        params.put("preview_sizes", sizes(parameters.getSupportedPreviewSizes()));
        params.put("picture_sizes", sizes(parameters.getSupportedPictureSizes()));
        params.put("max_zoom", String.valueOf(parameters.getMaxZoom()));
        params.put("smooth_zoom", yesNo(parameters.isSmoothZoomSupported()));
        params.put("max_focus_areas", String.valueOf(parameters.getMaxNumFocusAreas()));
        params.put("max_metering_areas", String.valueOf(parameters.getMaxNumMeteringAreas()));
        params.put("focal_length", String.valueOf(parameters.getFocalLength()));
        finalizeParams(params);
    }

    public static BenchmarkCameraOneHWCapability create(boolean isFrontCamera, @NonNull PfCamera.Parameters parameters) {
        return new BenchmarkCameraOneHWCapability(isFrontCamera, parameters);
    }

    /** Sends the report. */
    public void save() {
        send();
    }

    /**
     * Writes each size as widthxheight with commas between entries, e.g. sizes 1920 by 1080 and
     * 1280 by 720 give "1920x1080,1280x720". A null or empty list gives an empty string.
     */
    private static String sizes(List<PfCamera.CameraSize> sizes) {
        StringBuilder builder = new StringBuilder();
        if (sizes != null) {
            for (PfCamera.CameraSize size : sizes) {
                // The comma goes before every entry except the first, so the result has no leading
                // or trailing comma.
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(size.width).append('x').append(size.height);
            }
        }
        return builder.toString();
    }
}
