/*
 * Adapts the video navigator dialog for photo editing: after the base constructor runs, it rebinds
 * the capture button to start sharing and the home button to return home, marks the launching
 * intent for animation posting and sets the media type to "photo_edit".
 */
package com.torletro.youcammakeup.camera;

import android.app.Activity;
import android.view.View;

import com.torletro.youcammakeup.widgetpool.dialogs.SharePageDialog;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.multilayer.IntentLauncher;

public class PhotoEditCameraPage extends VideoNavigatorDialog {
    public PhotoEditCameraPage(Activity activity, boolean disableCameraCallBack) {
        super(activity, disableCameraCallBack);
        bindButtons2();

        IntentLauncher.markAnimationPosting(activity.getIntent());
        setMediaType("photo_edit");
    }

    /**
     * Runs after the base constructor, so these listeners replace any set earlier on the same
     * views, because a view keeps only one click listener.
     */
    public final void bindButtons2() {
        // Change the capture image button to share image
        View button = findViewById(R.id.captureButton);
        button.setBackgroundResource(R.drawable.image_selector_share_page_library_btn);
        button.setOnClickListener(this::onCaptureClicked);
        // Home button
        findViewById(R.id.homeButton).setOnClickListener(this::onHomeClicked);

    }

    public final void onCaptureClicked(View source) {
        SharePageDialog.startSharing(getActivity());
    }

    public final void onHomeClicked(View source){
        SharePageDialog.returnHome(getActivity());
    }
}
