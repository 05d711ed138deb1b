package com.torletro.youcammakeup.skincare.emulationremoval;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.SplashActivity;
import com.torletro.youcammakeup.clflurry.EventHelper;
import com.torletro.youcammakeup.clflurry.PremiumPanelEvent;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKResultPageEvent;
import com.torletro.youcammakeup.clflurry.YMKSaveEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.clflurry.YMKShareLooksEvent;
import com.torletro.youcammakeup.core.VenusPhotoHolder;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.FineTunePageController;
import com.torletro.youcammakeup.kernelctrl.PeltaRelBrushHandler;
import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper;
import com.torletro.youcammakeup.kernelctrl.ImageStateController;
import com.torletro.youcammakeup.kernelctrl.ImageStateNotifier;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CrossPromotionBannerHelper;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.skincare.SkinCareAiActivity;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ColorDistanceUnit;
import com.torletro.youcammakeup.unit.NoticeTextHelper;
import com.torletro.youcammakeup.unit.TemplateUnitLoader;
import com.torletro.youcammakeup.unit.face.EyebrowFaceHelper;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.CloudSettingUtils;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.PeltaRelMaskUtils;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.torletro.youcammakeup.utility.MakeupItemPreloader;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.torletro.youcammakeup.utility.PerfectColorProductHelper;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.StoreConfigUtils;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.torletro.youcammakeup.widgetpool.accessorypreviewview.AccessoryDrawingCtrl;
import com.torletro.youcammakeup.widgetpool.concealerview.ConcealerView;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;
import com.torletro.youcammakeup.widgetpool.dialogs.FreeTrialPromotionDialog;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.Runnables;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.ViewThrottler2;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import accessory.AccessoryPreview;


import com.pf.common.AppContext;

import app.beautify.BeautifyFreeTrial;

import app.state.BeautifierCommitHelper;

import app.multilayer.DatabaseHelper;
import app.multilayer.ImageBufferCallback;
import app.multilayer.IntentLauncher;

import compare.CompareFragment;

import app.makeup.edit.EditSessionHolder;

import eyebrow.EyebrowFeature;

import eyelash.EyelashFeature;

import eyeliner.EyelinerFeature;

import face.data.FaceData;

import app.dradezo.LipPlumperFeature;
import app.dradezo.WrinkleRemovalFeature;

import finetune.FineTuneObserver;

import futures.FluentTask;
import futures.FutureUtils;
import futures.TaskCallback;

import redo.RedoTask;
import task.UndoTask;

import app.launcher3.ImageIdValidator;

import imageloader.ImageCache;

import lipstick2.LipstickTrialHelper;
import app.dradezo.ShineFeature;

import makeup.ReshapeIntensityUnit;

import panel.PanelLifecycle;
import app.activity.FragmentTransactionWrapper;

import rx.CompletableObservers;
import com.pf.common.rx.ErrorHandler;
import futures.FutureConverter;

import startup.StartupInitializer;

import threading.ThreadFactoryBuilder;
import threading.ThreadPool;

import tuning.FineTuneModel;

import viewer.ViewerInfo;

import w.BarrierView;
import w.TintableImageView;
import w.dialogs.AlertDialog;
import w.dialogs.BusyIndicatorDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.SingleSource;
import app.multilayer.ProgressCallback;

/**
 * Fields are public so the nested animator, transaction and save-task classes and the hosted
 * fragments can read and change the screen state directly; BaseFragment, for one, reads topToolBar
 * straight off the activity.
 */
public final class EmulationRemovalActivity extends BaseFragmentActivity {
    private static final String TAG = "EmulationRemovalActivity";
    /**
     * Static, so it is shared by every instance and outlives this activity. initFreeTrialModes
     * clears and refills it in onCreate from the free-trial features that are active, adding a
     * feature's sub-modes before the feature's own mode; needsPromotion, checkModeLocked and
     * resetPremiumEffects read it.
     */
    public static final List<BeautyMode> FREE_TRIAL_MODES = new ArrayList<>();
    public boolean isLoading;
    /**
     * Found by fragment id in initViews and may be null; notifyBottomToolbarConsumer and
     * PanelAnimator check it before asking it to load the intent state.
     */
    public EmulationMenuBottomToolbar bottomToolbar;
    public BarrierView barrierView;
    /**
     * Non-null only between showCompare and the removal in hideCompare or removeCompareFragment;
     * when the removal commit throws, the reference is kept.
     */
    public CompareFragment compareFragment;
    /**
     * Set only when a compare bitmap arrives while comparing is still on; hideCompare and
     * exitCompareMode recycle it and set it to null, so no recycled bitmap stays referenced here.
     */
    public Bitmap compareBitmap;
    /**
     * Found in initViews; showConcealer makes it visible at alpha 0 and playConcealerAnimation
     * fades it in and out before clearing it.
     */
    public ConcealerView concealerView;
    /**
     * Created in initViews from the top toolbar's view and hidden at once; the consumer that
     * startEdit picks when resuming a session slides the panels back in.
     */
    public PanelAnimator panelAnimator;
    /**
     * Shown and hidden by the compare touch listener while blockMotionEnabled is true;
     * enterFineTune and showFineTune do nothing with fine tune when it is null.
     */
    public FPSampleController sampleController;
    /**
     * Set by setBlockMotion; while true, pressing compare hides the sample controller and
     * releasing the same pointer shows it again.
     */
    public boolean blockMotionEnabled;
    // True when the activity is re-created before the app is initialized; all work is skipped then.
    public boolean isRecreated;
    /** The wrinkle sub-mode the wrinkle panel last previewed; null until it previews one. */
    public BeautyMode selectedMode;
    /**
     * Reset to false in initEditView; when true, scanFace loads the original bitmap into the image
     * holder and goes to manual adjustment instead of detecting faces.
     */
    public boolean isManualAdjust;
    /**
     * createLoadingInfo and reloadViewer clear it whenever a load is not adjusting and carries its
     * setting; enterFineTune passes its current value to reloadViewer.
     */
    public boolean fineTuneAdjusting;
    /**
     * Set at the top of startEdit, before the mask detection finishes, so hasEditStarted reports
     * true while the edit is still being prepared.
     */
    public boolean editStarted;
    /**
     * Set by startManualAdjust and saved as IS_NO_FACE, so a restored activity goes straight to
     * manual adjustment instead of running face detection again.
     */
    public boolean isNoFace;
    /**
     * Set in preCreate and cleared either by the first non-resuming startEdit or at the end of the
     * bottom bar's slide-in; handleBackPress ignores the back key while it is true.
     */
    public boolean isToolBarLocked;
    public TintableImageView compareButton;
    public View manualButton;
    public View detailButton;
    public View undoButton;
    public View redoButton;
    public View resetButton;
    /**
     * Set first thing in showCompare and read by the touch listener and setCompareEnabled;
     * FineTuneSessionCallback clears it through setInCompareMode when a fine-tune save finishes.
     */
    public boolean isComparing;
    /**
     * Built in onCreate; loadCurrentBuffer runs original-buffer reads on it and saveGlobalSession
     * hands it to StatusManager for the save.
     */
    public ThreadPoolExecutor executor;
    /**
     * Id of the pointer that started comparing, so only lifting that same pointer ends the
     * comparison.
     */
    public int comparePointerId;
    /**
     * Created in onCreate after setContentView for the current image id; it supplies the pan-zoom
     * viewer and the compare state and is released in onDestroy.
     */
    public EmulationViewBinder viewBinder;
    public TopToolBar topToolBar;
    // Visibilities of views hidden while fine tuning, restored afterwards.
    public Map<View, Integer> hiddenViewVisibilities;
    /**
     * The beauty mode that was current when hideViewsForFineTune hid the views; restoreHiddenViews
     * puts their visibilities back only if that mode is still current.
     */
    public BeautyMode hiddenViewsMode;
    /**
     * Set in initEditView to hide the accessory previews while the viewer is hidden and show them
     * again afterwards; releaseViews sets it to null.
     */
    public EditViewActivity.ActionListener actionListener;
    public FineTuneToolBar fineTuneToolBar;
    /**
     * Lets the first non-resuming startEdit load the bottom toolbar's intent state and unlock the
     * toolbar; later calls close the edit busy session instead.
     */
    public boolean isFirstStart = true;
    /**
     * These five mirror the last visibility applyButtonVisibility gave each button (undo, redo,
     * reset, compare and manual take slots second, third, fourth, first and fifth); startEdit
     * reuses manualVisibility, and releaseViews resets three of the mirrors without touching the
     * views.
     */
    public int undoVisibility = View.INVISIBLE;
    public int redoVisibility = View.INVISIBLE;
    public int resetVisibility = View.INVISIBLE;
    public int compareVisibility = View.INVISIBLE;
    public int manualVisibility = View.INVISIBLE;
    /**
     * Guarded by synchronized(this) in addImageStateListener and removeImageStateListener, which
     * also keep out duplicates.
     */
    public final Collection<EditViewActivity.ImageStateListener> imageStateListeners = new ArrayList<>();
    /**
     * Weak references so a dismissed dialog can be collected; showDetailDialogFor adds to it and
     * releaseViews clears it.
     */
    public final Collection<WeakReference<Dialog>> dialogs = new ArrayList<>();
    public BeautyMode initialMode = BeautyMode.WRINKLE_REMOVAL;

