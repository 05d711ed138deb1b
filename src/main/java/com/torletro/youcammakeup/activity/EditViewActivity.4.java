package com.torletro.youcammakeup.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;

import actions.JobAction;
import async.Job;
import app.iap.WinBackPriceCallback;
import bottombar.BottomToolbarManager;
import cache.CacheCleaner;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.clflurry.YMKSaveEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.EditController;
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditCenterState;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.SaveTracker;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.CloudSettingUtils;
import com.torletro.youcammakeup.utility.ImageLoader2;
import com.torletro.youcammakeup.utility.PerfectColorProductHelper;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.torletro.youcammakeup.utility.StoreConfigUtils;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.ad.AdServer;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.torletro.youcammakeup.widgetpool.dialogs.ManualAdjustDialog;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import editor.SessionPanel;
import face.data.FaceData;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import app.multilayer.IntentLauncher;
import looks.LookVersionChecker;
import app.makeup.edit.EditSessionHolder;
import panel.PanelHost;
import app.permissions.PermissionRequest;
import makeup.ReshapeIntensityUnit;
import schedulers.MainScheduler;
import session.SessionHolder;
import threads.JobThreads;
import viewer.ViewerInfo;
import w.TintableImageView;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements
        StatusManager.FaceVisibleListener,
        StatusManager.NullPathListener,
        StatusManager.MakeupModeListener,
        StatusManager.StateChangedListener,
        StatusManager.ContentListener,
        AdServer.ServerCallback,
        PanelHost {
    public static final List<String> requiredPermissions = PermissionRequest.getStoragePermissionList();
    public static final UUID INSTANCE_ID = UUID.randomUUID();

    public BusySession busySession;
    public TintableImageView tintableIcon;
    public boolean isSaving;
    public View contentView;
    public View animationView;
    public View leftPanelView;
    public boolean fineTuneFlag;
    public View rightPanelView;
    public View bottomMaskView;
    public ImageView imageView;
    public ImageView bottomImage;
    public boolean needsRefresh;
    public SessionPanel sessionPanel;
    public TextView collectionText;
    public boolean keepSubject;
    public ThreadPoolExecutor executor;
    public boolean isPaused2;
    public MakeupMenuBottomToolbar menuToolbar;
    public MakeupLooksBottomToolbar looksToolbar;
    public BottomToolbarManager bottomToolbarManager;
    public View topOverlayView;
    public View progressView;
    public AdController adController;
    public Bitmap previewBitmap;
    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    public final Collection<ImageStateListener> stateListeners = new ArrayList<>();
    public final ArrayList<SimpleCallback> listeners = new ArrayList<>();
    public final Map<View, Integer> hiddenViewVisibilities = new HashMap<>();
    @Nullable
    public WinBackPriceData winBackPriceData = null;
    public boolean isPendingSave = false;
    public final Set<String> dismissedKeys = new HashSet<>();
    public PermissionHint permissionHint = new PermissionHint();
    public final UndoAction effectController = new UndoAction();

    public interface ImageStateListener {
        void onImageStateChanged(ImageStateInfo info, boolean finish);
    }

    public boolean initLocalSession() {
        if (!ConditionalGuards.isActivityAlive(this)) {
            return false;
        }
        StatusManager sm = StatusManager.getInstance();
        long imageId = sm.getImageId();

        // A new local session is built only when the status manager holds no state for the current
        // image. If state already exists, nothing changes and the method still returns true.
        if (!sm.hasImageState(imageId)) {
            // Every missing input below aborts with false and leaves the status manager untouched.
            // The caller can tell failure apart from the "already initialized" case.
            SessionState session = sm.getSessionManager().getCurrentSession();
            if (session == null) {
                Log.debug("EditViewActivity", "Can't initialize local session. CurrentSession is null.");
                return false;
            }
            ImageBufferWrapper newSrcBuffer = session.getImageBuffer();
            ImageStateInfo curState = sm.getImageStateOrNull(imageId);
            GLPanZoomView glPanZoomView = findViewById(R.id.glPanZoomViewer);
            if (glPanZoomView == null) {
                Log.debug("EditViewActivity", "Can't initialize local session. PanZoomViewer is null.");
                return false;
            }
            if (newSrcBuffer == null) {
                Log.debug("EditViewActivity", "Can't initialize local session. newSrcBuffer is null.");
                return false;
            }
            if (curState == null) {
                Log.debug("EditViewActivity", "Can't initialize fine tune local session. curState is null.");
                return false;
            }

            // The current state's panel data is reused for the new state rather than copied.
            // Changes made here are also visible through curState.
            EditSessionHolder tmpCopyPanelDataholder = curState.getPanelData();
            boolean tempPanelStatus = tmpCopyPanelDataholder.getEffectSetting().isPanelEnabled();
            tmpCopyPanelDataholder.getEffectSetting().setPanelEnabled(tempPanelStatus);
            // The effect flag follows the stylist's global switch, so a local session starts with
            // the same on/off view the user had.
            tmpCopyPanelDataholder.setEnabled(Stylist.getInstance().isEffectEnabled());

            // Size comes from the session buffer, while orientation, faces and paths carry over
            // from the existing state. The only other new input is the fine-tune flag.
            ImageStateInfo info = ImageStateInfo
                    .builder()
                    .imageId(imageId)
                    .width(newSrcBuffer.getWidth())
                    .height(newSrcBuffer.getHeight())
                    .orientation(curState.orientation)
                    .faces(curState.getFaces())
                    .originalFaces(curState.getOriginalFaces())
                    .faceAlignData(curState.getFaceAlignData())
                    .faceAttributes(curState.getFaceAttributes())
                    .faceIndex(curState.faceIndex)
                    .bufferPath(curState.getBufferPath())
                    .panelData(tmpCopyPanelDataholder)
                    .imagePath(curState.getImagePath())
                    .fineTune(fineTuneFlag)
                    .build();

            StatusManager.getInstance().applyLocalEdit(info, newSrcBuffer);
        }
        return true;
    }

    public final void checkPermissionsThenStart(Bundle bundle) {
        // While the splash screen suspends initialization, no permission check runs. Neither
        // restore path starts, but the toolbar selection and layout below still happen.
        if (!SplashActivity.shouldSuspendInitialization()) {
            permissionHint.checkPermissions(this, getLifecycle(), PermissionHint.Type.PHOTO_PICKER,
                    requiredPermissions, Collections.emptyList(),
                    () -> restoreInstanceState(bundle),
                    this::restoreWithoutBundle);
        }

        // Tab 0 is selected on every call, whatever the permission outcome.
        bottomToolbarManager.select(0);
        updateLayout();
    }

    public final void fetchWinBackPrice() {
        // isPendingSave stops a second price query from starting while one is in flight. Once
        // prices are cached, no further query is made.
        if (winBackPriceData == null && !isPendingSave) {
            isPendingSave = true;

            // The callbacks may arrive off the main thread, so each result is handed to the UI
            // thread before touching views or fields.
            IAPUtils.queryWinBackPrices(new WinBackPriceCallback() {
                @Override
                public void onError(int errorCode) {
                    EditViewActivity.this.runOnUiThread(() -> handleError());
                }

                @Override
                public void onPriceLoaded(WinBackPriceData data) {
                    EditViewActivity.this.runOnUiThread(() -> handlePrice(data));
                }

                @Override
                public void cancel() {
                    EditViewActivity.this.runOnUiThread(() -> handleCancel());
                }

                // Every outcome clears isPendingSave first, so a later call can query again after
                // a cancel or error.
                public final void handleCancel() {
                    EditViewActivity.setPendingSave(EditViewActivity.this, false);
                    // Feedback goes to the user only when hair-dye detection is waiting on this
                    // result. Otherwise the outcome is silent.
                    if (EditViewActivity.isPeltaRelDetecting(EditViewActivity.this)) {
                        EditViewActivity.setPeltaRelDetecting(EditViewActivity.this, false);
                        EditViewActivity.setCancelRenewLoading(EditViewActivity.this, false);
                        ToastUtils.showToastResIdDefaultGravity(R.string.purchase_error);
                    }
                }

                public final void handlePrice(WinBackPriceData data) {
                    EditViewActivity.setPendingSave(EditViewActivity.this, false);
                    // The price is stored even if nobody is waiting. This lets a later request
                    // skip the network query.
                    EditViewActivity.setWinBackPriceData(EditViewActivity.this, data);
                    if (EditViewActivity.isPeltaRelDetecting(EditViewActivity.this)) {
                        EditViewActivity.setPeltaRelDetecting(EditViewActivity.this, false);
                        EditViewActivity.setCancelRenewLoading(EditViewActivity.this, false);
                        EditViewActivity.showWinBackOffer(EditViewActivity.this);
                    }
                }

                public final void handleError() {
                    EditViewActivity.setPendingSave(EditViewActivity.this, false);
                    if (EditViewActivity.isPeltaRelDetecting(EditViewActivity.this)) {
                        EditViewActivity.setPeltaRelDetecting(EditViewActivity.this, false);
                        EditViewActivity.setCancelRenewLoading(EditViewActivity.this, false);
                        ToastUtils.showToastResIdDefaultGravity(R.string.purchase_error);
                    }
                }
            });
        }
    }

    public void setCollectionInfo(String info) {
        // The stub is inflated at most once. After inflation the stub id no longer resolves, so
        // collectionText being set is the marker that this step is done.
        if (collectionText == null) {
            ViewStub stubLayout = findViewById(R.id.makeup_collection_info_stub);
            stubLayout.setVisibility(View.VISIBLE);
            collectionText = findViewById(R.id.collectionText);
        }

        // Still null if the inflated layout has no collectionText view. In that case the text is
        // dropped.
        if (collectionText != null) {
            collectionText.setText(info);
        }
    }

    @Override
    public void onAdReady() {
        // Ads that become ready while the activity is paused are not shown.
        if (isPaused2) {
            return;
        }
        adController.showAd();
    }

    public final void openDeeplinkEdit(String featureKey) {
        IntentLauncher.startFeatureRoom(this, AIHelper.EntrySource.deeplink, null, featureKey, YMKPageViewFeatureRoomEvent.LobbyTab.edit);
        // The editor closes after handing off to the feature room, so back navigation does not
        // return here.
        finish();
    }

    public EditController getEffectController() {
        return effectController;
    }

    public void initOnCreate() {
        CacheCleaner.clear();
        clearDisplayingState();
        // isSaving starts out true during creation.
        isSaving = true;

        addDisposable(
                ImageLoader2
                        .preloadThumbnails(MakeupItemTreeManager.DisplayMakeupType.All)
                        .subscribe(MainScheduler.get(), MainScheduler.get())
        );

        Globals.getInstance().setCurrentActivity(Globals.ActivityType.EditView, this);

        Intent intent = getIntent();
        Log.debug("EditViewActivity", "onCreate intent=" + intent + ", bundle=" + intent.getExtras());
        logEditViewState("initOnBeforeCreate");

        // With no extra present, the default is true, so other activities are finished unless the
        // intent explicitly passes false.
        if (intent.getBooleanExtra("EXTRA_FINISH_ALL_ACTIVITIES", true)) {
            Globals.finishOtherActivities();
        }

        // Both modes are reset before the UI is built, so listeners never see a mode left over
        // from an earlier editor.
        StatusManager.getInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false);
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
        openEditorHelp();
    }

    @RequiresPermission
    public Job buildInitCompletable() {
        // Order matters. The image must be loaded before its tab state can be saved, and the state
        // subject gets TRUE only after both complete. The whole chain runs on a background thread.
        return buildLoadCompletable()
                .andThen(buildSaveCompletable())
                .andThen(Job.fromAction(
                        new JobAction() {
                            @Override
                            public void run() {
                                EditViewActivity.getStateSubject(EditViewActivity.this).e(Boolean.TRUE);
                            }
                        }
                ))
                .subscribeOn(JobThreads.background());
    }

    public void dismissCurrentFeature() {
        // The key is remembered so the same feature stays dismissed after the views refresh.
        dismissedKeys.add(getCurrentFeatureKey());
        refreshFeatureViews();
    }

    public void showLooksToolbar() {
        looksToolbar.setTab(0);
        setToolbarShown(true);
    }

    @Override
    public void onNullImagePath() {
        // While paused, the listener stays registered, so the dialog can still appear on a later
        // dispatch.
        if (isPaused2) {
            return;
        }

        // Removing the listener before showing the dialog keeps repeated null-path dispatches from
        // stacking dialogs.
        StatusManager.getInstance().removeNullPathListener(this);
        showOkDialog(R.string.Message_Dialog_File_Not_Found);
    }

    public final void handleMenuUri(Uri menuUri) {
        MakeupMenuBottomToolbar toolbar = menuToolbar;
        // Without a menu toolbar yet, the request is deferred until the toolbar exists.
        if (toolbar != null) {
            toolbar.openMenu();
        } else {
            openMenuWhenReady();
        }
    }

    public void clearAppCaches() {
        StoreConfigUtils.loadStoreConfig();
        PerfectColorProductHelper.getInstance().fetchProducts();
        CheckPurchaseTask.INSTANCE.start();
        CloudSettingUtils.INSTANCE.fetchCloudSettings();
        resetIapState();
        ReshapeIntensityUnit.resetDefault();
        // -1 resets the stored previous brush-size index.
        PreferenceHelper.setAnimationEraseBrushSizePreviousIndex(-1);

        // The save-event statics are process-wide, so they are cleared here to keep values from an
        // earlier edit out of the next save event.
        YMKSaveEvent.effectName = "";
        YMKSaveEvent.bodyTunerFlag = null;
        YMKSaveEvent.bodyTunerLevel = 0;

        showTutorial();
    }

    public final void applyDataEditAndSave(SettableFuture future, SaveTracker tracker, EditCenterState state) {
        if (!ConditionalGuards.isActivityAlive(this)) {
            return;
        }
        StatusManager.getInstance().setEditCenterState(state);
        Stylist.getInstance().refreshState();
        // In the plain case, a null makeup state is skipped. When a reset or refresh is needed,
        // the state is recorded in history and applied even if null.
        if (!needsStateReset() && !needsStateRefresh()) {
            if (state.getMakeupState() != null) {
                applyMakeupState(state.getMakeupState());
            }
        } else {
            SessionHolder.INSTANCE.getMakeupHistory().record(state.getMakeupState());
            applyMakeupState(state.getMakeupState());
        }
        // A look that needs a version update is saved only after the update finishes. Without a
        // look, the save happens right away.
        if (state.getLookInfo() != null && LookVersionChecker.isUpdateNeeded()) {
            runAfterLookUpdate(new SaveAfterLookUpdate(this, future, tracker, state));
        } else {
            saveImage(future, tracker, state);
        }
    }

    // Keeps the overlay above all other views.
    public final void bringOverlayToFront() {
        topOverlayView.bringToFront();
        topOverlayView.setTranslationZ(10000.0F);
        topOverlayView.setElevation(10000.0F);
    }

    public void addImageStateListener(ImageStateListener listener) {
        // Synchronized, and duplicates are ignored, so adding the same listener twice notifies it
        // once.
        synchronized (this) {
            if (!stateListeners.contains(listener)) {
                stateListeners.add(listener);
            }
        }
    }

    public final void updateCancelRenewReminder(boolean isProcessing) {
        View feature = findFeatureOverlayView();
        if (feature == null) {
            return;
        }
        View btnDone = feature.findViewById(R.id.cancelRenewReminderButton);
        View btnLoading = feature.findViewById(R.id.cancelRenewReminderLoading);

        if (btnDone != null) {
            // The done button goes INVISIBLE rather than GONE so it keeps its space while the
            // loading view shows. The loading view, by contrast, is GONE when idle.
            btnDone.setVisibility(isProcessing ? View.INVISIBLE : View.VISIBLE);
        }
        if (btnLoading != null) {
            btnLoading.setVisibility(isProcessing ? View.VISIBLE : View.GONE);
        }
    }

    public final void showManualAdjustDialog(final int initRet, @Nullable DialogInterface.OnCancelListener cancelListener, @NonNull final ManualAdjustDialog.ManualAdjustListener listener) {
        // Log the manual adjustment click on the saving page
        YMKSavingPageEvent.setFaceDetectionClick(YMKSavingPageEvent.FaceDetectionClick.MANUAL);
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.DETECT).send();
        // The dialog is posted instead of shown directly. It is skipped if the activity condition
        // fails by the time the post runs.
        new Handler().post(ConditionalGuards.guardRunnable(ConditionalGuards.activityCondition(this), new Runnable() {
            @Override
            public void run() {
                Log.debug("EditViewActivity_#141656", "showManualAdjust::run");
                final ManualAdjustDialog dialog = new ManualAdjustDialog(EditViewActivity.this);
                dialog.setOnCancelListener(cancelListener);
                dialog.setListener(listener);

                long imageId = StatusManager.getInstance().getImageId();
                ImageBufferWrapper viewEngineBuffer = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);

                // The dialog needs the full-scale (1.0) view-engine bitmap. Without image data it
                // reports a null image path instead, which reaches onNullImagePath and shows the
                // file-not-found dialog.
                if (viewEngineBuffer != null &&
                        viewEngineBuffer.getImageData() != null) {
                    dialog.setFaceIndex(initRet);
                    dialog.setBitmap(viewEngineBuffer.getBitmap());
                    dialog.show();
                    Log.debug("EditViewActivity_#141656", "showManualAdjust::ManualAdjustDialog#show");
                } else {
                    Log.errorWithThrowable("EditViewActivity", "ShowManualAdjust", new Throwable("get ViewEngine Buffer null"));
                    StatusManager.getInstance().dispatchNullImagePath();
                }
            }
        }));
    }

    public final void handleDeeplinkUri(Uri uri) {
        MakeupMenuBottomToolbar toolbar = menuToolbar;
        if (toolbar != null) {
            toolbar.handleDeeplinkSave();
        } else {
            handleDeeplinkSaveWhenReady();
        }
    }

    public Object getImageUri() {
        return Uri.parse(getIntent().getStringExtra("imageURL"));
    }

    @RequiresPermission
    public Job buildSaveCompletable() {
        return Job.fromAction(
                new JobAction() {
                    @Override
                    public void run() {
                        long imageId = SessionHolder.INSTANCE.getImageId();
                        EditViewActivity activity = EditViewActivity.this;
                        // The waiting-for-result flag is set from whether this image id is already
                        // in use. This happens before the buffer is checked, so it is updated even
                        // when no buffer exists.
                        EditViewActivity.setWaitingForResult(activity, EditViewActivity.isImageUsed(activity, imageId));

                        ImageBufferWrapper buffer = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
                        // With no full-scale buffer, no tab state is applied at all.
                        if (buffer != null) {
                            List<FaceData> faceData = new ArrayList<>();
                            Globals globals = Globals.getInstance();
                            int nFace;
                            // Global faces are reused only when they belong to this image id.
                            // Otherwise the face list stays empty and the index is -2, a marker
                            // that initEditView later reads to choose reloadImage over loadImage.
                            if (globals.faceImageId == imageId) {
                                faceData.addAll(globals.faces);
                                nFace = globals.faceIndex;
                            } else {
                                nFace = -2;
                            }
                            // The buffer is written to the global session path, and the returned
                            // index becomes the state's buffer path.
                            String bufferIdx = ImageBufferHelper.dumpImageDataToFile(buffer, StatusManager.getGlobalSessionPath());
                            String imagePath = EditViewActivity.getImageKey(EditViewActivity.this, imageId, buffer);

                            EditSessionHolder holder = EditViewActivity.getPanelHelper(EditViewActivity.this);
                            List mcStringList = EditViewActivity.getStringList(EditViewActivity.this);

                            EditViewActivity.refreshMcState(EditViewActivity.this);

                            ImageStateInfo info = ImageStateInfo
                                    .builder()
                                    .imageId(imageId)
                                    .width(buffer.getWidth())
                                    .height(buffer.getHeight())
                                    .orientation(UIImageOrientation.ImageRotate0)
                                    .faces(faceData)
                                    .originalFaces(faceData)
                                    .faceAlignData(null)
                                    .faceAttributes(null)
                                    .faceIndex(nFace)
                                    .bufferPath(bufferIdx)
                                    .panelData(holder)
                                    .imagePath(imagePath)
                                    .fineTune(EditViewActivity.isMenuLocked(EditViewActivity.this))
                                    .build();
                            StatusManager.getInstance().applyTabState(info, buffer, mcStringList);
                        }
                    }
                }
        );
    }

    public final void initEditView() {
        StatusManager manager = StatusManager.getInstance();
        manager.setCurrentPageName("editView");
        manager.addFaceVisibleListener(this);
        manager.addNullPathListener(this);
        manager.addMakeupModeListener(this);
        manager.setEditCenterState(null);
        manager.addContentListener(this);
        Globals.getInstance().setEditViewActivity(this);
        initViews();
        Stylist.getInstance().resetState();
        setRestoreFlag(false);
        Stylist.getInstance().setEffectEnabled(true);
        // Edit state is cleared before panels and toolbars are built, so they start from an empty
        // state.
        applyEditState(null, false);
        initPanels();
        initToolbars();
        StatusManager manager1 = StatusManager.getInstance();
        // Branch priority is restore, then camera, then live, then a result image path, then the
        // default load. Only the first match runs.
        if (isRestoring()) {
            restoreSession();
        } else if (isFromCamera()) {
            manager1.setImageReady(false);
            manager1.setFaceReady(false);
            // An id of -1 clears the current image until the camera or live result provides one.
            manager1.setImageId(-1L, INSTANCE_ID);
            startCameraResult();
        } else if (isFromLive()) {
            manager1.setImageReady(false);
            manager1.setFaceReady(false);
            manager1.setImageId(-1L, INSTANCE_ID);
            initLiveResult();
            refreshViewer(false);
        } else if (getIntent().hasExtra("RESULT_IMAGE_PATH")) {
            loadResultImage(getIntent());
        } else {
            // When a redirect is handled, the rest of the setup below is skipped: toolbar
            // callback, buttons, banner and ads.
            if (handleRedirect()) {
                return;
            }
            long imageId = manager1.getImageId();
            ImageStateInfo info = manager1.getImageStateOrNull(imageId);
            // loadImage runs only when the image has faces and no state marks the index as -2. For
            // example, a state saved with faceIndex -2 forces reloadImage.
            if (SessionHolder.INSTANCE.getImageState(imageId).hasFaces() && (info == null || info.faceIndex != -2)) {
                loadImage(true, false);
            } else {
                reloadImage();
            }
        }
        hiddenViewVisibilities.clear();
        setToolbarCallback(new ToolbarCallback(this));
        updateButtons();
        if (needsRefresh) {
            refreshViewer(true);
        }
        initBanner();
        // prepare runs on every setup, while ad views are built only when ads are enabled.
        AdController.prepare();
        if (AdController.isEnabled()) {
            initAds();
        }
    }

    public final void raiseOverlay() {
        topOverlayView.bringToFront();
        topOverlayView.setTranslationZ(10000.0F);
        topOverlayView.setElevation(10000.0F);
    }

    public void setKeepSubject(boolean keep) {
        keepSubject = keep;
    }

    public ViewerInfo getBottomToolbarManager() {
        return bottomToolbarManager.getCurrentViewer();
    }

    public final void openDeeplinkWithEditUri(Uri deeplinkEditUri) {
        IntentLauncher.startTextToImage(this, AIHelper.EntrySource.deeplink, null, deeplinkEditUri.toString(), null,
                YMKPageViewFeatureRoomEvent.LobbyTab.edit);
        // The editor closes after launching text-to-image from the deeplink.
        finish();
    }
}
