/*
 * Handles a tap on the live camera's single view by opening the library picker in edit mode.
 * Before launching, it logs the tap and points the shared StatusManager at the camera's previous
 * bucket and last frame. It then builds the picker intent from the camera activity's own extras
 * plus picker options, an optional template from the current live setting, and a back target
 * leading to CameraActivity. The event source written to the picker intent depends on
 * cameraCtrl.isBusy.
 */
package com.torletro.youcammakeup.camera;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.clflurry.CrossPromote;
import com.torletro.youcammakeup.clflurry.YMKHairCamEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKResultPageEvent;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKPrimitiveData;

/**
 * The listener for click on single view in live cam
 */
public final class CameraSingleViewClickListener implements View.OnClickListener {
    /**
     * Supplies the activity, mode, frame ids and flags read on each click.
     */
    public final CameraCtrl cameraCtrl;

    public CameraSingleViewClickListener(@NonNull CameraCtrl cameraCtrl) {
        this.cameraCtrl = cameraCtrl;
    }

    @Override
    public void onClick(final View view) {
        YMKResultPageEvent.setSource(YMKResultPageEvent.Source.LIVE_CAM);
        // Written before the extras are copied below, so the picker intent inherits this source
        // too.
        YMKLiveCamEvent.Source.SINGLE_VIEW.putToIntent(cameraCtrl.activity.getIntent());
        cameraCtrl.logEvent(new YMKLiveCamEvent(
                YMKLiveCamEvent.Operation.SINGLE_VIEW,
                cameraCtrl.getMode(),
                cameraCtrl.getTabCategory()));

        // The picker opens on the album of the last saved picture (its bucket, read with lastFrameId).
        StatusManager.getSharedInstance().setActiveSession(cameraCtrl.previousBucketId);
        StatusManager.getSharedInstance().setImageIdWithOwner(cameraCtrl.lastFrameId, CameraCtrl.SESSION_ID);

        final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView", true);
        Intent intent = new Intent(cameraCtrl.activity, LibraryPickerActivity.class);
        // Copies every extra of the camera's launch intent; the back-target key copied here is
        // replaced further down.
        intent.putExtras(cameraCtrl.activity.getIntent());
        intent.putExtra("LibraryPickerActivity_STATE", state);
        // The zoom view is requested only in photo mode.
        intent.putExtra("ShowZoomView",!cameraCtrl.isVideoMode());
        intent.putExtra("picker_query_type", cameraCtrl.getQueryType(cameraCtrl.isVideoMode()));

        CrossPromote.logSource(cameraCtrl.isVideoMode() ? CrossPromote.LibraryPickerSource.LIVE_CAM_VIDEO : CrossPromote.LibraryPickerSource.LIVE_CAM_PHOTO);

        // A template is attached only when the current live setting's align mode is not NONE; it
        // is built as a LOOKS entry from that setting's version and file name.
        if (YMKPrimitiveData.Payload2.NONE != LiveSettingCtrl.getCurrent().getAlignMode()) {
            DownloadUseUtils.setTemplateUsed(false);
            DownloadUseUtils.UseTemplate templateUsed = new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                    .setMakeupMode(MakeupMode.LOOKS)
                    .setBeautyMode(BeautyMode.UNDEFINED)
                    .setVersion(LiveSettingCtrl.getCurrent().getVersion())
                    .setFileName(LiveSettingCtrl.getCurrent().getFileName())
                    .build();
            intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", templateUsed);
        }

        intent.putExtra("IS_FROM_CAMERA_AND_PICKER_TO_EDIT", true);

        // The picker's back target reopens CameraActivity with its current settings kept. Any back
        // target the camera itself received is nested inside it, so the chain back is preserved.
        String INTENT_KEY = cameraCtrl.activity.getResources().getString(R.string.BACK_TARGET_INTENT);
        Intent targetIntent = new Intent(cameraCtrl.activity, CameraActivity.class);
        targetIntent.putExtra("KEEP_CURRENT_SETTING", true);
        Intent backTargetIntent = cameraCtrl.activity.getIntent().getParcelableExtra(INTENT_KEY);
        if (backTargetIntent != null) {
            targetIntent.putExtra(INTENT_KEY, backTargetIntent);
        }
        intent.putExtra(INTENT_KEY, targetIntent);

        // Picks which source, hair-cam or live-cam, is stored on the picker intent and set as the
        // current one.
        if (cameraCtrl.isBusy) {
            YMKHairCamEvent.Source.SINGLE_VIEW.writeTo(intent);
            YMKHairCamEvent.setSource(YMKHairCamEvent.Source.SINGLE_VIEW);
        } else {
            YMKLiveCamEvent.Source.SINGLE_VIEW.putToIntent(intent);
            YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.SINGLE_VIEW);
        }

        cameraCtrl.activity.startActivity(intent);
    }
}