    /**
     * Registered in initEditView and removed in unregisterListeners; a visible face disables the
     * compare and edit buttons, a hidden one enables them.
     */
    public final StatusManager.FaceVisibleListener faceVisibleListener = visible -> onFaceVisibilityChanged(visible);
    public final StatusManager.NullPathListener nullPathListener = new StatusManager.NullPathListener() {
        @Override
        public void onNullImagePath() {
            if (isRecreated) {
                return;
            }
            // The listener removes itself before showing the dialog, so a repeated notification
            // cannot stack dialogs; the dialog's only button goes to the launcher.
            StatusManager.getSharedInstance().removeNullPathListener(this);
            showErrorDialog(R.string.Message_Dialog_File_Not_Found);
        }
    };
    public final StatusManager.ContentListener contentListener = new StatusManager.ContentListener() {
        @Override
        public void onContentChanged() {
            if (isRecreated) {
                return;
            }
            // Removed before showing the decode failure dialog for the same reason as the null
            // path listener.
            StatusManager.getSharedInstance().removeContentListener(this);
            showDecodeFailedDialog();
        }
    };
    public final StatusManager.MakeupModeListener makeupModeListener = new StatusManager.MakeupModeListener() {
        @Override
        public void onMakeupModeChanged(MakeupMode newValue) {
            if (isRecreated) {
                return;
            }
            // A mode change drops the recorded visibilities, so restoreHiddenViews has nothing to
            // put back after the user moved to another makeup mode.
            hiddenViewVisibilities.clear();
        }
    };
    /**
     * One holder per busy phase (face detection, timeout, processing, edit); closing a holder
     * closes the session it holds, which lets scanFace, startManualAdjust and
     * createAfterFaceDetectedTask hand sessions off between phases.
     */
    public final BusyDialogGuards busyGuards = new BusyDialogGuards();
    /**
     * Queried through isModeProcessed; it starts empty.
     */
    public final Set<BeautyMode> processedModes = EnumSet.noneOf(BeautyMode.class);
    /**
     * Stopped in releaseViews; getFineTuneSource exposes its source stream to panels.
     */
    public final FineTunePageController fineTunePageController = new FineTunePageController();
    public final FineTuneObserver fineTuneObserver = change -> onFineTuneChanged(change);
    /**
     * The single undo/redo controller of this screen; fragments reach it through getUndoRedo and
     * releaseViews releases it.
     */
    public final ImageStateNotifier undoRedoController = new UndoRedoController();
    public final View.OnClickListener manualClickListener = new View.OnClickListener() {
        // Passed to enterFineTune as the fine-tune listener; it refreshes the undo and redo
        // buttons and shows the top toolbar again, which hideViewsForFineTune hides.
        public final void onFineTuneStarted() {
            EmulationRemovalActivity.this.updateUndoRedoState();
            if (topToolBar != null) {
                topToolBar.updateVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // applyFeaturePanelCallback also calls this directly, passing manualButton; the view
            // argument is not read.
            EmulationRemovalActivity.this.enterFineTune(() -> onFineTuneStarted());
        }
    };
    public final View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a top toolbar there is no pending edit to save, so the detail dialog is not
            // shown at all.
            if (topToolBar == null) {
                return;
            }
            final BusySession busySession = EmulationRemovalActivity.this.showBusyIndicatorNow();
            // Any pending panel edit is saved before the dialog opens so it lists the current
            // look; onComplete runs for success and failure alike, so the busy indicator closes
            // either way, and the guard ties the callback to the activity still being usable.
            FutureUtils.addCallback(topToolBar.prepareSave(false),
                    ConditionalGuards.guard(ConditionalGuards.activityCondition(EmulationRemovalActivity.this), new TaskCallback<BeautifierTaskInfo>() {
                        @Override
                        public void onComplete() {
                            busySession.close();
                            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.DETAIL).send();
                            EmulationRemovalActivity.this.showDetailDialog();
                        }

                        @Override
                        public void onSuccess(BeautifierTaskInfo result) {
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    }));
        }
    };
    /**
     * A copy-on-write set, so finish can iterate and cancel the tasks while completion callbacks
     * on other paths remove entries.
     */
    public final Collection<ListenableFuture<?>> pendingTasks = new CopyOnWriteArraySet<>();
    /**
     * Starts already disposed, so exitCompareMode can dispose it safely before any comparison has
     * started.
     */
    public Disposable compareDisposable = io.reactivex.disposables.Disposables.disposed();
    /**
     * Modes whose selection makes exitCompareIfAccessory leave compare mode.
     */
    public final Set<BeautyMode> accessoryModes = Sets.immutableEnumSet(BeautyMode.WIG,
            new BeautyMode[]{BeautyMode.EYE_WEAR, BeautyMode.EARRINGS, BeautyMode.HAIR_BAND, BeautyMode.NECKLACE,
                    BeautyMode.HAT});
    // Holding the compare button shows the original image until the same pointer is released.
    public final View.OnTouchListener compareTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger going down while comparing does not restart the comparison
                    // or replace the stored pointer id.
                    if (!isComparing) {
                        comparePointerId = event.getPointerId(event.getActionIndex());
                        showCompare();
                        if (blockMotionEnabled) {
                            sampleController.hide();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    int pointerId = event.getPointerId(event.getActionIndex());
                    // Lifting any other pointer is ignored; only the pointer recorded at the start
                    // ends the comparison.
                    if (isComparing && pointerId == comparePointerId) {
                        hideCompare();
                        if (blockMotionEnabled) {
                            sampleController.show();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        }
    };
    /**
     * Filled by setMultipleTrial and read by isMultipleTrial; LIP_PLUMPER and LIP_WRINKLE share
     * the entry stored under LIP_PLUMPER.
     */
    public final Map<BeautyMode, Boolean> multipleTrialModes = new EnumMap<>(BeautyMode.class);

    // Dump current original image in case the camera needs preparing lazy load.
    public static void dumpOriginalImageState() {
        // Reads the original buffer for the current image at scale 1.0; when ViewEngine has none,
        // no state is dumped at all.
        long imageId = BeautifierCommitHelper.statusManager.getImageId();
        ImageBufferWrapper originGlBuffer = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
        if (originGlBuffer != null) {
            List<FaceData> uiFaceList = new ArrayList<>();
            Globals globals = Globals.getInstance();
            int faceIndex;
            // Faces are copied only when the global face data belongs to this image; otherwise the
            // list stays empty and face index -2 marks the state as having no face data.
            if (globals.faceImageId == imageId) {
                uiFaceList.addAll(globals.faces);
                faceIndex = globals.faceIndex;
            } else {
                faceIndex = -2;
            }
            // The full image is written under the global session path, while saveToCacheFile adds
            // a cache copy only for the camera image; both paths go into the state.
            String fullPath = ImageBufferHelper.dumpImageDataToFile(originGlBuffer, StatusManager.getGlobalSessionPath());
            String cachePath = saveToCacheFile(imageId, originGlBuffer);
            ImageStateInfo stateInfo = ImageStateInfo.builder()
                    .setImageId(imageId)
                    .setWidth(originGlBuffer.getWidth())
                    .setHeight(originGlBuffer.getHeight())
                    .setOrientation(UIImageOrientation.ImageRotate0)
                    .setFaces(uiFaceList)
                    .setOtherFaces(uiFaceList)
                    .setLeftEye(null)
                    .setRightEye(null)
                    .setFaceIndex(faceIndex)
                    .setFilePath(fullPath)
                    .setEditStateHolder(new EditSessionHolder())
                    .setCachePath(cachePath)
                    .build();
            // The same face list is passed as faces and as other faces, and a fresh
            // EditSessionHolder gives the state no edits.
            StatusManager.getSharedInstance().applyTabState(stateInfo, originGlBuffer, null);
        }
    }

    /**
     * Clears isComparing even when there is no fragment to remove, in which case it returns false
     * and leaves the buttons and viewer as they are.
     */
    private boolean hideCompare() {
        isComparing = false;
        if (compareFragment == null) {
            return false;
        }

        // Recycle bitmap for "Compare"
        if (compareBitmap != null) {
            // Recycled before the fragment goes, so the large compare bitmap does not outlive the
            // comparison.
            compareBitmap.recycle();
            compareBitmap = null;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        compareFragment.release();
        transaction.remove(compareFragment);
        try {
            // A plain commit throws once state has been saved; compareFragment is nulled only when
            // the commit succeeds.
            transaction.commit();
            compareFragment = null;
        } catch (Exception e) {
            // The activity may no longer be alive to detach the compare fragment.
        }
        ((FrameLayout) findViewById(R.id.compareView)).removeAllViews();

        // isComparing is already false here, so this reattaches the touch listener and makes undo,
        // redo, reset and manual clickable again.
        setCompareEnabled(Boolean.TRUE);
        // Passing true makes the action listener restore the accessory previews it hid when
        // comparing began.
        setViewerHidden(false, true);
        return true;
    }

    /**
     * Any failure while reaching the reshape state, such as a missing holder or makeup state,
     * counts as no feature-point edit.
     */
    private static boolean hasFeaturePointEdit(ImageStateInfo info) {
        try {
            AbstractMakeupState.ReshapeState reshapeState = info.getEditStateHolder().getMakeupState().getReshapeState();
            if (reshapeState == null) {
                return false;
            }
            return reshapeState.isActive();
        } catch (Throwable t) {
            return false;
        }
    }

    private boolean showCompare() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The flag is set before setCompareEnabled(false), so that call keeps the touch listener
        // attached and the release event can still end the comparison.
        isComparing = true;
        setCompareEnabled(Boolean.FALSE);

        compareFragment = new CompareFragment();
        compareFragment.setCallback(new CompareFragment.Callback() {
            @Override
            public ViewerInfo getViewerInfo() {
                return EmulationRemovalActivity.this.getViewerInfo();
            }

            @Override
            public void onViewerVisibilityChanged(boolean isHidden, boolean fromCompare) {
                EmulationRemovalActivity.this.setViewerHidden(isHidden, fromCompare);
            }
        });
        // The compare bitmap is built asynchronously and delivered on the main thread;
        // onCompareBitmapReady recycles it if comparing has ended by then.
        compareDisposable = CompareFragment.createCompareBitmap(StatusManager.getSharedInstance().getCurrentSession())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> onCompareBitmapReady(bitmap), t -> onCompareBitmapFailed(t));
        transaction.replace(R.id.compareView, compareFragment);
        // Allows state loss so a press arriving after onSaveInstanceState still shows the
        // comparison instead of throwing.
        transaction.commitAllowingStateLoss();
        return true;
    }

    /**
     * withoutExceptions true resumes an existing session and slides the panels in; false handles
     * the no-face and manual path, using isFirstStart to decide whether to load the bottom toolbar
     * state or just close the edit busy session.
     */
    private void startEdit(boolean withoutExceptions, boolean checkIsAfterApplySkuLook) {
        editStarted = true;
        // Face caches and the stylist's face state and look are cleared before the mask detection,
        // so the detection and later edits start from current face data.
        resetFaceData();
        // deepDetectPeltaRelMask resolves with null on success and on error, so this onComplete
        // runs either way once detection finishes or is skipped.
        FutureUtils.addCallback(deepDetectPeltaRelMask(), new TaskCallback<Void>() {
            @Override
            public void onComplete() {
                Consumer hideFeaturePanel;
                if (withoutExceptions) {
                    hideFeaturePanel = showPanelsConsumer();
                } else {
                    BusySession startEditSession = busyGuards.editSession;
                    try {
                        if (isFirstStart) {
                            hideFeaturePanel = notifyBottomToolbarConsumer();
                            isToolBarLocked = false;
                            // On the first start the edit busy session is left open for whoever
                            // handles the bottom toolbar state; on later starts the finally block
                            // closes it.
                            startEditSession = null;
                        } else {
                            hideFeaturePanel = Functions.emptyConsumer();
                        }
                    } finally {
                        if (startEditSession != null) {
                            startEditSession.close();
                        }
                    }
                }
                try {
                    // The callback object is passed only to satisfy the Consumer signature;
                    // neither consumer reads its argument, and checked exceptions are rethrown
                    // unchecked.
                    hideFeaturePanel.accept(this);
                } catch (Exception e) {
                    throw ExceptionUtils.wrap(e);
                }
                isFirstStart = false;
                updateDetailButton();
                // Shows compare, undo and redo, hides reset and keeps the manual button at its
                // last recorded visibility.
                ParamConfig paramConfig = new ParamConfig.ParamConfigBuilder()
                        .setFirst(View.VISIBLE)
                        .setSecond(View.VISIBLE)
                        .setThird(View.VISIBLE)
                        .setFourth(View.INVISIBLE)
                        .setFifth(manualVisibility)
                        .build();
                applyButtonVisibility(paramConfig);
                if (checkIsAfterApplySkuLook) {
                    EventHelper.resetOriginalLook(true);
                }
                // Removing the extra means later reads of this intent no longer see the deep-link
                // flag.
                getIntent().removeExtra("FROM_DEEPLINK");
            }
        });
    }

    // Prepares lazy load for the camera.
    public static void prepareForCamera() {
        // The original buffer is restored and the edited session released first, so the state
        // dumped next starts from the unedited image.
        resetImage();
        dumpOriginalImageState();
    }

    /**
     * Does nothing when the activity is already finishing or destroyed, so a late call cannot
     * start a second screen.
     */
    private void goBackToSkinCare() {
        if (ConditionalGuards.isActivityAlive(this)) {
            startActivity(new Intent(this, SkinCareAiActivity.class).putExtra("isFirstCreate", false));
            finish();
        }
    }

    private static boolean isFromCamera() {
        return StatusManager.getSharedInstance().isIntentFromCamera();
    }

    /**
     * Called from both finish and onDestroy, so each step tolerates being repeated: null views are
     * skipped and clearing empty collections is harmless.
     */
    private void releaseViews() {
        if (compareButton != null) {
            if (compareFragment != null) {
                removeCompareFragment();
            }
            compareButton.setOnTouchListener(null);
        }
        if (manualButton != null) {
            manualButton.setOnClickListener(null);
        }
        if (undoButton != null) {
            undoButton.setOnTouchListener(null);
        }
        if (redoButton != null) {
            redoButton.setOnTouchListener(null);
        }
        if (resetButton != null) {
            resetButton.setOnTouchListener(null);
        }
        undoVisibility = View.INVISIBLE;
        redoVisibility = View.INVISIBLE;
        compareVisibility = View.INVISIBLE;
        undoRedoController.release();
        if (!imageStateListeners.isEmpty()) {
            imageStateListeners.clear();
        }
        dialogs.clear();
        setActionListener(null);
        fineTunePageController.stop();
        // The template unit reload runs in the background; its result is dropped and errors go to
        // the default handler.
        addDisposable(TemplateUnitLoader.INSTANCE.reload().subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT));
    }

    /** Set when a panel's new state carries a stylist task whose result the next reset is to keep. */
    private boolean skipReset;

    public void setSkipReset(boolean skipReset) {
        this.skipReset = skipReset;
    }

    /**
     * Puts the session's initial buffer back into ViewEngine before releasing the session, since
     * the release would drop that initial state.
     */
    public static void resetImage() {
        restoreOriginalBuffer();
        BeautifierCommitHelper.statusManager.releaseSession(BeautifierCommitHelper.statusManager.getImageId());
    }

    public static boolean hasLockedTrack(MakeupState state) {
        // A track in the state that has not been purchased
        String trackGuid = state.getTrackGuid();
        return !TextUtils.isEmpty(trackGuid) && !PreferenceHelper.getPurchasedTracks().contains(trackGuid);
    }

    /**
     * Adds the extra modes a feature covers: lip plumper also brings LIP_WRINKLE, and wrinkle
     * removal brings FOREHEAD_LINES, EYE_WRINKLES and NASOLABIAL_FOLDS.
     */
    private void addSubFeatureModes(PremiumFeatureFreeTrialUtils.FreeTrialFeature feature) {
        if (feature == PremiumFeatureFreeTrialUtils.FreeTrialFeature.LIP_PLUMPER) {
            FREE_TRIAL_MODES.add(BeautyMode.LIP_WRINKLE);
        } else if (feature == PremiumFeatureFreeTrialUtils.FreeTrialFeature.WRINKLE_REMOVAL) {
            FREE_TRIAL_MODES.add(BeautyMode.FOREHEAD_LINES);
            FREE_TRIAL_MODES.add(BeautyMode.EYE_WRINKLES);
            FREE_TRIAL_MODES.add(BeautyMode.NASOLABIAL_FOLDS);
        }
    }

    /**
     * Apart from equality, the paired cases compare the session mode with StatusManager's current
     * beauty mode rather than the currentMode argument, and any wrinkle sub-mode counts as related
     * whatever the current mode; for example NOSE_SIZE is related while CONTOUR_NOSE is the
     * current mode.
     */
    public static boolean isRelatedMode(BeautyMode currentMode, BeautyMode modeInSession) {
        return currentMode == modeInSession
                || modeInSession == BeautyMode.LIP_ART && StatusManager.getSharedInstance().getCurrentBeautyMode() == BeautyMode.LIP_STICK
                || modeInSession == BeautyMode.NOSE_SIZE && StatusManager.getSharedInstance().getCurrentBeautyMode() == BeautyMode.CONTOUR_NOSE
                || modeInSession == BeautyMode.LIP_PLUMPER && StatusManager.getSharedInstance().getCurrentBeautyMode() == BeautyMode.LIP_WRINKLE
                || modeInSession == BeautyMode.LIP_WRINKLE && StatusManager.getSharedInstance().getCurrentBeautyMode() == BeautyMode.LIP_PLUMPER
                || WrinkleRemovalFeature.isSubMode(modeInSession);
    }

    /**
     * Unlike hideCompare, this only detaches the fragment; it neither calls release on it nor
     * touches the compare bitmap, buttons or viewer.
     */
    private void removeCompareFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (compareFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(compareFragment);
            try {
                transaction.commit();
                compareFragment = null;
            } catch (Exception e) {
                // The activity may no longer be alive to detach the compare fragment.
            }
        }
    }

    /**
     * An SKU look whose track is empty or already purchased.
     */
    private boolean isSkuWithoutTrack(MakeupState state) {
        return state.isSku() && !hasLockedTrack(state);
    }

    /**
     * True when the screen was opened from the camera but ViewEngine holds no buffer for the
     * current image, which goSomewhereIfWrong treats as a reason to go back.
     */
    private static boolean isFromCameraWithoutBuffer() {
        return StatusManager.getSharedInstance().isIntentFromCamera()
                && ViewEngine.getInstance().getImageBuffer(StatusManager.getSharedInstance().getImageId()) == null;
    }

    /**
     * Face indices -2 and -1 mean no usable face, and the index must fall inside the engine face
     * list; only then are face info and face data handed to BeautifierEditCenter.
     */
    private static void configVenusFaceData() {
        ImageStateInfo stateInfo = BeautifierCommitHelper.statusManager.getImageStateOrNull(BeautifierCommitHelper.statusManager.getImageId());
        if (stateInfo == null) {
            Log.warn(TAG, "configVenusFaceData stateInfo is null!!");
            return;
        }
        int faceIndex = stateInfo.faceIndex;
        if (faceIndex != -2 && faceIndex != -1 && !stateInfo.getEngineFaces().isEmpty()
                && stateInfo.faceIndex < stateInfo.getEngineFaces().size()) {
            FaceData faceData = stateInfo.getEngineFaces().get(stateInfo.faceIndex);
            if (faceData != null) {
                BeautifierEditCenter.getInstance().setFaceInfo(stateInfo.getFaceInfo());
                BeautifierEditCenter.getInstance().setFaceData(faceData.getFaceRect(), faceData.getAlignmentData(),
                        faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints(), faceData.getAttributes());
            }
            return;
        }
        Log.warn(TAG, "configVenusFaceData stateInfo has no valid face!!");
    }

    /**
     * Only visible versus not visible counts: INVISIBLE to GONE gives 0 == 0, so no change, while
     * INVISIBLE to VISIBLE gives 0 != 1.
     */
    private static boolean isVisibilityChanged(int current, int changing) {
        return (current == View.VISIBLE ? 1 : 0) != (changing == View.VISIBLE ? 1 : 0);
    }

    @SuppressLint("CheckResult")
    private ListenableFuture<Void> deepDetectPeltaRelMask() {
        SettableFuture<Void> future = SettableFuture.create();
        if (Stylist.getInstance().needsReapplyLook()) {
            addDisposable(LookApplyHelper.applyDetectedLook(BeautifierCommitHelper.getLastMakeupState(),
                    ConditionalGuards.activityCondition(this), isFromCamera())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> onPeltaRelMaskDetected(future, success), t -> onPeltaRelMaskFailed(future, t)));
        } else {
            future.set(null);
        }
        return future;
    }

    public static void onPeltaRelMaskDetected(SettableFuture<Void> future, Boolean success) {
        Log.debug(TAG,
                "deepDetectPeltaRelMaskAndApplyEffect::deepDetectPeltaRelMask not from hair cam or hair tab success: "
                        + success);
        future.set(null);
    }

    /**
     * Recorded visibilities are restored only when the beauty mode is unchanged, but the map is
     * cleared either way, and the compare panel is made visible regardless.
     */
    private void restoreHiddenViews() {
        if (hiddenViewVisibilities != null && !hiddenViewVisibilities.isEmpty()) {
            if (hiddenViewsMode == StatusManager.getSharedInstance().getCurrentBeautyMode()) {
                for (Map.Entry<View, Integer> entry : hiddenViewVisibilities.entrySet()) {
                    entry.getKey().setVisibility(entry.getValue());
                }
            }
            hiddenViewVisibilities.clear();
        }

        View view = findViewById(R.id.EditViewComparePanel);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void onPeltaRelMaskFailed(SettableFuture<Void> future, Throwable t) {
        Log.error(TAG,
                "deepDetectPeltaRelMaskAndApplyEffect::deepDetectPeltaRelMask not from hair cam or hair tab failed", t);
        future.set(null);
    }

    /**
     * Fades only when setVisibility crossed between visible and not visible; for example VISIBLE
     * to INVISIBLE fades out, INVISIBLE to GONE plays nothing.
     */
    private static void animateVisibility(View view, int originalVisibility) {
        int visibility = view.getVisibility();
        if (isVisibilityChanged(originalVisibility, visibility)) {
            if (visibility == View.VISIBLE) {
                startAnimation(view, ViewAnimationUtils.fadeInAnimation());
            } else {
                startAnimation(view, ViewAnimationUtils.fadeOutAnimation());
            }
        }
    }

    public static ImageBufferWrapper getOriginalBuffer(long imageId) {
        return ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
    }

    public static IAPUtils.ModeLockState getModeLockState(MakeupState state) {
        return IAPUtils.getLockedModeState(state);
    }

    /**
     * With zero or several locked modes, or one accessory or face art mode, the result is the lock
     * state's allowed flag; with one other mode it is true only when allowed is true and that mode
     * is not related to mode, so allowed with session mode WIG while editing WIG gives false.
     */
    public static Boolean isModeAllowed(BeautyMode mode, IAPUtils.ModeLockState modeLockState) {
        // The sku is unlocked if it contains no level, or one level that is unlocked.
        if (CollectionUtils.isCollectionEmpty(modeLockState.modes) || modeLockState.modes.size() != 1) {
            return modeLockState.allowed;
        } else {
            final BeautyMode sessionMode = modeLockState.modes.get(0);
            if (sessionMode.isAccessory()
                    || sessionMode == BeautyMode.FACE_ART
                    || sessionMode == BeautyMode.FACE_ART_LAYER_2) {
                return modeLockState.allowed;
            } else {
                return !modeLockState.allowed || isRelatedMode(mode, sessionMode) ? false : true;
            }
        }
    }

    /**
     * Does nothing when the session has no initial state.
     */
    private static void restoreOriginalBuffer() {
        if (BeautifierCommitHelper.statusManager.getCurrentSession().getInitialState() != null) {
            ViewEngine.getInstance().putImageBuffer(BeautifierCommitHelper.statusManager.getImageId(),
                    BeautifierCommitHelper.statusManager.getCurrentSession().getInitialState().getBuffer());
        }
    }

    public static void onPurchaseHistorySuccess() {
        Log.debug(TAG, "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync success.");
    }

    public static void onPurchaseHistoryFailed(Throwable throwable) {
        Log.error(TAG, "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync failed", throwable);
    }

    /**
     * Slides the panels in and asks the bottom bar's animation to unlock the toolbar when it ends.
     */
    private Consumer<Object> showPanelsConsumer() {
        return new Consumer<Object>() {
            @Override
            public void accept(Object value) {
                if (panelAnimator != null) {
                    panelAnimator.showPanels(true);
                }
            }
        };
    }

    private void goBack() {
        if (ConditionalGuards.isActivityAlive(this)) {
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.BACK).send();
            // As the task root there is no screen to return to, so it only finishes.
            if (isTaskRoot()) {
                finish();
                return;
            }
            final String backTargetClassKey = getResources().getString(R.string.BACK_TARGET_CLASS);
            // The back target comes from an intent extra whose key is a string resource; without
            // it the skin care screen is opened, and both targets get isFirstCreate false.
            final Class backTargetClass = (Class) getIntent().getSerializableExtra(backTargetClassKey);
            final Intent newIntent;
            if (backTargetClass != null) {
                newIntent = new Intent(this, backTargetClass).putExtra("isFirstCreate", false);
            } else {
                newIntent = new Intent(this, SkinCareAiActivity.class);
                newIntent.putExtra("isFirstCreate", false);
            }
            startActivity(newIntent);
            finish();
        }
    }

    /**
     * Loads the bottom toolbar's intent state without animating the panels.
     */
    private Consumer<Object> notifyBottomToolbarConsumer() {
        return new Consumer<Object>() {
            @Override
            public void accept(Object value) {
                if (bottomToolbar != null) {
                    bottomToolbar.loadIntentState();
                }
            }
        };
    }

    public static void onFineTuneChanged(FineTuneModel.Change change) {
    }

    /**
     * Thread count follows the CPU count; onCreate runs this on the beautifier scheduler before
     * waiting for the module.
     */
    private static void initVenusPhoto() {
        VenusPhotoHolder.getInstance().setThreadCount(DeviceInfo.getCpuCount());
        VenusPhotoHolder.getInstance().initialize(DeviceInfo.isOverrideEnabled());
    }

    public static void onCompareBitmapFailed(Throwable t) {
        Log.debugWithThrowable(TAG, "create compare bitmap failed", t);
    }

    /**
     * Clears the pressed state first so a button disabled mid-press does not stay highlighted.
     */
    private static void disableButton(View button) {
        if (button.isPressed()) {
            button.setPressed(false);
        }
        button.setClickable(false);
    }

    public static void resetSkuLock(MakeupState state) {
        IAPUtils.resetSkuLock(state);
    }

    /**
     * Rebuilt from scratch on each call; with only the wrinkle trial active the list becomes
     * FOREHEAD_LINES, EYE_WRINKLES, NASOLABIAL_FOLDS, WRINKLE_REMOVAL.
     */
    private void initFreeTrialModes() {
        FREE_TRIAL_MODES.clear();
        for (PremiumFeatureFreeTrialUtils.FreeTrialFeature freeTrialFeature : PremiumFeatureFreeTrialUtils.FreeTrialFeature.values()) {
            if (PremiumFeatureFreeTrialUtils.isFreeTrialActive(freeTrialFeature)) {
                addSubFeatureModes(freeTrialFeature);
                FREE_TRIAL_MODES.add(freeTrialFeature.getBeautyMode());
            }
        }
    }

    private ListenableFuture<ImageBufferWrapper> loadCurrentBuffer(BeautifySetting setting,
            ImageLoader.LoadOptions loadingInfo, boolean reload) {
        // A setting with global or local changes means the viewer must render the result, so the
        // future completes when that load blends; otherwise the unedited original buffer is read
        // on the executor.
        if (setting != null && (setting.globalSetting.isModified() || setting.localSetting.hasChanges())) {
            // The rendered buffer of this load: the viewer's loadBuffer(curView, loadingInfo) that
            // follows completes it (reload has no counterpart on the options).
            return loadingInfo.whenBlended(null);
        }
        long imageId = StatusManager.getSharedInstance().getImageId();
        // The image id is captured now, so a later change of the current image does not change
        // which buffer this task reads.
        ListenableFutureTask<ImageBufferWrapper> task = ListenableFutureTask.create(() -> getOriginalBuffer(imageId));
        executor.execute(task);
        return task;
    }

    public static void onResetPremiumFailed(Throwable t) {
        Log.error(TAG, "Reset premium effect error!", t);
    }

    @ColorInt
    private int getCompareTintColor() {
        return getResources().getColor(R.color.compare_button_half_transparent);
    }

    public static void commitMakeupState(MakeupState state) {
        BeautifierCommitHelper.saveCommit(state);
    }

    private void showDecodeFailedDialog() {
        showErrorDialog(R.string.Message_Dialog_Decode_File_Failed);
    }

    /**
     * Returns true when the screen should not continue: camera entry without a buffer goes back to
     * skin care, and no committed edits restarts the editor once (IS_RESTART) or falls back to the
     * launcher when already restarted or there is no image (-1).
     */
    private boolean goSomewhereIfWrong() {
        if (isFromCameraWithoutBuffer()) {
            Log.error(TAG, "goSomewhereIfWrong(), comeFromCameraWithoutBuffer() is true", new Throwable());
            goBackToSkinCare();
            return true;
        }
        boolean hasEdits = BeautifierCommitHelper.hasLastCommitEdits();
        // When the activity is no longer alive no screen is started, but the method still returns
        // true so initEditView stops.
        if (!hasEdits && ConditionalGuards.isActivityAlive(this)) {
            Log.error(TAG, "goSomewhereIfWrong(), image id: " + BeautifierCommitHelper.statusManager.getImageId(), new Throwable());
            final Intent intent;
            if (!getIntent().getBooleanExtra("IS_RESTART", false) && BeautifierCommitHelper.statusManager.getImageId() != -1L) {
                intent = new Intent(this, EditViewActivity.class)
                        .putExtras(getIntent())
                        .putExtra("IS_RESTART", true);
            } else {
                intent = new Intent(this, LauncherActivity.class);
            }
            finish();
            startActivity(intent);
        }
        return !hasEdits;
    }

    /**
     * The dialog cannot be cancelled, so the only way out is its OK button, which goes to the
     * launcher.
     */
    private void showErrorDialog(@StringRes int messageId) {
        new AlertDialog.ThemedBuilder(this).setNoTitleStyle().setMessage(messageId)
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EmulationRemovalActivity.this.goToLauncher();
                    }
                }).show().setCancelable(false);
    }

    private static String saveToCacheFile(long imageId, ImageBufferWrapper originGlBuffer) {
        // Only the camera image (id -7) is cached.
        if (-7L == imageId && PhotoQuality.isCameraQuality(imageId)) {
            String dumpImagePath = StatusManager.getGlobalSessionPath();
            File image = new File(dumpImagePath);
            if (!image.exists()) {
                image.mkdir();
            }
            return ImageBufferHelper.dumpImageDataToFile(originGlBuffer, dumpImagePath);
        }
        return "";
    }

    public static void onResetPremiumError(Throwable t) {
        Log.error(TAG, "reset premium effect error!", t);
    }

    /**
     * Ends the face detection and timeout busy phases before startEdit takes the manual path.
     */
    private void startManualAdjust() {
        isNoFace = true;
        busyGuards.faceDetectionSession.close();
        busyGuards.timeoutSession.close();
        startEdit(false, false);
    }

    /**
     * Clears the animation when it ends, so the view is left in the visibility that was set before
     * the fade.
     */
    private static void startAnimation(View view, Animation animation) {
        view.clearAnimation();
        animation.setAnimationListener(new ViewAnimationUtils.AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                view.clearAnimation();
            }
        });
        view.startAnimation(animation);
    }

    /**
     * True when any of the four reshape modes has used its free trial, or the reshape state is
     * paid.
     */
    private boolean hasReshapeTrial() {
        return PremiumFeatureFreeTrialUtils.isFreeTrialUsed(BeautifierCommitHelper.getLastMakeupState(), BeautyMode.FACE_RESHAPE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(BeautifierCommitHelper.getLastMakeupState(), BeautyMode.EYE_SIZE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(BeautifierCommitHelper.getLastMakeupState(), BeautyMode.NOSE_SIZE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(BeautifierCommitHelper.getLastMakeupState(), BeautyMode.LIP_SIZE, false)
                || BeautifierCommitHelper.getLastMakeupState().getReshapeState() != null
                && BeautifierCommitHelper.getLastMakeupState().getReshapeState().isPaid();
    }

    /**
     * Records each view's visibility before hiding it so restoreHiddenViews can put it back; the
     * top toolbar is hidden too but not recorded, and the current mode is stored to check against
     * later.
     */
    private void hideViewsForFineTune() {
        View comparePanel = findViewById(R.id.EditViewComparePanel);
        if (comparePanel != null) {
            hiddenViewVisibilities.put(comparePanel, comparePanel.getVisibility());
            comparePanel.setVisibility(View.INVISIBLE);
        }
        if (resetButton != null) {
            hiddenViewVisibilities.put(resetButton, resetButton.getVisibility());
            resetButton.setVisibility(View.INVISIBLE);
        }
        if (detailButton != null) {
            hiddenViewVisibilities.put(detailButton, detailButton.getVisibility());
            // Goes through setDetailVisibility so the detail button fades instead of disappearing
            // at once.
            setDetailVisibility(View.INVISIBLE);
        }
        if (topToolBar != null) {
            topToolBar.updateVisibility(View.INVISIBLE);
        }
        hiddenViewsMode = StatusManager.getSharedInstance().getCurrentBeautyMode();
    }

    /**
     * The view argument is ignored; a null callback makes the later button a no-op.
     */
    public static void runOnClose(Runnable onClose, View v) {
        if (onClose != null) {
            onClose.run();
        }
    }

    /**
     * Removes the four StatusManager listeners registered in initEditView; finish and onDestroy
     * both call it.
     */
    private void unregisterListeners() {
        StatusManager.getSharedInstance().removeFaceVisibleListener(faceVisibleListener);
        StatusManager.getSharedInstance().removeContentListener(contentListener);
        StatusManager.getSharedInstance().removeNullPathListener(nullPathListener);
        StatusManager.getSharedInstance().removeMakeupModeListener(makeupModeListener);
    }

    public static void releaseVenus() {
        VenusHelper.clearCache();
    }

    /**
     * Static cleanup of shared singletons: the stylist's memory, brushes, effects and look, the
     * image and every session, and the caches; the module cache release runs on the beautifier
     * scheduler, with effects re-enabled for the next editor.
     */
    public static void releaseResources() {
        Stylist.getInstance().freeMemory();
        StatusManager.getSharedInstance().setMakeupState(null);
        StatusManager.clearSessionFiles();
        VenusHelper.getInstance().setListener(null);
        long imageId = StatusManager.getSharedInstance().getImageId();
        ViewEngine.getInstance().releaseImage(imageId);
        StatusManager.getSharedInstance().releaseSession(imageId);
        StatusManager.getSharedInstance().releaseAllSessions();
        BeautifierEditCenter.getInstance().reset();
        Stylist.getInstance().resetFeatures();
        Stylist.getInstance().setAutoMode(false, false);
        Stylist.getInstance().clearLook();
        Stylist.getInstance().resetLook();
        Completable.fromAction(() -> releaseVenus()).subscribeOn(BeautifierManager.getInstance().getScheduler()).subscribe(CompletableObservers.empty());
        Stylist.getInstance().setEffectEnabled(true);
        Stylist.getInstance().releaseBrushes();
        Stylist.getInstance().clearEffects();
        VenusHelper.getInstance().reset();
        Stylist.clearCache();
        PeltaRelCache.clearCaches();
        VenusHelper.clearCache();
        DownloadUseUtils.setDownloadUsed(false);
        SkuTemplateUtils.setTemplateApplied(false);
        PeltaRelBrushHandler.getInstance().release();
    }

    /**
     * Picks the buffer from allAsList, whose first element is the load future in
     * loadImageForHistoryWhenReady; a null list throws.
     */
    public static ImageBufferWrapper firstBuffer(List list) {
        Objects.requireNonNull(list);
        return (ImageBufferWrapper) list.get(0);
    }

    /**
     * Tints the compare button and, when a panel is attached, the panel's compare control with the
     * same colour; the returned selector list is looked up but not applied here.
     */
    private ColorStateList applyTint(@ColorInt int tintColor) {
        final EditingSessionPanel panel = getPanel();
        ColorStateList colorStateList = ContextCompat.getColorStateList(AppContext.getContext(), R.color.color_selector_half_transparent);
        compareButton.setColorFilter(ColorStateList.valueOf(tintColor));
        if (panel != null) {
            panel.setCompareTint(tintColor);
        }
        return colorStateList;
    }

    // Fetch iap product details only when the device has no subscription.
    private void fetchIapInfo() {
        // Purchase and subscription info is fetched only on the Play Store build, outside the
        // China store, and before any purchase; results are only logged.
        if (!PackageUtils.isNotGooglePlay() && !StoreProvider.CURRENT.isChina() && !IAPInfo.getInstance().hasPurchased()) {
            IAPUtils iapUtils = new IAPUtils();
            addDisposable(iapUtils.fetchSubscriptionInfoAsync(false)
                    .subscribe(() -> onPurchaseHistorySuccess(), ex -> onPurchaseHistoryFailed(ex)));
        }
    }

    /**
     * Clears face caches and the stylist's face state and look, so the next edit reads face data
     * again.
     */
    public static void resetFaceData() {
        FaceDataUnit.BrowPairCache.refreshFromSession();
        FaceDataUnit.clearCache();
        Stylist.getInstance().clearFaceState();
        Stylist.getInstance().clearLook();
    }

    @Nullable
    private ImageStateInfo makeGlobalStateInfo(boolean saveToFineTuneSession, ImageStateInfo.Builder preUpdateBuilder, BeautifierTaskInfo info) {
        // Returns null when there is no viewer, or when the face index falls outside either face
        // list; saveStateInfo turns null into a failed future.
        final GLImageView glImageView = getPanZoomView();
        if (glImageView == null) {
            Log.warn(TAG, "Can't make global state info. PanZoomViewer is null.");
            return null;
        }

        final long imageId = StatusManager.getSharedInstance().getImageId();
        ImageStateInfo currentStateInfo;
        // The fine-tune path uses getImageState and the fine-tune face lists, the global path
        // getImageStateOrNull and the global lists.
        if (saveToFineTuneSession) {
            currentStateInfo = StatusManager.getSharedInstance().getImageState(imageId);
        } else {
            currentStateInfo = StatusManager.getSharedInstance().getImageStateOrNull(imageId);
        }

        List newUiFaceList = FaceDataUnit.getUiFaceListOf(saveToFineTuneSession ? FaceDataUnit.SessionType.FINE_TUNE : FaceDataUnit.SessionType.GLOBAL);
        try {
            FaceDataUnit.updateUiFeaturePoints((FaceData) newUiFaceList.get(FaceDataUnit.getFaceIndex()));
        } catch (Throwable throwable) {
            Log.errorWithThrowable("EditView", "makeGlobalStateInfo",
                    new IllegalStateException("makeGlobalStateInfo 1 uiFaceList.size:" + newUiFaceList.size() +
                            ", faceIndex:" + FaceDataUnit.getFaceIndex() +
                            ", useFineTune:" + saveToFineTuneSession));
            return null;
        }
        List<FaceData> oldUiFaceList = FaceDataUnit.getEngineFaceListOf(saveToFineTuneSession ? FaceDataUnit.SessionType.FINE_TUNE : FaceDataUnit.SessionType.GLOBAL);
        try {
            // sync face info
            FaceDataUnit.applyUiFrameToFace((FaceData) newUiFaceList.get(FaceDataUnit.getFaceIndex()));
            FaceDataUnit.applyUiFrameToFace(oldUiFaceList.get(FaceDataUnit.getFaceIndex()));
            FaceDataUnit.updateEyebrowPoints((FaceData) newUiFaceList.get(FaceDataUnit.getFaceIndex()));
            FaceDataUnit.updateEyebrowPoints(oldUiFaceList.get(FaceDataUnit.getFaceIndex()));
        } catch (Throwable throwable) {
            Log.errorWithThrowable("EditView", "makeGlobalStateInfo",
                    new IllegalStateException("makeGlobalStateInfo uiFaceList.size:" + newUiFaceList.size() +
                            ", faceIndex:" + FaceDataUnit.getFaceIndex() +
                            ", useFineTune:" + saveToFineTuneSession));
            return null;
        }

        EditSessionHolder ehLocal = Stylist.getInstance().getEditSessionHolder();
        // Without a stored state, width, height and orientation come from the viewer and the eye
        // positions from the current UI face.
        if (currentStateInfo == null) {
            final int faceIndex = FaceDataUnit.getFaceIndex();
            currentStateInfo = ImageStateInfo.builder()
                    .setImageId(imageId)
                    .setWidth(glImageView.getInfo().width)
                    .setHeight(glImageView.getInfo().height)
                    .setOrientation(glImageView.getInfo().orientation)
                    .setFaces(newUiFaceList)
                    .setOtherFaces(oldUiFaceList)
                    .setLeftEye(((FaceData) newUiFaceList.get(faceIndex)).getAlignmentData().getLeftEye())
                    .setRightEye(((FaceData) newUiFaceList.get(faceIndex)).getAlignmentData().getRightEye())
                    .setFaceIndex(faceIndex)
                    .setFilePath(null)
                    .setEditStateHolder(ehLocal)
                    .setCachePath("")
                    .build();
        }
        EditSessionHolder holder = Stylist.getInstance().getEditSessionHolder();
        MakeupState s = StatusManager.getSharedInstance().getMakeupState();
        // The current makeup state goes into the stylist's holder before building, so the saved
        // entry carries the look being saved.
        holder.setMakeupState(s);
        return preUpdateBuilder
                .setImageId(imageId)
                .setWidth(currentStateInfo.width)
                .setHeight(currentStateInfo.height)
                .setOrientation(currentStateInfo.orientation)
                .setFaces(newUiFaceList)
                .setOtherFaces(oldUiFaceList)
                .setLeftEye(currentStateInfo.getLeftEye())
                .setRightEye(currentStateInfo.getRightEye())
                .setFaceIndex(currentStateInfo.faceIndex)
                .setFilePath(currentStateInfo.getFilePath())
                .setEditStateHolder(holder)
                .setCachePath(currentStateInfo.getCachePath())
                .setHasEyebrow(EyebrowFaceHelper.hasEyebrowData(s))
                .build();
    }

    private void showFeaturePoints(ImageStateInfo stateInfo) {
        GLImageView glImageView = getPanZoomView();
        if (glImageView != null) {
            FeaturePointsDef.FeatureSets featureSets = FineTuneToolBar.getFeatureSets(
                    StatusManager.getSharedInstance().getMakeupMode(), StatusManager.getSharedInstance().getCurrentBeautyMode());
            // Feature points are flagged as shown only when the state holds an active reshape
            // edit, while the viewer is given the sets for the current makeup and beauty mode.
            boolean adjusted = hasFeaturePointEdit(stateInfo);
            viewBinder.setShowFeaturePoints(adjusted);
            glImageView.showFeaturePoints(featureSets, stateInfo);
        }
    }

    private ImageLoader.LoadOptions createLoadingInfo(BeautifySetting setting, boolean isAdjusting, boolean keepState) {
        ImageLoader.LoadOptions loadingInfo = new ImageLoader.LoadOptions();
        // The viewer keeps its fit unless the load is forced (GLImageView.loadBuffer refits then).
        loadingInfo.forceReload = !keepState;
        loadingInfo.taskParam = new ViewEngine.TaskParam(ViewEngine.TaskRole.ROLE_SV_VIEWER);
        loadingInfo.taskParam.cacheEnabled = Boolean.FALSE;
        // When adjusting, no setting is attached and the fine-tune adjusting flag keeps its value.
        if (!isAdjusting) {
            loadingInfo.setBeautifySetting(setting);
            setFineTuneAdjusting(false);
        }
        return loadingInfo;
    }

    private void initEditView(Bundle savedInstanceState) {
        Log.debugWithThrowable(TAG, "Activity context=" + System.identityHashCode(this) + ", isFinishing=" + isFinishing(), new NotAnError());
        // Runs before the listeners are added, so the session starts from the original image with
        // an empty edit state.
        prepareForCamera();
        final StatusManager manager = StatusManager.getSharedInstance();
        manager.setActiveViewName("editView");
        manager.addFaceVisibleListener(faceVisibleListener);
        manager.addNullPathListener(nullPathListener);
        manager.addContentListener(contentListener);
        manager.setMakeupState(null);
        manager.addMakeupModeListener(makeupModeListener);
        Stylist.getInstance().freeMemory();
        setManualAdjust(false);
        Stylist.getInstance().setEffectEnabled(true);
        final StatusManager manager1 = StatusManager.getSharedInstance();

        if (goSomewhereIfWrong()) {
            // The activity has been redirected.
            return;
        }

        final long imageId = manager1.getImageId();
        final ImageStateInfo stateInfo = manager1.getImageStateOrNull(imageId);
        // A restore after a no-face session goes straight to manual adjustment; a session with
        // undo history and a face (index not -2) resumes editing; anything else runs face
        // detection.
        if (savedInstanceState != null && savedInstanceState.getBoolean("IS_NO_FACE")) {
            Log.debug(TAG, "savedInstanceState contains no face flag, pop up manual adjust dialog");
            startManualAdjust();
        } else if (BeautifierCommitHelper.statusManager.getOrCreateSession(imageId).canUndo()
                && (stateInfo == null || stateInfo.faceIndex != -2)) {
            startEdit(true, false);
        } else {
            scanFace();
        }

        // Set up only on the path that stays on this screen; the early return above leaves both
        // unset.
        hiddenViewVisibilities = new HashMap<>();
        setActionListener(new EditViewActivity.ActionListener() {
            @Override
            public void onPointerDown() {
                AccessoryPreview.getInstance().setVisibility(View.INVISIBLE);
                AccessoryDrawingCtrl.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onHide() {
                AccessoryPreview.getInstance().setVisibility(View.VISIBLE);
                AccessoryDrawingCtrl.setVisibility(View.VISIBLE);
            }
        });
    }

    private void runAfterFaceDetected() {
        createAfterFaceDetectedTask().run();
    }

    /**
     * The busy sessions, cache resets and face setup happen when the task is created; the returned
     * runnable only starts the edit, and does nothing when the activity is gone or no image state
     * exists.
     */
    private Runnable createAfterFaceDetectedTask() {
        final long queryFaceTimeoutMs = TimeUnit.SECONDS.toMillis(10L);
        final BusyIndicatorDialog.Text text = BusyIndicatorDialog.Text.NO_CHANGE;
        // A 10 second (10 * 1000 ms) indicator covers the wait; it is handed to the timeout holder
        // and closed below when a state is found.
        final BusySession idleSession = showBusyIndicator(queryFaceTimeoutMs, text.stringResId);
        busyGuards.timeoutSession.setSession(idleSession);

        final StatusManager manager = StatusManager.getSharedInstance();
        final ImageStateInfo oldGlobalState = manager.getImageStateOrNull(manager.getImageId());
        if (ConditionalGuards.activityCondition(this).isSatisfied() && oldGlobalState != null) {
            final Intent data = getIntent();
            // A photo from the library camera must not reopen that camera once editing begins.
            if (data != null && data.getBooleanExtra("IS_INTENT_FROM_LIBRARY_CAMERA", false)) {
                data.putExtra("SHOULD_REOPEN_LIBRARY_CAMERA", false);
            }

            final BusySession processSession = showBusyIndicator(0L, text.stringResId);
            busyGuards.processSession.setSession(processSession);
            busyGuards.faceDetectionSession.close();
            busyGuards.timeoutSession.close();

            // The activity can end while the busy dialogs are shown, so it is checked again before
            // touching the face data.
            if (!ConditionalGuards.activityCondition(this).isSatisfied()) {
                return Runnables.doNothing();
            }
            configVenusFaceData();
            VenusHelper.getInstance().reset();
            VenusHelper.getInstance().updateSession(StatusManager.getSharedInstance().getCurrentSession());
            Stylist.clearCache();
            PeltaRelCache.clearCaches();
            return new Runnable() {
                @Override
                public void run() {
                    EmulationRemovalActivity.this.startEdit(true, false);
                }
            };
        }
        return Runnables.doNothing();
    }

    /**
     * Leaves compare mode through the view binder, with no fragment transaction, and cancels a
     * compare bitmap still being built.
     */
    public final void exitCompareMode() {
        isComparing = false;
        viewBinder.setComparing(false);
        setCompareEnabled(Boolean.TRUE);
        compareDisposable.dispose();
        viewBinder.exitCompareMode();
        if (compareBitmap != null) {
            compareBitmap.recycle();
            compareBitmap = null;
        }
    }

    // Handle sku special look.
    public ListenableFuture<BeautifierTaskInfo> applySkuLook(MakeupState state, boolean fromTemplateUnit) {
        final EditingSessionPanel emulationRemovalPanel = getPanel();
        if (emulationRemovalPanel == null) {
            return Futures.immediateCancelledFuture();
        }
        // The panel's session data is reset to the given state and its edit finished before the
        // new look is applied.
        emulationRemovalPanel.resetSessionData(state);
        emulationRemovalPanel.onEditFinished();

        if (ConditionalGuards.isActivityAlive(this)) {
            final BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = BeautifierTaskInfo
                    .builder()
                    .enableMakeup()
                    .withSkin()
                    .enableReshape();
            // Template looks also apply alpha and are marked as coming from a template.
            if (fromTemplateUnit) {
                builder.withAlpha().fromTemplate();
            }
            BeautifierTaskInfo taskInfo = builder.build();
            return applyStyleOnPanel(new Stylist.StylistRequest.StylistRequestBuilder(new MakeupState(state), taskInfo).build());
        }
        return Futures.immediateCancelledFuture();
    }

    /**
     * Undo and redo are wired without null checks, so the layout must contain them; the other
     * buttons are optional.
     */
    public void initViews() {
        compareButton = (TintableImageView) findViewById(R.id.EditViewCompareBtn);
        manualButton = findViewById(R.id.EditViewManualBtn);
        detailButton = findViewById(R.id.EditViewDetailBtn);
        undoButton = findViewById(R.id.EditViewUndoBtn);
        redoButton = findViewById(R.id.EditViewRedoBtn);
        resetButton = findViewById(R.id.EditViewResetBtn);
        if (compareButton != null) {
            compareButton.setOnTouchListener(compareTouchListener);
        }
        View comparePill = findViewById(R.id.EditViewComparePillTouchBtn);
        if (comparePill != null) {
            comparePill.setOnTouchListener(compareTouchListener);
        }
        if (manualButton != null) {
            // Clicks go through the throttler so rapid taps do not start fine tune or the detail
            // dialog twice.
            manualButton.setOnClickListener(getThrottler().wrap(manualClickListener));
        }
        if (detailButton != null) {
            setDetailEnabled(false);
            detailButton.setOnClickListener(getThrottler().wrap(detailClickListener));
        }
        undoButton.setOnClickListener(getThrottler().wrap(view -> onUndoClick(view)));
        redoButton.setOnClickListener(getThrottler().wrap(view -> onRedoClick(view)));

        // Resets the makeup mode and notifies listeners, so the screen starts with no mode
        // selected.
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, true);

        topToolBar = (TopToolBar) getSupportFragmentManager().findFragmentById(R.id.topToolBar);
        bottomToolbar = (EmulationMenuBottomToolbar) getSupportFragmentManager().findFragmentById(R.id.makeupMenuBottomToolbar);
        barrierView = (BarrierView) findViewById(R.id.barrierView);

        applyButtonVisibility(new ParamConfig.ParamConfigBuilder()
                .setFirst(View.VISIBLE)
                .setSecond(View.VISIBLE)
                .setThird(View.VISIBLE)
                .setFourth(View.GONE)
                .setFifth(View.VISIBLE)
                .build());

        panelAnimator = new PanelAnimator(topToolBar);
        // Panels start hidden and slide in once editing begins.
        panelAnimator.hidePanels();

        FineTuneToolBar toolBar = (FineTuneToolBar) getSupportFragmentManager().findFragmentById(R.id.fineTuneToolBar);
        fineTuneToolBar = toolBar;
        if (toolBar != null) {
            toolBar.setToolbarVisibility(View.INVISIBLE);
            fineTuneToolBar.addObserver(fineTuneObserver);
        }

        concealerView = (ConcealerView) findViewById(R.id.concealerView);
    }

    @UiThread
    public Completable syncConcealerViewer() {
        // Waits for the viewer to be ready on the main thread; the concealer takes the viewer info
        // even if waiting fails, since doFinally runs either way.
        return FutureConverter.toSingle(getPanZoomView().getReadyFuture(), CallingThread.MAIN)
                .doFinally(() -> applyViewerInfoToConcealer()).ignoreElement();
    }

    public void addPendingTask(ListenableFuture<?> task) {
        pendingTasks.add(task);
    }

    public void addDialog(Dialog dialog) {
        dialogs.add(new WeakReference<>(dialog));
    }

    public boolean hasEditStarted() {
        return editStarted;
    }

    /**
     * A null argument leaves that button as it is; compare takes compareEnabled when given,
     * otherwise undoEnabled, and this later step has the last word over the beauty-mode check
     * above.
     */
    public void updateButtonStates(Boolean compareEnabled, Boolean undoEnabled, Boolean redoEnabled, Boolean resetEnabled) {
        if (StatusManager.getSharedInstance().getCurrentBeautyMode() != BeautyMode.UNDEFINED) {
            if (compareButton != null) {
                compareButton.setEnabled(true);
            }
        } else {
            if (compareButton != null && compareEnabled != null) {
                compareButton.setEnabled(compareEnabled);
            }
        }
        if (undoButton != null && undoEnabled != null) {
            undoButton.setEnabled(undoEnabled);
        }
        if (compareButton != null) {
            if (compareEnabled != null) {
                compareButton.setEnabled(compareEnabled);
            } else if (undoEnabled != null) {
                compareButton.setEnabled(undoEnabled);
            }
        }
        if (redoButton != null && redoEnabled != null) {
            redoButton.setEnabled(redoEnabled);
        }
        if (resetButton != null && resetEnabled != null) {
            resetButton.setEnabled(resetEnabled);
        }
    }

    /**
     * Whether the state applies the mode's premium effect (the menu then asks for a purchase);
     * PremiumFeatureFreeTrialUtils.isModeApplied, as the editor reads it.
     */
    public boolean isPremiumUnlocked(MakeupState state, BeautyMode mode) {
        return PremiumFeatureFreeTrialUtils.isModeApplied(state, mode, isMultipleTrial(mode));
    }

    /** Whether the mode's premium effect is open: only for a premium (paid) user, no trial (the locked side). */
    public boolean isPremiumEnabled(BeautyMode mode) {
        return IAPInfo.getInstance().isPremium();
    }

    // Whether the mode is locked by a free trial.
    public boolean isFreeTrialLocked(MakeupState state, BeautyMode mode) {
        return PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isMultipleTrial(mode));
    }

    /**
     * A slot value of -1 leaves that button and its mirror unchanged; slots map first to compare,
     * second to undo, third to redo, fourth to reset and fifth to manual.
     */
    public void applyButtonVisibility(ParamConfig config) {
        if (compareButton != null && config.first != -1) {
            compareButton.setVisibility(config.first);
            compareVisibility = config.first;
        }
        if (manualButton != null && config.fifth != -1) {
            manualButton.setVisibility(config.fifth);
            manualVisibility = config.fifth;
        }
        if (undoButton != null && config.second != -1) {
            undoButton.setVisibility(config.second);
            undoVisibility = config.second;
        }
        if (redoButton != null && config.third != -1) {
            redoButton.setVisibility(config.third);
            redoVisibility = config.third;
        }
        if (resetButton != null && config.fourth != -1) {
            resetButton.setVisibility(config.fourth);
            resetVisibility = config.fourth;
        }
    }

    public ListenableFuture<BeautifierTaskInfo> afterLookApplied(BeautifierTaskInfo beautifierTaskInfo) {
        // A null result only marks undo and redo ready and resolves with null.
        if (beautifierTaskInfo != null) {
            // The viewer reload starts even when no history is needed, so the screen shows the new
            // result either way.
            final ListenableFuture<ImageBufferWrapper> task = loadImageForHistory(beautifierTaskInfo.getBeautifySetting(), false);
            if (beautifierTaskInfo.needsHistory()) {
                // The entry goes to the fine-tune session while the fine-tune toolbar is visible,
                // otherwise to the global one; the future then resolves with the original task
                // info, not the saved state.
                return FluentTask.from(saveStateInfo(isFineTuneVisible(), false,
                        ImageStateInfo.builder().setType(ImageStateInfo.Type.GLOBAL), null,
                        beautifierTaskInfo.useContentHistogram(), task, beautifierTaskInfo.getRemoveType(), beautifierTaskInfo))
                        .addCallback(ConditionalGuards.guard(ConditionalGuards.activityCondition(this), new TaskCallback<ImageStateInfo>() {
                            @Override
                            public void onComplete() {
                                final FaceData faceData = FaceDataUnit.getCurrentUiFace();
                                UIFaceAlignmentData faceAlignmentData = faceData.getAlignmentData();
                                EyebrowFaceHelper.saveEyebrowData(beautifierTaskInfo, faceAlignmentData.getLeftBrow(),
                                        faceAlignmentData.getRightBrow(), faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints());
                                // Undo and redo become ready only after the save finishes, whether
                                // it succeeded or failed.
                                StatusManager.getSharedInstance().setUndoRedoReady(true);
                            }

                            @Override
                            public void onSuccess(ImageStateInfo stateInfo) {
                                EmulationRemovalActivity.this.updateDetailButton();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                Log.error(TAG, "afterLookApplied::saveGlobalHistory", throwable);
                            }
                        }))
                        .transform(new Function<ImageStateInfo, BeautifierTaskInfo>() {
                            @Override
                            public BeautifierTaskInfo apply(@Nullable ImageStateInfo result) {
                                return beautifierTaskInfo;
                            }
                        }, CallingThread.MAIN);
            }
            return Futures.immediateFuture(beautifierTaskInfo);
        }
        StatusManager.getSharedInstance().setUndoRedoReady(true);
        return Futures.immediateFuture(null);
    }

    /**
     * Locked when the track is unpaid or any free-trial mode requires premium; the dialog applies
     * only without a purchase, on the Play Store build and outside the China store.
     */
    public boolean needsPromotion(MakeupState state) {
        boolean locked = hasLockedTrack(state);
        if (!locked) {
            for (BeautyMode mode : FREE_TRIAL_MODES) {
                if (isFreeTrialLocked(state, mode)) {
                    locked = true;
                    break;
                }
            }
        }
        return !IAPInfo.getInstance().hasPurchased()
                && !PackageUtils.isNotGooglePlay()
                && !StoreProvider.CURRENT.isChina()
                && locked;
    }

    @NonNull
    public ListenableFuture<BeautifierTaskInfo> applyStyleOnPanel(Stylist.StylistRequest request) {
        // Goes through the panel, which cancels the request when the panel or activity is no
        // longer usable.
        return getPanel().applyStyleIfReady(request);
    }

    public Completable applyPeltaRel(SessionManager.RemoveType removeType) {
        // Applies the mask effect and then saves history through afterLookApplied; the completable
        // finishes after that save.
        return PeltaRelMaskUtils.applyEffect().flatMapCompletable(info -> toAfterLookApplied(info));
    }

    // Lip Wrinkle and Lip Plumper share one multiple free trial flag.
    public boolean isMultipleTrial(BeautyMode mode) {
        Boolean freeTrialMultiple = multipleTrialModes.get(mode);
        if (mode == BeautyMode.LIP_PLUMPER || mode == BeautyMode.LIP_WRINKLE) {
            // Either lip mode reads the flag stored under LIP_PLUMPER, so
            // setMultipleTrial(LIP_WRINKLE) makes isMultipleTrial(LIP_PLUMPER) true; a mode with
            // no entry gives false.
            freeTrialMultiple = multipleTrialModes.get(BeautyMode.LIP_PLUMPER);
        }
        return freeTrialMultiple != null && freeTrialMultiple;
    }

    @NonNull
    public ListenableFuture<BeautifierTaskInfo> applyStyle(Stylist.BeautifierTaskFactory request) {
        // Fails at once when the activity is gone instead of starting work that would outlive it.
        if (!ConditionalGuards.isActivityAlive(this)) {
            return Futures.immediateFailedFuture(new IllegalStateException("EditViewActivity already been destroyed"));
        }
        final BusySession busySession = request.showBusyIndicator ? showBusyIndicator(0L, request.busyTextResId) : BusySession.EMPTY;
        final ListenableFuture<BeautifierTaskInfo> task = Stylist.getInstance().applyStyle(request);
        // Tracked so finish can cancel it; onComplete removes it and closes the busy indicator on
        // success and failure.
        pendingTasks.add(task);
        return FutureUtils.addCallback(task, new TaskCallback<BeautifierTaskInfo>() {
            @Override
            public void onComplete() {
                busySession.close();
                pendingTasks.remove(task);
            }

            @Override
            public void onSuccess(BeautifierTaskInfo result) {
            }

            @Override
            public void onFailure(Throwable t) {
                Log.error(TAG, "applyStyle", t);
            }
        });
    }

    /**
     * Reads the fragment's visibility, so a hidden or detached toolbar counts as not visible.
     */
    public boolean isFineTuneVisible() {
        Fragment fragment = fineTuneToolBar;
        if (fragment != null) {
            return fragment.isVisible();
        }
        return false;
    }

    public void addImageStateListener(EditViewActivity.ImageStateListener listener) {
        synchronized (this) {
            if (!imageStateListeners.contains(listener)) {
                imageStateListeners.add(listener);
            }
        }
    }

    public FeaturePanelTransaction createFeaturePanelTransaction(EditingSessionPanel panel) {
        return new FeaturePanelTransaction(panel);
    }

    public boolean isFineTuneAdjusting() {
        return fineTuneAdjusting;
    }

    /**
     * Lets the panel in the container run its leave steps before a panel transaction commits.
     */
    public final void notifyPanelLeave() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.featurePanelContainer);
        if (fragment instanceof PanelLifecycle) {
            ((PanelLifecycle) fragment).onLeavePanel();
        }
    }

    public void removePendingTask(ListenableFuture<?> task) {
        pendingTasks.remove(task);
    }

    /**
     * Applies the tint only while the view binder reports comparing.
     */
    public void applyCompareTint() {
        if (viewBinder.isComparing()) {
            applyTint(getCompareTintColor());
        }
    }

    public Completable resetPremiumEffects(MakeupState state, boolean force) {
        // Nothing is reset after a purchase; otherwise reset runs when the session has undo
        // history or force is set.
        if (IAPInfo.getInstance().hasPurchased()) {
            return Completable.complete();
        }
        final SessionManager sessionManager = StatusManager.getSharedInstance().getCurrentSession();
        if (sessionManager != null && sessionManager.canUndo() || force) {
            for (BeautyMode mode : getFreeTrialModes()) {
                PremiumFeatureFreeTrialUtils.applyFreeTrial(state, mode);
            }
            // Each free-trial mode is applied to the state, the SKU lock is reset on the database
            // scheduler, the SKU look reapplied and the state committed; an error in reapplying is
            // logged and ends the chain before the commit.
            return Completable.fromAction(() -> resetSkuLock(state))
                    .subscribeOn(DatabaseHelper.SCHEDULER).observeOn(AndroidSchedulers.mainThread())
                    .andThen(Single.defer(() -> reapplySkuLook(state))
                            .doOnError(t -> onResetPremiumFailed(t))
                            .ignoreElement()
                            .andThen(Completable.fromRunnable(() -> commitMakeupState(state))).observeOn(AndroidSchedulers.mainThread()));
        }
        return Completable.complete();
    }

    public boolean isFineTuneSessionActive() {
        if (fineTuneToolBar != null) {
            return fineTuneToolBar.isSessionActive();
        }
        return false;
    }

    public void removeImageStateListener(EditViewActivity.ImageStateListener listener) {
        synchronized (this) {
            if (imageStateListeners.contains(listener)) {
                imageStateListeners.remove(listener);
            }
        }
    }

    /**
     * Unlike reloadViewer, this forces a reload, so the viewer refits the image, and returns a
     * future for the loaded buffer.
     */
    public ListenableFuture<ImageBufferWrapper> reloadImage(BeautifySetting setting, boolean isAdjusting) {
        GLImageView glImageView = getPanZoomView();
        if (glImageView == null) {
            return Futures.immediateCancelledFuture();
        }
        ImageLoader.LoadOptions loadingInfo = createLoadingInfo(setting, isAdjusting, false);
        ListenableFuture<ImageBufferWrapper> future = loadCurrentBuffer(setting, loadingInfo, true);
        glImageView.loadBuffer(ImageLoader.BufferName.curView, loadingInfo);
        return future;
    }

    public final void showLeaveDialog() {
        Window window = new AlertDialog.ThemedBuilder(this).setNoTitleStyle()
                .setLayoutRes(R.layout.dialog_editor_leave_modern)
                .setNegativeButton(R.string.editor_leave_cancel_modern, null)
                .setPositiveButton(R.string.editor_leave_confirm_modern, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EmulationRemovalActivity.this.goBack();
                    }
                })
                .setMessage(R.string.editor_leave_message_modern)
                .setPositiveButtonColor(-1)
                .show()
                .getWindow();
        // The window background is made transparent and the dialog sized to its content so the
        // layout's own shape shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final CompletableSource toAfterLookApplied(BeautifierTaskInfo info) {
        return FutureConverter.toSingle(afterLookApplied(info), CallingThread.MAIN).ignoreElement();
    }

    public Completable resetPremiumEffectsForced(MakeupState state) {
        return resetPremiumEffects(state, true);
    }

    public void goToLauncher() {
        if (ConditionalGuards.isActivityAlive(this)) {
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
        }
    }

    /**
     * Local session saves win over fine-tune saves; both wait for task and complete their own
     * future. The global path first collects the free-trial features the current look uses so the
     * save can consume them.
     */
    public ListenableFuture<ImageStateInfo> saveStateInfo(boolean saveToFineTuneSession, boolean saveToLocalSession,
            ImageStateInfo.Builder builder, ColorDistanceUnit.ColorGroup colorGroup, boolean useContentHistogram,
            ListenableFuture<ImageBufferWrapper> task, SessionManager.RemoveType removeType, BeautifierTaskInfo beautifierTaskInfo) {
        ImageStateInfo prepatchStateInfo = makeGlobalStateInfo(saveToFineTuneSession, builder, beautifierTaskInfo);
        if (prepatchStateInfo == null) {
            return Futures.immediateFailedFuture(new NullPointerException("global state info is null"));
        }
        if (saveToLocalSession) {
            Log.verbose(TAG, "should save to local session");
            SettableFuture<ImageStateInfo> saveTask = SettableFuture.create();
            FutureUtils.addCallback(task, new LocalSessionSaveTask(this, prepatchStateInfo, saveTask));
            return saveTask;
        }
        if (saveToFineTuneSession) {
            Log.verbose(TAG, "should save to finetune session");
            SettableFuture<ImageStateInfo> saveTask = SettableFuture.create();
            FutureUtils.addCallback(task, new FineTuneSessionSaveTask(this, prepatchStateInfo, saveTask));
            return saveTask;
        }
        Log.verbose(TAG, "should save to global session");
        final MakeupState makeupState = StatusManager.getSharedInstance().getMakeupState();
        final List featureNeedBeConsume = new ArrayList<>();
        if (makeupState != null) {
            for (BeautyMode mode : PremiumFeatureFreeTrialUtils.getFreeTrialModes()) {
                // Only features whose free trial is used by the look are consumed, using the
                // shared lip flag for either lip mode.
                if (PremiumFeatureFreeTrialUtils.isFreeTrialUsed(makeupState, mode, isMultipleTrial(mode))) {
                    featureNeedBeConsume.add(PremiumFeatureFreeTrialUtils.getFeature(mode).getId());
                }
            }
        }
        return FluentTask.from(task)
                .transformAsync(wrapper -> saveGlobalSession(featureNeedBeConsume, prepatchStateInfo, colorGroup, useContentHistogram, removeType, wrapper))
                .transform(newStateInfo -> onGlobalStateSaved(prepatchStateInfo, (ImageStateInfo) newStateInfo), CallingThread.MAIN);
    }

    public void scanFace() {
        Log.debugWithThrowable(TAG, "EditViewActivity scanFace", new Throwable());
        if (!ConditionalGuards.activityCondition(this).isSatisfied()) {
            return;
        }
        final StatusManager manager = StatusManager.getSharedInstance();
        manager.getImageId();

        // The face detection busy indicator is created only once, even if scanFace runs again.
        if (!busyGuards.faceDetectionSession.hasSession()) {
            final BusySession faceDetectionSession = showBusyIndicator(0L, BusyIndicatorDialog.Text.LOOKS.stringResId);
            busyGuards.faceDetectionSession.setSession(faceDetectionSession);
        }

        // A running comparison is closed first so detection works on the live viewer.
        if (isComparing) {
            hideCompare();
        }

        YMKShareLooksEvent.Face_Photo facePhoto = YMKShareLooksEvent.Face_Photo.User_Photo;
        YMKShareLooksEvent.setFacePhoto(facePhoto);
        YMKShareLooksEvent.setFacePhotoName(facePhoto.getName());

        if (isManualAdjust) {
            Log.debug(TAG, "camera photo is manual adjust");
            ImageBufferWrapper bufferWrapper = ViewEngine.getInstance().getImageBuffer(manager.getImageId(), 1.0, null);
            // A missing original buffer is only logged; manual adjustment still starts.
            if (bufferWrapper == null) {
                Log.errorWithThrowable(TAG, "#scanFace", new Throwable("srcBuffer null"));
            } else {
                VenusHelper.getImageHolder().setImage(bufferWrapper.getBitmap());
            }
            startManualAdjust();
        } else {
            YMKSavingPageEvent.setFromScan(true);
            manager.detectFaces(new VenusHelper.FaceDetectionListener() {
                @Override
                public void onFacesDetected(List<FaceData> uiFaceList) {
                    EmulationRemovalActivity.this.runAfterFaceDetected();
                }

                // Cancelling detection leaves the screen through goBack.
                @Override
                public void onCancel() {
                    Log.error(TAG, "[detectFaceAndUpdateFaceInfo] onCancel", new CancellationException());
                    EmulationRemovalActivity.this.goBack();
                }
            }, viewBinder.getPanZoomView());
        }
    }

    public void setManualEnabled(boolean enabled) {
        manualButton.setEnabled(enabled);
    }

    // The compare flag as the save task reads and clears it (isComparing).
    public static boolean isInCompareMode(EmulationRemovalActivity activity) {
        return activity.isComparing;
    }

    public void setInCompareMode(boolean comparing) {
        isComparing = comparing;
    }

    // Enables or disables the compare button and the undo, redo, reset and manual buttons.
    @SuppressLint("ClickableViewAccessibility")
    public void setCompareEnabled(Boolean enabled) {
        // Does nothing until all four buttons exist; manual is not checked and is assumed present.
        if (compareButton == null || undoButton == null || redoButton == null || resetButton == null) {
            return;
        }

        // While comparing, a disable keeps the touch listener and clickability, so releasing the
        // held pointer can still end the comparison; undo, redo, reset and manual are disabled
        // until comparing ends.
        if (enabled) {
            compareButton.setOnTouchListener(compareTouchListener);
        } else if (!isComparing) {
            compareButton.setOnTouchListener(null);
        }

        if (!isComparing) {
            compareButton.setClickable(enabled);
        }

        if (enabled && !isComparing) {
            undoButton.setClickable(true);
            redoButton.setClickable(true);
            resetButton.setClickable(true);
            manualButton.setClickable(true);
        } else {
            disableButton(undoButton);
            disableButton(redoButton);
            disableButton(resetButton);
            disableButton(manualButton);
        }
    }

    public void enterFineTune(EditingSessionPanel.OnFineTuneListener listener) {
        GLImageView glImageView = getPanZoomView();
        // Needs viewer info with faces and a non-negative face index; otherwise fine tune does not
        // open and the viewer is not reloaded.
        if (glImageView != null && glImageView.getInfo() != null && !CollectionUtils.isCollectionEmpty(glImageView.getInfo().getFaces())
                && FaceDataUnit.getFaceIndex() >= 0) {
            long imageId = StatusManager.getSharedInstance().getImageId();
            SessionManager sessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
            if (fineTuneToolBar != null && sampleController != null) {
                showFeaturePoints(sessionManager.getCurrentImageState());
                // setBlockMotion(true) shows the sample controller and the fine-tune toolbar
                // before the toolbar starts with the listener.
                setBlockMotion(true);
                glImageView.setFeaturePtVisibility(true);
                fineTuneToolBar.start(listener);
            }
            // Reloads with the current state's setting, keeping the viewer's fit.
            reloadViewer(sessionManager.getCurrentImageState().getEditStateHolder().getBeautifySetting(), isFineTuneAdjusting());
        }
    }

    public void showFineTune() {
        if (fineTuneToolBar != null && sampleController != null && ConditionalGuards.activityCondition(this).isSatisfied()) {
            updateSampleController();
            fineTuneToolBar.reset();
            fineTuneToolBar.initialize();
            fineTuneToolBar.show();
            getSupportFragmentManager().beginTransaction().show(fineTuneToolBar).commitAllowingStateLoss();
            fineTuneToolBar.setToolbarVisibility(View.VISIBLE);
            // Views are hidden for fine tune only when the sample controller is showing.
            if (!sampleController.isVisible()) {
                return;
            }
            hideViewsForFineTune();
        }
    }

    public void setActionListener(EditViewActivity.ActionListener listener) {
        actionListener = listener;
    }

    /**
     * A panel's manual button: fine-tune opens as the activity's manual button opens it, and when
     * it closes (hideFineTune) the panel's callback brings the panel back.
     */
    public void applyFeaturePanelCallback(EditingSessionPanel.CloseCallback callback) {
        if (fineTuneToolBar != null) {
            fineTuneToolBar.setCloseListener(callback);
        }
        manualClickListener.onClick(manualButton);
    }

    /**
     * Restores the hidden views before hiding the toolbar, then refreshes undo and redo for the
     * global session.
     */
    public void hideFineTune() {
        if (fineTuneToolBar == null) {
            return;
        }
        restoreHiddenViews();
        getSupportFragmentManager().beginTransaction().hide(fineTuneToolBar).commitAllowingStateLoss();
        FineTuneToolBar.clearHint();
        fineTuneToolBar.setToolbarVisibility(View.INVISIBLE);
        fineTuneToolBar.close();
        updateUndoRedoState();
    }

    /**
     * Starts fully transparent so playConcealerAnimation controls when it appears.
     */
    @UiThread
    public void showConcealer(@NonNull Bitmap concealerBitmap, @NonNull LightingColorFilter lightingColorFilter) {
        concealerView.setColorFilter(lightingColorFilter);
        concealerView.setConcealerBitmap(concealerBitmap);
        concealerView.setVisibility(View.VISIBLE);
        concealerView.setAlpha(0.0F);
    }

    public final void onUndoClick(View view) {
        undoRedoController.onUndoClick();
    }

    public void setMultipleTrial(BeautyMode mode) {
        // Lip Wrinkle and Lip Plumper share one multiple free trial flag.
        if (mode != BeautyMode.LIP_PLUMPER && mode != BeautyMode.LIP_WRINKLE) {
            multipleTrialModes.put(mode, Boolean.TRUE);
        } else {
            multipleTrialModes.put(BeautyMode.LIP_PLUMPER, Boolean.TRUE);
        }
    }

    @NonNull
    public BusyDialogGuards getBusyGuards() {
        return busyGuards;
    }

    public final void onRedoClick(View view) {
        undoRedoController.onRedoClick();
    }

    public void setDetailEnabled(boolean enabled) {
        if (detailButton != null) {
            detailButton.setEnabled(enabled);
        }
    }

    /**
     * Casts the container's fragment, so the container must hold an EditingSessionPanel or
     * nothing.
     */
    public final EditingSessionPanel getPanel() {
        return (EditingSessionPanel) getSupportFragmentManager().findFragmentById(R.id.featurePanelContainer);
    }

    /**
     * A visible face disables compare and the edit buttons; a hidden one enables them.
     */
    public final void onFaceVisibilityChanged(boolean isFaceVisible) {
        if (isRecreated) {
            return;
        }
        setCompareEnabled(!isFaceVisible);
    }

    /**
     * Animates only when the visibility really changes between visible and not visible.
     */
    public void setDetailVisibility(int visibility) {
        if (detailButton != null) {
            final int originalVisibility = detailButton.getVisibility();
            detailButton.setVisibility(visibility);
            animateVisibility(detailButton, originalVisibility);
        }
    }

    public void setFineTuneAdjusting(boolean isAdjusting) {
        fineTuneAdjusting = isAdjusting;
    }

    public Observable<FineTunePageController.Source> getFineTuneSource() {
        return fineTunePageController.observeSource();
    }

    public void setManualAdjust(boolean manualAdjust) {
        isManualAdjust = manualAdjust;
    }

    public ImageStateController getUndoRedo() {
        return undoRedoController;
    }

    /**
     * A bitmap that arrives after comparing ended, or with no fragment, is recycled at once;
     * otherwise this class owns it until hideCompare or exitCompareMode recycles it.
     */
    public final void onCompareBitmapReady(Bitmap bitmap) {
        if (isComparing && compareFragment != null) {
            compareFragment.setCompareBitmap(bitmap);
            compareBitmap = bitmap;
            return;
        }
        bitmap.recycle();
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public GLPanZoomView getPanZoomView() {
        return viewBinder.getPanZoomView();
    }

    /**
     * Returns the page trigger of the first locked mode in this fixed order, or null; a look
     * locked for both redness and pores gives removal_redness_panel.
     */
    public String getIapPageTrigger(MakeupState state) {
        if (isFreeTrialLocked(state, BeautyMode.WRINKLE_REMOVAL)) {
            return "removal_wrinkle_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.DARK_CIRCLE_REMOVAL)) {
            return "removal_dark_circle_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.REDNESS_REMOVAL)) {
            return "removal_redness_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.UNEVEN_SKINTONE)) {
            return "removal_spots_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.PORE_REMOVAL)) {
            return "removal_pores_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.BLEMISH_REMOVAL)) {
            return "removal_blemishRemoval_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.EYE_BAG_REMOVAL)) {
            return "removal_eyeBagRemoval_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.SHINE_REMOVAL)) {
            return "removal_shineRemoval_panel";
        }
        return null;
    }

    public List<BeautyMode> getFreeTrialModes() {
        return FREE_TRIAL_MODES;
    }

    /**
     * Reapplies as a template look (alpha on) and accepts the result on any thread.
     */
    public final SingleSource<BeautifierTaskInfo> reapplySkuLook(MakeupState state) {
        return FutureConverter.toSingle(applySkuLook(state, true), CallingThread.ANY);
    }

    public void updatePremiumState(MakeupState state, BeautyMode mode) {
        // Debug and test builds skip the check; a purchase clears the flag, otherwise the lock
        // state is read asynchronously and the flag set on the main thread.
        if (!PackageUtils.isDebugBuild() && !PackageUtils.isTestBuild()) {
            if (IAPInfo.getInstance().hasPurchased()) {
                setGlobalFlag(false);
                return;
            }
            addDisposable(IAPUtils.getLockedModeStateAsync(state).map(modeLockState -> isAllowedOrTrial(state, mode, modeLockState))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(this::setGlobalFlag, ErrorHandler.DEFAULT));
        }
    }

    @Override
    public void finish() {
        // A recreated instance did no setup, so only the base finish runs.
        if (isRecreated) {
            super.finish();
            return;
        }
        Log.debugWithThrowable(TAG, "finish", new NotAnError());
        releaseViews();
        unregisterListeners();
        // Pending futures are cancelled without interrupting running work.
        for (ListenableFuture<?> future : pendingTasks) {
            future.cancel(false);
        }
        releaseResources();
        super.finish();
    }

    /**
     * Promotion applies outside the China store and before a purchase when the last look has an
     * unpaid track, an active layer, a premium background, a paid accessory or a used reshape
     * trial.
     */
    public boolean needsIapPromotion() {
        return !IAPInfo.getInstance().hasPurchased() && !StoreProvider.CURRENT.isChina()
                && (hasLockedTrack(BeautifierCommitHelper.getLastMakeupState())
                || BeautifierCommitHelper.getLastMakeupState().hasActiveLayer()
                || BeautifierCommitHelper.getLastMakeupState().hasPremiumBackground()
                || (BeautifierCommitHelper.getLastMakeupState().getAccessoryState() != null && BeautifierCommitHelper.getLastMakeupState().getAccessoryState().isPaid())
                || hasReshapeTrial());
    }

    /**
     * Returns the log trigger of the first locked mode in this order, with some modes counted only
     * when their feature is supported or eligible; null when none is locked.
     */
    public String getIapLogTrigger(MakeupState state) {
        if (isFreeTrialLocked(state, BeautyMode.TEETH_WHITENER)) {
            return "photoedit_teeth_whitener";
        }
        if (isFreeTrialLocked(state, BeautyMode.SMILE)) {
            return "photoedit_smile";
        }
        if (isFreeTrialLocked(state, BeautyMode.CONCEALER)) {
            return "photoedit_concealer_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.DARK_CIRCLE_REMOVAL)) {
            return "removal_dark_circle_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.REDNESS_REMOVAL)) {
            return "removal_redness_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.UNEVEN_SKINTONE)) {
            return "removal_spots_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.PORE_REMOVAL)) {
            return "removal_pores_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.FACE_RESHAPE)) {
            return "photoedit_face_reshaper_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.NOSE_SIZE)) {
            return "photoedit_nose_enhance_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.EYE_SIZE)) {
            return "photoedit_eye_tuner_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.LIP_SIZE)) {
            return "photoedit_lip_reshape_panel";
        }
        if (BeautifyFreeTrial.isSupported() && isFreeTrialLocked(state, BeautyMode.BLEMISH_REMOVAL)) {
            return "removal_blemishRemoval_panel";
        }
        if (LipstickTrialHelper.isRegionAndPurchaseEligible() && isFreeTrialLocked(state, BeautyMode.LIP_STICK)) {
            return "photoedit_lipcolor_panel";
        }
        if (BeautifyFreeTrial.isSupported() && isFreeTrialLocked(state, BeautyMode.EYE_BAG_REMOVAL)) {
            return "removal_eyeBagRemoval_panel";
        }
        if (ShineFeature.isEligible() && isFreeTrialLocked(state, BeautyMode.SHINE_REMOVAL)) {
            return "removal_shineRemoval_panel";
        }
        if (LipPlumperFeature.isSupported() && isFreeTrialLocked(state, BeautyMode.LIP_PLUMPER)) {
            return "photoedit_lip_plumper_panel";
        }
        if (WrinkleRemovalFeature.isSupported() && isFreeTrialLocked(state, BeautyMode.WRINKLE_REMOVAL)) {
            return "removal_wrinkle_panel";
        }
        if (isFreeTrialLocked(state, BeautyMode.EYE_BROW_SHAPE)) {
            return "photoedit_brow_reshape_panel";
        }
        if (EyelashFeature.isSupported() && isFreeTrialLocked(state, BeautyMode.EYE_LASHES)) {
            return "photoedit_eyelash_panel";
        }
        if (EyelinerFeature.isSupported() && isFreeTrialLocked(state, BeautyMode.EYE_LINES)) {
            return "photoedit_eyeliner_panel";
        }
        if (EyebrowFeature.isSupported() && isFreeTrialLocked(state, BeautyMode.EYE_BROW)) {
            return "photoedit_eyebrow_panel";
        }
        return null;
    }

    public final ListenableFuture saveGlobalSession(List needsTrialProductIds, ImageStateInfo stateInfo,
            ColorDistanceUnit.ColorGroup colorGroup, boolean generateContentHistogram,
            SessionManager.RemoveType removeType, ImageBufferWrapper wrapper) {
        Log.verbose(TAG, "Finish get image and save to global session");
        // A null buffer throws before the session is touched.
        Objects.requireNonNull(wrapper);
        final SessionState session = StatusManager.getSharedInstance().getCurrentSession().getCurrentState();
        // Free trials are consumed on the current session state, whose label then goes along as
        // the makeup tracks.
        PremiumFeatureFreeTrialUtils.applyFreeTrial(needsTrialProductIds, session);
        final String makeupTracks = session == null ? null : session.getLabel();
        return StatusManager.getSharedInstance().saveImageStateWithOptions(stateInfo, wrapper, executor, colorGroup,
                needsTrialProductIds, generateContentHistogram, makeupTracks, removeType);
    }

    // Shows the free trial promotion only when the look has locked content.
    public Single<Boolean> checkFreeTrialPromotion() {
        // Runs the mode lock check only on the Play Store build, outside the China store, before a
        // purchase and when the editor's static needsPromotion does not already report a
        // promotion.
        if (!IAPInfo.getInstance().hasPurchased() && !StoreProvider.CURRENT.isChina()
                && !PackageUtils.isNotGooglePlay() && !EditViewActivity.needsPromotion(BeautifierCommitHelper.getLastMakeupState())) {
            return checkModeLocked()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(needPromote -> onPromotionChecked(needPromote));
        }
        return Single.just(Boolean.FALSE);
    }

    /**
     * Refreshes undo/redo and premium state from the pre-save info and returns the new state
     * unchanged.
     */
    public final ImageStateInfo onGlobalStateSaved(ImageStateInfo stateInfo, ImageStateInfo newStateInfo) {
        updateUndoRedoState();
        updatePremiumState(stateInfo.getEditStateHolder().getMakeupState(), stateInfo.beautyMode);
        return newStateInfo;
    }

    public void showDetailDialog() {
        // A one-element array holds the mode picked in the dialog so the listeners can update it;
        // the panel reopens on dismiss only if it was open before and the mode did not change.
        final boolean isOpenedAtFirst = topToolBar != null && topToolBar.isPanelOpened();
        final BeautyMode[] selectedMode = new BeautyMode[1];
        final BeautyMode initialBeautyMode = selectedMode[0] = BeautifierCommitHelper.statusManager.getCurrentBeautyMode();
        final DetailDialog.BeautyModeListener modeSelectedListener = new DetailDialog.BeautyModeListener() {
            @Override
            public void onBeautyModeSelected(BeautyMode mode) {
                selectedMode[0] = mode;
            }
        };
        final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (isOpenedAtFirst && initialBeautyMode == selectedMode[0] && topToolBar != null) {
                    topToolBar.reopenPanel();
                }
            }
        };
        final MakeupState makeupState = BeautifierCommitHelper.getLastMakeupState();
        // The promotion check runs on the database scheduler before the dialog shows on the main
        // thread.
        addDisposable(Single.fromCallable(() -> needsDetailPromotion(makeupState)).subscribeOn(DatabaseHelper.SCHEDULER).observeOn(AndroidSchedulers.mainThread())
                .subscribe(needPromote -> showDetailDialogFor(makeupState, onDismissListener, modeSelectedListener, needPromote), ErrorHandler.DEFAULT));
    }

    public void updateDetailButton() {
        // Enabled only when the detail dialog has active makeup to list, but always made visible.
        setDetailEnabled(DetailDialog.hasActiveMakeup());
        setDetailVisibility(View.VISIBLE);
    }

    /**
     * Allowed gives true; otherwise the result says whether premium is required for mode.
     */
    public final Boolean isAllowedOrTrial(MakeupState state, BeautyMode mode, IAPUtils.ModeLockState modeLockState) {
        if (modeLockState.allowed) {
            return Boolean.TRUE;
        }
        return PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isMultipleTrial(mode));
    }

    public void showFreeTrialDialog(@Nullable Runnable onClose, String trigger, @Nullable String message) {
        FreeTrialPromotionDialog dialog = new FreeTrialPromotionDialog(this);
        if (!StringUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        // Sign-up opens the web store with the trigger; later runs onClose if given.
        dialog.setSignUpClickListener(view -> openIapWebStore(trigger, view));
        dialog.setLaterClickListener(view -> runOnClose(onClose, view));
        // Users without a subscription see the subscribe-now label.
        if (!IAPInfo.getInstance().isSubscribed()) {
            dialog.setSignUpText(ResourceUtils.getString(R.string.iap_subscribe_now));
        }
        dialog.show();
    }

    /**
     * The premium effects are stripped from a new state built from the last one, with the busy
     * indicator closed when done or failed; nothing is reset if the activity is gone.
     */
    public final void onPromotionClose() {
        final BusySession busySession = showBusyIndicatorNow();
        if (ConditionalGuards.isActivityAlive(this)) {
            addDisposable(resetPremiumEffectsForced(new MakeupState(BeautifierCommitHelper.getLastMakeupState()))
                    .doFinally(busySession::close)
                    .subscribe(Functions.EMPTY_ACTION, t -> onResetPremiumError(t)));
        }
    }

    public ViewerInfo getViewerInfo() {
        return viewBinder.getCurrentState();
    }

    @Override
    public void handleBackPress() {
        // Checks in order: recreated, toolbar locked, no editing image, fine tune open, base lock;
        // then the panel closes and unsaved history asks before leaving.
        if (isRecreated) {
            super.handleBackPress();
            return;
        }
        if (isToolBarLocked) {
            return;
        }
        // Back key is disabled while there is no editing image.
        if (!StatusManager.getSharedInstance().hasSessionState()) {
            return;
        }
        if (isFineTuneVisible()) {
            fineTuneToolBar.handleBack();
            return;
        }
        if (tryLockBack()) {
            return;
        }
        if (topToolBar != null) {
            topToolBar.setPanelOpened(Boolean.FALSE);
        }
        final long imageId = StatusManager.getSharedInstance().getImageId();
        if (StatusManager.getSharedInstance().getOrCreateSession(imageId).canUndo()) {
            showLeaveDialog();
        } else {
            goBack();
        }
    }

    public boolean isModeProcessed(BeautyMode mode) {
        return processedModes.contains(mode);
    }

    public final SingleSource onPromotionChecked(Boolean needPromote) {
        // Closing the dialog strips premium effects; the result passes needPromote on.
        if (needPromote) {
            Runnable onClose = () -> onPromotionClose();
            new PremiumPanelEvent.Builder().setSource("photoedit_premium_features_panel").send();
            showFreeTrialDialog(onClose, "photoedit_premium_features_panel",
                    ResourceUtils.getString(R.string.free_trial_premium_feature_subscribe_to_unlock));
        }
        return Single.just(needPromote);
    }

    public boolean showIapPromotionIfNeeded(Runnable onClose) {
        // Returns true when the dialog was shown.
        if (needsIapPromotion()) {
            // The cross-promotion banner is hidden before the premium page opens (EditViewActivity's way).
            CrossPromotionBannerHelper.hideBanner();
            new PremiumPanelEvent.Builder().setSource(getIapLogTrigger(BeautifierCommitHelper.getLastMakeupState()));
            showFreeTrialDialog(onClose, getIapPageTrigger(BeautifierCommitHelper.getLastMakeupState()), null);
            return true;
        }
        return false;
    }

    // Whether the current look is locked for the current beauty mode.
    public Single<Boolean> checkModeLocked() {
        // An unpaid track with no mode selected gives false; an unrelated free-trial mode that
        // requires premium gives true; otherwise looks other than a free SKU are judged by
        // isModeAllowed on the database scheduler.
        final BeautyMode mode = StatusManager.getSharedInstance().getCurrentBeautyMode();
        final MakeupState state = BeautifierCommitHelper.getLastMakeupState();

        if (mode == BeautyMode.UNDEFINED && hasLockedTrack(state)) {
            return Single.just(Boolean.FALSE);
        }

        for (BeautyMode m : getFreeTrialModes()) {
            if (!isRelatedMode(mode, m) && isFreeTrialLocked(state, m)) {
                return Single.just(Boolean.TRUE);
            }
        }

        if (!isSkuWithoutTrack(state)) {
            return Single.fromCallable(() -> getModeLockState(state)).subscribeOn(DatabaseHelper.SCHEDULER)
                    .map(modeLockState -> isModeAllowed(mode, modeLockState));
        }
        return Single.just(Boolean.FALSE);
    }

    /**
     * Also true for looks that are not a free SKU but whose lock state is allowed, and for used
     * reshape trials; showDetailDialog calls this on the database scheduler.
     */
    public final Boolean needsDetailPromotion(MakeupState makeupState) {
        return needsPromotion(makeupState)
                || !isSkuWithoutTrack(makeupState) && IAPUtils.getLockedModeState(makeupState).allowed
                || hasReshapeTrial();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The photo module starts initializing on the beautifier scheduler before waiting for the
        // module.
        addDisposable(Completable.fromRunnable(() -> initVenusPhoto()).subscribeOn(BeautifierManager.getInstance().getScheduler())
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));

        boolean initialized = SplashActivity.waitForVenusModule(this);
        // When the module is not ready, the base creates with no state and every other step is
        // skipped.
        isRecreated = !initialized;
        if (!initialized) {
            super.onCreate(null);
            return;
        }

        preCreate();

        // A null bundle tells FragmentManager that child fragments should be fully destroyed.
        super.onCreate(null);

        // One worker with a 10 second idle timeout that, with allowCoreThreadTimeOut, ends when
        // idle; tasks the pool rejects are dropped without running.
        executor = new ThreadPool(1, 1, 10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactoryBuilder()
                        .setName("BLEMISH_REMOVAL_EXECUTOR")
                        .setPriority(10)
                        .build(),
                new ThreadPoolExecutor.DiscardPolicy(),
                getSupportFragmentManager());
        executor.allowCoreThreadTimeOut(true);

        setContentView(R.layout.activity_emulation_removal);
        // The viewer binder needs the content view, and initViews must run before initEditView,
        // which uses the viewer, panels and buttons.
        viewBinder = new EmulationViewBinder(this, new GLImageView.Config(), StatusManager.getSharedInstance().getImageId());
        initViews();
        initEditView(savedInstanceState);
        new NoticeTextHelper(this);
        initServices();
        // Trial modes are rebuilt before the trial state is refreshed.
        initFreeTrialModes();
        PremiumFeatureFreeTrialUtils.refreshTrialState();
        YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.AI_SKIN_CARE);
        YMKResultPageEvent.setSource(YMKResultPageEvent.Source.SKIN_CONCERN);
    }

    @Override
    public void onDestroy() {
        if (isRecreated) {
            super.onDestroy();
            return;
        }
        Log.debugWithThrowable(TAG, "onDestroy instance=" + System.identityHashCode(this), new NotAnError());
        // The binder and views are released and the loader cache cleared before the base destroy.
        if (viewBinder != null) {
            viewBinder.release();
        }
        releaseViews();
        unregisterListeners();
        final ImageCache loaderCache = ActivityImageLoader.getManager(this).getImageCache();
        if (loaderCache != null) {
            loaderCache.clearCache();
        }
        ActivityImageLoader.removeManager(this);
        if (fineTuneToolBar != null) {
            fineTuneToolBar.removeObserver(fineTuneObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isRecreated) {
            super.onRestoreInstanceState(savedInstanceState);
            return;
        }
        super.onRestoreInstanceState(savedInstanceState);

        long imageId = StatusManager.getSharedInstance().getImageId();
        // The saved image id and camera flag are used only when the current image id is neither
        // reserved nor valid.
        if (!ImageIdValidator.isReserved(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
            long savedImageId = savedInstanceState.getLong("StatusManager:image.id", -1L);
            if (savedImageId != -1L) {
                StatusManager.getSharedInstance().setImageIdWithOwner(savedImageId, null);
            }

            boolean isFromCamera = savedInstanceState.getBoolean("IS_FROM_CAMERA", false);
            Log.debug(TAG, "onRestoreInstanceState setIntentFromCamera to " + isFromCamera);
            StatusManager.getSharedInstance().setIntentFromCamera(isFromCamera);
        }
    }

    @Override
    public void onResume() {
        if (isRecreated) {
            super.onResume();
            return;
        }
        // The viewer resumes before the base resume.
        viewBinder.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (isRecreated) {
            super.onSaveInstanceState(savedInstanceState);
            return;
        }
        super.onSaveInstanceState(savedInstanceState);
        // Saves the no-face flag and the camera flag that onRestoreInstanceState and initEditView
        // read back.
        savedInstanceState.putBoolean("IS_NO_FACE", isNoFace);
        savedInstanceState.putBoolean("IS_FROM_CAMERA", StatusManager.getSharedInstance().isIntentFromCamera());
    }

    public final void showDetailDialogFor(MakeupState makeupState, DialogInterface.OnDismissListener onDismissListener,
            DetailDialog.BeautyModeListener modeSelectedListener, Boolean needPromoteDialog) {
        // The promotion is hidden when not needed, after a purchase, in the China store or on a
        // non-Play build.
        final boolean hide = !needPromoteDialog || IAPInfo.getInstance().hasPurchased()
                || StoreProvider.CURRENT.isChina() || PackageUtils.isNotGooglePlay();
        final Dialog dialog = new DetailDialog.Builder(this, makeupState)
                .setEditable(false)
                .setShareEnabled(false)
                .setOnDismissListener(onDismissListener)
                .setBeautyModeListener(modeSelectedListener)
                .setHidePromotion(hide)
                .create();
        dialog.show();
        addDialog(dialog);
    }

    // Play the concealer demo animation.
    @UiThread
    public void playConcealerAnimation() {
        if (!ConditionalGuards.activityCondition(this).isSatisfied()) {
            concealerView.clear();
            return;
        }
        // Holds at 0 for 233 ms, rises for 750 ms, holds at 1 for 400 ms and drops in 83 ms, 1466
        // ms in all; the view is cleared when it ends or is cancelled, or at once when the
        // activity is gone.
        ObjectAnimator emptyFrame1 = ObjectAnimator.ofFloat(concealerView, "alpha", new float[]{0.0F, 0.0F});
        emptyFrame1.setDuration(233L);
        ObjectAnimator ascendFrame = ObjectAnimator.ofFloat(concealerView, "alpha", new float[]{0.0F, 1.0F});
        ascendFrame.setDuration(750L);
        ObjectAnimator emptyFrame2 = ObjectAnimator.ofFloat(concealerView, "alpha", new float[]{1.0F, 1.0F});
        emptyFrame2.setDuration(400L);
        ObjectAnimator descendFrame = ObjectAnimator.ofFloat(concealerView, "alpha", new float[]{1.0F, 0.0F});
        descendFrame.setDuration(83L);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(emptyFrame1, ascendFrame, emptyFrame2, descendFrame);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Log.debug(TAG, "concealerView onAnimationCancel");
                concealerView.clear();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.debug(TAG, "concealerView onAnimationEnd");
                concealerView.clear();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        animatorSet.start();
    }

    public void hideBarrier() {
        if (barrierView != null) {
            barrierView.setVisibility(View.GONE);
        }
    }

    public final void openIapWebStore(String trigger, View v) {
        Log.debug(TAG, "startIAPWebViewActivity");
        IntentLauncher.startIapWebStore(this, IAPWebStoreHelper.buildUrl(trigger));
    }

    public void updateSampleController() {
        sampleController.setBlockMotion(blockMotionEnabled);
    }

    // Leaves compare mode when an accessory mode was just fired.
    public void exitCompareIfAccessory(BeautyMode mode) {
        // Leaves compare mode only when comparing and mode is one of the accessory modes.
        if (viewBinder.isComparing() && accessoryModes.contains(mode)) {
            exitCompareMode();
        }
    }

    /**
     * notifyListener true tells the action listener, which hides accessory previews while the
     * viewer is hidden and shows them again after.
     */
    public void setViewerHidden(boolean isHidden, boolean notifyListener) {
        int visibility = isHidden ? View.INVISIBLE : View.VISIBLE;
        findViewById(R.id.viewerLayout).setVisibility(visibility);
        EditViewActivity.ActionListener listener = actionListener;
        if (listener != null && notifyListener) {
            if (isHidden) {
                listener.onPointerDown();
            } else {
                listener.onHide();
            }
        }
    }

    public final void applyViewerInfoToConcealer() {
        concealerView.setViewerInfo(getPanZoomView().getViewerInfo());
    }

    public void updateUndoRedoState() {
        long imageId = StatusManager.getSharedInstance().getImageId();
        SessionManager sessionManager;
        // Uses the fine-tune session while it is active; a local session adds its own undo and
        // redo, so local undo with no global undo still enables undo and reset.
        if (isFineTuneSessionActive()) {
            sessionManager = StatusManager.getSharedInstance().getFineTuneSession(imageId);
        } else {
            sessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
        }

        boolean canUndo;
        boolean canRedo;
        if (StatusManager.getSharedInstance().hasLocalSession(imageId)) {
            SessionManager localSessionManager = StatusManager.getSharedInstance().getLocalSession(imageId);
            canUndo = localSessionManager.canUndo() || sessionManager.canUndo();
            canRedo = localSessionManager.canRedo() || sessionManager.canRedo();
        } else {
            canUndo = sessionManager.canUndo();
            canRedo = sessionManager.canRedo();
        }
        final boolean undoEnabled = canUndo;
        final boolean redoEnabled = canRedo;
        final boolean resetEnabled = canUndo || canRedo;

        // The buttons are updated on the UI thread; compare follows undo, and in wig mode an
        // outfit also enables reset.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StatusManager.getSharedInstance().getCurrentBeautyMode() == BeautyMode.WIG) {
                    final Stylist.OutfitConfig config = Stylist.getInstance().getOutfitConfig();
                    final boolean isInOutfitMode = config != null ? config.isOutfit() : false;
                    updateButtonStates(undoEnabled, undoEnabled, redoEnabled, resetEnabled || isInOutfitMode);
                } else {
                    updateButtonStates(undoEnabled, undoEnabled, redoEnabled, resetEnabled);
                }
            }
        });
    }

    public void setBlockMotion(boolean isBlockMotionEnabled) {
        blockMotionEnabled = isBlockMotionEnabled;
        // Turning it on shows the sample controller and fine tune; off hides both.
        if (isBlockMotionEnabled) {
            sampleController.show();
            showFineTune();
        } else {
            sampleController.hide();
            hideFineTune();
        }
    }

    public void reloadViewer(BeautifySetting setting, boolean isAdjusting) {
        GLImageView glImageView = getPanZoomView();
        if (glImageView == null) {
            return;
        }
        ImageLoader.LoadOptions loadingInfo = new ImageLoader.LoadOptions();
        // As createLoadingInfo(setting, isAdjusting, true): not forced, so the viewer keeps its state.
        loadingInfo.taskParam = new ViewEngine.TaskParam(ViewEngine.TaskRole.ROLE_SV_VIEWER);
        loadingInfo.taskParam.cacheEnabled = Boolean.FALSE;
        if (!isAdjusting) {
            loadingInfo.setBeautifySetting(setting);
            setFineTuneAdjusting(false);
        }
        glImageView.loadBuffer(ImageLoader.BufferName.curView, loadingInfo);
    }

    /**
     * Builds a local session only when none exists, from the current session buffer and stored
     * state; any missing piece is logged and skipped.
     */
    public void initLocalSession() {
        if (!ConditionalGuards.isActivityAlive(this)) {
            return;
        }
        StatusManager manager = StatusManager.getSharedInstance();
        long imageId = manager.getImageId();
        if (!manager.hasLocalSession(imageId)) {
            SessionState currentSession = manager.getCurrentSession().getCurrentState();
            if (currentSession == null) {
                Log.debug(TAG, "Can't initialize local session. CurrentSession is null.");
                return;
            }
            ImageBufferWrapper newSrcBuffer = currentSession.getBuffer();
            ImageStateInfo curState = manager.getImageStateOrNull(imageId);
            if (viewBinder.getPanZoomView() == null) {
                Log.debug(TAG, "Can't initialize local session. PanZoomViewer is null.");
                return;
            }
            if (newSrcBuffer == null) {
                Log.debug(TAG, "Can't initialize local session. newSrcBuffer is null.");
                return;
            }
            if (curState == null) {
                Log.debug(TAG, "Can't initialize fine tune local session. curState is null.");
                return;
            }
            EditSessionHolder holder = curState.getEditStateHolder();
            boolean isSku = holder.getMakeupState().isSku();
            holder.getMakeupState().setSku(isSku);
            // The local session holder takes the stylist's current effect-enabled flag.
            holder.setEnabled(Stylist.getInstance().isEffectEnabled());
            ImageStateInfo localStateInfo = ImageStateInfo.builder()
                    .setImageId(imageId)
                    .setWidth(newSrcBuffer.getWidth())
                    .setHeight(newSrcBuffer.getHeight())
                    .setOrientation(curState.orientation)
                    .setFaces(curState.getFaceList())
                    .setOtherFaces(curState.getEngineFaces())
                    .setLeftEye(curState.getLeftEye())
                    .setRightEye(curState.getRightEye())
                    .setFaceIndex(curState.faceIndex)
                    .setFilePath(curState.getFilePath())
                    .setEditStateHolder(holder)
                    .setCachePath(curState.getCachePath())
                    .build();
            StatusManager.getSharedInstance().applyLocalEdit(localStateInfo, newSrcBuffer);
        }
    }

    /**
     * Loads without waiting for the blend.
     */
    public ListenableFuture<ImageBufferWrapper> loadImageForHistory(BeautifySetting setting, boolean isAdjusting) {
        return loadImageForHistoryWhenReady(setting, isAdjusting, false, null);
    }

    public void preCreate() {
        StartupInitializer.initialize();
        // The toolbar stays locked until editing starts.
        isToolBarLocked = true;
        addDisposable(MakeupItemPreloader.preload(MakeupItemTreeManager.DisplayMakeupType.All).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer()));
        Globals.getInstance().setActivity(Globals.ActivityType.EditView, this);
        Intent intent = getIntent();
        Log.debug(TAG, "onCreate intent=" + intent + ", bundle=" + intent.getExtras());
        // Finishes all other activities unless the intent sets the extra to false.
        if (intent.getBooleanExtra("EXTRA_FINISH_ALL_ACTIVITIES", true)) {
            Globals.finishAllActivity();
        }
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false);
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED);
        ActivityImageLoader.getManager(this);
    }

    /**
     * With waitUntilBlended, the buffer future completes only after both the load and the blend;
     * the result is the load's buffer, picked by firstBuffer.
     */
    public ListenableFuture<ImageBufferWrapper> loadImageForHistoryWhenReady(BeautifySetting setting,
            boolean isAdjusting, boolean waitUntilBlended, Runnable cleanup) {
        GLImageView glImageView = getPanZoomView();
        if (glImageView == null) {
            return Futures.immediateCancelledFuture();
        }
        ImageLoader.LoadOptions loadingInfo = createLoadingInfo(setting, isAdjusting, true);
        Log.verbose(TAG, "Get image from session for save history");
        ListenableFuture future = loadCurrentBuffer(setting, loadingInfo, false);
        if (waitUntilBlended) {
            Log.verbose(TAG, "Wait until image blended then save history");
            future = FluentTask.from(Futures.allAsList(future, loadingInfo.whenBlended(cleanup))).transform(list -> firstBuffer((List) list));
        }
        glImageView.loadBuffer(ImageLoader.BufferName.curView, loadingInfo);
        return future;
    }

    /**
     * Reset save counters and event fields so each editing run starts fresh.
     */
    public void initServices() {
        StoreConfigUtils.loadStoreConfig();
        PerfectColorProductHelper.getInstance().fetchProducts();
        CheckPurchaseTask.INSTANCE.start();
        CloudSettingUtils.INSTANCE.fetchCloudSettings();
        fetchIapInfo();
        ReshapeIntensityUnit.resetDefault();
        PreferenceHelper.setSaveCount(-1);
        YMKSaveEvent.effectName = "";
        YMKSaveEvent.bodyTunerFlag = null;
        YMKSaveEvent.bodyTunerLevel = 0;
    }

    public void onPayloadPreview(IAPStruct.PayloadPreviewInfo info) {
    }

    // Shows the feature panel and the bottom bar with slide animations.
    public class PanelAnimator {
        public final View panelView;
        public final View bottomBarRegion;

        /**
         * A fragment without a view gets a detached placeholder, so hide and show calls do nothing
         * visible.
         */
        public PanelAnimator(Fragment panel) {
            panelView = getFragmentView(panel);
            bottomBarRegion = EmulationRemovalActivity.this.findViewById(R.id.editViewBottomBarRegion);
        }

        public final View getFragmentView(Fragment panel) {
            if (panel != null && panel.getView() != null) {
                return panel.getView();
            }
            return new View(EmulationRemovalActivity.this);
        }

        public final void hidePanels() {
            panelView.setVisibility(View.INVISIBLE);
            bottomBarRegion.setVisibility(View.INVISIBLE);
        }

        public final void showPanels(boolean unlockToolBarAfterShown) {
            // Only hidden views slide in; the bottom bar's listener loads the toolbar state and
            // unlocks the toolbar when asked.
            if (panelView.getVisibility() != View.VISIBLE) {
                Animation animation = ViewAnimationUtils.createSlideAnimation(ViewAnimationUtils.SlideDirection.DOWN_IN);
                startPanelAnimation(panelView, animation, null);
            }
            if (bottomBarRegion.getVisibility() != View.VISIBLE) {
                Animation animation = ViewAnimationUtils.createSlideAnimation(ViewAnimationUtils.SlideDirection.UP_IN);
                startPanelAnimation(bottomBarRegion, animation, unlockToolBarAfterShown ? new ViewAnimationUtils.AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation endedAnimation) {
                        if (bottomToolbar != null) {
                            bottomToolbar.loadIntentState();
                        }
                        // Clears only its own animation so a newer one is not cut short.
                        if (bottomBarRegion.getAnimation() == endedAnimation) {
                            bottomBarRegion.clearAnimation();
                        }
                        isToolBarLocked = false;
                    }
                } : null);
            }
        }

        public final void startPanelAnimation(View v, Animation animation, ViewAnimationUtils.AnimationListenerAdapter listener) {
            v.setVisibility(View.VISIBLE);
            v.clearAnimation();
            // Without a listener, a default one clears the view's animation when it ends.
            if (listener == null) {
                animation.setAnimationListener(new ViewAnimationUtils.AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation endedAnimation) {
                        if (v.getAnimation() == endedAnimation) {
                            v.clearAnimation();
                        }
                    }
                });
            } else {
                animation.setAnimationListener(listener);
            }
            v.startAnimation(animation);
        }
    }

    /**
     * Holders for the busy phases of face detection, timeout, processing and editing, and a spare.
     */
    public static final class BusyDialogGuards {
        public final BusySession.Holder faceDetectionSession = new BusySession.Holder();
        public final BusySession.Holder timeoutSession = new BusySession.Holder();
        public final BusySession.Holder processSession = new BusySession.Holder();
        public final BusySession.Holder editSession = new BusySession.Holder();
        public final BusySession.Holder reserveSession = new BusySession.Holder();
    }

    /**
     * Runs undo and redo on the global or local session, then syncs face data, stylist, edit
     * center, makeup state and buttons.
     */
    public class UndoRedoController extends ImageStateNotifier {

        private void runRedoTask(final SessionManager sessionManager) {
            // Nothing to redo marks undo/redo ready so the buttons do not stay blocked.
            if (!sessionManager.canRedo()) {
                StatusManager.getSharedInstance().setUndoRedoReady(true);
                return;
            }

            final BusySession redoTaskBusyScope = EmulationRemovalActivity.this.showBusyIndicatorNow();
            new RedoTask(sessionManager, new ImageBufferCallback<ImageStateChangedEvent, Void, Void>() {
                @Override
                public void onComplete(ImageStateChangedEvent event) {
                    Log.debug(TAG, "EditViewActivity RedoTask complete start");

                    // Face caches are rebuilt only when the face index differs or the redone state
                    // reports a face change.
                    if (event.getPreviousState().getImageStateInfo().faceIndex != event.getSessionState().getImageStateInfo().faceIndex
                            || event.getSessionState().getImageStateInfo().isFaceChanged()) {
                        BeautifierManager.getInstance().releaseBuffersAsync();
                        FaceDataUnit.clearCache();
                        resetFaceData();
                        updateVenusFace(event);
                    }

                    EyebrowFaceHelper.applyEyebrowUpdate(event.getSessionState().getImageStateInfo());
                    EmulationRemovalActivity.this.updateUndoRedoState();

                    final ImageStateInfo newStateInfo = sessionManager.getCurrentImageState();
                    if (newStateInfo != null) {
                        EditSessionHolder ehLocal = newStateInfo.getEditStateHolder();
                        if (ehLocal != null) {
                            Stylist.getInstance().setAutoMode(ehLocal.getEnabled(), false);
                        }
                    }

                    final GLImageView viewer = EmulationRemovalActivity.this.getPanZoomView();
                    if (viewer != null) {
                        viewer.refresh();
                    }

                    if (newStateInfo != null) {
                        EditSessionHolder ehLocal = newStateInfo.getEditStateHolder();
                        if (ehLocal != null) {
                            BeautifierEditCenter.getInstance().setBeautifySetting(ehLocal.getBeautifySetting());
                        } else {
                            BeautifierEditCenter.getInstance().setBeautifySetting(null);
                        }

                        FaceData uiFaceData = FaceDataUnit.getCurrentUiFace();
                        BeautifierEditCenter.getInstance().setFaceInfo(newStateInfo.getFaceInfo());
                        BeautifierEditCenter.getInstance().setFaceData(uiFaceData.getFaceRect(), uiFaceData.getAlignmentData(),
                                uiFaceData.getLeftEyebrowPoints(), uiFaceData.getRightEyebrowPoints(), uiFaceData.getAttributes());

                        MakeupState makeupState;
                        if (newStateInfo.getEditStateHolder() == null) {
                            makeupState = new MakeupState();
                        } else {
                            makeupState = newStateInfo.getEditStateHolder().getMakeupState();
                        }
                        // A state without a holder gets an empty makeup state.
                        StatusManager.getSharedInstance().setMakeupState(makeupState);
                        EmulationRemovalActivity.this.updatePremiumState(makeupState, newStateInfo.beautyMode);
                    }

                    // Listeners hear of the change only when a beauty or makeup mode is active.
                    if (StatusManager.getSharedInstance().getCurrentBeautyMode() != BeautyMode.UNDEFINED
                            || StatusManager.getSharedInstance().getMakeupMode() != MakeupMode.UNDEFINED) {
                        UndoRedoController.this.notifyImageStateChanged(event);
                    }

                    Stylist.getInstance().freeMemory();

                    final long imageId = StatusManager.getSharedInstance().getImageId();
                    SessionManager changedFaceSessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
                    VenusHelper.getInstance().updateSession(changedFaceSessionManager);

                    redoTaskBusyScope.close();
                    EmulationRemovalActivity.this.applyButtonVisibility(ParamConfig.DEFAULT);
                    StatusManager.getSharedInstance().setUndoRedoReady(true);
                    EmulationRemovalActivity.this.updateDetailButton();

                    if (event.getSessionState().getImageStateInfo().isFaceChanged()) {
                        ReshapeIntensityUnit.resetDefault();
                    }
                    Log.debug(TAG, "EditViewActivity RedoTask complete end");
                }

                // Error and cancel still mark undo/redo ready and close the busy indicator.
                @Override
                public void onError(Void unused) {
                    StatusManager.getSharedInstance().setUndoRedoReady(true);
                    redoTaskBusyScope.close();
                }

                @Override
                public void onCancel(Void unused) {
                    StatusManager.getSharedInstance().setUndoRedoReady(true);
                    redoTaskBusyScope.close();
                }
            }).executeOnExecutor(sessionManager.getExecutor(), new Void[0]);
        }

        private void runUndoTask(final SessionManager sessionManager) {
            // Nothing to undo marks undo/redo ready so the buttons do not stay blocked.
            if (!sessionManager.canUndo()) {
                StatusManager.getSharedInstance().setUndoRedoReady(true);
                return;
            }

            final BusySession undoTaskBusyScope = EmulationRemovalActivity.this.showBusyIndicatorNow();
            new UndoTask(sessionManager, new ImageBufferCallback<ImageStateChangedEvent, Void, Void>() {
                @Override
                public void onComplete(ImageStateChangedEvent event) {
                    Log.debug(TAG, "EditViewActivity UndoTask complete start");

                    // Unlike redo, undo checks the state being left for a face change.
                    if (event.getPreviousState().getImageStateInfo().faceIndex != event.getSessionState().getImageStateInfo().faceIndex
                            || event.getPreviousState().getImageStateInfo().isFaceChanged()) {
                        BeautifierManager.getInstance().releaseBuffersAsync();
                        FaceDataUnit.clearCache();
                        resetFaceData();
                        updateVenusFace(event);
                    }

                    EyebrowFaceHelper.applyEyebrowUpdate(event.getSessionState().getImageStateInfo());
                    EmulationRemovalActivity.this.updateUndoRedoState();

                    final ImageStateInfo newStateInfo = sessionManager.getCurrentImageState();
                    if (newStateInfo != null) {
                        EditSessionHolder ehLocal = newStateInfo.getEditStateHolder();
                        if (ehLocal != null) {
                            Stylist.getInstance().setAutoMode(ehLocal.getEnabled(), false);
                        }
                    }

                    final GLImageView viewer = EmulationRemovalActivity.this.getPanZoomView();
                    if (viewer != null) {
                        viewer.refresh();
                    }

                    if (newStateInfo != null) {
                        EditSessionHolder ehLocal = newStateInfo.getEditStateHolder();
                        if (ehLocal != null && ehLocal.getBeautifySetting() != null) {
                            BeautifierEditCenter.getInstance().setBeautifySetting(ehLocal.getBeautifySetting());
                        } else {
                            BeautifierEditCenter.getInstance().setBeautifySetting(null);
                        }

                        FaceData uiFaceData = FaceDataUnit.getCurrentUiFace();
                        BeautifierEditCenter.getInstance().setFaceInfo(newStateInfo.getFaceInfo());
                        BeautifierEditCenter.getInstance().setFaceData(uiFaceData.getFaceRect(), uiFaceData.getAlignmentData(),
                                uiFaceData.getLeftEyebrowPoints(), uiFaceData.getRightEyebrowPoints(), uiFaceData.getAttributes());

                        MakeupState makeupState;
                        if (newStateInfo.getEditStateHolder() == null) {
                            makeupState = new MakeupState();
                        } else {
                            makeupState = newStateInfo.getEditStateHolder().getMakeupState();
                        }
                        StatusManager.getSharedInstance().setMakeupState(makeupState);
                        EmulationRemovalActivity.this.updatePremiumState(makeupState, newStateInfo.beautyMode);
                    }

                    if (StatusManager.getSharedInstance().getCurrentBeautyMode() != BeautyMode.UNDEFINED
                            || StatusManager.getSharedInstance().getMakeupMode() != MakeupMode.UNDEFINED) {
                        UndoRedoController.this.notifyImageStateChanged(event);
                    }

                    Stylist.getInstance().freeMemory();

                    final long imageId = StatusManager.getSharedInstance().getImageId();
                    SessionManager changedFaceSessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
                    VenusHelper.getInstance().updateSession(changedFaceSessionManager);

                    undoTaskBusyScope.close();
                    EmulationRemovalActivity.this.applyButtonVisibility(ParamConfig.DEFAULT);
                    StatusManager.getSharedInstance().setUndoRedoReady(true);
                    EmulationRemovalActivity.this.updateDetailButton();

                    if (event.getPreviousState().getImageStateInfo().isFaceChanged()) {
                        ReshapeIntensityUnit.resetDefault();
                    }
                    Log.debug(TAG, "EditViewActivity UndoTask complete end");
                }

                @Override
                public void onError(Void unused) {
                    StatusManager.getSharedInstance().setUndoRedoReady(true);
                    undoTaskBusyScope.close();
                }

                @Override
                public void onCancel(Void unused) {
                    StatusManager.getSharedInstance().setUndoRedoReady(true);
                    undoTaskBusyScope.close();
                }
            }).executeOnExecutor(sessionManager.getExecutor(), new Void[0]);
        }

        private void redoGlobal() {
            // Undo/redo is marked busy before the task; the task callbacks mark it ready.
            StatusManager.getSharedInstance().setUndoRedoReady(false);
            final long imageId = StatusManager.getSharedInstance().getImageId();
            runRedoTask(StatusManager.getSharedInstance().getOrCreateSession(imageId));
        }

        private void undoGlobal() {
            Log.debug(TAG, "EditViewActivity onUndoBtnClick start");
            StatusManager.getSharedInstance().setUndoRedoReady(false);
            final long imageId = StatusManager.getSharedInstance().getImageId();
            runUndoTask(StatusManager.getSharedInstance().getOrCreateSession(imageId));
        }

        @Override
        public void redoLocal() {
            final long imageId = StatusManager.getSharedInstance().getImageId();
            runRedoTask(StatusManager.getSharedInstance().getLocalSession(imageId));
        }

        /**
         * In background mode global history is redone first, then local; other modes redo global.
         */
        @Override
        public void onRedoClick() {
            Log.debug(TAG, "EditViewActivity onRedoBtnClick start");
            if (StatusManager.getSharedInstance().getCurrentBeautyMode() == BeautyMode.BACKGROUND) {
                final long imageId = StatusManager.getSharedInstance().getImageId();
                final SessionManager globalSessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
                final SessionManager localSessionManager = StatusManager.getSharedInstance().getLocalSession(imageId);
                if (globalSessionManager.canRedo()) {
                    redoGlobal();
                } else if (localSessionManager.canRedo()) {
                    redoLocal();
                }
            } else {
                redoGlobal();
            }
        }

        @Override
        public void onUndoClick() {
            if (topToolBar == null) {
                return;
            }
            // Pending panel edits are saved first; in background mode local history is undone
            // before global.
            FutureUtils.addCallback(topToolBar.prepareSave(false), new TaskCallback<BeautifierTaskInfo>() {
                @Override
                public void onComplete() {
                    if (StatusManager.getSharedInstance().getCurrentBeautyMode() == BeautyMode.BACKGROUND) {
                        final long imageId = StatusManager.getSharedInstance().getImageId();
                        final SessionManager localSessionManager = StatusManager.getSharedInstance().getLocalSession(imageId);
                        final SessionManager globalSessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
                        if (localSessionManager.canUndo()) {
                            UndoRedoController.this.undoLocal();
                        } else if (globalSessionManager.canUndo()) {
                            UndoRedoController.this.undoGlobal();
                        }
                    } else {
                        UndoRedoController.this.undoGlobal();
                    }
                }

                @Override
                public void onSuccess(BeautifierTaskInfo result) {
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        }

        @Override
        public void undoLocal() {
            final long imageId = StatusManager.getSharedInstance().getImageId();
            runUndoTask(StatusManager.getSharedInstance().getLocalSession(imageId));
        }

        // Sync BeautifierEditCenter and venus face data.
        @SuppressLint("CheckResult")
        public final void updateVenusFace(ImageStateChangedEvent event) {
            // Updates only when the state has engine (Venus) faces; the result is not kept.
            if (!event.getSessionState().getImageStateInfo().getEngineFaces().isEmpty()) {
                VenusHelper.getInstance().updateFaceData(ConditionalGuards.activityCondition(EmulationRemovalActivity.this),
                        BeautifierCommitHelper.statusManager.isIntentFromCamera()).subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT);
            }
        }
    }

    // Transaction that adds a panel to the feature panel container.
    public final class FeaturePanelTransaction extends PanelTransaction {
        public final EditingSessionPanel panel;

        /**
         * Panels fade in and out and are added under their class name as tag.
         */
        public FeaturePanelTransaction(EditingSessionPanel featurePanel) {
            super();
            panel = featurePanel;
            final int featureFadeIn = R.animator.panel_fade_in;
            final int featureFadeOut = R.animator.panel_fade_out;
            setCustomAnimations(featureFadeIn, featureFadeOut);
            add(R.id.featurePanelContainer, featurePanel, getFragmentClassName());
        }

        private String getFragmentClassName() {
            return panel.getClass().getName();
        }

        public FeaturePanelTransaction setArguments(Bundle args) {
            panel.setArguments(args);
            return this;
        }
    }

    // Base transaction that notifies the current panel before committing.
    public class PanelTransaction extends FragmentTransactionWrapper {
        // True to replace the current panel instead of adding above it.
        public boolean replaceCurrent;

        public PanelTransaction() {
            super(EmulationRemovalActivity.this.getSupportFragmentManager().beginTransaction());
        }

        /**
         * Both commits notify the current panel first and pop it when replaceCurrent is set.
         */
        @Override
        public final void commitNow() {
            prepareTransaction();
            super.commitNow();
        }

        @Override
        public final int commit() {
            prepareTransaction();
            return super.commit();
        }

        @CallSuper
        public void prepareTransaction() {
            EmulationRemovalActivity.this.notifyPanelLeave();
            if (replaceCurrent) {
                EmulationRemovalActivity.this.getSupportFragmentManager().popBackStack();
            }
        }
    }

    // Base class for fragments hosted by EmulationRemovalActivity.
    @UiThread
    public abstract static class BaseFragment extends Fragment implements ViewThrottler2.ThrottlerHolder, PanelLifecycle {
        @NonNull
        public ListenableFuture<BeautifierTaskInfo> applyStyleIfReady(Stylist.BeautifierTaskFactory request) {
            final EmulationRemovalActivity activity = getEmulationRemovalActivity();
            return ConditionalGuards.fragmentCondition(this).isSatisfied() && ConditionalGuards.activityCondition(activity).isSatisfied()
                    ? activity.applyStyle(request) : Futures.immediateCancelledFuture();
        }

        public final EmulationRemovalActivity getEmulationRemovalActivity() {
            return (EmulationRemovalActivity) getActivity();
        }

        public final ImageStateController getUndoRedo() {
            return getEmulationRemovalActivity().getUndoRedo();
        }

        @Deprecated
        public final TopToolBar getTopToolBarCompat() {
            return getEmulationRemovalActivity().topToolBar;
        }

        public final TopToolBar getTopToolBar() {
            return getTopToolBarCompat();
        }

        public void hideInfo() {
            final EmulationRemovalActivity activity = getEmulationRemovalActivity();
            if (activity != null) {
                activity.hideBarrier();
            }
        }

        public boolean isActive() {
            return isAdded() && !isRemoving();
        }

        public BusySession createBusyIndicator() {
            return createBusyIndicatorWithText(0); // only show progress animation
        }

        public BusySession createBusyIndicatorWithText(@StringRes int textId) {
            // The default delay is 1500 ms (1 s + 500 ms); createBusyIndicator passes text 0 for a
            // spinner only.
            long delay = TimeUnit.SECONDS.toMillis(1) + TimeUnit.MILLISECONDS.toMillis(500);
            return createBusyIndicatorWithDelay(delay, textId);
        }

        public BusySession createBusyIndicatorWithDelay(long millisecond, @StringRes int textId) {
            final BaseFragmentActivity activity = getEmulationRemovalActivity();
            if (activity != null) {
                return activity.showBusyIndicator(millisecond, textId);
            }
            return BusySession.EMPTY;
        }

        @Override
        public ViewThrottler2 getThrottler() {
            return getEmulationRemovalActivity().getThrottler();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The getters cast the activity to this class, so hosting elsewhere fails here first.
            if (!(getActivity() instanceof EmulationRemovalActivity)) {
                throw new AssertionError("BlemishRemovalActivity.BaseFragment must reside in BlemishRemovalActivity.");
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        @CallSuper
        public void onLeavePanel() {
            YMKSavingPageEvent.reset();
        }

        /** The panel has come up (its resume steps are done); panels add their own steps. */
        public void onPanelShown() {
        }
    }

    public static class FineTuneSessionSaveTask extends TaskCallback<ImageBufferWrapper> {
        public final EmulationRemovalActivity activity;
        public final ImageStateInfo info;
        public final SettableFuture future;

        public FineTuneSessionSaveTask(EmulationRemovalActivity activity, ImageStateInfo info, SettableFuture future) {
            this.activity = activity;
            this.info = info;
            this.future = future;
        }

        /**
         * Saves the buffer to the fine-tune session; a failed load fails the future.
         */
        @Override
        public void onSuccess(ImageBufferWrapper buffer) {
            Log.w(TAG, "Finish get image and save to finetune session");
            StatusManager.getSharedInstance().applyFineTuneWithCallback(info, buffer, FineTuneToolBar.FineTuneTabType.NONE,
                    new EmulationRemovalActivity.FineTuneSessionSaveTask.FineTuneSessionCallback(this));
        }

        @Override
        public void onFailure(Throwable t) {
            future.setException(t);
        }

        public static class FineTuneSessionCallback implements ProgressCallback {
            public final EmulationRemovalActivity.FineTuneSessionSaveTask task;

            public FineTuneSessionCallback(EmulationRemovalActivity.FineTuneSessionSaveTask task) {
                this.task = task;
            }

            @Override
            public void onComplete() {
                finishSave(true);
            }

            @Override
            public void cancel() {
                finishSave(true);
            }

            @Override
            public void onError() {
                finishSave(true);
            }

            /**
             * Each outcome calls this with true, refreshing buttons, clearing compare mode and
             * premium state, then resolving with the pre-save info.
             */
            private void finishSave(boolean isSuccess) {
                if (isSuccess) {
                    task.activity.updateUndoRedoState();
                }
                if (EmulationRemovalActivity.isInCompareMode(task.activity)) {
                    task.activity.setManualEnabled(true);
                    task.activity.setInCompareMode(false);
                }
                task.activity.updatePremiumState(task.info.getMakeupState(), task.info.beautyMode);
                task.future.set(task.info);
            }
        }
    }

    public static class LocalSessionSaveTask extends TaskCallback<ImageBufferWrapper> {
        public final EmulationRemovalActivity activity;
        public final ImageStateInfo info;
        public final SettableFuture future;

        public LocalSessionSaveTask(EmulationRemovalActivity activity, ImageStateInfo info, SettableFuture future) {
            this.activity = activity;
            this.info = info;
            this.future = future;
        }

        /**
         * Saves the buffer to the local session; a failed load fails the future.
         */
        @Override
        public void onSuccess(ImageBufferWrapper buffer) {
            Log.w(TAG, "Finish get image and save to local session");
            StatusManager.getSharedInstance().saveLocalImageState(info, buffer,
                    new EmulationRemovalActivity.LocalSessionSaveTask.LocalSessionSaveCallback(this));

        }

        @Override
        public void onFailure(Throwable t) {
            future.setException(t);
        }

        public static class LocalSessionSaveCallback implements ProgressCallback {
            public final EmulationRemovalActivity.LocalSessionSaveTask task;

            public LocalSessionSaveCallback(EmulationRemovalActivity.LocalSessionSaveTask task) {
                this.task = task;
            }

            @Override
            public void onComplete() {
                finishSave(true);
            }

            @Override
            public void cancel() {
                finishSave(true);
            }

            @Override
            public void onError() {
                finishSave(true);
            }

            /**
             * Refreshes undo/redo and premium state, then resolves with the pre-save info.
             */
            private void finishSave(boolean isSuccess) {
                task.activity.updateUndoRedoState();
                task.activity.updatePremiumState(task.info.getMakeupState(), task.info.beautyMode);
                task.future.set(task.info);
            }
        }
    }
}
