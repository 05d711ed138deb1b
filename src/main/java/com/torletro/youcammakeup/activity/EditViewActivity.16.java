package com.torletro.youcammakeup.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import callbacks.ActivityCallbacks;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.kernelctrl.FineTunePageController;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AiSceneHelper;
import com.torletro.youcammakeup.utility.AiTransferHelper;
import com.torletro.youcammakeup.utility.FaceSwapHelper;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.io.IO;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import data.PhotoDao;
import data.TaskSchedulers;
import editing.EditController;
import app.iap.PurchaseFlags;
import lw.u_2;
import lw.z_2;
import model.PhotoInfo;
import app.launcher3.PhotoRecord;
import rxutil.ErrorHandler;
import rxutil.FutureConverter;
import app.state.BeautifierCommitHelper;
import w.TintableImageView;
import w.dialogs.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements StatusManager.Observer,
        StatusManager.NullPathListener, StatusManager.ContentListener, StatusManager.PanelChangeListener,
        StatusManager.ImageChangeListener, AdConfig.ServerCallback, ActivityCallbacks {

    public WatermarkToolbar watermarkToolbar;
    public TopToolBar topToolBar;
    public TintableImageView mainView;
    public View leftView;
    public View topView;
    public View rightView;
    public View bottomMaskView;
    public ImageView compareImageView;
    public EditController editController;
    public int layoutMode;
    public FPSampleController fpSampleController;
    public boolean isActive;
    public boolean checked;
    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public AdController adController;
    public Bitmap cachedBitmap;
    public boolean instld;
    public FineTuneToolBar fineTuneToolBar;
    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    public int partTab = 4;
    public int disableTab = 4;
    public int pro = 4;
    public int partApply = 4;
    public int ver = 4;
    public final FineTunePageController fineTuneController = new FineTunePageController();
    public final EffectPanelListener effectController = new EffectPanelListener(null);
    public final View.OnClickListener clickListener;
    public int pendingRequest;

    public interface ActivityMarkerListener {
    }

    public void closeFineTune() {
        leftView.setSelected(false);
        GLImageView glImageView = getPanZoomView();
        // Fine-tune mode, face scanning and feature points are turned off only when the pan-zoom
        // view exists. The selection on leftView is cleared regardless.
        if (glImageView != null) {
            glImageView.setFineTuneMode(false);
            setFaceScanningMode(false);
            glImageView.setFeaturePtVisibility(false);
        }
        BeautifySetting beautifySetting = null;
        // getOrCreateSession may still return null, and a session may have no current state. In
        // both cases loadCurrentView receives a null setting.
        SessionManager sessionManager = StatusManager.getInstance().getOrCreateSession(StatusManager.getInstance().getImageId());
        if (sessionManager != null && sessionManager.getCurrentStateInfo() != null) {
            beautifySetting = sessionManager.getCurrentStateInfo().getEditState().getBeautifySetting();
        }
        // The view is reloaded before CLOSE is sent to the page controller, so listeners of that
        // event see the restored view.
        loadCurrentView(beautifySetting, hasPendingChanges());
        fineTuneController.onPageEvent(FineTunePageController.Source.CLOSE);
    }

    @WorkerThread
    public final boolean isPngImage(long id) {
        PhotoInfo info = PhotoDao.getInstance().queryById(id);
        // Any missing row or empty file type counts as not PNG. The comparison ignores case, so
        // "PNG" also matches.
        return info != null && !StringUtils.isEmpty(info.getFileType()) && "png".equalsIgnoreCase(info.getFileType());
    }

    public final void onDecodeError(Throwable throwable) {
        showDecodeFailedMessage();
    }

    public final ImageStateInfo onImageStateChanged(ImageStateInfo imageStateInfo, ImageStateInfo changedState) {
        refreshSessionState();
        checkPremiumAccess(imageStateInfo.getEditState().getMakeupState());
        return changedState;
    }

    public void updateButtonsEnabled(Boolean applyState, Boolean onLeft, Boolean onRight, Boolean onTop) {
        // With a defined beauty mode, mainView is enabled first, but the block below then sets it
        // again from applyState or onLeft. The final state therefore follows those arguments
        // whenever either is non-null.
        if (StatusManager.getInstance().getBeautyMode() != BeautyMode.UNDEFINED) {
            if (mainView != null) {
                mainView.setEnabled(true);
            }
        } else {
            if (mainView != null && applyState != null) {
                mainView.setEnabled(applyState);
            }
        }
        if (topView != null && onLeft != null) {
            topView.setEnabled(onLeft);
        }
        // applyState takes priority over onLeft for mainView. If both are null, mainView keeps
        // whatever the first block left it as.
        if (mainView != null) {
            if (applyState != null) {
                mainView.setEnabled(applyState);
            } else if (onLeft != null) {
                mainView.setEnabled(onLeft);
            }
        }
        if (rightView != null && onRight != null) {
            rightView.setEnabled(onRight);
        }
        if (bottomMaskView != null && onTop != null) {
            bottomMaskView.setEnabled(onTop);
        }
    }

    public final void saveAiSceneResult(String String_path, AbstractMakeupState.AiSceneSetting aiSceneSetting) {
        Log.info("EditViewActivity", "saveAiSceneResultToGlobalHistory, path: " + String_path);
        AiSceneHelper.instance.saveToHistory(this, String_path, aiSceneSetting);
    }

    public final void showDecodeFailedMessage() {
        showOkDialog(R.string.Message_Dialog_Decode_File_Failed);
    }

    @UiThread
    public lw.a_2 awaitImageViewReady() {
        // The load future is adapted onto the main thread, so onImageViewReady runs on the UI
        // thread. getPanZoomView must be non-null here.
        return FutureConverter.convert(getPanZoomView().getLoadFuture(), CallingThread.MAIN).p(this::onImageViewReady).G();
    }

    public final void dismissOpenDialogs() {
        // References whose dialog has already been collected are skipped. The list is cleared
        // afterwards, so each dialog is dismissed at most once per call.
        for (WeakReference<Dialog> reference : openDialogs) {
            if (reference.get() != null) {
                reference.get().dismiss();
            }
        }
        openDialogs.clear();
    }

    public final qw.e_2<Object> createDismissConsumer() {
        return new qw.e_2<Object>() {
            @Override
            public void accept(Object obj) {
                if (getSubToolbar(EditViewActivity.this) != null) {
                    ToolBarViewHolder.showSlideIn(getSubToolbar(EditViewActivity.this), false);
                }
                onSubToolbarHidden(EditViewActivity.this);
            }
        };
    }

    public void hideMakeupLooksToolbar() {
        makeupLooksToolbar.setBarVisibility(4);
        setLooksToolbarInteractive(false);
    }

    public final boolean isSwapSettingsOnMirrorDisabled() {
        return getIntent().getBooleanExtra("swap_settings_when_mirror_mode_disabled", false);
    }

    public final z_2 restoreImageToViewEngine(Boolean boolean_) {
        try {
            Bitmap bitmap = SessionRestoreUtil.loadLatestOriginal();
            ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
            imageBufferWrapper.setBitmap(bitmap);
            // The original buffer is registered under -13 before the null check. A failed load
            // still leaves an entry under that id, holding whatever the wrapper holds for a null
            // bitmap.
            ViewEngine.getInstance().putImageBuffer(-13L, imageBufferWrapper);
            if (bitmap == null) {
                throw new Exception("loadRestoreImageToViewEngine fail");
            }
            // The preview-sized copy goes under -14, and the single returned value carries that
            // id, not -13.
            Bitmap bitmap2 = resizeToPreviewSize(bitmap);
            ImageBufferWrapper imageBufferWrapper2 = new ImageBufferWrapper();
            imageBufferWrapper2.setBitmap(bitmap2);
            ViewEngine.getInstance().putImageBuffer(-14L, imageBufferWrapper2);
            // Both bitmaps are recycled right after being handed to the wrappers. This assumes
            // setBitmap keeps its own copy of the pixels; if it kept a reference, the view engine
            // would hold recycled bitmaps.
            bitmap.recycle();
            bitmap2.recycle();
            return u_2.H(-14L);
        } catch (Throwable thrown) {
            // Checked exceptions, including the null-bitmap one above, are rethrown unchecked so
            // the method can sit inside a stream chain.
            throw rethrowUnchecked(thrown);
        }
    }

    public final void onSessionStatusChanged(StatusManager m, PhotoRecord r) {
        saveLooks(m, r);
    }

    public void applyVisibilityState(ParamConfig config) {
        // Unlike the other views, mainView is always set to GONE when its field is not -1. The
        // value of config.first is only used as a trigger, not as the visibility.
        if (mainView != null && config.first != -1) {
            mainView.setVisibility(View.GONE);
            partApply = View.GONE;
        }
        if (leftView != null && config.fifth != -1) {
            leftView.setVisibility(config.fifth);
            ver = config.fifth;
        }
        if (topView != null && config.second != -1) {
            topView.setVisibility(config.second);
            partTab = config.second;
        }
        if (rightView != null && config.third != -1) {
            rightView.setVisibility(config.third);
            disableTab = config.third;
        }
        if (bottomMaskView != null && config.fourth != -1) {
            bottomMaskView.setVisibility(config.fourth);
            pro = config.fourth;
        }
        // This runs after the config is applied, so when instld is set it overrides whatever
        // visibility the config gave topView and rightView. Their recorded fields, partTab and
        // disableTab, keep the config values.
        if (instld) {
            if (topView != null) {
                topView.setVisibility(View.GONE);
            }
            if (rightView != null) {
                rightView.setVisibility(View.GONE);
            }
        }
    }

    public final void saveAiTransferResult(String String_path, AbstractMakeupState.AiTransferSetting aiSceneSetting) {
        Log.info("EditViewActivity", "saveAiTransferResultToGlobalHistory, path: " + String_path);
        AiTransferHelper.instance.saveToHistory(this, String_path, aiSceneSetting);
    }

    public final void hideOverlayImage(boolean show, boolean s2) {
        compareImageView.setVisibility(View.INVISIBLE);
    }

    @NonNull
    public final String getModeTitle(@NonNull BeautyMode beautyMode, @NonNull ItemSubType itemSubType, @NonNull String str) {
        // The switch matches the normalized form, so the cases below must stay in that form.
        // Several aliases, such as "eyebrow" and "eyebrows", deliberately map to one title.
        final String key = normalizeKey(str);
        switch (key) {
            case "foundation":
            case "skintone":
                return getString(R.string.beautifier_skin_whiten);
            case "backgroundfilter":
            case "effectfilter":
                return getString(R.string.selfiecam_mode_filters);
            case "ailighting":
                return getString(R.string.makeup_mode_ai_lighting);
            case "almeza":
            case "eyecolor":
                return getString(R.string.beautifier_eye_contact);
            case "eyebrows":
            case "eyebrow":
                return getString(R.string.beautifier_eye_brow);
            case "eyeliner":
            case "eyeline":
                return getString(R.string.beautifier_eye_lines);
            case "aihairstyle":
                return getString(R.string.beautifier_hair_style);
            case "eyelash":
            case "eyelashes":
                return getString(R.string.beautifier_eye_lashes);
            case "eyelid":
                return getString(R.string.beautifier_eyelid);
            case "skinsmooth":
                return getString(R.string.beautifier_skin_smoothen);
            case "airetake":
                return getString(R.string.makeup_mode_ai_retake);
            case "expansion":
            case "aioutpainting":
                return getString(R.string.makeup_mode_expansion);
            case "beard":
                return getString(R.string.makeup_mode_beard);
            case "blush":
                return getString(R.string.beautifier_complexion);
            case "aireplace":
                return getString(R.string.makeup_mode_ai_replace);
            case "haircolor":
                return getString(R.string.beautifier_hair_color);
            case "faceswap":
                return getString(R.string.makeup_mode_face_swap);
            case "eyeshadow":
                return getString(R.string.beautifier_eye_shadow);
            case "animation":
            case "imagetovideo":
                return getString(R.string.makeup_mode_animation);
            case "lipcolor":
            case "lipstick":
                return getString(R.string.beautifier_lip_stick);
            case "bodytuner":
                return getString(R.string.makeup_mode_body_tuner);
            case "aienhance":
                return getString(R.string.makeup_mode_ai_enhance);
        }
        // Unknown keys fall back to the title of the beauty mode
        switch (beautyMode.ordinal()) {
            // Reached only when the normalized key matched none of the cases above. Dispatch here
            // is on the enum's declaration position, so inserting or reordering BeautyMode
            // constants silently changes which title each case returns.
            case 95:
                return getString(R.string.beautifier_hair_color);
            case 25:
                return getString(R.string.beautifier_lip_stick);
            case 14:
                return getString(R.string.beautifier_eye_lines);
            case 15:
                return getString(R.string.beautifier_eye_lashes);
            case 19:
                return getString(R.string.beautifier_eye_brow);
            case 16:
                return getString(R.string.beautifier_eye_shadow);
            case 21:
                return getString(R.string.beautifier_eye_contact);
            case 0:
                return getString(R.string.beautifier_complexion);
            case 1:
                return getString(R.string.beautifier_skin_whiten);
            // This ordinal shares one slot between two titles. Only ItemSubType.CONTOUR yields the
            // contour title; every other subtype, including any new one, gets the highlight title.
            case 6:
                if (itemSubType == ItemSubType.CONTOUR) {
                    return getString(R.string.beautifier_face_contour);
                }
                return getString(R.string.beautifier_face_highlight);
            // When neither the key nor the mode is recognised, the caller's raw string is returned
            // unchanged, not the normalized key.
            default:
                return str;
        }
    }

    public void hideAllViews() {
        for (View view : getPanelViews()) {
            view.setVisibility(View.GONE);
        }
    }

    public final boolean hasTallerFragment() {
        return getSupportFragmentManager().findFragmentByTag("TallerFragment") != null;
    }

    public final void onApplyClick(View view) {
        effectController.onApply();
    }

    public final void onCloseClick2(View view) {
        handleSubscribe();
    }

    public void setFineTuneToolBarState(boolean isShowing, boolean isOnlyLoadFromPreset) {
        if (fineTuneToolBar != null) {
            fineTuneToolBar.setShowing(isShowing);
            fineTuneToolBar.setOnlyLoadFromPreset(isOnlyLoadFromPreset);
        }
    }

    @WorkerThread
    public final void saveCustomBackground(long id) {
        FileOutputStream out = null;
        try {
            String String_folder = DownloadFolderHelper.getFolderPath(ChannelUnit.getDefaultChannelId());
            File folder = new File(String_folder);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The source file type decides both the extension and the encoder, so transparency in
            // PNG sources is kept.
            final boolean isPng = isPngImage(id);
            // The millisecond timestamp keeps each save on a fresh path. Two saves in the same
            // millisecond would write to the same file.
            String path = String_folder + "/" + "temp_history_" + System.currentTimeMillis() + "_"
                    + (isPng ? "custom_image.png" : "custom_image.jpg");
            ImageBufferWrapper wr = ViewEngine.getInstance().getImageBuffer(id, 1.0D, null);
            // A missing buffer is silently skipped, leaving the stored custom background path
            // unchanged.
            if (wr != null) {
                Bitmap bbitmap = Bitmaps.createBitmap((int) wr.getWidth(), (int) wr.getHeight(), Bitmap.Config.ARGB_8888);
                wr.copyToBitmap(bbitmap);
                out = new FileOutputStream(path);
                if (isPng) {
                    // For PNG the bitmap is marked non-premultiplied before compressing, so
                    // semi-transparent pixels are written with straight alpha.
                    bbitmap.setPremultiplied(false);
                }
                bbitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);

                // The preference is updated only after compress returns without throwing. Any
                // failure is logged, and the stream is still closed in finally.
                PreferenceHelper.setCustomBackgroundPath(path);
            }
        } catch (Throwable e) {
            Log.errorWithThrowable("EditViewActivity", "save custom background wrong", e);
        } finally {
            IO.closeQuietly(out);
        }
    }

    public u_2<Boolean> promptPremiumIfNeeded() {
        MakeupState session = BeautifierCommitHelper.getLastMakeupState();
        // Purchased users, and sessions that need promotion, skip the check and get FALSE straight
        // away. Otherwise availability is resolved, then the prompt runs on the scheduler from
        // nw.a_2.c().
        if (!IAPInfo.getInstance().hasPurchased() && !needsPromotion(session)) {
            return checkBeautyModeAvailability().L(nw.a_2.c()).y(b -> promptThenEmit(b));
        }
        return u_2.H(Boolean.FALSE);
    }

    public qw.e_2<Object> createShowConsumer() {
        return new qw.e_2<Object>() {
            @Override
            public void accept(Object obj) {
                if (getSubToolbar(EditViewActivity.this) != null) {
                    ToolBarViewHolder.showSlideIn(getSubToolbar(EditViewActivity.this), true);
                }
            }
        };
    }

    public final void removeWatermarkToolbar() {
        if (watermarkToolbar == null) {
            return;
        }
        restoreHiddenViews();
        // Hidden views are restored before the toolbar fragment is removed, so the layout is back
        // in place when it goes.
        getSupportFragmentManager().o().n(watermarkToolbar).h();
    }

    public boolean isFineTuneShowing() {
        return fineTuneToolBar != null && fineTuneToolBar.isShowing();
    }

    public final void onCancelClick(View view) {
        effectController.onCancel();
    }

    public final void onResetClick(View view) {
        // The flag is set before the edits are reset.
        PurchaseFlags.setFlagB();
        resetEdits();
    }

    public void showBuffer(ImageLoader.BufferName bufName) {
        GLImageView view = getPanZoomView();
        ImageLoader.BufferRequest callerRequest = new ImageLoader.BufferRequest();
        if (bufName == ImageLoader.BufferName.curView) {
            callerRequest.useCurrentView = true;
        } else {
            callerRequest.useCurrentView = false;
        }
        view.loadBuffer(bufName, callerRequest);
    }

    public final void saveFaceSwapResult(String path) {
        Log.info("EditViewActivity", "saveFaceSwapResultToGlobalHistory, path: " + path);
        // With a beauty-agent target, the image is applied and exported only after the history
        // save completes, through the callback.
        if (hasBeautyAgentTarget()) {
            FaceSwapHelper.instance.saveToHistoryThen(this, path, new Runnable() {
                @Override
                public void run() {
                    EditViewActivity.this.applyAndExportImage();
                }
            });
        } else {
            FaceSwapHelper.instance.saveToHistory(this, path);
        }
    }

    public void showBeautyModeDialog(boolean plainMode) {
        final boolean sHasApplyTopToolbar = topToolBar != null && topToolBar.isApplyShown();
        // A one-element array lets the listener below update the selected mode from inside an
        // anonymous class.
        final BeautyMode[] currentMode = new BeautyMode[] {BeautifierCommitHelper.statusManager.getBeautyMode()};
        final BeautyMode originalMode = currentMode[0];
        final DetailDialog.BeautyModeListener modeListener = new DetailDialog.BeautyModeListener() {
            @Override
            public void onBeautyModeSelected(BeautyMode beautyMode) {
                currentMode[0] = beautyMode;
            }
        };
        final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The apply state is refreshed on dismiss only if an apply button was showing when
                // the dialog opened and the user left the mode unchanged.
                if (sHasApplyTopToolbar && originalMode == currentMode[0] && getTopToolBar(EditViewActivity.this) != null) {
                    getTopToolBar(EditViewActivity.this).refreshApplyState();
                }
            }
        };
        MakeupState session = getCurrentSessionInfo();
        // The purchase check runs on the background scheduler, and the dialog is shown after
        // switching schedulers. Errors go to the default handler, and then no dialog appears.
        addDisposable(u_2.D(() -> checkPurchaseRequired(session)).W(TaskSchedulers.BACKGROUND).L(nw.a_2.c())
                .U(b -> showPurchaseDialog(session, dismissListener, modeListener, b), ErrorHandler.DEFAULT));
    }

    public final void showLeaveConfirmDialog(ActivityMarkerListener activityMarkerListener) {
        new AlertDialog.ThemedBuilder(this).setNoTitleStyle().setLayoutRes(R.layout.pf_alert_dialog_editor_leave).setNegativeButton(R.string.editor_leave_cancel_modern, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int n) {
            }
        }).setPositiveButton(R.string.editor_leave_confirm_modern, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int n) {
                // The saved session is deleted before leaving, so it is not offered for restore
                // later. Cancel closes the dialog without doing anything.
                SessionRestoreUtil.deleteSession();
                EditViewActivity.this.leaveEditor();
            }
        }).setMessage(R.string.editor_leave_message_modern).setPositiveButtonColor(-1).show();
    }
}
