/*
 * Builds the horizontal bottom menu of skin-care removal features and turns a launch intent or a
 * tap into an open feature panel. The constructor fills topItems with eight SubItems, each bound
 * to a PanelEntry from panelEntries, and flattens them into subItemList, which setPanel uses to
 * mark the selection. loadIntentState parses the intent off the main thread and handleLoadedState
 * routes it to changeMode; changeMode updates StatusManager, scrolls the menu and calls
 * PanelEntry.enter. A PanelEntry click goes through ensurePremium and the premium checks before
 * enter, which waits for the top toolbar's task future and then commits the feature panel. The
 * busy sessions in the activity's BusyDialogGuards and StatusManager's legacy flag are the shared
 * state these paths open and close.
 */
package com.torletro.youcammakeup.skincare.emulationremoval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.DrawableRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.DeviceSource;
import app.colorpicker.RealtimeSource;

import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.clflurry.YMKPremiumEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.utility.ViewAnimations;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.toolbar.NewIconCtrl;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupMenuItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MenuAdapter;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MenuItemAnimator;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.PlainMenuItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ViewThrottler2;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import futures.FutureChain;
import futures.FutureUtils;
import futures.TaskCallback;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;

import app.state.BeautifierCommitHelper;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;

/**
 * Also serves as the adapter's item click listener. The public static methods near the end let
 * PanelEntry and other callers reach the fields and private methods.
 */
public final class EmulationMenuBottomToolbar extends EmulationBaseFragment implements FlexibleAdapter.OnItemClickListener {

    private static final String TAG = "EmulationMenuBottomToolbar";

    /**
     * Top-level menu rows in display order. They are set once in the constructor and handed to
     * MenuAdapter in setupMenu.
     */
    public final List<AbstractFlexibleItem<? extends FlexibleViewHolder>> topItems;
    /**
     * One PanelEntry per supported removal panel, keyed by panel type. Field initializers run
     * before the constructor body, so this map is already full when createSubItem reads it.
     * Lookups for any other panel type, NONE included, return null.
     */
    public final Map<MakeupMenuBottomToolbar.PanelType, EmulationMenuBottomToolbar.PanelEntry> panelEntries = new EnumMap(
            ImmutableMap.builder()
                .put(MakeupMenuBottomToolbar.PanelType.SHINE_REMOVAL, new PanelEntry(
                        MakeupMenuBottomToolbar.PanelType.SHINE_REMOVAL))
                .put(MakeupMenuBottomToolbar.PanelType.BLEMISH_REMOVAL, new PanelEntry(
                        MakeupMenuBottomToolbar.PanelType.BLEMISH_REMOVAL))
                .put(MakeupMenuBottomToolbar.PanelType.DARK_CIRCLE_REMOVAL, new PanelEntry(
                        MakeupMenuBottomToolbar.PanelType.DARK_CIRCLE_REMOVAL))
                .put(MakeupMenuBottomToolbar.PanelType.REDNESS_REMOVAL, new PanelEntry(
                        MakeupMenuBottomToolbar.PanelType.REDNESS_REMOVAL))
                .put(MakeupMenuBottomToolbar.PanelType.UNEVEN_SKINTONE, new PanelEntry(
                        MakeupMenuBottomToolbar.PanelType.UNEVEN_SKINTONE))
                .put(MakeupMenuBottomToolbar.PanelType.PORE_REMOVAL, new PanelEntry(
                        MakeupMenuBottomToolbar.PanelType.PORE_REMOVAL))
                .put(MakeupMenuBottomToolbar.PanelType.EYE_BAG_REMOVAL, new PanelEntry(
                        MakeupMenuBottomToolbar.PanelType.EYE_BAG_REMOVAL))
                .put(MakeupMenuBottomToolbar.PanelType.WRINKLE, new PanelEntry(
                     MakeupMenuBottomToolbar.PanelType.WRINKLE))
                .build());
    /**
     * Every selectable MakeupMenuItem, group children included, collected once in the constructor.
     * setPanel walks this list to mark which row is selected.
     */
    public final List<MakeupMenuItem<?>> subItemList = new ArrayList<>();
    /**
     * Set in setupMenu. scrollToPosition checks it for null, but other users do not.
     */
    public RecyclerView menuRecycler;
    /**
     * Created in setupMenu. refreshAdapter, applyModeToMenu and onItemClick use it without a null
     * check, so they rely on onActivityCreated having run.
     */
    public MenuAdapter menuAdapter;
    /**
     * Created in setupMenu from the window's decor view. hideIcon and PanelEntry.onClick use it.
     */
    public NewIconCtrl iconCtrl;
    /**
     * Last position passed to scrollToPosition, stored before clamping, so it can be -1.
     * PanelEntry.enter reads it to collapse the row at that spot.
     */
    public int scrollPosition;
    /**
     * Cleared by PanelEntry.releaseLock once a feature panel has been committed. Nothing in this
     * class sets it back to true.
     */
    public boolean animating = true;
    /**
     * Panel whose feature room is open. It stays NONE until the first enterFeatureRoom. enter and
     * onClick compare against it to skip entering the same panel again.
     */
    public MakeupMenuBottomToolbar.PanelType currentPanel = MakeupMenuBottomToolbar.PanelType.NONE;
    /**
     * Read by the layout manager's canScrollHorizontally: while false the menu can't scroll
     * sideways. onAnimationsFinished sets it true after a group expands.
     */
    public boolean enabled = true;

