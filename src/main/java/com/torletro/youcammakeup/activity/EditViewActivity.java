package com.torletro.youcammakeup.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import ax.UnitValue;

import app.context.MainThread;

import app.permissions.PermissionRequest;

import com.android.vending.billing.util.Inventory;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.FaceChangeController;
import com.torletro.youcammakeup.kernelctrl.FineTunePageController;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.ImageSessionUtils;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegrouping;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel;
import com.torletro.youcammakeup.regrouping.RegroupingReshapePanel;
import com.torletro.youcammakeup.regrouping.tutorial.TutorialPanel;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ExceptionUtils;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.background.BackgroundMaskView;
import com.torletro.youcammakeup.widgetpool.concealerview.ConcealerView;
import com.torletro.youcammakeup.widgetpool.minerix.MinerixEventDebugView;
import com.torletro.youcammakeup.widgetpool.dialogs.FaceSwitcherDialog;
import com.torletro.youcammakeup.widgetpool.dialogs.PromoteNoticeDialog;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import e.ResultContract;

import ed.LayoutHelper;

import eu.ErrorHandler;
import eu.FutureConverter;

import torvinor.EyeEditCallback;
import torvinor.EyePointListener;

import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import app.lanmelor.TaskGroup;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ThreadPoolExecutor;
import lw.SingleResult;

import ow.DisposableHandle;

import app.resources2.InventoryListener;

import qw.ValueConsumer;

import sw.RxFunctions;

import te.BottomToolbarManager;

import ue.ActivityCallback;

import vt.FutureUtils;
import vt.TaskCallback;

import w.BarrierView;
import w.TintableImageView;

