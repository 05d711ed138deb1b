/*
 * Runs the edit screen's looks bar, where a tab picks the looks mode that the adapter loads and
 * the grid lists those looks merged with the mode's built-in ones. A tap starts an apply in two
 * asynchronous stages: the look's original state is prepared, then Stylist renders it and its
 * result goes to ApplyStyleSuccessCallback. The state, the pending guid and the busy flags are
 * shared with the callbacks through static accessors that take the toolbar. Reload and delete
 * subscriptions pile up in one CompositeDisposable, which release disposes while it also shuts
 * down the apply executor and sets the released flag under applyLock.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.LookApplyHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import futures.FutureUtils;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import looks.LooksImageAdapter;
import ui.BaseBottomToolbar;

/**
 * The edit screen's looks bar (fragment R.id.makeupLooksBottomToolbar): the tabs of its pages, the
 * grid of looks, the intensity slider and the skin toggle. Its members are the ones that its
 * callbacks (ApplyStyleSuccessCallback, IntensityChangeListener, LongPressTouchListener ...),
 * EditViewActivity and EmulationMenuBottomToolbar use.
 */
public class MakeupLooksBottomToolbar extends BaseBottomToolbar {
    private static final String TAG = "MakeupLooksBottomToolbar";
    /**
     * A guid that applyOriginalLook hands to applyLook, which renders it the same way as any other
     * look.
     */
    private static final String ORIGINAL_LOOK = "default_original_looks";
    public static final List<String> SUPPORTED_MODES = LooksImageAdapter.SUPPORT_MODES;
    /**
     * TABS and TAB_IDS line up index for index, so setTab(2) picks MY_LOOK_MODE and marks
     * looksTabMyLooks as selected.
     */
    private static final LooksImageAdapter.LookMode[] TABS = {LooksImageAdapter.NATURAL_MODE, LooksImageAdapter.COSTUME_MODE, LooksImageAdapter.MY_LOOK_MODE, LooksImageAdapter.DOWNLOAD_MODE};
    /** The bar's tab row, one tab a page of TABS. */
    private static final int[] TAB_IDS = {R.id.looksTabNatural, R.id.looksTabCostume, R.id.looksTabMyLooks, R.id.looksTabDownloaded};

    /** The kind of looks a page of the bar shows: a look type, and the store category of a category page. */
    public static final class LookTypeSelection {
        public final PanelDataCenter.LookType type;
        /**
         * This is -1 when the one-argument constructor builds the selection.
         */
        public final long categoryId;

        public LookTypeSelection(PanelDataCenter.LookType type) {
            this(type, -1L);
        }

        public LookTypeSelection(PanelDataCenter.LookType type, long categoryId) {
            this.type = type;
            this.categoryId = categoryId;
        }
    }

    /** What to refresh once a look is rendered. */
    public static final class RefreshFlag {
        public final boolean refreshTitle;

        public RefreshFlag(boolean refreshTitle) {
            this.refreshTitle = refreshTitle;
        }
    }

    /** Base of the callbacks of one look render: the bar stays busy until the render ends. */
    public class BeautifierTaskCallback implements FutureCallback<BeautifierTaskInfo> {
        /**
         * This decides whether onSuccess moves the slider back to the current state's intensity;
         * the one-argument constructor sets it to true.
         */
        final boolean showUI;
        final ListenableFuture<BeautifierTaskInfo> future;

        public BeautifierTaskCallback(ListenableFuture<BeautifierTaskInfo> future) {
            this(true, future);
        }

        public BeautifierTaskCallback(boolean showUI, ListenableFuture<BeautifierTaskInfo> future) {
            this.showUI = showUI;
            this.future = future;
        }

        @Override
        public void onSuccess(BeautifierTaskInfo result) {
            // Both busy flags are cleared on success and on failure, so isApplyingLook turns false
            // again and the grid takes taps.
            applyingLook = false;
            intensityChanging = false;
            if (showUI && intensityUnit != null) {
                // The slider is set from currentState, not from the render result.
                intensityUnit.setProgress(currentState.getIntensity());
            }
        }

