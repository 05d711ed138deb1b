/*
 * A permission result handler for the test settings screen. Once the permission is granted it
 * opens the camera info activity; when another request is needed, it only shows a short
 * no-permission toast.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.widget.Toast;

import app.permissions.PermissionRequest;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity.ShowAllCameraInfoActivity;

public class PermissionResultCallback extends PermissionRequest.PermissionCallback {

    public final TestSettingActivity2 activity;

    public PermissionResultCallback(TestSettingActivity2 activity, PermissionRequest permissionRequest) {
        super(permissionRequest);
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        Intent intent = new Intent(activity, ShowAllCameraInfoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * No new request is made here; the user only sees the toast, and nothing else happens.
     */
    @Override
    public void requestAgain() {
        Toast.makeText(activity, R.string.no_permission, Toast.LENGTH_SHORT).show();
    }
}