@UiThread
public class EditViewActivity extends BaseFragmentActivity
        implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener, StatusManager.MakeupModeListener,
        StatusManager.StateChangedListener, StatusManager.ContentListener, AdConfig.ServerCallback, ActivityCallback {

    public interface ActionListener {
        void onPointerDown();

        void onHide();
    }

    public static final class BeautyAgentResources {
        public final BusySession.Holder colorUnit = new BusySession.Holder();
        public final BusySession.Holder brushUnit = new BusySession.Holder();
        public final BusySession.Holder eyeUnit = new BusySession.Holder();
        public final BusySession.Holder lipUnit = new BusySession.Holder();
        public final BusySession.Holder blushUnit = new BusySession.Holder();
        public final BusySession.Holder browUnit = new BusySession.Holder();
    }

    public interface EditMarker {
    }

    public interface ResultCallback {
        void onResult(String str);
    }

    public interface SimpleCallback {

        void onDone();
    }

    public interface ImageStateListener {
        void onImageStateChanged(ImageStateInfo imageStateInfo, boolean z);
    }

    public static boolean sTemporaryFlag;
    public static final List<String> requiredPermissions = PermissionRequest.getStoragePermissionList();
    public static final UUID INSTANCE_ID = UUID.randomUUID();
    public static final List<BeautyMode> sBeautyModeList = new ArrayList<>();
    public boolean isBeautifying;
    public WatermarkToolbar watermarkToolbar;
    public ExceptionUtils controller;
    public PresetArcMenu presetArcMenu;
    public boolean hasUseTemplate;
    public TopToolBar topToolBar;
    public boolean isSaving;
    public TintableImageView tintableImage;
    public boolean ignoreFocus;
    public View bottomView;
    public boolean isPaused;
    public Bitmap resultBitmap;
    public View rightPanelView;
    public boolean isAdjusting;
    public boolean hasPendingDownload;
    public View leftPanelView;
    public boolean fineTuneFlag;
    public View bottomMaskView;
    public MinerixEventDebugView minerixDebugView;
    public View colorPickerView;
    public TutorialPanel tutorialPanel;
    public ImageView compareImageView;
    public boolean isLoaded;
    public ImageView bottomImage;
    public boolean keepSubject;
    public ImageView overlayImage;
    public boolean isBusy;
    public LayoutHelper layoutHelper;
    public TextView collectionText;
    public boolean hasPendingState;
    public boolean commerceAvailable;
    public int currentMode;
    public ConcealerView concealerView;
    public BackgroundMaskView backgroundForegroundMaskView;
    public boolean isEdited;
    public PromoteNoticeDialog promoteNoticeDialog;
    public boolean isRestoreFlagSet;
    public boolean faceChangePending;
    public ActionListener callbackListener;
    public boolean isPendingSave;
    public boolean isPeltaRelDetecting;
    public boolean isPendingExit;
    public boolean customBackgroundFlag;
    public ThreadPoolExecutor executor;
    public FPSampleController fpSampleController;
    public boolean beginInitialization;
    public boolean commerceFlag;
    public BusySession activeEditor;
    public BeautyMode currentBeautyMode;
    public MakeupMenuBottomToolbar menuToolbar;
    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public BarrierView barrierView;
    public BottomToolbarManager bottomToolbarManager;
    public View beautyAgentOverlay;
    public View beautyAgentConfirmButton;
    public View beautyAgentCancelButton;
    public View contentView;
    public AdController adController;
    public Subject<Object> eventSubject;
    public Bitmap cachedBitmap;
    public boolean adsFlag;
    public FaceSwitcherDialog faceSwitcherDialog;
    public boolean isPresetMenuShown;
    public boolean isBackLocked;
    public View animationView;
    public ToolBarViewHolder panelState;
    public FineTuneToolBar fineTuneToolBar;
    public boolean destroyed = false;
    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    /**
     * 4 is the value of View.INVISIBLE, so these fields start out hidden.
     */
    public int bottomBarVisibility = 4;
    public int modeButtonVisibility = 4;
    public int defaultLevel = 4;
    public int pendingIndexY = 4;
    public int currentTabIndex = 4;
    public final Collection<ImageStateListener> stateListeners = new ArrayList<>();
    public final ArrayList<SimpleCallback> listeners = new ArrayList<>();
    public final Map<View, Integer> hiddenViewVisibilities = new HashMap<>();
    @Nullable
    public WinBackPriceData winBackPriceData = null;
    public boolean isRefreshPending = false;
    public boolean isReadyToSave = false;
    public boolean isExportPending = false;
    public final Set<String> dismissedKeys = new HashSet<>();
    public Runnable pendingAction = Runnables.doNothing();
    public boolean isActive = true;
    public final Map<BeautyMode, Boolean> beautyModeEnabled = new EnumMap<>(BeautyMode.class);
    /**
     * -1 means no custom look has been chosen.
     */
    public long customLookId = -1L;
    public BeautyMode defaultBeautyMode = BeautyMode.WRINKLE_REMOVAL;
    public PermissionHint permissionHint = new PermissionHint();
    public List<String> pendingPermissions = new ArrayList<>();
    public boolean adShowing = false;
    public String deepLinkType = "";
    public final List<ResultCallback> listenerList = new ArrayList<>();
    public final Subject<Boolean> boolSubject = PublishSubject.<Boolean>create().toSerialized();
    public final TaskGroup taskGroup = new TaskGroup();
    public Runnable pendingRunnable = null;
    public final InventoryListener inventoryListener = new InventoryListener() {
        @Override
        public void onQueryFailed(int errorCode) {}

        @Override
        public void onQueryFinished(Inventory inventory) {
            // Looks are reloaded only for a subscribed user and only while the looks toolbar
            // exists; a failed inventory query changes nothing.
            if (IAPPrefHelper.isSubscribed() && EditViewActivity.getMakeupLooksToolbar(EditViewActivity.this) != null) {
                EditViewActivity activity = EditViewActivity.this;
                activity.addDisposable(EditViewActivity.getMakeupLooksToolbar(activity).reloadLooks()
                        .subscribe(RxFunctions.EMPTY_ACTION, ErrorHandler.LOG));
                // The premium state refresh is posted to the main thread because the query result
                // may arrive on another thread.
                MainThread.post(() -> refreshPremiumState());
            }
        }

        public final void refreshPremiumState() {
            IAPWebStoreHelper.notifyPurchaseUpdated();
            BaseFragmentActivity.PremiumStateHelper.updatePremiumState(EditViewActivity.this, false);
        }
    };
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        public View.OnTouchListener activeListener;
        public final View.OnTouchListener pointerListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // Pointer-down handling repeats for the first pointer (0) and for an extra
                    // pointer (5): while no state is pending, the new pointer's id is recorded, so
                    // only that finger can end the compare later.
                    case 0:
                        if (!hasPendingState) {
                            EditViewActivity.setCurrentTab(EditViewActivity.this, event.getPointerId(event.getActionIndex()));
                            EditViewActivity.isLcActive(EditViewActivity.this);
                            if (EditViewActivity.isAdShowing(EditViewActivity.this)) {
                                EditViewActivity.getSamplePanelController(EditViewActivity.this).startCompare();
                            }
                        }
                        EditViewActivity.getStateCallback(EditViewActivity.this).onPointerDown();
                        return false;
                    case 5:
                        if (!hasPendingState) {
                            EditViewActivity.setCurrentTab(EditViewActivity.this, event.getPointerId(event.getActionIndex()));
                            EditViewActivity.isLcActive(EditViewActivity.this);
                            if (EditViewActivity.isAdShowing(EditViewActivity.this)) {
                                EditViewActivity.getSamplePanelController(EditViewActivity.this).startCompare();
                            }
                        }
                        EditViewActivity.getStateCallback(EditViewActivity.this).onPointerDown();
                        return false;
                    case 1:
                    case 3:
                    case 6:
                        // Up (1), cancel (3) and pointer-up (6) end the compare only when the
                        // lifted pointer is the one recorded on pointer-down; lifting any other
                        // finger leaves the compare running.
                        int id = event.getPointerId(event.getActionIndex());
                        if (hasPendingState && id == EditViewActivity.getCurrentTab(EditViewActivity.this)) {
                            EditViewActivity.isHcActive(EditViewActivity.this);
                            if (EditViewActivity.isAdShowing(EditViewActivity.this)) {
                                EditViewActivity.getSamplePanelController(EditViewActivity.this).stopCompare();
                            }
                        }
                        // onHide is sent for every up, cancel or pointer-up, even when that
                        // pointer did not start the compare.
                        EditViewActivity.getStateCallback(EditViewActivity.this).onHide();
                        return false;
                    // Move (2) and outside (4) events change no state; returning false for every
                    // action leaves the event free for other handlers.
                    case 2:
                    case 4:
                    default:
                        return false;
                }
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The active handler is chosen only on a down or pointer-down; a stream that starts
            // with any other action finds it null and falls through to the logged branch.
            switch (event.getActionMasked()) {
                case 0:
                case 5:
                    this.activeListener = pointerListener;
                    break;
            }
            if (this.activeListener != null) {
                return this.activeListener.onTouch(v, event);
            }
            // The NotAnError throwable only gives the log a stack trace; the event is then left
            // unhandled.
            Log.wtfWithThrowable("EditViewActivity", "compare button touch impl is null event is " + event.getActionMasked(), new NotAnError());
            return false;
        }
    };
    public DisposableHandle disposable = Disposables.a();
    public final FaceChangeController faceChangeController = new FaceChangeController();
    public final FineTunePageController fineTuneController = new FineTunePageController();
    public final UndoAction undoAction = new UndoAction();
    public final View.OnClickListener applyClickListener = new View.OnClickListener() {
        public final void refreshAndResetToolbar() {
            EditViewActivity.this.refreshSessionState();
            // The top toolbar may still be null here, and it is only reset to state 0 when it
            // exists.
            if (EditViewActivity.getTopToolBar(EditViewActivity.this) != null) {
                EditViewActivity.getTopToolBar(EditViewActivity.this).updateState(0);
            }
        }

        @Override
        public void onClick(View v) {
            // The refresh runs only after the close step that runPc performs, so the toolbar is
            // reset after the session state is refreshed.
            EditViewActivity.this.runAfterClose(this::refreshAndResetToolbar);
        }
    };
    public final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a top toolbar there is nothing to save, so the click does nothing and no
            // busy indicator is shown.
            if (EditViewActivity.getTopToolBar(EditViewActivity.this) == null) {
                return;
            }
            // The busy indicator is opened before the save starts and is closed in onComplete, so
            // it closes on success and on failure alike.
            final BusySession busy = EditViewActivity.this.showBusyIndicator();
            FutureUtils.addCallback(EditViewActivity.getTopToolBar(EditViewActivity.this).prepareSave(true),
                    ConditionalGuards.guardCallback(ConditionalGuards.activityCondition(EditViewActivity.this), new TaskCallback<BeautifierTaskInfo>() {
                @Override
                public void onComplete() {
                    busy.close();
                    new YMKSavingPageEvent(YMKSavingPageEvent.Operation.DETAIL).send();
                    EditViewActivity.this.showBeautyModeDialog(false);
                }

                @Override
                public void onSuccess(BeautifierTaskInfo value) {

                }

                @Override
                public void onFailure(Throwable e2) {

                }
            }));
        }
    };
    public final HashMap<View, Integer> viewPositionsMap = new HashMap<>();
    public List<View> toolbarViews = new ArrayList<>();
    public final View.OnClickListener backClickListener = new FavoriteClickListener(this);
    public final View.OnClickListener clickListener;
    public final View.OnClickListener redoClickListener;
    public final Collection<ListenableFuture<?>> pendingFutures;
    public final BeautyAgentResources busyIndicatorHolder;
    public final Set<BeautyMode> beautyModes;
    public final Map<BeautyMode, EditMarker> modeHandlers;
    public final Map<String, Boolean> featureEnabledMap;
    public WeakReference<EditViewActivity> activityRef;
    public Runnable onFalseCallback;
    public Runnable onSaveRunnable;
    public ActivityResultLauncher<Boolean> iapLauncher;
    public EyeEditCallback eyeEditCallback;
    public EyePointListener eyePointListener;
    public int lastRequest;

    public EditViewActivity() {
        clickListener = view -> onApplyClick(view);
        redoClickListener = view -> onCancelClick(view);
        // A copy-on-write set lets the futures be iterated while others are added or removed, with
        // no extra locking.
        pendingFutures = new CopyOnWriteArraySet<>();
        busyIndicatorHolder = new BeautyAgentResources();
        beautyModes = EnumSet.noneOf(BeautyMode.class);
        modeHandlers = new EnumMap<>(BeautyMode.class);
        // A concurrent map allows flags to be written from background threads.
        featureEnabledMap = new ConcurrentHashMap<>();
        // The weak self-reference lets the guide callbacks reach the activity without holding it
        // alive; get() returns null once the activity is collected.
        activityRef = new WeakReference<>(this);
        onFalseCallback = null;
        onSaveRunnable = null;
        iapLauncher = registerForActivityResult(new ResultContract<Boolean, Boolean>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, Boolean input) {
                // A non-empty source tag gives the store its tagged intent; a null or empty tag
                // opens the store with a plain intent.
                return (EditViewActivity.getSourceTag(EditViewActivity.this) != null && !EditViewActivity.getSourceTag(EditViewActivity.this).isEmpty())
                        ? IapStoreActivity.createIntent(context, EditViewActivity.getSourceTag(EditViewActivity.this))
                        : new Intent(context, IapStoreActivity.class);
            }

            @Override
            public Boolean parseResult(int resultCode, @Nullable Intent intent) {
                // The purchase counts as done only when the result is RESULT_OK, an intent is
                // present and its "is_subscribe_success" extra is true; any other result gives
                // FALSE.
                return resultCode == RESULT_OK && intent != null ? intent.getBooleanExtra("is_subscribe_success", false) : Boolean.FALSE;
            }
        }, this::runCallback);
        eyeEditCallback = new EyeEditCallback() {
            public boolean tutorialShown = false;

            @Override
            public boolean isTutorialAvailable() {
                return ConditionalGuards.fragmentActivityCondition(getTutorialPanel()).isValid();
            }

            @Override
            public void showTutorial() {
                // The guide starts at most once for each callback object, and only while the
                // tutorial panel's activity condition is valid.
                if (!tutorialShown && ConditionalGuards.fragmentActivityCondition(getTutorialPanel()).isValid()) {
                    tutorialShown = true;
                    TutorialPanel tutorialPanel = getTutorialPanel();
                    Objects.requireNonNull(tutorialPanel);
                    tutorialPanel.startGuide();
                }
            }

            @Override
            public void hideTutorial() {
                // The 100 ms delay lets the hiding step finish before the guide resumes; the panel
                // is checked again when the delayed task runs, because it may be gone by then.
                MainThread.postDelayed(this::showTutorialIfVisible, 100L);
            }

            public final void showTutorialIfVisible() {
                if (!ConditionalGuards.fragmentActivityCondition(getTutorialPanel()).isValid()) {
                    return;
                }
                TutorialPanel tutorialPanel = getTutorialPanel();
                Objects.requireNonNull(tutorialPanel);
                tutorialPanel.resumeGuide();
            }
        };
        eyePointListener = new EyePointListener() {
            @Override
            @Nullable
            public Point getLooksTabPoint() {
                return toScreenPoint(EditViewActivity.getMenuToolbar(EditViewActivity.this).getLooksTabView());
            }

            @Override
            public void showLooksGuide() {
                EditViewActivity.getMenuToolbar(EditViewActivity.this).showLooksGuide();
            }

            @Override
            public void disableBackAction() {
                EditViewActivity.this.activityRef.get().disableBackAction();
            }

            @Override
            public void showMakeupGuide() {
                EditViewActivity.getMenuToolbar(EditViewActivity.this).showMakeupGuide();
            }

            @Override
            public void enableReshapeInteraction() {
                RegroupingReshapePanel regroupingReshapePanel = getRegroupingPanel();
                if (regroupingReshapePanel != null) {
                    regroupingReshapePanel.enableInteraction();
                }
            }

            @Override
            @Nullable
            public Point getMakeupTabPoint() {
                return toScreenPoint(EditViewActivity.getMenuToolbar(EditViewActivity.this).getMakeupTabView());
            }

            @Override
            public void showBeautifyGuide() {
                EditViewActivity.getMenuToolbar(EditViewActivity.this).showBeautifyGuide();
            }

            @Override
            public void hideLooksGuide() {
                EditViewActivity.getMenuToolbar(EditViewActivity.this).hideLooksGuide();
            }

            @Override
            public void hideBeautifyGuide() {
                EditViewActivity.getMenuToolbar(EditViewActivity.this).hideBeautifyGuide();
            }

            @Override
            public void finishGuide() {
                EditViewActivity.getMenuToolbar(EditViewActivity.this).collapseMenu();
                EditViewActivity.runPc(EditViewActivity.this);
                EditViewActivity.runUpdateJ6(EditViewActivity.this);
                // The regrouped toolbar selects the BEAUTIFY item and updates from its completion
                // callback; other toolbars, or a locked UI, update at once.
                if (EditViewActivity.getMenuToolbar(EditViewActivity.this) instanceof MakeupMenuBottomToolbarRegrouping && !isUiLocked()) {
                    MakeupMenuBottomToolbarRegrouping bottomToolbar = (MakeupMenuBottomToolbarRegrouping) EditViewActivity.getMenuToolbar(EditViewActivity.this);
                    bottomToolbar.selectItem(MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY, () -> onBeautifySelected());
                } else {
                    runUpdateHc();
                }
                EditViewActivity.runOnCreateBundle(EditViewActivity.this, null);
                // A null check comes only here, although the menu toolbar was already used without
                // one earlier in this method.
                if (EditViewActivity.getMenuToolbar(EditViewActivity.this) != null) {
                    EditViewActivity.getMenuToolbar(EditViewActivity.this).refreshMenu();
                }
            }

            @Override
            @Nullable
            public Point getReshapeFirstPoint() {
                RegroupingReshapePanel regroupingReshapePanel = getRegroupingPanel();
                return toScreenPoint(regroupingReshapePanel != null ? regroupingReshapePanel.getFirstGuideView() : null);
            }

            @Override
            @Nullable
            public Point getReshapeSecondPoint() {
                RegroupingReshapePanel regroupingReshapePanel = getRegroupingPanel();
                return toScreenPoint(regroupingReshapePanel != null ? regroupingReshapePanel.getSecondGuideView() : null);
            }

            @Override
            public void enableBackAction() {
                EditViewActivity.this.activityRef.get().enableBackAction();
            }

            @Override
            public void showStoreGuide() {
                EditViewActivity.getMenuToolbar(EditViewActivity.this).showStoreGuide();
            }

            @Override
            public void hideMakeupGuide() {
                EditViewActivity.getMenuToolbar(EditViewActivity.this).hideMakeupGuide();
            }

            @Override
            public void disableReshapeInteraction() {
                RegroupingReshapePanel regroupingReshapePanel = getRegroupingPanel();
                if (regroupingReshapePanel != null) {
                    regroupingReshapePanel.disableInteraction();
                }
            }

            @Override
            @Nullable
            public Point getBeautifyTabPoint() {
                return toScreenPoint(EditViewActivity.getMenuToolbar(EditViewActivity.this).getBeautifyTabView());
            }

            @Override
            @Nullable
            public Point getStoreTabPoint() {
                return toScreenPoint(EditViewActivity.getMenuToolbar(EditViewActivity.this).getStoreTabView());
            }

            public final void runUpdateHc() {
                EditViewActivity.runUpdateHc(EditViewActivity.this);
            }

            // Center of the view in window coordinates.
            @Nullable
            public final Point toScreenPoint(View view) {
                // A null view, such as a reshape panel that is absent, gives a null point rather
                // than an exception.
                if (view == null) {
                    return null;
                }
                // getLocationInWindow gives the top-left corner; adding half the size gives the
                // center. For example, a view at (100, 40) sized 60x20 gives (130, 50).
                int[] rawXY = new int[2];
                view.getLocationInWindow(rawXY);
                return new Point(
                        (int) ((float) rawXY[0] + ((float) view.getWidth() / 2f)),
                        (int) ((float) rawXY[1] + ((float) view.getHeight() / 2f))
                );
            }

            public final UnitValue onBeautifySelected() {
                runUpdateHc();
                // The result is ignored by the selection callback, so null is returned.
                return null;
            }
        };
        // -1 means no request has been made yet.
        lastRequest = -1;
    }

    public static ValueConsumer getFaceStateSubject(EditViewActivity activity) {
        return activity.createDismissConsumer();
    }

    /**
     * The given value is returned unchanged so the call can be used inside an expression.
     */
    public static boolean setWaitingForResult(EditViewActivity activity, boolean value) {
        activity.fineTuneFlag = value;
        return value;
    }

    // Copies the state and reports whether its look uses an effect that is disabled on this device.
    public static Pair buildStateAndCheckEffects(MakeupState state) {
        AbstractMakeupState newState = new MakeupState(state);
        String styleId = newState.getLabel();
        boolean needBuildState = false;
        if (!TextUtils.isEmpty(styleId) && !PerformanceHelper.isBothFeatureEnabled() && newState.getFenveBexLayer() == null) {
            List<YMKPrimitiveData.Effect> effects = PanelDataCenter.getPreparedEffects(PanelDataCenter.getTemplateData(styleId));
            if (CollectionUtils.isCollectionEmpty(effects)) {
                return Pair.create(newState, needBuildState);
            }
            // The first effect whose GUID is on the device's disabled list is enough to require a
            // rebuild, so the loop stops there.
            for (YMKPrimitiveData.Effect effect : effects) {
                if (PerformanceHelper.getDisabledBeautyModes().contains(effect.getGuid())) {
                    needBuildState = true;
                    break;
                }
            }
            return Pair.create(newState, needBuildState);
        }
        return Pair.create(newState, needBuildState);
    }

    public static void resetNetworkTask(View v) {
        ImageSessionUtils.clearNetworkTasks();
    }

    public static boolean isPendingUpdate(EditViewActivity activity) {
        return activity.keepSubject;
    }

    public static ListenableFuture getLoadFuture() {
        return getCustomLookThumbnail();
    }

    public static SingleResult toSingleResult(ListenableFuture future) {
        return FutureConverter.toSingle(future, CallingThread.ANY);
    }

    public static ValueConsumer getFinishStateSubject(EditViewActivity activity) {
        return activity.createFinishCallback();
    }

    public static void refreshCompareState(EditViewActivity activity) {
        activity.subscribeTopToolbar();
    }

    /**
     * The list is built once, on first use, and then kept; the views it holds are the ones present
     * at that moment, so later reassignments of these fields are not picked up.
     */
    private List<View> getCompareViews() {
        if (toolbarViews.isEmpty()) {
            toolbarViews = ImmutableList.of(compareImageView, rightPanelView, bottomView);
        }
        return toolbarViews;
    }

    /**
     * Only the lipstick case merges anything, copying the style id and skin layer along with it;
     * otherwise destState is returned unchanged. In both cases destState is the object that gets
     * changed.
     */
    public static MakeupState mergeStates(boolean isLipStick, MakeupState sourceState, MakeupState destState) {
        if (isLipStick) {
            destState.mergeFrom(sourceState, true, false);
            destState.setStyleId(sourceState.getStyleId());
            destState.setSkinLayer(sourceState.getSkinLayer());
        }
        return destState;
    }
}
