package com.torletro.youcammakeup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import app.context.PfCommon;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.YMKPromotionNotice;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeRepository;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeService;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.ImageSessionUtils;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.BusyIndicator;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.widgetpool.dialogs.PromoteNoticeDialog;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKPrimitiveData;
import ed.EditController;
import eu.EmptyObserver;
import eu.ErrorHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ThreadPoolExecutor;
import lw.Completable;
import lw.Single;
import lw.SingleSource;
import nw.AndroidSchedulers;
import app.colorpicker.EditingSessionPanel;
import qw.Action;
import qw.Consumer;
import ad.AdUnitContent;
import ue.EditorCallback;
import vt.FutureUtils;
import vt.TaskCallback;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener, StatusManager.MakeupModeListener, StatusManager.StateChangedListener, StatusManager.ContentListener, AdConfig.ServerCallback, EditorCallback {

    /**
     * Static, so it is shared by every instance of this activity rather than tracking one screen.
     */
    public static boolean isPaused;

    public ThreadPoolExecutor executor;

    public boolean isActive;
    public boolean isBeautifying;
    public boolean currentModeHandledAsSmooth;
    public FPSampleController fpSampleController;

    public TopToolBar topToolBar;
    public View leftPanelView;
    public View panelContainer;

    public Bitmap previewBitmap;

    public MakeupMenuBottomToolbar menuToolbar;

    public View bottomView;
    public ImageView imageView, compareImageView, bottomImage;
    public EditController editController;
    public View beautyAgentOverlay;
    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public int currentMode;
    public boolean hasPendingState;
    /**
     * Beauty mode that was current when views were hidden. restoreHiddenViews only reapplies the
     * saved visibilities while the status manager still reports this same mode.
     */
    public BeautyMode currentBeautyMode;
    /**
     * HashMap to save all hidden views and restore its visibility.
     */
    public final Map<View, Integer> hiddenViewVisibilities = new HashMap<>();
    public interface ActivityMarkerListener {
    }

    public boolean destroyed = false;
    /**
     * Dialogs are held through weak references, so the list never keeps a dismissed dialog alive.
     * Entries may already be cleared when the list is read.
     */
    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    public int currentTabIndex = 4;

    /**
     * Loads the photo-mode feature notice and observes it on the main thread. If the notice needs
     * download and the forced test mode is off, it shows the promote dialog. Otherwise, when the
     * package flag C is set and the named video editor package is not enabled, it fetches a
     * cross-promotion banner instead. The subscription is registered through addDisposable.
     */
    public final void checkPromoteNotice() {
        EditViewActivity activity = this;

        addDisposable(FeatureNoticeService.loadNotice(FeatureNoticeMode.PHOTO)
                .L(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<FeatureNoticeRepository.FeatureNoticeObject>() {
                            @Override
                            @SuppressLint("CheckResult")
                            public void accept(FeatureNoticeRepository.FeatureNoticeObject featureNoticeObject) {
                                Log.debug("EditViewActivity", "handlePopupPromoteNoticeDialog(): isNeedToShow = " + featureNoticeObject.getNeedsDownload());

                                // The promote dialog and the banner exclude each other: at most
                                // one of them is attempted per load.
                                if (featureNoticeObject.getNeedsDownload() && !TestConfigHelper.getInstance().forceTestMode){
                                    // The dialog is stored on the activity first, so every
                                    // following setter and show() go through the same stored
                                    // instance.
                                    EditViewActivity.setProgressDialog(EditViewActivity.this, new PromoteNoticeDialog(activity));
                                    EditViewActivity.getProgressDialog(EditViewActivity.this).setTopTitle(featureNoticeObject.getSubtitle());
                                    EditViewActivity.getProgressDialog(EditViewActivity.this).setTopSubTitle(featureNoticeObject.getImageUrl());
                                    EditViewActivity.getProgressDialog(EditViewActivity.this).setTitles(featureNoticeObject.getLinkUrl(), featureNoticeObject.getActionText());
                                    EditViewActivity.getProgressDialog(EditViewActivity.this).setCloseVisible(featureNoticeObject.isEnabled());
                                    EditViewActivity.getProgressDialog(EditViewActivity.this).setVideoPath(featureNoticeObject.getDownloadedVideoPath());
                                    EditViewActivity.getProgressDialog(EditViewActivity.this).setImagePath(featureNoticeObject.getDownloadedImagePath());
                                    EditViewActivity.getProgressDialog(EditViewActivity.this).setTryButton(
                                            featureNoticeObject.getDescription(),
                                            featureNoticeObject.getTitle(),
                                            this::onTryNow
                                    );

                                    // The show event is reported from the listener, so it fires
                                    // only if the dialog actually appears. It reports UPGRADE when
                                    // the opening tutorial is due and NEW otherwise.
                                    EditViewActivity.getProgressDialog(EditViewActivity.this).setOnShowListener(dialog -> {
                                        YMKPromotionNotice.Type type = VersionUtils.shouldShowOpeningTutorial() ?
                                                YMKPromotionNotice.Type.UPGRADE : YMKPromotionNotice.Type.NEW;
                                        new YMKPromotionNotice(
                                                YMKPromotionNotice.Operation.SHOW,
                                                YMKPromotionNotice.Source.FEATURE_ROOM,
                                                type).report();
                                    });

                                    EditViewActivity.getProgressDialog(EditViewActivity.this).show();
                                    // Tracked in openDialogs after show(), which lets the activity
                                    // reach the dialog later.
                                    addDialog(EditViewActivity.getProgressDialog(EditViewActivity.this));

                                    // Record the last show time and the next notice index.
                                    final long currentTimeMillis = System.currentTimeMillis();
                                    final FeatureNoticeMode featureNoticeMode = FeatureNoticeMode.PHOTO;
                                    FeatureNoticeService.saveShowTime(currentTimeMillis, featureNoticeMode)
                                            .subscribe(new Action() {
                                                @Override
                                                public void run() {
                                                    Log.debug("EditViewActivity", "handlePopupPromoteNoticeDialog(): set last show time done.");
                                                }}, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) {
                                                    Log.errorWithThrowable("EditViewActivity", "handlePopupPromoteNoticeDialog(): set las show time error", throwable);
                                                }
                                            });

                                    // Stores the post index plus one, so the next load moves on to
                                    // the following notice. For example, showing post index 2
                                    // stores 3.
                                    final int nextIndex = featureNoticeObject.getPostIndex() + 1;
                                    FeatureNoticeService.storePostIndex(nextIndex, featureNoticeMode)
                                            .subscribe(new Action() {
                                                @Override
                                                public void run() {
                                                    Log.debug("EditViewActivity", "handlePopupPromoteNoticeDialog(): set Next Index done.");
                                                }}, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) {
                                                    Log.errorWithThrowable("EditViewActivity", "handlePopupPromoteNoticeDialog(): set Next Index error", throwable);
                                                }
                                            });
                                } else if (VersionUtils.isPackageFlagC() &&
                                           !PackageUtils.isPackageEnabled(PfCommon.getContext(), "com.youcam.videoeditor.reface.makeup")) {
                                    // The banner view is only attached when an ad item comes back.
                                    // The result is observed on the main thread because
                                    // onBannerReady touches views.
                                    ImageSessionUtils.getInstance().fetchBanner(ImageSessionUtils.getBannerSourceId())
                                            .flatMap(this::createBannerSingle)
                                            .L(AndroidSchedulers.mainThread())
                                            .subscribe(this::onBannerReady,
                                                e -> logError(e));
                                }
                            }

                            // Reports TRY_NOW with the same UPGRADE/NEW rule as the show event,
                            // then applies the face mode named by the dialog.
                            private void onTryNow(final String makeupMode) {
                                YMKPromotionNotice.Type type = VersionUtils.shouldShowOpeningTutorial() ?
                                        YMKPromotionNotice.Type.UPGRADE : YMKPromotionNotice.Type.NEW;
                                new YMKPromotionNotice(
                                        YMKPromotionNotice.Operation.TRY_NOW,
                                        YMKPromotionNotice.Source.FEATURE_ROOM,
                                        type).report();

                                EditViewActivity.applyFaceMode(EditViewActivity.this, makeupMode);
                            }

                            // An item with an empty ID passes through unchanged and skips view
                            // setup. onBannerReady then ignores it, so no banner is shown.
                            private SingleSource createBannerSingle(AdUnitContent.AdUnitItem adUnitItem) {
                                if (adUnitItem.getAdUnitItemID().isEmpty()) {
                                    return Single.just(adUnitItem);
                                }

                                EditViewActivity activity = EditViewActivity.this;
                                EditViewActivity.setColorPickerView(activity, activity.findViewById(R.id.ycpCrossPromotionBanner));
                                ImageSessionUtils.attachToView(EditViewActivity.getColorPickerView(EditViewActivity.this));
                                // The banner height depends on the A/B group: group B uses the
                                // t22dp dimension, other groups use t140dp.
                                int height = ResourceUtils.getDimensionPixels(AbTestManager.isGroupB() ? R.dimen.t22dp : R.dimen.t140dp);
                                ImageSessionUtils.setBannerHeight(height);

                                return ImageSessionUtils.getBannerController().buildBannerSingle(adUnitItem);
                            }

                            private void onBannerReady(AdUnitContent.AdUnitItem adUnitItem) {
                                // Matches the empty-ID pass-through in createBannerSingle.
                                if (adUnitItem.getAdUnitItemID().isEmpty()) {
                                    return;
                                }

                                EditViewActivity.showCrossPromotionBanner(EditViewActivity.this, adUnitItem);
                            }

                            private void logError(Throwable throwable) {
                                Log.errorWithThrowable("EditViewActivity", "initYCVBCrossPromotionBanner error", throwable);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Log.errorWithThrowable("EditViewActivity", "handlePopupPromoteNoticeDialog(): error!", throwable);
                            }
                        }
                ));
    }

    /**
     * True only while a fragment occupies the animation room container.
     */
    public final boolean isAnimationRoomShown() {
        return getSupportFragmentManager().findFragmentById(R.id.animationRoomLayout) != null;
    }

    /**
     * Posting to the decor view runs updateToolbarVisibility after the pending layout pass, not
     * synchronously.
     */
    public void scheduleLayoutUpdate() {
        EditViewActivity activity = this;
        getWindow().getDecorView().post(() -> activity.updateToolbarVisibility());
    }

    /**
     * Resolves the first usable EYE_CONTACT pattern GUID that is not the original pattern.
     *
     * @return pattern GUID string, or null if none found
     */
    @Nullable
    public final String resolveDefaultAlmeZaGuid() {
        // Any failure while listing or looking up templates is logged and treated the same as
        // finding no candidate.
        try {
            List<String> candidates = PanelDataCenter.listTemplateIdsFiltered(BeautyMode.EYE_CONTACT, YMKPrimitiveData.SourceType.DEFAULT, false);
            String originalGuid = YMKPrimitiveData.Pattern.ORIGINAL.getGuid();

            if (null != candidates) {
                // Candidates are taken in list order. Empty GUIDs and the original pattern are
                // skipped, and the first GUID that resolves to an existing pattern wins.
                for (String guid : candidates) {
                    if (TextUtils.isEmpty(guid)) {
                        continue;
                    }

                    if (originalGuid.equals(guid)) {
                        continue;
                    }

                    if (null != PanelDataCenter.findPattern(guid)) {
                        return guid;
                    }
                }
            }
        } catch (Throwable t) {
            Log.warnWithThrowable("EditViewActivity", "[BeautyAgent] resolveDefaultNonOriginalPatternGuidForAlmeZa failed", t);
        }
        return null;
    }

    public void setGlViewEnabled(boolean isEnabled) {
        // The pan-zoom view may be absent, in which case this does nothing.
        GLImageView panZoomView = getPanZoomView();
        if (null != panZoomView) {
            panZoomView.setPanZoomEnabled(isEnabled);
        }
    }

    /**
     * Detaches this activity from the global state before cleanup. The current-activity slot is
     * cleared only if it still points here, so a newer activity is left in place.
     */
    public final Single<Boolean> releaseEditorSessionAsync() {
        Activity currentActivity = Globals.getInstance().getCurrentActivity();
        if (currentActivity == this) {
            Globals.getInstance().setCurrentActivity(null);
        }

        StatusManager.getSharedInstance().setDataEditCenter(null);
        VenusHelper.getInstance().setCallback(null);

        // Face info is deleted on the beautifier scheduler as fire-and-forget. The returned Single
        // covers only resetEditState and does not wait for the deletion.
        Completable.y(() -> deleteFaceInfo())
                .P(BeautifierManager.getInstance().getScheduler())
                .subscribe(EmptyObserver.create());

        return Single.fromCallable(() -> resetEditState());
    }

    /**
     * Applies pending edits, then exports the current image.
     */
    public void applyAndExportImage() {
        // Without a beauty agent target or a top toolbar, nothing is applied and no busy indicator
        // is shown.
        if (!hasBeautyAgentTarget()) {
            return;
        }

        if (topToolBar == null) {
            return;
        }

        BusyIndicator busySession = showBusyIndicator(0L, 0);
        // The callback is guarded by the activity condition, so results that arrive after the
        // activity is no longer valid are not delivered.
        FutureUtils.addCallback(
                topToolBar.applyAndSaveAsync(false),
                ConditionalGuards.guardActionCallback(
                        ConditionalGuards.activityCondition(this),
                        new TaskCallback<BeautifierTaskInfo>() {
                            @Override
                            public void onSuccess(BeautifierTaskInfo info) {
                                EditViewActivity.applyUnitState(EditViewActivity.this, busySession);
                            }

                            @Override
                            public void onFailure(Throwable tr) {
                                // Success, cancellation and failure all end in applyUnitState with
                                // the same busy session, so the indicator is always handed on.
                                // Only the log level differs between the failure cases.
                                if (tr instanceof CancellationException) {
                                    Log.warnWithThrowable("EditViewActivity", "Apply+save session cancelled; exporting current image instead", tr);
                                    EditViewActivity.applyUnitState(EditViewActivity.this, busySession);
                                } else {
                                    Log.errorWithThrowable("EditViewActivity", "Apply+save session failed; exporting current image instead", tr);
                                    EditViewActivity.applyUnitState(EditViewActivity.this, busySession);
                                }
                            }
                        }));
    }

    public void refreshMakeupMenu() {
        if (menuToolbar != null) {
            menuToolbar.refresh();
        }
    }

    public final void handleAiResultIntent(Intent data) {

        // Each extra is removed as soon as it is read, so a redelivered intent is not processed
        // twice. The before-image path is also removed when there is no result.
        kotlin.Pair result = (kotlin.Pair) data.getSerializableExtra("RESULT_IMAGE_PATH");
        data.removeExtra("RESULT_IMAGE_PATH");
        String beforeImagePath = data.getStringExtra("RESULT_BEFORE_IMAGE_PATH");
        data.removeExtra("RESULT_BEFORE_IMAGE_PATH");
        if (result == null) {
            return;
        }

        // The pair's first value names the AI tool and the second is the output image path.
        // Unknown tool names are ignored.
        String toolName = (String) result.c();
        String outputImagePath = (String) result.d();
        switch (toolName) {
            case "TYPE_AI_REPLACE":
                saveAiReplaceResultToHistory(outputImagePath);
                break;
            case "TYPE_AI_HAIRSTYLE":
                AbstractMakeupState.AiHairStyleSetting hairStyleSetting = (AbstractMakeupState.AiHairStyleSetting) data.getSerializableExtra("AI_HAIRSTYLE_SETTING");
                data.removeExtra("AI_HAIRSTYLE_SETTING");
                // The watermark and more-color flags default to false when missing.
                boolean enableWaterMarK = data.getBooleanExtra("ENABLE_WATERMARK", false);
                boolean goBackToMorePalette = data.getBooleanExtra("AI_HAIRSTYLE_MORE_COLOR", false);
                // An empty output path with the more-color flag means the hairstyle was removed. A
                // fresh MakeupState is applied and the screen returns to hair dye under the wig
                // mode, skipping the save.
                if (outputImagePath.isEmpty() && goBackToMorePalette) {
                    // Hair style removed: stay on the more palette
                    addDisposable(LookApplyHelper.applyDetectedLook(
                            new MakeupState(),
                            ConditionalGuards.activityCondition(this),
                            false)
                            .subscribe(b2 -> ignoreResult(b2), ErrorHandler.INSTANCE));
                    switchToMakeupMode(MakeupMode.WIG, BeautyMode.HAIR_DYE, ItemSubType.NONE);
                    return;
                }
                resetToolbarState();
                saveAiHairstyleResult(outputImagePath, enableWaterMarK, hairStyleSetting, goBackToMorePalette, beforeImagePath);
                break;
            case "TYPE_AI_EXPRESSION":
                // Unlike the hairstyle, transfer, aging and lighting settings, this extra is left
                // on the intent.
                AbstractMakeupState.AiExpressionSetting aiExpressionSetting = (AbstractMakeupState.AiExpressionSetting) data.getSerializableExtra("AI_EXPRESSION_SETTING");
                saveAiExpressionResult(outputImagePath, aiExpressionSetting);
                break;
            case "TYPE_AI_RETAKE":
                saveAiRetakeResultToHistory(outputImagePath);
                break;
            case "TYPE_AI_EXPANSION":
                saveAiExpansionResult(outputImagePath);
                break;
            case "TYPE_AI_CLOTHING":
                AbstractMakeupState.AiClothingSetting clothingSetting = (AbstractMakeupState.AiClothingSetting) data.getSerializableExtra("AI_CLOTHING_SETTING");
                saveAiClothingResultToGlobalHistory(outputImagePath, clothingSetting);
                break;
            case "TYPE_AI_TRANSFER":
                AbstractMakeupState.AiTransferSetting transferSetting = (AbstractMakeupState.AiTransferSetting) data.getSerializableExtra("AI_TRANSFER_SETTING");
                data.removeExtra("AI_TRANSFER_SETTING");
                saveAiTransferResult(outputImagePath, transferSetting);
                break;
            case "TYPE_AI_ENHANCE":
                saveAiEnhanceResult(outputImagePath);
                break;
            case "TYPE_AI_LIGHTING": {
                // Missing intensity defaults to 0.
                int lightIntensity = data.getIntExtra("AI_LIGHTING_INTENSITY_SETTING", 0);
                data.removeExtra("AI_LIGHTING_INTENSITY_SETTING");
                saveAiLightingResult(outputImagePath, lightIntensity);
                break;
            }
            case "TYPE_AI_SCENE":
                AbstractMakeupState.AiSceneSetting aiSceneSetting = (AbstractMakeupState.AiSceneSetting) data.getSerializableExtra("AI_SCENE_SETTING");
                saveAiSceneResult(outputImagePath, aiSceneSetting);
                break;
            case "TYPE_AI_AGING": {
                AbstractMakeupState.AiAgingSetting aiAgingSetting = (AbstractMakeupState.AiAgingSetting) data.getSerializableExtra("AI_AGING_SETTING");
                data.removeExtra("AI_AGING_SETTING");
                saveAiAgingResultToGlobalHistory(outputImagePath, aiAgingSetting);
                break;
            }
            case "TYPE_AI_REMOVAL":
                saveAiRemovalResult(outputImagePath);
                break;
            case "TYPE_PHOTO_REPAIR":
                AbstractMakeupState.AiPhotoRepairSetting repairSetting = (AbstractMakeupState.AiPhotoRepairSetting) data.getSerializableExtra("PHOTO_REPAIR_SETTING");
                savePhotoRepairResultToHistory(outputImagePath, repairSetting);
                break;
            case "text_to_image":
                saveTextToImageResult(outputImagePath);
                break;
            case "TYPE_FACE_SWAP":
                saveFaceSwapResult(outputImagePath);
                break;
            default:
                break;
        }
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Opens the makeup mode of the given beauty mode without a preselected item.
     */
    public final void applyBeautyMode(BeautyMode beautyMode) {
        // Drops any GUID extra so the new mode opens with nothing preselected.
        getIntent().removeExtra("Guid");
        switchToMakeupMode(beautyMode.getMakeupMode(), BeautyMode.UNDEFINED, ItemSubType.NONE);
    }

    public final void prepareSkuTryIt(String brand, String category, String itemName, String pattern, boolean showOriginalBtn, SkuMetadata skuMetadata) {
        // With the empty SKU sentinel, nothing is prepared and face detection is not started.
        if (!SkuManager.EMPTY_SKU_METADATA.equals(skuMetadata)) {
            Intent intent = getIntent();
            String yceUrlAccessory = SkuTemplateUtils.pickIfAccessory(brand, category, itemName);
            String yceUrlNotAccessory = SkuTemplateUtils.pickIfNotAccessory(brand, category, itemName);

            SkuTemplateUtils.SkuTryItUrl skuTryItUrl = new SkuTemplateUtils.SkuTryItUrl(brand, pattern, yceUrlAccessory, yceUrlNotAccessory);
            // The try-it preview is turned off before the URL is placed on the intent and face
            // detection starts.
            SkuTemplateUtils.setTryItPreviewEnabled(false);
            intent.putExtra("EXTRA_KEY_SKU_TRY_IT_URL", skuTryItUrl);

            startFaceDetection(showOriginalBtn);
        } else {
            Log.debug("EditViewActivity", "Can't get sku metadata!!");
        }
    }

    public void bindImageLoader() {
        ActivityImageLoader.bind(this);
    }

    public final void restoreHiddenViews() {
        // The saved visibilities are cleared even when the beauty mode has changed and they were
        // not reapplied, so stale entries never persist.
        if (hiddenViewVisibilities != null && !hiddenViewVisibilities.isEmpty()) {
            if (currentBeautyMode == StatusManager.getSharedInstance().getBeautyMode()) {
                for (Map.Entry<View, Integer> entry : hiddenViewVisibilities.entrySet()) {
                    entry.getKey().setVisibility(entry.getValue());
                }
            }
            hiddenViewVisibilities.clear();
        }
        // Restore visibility of Compare View. Set as visible directly.
        final View ComparePanel = findViewById(R.id.EditViewComparePanel);
        if(ComparePanel != null) {
            ComparePanel.setVisibility(View.VISIBLE);
        }

        if (shouldShowLooksToolbar()) {
            showLooksToolbar();
        }
    }

    public final void bindSubscriptionButtons(View closeButton, TextView activeDescription, View resetButton) {
        if (activeDescription != null) {
            activeDescription.setText(R.string.subscription_cancel_renew_editor_cta);
        }
        if (closeButton != null) {
            // Both clicks go through the throttler, which limits rapid repeat taps.
            closeButton.setOnClickListener(getThrottler().wrapClickListener(this::onCloseClick2));
        }
        if (resetButton != null) {
            resetButton.setOnClickListener(getThrottler().wrapClickListener(this::onResetClick));
        }
    }

    public final void updateToolbarVisibility() {
        // The overlay follows canAutoEnterPanel. The bottom bar is hidden only when auto-entering
        // applies and the beauty agent has a type.
        final boolean shouldShow = canAutoEnterPanel();
        final boolean shouldHide = isBeautyAgentWithoutType();

        if (beautyAgentOverlay != null) {
            beautyAgentOverlay.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

            // bring BeautyAgent mask to front
            if (shouldShow) {
                beautyAgentOverlay.bringToFront();

                // Force high Z elevation so the mask stays above the GL view.
                beautyAgentOverlay.setTranslationZ(10_000f);
                beautyAgentOverlay.setElevation(10_000f);

                EditViewActivity activity = this;
                beautyAgentOverlay.post(() -> activity.bringMaskViewToFront());

                beautyAgentOverlay.postDelayed(() -> activity.raiseMaskView(), 300);

                beautyAgentOverlay.requestLayout();
                beautyAgentOverlay.invalidate();
            }
        }

        if (bottomView != null) {
            // isBeautifying records that this method hid the bar. The bar is shown again only when
            // it is still INVISIBLE from that, or when shouldHide applies and the bar is not
            // visible.
            if (shouldShow && !shouldHide) {
                bottomView.setVisibility(View.INVISIBLE);
                this.isBeautifying = true;
            } else if (isBeautifying && bottomView.getVisibility() == View.INVISIBLE) {
                bottomView.setVisibility(View.VISIBLE);
                this.isBeautifying = false;
            } else if (shouldHide && bottomView.getVisibility() != View.VISIBLE) {
                bottomView.setVisibility(View.VISIBLE);
                this.isBeautifying = false;
            }
        }
    }

    public PanelTransaction createCallback(EditingSessionPanel panel) {
        return new PanelTransaction(panel);
    }

}
