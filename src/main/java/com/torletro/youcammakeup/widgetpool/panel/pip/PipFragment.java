package com.torletro.youcammakeup.widgetpool.panel.pip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.torletro.beautycircle.controller.activity.BaseWebShopActivity;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.unit.BusySession;

/**
 * The web shop's camera panel (CameraPanelUIControl): the app's live camera, CameraCtrl on the camera
 * screen's layout, in a fragment that fills the screen or floats scaled down (pip). Its lifecycle drives
 * the camera as CameraActivity's does; the panel resumes it, pauses it and hands it the screen's new
 * look or SKU intent.
 */
public class PipFragment extends Fragment {

    private CameraCtrl cameraCtrl;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_camera_look_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        BaseWebShopActivity activity = (BaseWebShopActivity) requireActivity();
        BaseFragmentActivity.Support host = activity.getSupport();
        BaseFragmentActivity.PurchaseHelper purchaseHelper = new BaseFragmentActivity.PurchaseHelper(activity) {
            @Override
            public BusySession createDefault() {
                return host.showBusyIndicator();
            }

            @Override
            public BusySession createWithTitle(long showDelayMillis, int labelResId) {
                return host.showBusyIndicatorFor(showDelayMillis, labelResId);
            }
        };
        GPUImageCameraView cameraView = view.findViewById(R.id.cameraGLSurfaceView);
        // Leaving the camera leaves the shop's camera panel: the screen's back handling.
        cameraCtrl = new CameraCtrl(activity, host, purchaseHelper, view, cameraView, activity::handleBack);
        cameraCtrl.onCreate();
        cameraView.getHolder().addCallback(cameraCtrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        cameraCtrl.onPauseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeCamera();
    }

    /** Starts the camera again when the panel shows it; only with the camera's permissions. */
    public void onResumeCamera() {
        if (cameraCtrl.hasRequiredPermissions()) {
            cameraCtrl.loadBenchmarkResult();
            cameraCtrl.onResumeCamera();
        }
    }

    @Override
    public void onPause() {
        cameraCtrl.onCaptureFinished();
        super.onPause();
    }

    @Override
    public void onStop() {
        cameraCtrl.onStopCamera();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        cameraCtrl.onSurfaceDestroyed();
        super.onDestroyView();
    }

    /** Full screen, or the floating window at the panel's scale, anchored at the bottom right. */
    public void updateLayout(boolean fullScreen, float scaleRatio, boolean animate) {
        View view = getView();
        if (view == null) {
            return;
        }
        float scale = fullScreen ? 1f : scaleRatio;
        view.setPivotX(view.getWidth());
        view.setPivotY(view.getHeight());
        view.animate().scaleX(scale).scaleY(scale).setDuration(animate ? 300 : 0);
    }

    /** The screen's intent now names another look or SKU: the camera applies it. */
    public void handleNewIntent() {
        cameraCtrl.handleLaunchIntent();
    }
}
