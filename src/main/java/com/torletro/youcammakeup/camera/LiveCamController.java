package com.torletro.youcammakeup.camera;

import com.pf.makeupcam.camera.LiveMakeupCtrl;

import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.makeupcam.camera.MakeupCameraCtrl;

import java.util.List;

import io.reactivex.Single;

/**
 * UI and state operations that live camera panels call on their host.
 */
public interface LiveCamController {
    void dismissPanel();

    YMKLiveCamEvent.Mode getMode();

    boolean isLiveCamEnabled();

    /** Turns the live makeup on the preview on or off (the setter of isLiveCamEnabled). */
    default void setMakeupEnabled(boolean enabled) {
        LiveMakeupCtrl.setLiveMakeupEnabled(enabled);
    }

    /** The look panel's list changed: the preview is drawn again. */
    default void updateLookPanel() {
        refreshView();
    }

    LiveCategoryCtrl.TabCategory getTabCategory();

    void setTabPosition(int tabPosition);

    boolean isMakeupPanelShown();

    boolean isVideoMode();

    void setLiveMode(boolean liveMode);

    /** The live mode setLiveMode last set (LookEffectItem draws the live border in it). */
    boolean isLiveMode();

    /** The camera was closed (CameraViewBase's hook). */
    void onCameraClosed();

    void applySku(SkuUnit sku, int position);

    void resetUi();

    void refreshView();

    boolean isCameraReady();

    void setGridVisible(boolean visible);

    void showMessage(CharSequence messageRes);

    void setOrientation(int degrees);

    void setTitle(String title);

    /**
     * Gives access to the underlying makeup camera controller.
     */
    MakeupCameraCtrl getCameraController();

    MakeupCameraCtrl getMakeupCtrl();

    Single<List<LiveCategoryCtrl.LiveCategory>> loadLiveCategories();

    void onSkuChanged(SkuUnit unit, int position);
}
