package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.View;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.TestConfigHelper;
import com.pf.common.check.NonNullChecks;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.CameraUtility;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import widget.dialogs.AlertDialog;

/**
 * Camera preview size picker. The list is rebuilt from the camera on every click.
 */
class TestSettingActivity$24 implements View.OnClickListener {
    List<String> previewSizes;
    final TestSettingActivity activity;
    int selectedPreviewIndex;

    TestSettingActivity$24(final TestSettingActivity activity) {
        this.activity = activity;
        selectedPreviewIndex = -1;
    }
    
    /**
     * If the stored size is not in the list, the index stays at -1 and the shift below makes it 0,
     * so "Disabled" is selected. A stored 0x0 ends up the same way.
     */
    private void loadPreviewSizes() {
        selectedPreviewIndex = -1;
        previewSizes = new ArrayList<>();
        final List<Point> pointSizes = toPoints(getSupportedPreviewSizes2());
        for (int i = 0; i < pointSizes.size(); ++i) {
            final Point point = pointSizes.get(i);
            previewSizes.add(String.format(Locale.US, "%dx%d", point.x, point.y));
            if (point.x == TestConfigHelper.getInstance().getCameraPreviewWidth() && point.y == TestConfigHelper.getInstance().getCameraPreviewHeight()) {
                selectedPreviewIndex = i;
            }
        }
        // Shift by one for the leading "Disabled" entry.
        ++selectedPreviewIndex;
        previewSizes.add(0, "Disabled");
    }
    
    private Iterable<Camera.Size> getSupportedPreviewSizes2() {
        // Opens the camera that findCameraId(1) returns only to read its preview sizes, then
        // releases it. Any failure gives an empty list, so only "Disabled" is offered.
        final int cameraId = CameraUtility.findCameraId(1);
        Camera open = null;
        try {
            open = Camera.open(cameraId);
            return open.getParameters().getSupportedPreviewSizes();
        }
        catch (Throwable t) {
            Log.e("TestSettingActivity", "onCameraPreviewSizeClick", t);
            return Collections.emptyList();
        }
        finally {
            if (open != null) {
                try {
                    open.release();
                }
                catch (Exception ex) {
                    Log.e("TestSettingActivity", "onCameraPreviewSizeClick::release", ex);
                }
            }
        }
    }
    
    // Keeps only the sizes that match an encoding profile.
    private List<Point> toPoints(final Iterable<Camera.Size> iterable) {
        // Point equality is by x and y, so for example 1280x720 is kept only if some encoding
        // profile is also 1280x720. The order from the camera is kept.
        return FluentIterable.from(iterable).transform(size -> toPoint(size)).filter(Predicates.in(this.profilePoints())).toList();
    }
    
    private static Point toPoint(final Camera.Size size) {
        NonNullChecks.requireNonNull(size);
        return new Point(size.width, size.height);
    }
    
    private Collection<Point> profilePoints() {
        return FluentIterable.from(LiveMakeupBenchmark.EncodingProfile.values()).transform(profile -> profileToPoint(profile)).toSet();
    }
    
    private static Point profileToPoint(final LiveMakeupBenchmark.EncodingProfile profile) {
        NonNullChecks.requireNonNull(profile);
        return new Point(profile.width, profile.height);
    }
    
    @Override
    public void onClick(final View view) {
        this.loadPreviewSizes();
        new AlertDialog.AlertDialogBuilder(this.activity)
                .singleChoiceItems(this.previewSizes, this.selectedPreviewIndex, new TestSettingActivity$24$1(this, view))
                .title(R.string.test_setting_camera_preview_size)
                .show();
    }
}
