/*
 * Runs the live camera's colour-effect strip: a horizontal list of effect packs and their items
 * that the user pages through by tap, long press or fling, and whose chosen item is downloaded
 * when needed and applied to the camera preview. The chosen effect is stored as an EffectSelection
 * payload under BeautyMode.COLOR_EFFECT in the current live setting, and highlights, restores and
 * deletion checks all read it back from there. Requests to select something, such as a deep link
 * in the activity intent, a restored selection or a finished download, are parked in
 * pendingSelection and consumed by itemCallback once the adapter reports new items. Items with
 * template format 1 go through a ColorEffectApplier submitted to the camera controller, while
 * format 2 items build a pipeline off the main thread and install it on the preview overlay,
 * switching the colour effect off. Static helpers also turn a list of saved effects into an
 * applier on a worker thread.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.context.PfCommon;

import app.effect.EditEffectPanel;

import app.multilayer.DatabaseHelper;
import app.multilayer.IntentLauncher;

import app.galtara.NoticeActivityHelper;

import app.video.VideoFrameFilter;

import w.MoreButton;
import w.dialogs.AlertDialog;
import lib.paging.PagingUtils;

import com.torletro.clgpuimage.BeautyPipeline;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.IAdvanceEffect;
import com.torletro.clgpuimage.IBeautyFilter2;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.CameraStateListener;
import com.torletro.youcammakeup.camera.CameraTask;
import com.pf.cameraview.CameraView;
import com.torletro.youcammakeup.camera.CameraViewBase;
import com.torletro.youcammakeup.camera.FlingGestureListener;
import com.torletro.youcammakeup.camera.panel.RetryListener;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.EventHelper;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutFeatureEvent;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfoDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfoDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectUsageType;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadTasks;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.EffectPackDownload;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.selfie.SelfieEffectLookup;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.effectPack.EffectPackOrderUnit;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.utility.EffectPackItemTransformer;
import com.torletro.youcammakeup.utility.RotatingItemAnimator;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import errors.ConsumerFactory;
import com.pf.common.rx.ErrorHandler;
import errors.ErrorLogger;

import futures.FutureUtils;
import futures.TaskCallback;

import io.reactivex.internal.observers.CallbackCompletableObserver;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import live.fragment.LiveBaseFragment;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;
import live.fragment.MakeupStateFactory;

import threading.NamedThreadFactory;
import threading.ThreadChecks;
import threading.ThreadPool;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.CompletableSource;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Action;

public final class LiveLookEffectPanel extends LiveMakeupPanel
        implements RetryListener, PagingUtils.DataLoader<String, EffectItem.BaseEffectItem>, PagingUtils.PageCallback<String, EffectItem.BaseEffectItem> {
    private static final String TAG = "LookEffectPanel";

    /**
     * Maps mode names to modes; it is filled once when the class loads and is shared by every
     * instance. createColorEffectConfiguration and resolveEffectMode query it with an upper-cased
     * name.
     */
    public static final Map<String, IBeautyFilter2.EffectMode> EFFECT_MODES = new HashMap<>();

    static {
        // Each mode is stored under its full name and, when the name has an underscore that is
        // neither its first nor its last character, also under the part after the first
        // underscore. FOOD_FLAVORFUL, for example, is found under both FOOD_FLAVORFUL and
        // FLAVORFUL. If two modes share a suffix, the one later in values() order keeps the short
        // key, because put overwrites.
        for (IBeautyFilter2.EffectMode effectMode : IBeautyFilter2.EffectMode.values()) {
            String modeName = effectMode.name();
            int idx = modeName.indexOf('_');
            if (idx > 0 && idx + 1 < modeName.length()) {
                EFFECT_MODES.put(modeName.substring(idx + 1), effectMode);
            }
            EFFECT_MODES.put(modeName, effectMode);
        }
    }

    /**
     * Whether the more button is usable. styleMoreButton reads this field, so change it through
     * setButtonEnabled to restyle a button that already exists.
     */
    public boolean buttonEnabled = true;
    @Nullable
    public MoreButton moreButton;
    public View panelView;
    public RecyclerView recyclerView;
    public EffectAdapter adapter;

    /**
     * The panel's busy mark: a fling marks it pending, and the pack load started next takes it as
     * its session (current()) and clears it when that load ends.
     */
    static final class BusySessions {
        /**
         * Holds the mark as a plain boolean with no synchronization; every session returned by
         * current() clears this same instance.
         */
        static final class Pending {
            private boolean busy;

            boolean isBusy() {
                return busy;
            }

            void markBusy() {
                busy = true;
            }
        }

        private final Pending pending = new Pending();

        Pending pending() {
            return pending;
        }

        /** A session over the pending mark: closing it clears the mark. */
        BusySession current() {
            // Sessions are not counted: each call returns a fresh object, but all of them reset
            // the same flag, so whichever closes first clears the mark for every holder.
            return new BusySession() {
                @Override
                public void close() {
                    pending.busy = false;
                }
            };
        }
    }

    private final BusySessions busySessions = new BusySessions();
    /**
     * The target to select once the adapter next reports its items: a pack guid, an optional item
     * guid and whether to apply it. Deep links, restored selections, finished downloads, pack
     * loads and deletions write it; itemCallback reads it and sets it back to null once the target
     * has been handled.
     */
    public EditEffectPanel.ExpandState pendingSelection;
    /**
     * The row the panel treats as current. Fling navigation steps from it, and the selection paths
     * overwrite it either through setCurrentIndex or directly.
     */
    public int currentPosition;

    /**
     * Completion of the intent-driven load started in setupViews, which onResume waits on before
     * its own work. It is set back to null when that load ends and by startTryEffectLoad, so null
     * means nothing is outstanding.
     */
    @Nullable
    public Completable pendingLoad;
    /**
     * Pool for paging I/O. It is created in onActivityCreated and handed out by getExecutor, and
     * is null before then.
     */
    @Nullable
    public ThreadPoolExecutor executor;

    public final View.OnClickListener cameraClickListener = this::onCameraItemClick;

    public final EffectAdapter.TouchListener touchListener = new EffectTouchListener(this);

    /**
     * Builds an applier whose isEnabled is false. Its applyFilter switches the filter's effect off
     * and drops the stored COLOR_EFFECT payload, and apply() then turns the COLOR feature off and
     * deactivates the mode. The panel falls back to it whenever no colour effect should show.
     */
    public static ApplyEffectCtrl.Applier createClearEffectCallback(@NonNull CLMakeupLiveFilter filter) {
        return new ColorEffectApplier(filter, false, false) {
            @Override
            public void applyFilter() {
                filter.setEffect(false, null, null);
                LiveSettingCtrl.getCurrent().putModePayload(BeautyMode.COLOR_EFFECT, null);
            }
        };
    }

    public void onNewIntent() {
        Log.debug(TAG, "onNewIntent");
    }

    /**
     * Turns a parked pendingSelection into a visible selection when the adapter's items change.
     * While the target pack is not yet in the list nothing happens, and the request waits for a
     * later update.
     */
    public final EffectAdapter.ItemsListener itemCallback = new EffectAdapter.ItemsListener() {
        @Override
        public void onItemsUpdated(List<EffectItem.BaseEffectItem> items) {
            if (pendingSelection != null) {
                int position = adapter.findEffectPosition(pendingSelection.packGuid);
                Log.debug(TAG, "onItemUpdate. expandGuid:" + pendingSelection.packGuid + " position:" + position);
                if (position >= 0 && adapter.getItemCount() > position) {
                    // Row 0 is selected in place without expanding anything, and the method
                    // returns early, so the TRY_EFFECT_PACK extra stays on the intent in this
                    // case.
                    if (position == 0) {
                        EffectItem.BaseEffectItem item = adapter.getItemAt(position);
                        selectPosition(position, true);
                        if (pendingSelection.needToApply && item != null) {
                            onItemSelected(position, item);
                        }
                        pendingSelection = null;
                        return;
                    } else {
                        // Any other row is handled only when it is a downloadable pack: the pack
                        // is expanded and scrolled to, and the wanted item is selected after the
                        // expand animation ends. For any other kind of row, pendingSelection is
                        // kept for a later update.
                        EffectItem.BaseEffectItem item = adapter.getItemAt(position);
                        if (item != null && item.isDownloadable() && item.isPack()) {
                            adapter.expandPack(item);
                            scrollToPosition(position);
                            animatePackUpdate(pendingSelection.itemGuid, pendingSelection.needToApply);
                            pendingSelection = null;
                        }
                    }
                    // Removing the extra stops loadTryEffectFromIntent, which startTryEffectLoad
                    // runs again on resume, from replaying the same deep link. The extra is
                    // removed here even when the row was not a pack and the selection stays
                    // pending.
                    removeTryEffectExtra();
                }
            }
        }
    };

    public LiveLookEffectPanel() {
        super();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments ask for one core thread and one maximum thread, five seconds of idle time,
        // an unbounded queue and a discard policy for rejected tasks.
        executor = new ThreadPool(
                1, 1, 5L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                NamedThreadFactory.namedCounting("PAGING_UTILS_IO_EXECUTOR"),
                new ThreadPoolExecutor.DiscardPolicy(),
                getChildFragmentManager());

        // setupViews looks views up in panelView, so it has to run after onCreateView has inflated
        // the layout.
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without being attached to the container; the caller adds the returned view.
        this.panelView = inflater.inflate(R.layout.panel_camera_livemakeup_effect, container, false);
        return this.panelView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume, pendingLoad may still be the running intent load. If that load has
        // already ended, the field is null and is replaced by an empty completion so the chain
        // below still runs.
        if (null == pendingLoad) {
            pendingLoad = Completable.complete();
        }
        // Restores the stored selection into pendingSelection first and then waits for the intent
        // load. Only after both does it run startTryEffectLoad, which reads the intent again and
        // reloads the pack order.
        addDisposable(this.loadSelectedPackSelection()
                .andThen(pendingLoad)
                .subscribe(this::startTryEffectLoad, ErrorHandler.DEFAULT));
    }

    public void setupViews() {
        FrameLayout layout = panelView.findViewById(R.id.more_button_container);
        moreButton = new MoreButton(getActivity(), cameraController);
        moreButton.setOnClickListener(cameraClickListener);
        styleMoreButton(moreButton);
        layout.addView(moreButton);
        // Event intents get no store button.
        if (ConditionalGuards.isActivityAlive(getActivity()) && EventUnit.isEventIntent(getActivity().getIntent())) {
            hideMoreButton();
        }

        recyclerView = panelView.findViewById(R.id.cameraLookGridArea);
        RotatingItemAnimator itemAnimator = new RotatingItemAnimator(new LinearInterpolator());
        recyclerView.setItemAnimator(itemAnimator);
        // The adapter calls back into this panel for paging (load, onPageLoaded, onError) and for
        // item updates. It also routes row touches to touchListener, so taps and long presses are
        // decided here.
        adapter = new EffectAdapter<>(this, itemCallback, cameraController);
        adapter.setPageCallback(this);
        adapter.setLayoutMode(1);
        adapter.setTouchListener(touchListener);
        adapter.setSelectionEnabled(true);
        recyclerView.setAdapter(adapter);

        // cache() makes the intent load run once and replay its result to every later subscriber,
        // so onResume waiting on it starts no second load. doAfterTerminate then nulls pendingLoad
        // and reports the panel height again. The subscription right below starts the load at
        // once.
        pendingLoad = loadTryEffectFromIntent()
                .observeOn(AndroidSchedulers.mainThread()).doAfterTerminate(this::clearPendingLoad)
                .cache();
        pendingSubject = pendingLoad;
        addDisposable(pendingLoad.subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    @Override
    @Nullable
    public View getAnimatedView() {
        return panelView.findViewById(R.id.cameraItemArea);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.COLOR_EFFECT;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /** After a camera reset no colour effect is applied. */
    @Override
    public void onCameraReset() {
        applyColorEffect(null, cameraController, false);
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        // A fling is ignored while the busy mark is set. The mark is set before any other check
        // and cleared by a close posted to the main thread, so only flings that arrive before that
        // post runs are dropped. A pack load built by loadPackOrItem also clears the mark when it
        // ends.
        if (busySessions.pending().isBusy()) {
            return;
        }

        busySessions.pending().markBusy();
        AndroidSchedulers.mainThread().scheduleDirect(busySessions.current()::close);

        // There is nothing to page through without items, and nothing changes while the live
        // makeup control reports busy.
        if (null == adapter || adapter.isEmpty() || LiveMakeupCtrl.isBusy()) {
            return;
        }

        // LEFT moves forward through the list and RIGHT moves back, skipping every row that
        // findSelectableIndex rejects.
        if (direction == FlingGestureListener.Direction.LEFT) {
            currentPosition = findSelectableIndex(currentPosition, 1);
        }
        else if (direction == FlingGestureListener.Direction.RIGHT) {
            currentPosition = findSelectableIndex(currentPosition, -1);
        }

        // These checks wrap around; findSelectableIndex already wraps, so they only guard the
        // value it returns.
        if (currentPosition < 0) {
            currentPosition = adapter.getItemCount() - 1;
        }
        if (currentPosition >= adapter.getItemCount()) {
            currentPosition = 0;
        }
        // Landing on the row that is already selected leaves everything as it is.
        if (currentPosition == adapter.getSelectedPosition()) {
            return;
        }

        EffectItem.BaseEffectItem effectItem = adapter.getItemAt(currentPosition);
        // A pack row is not selected itself; the fling lands on one of its sub items.
        if (effectItem instanceof EffectItem.EffectPackItem) {
            final EffectItem.EffectPackItem item = (EffectItem.EffectPackItem) effectItem;
            // Before landing on a collapsed pack, every pack is collapsed and the filter is
            // cleared, which can shift rows. The pack's position is therefore looked up again by
            // guid before it is selected.
            if (!item.isExpanded()) {
                adapter.collapseAll();
                resetAndClearFilter();
                currentPosition = adapter.findEffectPosition(effectItem.getGuid());
                adapter.selectPosition(currentPosition);
            }

            // If the pack has no qualifying sub item, the position stays on the pack and the fling
            // ends here.
            int position = findNextSelectablePosition(item, direction);
            if (currentPosition == position) {
                return;
            }

            currentPosition = position;
            effectItem = adapter.getItemAt(position);
        }

        if (null == effectItem) {
            return;
        }

        final EffectItem.BaseEffectItem item = effectItem;
        // Premium rows, and any row while the current item list is empty, are selected in place.
        // Otherwise the selection is posted to the RecyclerView so it runs after pending layout,
        // and the row is looked up by guid again at that point.
        if (item.getType() == EffectItem.Type.PREMIUM || CollectionUtils.isCollectionEmpty(adapter.getCurrentItems())) {
            selectPosition(currentPosition, true);
        }
        else {
            recyclerView.post(()->scrollAndSelectItem(item));
        }

        // Reports the start of a tryout, applies the item through onItemSelected and, for a pack,
        // shows the pack's name as a message.
        LiveBaseFragment.notifyTryoutStarted();
        onItemSelected(currentPosition, item);
        if (item.isPack()) {
            showLabel(item.getName());
        }
    }

    @Override
    public void onError(PagingUtils.PageFailedException e) {
        Log.errorWithThrowable(TAG, "onPageFailed", e);
    }

    /**
     * Opens the effects category of the in-app store, using the intent from
     * buildIapWebStoreIntent.
     */
    public final void onCameraItemClick(View v) {
        startActivity(buildIapWebStoreIntent());
    }

    @Override
    public void onRetry() {
        if (!ConditionalGuards.isFragmentAdded(this)) {
            return;
        }

        resetAdapterState();
        selectPosition(0, true);
    }

    /**
     * Parks a pack with no item guid, using the two-argument ExpandState; itemCallback expands
     * that pack on the next item update.
     */
    public final void setPendingGuid(String packGuid) {
        pendingSelection = new EditEffectPanel.ExpandState(packGuid, null);
    }

    /**
     * Reads the TRY_EFFECT_PACK extra as a URI carrying packGuid and itemGuid query parameters. A
     * missing intent, extra or packGuid completes with no change. A built-in pack is parked at
     * once, and any other pack goes through loadPackOrItem, which may download it. A finished
     * activity yields an error, which every subscriber in this class hands to
     * ErrorHandler.DEFAULT.
     */
    private Completable loadTryEffectFromIntent() {
        if (!ConditionalGuards.isActivityAlive(getActivity())) {
            return Completable.error(new IllegalStateException("Activity already finished"));
        }

        Intent intent = getActivity().getIntent();
        if (null == intent) {
            return Completable.complete();
        }

        String packUri = intent.getStringExtra("TRY_EFFECT_PACK");
        if (StringUtils.isEmpty(packUri)) {
            return Completable.complete();
        }

        Uri uri = Uri.parse(packUri);
        String packGuid = uri.getQueryParameter("packGuid");
        String wantedItem = uri.getQueryParameter("itemGuid");
        if (!StringUtils.isEmpty(packGuid)) {
            Completable l;
            if (EffectPackOrderUnit.BUILT_IN_PACKS.contains(packGuid)) {
                pendingSelection = new EditEffectPanel.ExpandState(packGuid, wantedItem, isPendingSelectionChanged(packGuid, wantedItem));
                l = Completable.complete();
            } else {
                l = loadPackOrItem(packGuid, wantedItem);
            }
            return l;
        }

        return Completable.complete();
    }

    /**
     * Compares the requested pack and item with the stored COLOR_EFFECT payload. It returns false
     * only when that payload is an EffectSelection whose pack guid and item guid both match.
     * Because TextUtils.equals treats two nulls as equal, a null wantedItem matches only a null
     * item guid. Any other payload, or no payload at all, counts as changed.
     */
    public final boolean isPendingSelectionChanged(String packGuid, String wantedItem) {
        Object mode = LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.COLOR_EFFECT);
        if (mode instanceof EffectSelection) {
            EffectSelection effectSelection = (EffectSelection) mode;
            return !(TextUtils.equals(packGuid, effectSelection.pack.guid) && TextUtils.equals(wantedItem, effectSelection.item.guid));
        }
        return true;
    }

    /**
     * Runs when the cached intent load ends. Nulling pendingLoad tells onResume that nothing is
     * outstanding, and the panel height is then reported again.
     */
    public final void clearPendingLoad() {
        pendingLoad = null;
        notifyFilterChanged();
    }

    /**
     * Runs at the end of onResume's chain. The intent is read again, so a deep link whose extra
     * has already been removed is not replayed, and then the adapter reloads the pack order.
     */
    public final void startTryEffectLoad() {
        pendingLoad = null;
        addDisposable(loadTryEffectFromIntent()
                .andThen(adapter.subscribePackOrder())
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    /**
     * Checks whether the pack is downloaded and downloads it first if it is not; only then is the
     * item guid resolved and the selection parked. Without a wanted item, the guid comes from
     * PanelDataCenter.getLookTemplate. The item step is built up front but subscribed only after
     * the download step, and the chain ends on the main thread.
     */
    public final Completable loadPackOrItem(String pack, @Nullable String wantedItem) {
        Single itemGuids;
        if (StringUtils.isEmpty(wantedItem)) {
            itemGuids = PanelDataCenter.getLookTemplate(pack);
        } else {
            itemGuids = Single.just(wantedItem);
        }
        Completable completable = itemGuids
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable((Function<String, CompletableSource>) item -> setPendingPack(pack, item));

        // The session is taken when the chain is built. doFinally closes it on success, error or
        // disposal, which clears the fling mark.
        final BusySession busySession = busySessions.current();
        return PanelDataCenter.loadFlagAsync(pack, false)
                .observeOn(Schedulers.io())
                .flatMapCompletable(isDownloaded -> loadPackIfNeeded(completable, pack, isDownloaded))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busySession::close);
    }

    /**
     * Completes at once after parking the selection, so it fits inside flatMapCompletable.
     */
    public final CompletableSource setPendingPack(String pack, String item) {
        pendingSelection = new EditEffectPanel.ExpandState(pack, item, isPendingSelectionChanged(pack, item));
        return Completable.complete();
    }

    /**
     * Restores the stored selection into pendingSelection. When a full pack and item are stored,
     * the download flag is read on the database scheduler and restoreSelection decides. Otherwise
     * the default_original_looks row is parked with its third flag set to true.
     */
    public final Completable loadSelectedPackSelection() {
        Pair<EffectPackInfo, EffectPackItemInfo> selected = getSelectedEffect();
        if (selected != null && selected.first != null && selected.second != null) {
            return PanelDataCenter.loadFlagAsync(selected.first.guid, false)
                    .subscribeOn(DatabaseHelper.DB_SCHEDULER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(isDownloaded -> restoreSelection(selected, isDownloaded));
        }
        pendingSelection = new EditEffectPanel.ExpandState("default_original_looks", null, true);
        return Completable.complete();
    }

    /**
     * A pack that is neither downloaded nor built in falls back to default_original_looks.
     * Otherwise the stored pack and item are parked with the third flag set to false.
     */
    public final CompletableSource restoreSelection(Pair<EffectPackInfo, EffectPackItemInfo> selected, Boolean isDownloaded) {
        if (!isDownloaded && !EffectPackOrderUnit.BUILT_IN_PACKS.contains(selected.first.guid)) {
            pendingSelection = new EditEffectPanel.ExpandState("default_original_looks", null, true);
        } else {
            pendingSelection = new EditEffectPanel.ExpandState(selected.first.guid, selected.second.guid, false);
        }
        return Completable.complete();
    }

    /**
     * Runs after a deep-link download finishes, so the pack's row no longer shows as downloading.
     */
    public final void refreshPack(String pack) {
        adapter.clearDownloading(pack);
    }

    /**
     * A downloaded pack runs the given step directly. Otherwise an EffectPackDownload keyed by the
     * pack guid runs first, then the step, and finally refreshPack on the main thread. A download
     * error skips both later steps.
     */
    public final CompletableSource loadPackIfNeeded(Completable complete, String pack, Boolean isDownloaded) {
        return (isDownloaded) ?
                complete :
                new EffectPackDownload.Builder(DownloadKey.StringKey.of(pack), pack).build().toCompletable().andThen(complete)
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(Completable.fromRunnable(() -> refreshPack(pack)));
    }

    /**
     * Routes a chosen row. Downloadable rows go to onPackItemClicked. The default_original_looks
     * row collapses every pack and clears the effect. Any other row is selected, centred and
     * applied, and a sub item also updates the camera's preview info. currentPosition is set first
     * in every branch.
     */
    public final void onItemSelected(int position, EffectItem.BaseEffectItem item) {
        setCurrentIndex(position);
        if (item.isDownloadable()) {
            onPackItemClicked(item);
        } else if (TextUtils.equals("default_original_looks", item.getGuid())) {
            resetAdapterState();
            runAfterItemAnimatorPost();
            adapter.selectPosition(position);
            // A null selection submits the clear applier, so no colour effect is left on.
            applyColorEffect(null, cameraController, false);
        } else {
            selectPosition(position, true);
            applySelectedItem(position, item);
            if (item instanceof EffectItem.EffectSubItem) {
                showPreviewForItem((EffectItem.EffectSubItem) item);
            }
        }
    }

    /**
     * Skips items that have no pack info. The preview info carries only the live-cam source type,
     * not the item itself, and the cast assumes cameraController is a CameraCtrl.
     */
    public final void showPreviewForItem(EffectItem.EffectSubItem item) {
        EffectPackInfo packInfo = item.packInfo;

        if (packInfo == null) {
            return;
        }
        ((CameraCtrl) cameraController).updatePreviewInfo(buildPreviewInfo(true));
    }

    /**
     * Only sourceType is filled: livecam_effect_panel when called from the live camera, otherwise
     * photoedit_effect_panel.
     */
    public static IAPStruct.PayloadPreviewInfo buildPreviewInfo(boolean isFromLiveCam) {
        IAPStruct.PayloadPreviewInfo previewInfo = new IAPStruct.PayloadPreviewInfo();
        previewInfo.sourceType = isFromLiveCam ? "livecam_effect_panel" : "photoedit_effect_panel";
        return previewInfo;
    }

    /**
     * Null rows and dividers are ignored. A second tap on the selected premium row, when nothing
     * has been purchased, asks the camera controller to schedule an activity instead of applying
     * the row again; that request is skipped when the controller is not a CameraCtrl.
     */
    public final void selectItemOnTap(int position, EffectItem.BaseEffectItem item) {
        if (item == null || item instanceof EffectItem.DividerItem) {
            return;
        }
        if (position == adapter.getSelectedPosition()
                && !IAPInfo.getInstance().hasPurchased()
                && item.getType() == EffectItem.Type.PREMIUM) {
            if (cameraController instanceof CameraCtrl) {
                ((CameraCtrl) cameraController).scheduleOnActivity(null);
            }
        } else {
            onItemSelected(position, item);
        }
    }

    /**
     * Re-parks the stored effect only when its pack's usage type is FREE, and then reloads the
     * pack order. Nothing happens before setupViews has created the adapter.
     */
    public void syncSelectionWithEffect() {
        if (adapter != null) {
            Pair<EffectPackInfo, EffectPackItemInfo> effect = getSelectedEffect();
            if (effect != null && effect.first.usageType == EffectUsageType.FREE) {
                pendingSelection = new EditEffectPanel.ExpandState(effect.first.guid, effect.second.guid, false);
            }
            addDisposable(adapter.subscribePackOrder().subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
        }
    }

    /**
     * Tapping a collapsed pack collapses the others, expands it and scrolls it near the start of
     * the list; tapping an expanded pack just collapses it. In both cases the highlight is
     * refreshed after the item animation. Downloadable rows that are not packs start a download
     * instead.
     */
    public final void onPackItemClicked(EffectItem.BaseEffectItem item) {
        if (item.isPack()) {
            EffectItem.EffectPackItem pack = (EffectItem.EffectPackItem) item;
            if (!pack.isExpanded()) {
                resetAdapterState();
                adapter.expandPack(pack);
                scrollToPosition(adapter.findEffectPosition(pack.getGuid()));
            } else {
                resetAdapterState();
            }
            runAfterItemAnimatorPost();
        } else {
            startDownload(item.getGuid());
        }
    }

    /**
     * Rebinds every row; does nothing before the adapter exists.
     */
    public void refreshAdapter() {
        RecyclerView.Adapter recyclerAdapter = adapter;
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Highlights the row, applies its effect and then sets lookApplied, in that order.
     */
    public final void applySelectedItem(int position, EffectItem.BaseEffectItem item) {
        adapter.selectPosition(position);
        applyItemEffect(item);
        lookApplied.set(true);
    }

    /** Whether an effect was applied since the camera last reported it (leaving-page event). */
    public static final LookFlag lookApplied = new LookFlag();

    /**
     * Extends AtomicBoolean so the flag can be shared and read across threads.
     */
    public static final class LookFlag extends AtomicBoolean {
    }

    /** After a purchase the list is emptied and loaded again, so locked items show unlocked. */
    public void clearAdapter() {
        if (adapter != null) {
            adapter.clear();
        }
        syncSelectionWithEffect();
    }

    /**
     * Only EffectSubItem rows that have item info are applied. Template format 1 is a mode of the
     * live filter and goes through applyColorEffect at intensity 100. Format 2 builds a pipeline
     * on an I/O thread and installs it on the preview overlay, then sends a tryout event and
     * resets the camera. Any other format does nothing.
     */
    public final void applyItemEffect(EffectItem item) {
        if (item instanceof EffectItem.EffectSubItem) {
            EffectItem.EffectSubItem dbEffectItem = (EffectItem.EffectSubItem) item;
            EffectPackItemInfo itemInfo = dbEffectItem.itemInfo;
            if (itemInfo == null) {
                return;
            }
            if (itemInfo.templateFormat == 1) {
                applyColorEffect(new EffectSelection(dbEffectItem.packInfo, itemInfo, 100), cameraController, false);
            } else if (itemInfo.templateFormat == 2) {
                addDisposable(loadAndApplyEffect(dbEffectItem.packInfo, itemInfo, cameraController, false, 100)
                        .subscribe(new Action() {
                            @Override
                            public void run() {
                                sendTryoutEvent();
                                resetCamera();
                            }
                        }, ErrorHandler.DEFAULT));
            }
        }
    }

    /**
     * A pack the adapter already marks as downloading is ignored, so repeated taps start only one
     * task. The completion observer switches to the main thread before onDownloadSucceeded, and
     * progress updates go to the pack's row. The pack is marked as downloading only after the task
     * is wired up.
     */
    public final void startDownload(final String pack) {
        if (adapter.isDownloading(pack)) {
            return;
        }

        DownloadTasks.DownloadTask task = EditEffectPanel.createDownloadTask(pack,
                adapter.findPackOrderUnit(pack),
                adapter.getSubItemsOfPack(pack));

        task.toCompletable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackCompletableObserver(LiveLookEffectPanel::logError, () -> onDownloadSucceeded(pack)));

        addDisposable(task.withProgress(progress -> updateDownloadProgress(pack, progress)));
        DownloadTasks.release(task);
        adapter.markDownloading(pack);
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it reloads the pack order and, when
     * the reload completes, parks the pack so itemCallback can expand it. The downloading mark is
     * cleared at once, before the reload ends.
     */
    public final void onDownloadSucceeded(String pack) {
        Log.debug(TAG, "download succeeded");
        if (!ConditionalGuards.isFragmentAdded(this)) {
            return;
        }

        addDisposable(adapter.subscribePackOrder()
                .subscribe(()->setPendingGuid(pack), ErrorHandler.DEFAULT));
        adapter.clearDownloading(pack);
    }

    /**
     * The row is found by pack guid on every update, because positions move as packs expand and
     * collapse.
     */
    public final void updateDownloadProgress(String pack, double progress) {
        adapter.setProgress(adapter.findEffectPosition(pack), progress);
    }

    /**
     * Centres the row when lookup is true; when lookup is false it only selects the row.
     */
    public final void selectPosition(int position, boolean lookup) {
        scrollAndSelect(position, -1, lookup);
    }

    /**
     * Passing -1 as scrollPosition centres position; any other value aligns both positions through
     * ScrollUtils. currentPosition always follows the selected row.
     */
    public final void scrollAndSelect(int position, int scrollPosition, boolean lookup) {
        adapter.selectPosition(position);
        setCurrentIndex(position);
        if (lookup) {
            if (scrollPosition != -1) {
                ScrollUtils.alignToPositions(recyclerView, position, scrollPosition);
            } else {
                ScrollUtils.centerPosition(recyclerView, position);
            }
        }
    }

    /**
     * Looks the row up by guid because the list may have changed since the fling chose it. A guid
     * that is not found gives a negative position, and nothing is selected.
     */
    public final void scrollAndSelectItem(EffectItem.BaseEffectItem item) {
        currentPosition = adapter.findEffectPosition(item.getGuid());
        if (currentPosition >= 0) {
            selectPosition(currentPosition, true);
        }
    }

    /**
     * Acts only while the activity is alive and has an intent.
     */
    public final void removeTryEffectExtra() {
        if (ConditionalGuards.isActivityAlive(getActivity())) {
            Intent intent = getActivity().getIntent();
            if (null != intent) {
                intent.removeExtra("TRY_EFFECT_PACK");
            }
        }
    }

    /**
     * getPanelHeight returns 0, so the controller is always told a height of 0.
     */
    public void notifyFilterChanged() {
        if (cameraController != null) {
            cameraController.onHeightChanged(getPanelHeight());
        }
    }

    /**
     * Runs on a worker thread for the paging loader and builds the guid-to-item map through
     * EditEffectPanel.buildItemMap, reading from the adapter.
     */
    @NonNull
    @WorkerThread
    @Override
    public Map<String, EffectItem.BaseEffectItem> load(List<String> guids) {
        return EditEffectPanel.buildItemMap(guids, adapter);
    }

    @Override
    public void onPageLoaded(Map<String, EffectItem.BaseEffectItem> data) {
        Log.debug(TAG, "onPageLoaded");
    }

    /**
     * Completes an applier submitted to the camera controller. Every use in this class passes
     * false, so a successful apply hides the grid and refreshes the view; a failure is only
     * logged.
     */
    public static final class EffectAppliedCallback extends TaskCallback<ApplyEffectCtrl.Applier> {
        public final CameraViewBase panel;
        public final boolean isPreview;

        public EffectAppliedCallback(final CameraViewBase view, boolean fromBrowsing) {
            this.panel = view;
            this.isPreview = fromBrowsing;
        }

        @Override
        public void onSuccess(final ApplyEffectCtrl.Applier setting) {
            panel.setGridVisible(isPreview);
            panel.refreshView();
        }

        @Override
        public void onFailure(Throwable t) {
            Log.errorWithThrowable(TAG, "EffectAppliedCallback onFailure", t);
        }
    }

    /**
     * Base for colour-effect appliers. Subclasses supply applyFilter, which sets or clears the
     * live filter's effect, and apply() wraps it with the feature and mode switches. Callers pass
     * their fromBrowsing value, or false, as the third argument.
     */
    public abstract static class ColorEffectApplier implements ApplyEffectCtrl.Applier {

        public final CLMakeupLiveFilter filter;
        public final boolean isEnabled;
        public final boolean resetOnClear;

        public ColorEffectApplier(CLMakeupLiveFilter filter, boolean isEnabled, boolean resetOnClear) {
            this.filter = filter;
            this.isEnabled = isEnabled;
            this.resetOnClear = resetOnClear;
        }

        @Override
        public final boolean isActive() {
            return isEnabled;
        }

        /** A colour effect sets the camera filter; it leaves no look payload behind. */
        @Nullable
        @Override
        public final YMKPrimitiveData.Payload2 getResult() {
            return null;
        }

        @Override
        @Nullable
        public final YMKPrimitiveData.SourceType getSourceType() {
            return null;
        }

        @Override
        public final void apply() {
            // applyFilter runs first, so any payload it stores is in place before the mode is
            // activated or deactivated.
            applyFilter();
            if (isEnabled) {
                filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.COLOR, true);
                LiveSettingCtrl.getCurrent().activate(BeautyMode.COLOR_EFFECT);
                // When resetOnClear is false, the live setting's source type, file name and
                // sticker template are reset and the setting is marked ready; when it is true they
                // are left untouched.
                if (!resetOnClear) {
                    LiveSettingCtrl.getCurrent().setSourceType(YMKPrimitiveData.SourceType.DEFAULT);
                    LiveSettingCtrl.getCurrent().setReady(true);
                    LiveSettingCtrl.getCurrent().setFileName(null);
                    LiveSettingCtrl.getCurrent().setStickerTemplate(null);
                }
                sendTryoutEvent();
            } else {
                filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.COLOR, false);
                LiveSettingCtrl.getCurrent().deactivate(BeautyMode.COLOR_EFFECT);
            }
        }

        public abstract void applyFilter();
    }

    /**
     * The value stored as the COLOR_EFFECT payload. pack and item are checked for null at
     * construction, and intensity stays mutable so a saved intensity can replace the default.
     */
    public static final class EffectSelection {
        public int intensity;
        @NonNull
        public final EffectPackInfo pack;
        @NonNull
        public final EffectPackItemInfo item;

        public EffectSelection(@NonNull EffectPackInfo pack, @NonNull EffectPackItemInfo itemInfo, int intensity) {
            this.pack = Objects.requireNonNull(pack);
            this.item = Objects.requireNonNull(itemInfo);
            setIntensity(intensity);
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }
    }

    /**
     * Tells a tap from a long press on effect rows by how long the press lasts. A press shorter
     * than 250 ms is a tap and goes to selectItemOnTap; a longer hold lets LongPressRunnable run.
     * The last event and its position are kept for that runnable.
     */
    public static class EffectTouchListener implements EffectAdapter.TouchListener {
        private final long holdDelay = 250;
        private final LiveLookEffectPanel panel;

        private int pendingPosition = -1;
        private final Runnable r;
        private long downTime;
        private MotionEvent lastEvent;

        public EffectTouchListener(LiveLookEffectPanel panel) {
            this.panel = panel;
            this.r = new LongPressRunnable(this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event, int position) {
            lastEvent = event;
            pendingPosition = position;

            // Returning true for the down event keeps the later events of the gesture coming to
            // this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
                view.postDelayed(r, holdDelay);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                long clickDuration = System.currentTimeMillis() - downTime;
                // An up at 249 ms counts as a tap and cancels the pending long press; at 250 ms or
                // later this branch does nothing.
                if (clickDuration < holdDelay) {
                    view.removeCallbacks(r);
                    panel.selectItemOnTap(position, panel.adapter.getItemAt(position));
                }
            } else if (!isWithinBounds(view, event.getX(), event.getY(), ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
                // Any other event that leaves the row by more than the touch slop cancels the long
                // press.
                view.removeCallbacks(r);
            }
            return false;
        }

        /**
         * Coordinates are relative to the view, so its width is right minus left. With a width of
         * 100 and a slop of 8 pixels, x from -8 up to but not including 108 counts as inside.
         */
        private boolean isWithinBounds(View view, float x, float y, float slopPixels) {
            return x >= -slopPixels && y >= -slopPixels &&
                    x < view.getRight() - view.getLeft() + slopPixels &&
                    y < view.getBottom() - view.getTop() + slopPixels;
        }

        class LongPressRunnable implements Runnable {
            private final EffectTouchListener listener;

            LongPressRunnable(EffectTouchListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // Only downloadable rows react to a long press.
                if (!hasPlayableItem()) {
                    return;
                }

                EffectItem.BaseEffectItem item = listener.panel.adapter.getItemAt(pendingPosition);

                if (pendingPosition != -1 && null != item
                        && ConditionalGuards.isActivityAlive(listener.panel.getActivity())
                        && ConditionalGuards.isFragmentAdded(listener.panel)) {
                    Activity activity = listener.panel.getActivity();
                    // A synthetic up is sent to the activity to end the current gesture, and a
                    // synthetic down at the same point is sent afterwards, with the menu request
                    // in between.
                    activity.dispatchTouchEvent(MotionEvent.obtain(lastEvent.getDownTime(),
                            lastEvent.getEventTime(),
                            MotionEvent.ACTION_UP,
                            lastEvent.getX(),
                            lastEvent.getY(),
                            lastEvent.getMetaState()));

                    // The favourite menu is offered only for downloadable packs that are not built
                    // in, and only when the user has purchased or the pack is free.
                    if (item.isDownloadable() && item.getType() != EffectItem.Type.BUILD_IN
                            && item.isPack() && (IAPInfo.getInstance().hasPurchased() || item.getType() == EffectItem.Type.FREE)) {
                        showApplyConfirm(64, item);
                    }

                    activity.dispatchTouchEvent(MotionEvent.obtain(lastEvent.getDownTime(),
                            lastEvent.getEventTime(),
                            MotionEvent.ACTION_DOWN,
                            lastEvent.getX(),
                            lastEvent.getY(),
                            lastEvent.getMetaState()));
                }
            }

            private boolean hasPlayableItem() {
                if (pendingPosition >= 0) {
                    EffectItem.BaseEffectItem item = listener.panel.adapter.getItemAt(pendingPosition);
                    if (item != null && item.isDownloadable()) {
                        return true;
                    }
                }

                return false;
            }

            /**
             * Passes pos unchanged to the camera controller's favourite menu, with
             * DeletePackCallback as the listener and NoOpCallback as the task. Nothing happens
             * unless the controller is a CameraCtrl.
             */
            private void showApplyConfirm(int pos, EffectItem item) {
                if (listener.panel.cameraController instanceof CameraCtrl) {
                    ((CameraCtrl) listener.panel.cameraController).setupFavoriteMenu(false, pos, new DeletePackCallback(this, item), new NoOpCallback(this));
                }
            }
        }

        /**
         * A task that does nothing, given to the menu as its second callback.
         */
        class NoOpCallback implements CameraTask {
            private final LongPressRunnable r;

            public NoOpCallback(LongPressRunnable longPressRunnable) {
                this.r = longPressRunnable;
            }

            @Override
            public void execute() {
            }
        }

        /**
         * Deletes a pack once the camera reports ready. It loads the pack's item guids, asks for
         * confirmation when there are any, deletes on the database scheduler and reloads the pack
         * order. If the deleted pack held the stored selection, it then parks
         * default_original_looks.
         */
        class DeletePackCallback implements CameraStateListener {
            private final LongPressRunnable r;
            private final EffectItem item;

            DeletePackCallback(LongPressRunnable longPressRunnable, EffectItem item) {
                this.r = longPressRunnable;
                this.item = item;
            }

            @Override
            public void onCameraReady() {
                // Only pack rows can be deleted; any other item is ignored.
                if (item instanceof EffectItem.EffectPackItem) {
                    final String packGuid = ((EffectItem.EffectPackItem) item).guid;
                    r.listener.panel.addDisposable(PanelDataCenter.loadListAsync(packGuid)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(items -> confirmDelete(packGuid, items), ErrorHandler.DEFAULT));
                }
            }

            private void confirmDelete(String packGuid, List<String> items) {
                // When the activity is gone or the pack has no items, no dialog is shown and the
                // pack is deleted at once with an empty item list.
                if (!ConditionalGuards.isActivityAlive(r.listener.panel.getActivity()) ||
                        CollectionUtils.isCollectionEmpty(items)) {

                    deletePackAsync(packGuid, Collections.emptyList());
                    return;
                }
                // Confirming deletes the pack with its item list; the negative button only closes
                // the dialog.
                new AlertDialog.ThemedBuilder(r.listener.panel.getActivity())
                        .setNoTitleStyle()
                        .setMessage(R.string.beautifier_download_delete_warning)
                        .setPositiveButton(R.string.btn_yes, (dialog, which) -> onDeleteConfirmed(packGuid, items, dialog, which)).setNegativeButton(R.string.btn_no, null)
                        .show();
            }

            private void onDeleteConfirmed(String pack, List<String> items, DialogInterface dialog,
                                           int which) {
                deletePackAsync(pack, items);
            }

            private void deletePackAsync(String packGuid, List<String> items) {
                // The delete runs on the database scheduler, the adapter reloads the pack order
                // afterwards, and only then is the selection checked.
                r.listener.panel.addDisposable(Completable.fromRunnable(() -> deletePack(packGuid, items))
                        .subscribeOn(DatabaseHelper.DB_SCHEDULER)
                        .andThen(r.listener.panel.adapter.subscribePackOrder())
                        .subscribe(()->clearSelectionIfPack(packGuid), ErrorHandler.DEFAULT));
            }

            /**
             * Compares the pack with the stored selection, which still names the deleted pack at
             * this point. The third flag, true, matches the fallback that
             * loadSelectedPackSelection uses.
             */
            private void clearSelectionIfPack(String packGuid) {
                Pair<EffectPackInfo, EffectPackItemInfo> effectItem = r.listener.panel.getSelectedEffect();
                if (effectItem != null && TextUtils.equals(packGuid, effectItem.first.guid)) {
                    r.listener.panel.pendingSelection = new EditEffectPanel.ExpandState("default_original_looks", null, true);
                }
            }

            @Override
            public void onCameraClosed() {
                // no-op
            }

            @Override
            public void onCameraError() {
                // no-op
            }


            /**
             * Removes the pack and its templates, then records the pack through
             * PreferenceHelper.addHatedEffectPack.
             */
            private void deletePack(String pack, List<String> items) {
                PanelDataCenter.deleteEffectsAndTemplates(Collections.singletonList(pack), items);
                PreferenceHelper.addHatedEffectPack(pack);
            }

        }

    }

    /**
     * Always returns 0; notifyFilterChanged reports this value.
     */
    public float getPanelHeight() {
        return 0.0f;
    }

    /**
     * Returns null before onActivityCreated.
     */
    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * Returns 100 whatever the template format.
     */
    public static int defaultIntensity(int templateFormat) {
        return 100;
    }

    /**
     * Restyles an existing button at once; a button created later is styled from this field in
     * setupViews.
     */
    public void setButtonEnabled(boolean enabled) {
        this.buttonEnabled = enabled;
        if (moreButton != null) {
            styleMoreButton(moreButton);
        }
    }

    /**
     * Selects the wanted item only after the expand animation. The chain posts to the
     * RecyclerView, registers an animation listener there, and then posts again to run
     * selectPackItem.
     */
    public final void animatePackUpdate(@Nullable String itemGuid, boolean needToApply) {
        RotatingItemAnimator itemAnimator = (RotatingItemAnimator) recyclerView.getItemAnimator();
        recyclerView.post(() -> runAfterAnimation(itemAnimator, itemGuid, needToApply));
    }

    public final void runAfterAnimation(RotatingItemAnimator itemAnimator, String guid, boolean needToApply) {
        if (itemAnimator != null) {
            itemAnimator.addAnimationListener(() -> postSelectPack(guid, needToApply));
        }
    }

    public final void postSelectPack(final String selectedPack, final boolean needToApply) {
        recyclerView.post(() -> selectPackItem(selectedPack, needToApply));
    }

    /**
     * An empty guid just rebinds every row. Otherwise the row is looked up by guid, scrolled to
     * only when it is not horizontally on screen, and selected, and it is applied when needToApply
     * is set.
     */
    public final void selectPackItem(final String selectedPack, final boolean needToApply) {
        if (!TextUtils.isEmpty(selectedPack)) {
            int selectPosition = adapter.findEffectPosition(selectedPack);
            final EffectItem.BaseEffectItem item = adapter.getItemAt(selectPosition);
            boolean lookup = !ScrollUtils.isPositionHorizontallyShown(recyclerView, selectPosition);
            selectPosition(selectPosition, lookup);
            if (needToApply && item != null) {
                onItemSelected(selectPosition, item);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public final void showLabel(CharSequence message) {
        cameraController.showMessage(message);
    }

    /**
     * Reads the stored COLOR_EFFECT payload and splits it into pack and item, or returns null when
     * no payload is stored. The cast assumes that any stored payload is an EffectSelection.
     */
    @Nullable
    public final Pair<EffectPackInfo, EffectPackItemInfo> getSelectedEffect() {
        Object filter = LiveSettingCtrl.getCurrent().getModePayload(getBeautyMode());
        if (filter != null) {
            final EffectSelection selection = (EffectSelection) filter;
            return new Pair<>(selection.pack, selection.item);
        }

        return null;
    }

    /**
     * Uses the same post, listen, post chain as animatePackUpdate, ending in
     * updateSelectionHighlight.
     */
    public final void runAfterItemAnimatorPost() {
        RotatingItemAnimator itemAnimator = (RotatingItemAnimator) recyclerView.getItemAnimator();
        recyclerView.post(() -> runAfterItemAnimator(itemAnimator));
    }

    public final void runAfterItemAnimator(RotatingItemAnimator itemAnimator) {
        if (itemAnimator != null) {
            itemAnimator.addAnimationListener(this::postRefreshSelection);
        }
    }

    public final void postRefreshSelection() {
        recyclerView.post(this::updateSelectionHighlight);
    }

    /**
     * With no stored payload, row 0 is highlighted; otherwise the row of the stored item is. If
     * isValidPosition rejects that position, every row is rebound instead.
     */
    public final void updateSelectionHighlight() {
        int selectedPos = 0;
        Object modePayload = LiveSettingCtrl.getCurrent().getModePayload(getBeautyMode());
        if (modePayload != null) {
            EffectSelection selection = (EffectSelection) modePayload;
            selectedPos = adapter.findEffectPosition(selection.item.guid);
        }
        if (adapter.isValidPosition(selectedPos)) {
            adapter.selectPosition(selectedPos);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An enabled button shows at full opacity; a disabled one shows at 0.3 and does not respond.
     * The red dot shows until the HAS_SET_SEEN_LIVE_EFFECT_RED_ICON preference is set, and after
     * that it follows NoticeActivityHelper.hasNewItem for MakeupCategory.
     */
    public final void styleMoreButton(@NonNull MoreButton button) {
        if (buttonEnabled) {
            button.setAlpha(1.0f);
            button.setEnabled(true);
        } else {
            button.setAlpha(0.3f);
            button.setEnabled(false);
        }
        if (!PreferenceHelper.readBoolean("HAS_SET_SEEN_LIVE_EFFECT_RED_ICON", false)) {
            button.setRedDotVisible(true);
        } else {
            button.setRedDotVisible(NoticeActivityHelper.hasNewItem("MakeupCategory", 1420059));
        }
    }

    /**
     * Does what resetAdapterState does, and also calls resetEffectCallbacks, which clears the file
     * name and sticker template, gives the overlay a null pipeline and clears the extra event
     * info.
     */
    public final void resetAndClearFilter() {
        adapter.collapseAll();
        adapter.resetSelection();
        resetEffectCallbacks();
    }

    /**
     * Collapses every pack and clears the selection without touching the camera effect.
     */
    public final void resetAdapterState() {
        adapter.collapseAll();
        adapter.resetSelection();
    }

    public void hideMoreButton() {
        View view = moreButton;
        if (null != view) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Clamps a negative position to 0, so a guid that was not found scrolls to the first row, and
     * leaves a small dimension-based offset before the row. Assumes the layout manager is a
     * LinearLayoutManager.
     */
    private void scrollToPosition(int position) {
        if (null != recyclerView && null != recyclerView.getLayoutManager()) {
            ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(Math.max(position, 0), ResourceUtils.getDimensionPixels(R.dimen.t2dp));
        }
    }

    /**
     * Steps from startIndex by step (1 or -1) and recurses past rows a fling cannot land on: null
     * rows, dividers, premium or free rows that are not packs, and expanded packs. Going below 0
     * wraps to the last row, which is then checked; going past the end returns 0 without a check.
     * With 5 rows, start 4 and step 1 give 0, while start 0 and step -1 check row 4.
     */
    public final int findSelectableIndex(int startIndex, int step) {
        int position = startIndex + step;
        if (position < 0) {
            position = adapter.getItemCount() - 1;
        } else if (position >= adapter.getItemCount()) {
            return 0;
        }

        EffectItem.BaseEffectItem item = adapter.getItemAt(position);
        return (null == item ||
                item.getType() == EffectItem.Type.DIVIDER ||
                (item.getType() == EffectItem.Type.PREMIUM && !item.isPack()) ||
                (item.getType() == EffectItem.Type.FREE && !item.isPack()) ||
                (item instanceof EffectItem.EffectPackItem && ((EffectItem.EffectPackItem) item).isExpanded())) ?
                findSelectableIndex(position, step) :
                position;
    }

    /**
     * Scans the pack's sub item list for an entry whose isPack() is true and whose type is not
     * DIVIDER; LEFT takes the first match and RIGHT the last. The result is currentPosition plus
     * the match's 1-based index. With three entries where only the second and third match, LEFT
     * gives currentPosition + 2 and RIGHT gives currentPosition + 3. With no match,
     * currentPosition is returned.
     */
    public final int findNextSelectablePosition(final EffectItem.EffectPackItem item, FlingGestureListener.Direction direction) {
        List<EffectItem.BaseEffectItem> list = item.getSubItems();
        int position = currentPosition;
        if (direction == FlingGestureListener.Direction.LEFT) {
            for (int i = 1; i <= list.size(); ++i) {
                EffectItem.BaseEffectItem next = list.get(i - 1);
                if (next.isPack()) {
                    if (next.getType() != EffectItem.Type.DIVIDER) {
                        position += i;
                        break;
                    }
                }
            }
        } else if (direction == FlingGestureListener.Direction.RIGHT) {
            for (int i = list.size(); i > 0; --i) {
                EffectItem.BaseEffectItem left = list.get(i - 1);
                if (left.isPack()) {
                    if (left.getType() != EffectItem.Type.DIVIDER) {
                        position += i;
                        break;
                    }
                }
            }
        }

        return position;
    }

    private void setCurrentIndex(int index) {
        currentPosition = index;
    }

    /**
     * Returns the mode-name prefix for four fixed pack guids and null for any other pack.
     */
    @Nullable
    public static String modePrefix(String pack) {
        switch (pack) {
            case "f664950e-fb02-435d-b020-4a5802bf87e4":
                return "FOOD";
            case "88b51126-a7e6-4caa-87d8-998d56a60776":
                return "ARTISTIC";
            case "c772069b-c9b6-4bff-acb3-89ef271eb5fe":
                return "SCENERY";
            case "6dbc84cd-2f68-4f57-90e0-3a620835a667":
                return "PORTRAIT";
            default:
                return null;
        }
    }

    /**
     * Keeps a given mode name only when it names a known mode whose part before the first
     * underscore equals the pack's prefix from modePrefix; otherwise the pack's fixed default mode
     * is returned. For the pack with prefix FOOD, flavorful upper-cases to FLAVORFUL, finds
     * FOOD_FLAVORFUL and is kept. A mode with another prefix falls through to the default.
     */
    @Nullable
    @WorkerThread
    public static IBeautyFilter2.EffectMode resolveEffectMode(String pack, @Nullable String modeName) {
        if (pack == null) {
            return null;
        }
        // If that mode exists, return it. Otherwise fall through and use
        // a mode inferred from the effect pack.
        if (!StringUtils.isEmpty(modeName)) {
            IBeautyFilter2.EffectMode resultMode = EFFECT_MODES.get(modeName.toUpperCase());
            if (resultMode != null && resultMode.name().substring(0, resultMode.name().indexOf('_')).equals(modePrefix(pack))) {
                return resultMode;
            }
        }

        switch (pack) {
            case "f664950e-fb02-435d-b020-4a5802bf87e4":
                return IBeautyFilter2.EffectMode.FOOD_FLAVORFUL;
            case "88b51126-a7e6-4caa-87d8-998d56a60776":
                return IBeautyFilter2.EffectMode.ARTISTIC_TRENDY;
            case "c772069b-c9b6-4bff-acb3-89ef271eb5fe":
                return IBeautyFilter2.EffectMode.SCENERY_FILM;
            case "6dbc84cd-2f68-4f57-90e0-3a620835a667":
                return IBeautyFilter2.EffectMode.PORTRAIT_NATURAL;
            default:
                return null;
        }
    }

    /**
     * Turns saved effects into an applier on a worker thread, because findColorEffect queries the
     * database. Format 1 gets a colour applier, which can be null when its mode cannot be
     * resolved. Format 2 starts its own pipeline load and apply and returns null, leaving the
     * caller nothing to submit. No colour effect, or any other format, gives the clear applier.
     */
    @Nullable
    @WorkerThread
    public static ApplyEffectCtrl.Applier resolveEffectConfiguration(List<YMKPrimitiveData.Effect> savedEffects,
                                                                     CameraViewBase view, boolean fromBrowsing) {
        EffectSelection selection = findColorEffect(savedEffects);
        if (null != selection) {
            if (selection.item.templateFormat == 1)
                return createColorEffectConfiguration(selection, view, fromBrowsing);
            if (selection.item.templateFormat == 2) {
                loadAndApplyEffect(selection.pack, selection.item, view, true, selection.intensity)
                        .subscribe(() -> { }, ConsumerFactory.create());
                return null;
            }
        }
        return createClearEffectCallback(view.getCameraController().getLiveCtrl().getFilter());
    }

    /**
     * First passes a null pipeline to the preview overlay, then submits an applier to the camera
     * controller: the clear applier for a null selection, otherwise one that sets the item's mode.
     * The mode name has to match an enum constant exactly; an unknown or null name is logged and
     * nothing is submitted. An intensity of 0 is applied as 100.
     */
    public static void applyColorEffect(@Nullable final EffectSelection selection, CameraViewBase cameraController, boolean fromBrowsing) {
        flushGlQueue(cameraController);

        // detect effect & set mode
        CLMakeupLiveFilter filter = cameraController.getCameraController().getLiveCtrl().getFilter();
        if (null == selection) {
            FutureUtils.addCallback(cameraController.getCameraController().submit(createClearEffectCallback(filter)), new EffectAppliedCallback(cameraController, false));
        } else {
            String modeName = selection.item.getEngineData().effectMode;
            IBeautyFilter2.EffectMode mode;
            try {
                mode = IBeautyFilter2.EffectMode.valueOf(modeName);
            } catch (Throwable ignore) {
                Log.error(TAG, "[applyEffect] unknown effect mode=" + modeName);
                return;
            }
            FutureUtils.addCallback(cameraController.getCameraController().submit(new ColorEffectApplier(filter, true, fromBrowsing) {
                @Override
                public void applyFilter() {
                    filter.setEffect(true, mode, PfCommon.getContext().getAssets());
                    filter.applyEffect(true, mode, PfCommon.getContext().getAssets(), selection.intensity != 0 ? selection.intensity : 100);

                    // The payload is stored inside applyFilter, so it is set only when the
                    // controller runs the applier.
                    LiveSettingCtrl.getCurrent().putModePayload(BeautyMode.COLOR_EFFECT, selection);
                }
            }), new EffectAppliedCallback(cameraController, false));
        }
    }


    /**
     * Unlike applyColorEffect, this upper-cases the mode name and looks it up in EFFECT_MODES, so
     * a suffix such as FLAVORFUL also resolves. An unknown name on a non-built-in pack returns
     * null, meaning no applier. On a built-in pack, resolveEffectMode supplies the pack's mode,
     * and if even that fails the clear applier is returned. The stored intensity is passed as it
     * is, 0 included.
     */
    @Nullable
    public static ApplyEffectCtrl.Applier createColorEffectConfiguration(@Nullable final EffectSelection selection, @NonNull CameraViewBase cameraController,
                                                                         boolean fromBrowsing) {
        CLMakeupLiveFilter filter = cameraController.getCameraController().getLiveCtrl().getFilter();
        if (null == selection) {
            return createClearEffectCallback(filter);
        }

        String modeName = selection.item.getEngineData().effectMode;
        IBeautyFilter2.EffectMode mode = !StringUtils.isEmpty(modeName)
                ? EFFECT_MODES.get(modeName.toUpperCase())
                : null;
        if (null == mode) {
            String pack = selection.pack.guid;
            if (!EffectPackOrderUnit.BUILT_IN_PACKS.contains(pack)) {
                Log.error(TAG, "[getColorEffectConfiguration] Unknown effect mode='" + modeName + "' for non-built-in pack=" + pack);
                return null;
            }
            mode = resolveEffectMode(pack, modeName);
            if (mode == null) {
                Log.error(TAG, "[getColorEffectConfiguration] Could not derive effect mode for built-in pack=" + pack);
                return createClearEffectCallback(filter);
            }
            Log.warn(TAG, "[getColorEffectConfiguration] Using fallback effect mode for built-in pack. packGuid=" + pack
                    + ", originalMode=" + modeName + ", fallback=" + mode.name());
        }

        IBeautyFilter2.EffectMode finalMode = mode;
        return new ColorEffectApplier(filter, true, fromBrowsing) {
            @Override
            public void applyFilter() {
                filter.setEffect(true, finalMode, PfCommon.getContext().getAssets());
                filter.applyEffect(true, finalMode, PfCommon.getContext().getAssets(), selection.intensity);
                LiveSettingCtrl.getCurrent().putModePayload(BeautyMode.COLOR_EFFECT, selection);
            }
        };
    }

    /**
     * Only the first COLOR_EFFECT entry is used, and the assertion rejects calls from other
     * threads. Returns null when the list has no such entry.
     */
    @Nullable
    @WorkerThread
    public static EffectSelection findColorEffect(List<YMKPrimitiveData.Effect> savedEffects) {
        ThreadChecks.assertWorkerThread();
        for (YMKPrimitiveData.Effect effect : savedEffects) {
            if (effect.getBeautyMode() == BeautyMode.COLOR_EFFECT) {
                return loadColorEffect(effect);
            }
        }
        return null;
    }

    /**
     * Looks the pack and item up by guid in the database and falls back to SelfieEffectLookup when
     * either is missing. Intensity starts at defaultIntensity, 100, and is replaced by the saved
     * value when that value is above -1. A saved -1 gives 100, a saved 40 gives 40, and a saved 0
     * stays 0. Returns null when there is no database, or when the fallback lacks the pack or the
     * item.
     */
    @WorkerThread
    public static EffectSelection loadColorEffect(YMKPrimitiveData.Effect effect) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();

        if (null == db) {
            return null;
        }
        List<EffectPackInfo> packs = EffectPackInfoDao.INSTANCE.getByGuids(db, Collections.singleton(effect.getExtras().getPackGuid()));
        List<EffectPackItemInfo> items = EffectPackItemInfoDao.INSTANCE.getByItemGuids(DatabaseHelper.getDatabase(), Collections.singleton(effect.getExtras().getItemGuid()));

        if (CollectionUtils.isCollectionEmpty(packs) || CollectionUtils.isCollectionEmpty(items)) {
            Pair<EffectPackInfo, EffectPackItemInfo> lookup = SelfieEffectLookup.findEffectByGuid(effect.getExtras().getPackGuid(), effect.getExtras().getItemGuid());
            if (lookup.first == null || lookup.second == null) {
                return null;
            }
            EffectSelection selection = new EffectSelection(lookup.first, lookup.second, defaultIntensity(lookup.second.templateFormat));
            if (effect.getExtras().getIntensity() > -1) {
                selection.setIntensity(effect.getExtras().getIntensity());
            }
            return selection;
        }
        EffectSelection selection = new EffectSelection(packs.get(0), items.get(0), defaultIntensity(items.get(0).templateFormat));
        if (effect.getExtras().getIntensity() > -1) {
            selection.setIntensity(effect.getExtras().getIntensity());
        }
        return selection;
    }

    public static void logError(Throwable e) {
        Log.errorWithThrowable(TAG, "failed", e);
    }

    /**
     * Queues the runnable on the camera view's event queue; flushGlQueue uses it as the overlay's
     * delegate.
     */
    public static void queueOnGlThread(@NonNull final CameraViewBase baseCam, final Runnable r) {
        baseCam.getCameraController().getCameraView().queueEvent(r);
    }

    /**
     * Queues the same way as queueOnGlThread; applyEffectPackItem uses this one.
     */
    public static void queueOnGlThreadAlt(@NonNull final CameraViewBase baseCam, final Runnable r) {
        baseCam.getCameraController().getCameraView().queueEvent(r);
    }

    /**
     * Does nothing without a preview overlay. Otherwise the overlay gets a null pipeline and a
     * delegate that queues its work on the camera view.
     */
    public static void flushGlQueue(@NonNull final CameraViewBase view) {
        final VideoFrameFilter overlay = view.getPreviewOverlay();
        if (null == overlay) {
            return;
        }
        overlay.setDelegateAsync(r -> queueOnGlThread(view, r), null);
    }

    /**
     * The pipeline is built on an I/O thread, and the result is applied on the main thread through
     * applyEffectPackItem.
     */
    public static Completable loadAndApplyEffect(final EffectPackInfo pack, final EffectPackItemInfo itemInfo, final CameraViewBase cameraView, final boolean fromBrowsing, final int intensity) {
        return Single.fromCallable(() -> createAdvanceFilter(itemInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(filter -> applyEffectPackItem(cameraView, intensity, pack, itemInfo, fromBrowsing, filter));
    }

    public static BeautyPipeline createAdvanceFilter(EffectPackItemInfo itemInfo) {
        return EffectPackItemTransformer.createEffect(itemInfo, IAdvanceEffect.AdvanceEffectType.ADVANCE_LIVE, true);
    }

    /**
     * A missing overlay or pipeline ends with no change. Otherwise the pipeline's mix is the
     * intensity divided by 100 (100 gives 1.0, 40 gives 0.4), the live filter's colour effect is
     * switched off, and the pipeline goes to the overlay. The selection is then stored and the
     * mode activated; outside browsing, the source type, file name and sticker template are reset
     * and the setting is marked ready.
     */
    public static CompletableSource applyEffectPackItem(final CameraViewBase fragment, final int intensity, final EffectPackInfo pack, final EffectPackItemInfo itemInfo, final boolean fromBrowsing, final BeautyPipeline filter) {
        VideoFrameFilter videoFilter = fragment.getPreviewOverlay();
        if (null == videoFilter || null == filter) {
            return Completable.complete();
        }
        filter.setMixture(intensity / 100.f);

        CLMakeupLiveFilter beautyFilter = fragment.getCameraController().getLiveCtrl().getFilter();
        beautyFilter.setEffect(false, /*mode=*/null, /*assetsManager=*/null);
        videoFilter.setDelegateAsync(r -> queueOnGlThreadAlt(fragment, r), filter);

        // save setting
        LiveSettingCtrl.getCurrent().putModePayload(BeautyMode.COLOR_EFFECT, new EffectSelection(pack, itemInfo, intensity));
        LiveSettingCtrl.getCurrent().activate(BeautyMode.COLOR_EFFECT);
        if (!fromBrowsing) {
            LiveSettingCtrl.getCurrent().setSourceType(YMKPrimitiveData.SourceType.DEFAULT);
            LiveSettingCtrl.getCurrent().setFileName(null);
            LiveSettingCtrl.getCurrent().setStickerTemplate(null);
            LiveSettingCtrl.getCurrent().setReady(true);
        }

        // The grid shows when the bit with value 4 in the pack's supportedTypes is clear, and is
        // hidden when that bit is set.
        boolean enableGrid = (pack.supportedTypes & 4) <= 0;
        fragment.setGridVisible(enableGrid);

        return Completable.complete();
    }

    /**
     * The store URL points at the effects category, with livecam_effect as its source.
     */
    private Intent buildIapWebStoreIntent() {
        Log.debug(TAG, "startIAPWebViewActivity");
        String url = IAPWebStoreHelper.buildCategoryUrl(CategoryType.EFFECTS.categoryName, "livecam_effect");
        return IntentLauncher.buildBackTargetIntent(requireActivity(), url, false);
    }

    /**
     * Casts cameraController to CameraCtrl for flushGlQueue.
     */
    private void resetEffectCallbacks() {
        LiveSettingCtrl.getCurrent().setFileName(null);
        LiveSettingCtrl.getCurrent().setStickerTemplate(null);
        flushGlQueue((CameraCtrl) cameraController);
        EventHelper.setExtraInfo(null);
    }

    /**
     * Builds and sends the events on the event scheduler rather than the caller's thread; errors
     * go to ErrorLogger.
     */
    private static void sendTryoutEvent() {
        Single.fromCallable(LiveLookEffectPanel::createTryoutEvent).subscribeOn(CLFlurryAgentHelper.EVENT_SCHEDULER).subscribe(ErrorLogger.create());
    }

    /**
     * Sends a tryout event for the Effect feature on the live camera page, carrying the current
     * colour-effect state, then sends a feature event with the LiveCam source. Returns the first
     * event.
     */
    public static YMKTryoutEvent createTryoutEvent() {
        YMKFeatures.EventFeature feature = YMKFeatures.EventFeature.Effect;
        YMKTryoutEvent event = new YMKTryoutEvent(feature, YMKTryoutEvent.Page.LIVE_CAM);
        YMKApplyBaseEvent.logSingleFeature(feature, MakeupStateFactory.createColorEffect(), event);
        event.build().send();
        new YMKTryoutFeatureEvent.FeatureEventBuilder(YMKTryoutFeatureEvent.getFeatureName(feature))
                .setSource(YMKTryoutFeatureEvent.TryOutSource.LiveCam)
                .send();
        return event;
    }
}