    public EmulationMenuBottomToolbar() {
        // Insertion order here is the order the rows appear in the menu.
        final LinkedList<AbstractFlexibleItem<? extends FlexibleViewHolder>> items = new LinkedList<>();
        // Rows are added with a null group, so this menu has no expandable group of its own.
        items.add(createSubItem(R.drawable.btn_gp_fr_uneven_n, R.string.skin_care_detect_detail_spot, null, MakeupMenuBottomToolbar.PanelType.UNEVEN_SKINTONE));
        items.add(createSubItem(R.drawable.btn_wrinkle_n, R.string.beautifier_wrinkle, null, MakeupMenuBottomToolbar.PanelType.WRINKLE));
        items.add(createSubItem(R.drawable.btn_gp_fr_darkcircle_n, R.string.beautifier_dark_circle, null, MakeupMenuBottomToolbar.PanelType.DARK_CIRCLE_REMOVAL));
        items.add(createSubItem(R.drawable.btn_gp_fr_eyebag_n, R.string.beautifier_eye_bag, null, MakeupMenuBottomToolbar.PanelType.EYE_BAG_REMOVAL));
        items.add(createSubItem(R.drawable.btn_gp_fr_redness_n, R.string.beautifier_redness, null, MakeupMenuBottomToolbar.PanelType.REDNESS_REMOVAL));
        items.add(createSubItem(R.drawable.btn_gp__fr_shine_gn, R.string.beautifier_oil_removal, null, MakeupMenuBottomToolbar.PanelType.SHINE_REMOVAL));
        items.add(createSubItem(R.drawable.btn_gp_fr_pores_n, R.string.beautifier_pore_removal, null, MakeupMenuBottomToolbar.PanelType.PORE_REMOVAL));
        items.add(createSubItem(R.drawable.btn_gp_fr_blemish_gn, R.string.beautifier_pimple, null, MakeupMenuBottomToolbar.PanelType.BLEMISH_REMOVAL));

        topItems = items;

        // Flattens the rows: a group contributes its children and a single menu item contributes
        // itself. Other item types are left out of subItemList.
        for (AbstractFlexibleItem item : topItems) {
            if (item instanceof MakeupGroupItem) {
                MakeupGroupItem group = (MakeupGroupItem) item;
                subItemList.addAll(group.getSubItems());
            } else if (item instanceof MakeupMenuItem) {
                subItemList.add((MakeupMenuItem) item);
            }
        }
    }

    /**
     * Reads the launch parameter on an io thread and passes it to handleLoadedState on the main
     * thread. The subscription is added to the activity's disposables. Does nothing when the
     * activity is dead or no busy guards are reachable.
     */
    public void loadIntentState() {
        final EmulationRemovalActivity activity = (EmulationRemovalActivity) getActivity();

        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }

        final EmulationRemovalActivity.BusyDialogGuards busyDialogGuards = getActivityHolder();

        if (busyDialogGuards == null) {
            return;
        }

        final Intent intent = activity.getIntent();
        // Image state is read here, on the calling thread. handleLoadedState therefore decides on
        // the state at load time, not on the state when parsing ends.
        final ImageStateInfo info = StatusManager.getSharedInstance().getImageStateOrNull(StatusManager.getSharedInstance().getImageId());


