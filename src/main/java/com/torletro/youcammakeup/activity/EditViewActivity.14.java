package com.torletro.youcammakeup.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ax.m_2;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.utility.AiLightingEnhanceHelper;
import com.torletro.youcammakeup.utility.AiRemovalHelper;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.minerix.MinerixEventDebugView;
import com.torletro.youcammakeup.widgetpool.dialogs.PromoteNoticeDialog;
import com.torletro.youcammakeup.widgetpool.panel.ng.beard.BeardPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.BodyTunerSingleLayerPanel;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Runnables;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.io.IO;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.subjects.PublishSubject;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import peltarel.PeltaRelTrialUtils;
import app.multilayer.AnimationFragment;
import app.multilayer.BodyTunerFragment;

import app.dradezo.ConcealerFeature;
import app.dradezo.EyeBagFeature;
import app.dradezo.PoreFeature;
import app.dradezo.WrinkleRemovalFeature;
import app.dradezo.LipPlumperFeature;
import app.dradezo.ShineFeature;
import app.dradezo.TeethWhitenerFeature;
import app.colorpicker.EditingSessionPanel;

import blemish.BlemishFeature;
import compare.CompareRequest;
import device.DeviceCheck;
import editor.EditorHost;
import errors.ErrorHandler;
import eyebrow.EyebrowFeature;
import eyelash.EyelashFeature;
import eyeliner.EyelinerFeature;
import lipstick.LipstickFeature;
import app.removal.RemovalPanel;

