/*
 * Each subclass must supply the abstract lifecycle calls, stopCamera, the capture state,
 * permissions, back and key-down handling, the fun sticker and the shopping cart widget. As an
 * abstract SurfaceHolder.Callback, this class also leaves the surface callbacks to its subclasses.
 * Every other hook returns null, false or an empty list, or does nothing. Three defaults pass
 * through to another hook: getTabCategory, getCategories and getLiveCamMode. Overriding their
 * targets therefore changes those callers too. computeCropRect is static and needs no controller.
 */
package com.torletro.youcammakeup.camera;

import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.ymk.template.FunStickerTemplate;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.youcammakeup.camera.LiveCategoryCtrl;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import java.util.Collections;
import java.util.List;

/**
 * The base of the live camera screens' controllers (live camera, picture-in-picture camera, video
 * consultation camera): the screen's lifecycle and the preview surface, and the hooks the screens
 * override. Hooks that only some screens have do nothing here.
 */
public abstract class BaseCameraCtrl implements SurfaceHolder.Callback {
    /**
     * The centred part of a frame of the given size whose height/width ratio is {@code cropAspect};
     * {@code frameAspect} is the frame's own height/width ratio. Left and top are even, as NV21
     * crops need.
     */
    public static Rect computeCropRect(int width, int height, float frameAspect, float cropAspect) {
        // The crop starts as the whole frame; only one side is shrunk, and the other keeps its
        // full length.
        int cropWidth = width;
        int cropHeight = height;
        // frameAspect, as passed, picks the side: a frame taller than the crop keeps its width and
        // shrinks its height. For example, 1080x1920 with frameAspect 1.778 and cropAspect 1.333
        // gives a cropHeight of round(1080 × 1.333) = 1440.
        if (frameAspect > cropAspect) {
            cropHeight = Math.round(width * cropAspect) & ~1;
        } else {
            // For example, 1920x1080 with frameAspect 0.5625 and cropAspect 1.0 gives a cropWidth
            // of 1080; & ~1 clears the low bit, so an odd 1081 would become 1080.
            cropWidth = Math.round(height / cropAspect) & ~1;
        }
        // Half of what is cut off, rounded down to even: the first example gives top 240 and
        // Rect(0, 240, 1080, 1680), and the second gives left 420 and Rect(420, 0, 1500, 1080).
        int left = ((width - cropWidth) / 2) & ~1;
        int top = ((height - cropHeight) / 2) & ~1;
        // Right and bottom are left and top plus the size, so the rect keeps the even size
        // computed above.
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * The lifecycle calls are abstract, so each subclass forwards the screen's events itself; this
     * class adds nothing around them.
     */
    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onNewIntent();

    public abstract void onStop();

    public abstract void onDestroy();

    /**
     * Does nothing unless a subclass overrides it, like the other void hooks here.
     */
    public void checkGpuBenchmark() {
    }

    public abstract void stopCamera();

    /**
     * Null by default; getLiveCamMode returns this value unless that method is overridden itself.
     */
    public YMKLiveCamEvent.Mode getEventMode() {
        return null;
    }

    public LiveCategoryCtrl.TabCategory getTabCategory() {
        // Delegates, so a subclass that overrides only getSelectedTabCategory changes both
        // getters.
        return getSelectedTabCategory();
    }

    public MakeupCameraCtrl getEffectCtrl() {
        return null;
    }

    public abstract ShoppingCartWidget getShoppingCartWidget();

    public void selectCategory(LiveCategoryCtrl.LiveCategory category) {
    }

    public List<LiveCategoryCtrl.LiveCategory> getCategories() {
        // Returns getLiveCategories, which is an empty list by default.
        return getLiveCategories();
    }

    public LiveCategoryCtrl.LiveCategory getCurrentCategory() {
        return null;
    }

    /**
     * The boolean queries here default to false, so a screen counts as not wide, without capture
     * support and not recording unless its subclass says otherwise.
     */
    public boolean isWideAspectRatio() {
        return false;
    }

    /**
     * The applying-effect hooks keep no count here; a subclass that tracks applying effects must
     * override both so that they stay paired.
     */
    public void increaseApplyingEffectCount() {
    }

    public void reduceApplyingEffectCount() {
    }

    public abstract ListenableFuture<FunStickerTemplate> applyFunSticker(FunStickerTemplate template);

    public boolean isCaptureSupported() {
        return false;
    }

    public boolean isFullTransparentPanel() {
        return false;
    }

    public abstract boolean isCapturing();

    public void onPhotoSaved(Uri uri) {
    }

    /** A one-brand SKU panel was closed by a plain close (SkuPanel.OneBrandSkuPanel); no screen here reacts. */
    public void onSkuPanelClosed() {
    }

    public void onSkuItemChanged(SkuItems item, int position) {
    }

    public void showMessage(CharSequence message) {
    }

    public void setCaptureButtonVisible(boolean show) {
    }

    /**
     * Unlike onKeyDown, which is abstract, key-up defaults to false.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void applyFilter(String filterGuid) {
    }

    public void onVideoSaved(Uri fileUri) {
    }

    public void setFilterIntensity(int i) {
    }

    public void setCountdown(int i) {
    }

    public void setBeautifyEnabled(boolean value) {
    }

    public void setFlashEnabled(boolean value) {
    }

    public abstract boolean hasPermissions();

    public abstract boolean onBackPressed();

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public void setLiveEnabled(boolean enable) {
    }

    public void showSkuItems(SkuItems skuItems, int skuLevel) {
    }

    public void onSessionIdChanged(CharSequence originalSessionId) {
    }

    public void showPanel(String panelName) {
    }

    public boolean isShoppingCartEnabled() {
        return false;
    }

    public boolean isRecording() {
        return false;
    }

    public YMKLiveCamEvent.Mode getLiveCamMode() {
        // Falls back to getEventMode, so both are null unless a subclass supplies a mode.
        return getEventMode();
    }

    public boolean isVideoMode() {
        return false;
    }

    public void refreshUi() {
    }

    public void resetUi() {
    }

    public void openUri(Uri uri) {
    }

    public void selectLiveCategory(LiveCategoryCtrl.LiveCategory category) {
    }

    public void onImageSaved(Uri imageUri) {
    }

    public List<LiveCategoryCtrl.LiveCategory> getLiveCategories() {
        // Collections.emptyList is immutable, so a caller that adds to the default result gets an
        // UnsupportedOperationException; a subclass that keeps categories must override this.
        return Collections.emptyList();
    }

    public void setIntentFromCamera(boolean iif) {
    }

    public void setGuideVisible(boolean iif) {
    }

    public LiveCategoryCtrl.LiveCategory getLiveCategory() {
        return null;
    }

    public void onTabChanged(int tabId) {
    }

    public void selectTab(int tab) {
    }

    public void checkQuickLaunchBenchmark() {
    }

    public LiveCategoryCtrl.TabCategory getSelectedTabCategory() {
        // Null by default, which getTabCategory passes on unchanged.
        return null;
    }

    public MakeupCameraCtrl getMakeupCamera() {
        // Null by default, as getEffectCtrl is; the two are separate hooks, so overriding one does
        // not change the other.
        return null;
    }

    public LiveCategoryCtrl.LiveCategory getSelectedLiveCategory() {
        return null;
    }

    public boolean isWidePreview() {
        return false;
    }

    public void onSkuItemSelected(SkuItems selectedSkuItem, int layerIndex) {
    }

    public boolean isTakingPicture() {
        return false;
    }

    public void showVersion(CharSequence version) {
    }

    public void onPictureSaved(Uri contentUri) {
    }

    public void onOrientationChanged(int orientation) {
    }

    public void setLayoutMode(int layoutMode) {
    }

    public void onCaptureFinished(boolean error) {
    }

    public void setControlsVisible(boolean visible) {
    }

    public void onError(String code) {
    }

    public void setMakeupApplying(boolean isMakingApplying) {
    }

    public boolean isConnected() {
        return false;
    }

    public void onApplyEffect(ListenableFuture<ApplyEffectCtrl.EffectData> applyEffectDataFuture) {
    }

    public boolean isInTeachMode() {
        return false;
    }

    public boolean isBa() {
        return false;
    }
}