        // observeOn puts handleLoadedState on the main thread, because it shows a busy indicator
        // and touches fragment state. Errors go to ErrorHandler.DEFAULT.
        activity.addDisposable(
                Single.fromCallable(() -> extractIntentOptional(intent))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(optional -> handleLoadedState(activity, busyDialogGuards, info, optional))
                .subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT));
    }

    /**
     * Wraps the parsed parameter so that a null from parseParameter can pass through the Single as
     * an absent Optional, since an RxJava 2 Single cannot emit null.
     */
    private static Optional extractIntentOptional(final Intent intent) {
        return Optional.fromNullable(EmulationIntent.parseParameter(intent));
    }

    /**
     * Always opens a busy session with no delay and hands it to reserveSession before closing the
     * process and edit sessions. Every branch must then close reserveSession, either directly or through
     * changeMode, which ends in closeActivityOverlay. It may also defer that close to an
     * image-state listener when no image is loaded yet (imageId -2 or no state).
     */
    public final void handleLoadedState(final EmulationRemovalActivity activity,
                                        final EmulationRemovalActivity.BusyDialogGuards busyDialogGuards,
                                        final ImageStateInfo info, final Optional optional) {
        // Null when the intent carried no parameter. That sends the flow to the last two branches
        // below.
        final EmulationIntent.EmulationParameter parameter = (EmulationIntent.EmulationParameter) optional.orNull();
        // A zero delay shows the indicator at once. It covers the UI until reserveSession is
        // closed.
        final BusySession busySession = activity.showBusyIndicatorFor(0L, 0);

        busyDialogGuards.reserveSession.setSession(busySession);
        // From here on, the reserve session is the only one of the three guards still holding an
        // indicator.
        busyDialogGuards.processSession.close();
        busyDialogGuards.editSession.close();

        if (parameter != null) {
            if (info != null && info.imageId != -2) {
                final MakeupMode currentMakeupMode = StatusManager.getSharedInstance().getMakeupMode();
                final BeautyMode currentBeautyMode = StatusManager.getSharedInstance().getBeautyMode();

                // Example: if StatusManager already reports enterPanel as its beauty mode, and
                // enterPanel's makeup mode as its makeup mode, no switch is needed and only the
                // overlay is dropped.
                if (currentMakeupMode == parameter.enterPanel.getMakeupMode() && parameter.enterPanel == currentBeautyMode) {
                    busyDialogGuards.reserveSession.close();
                } else {
                    changeMode(parameter.enterPanel.getMakeupMode(), parameter.enterPanel);
                }
            } else {
                activity.addImageStateListener(new ConfirmEnterCallback(this, activity, busyDialogGuards, parameter));
            }
        } else if (info != null && info.imageId != -2) {
            // No target panel, but an image is ready: drop the overlay and flash the toast view.
            closeActivityOverlay();
            showCustomToast();
        } else {
            activity.addImageStateListener(new ResumeCallback(this, activity, busyDialogGuards));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.bottom_toolbar_main_menu_flattened_emulation;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because setupMenu needs the view and activity through requireView and
        // requireActivity.
        setupMenu();
    }

    @Override
    public void onResume() {
        Log.verbose(TAG, "onResume");
        super.onResume();
        // Rebinds all rows so that selection and new-icon changes made while paused become
        // visible. It needs setupMenu to have run.
        refreshAdapter();
    }

    @Override
    public void onModeChanged(final MakeupMode mode) {
        // Any known mode other than LOOKS hides the new-feature icon. LOOKS and UNDEFINED leave
        // the icon as it is.
        final boolean needHide = mode != MakeupMode.LOOKS;

        if (mode != MakeupMode.UNDEFINED && needHide) {
            hideIcon();
        }
    }

    /**
     * Does nothing when StatusManager already holds this beauty mode and sub type. Otherwise it
     * scrolls the menu to the mode's row and enters the panel if panelEntries has one.
     */
    private void switchMode(final BeautyMode beautyMode, final ItemSubType itemSubType) {
        final BeautyMode currentBeautyMode = StatusManager.getSharedInstance().getBeautyMode();
        final ItemSubType currentSubType = StatusManager.getSharedInstance().getItemSubType();

        if (currentBeautyMode == beautyMode && currentSubType == itemSubType) {
            return;
        }

        applyModeToMenu(beautyMode, itemSubType);
        // getPanelEntry ignores the sub type, so this lookup is by beauty mode alone.
        final PanelEntry panelEntry = getPanelEntry(beautyMode, itemSubType);

        if (panelEntry != null) {
            panelEntry.enter();
        }
    }

    /**
     * Null when getEmulationActivity gives null. Callers return early in that case.
     */
    private EmulationRemovalActivity.BusyDialogGuards getActivityHolder() {
        return getEmulationActivity() == null ? null : getEmulationActivity().getBusyGuards();
    }

    /**
     * Looks up the looks toolbar fragment in this fragment's manager. Returns null when the
     * fragment is detached or no fragment has that id.
     */
    private MakeupLooksBottomToolbar findLooksToolbar() {
        final FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager == null) {
            return null;
        }

        return (MakeupLooksBottomToolbar) fragmentManager.findFragmentById(R.id.makeupLooksBottomToolbar);
    }

    /**
     * Future of the top toolbar's task source. A destroyed fragment, a missing toolbar or a
     * missing source each give an already cancelled future instead of null, so callers can always
     * chain on the result.
     */
    @MainThread
    private ListenableFuture<BeautifierTaskInfo> getTaskFuture() {
        TopToolBar topToolBar = null;
        try {
            topToolBar = getTopToolBar();
        } catch (Throwable t) {
            Log.debugWithThrowable(TAG, "Fragment destroyed.", t);
        }

        if (topToolBar != null) {
            final DeviceSource source = topToolBar.getTaskSource();

            if (source != null) {
                return source.getTaskFuture();
            }
        }

        return Futures.immediateCancelledFuture();
    }

    /**
     * The menu's panel type of the beauty mode and sub type; an unknown pair gives NONE, which
     * panelEntries holds no entry for.
     */
    @Nullable
    private static MakeupMenuBottomToolbar.PanelType findPanelType(final BeautyMode beautyMode, final ItemSubType itemSubType) {
        return MakeupMenuBottomToolbar.getPanelType(beautyMode, itemSubType);
    }

    /**
     * Wires the adapter to topItems with this fragment as the click listener. Item animation is
     * turned on for scrolling in both directions, with no limit on how many items animate.
     */
    private void setupMenu() {
        iconCtrl = new NewIconCtrl(requireActivity().getWindow().getDecorView());
        menuRecycler = requireView().findViewById(R.id.makeupMenu);
        menuAdapter = new MenuAdapter(topItems, this);
        menuAdapter.setAnimationEntryStep(true);
        menuAdapter.setAnimateToLimit(Integer.MAX_VALUE);
        menuAdapter.setAnimationOnReverseScrolling(true).setAnimationOnForwardScrolling(true);
        // Horizontal scrolling is also gated by the enabled flag, so the row can be frozen without
        // detaching the adapter.
        menuRecycler.setLayoutManager(new SmoothScrollLinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return super.canScrollHorizontally() && isEnabled(EmulationMenuBottomToolbar.this);
            }
        });
        menuRecycler.setItemAnimator(new MenuItemAnimator(new LinearInterpolator()));
        menuRecycler.setAdapter(menuAdapter);
        // A pool size of zero keeps group rows from being recycled, so each group row binds a
        // fresh view.
        menuRecycler.getRecycledViewPool().setMaxRecycledViews(MakeupGroupItem.viewType, 0);
        // The menu starts with every group collapsed.
        menuAdapter.collapseAll();
        YMKSavingPageEvent.setPageType(YMKSavingPageEvent.PageType.MAKEUP);
    }

    /**
     * Returns true as soon as isPremiumUnlocked reports true for any of the activity's free-trial
     * modes. An empty mode list gives false.
     */
    public static boolean hasModeEffect(@NonNull final EmulationRemovalActivity activity, @NonNull MakeupState state) {
        for (BeautyMode beautyMode : activity.getFreeTrialModes()) {
            if (activity.isPremiumUnlocked(state, beautyMode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only a RealtimeSource can hold entry back; for it the answer is its isReady. No toolbar, no
     * source, or any other source type counts as ready, so PanelEntry.enter is not blocked.
     */
    private boolean isPremiumReady() {
        TopToolBar topToolBar = null;
        try {
            topToolBar = getTopToolBar();
        } catch (Throwable e) {
            Log.debugWithThrowable(TAG, "Fragment destroyed.", e);
        }

        if (topToolBar != null) {
            DeviceSource source = topToolBar.getTaskSource();

            if (source instanceof RealtimeSource) {
                RealtimeSource realtimeSource = (RealtimeSource) source;
                return realtimeSource.isReady();
            }
        }

        return true;
    }

    /**
     * A matching group is expanded and scrolled to, its child row is brought into view, and the
     * loop stops there. A matching plain item collapses all groups first. Plain items and sub
     * items only scroll, and the loop goes on, so if several rows match, the last one sets
     * scrollPosition.
     */
    public final void applyModeToMenu(final BeautyMode mode, final ItemSubType itemSubType) {
        for (AbstractFlexibleItem<? extends FlexibleViewHolder> item : topItems) {
            if (item instanceof MakeupGroupItem) {
                final MakeupGroupItem group = (MakeupGroupItem) item;

                if (mode.getMakeupMode() == group.getMakeupMode()) {
                    menuAdapter.expand(group);
                    scrollToPosition(menuAdapter.getGlobalPositionOf(group));
                    scrollToSubItem(group, mode, itemSubType);
                    break;
                }
            } else if (item instanceof PlainMenuItem && ((PlainMenuItem) item).getBeautyMode() == mode) {
                menuAdapter.collapseAll();
                scrollToPosition(menuAdapter.getGlobalPositionOf(item));
            } else if (item instanceof SubItem && ((SubItem) item).getBeautyMode() == mode) {
                scrollToPosition(menuAdapter.getGlobalPositionOf(item));
            }
        }
    }

    /**
     * The sub type argument is not used. Every lookup goes through getPanelEntryForMode with NONE.
     */
    public final PanelEntry getPanelEntry(final BeautyMode beautyMode, final ItemSubType itemSubType) {
        return getPanelEntryForMode(beautyMode);
    }

    @Nullable
    public final PanelEntry getPanelEntryForMode(final BeautyMode beautyMode) {
        return findPanelEntry(beautyMode, ItemSubType.NONE);
    }

    /**
     * A null or unmapped panel type gives null, and switchMode skips entry in that case.
     */
    @Nullable
    public final PanelEntry findPanelEntry(final BeautyMode beautyMode, final ItemSubType itemSubType) {
        final MakeupMenuBottomToolbar.PanelType panelType = findPanelType(beautyMode, itemSubType);
        return panelEntries.get(panelType);
    }

    /**
     * Used when the intent names a panel but no image is loaded yet. On the first image-state
     * change it enters that panel through changeMode.
     */
    private final class ConfirmEnterCallback implements EditViewActivity.ImageStateListener {
        private final EmulationRemovalActivity.BusyDialogGuards guards;
        private final EmulationIntent.EmulationParameter parameter;
        private final EmulationRemovalActivity activity;
        private final EmulationMenuBottomToolbar toolbar;

        ConfirmEnterCallback(EmulationMenuBottomToolbar toolbar, EmulationRemovalActivity activity, EmulationRemovalActivity.BusyDialogGuards busyDialogGuards, EmulationIntent.EmulationParameter parameter) {
            this.toolbar = toolbar;
            this.activity = activity;
            this.guards = busyDialogGuards;
            this.parameter = parameter;
        }

        @Override
        public void onImageStateChanged(@Nullable ImageStateInfo info, boolean idChanged) {
            // Removing itself first makes this listener fire once per registration.
            activity.removeImageStateListener(this);

            // With no image there is no panel to enter. Closing reserveSession is what removes the
            // overlay opened in handleLoadedState.
            if (info == null) {
                guards.reserveSession.close();
                return;
            }

            toolbar.changeMode(parameter.enterPanel.getMakeupMode(), parameter.enterPanel);
        }
    }

    /**
     * Used when there is no panel to enter and no image yet. Once a state arrives it drops the
     * overlay and flashes the toast; with no state it only closes the reserved session.
     */
    private final class ResumeCallback implements EditViewActivity.ImageStateListener {
        private final EmulationRemovalActivity.BusyDialogGuards guards;
        private final EmulationRemovalActivity activity;
        private final EmulationMenuBottomToolbar toolbar;

        ResumeCallback(EmulationMenuBottomToolbar toolbar, EmulationRemovalActivity activity, EmulationRemovalActivity.BusyDialogGuards busyDialogGuards) {
            this.toolbar = toolbar;
            this.activity = activity;
            this.guards = busyDialogGuards;
        }

        @Override
        public void onImageStateChanged(@Nullable final ImageStateInfo info, final boolean idChanged) {
            activity.removeImageStateListener(this);

            if (info == null) {
                guards.reserveSession.close();
                return;
            }

            toolbar.closeActivityOverlay();
            toolbar.showCustomToast();
        }
    }

    /**
     * Full rebind of every row. refreshMenu and setPanel go through here.
     */
    public final void refreshAdapter() {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Enters a mode with sub type NONE.
     */
    public void changeMode(final MakeupMode makeupMode, final BeautyMode beautyMode) {
        changeModeAndType(makeupMode, beautyMode, ItemSubType.NONE);
    }

    /**
     * A null or UNDEFINED beauty mode throws AssertionError before any state changes. Queued
     * downloads are parked only when the makeup or beauty mode differs from StatusManager's.
     * finishSwitch runs in every other case.
     */
    public void changeModeAndType(final MakeupMode mode, final BeautyMode beautyMode, final ItemSubType itemSubType) {
        final MakeupMode currentMakeupMode = StatusManager.getSharedInstance().getMakeupMode();
        final BeautyMode currentBeautyMode = StatusManager.getSharedInstance().getBeautyMode();

        if (beautyMode == BeautyMode.UNDEFINED || beautyMode == null) {
            throw new AssertionError("Should not be here!");
        } else if (mode != currentMakeupMode || beautyMode != currentBeautyMode) {
            QueuedDownloadHelper.parkQueuedItems();
        }
        finishSwitch(mode, beautyMode, itemSubType);
    }

    /**
     * True only when every check holds, tested in this order with short-circuiting: the activity
     * is alive, hasModeEffect is true, no purchase is recorded, PackageUtils.isYmk() is true, and
     * StoreProvider.CURRENT.isChina() is false.
     */
    private boolean needsPurchase(MakeupState makeupState) {
        final EmulationRemovalActivity activity = getEmulationActivity();

        return ConditionalGuards.isActivityAlive(activity) &&
                hasModeEffect(activity, makeupState) &&
                !IAPInfo.getInstance().hasPurchased() &&
                PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina();
    }

    /**
     * Runs runnable after the premium gate. The makeup state is copied from the last committed
     * state before any branch, so every later check sees that snapshot.
     */
    private void ensurePremium(final Runnable runnable) {
        final MakeupState makeupState = new MakeupState(BeautifierCommitHelper.getLastMakeupState());
        final MakeupMode currentMakeupMode = StatusManager.getSharedInstance().getMakeupMode();

        // In LOOKS with an IAP promotion pending, the free-trial dialog is shown. Its action
        // resets the look and then runs runnable. If the looks toolbar is missing, runnable is
        // dropped.
        if (ConditionalGuards.activityCondition(getEmulationActivity()).isSatisfied() && getEmulationActivity().needsIapPromotion() &&
                currentMakeupMode == MakeupMode.LOOKS) {
            final MakeupLooksBottomToolbar toolbar = findLooksToolbar();

            if (toolbar == null) {
                return;
            }

            final String screenName = toolbar.getTryLookScreenName();

            getEmulationActivity().showFreeTrialDialog(() -> applyLook(toolbar, runnable), screenName, null);
        } else {
            // Otherwise the premium requirement is fetched asynchronously and onPremiumChecked
            // decides. With a dead activity nothing runs.
            final EmulationRemovalActivity activity = getEmulationActivity();

            if (ConditionalGuards.isActivityAlive(activity)) {
                activity.addDisposable(fetchPremiumState()
                        .subscribe(premiumRequired -> onPremiumChecked(makeupState, activity, runnable, premiumRequired), ErrorHandler.DEFAULT)
                );
            }
        }
    }

    /**
     * Runs applyPeltaRel with RemoveType NONE, then resets the looks toolbar's selection and
     * applies its original look. listener runs only if all of that completes. The busy indicator
     * closes on success and on error.
     */
    public final void applyLook(final MakeupLooksBottomToolbar toolbar, final Runnable listener) {
        final BusySession busySession = createBusyIndicator();

        getEmulationActivity().addDisposable(getEmulationActivity().applyPeltaRel(SessionManager.RemoveType.NONE)
                .andThen(Completable.fromCallable(() -> {
                    toolbar.resetSelection();
                    toolbar.applyOriginalLook();
                    return Completable.complete();
                }))
                .doFinally(busySession::close)
                .subscribe(listener::run, throwable ->
                        Log.errorWithThrowable(TAG, "applyOriginalLook error!", throwable)
                )
        );
    }

    /**
     * result is the fetched premium requirement. If it or needsPurchase is true, the free-trial
     * dialog opens and its action runs enterRoom; otherwise effects are reset directly. Example:
     * result false, with no purchase and an unlocked free-trial mode under the package and store
     * checks, gives needsPurchase true, so the dialog still shows.
     */
    public final void onPremiumChecked(final MakeupState makeupState, final EmulationRemovalActivity activity, final Runnable listener, final Boolean result) {

        if (result || needsPurchase(makeupState)) {
            enterPremiumPanel(() -> enterRoom(activity, makeupState, listener), makeupState, result);
        } else {
            applyEditAction(makeupState, listener);
        }
    }

    /**
     * The listener runs only after resetPremiumEffectsForced succeeds. The busy session closes in every
     * case.
     */
    public final void enterRoom(final EmulationRemovalActivity activity, final MakeupState state, final Runnable listener) {
        final BusySession busySession = createBusyIndicator();

        if (ConditionalGuards.isActivityAlive(activity)) {
            activity.addDisposable(
                    getEmulationActivity().resetPremiumEffectsForced(state)
                            .doFinally(busySession::close)
                            .subscribe(listener::run,
                                    throwable -> Log.errorWithThrowable(TAG, "Teeth whitener error!", throwable))
            );
        }
    }

    /**
     * Reinitialises the activity's local session and undo/redo state. It is skipped when the
     * activity is dead.
     */
    public final void refreshEditor() {
        final EmulationRemovalActivity activity = getEmulationActivity();

        if (ConditionalGuards.isActivityAlive(activity)) {
            activity.initLocalSession();
            activity.updateUndoRedoState();
        }
    }

    /**
     * Does nothing when detached. isPurchased carries onPremiumChecked's result. True logs a
     * premium-panel event and shows the dialog with the fixed feature name and the subscribe text.
     * False shows the dialog with the page trigger derived from state and no message.
     */
    public final void enterPremiumPanel(final Runnable listener, final MakeupState state, final boolean isPurchased) {
        if (getFragmentManager() == null) {
            return;
        }

        final EmulationRemovalActivity activity = getEmulationActivity();
        activity.getIapLogTrigger(state);
        final String removalPanelName = activity.getIapPageTrigger(state);

        if (isPurchased) {
            new YMKPremiumEvent.Builder()
                    .setFeature("photoedit_premium_features_panel")
                    .send();
            activity.showFreeTrialDialog(listener, "photoedit_premium_features_panel", ResourceUtils.getString4(R.string.free_trial_premium_feature_subscribe_to_unlock));
        } else {
            activity.showFreeTrialDialog(listener, removalPanelName, null);
        }
    }

    /**
     * Resets premium effects without forcing. Unlike enterRoom, the listener runs in doFinally, so
     * it runs after both success and error.
     */
    private void applyEditAction(final MakeupState makeupState, final Runnable listener) {
        final BusySession busySession = createBusyIndicator();
        final EmulationRemovalActivity activity = getEmulationActivity();

        if (ConditionalGuards.isActivityAlive(activity)) {
            activity.addDisposable(activity.resetPremiumEffects(makeupState, false)
                    .doFinally(() -> runAndRelease(listener, busySession))
                    .subscribe(Functions.EMPTY_ACTION, throwable ->
                            Log.errorWithThrowable(TAG, "reset premium effect error!", throwable)
                    )
            );
        }
    }

    /**
     * The listener runs while the indicator is still up, and the indicator closes after it.
     */
    public static void runAndRelease(final Runnable listener, final BusySession busySession) {
        listener.run();
        busySession.close();
    }

    /**
     * Needs setupMenu to have created iconCtrl.
     */
    private void hideIcon() {
        iconCtrl.hide();
    }

    /**
     * Answers false at once, without asking the activity, when the activity is dead, a purchase
     * exists, isYmk is false or the store is China. Otherwise it emits checkModeLocked's answer on
     * the main thread, where onPremiumChecked may touch views.
     */
    private Single<Boolean> fetchPremiumState() {
        final EmulationRemovalActivity activity = getEmulationActivity();

        if (ConditionalGuards.isActivityAlive(activity) &&
                !IAPInfo.getInstance().hasPurchased() &&
                PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()) {
            return activity.checkModeLocked()
                    .map(premiumRequired -> premiumRequired)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return Single.just(Boolean.FALSE);
    }

    /**
     * Flashes the activity's customToast view. It is skipped when the activity is dead.
     */
    public final void showCustomToast() {
        final Activity activity = (EmulationRemovalActivity) getActivity();

        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }

        final View customToast = activity.findViewById(R.id.customToast);

        ViewAnimations.flashView(customToast);
    }

    /**
     * Closes the reserved busy session opened in handleLoadedState. It is a no-op when no guards
     * are reachable.
     */
    private void closeActivityOverlay() {
        final EmulationRemovalActivity.BusyDialogGuards guards = getActivityHolder();

        if (guards == null) {
            return;
        }

        guards.reserveSession.close();
    }

    /**
     * Always returns false. Clicks are ignored while the activity is dead or editing has not
     * started yet.
     */
    @Override
    public boolean onItemClick(View view, int position) {

        final EmulationRemovalActivity activity = getEmulationActivity();

        if (!ConditionalGuards.isActivityAlive(activity)) {
            return false;
        }

        if (!activity.hasEditStarted()) {
            return false;
        }

        // Menu rows are handled only while the click lock is free. Group rows toggle with an
        // animation.
        final AbstractFlexibleItem item = (AbstractFlexibleItem) menuAdapter.getItem(position);
        if ( item instanceof MakeupMenuItem && !getClickLock().isLocked()) {
            final MakeupMenuItem<?> menuItem = (MakeupMenuItem) item;

            // The row titled install_ycv keeps its icon space with INVISIBLE; every other row
            // drops it with GONE.
            if (menuItem.getTitleRes() == R.string.install_ycv) {
                menuItem.setNewIconVisibility(View.INVISIBLE);
            } else {
                menuItem.setNewIconVisibility(View.GONE);
            }

            if (menuItem.getBeautyMode() == BeautyMode.COLOR_EFFECT) {
                // Marks the color-effect red dot as seen.
                PreferenceHelper.setEditEffectRedDotShown(true);
            }

            refreshMenu();

            menuItem.select();
            getClickLock().unlock();

            return false;
        } else if (item instanceof MakeupGroupItem) {
            final MakeupGroupItem group = (MakeupGroupItem) item;
            // The expansion state is read at tap time; startAnimation and the scroll below act on
            // this value.
            final boolean expand = group.isExpanded();
            // The indicator stays up until onAnimationsFinished closes it. Without an activity,
            // BusySession.EMPTY is used.
            final BusySession busySession = getEmulationActivity() != null ? getEmulationActivity().showBusyIndicator() : BusySession.EMPTY;
            // Posting sets the finish listener only after this click handler has returned.
            menuRecycler.post(() -> startAnimation(expand, group, busySession));

            if (expand) {
                scrollToPosition(position);
                new YMKSavingPageEvent(group.getOperation()).send();
            }
        }

        return false;
    }

    /**
     * Records the panel and marks exactly the rows whose panel type equals it. A type that no row
     * has, such as NONE for this menu, leaves every row unselected.
     */
    private void setPanel(final MakeupMenuBottomToolbar.PanelType panelType) {
        currentPanel = panelType;

        for (MakeupMenuItem<?> item : subItemList) {
            item.setSelected(item.getPanelType() == panelType);
        }

        refreshAdapter();
    }

    /**
     * Passes the group and busy session to onAnimationsFinished through the animator's finish
     * listener. Nothing is registered if the recycler has no animator.
     */
    public final void startAnimation(final boolean expand, final MakeupGroupItem group, final BusySession busySession) {
        final MenuItemAnimator menuAnimator = (MenuItemAnimator) menuAdapter.getRecyclerView().getItemAnimator();

        if (menuAnimator != null) {
            menuAnimator.setOnAnimationsFinishedListener(() -> onAnimationsFinished(expand, group, menuAnimator, busySession));
        }
    }

    /**
     * When expand is true, it selects the group's first child and clears the listener so later
     * animations don't repeat this. It also turns scrolling and scroll animations back on. An EYE
     * group in the other case gets a posted refresh. The busy indicator closes in every case.
     */
    public final void onAnimationsFinished(final boolean expand, final MakeupGroupItem group,
                                      final MenuItemAnimator menuAnimator, final BusySession busySession) {
        Log.debug(TAG, "onItemClick#menuAnimator.onAnimationsFinished");

        if (expand) {
            group.getSubItem(0).select();
            menuAnimator.setOnAnimationsFinishedListener(null);
            enabled = true;
            menuAdapter.setAnimationOnReverseScrolling(true).setAnimationOnForwardScrolling(true);
        } else if (group.getMakeupMode() == MakeupMode.EYE) {
            menuRecycler.post(this::refreshMenu);
        }

        busySession.close();
    }

    /**
     * Builds a row whose beauty mode and sub type come from panelType and whose PanelEntry comes
     * from panelEntries. A panel type missing from the map gives the row a null entry.
     */
    public final SubItem createSubItem(@DrawableRes final int icon, @StringRes final int resId,
                                     final MakeupGroupItem group,
                                     final MakeupMenuBottomToolbar.PanelType panelType) {
        final SubItem subItem = new SubItem(icon, resId,
                panelEntries.get(panelType),
                panelType.beautyMode, group,
                panelType.itemSubType, panelType);
        subItem.setEmulationRemovalLowerMenuLayoutPatch(true);
        return subItem;
    }

    /**
     * Stores the position unclamped, then scrolls only when both the recycler and its layout
     * manager exist. A negative position, as for an item the adapter can't find, scrolls to the
     * start.
     */
    private void scrollToPosition(final int position) {
        scrollPosition = position;

        if (menuRecycler == null) {
            return;
        }

        if (menuRecycler.getLayoutManager() == null) {
            return;
        }

        ((LinearLayoutManager) menuRecycler.getLayoutManager()).scrollToPositionWithOffset(Math.max(position, 0), 0);
    }

    /**
     * For FACE_CONTOUR with a real sub type, the row is matched by sub type; in every other case
     * it is matched by beauty mode. Only the first match is scrolled into view.
     */
    private void scrollToSubItem(final MakeupGroupItem group, final BeautyMode mode, final ItemSubType itemSubType) {
        for (SubItem item : group.getSubItems()) {
            if (itemSubType != null && itemSubType != ItemSubType.NONE && mode == BeautyMode.FACE_CONTOUR) {
                if (item.getItemSubType() == itemSubType) {
                    ScrollUtils.scrollHorizontallyIntoView(menuRecycler, menuAdapter.getGlobalPositionOf(item), false);
                    break;
                }
            } else {
                if (item.getBeautyMode() == mode) {
                    ScrollUtils.scrollHorizontallyIntoView(menuRecycler, menuAdapter.getGlobalPositionOf(item), false);
                    break;
                }
            }
        }
    }

    public final void refreshMenu() {
        refreshAdapter();
    }

    /**
     * Sets the makeup mode with notify false and restores pending looks downloads when entering
     * LOOKS. It then switches menu and panel, and closes the reserved overlay last, which
     * handleLoadedState relies on.
     */
    private void finishSwitch(final MakeupMode makeupMode,
                              final BeautyMode beautyMode,
                              final ItemSubType itemSubType) {
        StatusManager.getSharedInstance().setMakeupModeAndNotify(makeupMode, false);

        if (makeupMode == MakeupMode.LOOKS) {
            QueuedDownloadHelper.restorePending(QueuedDownloadHelper.QueueSourceCategory.EDIT_LOOKS);
        }

        switchMode(beautyMode, itemSubType);
        closeActivityOverlay();
    }

    /**
     * The static helpers from here down give PanelEntry and other callers access to fields and
     * private methods. Each one reads, writes or forwards a single member.
     */
    public static boolean isEnabled(EmulationMenuBottomToolbar toolbar) {
        return toolbar.enabled;
    }

    public static boolean isAnimating(EmulationMenuBottomToolbar toolbar) {
        return toolbar.animating;
    }

    /**
     * Returns the value it stores.
     */
    public static boolean setAnimating(EmulationMenuBottomToolbar toolbar, boolean animating) {
        toolbar.animating = animating;
        return animating;
    }

    public static ListenableFuture<BeautifierTaskInfo> getTaskFutureOf(EmulationMenuBottomToolbar toolbar) {
        return toolbar.getTaskFuture();
    }

    public static boolean isPanelReady(EmulationMenuBottomToolbar toolbar) {
        return toolbar.isPremiumReady();
    }

    public static MakeupMenuBottomToolbar.PanelType getCurrentPanel(EmulationMenuBottomToolbar toolbar) {
        return toolbar.currentPanel;
    }

    public static int getScrollPosition(EmulationMenuBottomToolbar toolbar) {
        return toolbar.scrollPosition;
    }

    public static void setCurrentPanel(EmulationMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType panelType) {
        toolbar.setPanel(panelType);
    }

    public static MenuAdapter getMenuAdapter(EmulationMenuBottomToolbar toolbar) {
        return toolbar.menuAdapter;
    }

    /**
     * Forwards to ensurePremium, so listener runs only once the premium gate lets it through.
     */
    public static void runWithMenuAnimation(EmulationMenuBottomToolbar toolbar, Runnable listener) {
        toolbar.ensurePremium(listener);
    }

    public static void resetFeatureRoom(EmulationMenuBottomToolbar toolbar) {
        toolbar.refreshEditor();
    }

    public static NewIconCtrl getIconCtrl(EmulationMenuBottomToolbar toolbar) {
        return toolbar.iconCtrl;
    }

    public static void dismissActivityOverlay(EmulationMenuBottomToolbar toolbar) {
        toolbar.closeActivityOverlay();
    }

    public static void showToast(EmulationMenuBottomToolbar toolbar) {
        toolbar.showCustomToast();
    }

    public static void hideIconCtrl(EmulationMenuBottomToolbar toolbar) {
        toolbar.hideIcon();
    }

    /** The click lock of the menu: the throttler that holds taps while one is handled. */
    public final ViewThrottler2 getClickLock() {
        return getThrottler();
    }

    /**
     * Per-panel controller. onClick gates a tap, enter waits for the task future, and
     * enterFeatureRoom commits the panel fragment. Its mode fields are copied from the panel type
     * at construction.
     */
    public final class PanelEntry implements View.OnClickListener {

        public final MakeupMenuBottomToolbar.PanelType panelType;

        public final BeautyMode beautyMode;

        public final ItemSubType itemSubType;

        public PanelEntry(MakeupMenuBottomToolbar.PanelType panelType) {
            this.panelType = panelType;
            this.beautyMode = panelType.beautyMode;
            this.itemSubType = panelType.itemSubType;
        }

        public final void enter() {
            Log.debug(TAG, "subItem onClick then call enter()");
            // When entering color effect and the row at the last scrolled position is expanded,
            // that row is collapsed.
            if (beautyMode == BeautyMode.COLOR_EFFECT &&
                    getMenuAdapter(EmulationMenuBottomToolbar.this).isExpanded(getScrollPosition(EmulationMenuBottomToolbar.this))) {
                getMenuAdapter(EmulationMenuBottomToolbar.this).collapse(getScrollPosition(EmulationMenuBottomToolbar.this));
            }

            if(panelType == MakeupMenuBottomToolbar.PanelType.FACE_RESHAPER){
                PreferenceHelper.setEditPageFaceReshapeRedDotShown(true);
            }
            if(panelType == MakeupMenuBottomToolbar.PanelType.LIP_RESHAPE){
                PreferenceHelper.setEditPageLipReshapeRedDotShown(true);
            }

            // This indicator is closed either in the else branch below or inside the completion
            // callback.
            final BusySession busySession = getEmulationActivity() != null ? getEmulationActivity().showBusyIndicator() : BusySession.EMPTY;

            final ConditionalGuards.Condition confirmGuards = ConditionalGuards.allOf(
                    ConditionalGuards.activityCondition(getActivity()), ConditionalGuards.fragmentCondition(EmulationMenuBottomToolbar.this));

            // The click lock is released as soon as activity and fragment are alive, before entry
            // finishes.
            if (confirmGuards.isSatisfied()) {
                getClickLock().unlock();
            }

            // Entry needs live guards, a ready source, the legacy flag set, and a panel or sub
            // type different from the current one. Clearing the flag turns later calls away to the
            // else branch until it is set again, in the launcher branch or after the panel is
            // committed.
            if (confirmGuards.isSatisfied() && isPanelReady(EmulationMenuBottomToolbar.this) && StatusManager.getSharedInstance().isLegacyEnabled() &&
                    (getCurrentPanel(EmulationMenuBottomToolbar.this) != panelType ||
                    StatusManager.getSharedInstance().getItemSubType() != itemSubType)) {
                StatusManager.getSharedInstance().setLegacyEnabled(false);
                Log.debug(TAG, "Call createInitLocalSkuFuture()");

                // The callback runs on the main thread once the task future completes. It is
                // wrapped with the same activity and fragment guards.
                FutureUtils.addCallback(
                        FutureChain.from(getTaskFutureOf(EmulationMenuBottomToolbar.this)),
                        ConditionalGuards.guardActionCallback(confirmGuards,
                                new TaskCallback<BeautifierTaskInfo>() {
                                    @Override
                                    public void onComplete() {
                                        // With no image (id -1) the launcher is started instead of
                                        // entering the feature room.
                                        if (StatusManager.getSharedInstance().getImageId() == -1) {
                                            Log.debug(TAG, "ImageID is -1, let user go to LauncherActivity");
                                            busySession.close();

                                            final Intent intent = new Intent(getEmulationActivity(), LauncherActivity.class);

                                            startActivity(intent);
                                            // Restores the legacy flag, since no panel will be
                                            // committed on this path.
                                            StatusManager.getSharedInstance().setLegacyEnabled(true);
                                            return;
                                        }

                                        enterFeatureRoom();
                                        busySession.close();
                                    }
                                }), CallingThread.MAIN);
            } else {
                // Nothing to enter, so only the indicator opened above is closed.
                busySession.close();
            }
        }

        /**
         * Maps the eight removal beauty modes to their panel classes. Any other mode gives null,
         * which makes enterFeatureRoom throw.
         */
        public final Class<? extends EditingSessionPanel> getFeatureClass() {
            switch (beautyMode) {
                case SHINE_REMOVAL:
                    return ShineRemovalPanel.class;
                case BLEMISH_REMOVAL:
                    return BlemishRemovalPanel.class;
                case REDNESS_REMOVAL:
                    return RednessRemovalPanel.class;
                case EYE_BAG_REMOVAL:
                    return EyeBagRemovalPanel.class;
                case DARK_CIRCLE_REMOVAL:
                    return DarkCirclePanel.class;
                case UNEVEN_SKINTONE:
                    return UnevenSkintonePanel.class;
                case PORE_REMOVAL:
                    return PoreRemovalPanel.class;
                case WRINKLE_REMOVAL:
                    return WrinkleRemovalPanel.class;
                default:
                    return null;
            }
        }

        /**
         * Updates StatusManager and the menu selection, creates the panel by reflection and
         * commits it. Afterwards, on the UI thread, it restores the legacy flag and clears
         * animating.
         */
        public final void enterFeatureRoom() {
            Log.debug(TAG, "enterFeatureRoom");

            // For BACKGROUND the local session and undo/redo state are rebuilt first.
            if (panelType == MakeupMenuBottomToolbar.PanelType.BACKGROUND) {
                resetFeatureRoom(EmulationMenuBottomToolbar.this);
            }

            StatusManager.getSharedInstance().setBeautyMode(beautyMode);
            StatusManager.getSharedInstance().setItemSubType(itemSubType);
            setCurrentPanel(EmulationMenuBottomToolbar.this, panelType);
            EditingSessionPanel panel;
            try {
                // Needs an accessible no-argument constructor. Any failure, a null class included,
                // is rethrown wrapped.
                panel = getFeatureClass().newInstance();
            } catch (Throwable e) {
                throw ExceptionUtils.wrap(e);
            }

            final EmulationRemovalActivity activity = getEmulationActivity();
            final ParamConfig config = new ParamConfig.ParamConfigBuilder()
                    .setFirst(-1)
                    .setSecond(-1)
                    .setThird(-1)
                    .setFourth(4)
                    .setFifth(-1).build();

            // The button layout is applied only when an activity is present.
            if (activity != null) {
                activity.applyButtonVisibility(config);
            }

            // Notifies only when the panel's makeup mode differs from the current one.
            if (StatusManager.getSharedInstance().getMakeupMode() != beautyMode.getMakeupMode()) {
                StatusManager.getSharedInstance().setMakeupModeAndNotify(beautyMode.getMakeupMode(), true);
            }

            final Bundle bundle = createBundle();

            getEmulationActivity().createFeaturePanelTransaction(panel)
                    .setArguments(bundle)
                    .commit();

            // Hides the icon, sets the legacy flag back so the next enter can proceed, and clears
            // animating.
            Globals.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideIconCtrl(EmulationMenuBottomToolbar.this);
                    StatusManager.getSharedInstance().setLegacyEnabled(true);
                    releaseLock();
                }
            });

            if (activity != null) {
                activity.exitCompareIfAccessory(beautyMode);
            }
        }

        /**
         * Each panel gets an empty arguments bundle.
         */
        @NonNull
        public final Bundle createBundle() {
            return new Bundle();
        }

        /**
         * Clears animating only if it is set.
         */
        public final void releaseLock() {
            if (isAnimating(EmulationMenuBottomToolbar.this)) {
                setAnimating(EmulationMenuBottomToolbar.this, false);
            }
        }

        /**
         * Ignores clicks while the activity is dead or editing has not started, and ignores
         * re-clicks on the panel already shown. Entry goes through ensurePremium so the premium
         * check runs first.
         */
        @Override
        public void onClick(View v) {
            final EmulationRemovalActivity activity = getEmulationActivity();

            if (!ConditionalGuards.isActivityAlive(activity)) {
                return;
            }

            if (!activity.hasEditStarted()) {
                return;
            }

            if (getCurrentPanel(EmulationMenuBottomToolbar.this) == panelType) {
                return;
            }

            // Lets the icon controller react to the tap before the premium gate runs.
            getIconCtrl(EmulationMenuBottomToolbar.this).onViewClick(v);

            if (ConditionalGuards.isActivityAlive(activity)) {
                runWithMenuAnimation(EmulationMenuBottomToolbar.this, this::enter);
            } else {
                enter();
            }
        }
    }
}