import w.BarrierView;
import w.dialogs.AlertDialog;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener, StatusManager.MakeupModeListener, StatusManager.StateChangedListener, StatusManager.ContentListener, com.torletro.youcammakeup.utility.ad.AdConfig.ServerCallback, EditorHost {
    public static final List<BeautyMode> freeTrialBeautyModes = new ArrayList<>();
    public BusySession activeEditor;
    public boolean hasPendingState;
    public boolean faceChangePending;
    public int currentTabIndex = 4;

    public boolean isPaused2;
    public boolean isSaving;
    public boolean isLocked;

    public PromoteNoticeDialog loadingDialog;
    public final io.reactivex.subjects.b_2<Boolean> boolSubject = PublishSubject.<Boolean>S0().Q0();
    public final ArrayList<SimpleCallback> listeners = new ArrayList<>();
    public ow.b_2 disposable = io.reactivex.disposables.a_2.a();
    public CompareRequest compareRequest;
    public boolean isBackLocked;
    public TopToolBar topToolBar;
    public FineTuneToolBar fineTuneToolBar;
    public View leftPanelView;
    @Nullable
    public WinBackPriceData winBackPriceData = null;
    public MinerixEventDebugView minerixDebugView;

    public WatermarkToolbar watermarkToolbar;
    public final Set<String> dismissedKeys = new HashSet<>();

    public Runnable pendingAction = Runnables.doNothing();
    public boolean hasEditMode;
    public final Map<BeautyMode, EditMarker> modeHandlers;

    public final Map<BeautyMode, Boolean> beautyModeEnabled = new EnumMap<>(BeautyMode.class);

    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public View beautyAgentConfirmButton;

    public BarrierView barrierView;

    public TextView collectionText;

    public boolean isBusyShown = false;
    public PermissionHint permissionHint = new PermissionHint();
    public WeakReference<EditViewActivity> activityRef;

    public static final class BoolPairState implements EditMarker {
        public final boolean first;
        public final boolean getFlagB;

        public BoolPairState(boolean first, boolean getFlagB) {
            this.first = first;
            this.getFlagB = getFlagB;
        }

        public static boolean getFirst(BoolPairState state) {
            return state.first;
        }

        public static boolean getSecond(BoolPairState state) {
            return state.getFlagB;
        }
    }

    // Decodes the image at the uri into view engine buffer -20; returns -1 when reading fails.
    public final Long loadImageFromUri(Uri uri, Runnable onFailure) {
        // The id -20 is the fixed view engine slot this image is stored under; callers read the
        // buffer back by this id, so changing it must match every reader.
        long editViewId = -20;
        InputStream inputStream = null;
        try {
            // Dereferences the weak reference without a null check, so this must run while the
            // activity is still alive.
            inputStream = activityRef.get().getContentResolver().openInputStream(uri);
            // Some providers return no stream for openInputStream; falling back to a read-only
            // file descriptor covers those uris.
            if (inputStream == null) {
                ParcelFileDescriptor descriptor = activityRef.get().getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = descriptor != null ? descriptor.getFileDescriptor() : null;
                if (fileDescriptor != null) {
                    inputStream = new FileInputStream(fileDescriptor);
                }
            }

            // When neither a stream nor a descriptor is available nothing is stored, yet -20 is
            // still returned, so callers cannot tell an empty slot from a loaded one by the result
            // alone.
            if (inputStream != null) {
                Bitmap sourceBitmap = BitmapFactory.decodeStream(inputStream);
                // The decoded bitmap is scaled to preview size before it is copied into the
                // buffer, so the stored image is the preview, not the full-resolution source.
                Bitmap bitmapToSave = this.resizeToPreviewSize(sourceBitmap);
                ImageBufferWrapper wrapper = new ImageBufferWrapper();
                wrapper.initFromBitmap(bitmapToSave);

                // Both bitmaps are recycled only after initFromBitmap has copied the pixels;
                // recycling earlier would hand the wrapper freed memory.
                bitmapToSave.recycle();
                sourceBitmap.recycle();
                ViewEngine.getInstance().putImageBuffer(editViewId, wrapper);
            }
            return editViewId;
        } catch (Exception ex) {
            Log.errorWithThrowable("queryFilePath", "", ex);
            onFailure.run();
        } finally {
            // The stream is closed on every path, including the early return of -20.
            IO.closeQuietly(inputStream);
        }
        return -1L;
    }

    public final void showErrorDialog() {
        if (ConditionalGuards.isActivityAlive(this)) {
            new AlertDialog.ThemedBuilder(this).setNoTitleStyle()
                    .setMessage(R.string.more_error)
                    .setPositiveButton(R.string.dialog_Ok, new SessionRestoreClickListener(this))
                    .create()
                    .show();
        }
    }

    public final boolean startBitmapExport() {
        // Marks a pending state and disables touch before the async compare request, so the user
        // cannot change the session while the bitmap is produced.
        this.hasPendingState = true;
        this.setTouchEnabled(Boolean.FALSE);

        EditViewActivity activity = this;
        // The result is observed on the scheduler given to L, and the subscription replaces the
        // previous value of disposable without disposing it here.
        this.disposable = CompareRequest.request(StatusManager.getInstance().getCurrentSession())
                .L(nw.a_2.c())
                .U(
                        bitmap -> activity.setCompareBitmap(bitmap),
                        e2 -> EditViewActivity.onCompareBitmapFailed(e2));
        return true;
    }

    public final void saveAiEnhanceResult(String savedPath, int score) {
        Log.debug("EditViewActivity", "saveAiEnhanceResultToGlobalHistory, path: " + savedPath);
        // With a beauty agent target, the image is applied and exported only after the save
        // completes; otherwise the result is just saved.
        if (this.hasBeautyAgentTarget()) {
            AiLightingEnhanceHelper.companion.saveAndThen(this, savedPath, score, new Runnable() {
                @Override
                public void run() {
                    EditViewActivity.this.applyAndExportImage();
                }
            });
        } else {
            AiLightingEnhanceHelper.companion.save(this, savedPath, score);
        }
    }

    public void showBarrier(View targetView, BarrierView.OnBarrierTouchListener listener) {
        if (this.barrierView != null) {
            this.barrierView.clearTargets();
            this.barrierView.addTarget(targetView);
            this.barrierView.setOnBarrierTouchListener(listener);
            this.barrierView.setVisibility(View.VISIBLE);
        }
    }

    public void clearDismissedKey() {
        dismissedKeys.remove(this.getModeKey());
        this.updateUiState();
    }

    /**
     * Returns the beauty modes in this state that need a purchase; an empty immutable set when the
     * user has purchased or the store is the China build, so callers must not modify the result in
     * that case.
     */
    public final Set<BeautyMode> getPremiumModes(MakeupState state) {
        if (IAPInfo.getInstance().hasPurchased() || StoreProvider.CURRENT.isChina())
            return ImmutableSet.of();

        Set<BeautyMode> premiumModes = new HashSet<>();

        if (state.hasPremiumFenveBex())
            premiumModes.add(BeautyMode.LIP_ART);
        if (state.hasPremiumColorEffect())
            premiumModes.add(BeautyMode.COLOR_EFFECT);
        if (state.hasPremiumBackground())
            premiumModes.add(BeautyMode.BACKGROUND);

        // The reshape modes count as premium whenever applied, with no feature flag or trial
        // check.
        BeautyMode faceReshape = BeautyMode.FACE_RESHAPE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, faceReshape, false)) {
            premiumModes.add(faceReshape);
        }
        BeautyMode valsaVel = BeautyMode.VALSAVEL;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, valsaVel, false)) {
            premiumModes.add(valsaVel);
        }
        BeautyMode eyeSize = BeautyMode.EYE_SIZE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, eyeSize, false)) {
            premiumModes.add(eyeSize);
        }
        BeautyMode noseSize = BeautyMode.NOSE_SIZE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, noseSize, false)) {
            premiumModes.add(noseSize);
        }
        BeautyMode lipSize = BeautyMode.LIP_SIZE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, lipSize, false)) {
            premiumModes.add(lipSize);
        }

        // Eyebrow shape may be absent; only a present premium shape adds the mode.
        if (state.getEyebrowShape() != null) {
            if (state.getEyebrowShape().isPremium()) {
                premiumModes.add(BeautyMode.EYE_BROW_SHAPE);
            }
        }

        // Free-trial modes are premium only when isPremiumRequired says so for the current enabled
        // flag of that mode.
        for (BeautyMode mode : PremiumFeatureFreeTrialUtils.getFreeTrialModes()) {
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        // Each of the following modes is considered only while its feature switch is on, so a
        // disabled feature never blocks the user.
        if (TeethWhitenerFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.TEETH_WHITENER;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }
        if (ConcealerFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.CONCEALER;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }
        if (LipstickFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.LIP_STICK;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }
        if (BlemishFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.BLEMISH_REMOVAL;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }
        if (EyeBagFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.EYE_BAG_REMOVAL;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (ShineFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.SHINE_REMOVAL;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (PoreFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.PORE_REMOVAL;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (EyelashFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.EYE_LASHES;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (EyelinerFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.EYE_LINES;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (EyebrowFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.EYE_BROW;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (PeltaRelTrialUtils.isEnabled()) {
            BeautyMode mode = BeautyMode.HAIR_DYE;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }
        // Only one of lip plumper / lip wrinkle is checked, the plumper first.
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, BeautyMode.LIP_PLUMPER, false)) {
            final BeautyMode MODE_TO_CHECK = BeautyMode.LIP_PLUMPER;
            if (LipPlumperFeature.isEnabled() && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                premiumModes.add(MODE_TO_CHECK);
            }
        } else {
            final BeautyMode MODE_TO_CHECK = BeautyMode.LIP_WRINKLE;
            // Lip wrinkle is gated by the lip plumper switch too, not by a switch of its own.
            if (PremiumFeatureFreeTrialUtils.isModeApplied(state, MODE_TO_CHECK, false) && LipPlumperFeature.isEnabled()
                    && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                premiumModes.add(MODE_TO_CHECK);
            }
        }
        // Only the first applied wrinkle mode is checked.
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, BeautyMode.WRINKLE_REMOVAL, false)) {
            final boolean USE_ALL_WRINKLE = WrinkleRemovalFeature.isEnabled();

            BeautyMode MODE_TO_CHECK = BeautyMode.WRINKLE_REMOVAL;
            if (USE_ALL_WRINKLE && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                premiumModes.add(MODE_TO_CHECK);
            }
        } else {
            boolean USE_ALL_WRINKLE = false;
            if (PremiumFeatureFreeTrialUtils.isModeApplied(state, BeautyMode.FOREHEAD_LINES, false)) {
                USE_ALL_WRINKLE = WrinkleRemovalFeature.isEnabled();

                BeautyMode MODE_TO_CHECK = BeautyMode.FOREHEAD_LINES;
                if (USE_ALL_WRINKLE && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                    premiumModes.add(MODE_TO_CHECK);
                }
            } else if (PremiumFeatureFreeTrialUtils.isModeApplied(state, BeautyMode.EYE_WRINKLES, false)) {
                USE_ALL_WRINKLE = WrinkleRemovalFeature.isEnabled();

                BeautyMode MODE_TO_CHECK = BeautyMode.EYE_WRINKLES;
                if (USE_ALL_WRINKLE && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                    premiumModes.add(MODE_TO_CHECK);
                }
            } else if (PremiumFeatureFreeTrialUtils.isModeApplied(state, BeautyMode.NASOLABIAL_FOLDS, false)) {
                USE_ALL_WRINKLE = WrinkleRemovalFeature.isEnabled();

                BeautyMode MODE_TO_CHECK = BeautyMode.NASOLABIAL_FOLDS;
                if (USE_ALL_WRINKLE && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                    premiumModes.add(MODE_TO_CHECK);
                }
            }
        }

        // A custom look drops the excluded modes after all checks, so that set always wins over
        // any rule above.
        if (IAPUtils.isCustomLook(state)) {
            premiumModes.removeAll(IAPUtils.originalLookExcludedModes);
        }
        return premiumModes;
    }

    public void hideBarrier() {
        if (this.barrierView != null) {
            this.barrierView.setVisibility(View.GONE);
        }
    }

    public final boolean canShowPremiumPrompt(MakeupState state) {
        // A premium look shows the prompt only when it does not also need a promotion.
        return state.isPremiumLook() && !EditViewActivity.needsPromotion(state);
    }

    public final m_2 onTemplateDownloadFinished(PanelView panelView, Boolean success) {
        // Both the panel close and the error dialog are posted to the UI thread, since this
        // callback may arrive from another thread.
        runOnUiThread(panelView::close);
        if (!success) {
            EditViewActivity activity = this;
            runOnUiThread(() -> activity.showErrorDialog());
        }
        // The extra is removed on both success and failure, so the template is not processed again
        // when the intent is reused.
        getIntent().removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        return m_2.a;
    }

    public void closeBusySession() {
        BusySession session = this.activeEditor;
        if (session != null) {
            session.close();
            this.activeEditor = null;
        }
        // The busy flag is cleared and controls shown even when no session was open.
        this.isBusyShown = false;
        this.showEditorControls();
    }

    public final void saveAiRemovalResult(String savedPath) {
        Log.debug("EditViewActivity", "saveAiRemovalResultToGlobalHistory, path: " + savedPath);
        AiRemovalHelper.companion.save(this, savedPath);
    }

    public boolean showBeardPanel(ImageBufferWrapper wrapper) {
        FragmentTransaction transaction = this.getSupportFragmentManager().o();
        // Low-end devices skip the slide animation.
        if (!DeviceCheck.isLowEndDevice()) {
            transaction.s(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        }
        transaction.q(R.id.animationRoomLayout, new BeardPanel(wrapper), "BEARD_FRAGMENT");
        transaction.i();
        this.hideEditorControls();
        final EditViewActivity activity = this;
        // The toolbar update is posted so it runs after the fragment transaction has been
        // committed and laid out.
        this.getWindow().getDecorView().post(() -> activity.updateToolbarVisibility());
        return true;
    }

    public final void subscribeTopToolbar() {
        final EditViewActivity activity = this;
        this.addDisposable(TopToolBar.observePanelVisibility().U(
                b2 -> activity.setPanelVisible(b2),
                ErrorHandler.DEFAULT));
    }

    @Override
    public void onPanelStateChanged(final EditingSessionPanel.CloseListener itemListener) {
        View untypedView = this.collectionText;
        if (untypedView == null) {
            return;
        }
        // NONE counts as no listener, so the collection text stays visible for it.
        if (itemListener != null && itemListener != EditingSessionPanel.CloseListener.NONE) {
            untypedView.setVisibility(View.GONE);
        } else {
            untypedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleBackPress() {
        // Back is handled by the topmost open overlay first, in this order: animated effect, body
        // tuner, slim, removal panel, share layout; each one returns after closing itself.
        final Fragment animatedFragment = this.getSupportFragmentManager().j0("AnimatedEffectDialog");
        if (animatedFragment != null) {
            ((AnimationFragment) animatedFragment).resetPanel();

            this.getSupportFragmentManager().o().o(animatedFragment).i();

            StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
            this.showDefaultPanels();
            this.updateUiState();
            return;
        }
        final Fragment bodyTunerFragment = this.getSupportFragmentManager().j0("BodyTunerFragment");
        if (bodyTunerFragment != null) {
            ((BodyTunerFragment) bodyTunerFragment).resetPanel();
            FragmentTransaction transaction = this.getSupportFragmentManager().o();
            if (!DeviceCheck.isLowEndDevice()) {
                transaction.s(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow);
            }
            transaction.o(bodyTunerFragment).i();
            final EditViewActivity activity = this;
            this.getWindow().getDecorView().post(() -> activity.updateToolbarVisibility());

            StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
            this.showDefaultPanels();
            this.refreshImageState();
            // The static feature name is cleared so the next body tuner panel does not reuse it.
            BodyTunerSingleLayerPanel.featureName = "";
            this.resetToolbarState();
            this.updateUiState();
            return;
        }

        final Fragment slimFragment = this.getSupportFragmentManager().j0("SlimFragment");
        if (slimFragment != null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().o();
            if (!DeviceCheck.isLowEndDevice()) {
                transaction.s(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow);
            }
            transaction.o(slimFragment).i();
            StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
            this.showDefaultPanels();
            this.refreshImageState();
            this.resetToolbarState();
            this.updateUiState();
            return;
        }

        final Fragment removalPanelFragment = this.getSupportFragmentManager().j0("RemovalPanel");
        if (removalPanelFragment instanceof RemovalPanel) {
            final RemovalPanel panel = (RemovalPanel) removalPanelFragment;
            // While removal is disabled, back is swallowed instead of falling through to leaving
            // the editor.
            if (!panel.isRemovalEnabled()) {
                return;
            }
            panel.exitEdit();
            return;
        }
        View shareLayout = this.findViewById(R.id.shareLookLayout);
        if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
            return;
        }
        // When paused, the base class handles back; while saving or with legacy mode off, back is
        // ignored.
        if (this.isPaused2) {
            super.handleBackPress();
            return;
        }
        if (this.isSaving) {
            return;
        }
        if (!StatusManager.getInstance().isLegacyEnabled()) {
            return;
        }
        if (this.isFragmentVisible()) {
            this.fineTuneToolBar.closePanel();
        } else if (!this.isBeautyPanelVisible() || this.watermarkToolbar.consumeBackRequested()) {
            if (this.hasBeautyAgentTarget()) {
                Log.debug("EditViewActivity", "[BackTrace] consumed by beautyAgentCancelAndReturn");
                this.handleBackPress2();
                return;
            }
            if (this.tryLockBack()) {
                return;
            }
            if (this.topToolBar != null) {
                // Controls are disabled before the leave dialog or exit, so a second tap cannot
                // trigger it twice.
                this.topToolBar.setControlsEnabled(Boolean.FALSE);
            }
            final long imageId = StatusManager.getInstance().getImageId();
            final SessionManager manager = StatusManager.getInstance().getOrCreateSession(imageId);
            // Unsaved changes outside a tutorial ask for confirmation; otherwise the saved session
            // is deleted before leaving, so it is not restored later.
            if (this.getTutorialPanel() == null && manager.hasChanges()) {
                this.showLeaveConfirmDialog(null);
            } else {
                SessionRestoreUtil.deleteSession();
                this.leaveEditView();
            }
        } else {
            this.watermarkToolbar.closeWatermark();
        }
    }

    public final void removeFaceContourPanel() {
        // Removing the handler first keeps the contour mode from being tracked after the panel is
        // cleared.
        this.modeHandlers.remove(BeautyMode.FACE_CONTOUR);
        if (this.getFeaturePanel() instanceof FaceContourPanel) {
            ((FaceContourPanel) this.getFeaturePanel()).clearContour();
        }
    }

    @Nullable
    public final Bitmap getLiveMakeupBitmap() {
        // The settings for hair dye are cast to BoolPairState; any other type stored for that mode
        // would throw here.
        BoolPairState state = (BoolPairState) this.getModeSettings(BeautyMode.HAIR_DYE);
        Bitmap compareBitmap = LiveMakeupCtrl.getHairMaskBitmap();
        if (state != null && EditViewActivity.BoolPairState.getFirst(state) && compareBitmap != null) {
            // A copy is returned, so callers may recycle it without touching the live mask.
            return Bitmap.createBitmap(compareBitmap);
        }
        return null;
    }

}