        @Override
        public void onFailure(@NonNull Throwable t) {
            applyingLook = false;
            intensityChanging = false;
            Log.errorWithThrowable(TAG, "apply look fail!", t);
        }
    }

    /**
     * This guards the released flag: release sets the flag under it, and getApplyLock hands the
     * same lock to other classes.
     */
    private final Object applyLock = new Object();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ExecutorService applyExecutor = Executors.newSingleThreadExecutor();
    /**
     * latestState gets the state that applyLook prepares before rendering; currentState changes
     * only through updateCurrentState, and its intensity drives the slider and the skin toggle's
     * re-render.
     */
    private MakeupState currentState = new MakeupState();
    private MakeupState latestState = new MakeupState();
    /**
     * This is set when an apply starts, and cleared by onApplyFinished and resetSelection.
     */
    private String pendingLookGuid;
    private boolean released;
    private boolean applyingLook;
    private boolean intensityChanging;
    private boolean interactive = true;
    private boolean restoreRequested;
    /**
     * -1 means no intensity is kept, so restoreSettings then leaves the slider as it is.
     */
    private int savedIntensity = -1;
    /**
     * When no skin toggle exists, this counts as checked, as updateSaveState also does.
     */
    private boolean savedSkinChecked = true;
    private LooksImageAdapter<LooksImageAdapter.LookItem> adapter;
    public RecyclerView gridView;
    private IntensityChangeListener intensityUnit;
    private CompoundButton skinToggle;
    private TextView hintText;
    private View[] tabViews;

    @Override
    protected int getLayoutResId() {
        return R.layout.bottom_toolbar_looks;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = view.findViewById(R.id.looksGridView);
        hintText = view.findViewById(R.id.looksHintText);
        skinToggle = view.findViewById(R.id.looksSkinToggle);
        intensityUnit = new IntensityChangeListener(this, view);
        // A tap goes to onItemTapped; the long-click lambda returns false, so the click is not
        // consumed, and long presses are handled by the adapter's touchListener.
        adapter = new LooksImageAdapter<>(requireActivity(), gridView, (v, position) -> onItemTapped(this, position), (v, position) -> false, getEditActivity().getThrottler());
        adapter.touchListener = new LongPressTouchListener(this);
        gridView.setAdapter(adapter);
        // Unchecking drops the look's skin layer: the slider's path re-renders the look without it.
        skinToggle.setOnCheckedChangeListener((button, checked) -> intensityUnit.applyIntensity(currentState.getIntensity(), true));
        tabViews = new View[TAB_IDS.length];
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tab = i;
            tabViews[i] = view.findViewById(TAB_IDS[i]);
            tabViews[i].setOnClickListener(v -> setTab(tab));
        }
        // This opens the natural page and starts the first load of looks.
        setTab(0);
    }

    public EditViewActivity getEditActivity() {
        return getEditViewActivity();
    }

    public LooksImageAdapter<LooksImageAdapter.LookItem> getAdapter() {
        return adapter;
    }

    public ExecutorService getApplyExecutor() {
        return applyExecutor;
    }

    /** Shows the given page of looks (0 natural, 1 costume, 2 my looks, 3 downloaded). */
    public void setTab(int tab) {
        if (adapter == null) {
            return;
        }
        // The index is clamped to the TABS range, so setTab(7) shows page 3 and setTab(-1) shows
        // page 0.
        final int shown = Math.max(0, Math.min(tab, TABS.length - 1));
        adapter.currentMode = TABS[shown];
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == shown);
        }
        // The subscription is kept so that release can dispose it; a load error is only logged.
        disposables.add(reloadLooks().subscribe(() -> {}, t -> Log.errorWithThrowable(TAG, "load looks error", t)));
    }

    public Completable reloadLooks() {
        if (adapter == null) {
            return Completable.complete();
        }
        // The page's built-in looks (the mode's default ones) follow its others, as the adapter's own load puts them;
        // a built-in look that is also downloaded is listed once.
        LooksImageAdapter.LookMode mode = adapter.currentMode;
        // zipWith waits for both loads; the pair's first holds the adapter's looks and its second
        // the built-in ones, and the pair moves to the main thread before the adapter is touched.
        return adapter.loadLooks(false).zipWith(mode.loadDefaultGuids().map(LooksImageAdapter::toDefaultLooks), android.util.Pair::create)
                .observeOn(AndroidSchedulers.mainThread()).doOnSuccess(pages -> {
            adapter.setLooks(pages.first);
            // Clearing first keeps repeated reloads from stacking the built-in looks.
            adapter.defaultLooks.clear();
            Set<String> listed = new HashSet<>();
            for (LooksImageAdapter.LookItem look : adapter.getAllLooks()) {
                listed.add(look.getGuid());
            }
            for (LooksImageAdapter.LookItem look : LooksImageAdapter.filterVisible(pages.second)) {
                // Set.add returns false for a guid that is already listed, so a built-in look that
                // the adapter has already loaded is skipped.
                if (listed.add(look.getGuid())) {
                    adapter.defaultLooks.add(look);
                }
            }
            adapter.updateDataSet(adapter.getAllLooks());
            // The current look is selected again because the reload can shift its position; a look
            // no longer in the grid is left unselected.
            if (currentState.getLookGuid() != null) {
                setSelectedLook(this, currentState.getLookGuid(), false);
            }
        }).ignoreElement();
    }

    /**
     * Asks whether to delete the long-pressed look (the looks bar's delete mode is on meanwhile): yes deletes the
     * stored look and its files and reloads the bar; either answer leaves delete mode.
     */
    public void showDeleteDialog(int actionId) {
        if (adapter == null || getActivity() == null) {
            return;
        }
        // The guid is read before the dialog opens, so the answer acts on this look even if the
        // list reloads meanwhile.
        final String lookGuid = adapter.getLookData(actionId).getGuid();
        new android.app.AlertDialog.Builder(getActivity())
                .setMessage(R.string.action_delete)
                .setPositiveButton(R.string.bc_dialog_button_delete, (dialog, which) -> {
                    // The delete runs on the io scheduler, and the reload is deferred so its load
                    // is built only after the delete has finished.
                    disposables.add(Completable.fromAction(() -> PanelDataCenter.deleteLook(lookGuid, true))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .andThen(Completable.defer(this::reloadLooks))
                            .subscribe(() -> {}, t -> Log.errorWithThrowable(TAG, "deleteLook error", t)));
                })
                .setNegativeButton(R.string.dialog_Cancel, null)
                .setOnDismissListener(dialog -> adapter.setDeleteMode(false))
                .show();
    }

    public void refreshItems() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resetSelection() {
        pendingLookGuid = null;
        if (adapter != null) {
            adapter.setSelectedPosition(-1);
        }
    }

    public void closeLooksPanel() {
        setBarVisibility(View.INVISIBLE);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        if (intensityUnit != null) {
            intensityUnit.setEnabled(interactive);
        }
    }

    public void release() {
        // The flag is written under the same lock that getApplyLock hands out.
        synchronized (applyLock) {
            released = true;
        }
        // Disposing cancels any pending reloads and deletes; shutdown stops new tasks from being
        // accepted, while tasks already submitted still run.
        disposables.dispose();
        applyExecutor.shutdown();
    }

    public String getTryLookScreenName() {
        return "photoedit_try_look";
    }

    /**
     * The look that the editor's intent hands over and that is not applied yet (a look link's, applyDownloadedLook)
     * is applied, once.
     */
    public void applyPendingLook() {
        final DownloadUseUtils.UseTemplate template = DownloadUseUtils.getPendingUseItem(getActivity());
        // Only a LOOKS template with a non-empty guid is used, and it is marked as applied before
        // its render starts.
        if (template != null && template.makeupMode == MakeupMode.LOOKS && !TextUtils.isEmpty(template.getGuid())) {
            DownloadUseUtils.setTemplateApplied(true);
            applyLook(template.getGuid(), new RefreshFlag(true), false);
        }
    }

    public void applyOriginalLook() {
        applyLook(ORIGINAL_LOOK, null, false);
    }

    /** Loads the look's original state, renders it and hands the result to ApplyStyleSuccessCallback. */
    public void applyLook(final String lookGuid, @Nullable final RefreshFlag refreshFlag, final boolean isSaveRequested) {
        // The pending guid and the busy flag are set before the async preparation, so onItemTapped
        // ignores taps while it runs.
        pendingLookGuid = lookGuid;
        applyingLook = true;
        FutureUtils.addCallback(LookApplyHelper.prepareOriginalLookAsync(lookGuid), new FutureCallback<MakeupState>() {
            @Override
            public void onSuccess(MakeupState state) {
                // Only latestState changes here; currentState keeps the previous look's state
                // until it is updated elsewhere.
                latestState = state;
                BeautifierTaskInfo info = BeautifierTaskInfo.builder().withLookGuid(lookGuid).withHistory().build();
                ListenableFuture<BeautifierTaskInfo> future = Stylist.getInstance().applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(state, info).build());
                // The callback gets the render future, the refresh flag, the prepared state, the
                // guid and whether a save was requested.
                FutureUtils.addCallback(future, new ApplyStyleSuccessCallback(MakeupLooksBottomToolbar.this, future, refreshFlag, state, lookGuid, false, isSaveRequested));
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                // Only the busy flag is cleared here; pendingLookGuid keeps the guid that failed.
                applyingLook = false;
                Log.errorWithThrowable(TAG, "prepare look fail!", t);
            }
        });
    }

    public void onAddedToFavorite(String lookGuid) {
        disposables.add(reloadLooks().subscribe(() -> {}, t -> Log.errorWithThrowable(TAG, "addToFavorite reload error", t)));
    }

    public void onRemovedFromFavorite(String lookGuid, boolean removed, boolean promptWhenAdd) {
        // The bar reloads only when the look was actually removed.
        if (removed) {
            disposables.add(reloadLooks().subscribe(() -> {}, t -> Log.errorWithThrowable(TAG, "removeFromFavorite reload error", t)));
        }
    }

    public static MakeupState getCurrentState(MakeupLooksBottomToolbar toolbar) {
        return toolbar.currentState;
    }

    public static void updateCurrentState(MakeupLooksBottomToolbar toolbar, MakeupState state) {
        toolbar.currentState = state;
    }

    public static MakeupState getLatestState(MakeupLooksBottomToolbar toolbar) {
        return toolbar.latestState;
    }

    public static void setLatestState(MakeupLooksBottomToolbar toolbar, MakeupState state) {
        toolbar.latestState = state;
    }

    public static String getPendingLookGuid(MakeupLooksBottomToolbar toolbar) {
        return toolbar.pendingLookGuid;
    }

    public static void setIntensityChanging(MakeupLooksBottomToolbar toolbar, boolean changing) {
        toolbar.intensityChanging = changing;
    }

    public static boolean isApplyingLook(MakeupLooksBottomToolbar toolbar) {
        // The bar counts as busy while a look is applying or the intensity is changing.
        return toolbar.applyingLook || toolbar.intensityChanging;
    }

    public static CompoundButton getSkinToggle(MakeupLooksBottomToolbar toolbar) {
        return toolbar.skinToggle;
    }

    public static Object getApplyLock(MakeupLooksBottomToolbar toolbar) {
        return toolbar.applyLock;
    }

    public static boolean isReleased(MakeupLooksBottomToolbar toolbar) {
        return toolbar.released;
    }

    public static void addDisposable(MakeupLooksBottomToolbar toolbar, Disposable disposable) {
        toolbar.disposables.add(disposable);
    }

    /** Shows the text (a look's name or the intensity) above the bar, raised by dy pixels. */
    public static void showHintText(MakeupLooksBottomToolbar toolbar, String text, float dy) {
        if (toolbar.hintText == null) {
            return;
        }
        toolbar.hintText.setText(text);
        // A negative translation raises the text, so dy 40 gives translationY -40.
        toolbar.hintText.setTranslationY(-dy);
        toolbar.hintText.setVisibility(View.VISIBLE);
    }

    /** Whether the slider and skin settings kept by updateSaveState are to be put back after this render. */
    public static boolean shouldRestoreSettings(MakeupLooksBottomToolbar toolbar) {
        return toolbar.restoreRequested;
    }

    public static void restoreSettings(MakeupLooksBottomToolbar toolbar) {
        // The request is cleared first, so each saved request restores the settings once.
        toolbar.restoreRequested = false;
        // The slider is left alone when no intensity was kept (-1).
        if (toolbar.savedIntensity >= 0 && toolbar.intensityUnit != null) {
            toolbar.intensityUnit.setProgress(toolbar.savedIntensity);
        }
        if (toolbar.skinToggle != null) {
            toolbar.skinToggle.setChecked(toolbar.savedSkinChecked);
        }
    }

    /** Keeps the slider and skin settings when a save is requested; the skin toggle shows only for a look with a skin layer. */
    public static void updateSaveState(MakeupLooksBottomToolbar toolbar, boolean isSaveRequested, boolean hasSkinLayer) {
        if (toolbar.skinToggle != null) {
            // GONE hides the toggle without keeping its space when the look has no skin layer.
            toolbar.skinToggle.setVisibility(hasSkinLayer ? View.VISIBLE : View.GONE);
        }
        if (isSaveRequested) {
            // The settings are kept only when a save is requested, and restoreRequested tells the
            // callback to put them back.
            toolbar.savedIntensity = toolbar.currentState.getIntensity();
            toolbar.savedSkinChecked = toolbar.skinToggle == null || toolbar.skinToggle.isChecked();
            toolbar.restoreRequested = true;
        }
    }

    public static void onApplyFinished(MakeupLooksBottomToolbar toolbar) {
        toolbar.applyingLook = false;
        // Clearing the pending guid together with the busy flag marks that no apply is in
        // progress.
        toolbar.pendingLookGuid = null;
    }

    /** After an apply, the bar marks the applied state's looks (AbstractMakeupState.getLooks) as selected in its grid. */
    public void saveLooks(List<String> lookGuids) {
        for (String lookGuid : lookGuids) {
            // Each guid is selected in turn without scrolling; setSelectedLook skips guids that
            // the grid doesn't list.
            setSelectedLook(this, lookGuid, false);
        }
    }

    /** Selects the item of the look with the given guid, scrolling to it when asked. */
    public static void setSelectedLook(MakeupLooksBottomToolbar toolbar, String lookGuid, boolean scroll) {
        if (toolbar.adapter == null || lookGuid == null) {
            return;
        }
        // indexOfGuid gives a negative value for a look that isn't listed, and the selection then
        // stays as it is.
        int position = toolbar.adapter.indexOfGuid(lookGuid);
        if (position < 0) {
            return;
        }
        toolbar.adapter.setSelectedPosition(position);
        if (scroll && toolbar.gridView != null) {
            toolbar.gridView.smoothScrollToPosition(position);
        }
    }

    public static void onLookApplied(MakeupLooksBottomToolbar toolbar, int position) {
        if (toolbar.adapter != null) {
            toolbar.adapter.setSelectedPosition(position);
        }
    }

    /** A tap on a look item applies that look, unless the bar is busy or not interactive. */
    public static void onItemTapped(MakeupLooksBottomToolbar toolbar, int position) {
        // Taps are dropped while the bar is not interactive, while a look is applying or before
        // the view is created; intensityChanging alone doesn't block a tap.
        if (!toolbar.interactive || toolbar.applyingLook || toolbar.adapter == null) {
            return;
        }
        toolbar.adapter.setSelectedPosition(position);
        // The selection moves before the render starts; the apply refreshes the title and is not a
        // save.
        toolbar.applyLook(toolbar.adapter.getLookData(position).getGuid(), new RefreshFlag(true), false);
    }
}
