/*
 * Backs a horizontal picker of makeup looks: the RecyclerView items are the concatenation of
 * frontSpecialLooks, deletableLooks and defaultLooks, in that order, and getItem, getItemCount and
 * getAllLooks all rely on it. Loading starts in reloadLooks, which builds a LoadState and queues
 * PrepareLooksTask (or PrepareLiveLooksTask) on the single-thread EXECUTOR. That task shows a
 * first page of at most four looks and then queues FinishLoadTask on the same executor, which
 * appends the rest and fires onLoadFinish. A LookMode decides which guids each stage queries, and
 * latestLoadState lets a superseded load stop after its first stage. LookItem and its subclasses
 * bind each row, including download progress tracked through downloadingLooks and the pending-guid
 * set.
 */
package looks;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.galtara.NoticeActivityHelper;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelAdUnitItem;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelRepository;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.LookDownloadUtils;
import com.torletro.youcammakeup.utility.SoftInputUtils;
import com.torletro.youcammakeup.utility.iap.CollectionDownloader;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.debug.NotAnError;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.KeyValue;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewThrottler2;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;

import com.pf.common.rx.ErrorHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;

import app.eventtemplate.EventTemplate;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;

import app.multilayer.DatabaseHelper;
import app.multilayer.ImageBufferCallback;

import org.json.JSONException;

import threading.NamedThreadFactory;
import threading.ThreadPool;

/**
 * Built over an empty FlexibleAdapter list; rows are pushed in with updateDataSet(getAllLooks()),
 * while getItem and getItemCount are overridden to read the three lists directly.
 */
public class LooksImageAdapter<T  extends  LooksImageAdapter.LookItem> extends FlexibleAdapter<LooksImageAdapter.LookItem> {
    /**
     * Holds one worker thread, so tasks run in the order they are queued: a FinishLoadTask queued
     * from onPostExecute runs only after every task queued before it, including a newer
     * PrepareLooksTask.
     */
    public static final ExecutorService EXECUTOR = ThreadPool.newFixedThreadPool(1, NamedThreadFactory.namedCounting("LOOKS_IMAGE_ADAPTER_EXECUTOR"));

    /**
     * Mode names ALL and EDIT, handed to queryLookGuids through getSupportModes by the natural and
     * costume modes.
     */
    public static List<String> SUPPORT_MODES = ImmutableList.of(PanelDataCenter.SupportMode.ALL.name(), PanelDataCenter.SupportMode.EDIT.name());

    /**
     * Filled on the main thread by loadSupportModes with the category names for the EDIT and ALL
     * modes.
     */
    public final CopyOnWriteArraySet<String> supportNormalMakeups = new CopyOnWriteArraySet<>();
    public boolean premiumMode;

    /**
     * Copy-on-write lists, because metadataCallback.onResult changes deletableLooks and localLooks
     * and only posts its notify to the main looper; readers iterate a snapshot instead of failing
     * on a concurrent change.
     */
    public final List<LooksImageAdapter.LookItem> frontSpecialLooks = new CopyOnWriteArrayList<>();
    public final List<LooksImageAdapter.LookItem> defaultLooks = new CopyOnWriteArrayList<>();
    public final List<LooksImageAdapter.LookItem> deletableLooks = new CopyOnWriteArrayList<>();
    /**
     * Downloaded looks added by metadataCallback. reloadLooks copies them into
     * LoadState.existingGuids so prefetchLooks skips them, and buildLooksPage lists them first.
     */
    public final List<LooksImageAdapter.LookItem> localLooks = new CopyOnWriteArrayList<>();
    /**
     * Enabled look guids for the ALL and EDIT modes, replaced on each load; bind shows the
     * favourite icon for a look whose guid is here.
     */
    public final List<String> pendingGuids = new CopyOnWriteArrayList<>();

    /**
     * Taken from the activity in the constructor; the loading tasks hold it only through a weak
     * reference.
     */
    public final ActivityImageLoader imageLoader;
    /**
     * Cast both to Activity and to BaseFragmentActivity in this class, so it must be an activity
     * of that type or a ClassCastException follows.
     */
    public Context context;
    /**
     * Null until setMode runs; getLookType and getToolbarLookType then report LookType.NONE and
     * loadLooks skips the mode query.
     */
    public LooksImageAdapter.LookMode currentMode;

    /**
     * -1 means nothing is selected; setMode resets it to -1 before reloading.
     */
    public int selectedPosition = -1;
    /**
     * Set to true by PrepareLiveLooksTask when the live look is shown; loadLooks then returns
     * copies of the current lists instead of querying the mode.
     */
    public boolean forceReload;
    public boolean selectionLocked;
    public boolean loadingEnabled = true;
    public boolean initialized;
    /**
     * The state created by the most recent reloadLooks; compared by identity in
     * PrepareLooksTask.onPostExecute to decide whether the second stage should still run.
     */
    private LooksImageAdapter.LoadState latestLoadState;

    /**
     * Guids whose download progress this adapter already observes, so a rebind of the same row
     * does not subscribe a second time.
     */
    public final Set<String> downloadingLooks = new HashSet<>();


    public final OnItemClickListener onClickListener;
    public final OnItemLongClickListener onLongClickListener;
    public final ViewThrottler2 clickDebouncer;
    /**
     * The default touch listener returns false, so touches are not consumed.
     */
    public OnItemTouchListener touchListener = OnItemTouchListener.NO_OP;
    public LooksImageAdapter.LoadListener loadListener;
    public final RecyclerView recyclerView;

    /**
     * Carries one reload's data from the worker thread to onPostExecute and from the first stage
     * to FinishLoadTask; each reloadLooks makes a fresh instance.
     */
    public static class LoadState {
        public LooksImageAdapter.LookMode mode;
        public LooksImageAdapter.LookItem originalLook;
        public LooksImageAdapter.LookItem selected;
        /**
         * Holds LookItems, a snapshot of localLooks taken by reloadLooks.
         */
        public List<LooksImageAdapter.LookItem> existingGuids = new ArrayList<>();
        /**
         * The first-page items taken from the mode's look guids.
         */
        public List<LooksImageAdapter.LookItem> loadedLooks = new ArrayList<>();
        public List<LooksImageAdapter.LookItem> deletableLooks = new ArrayList<>();
        /**
         * Look guids left over after the first page, in query order; FinishLoadTask turns them
         * into items.
         */
        public List<String> supportGuids = new ArrayList<>();
        /**
         * The first-page default items that topped the page up to pageSize.
         */
        public List<LooksImageAdapter.LookItem> defaultLooks = new ArrayList<>();
        /**
         * Items built by FinishLoadTask from defaultFonts, appended to the adapter's defaultLooks.
         */
        public List<LooksImageAdapter.LookItem> frontLooks = new ArrayList<>();
        /**
         * Default guids still to be shown after the first page.
         */
        public List<String> defaultFonts = new ArrayList<>();
        public List<String> pendingGuids = new ArrayList<>();

        public LoadState() {
        }
    }

    /**
     * Second loading stage: turns the guids the first stage left in LoadState into items on the
     * worker thread and appends them to the adapter on the main thread.
     */
    public static final class FinishLoadTask extends WeakLookTask<LooksImageAdapter.LoadState, Integer, LooksImageAdapter.LoadState> {

        public FinishLoadTask(LooksImageAdapter adapter, ActivityImageLoader imageLoader) {
            super(adapter, imageLoader);
        }

        @Override
        public LooksImageAdapter.LoadState doInBackground(LooksImageAdapter.LoadState... params) {
            LooksImageAdapter.LoadState state = params[0];


            // Each item is inserted at index 0, so the remainder ends up reversed. Example: the
            // mode returns [a,b,c,d,e,f]; prefetchLooks took f,e,d,c and left [a,b]; here a then b
            // go to the front, giving [b,a], which onPostExecute appends after the first page for
            // a final [f,e,d,c,b,a].
            for (String guid : state.supportGuids) {
                YMKPrimitiveData.Payload2 data = PanelDataCenter.getLook(guid);
                state.deletableLooks.add(0, new LooksImageAdapter.LookItem(data));
            }

            // An empty defaultLooks means the first stage took no defaults, usually because
            // downloaded looks already filled the page and defaultFonts was never queried, so the
            // full default list is fetched here; blockingGet is acceptable on the worker thread.
            if (state.defaultLooks.isEmpty()) {
                state.defaultFonts = state.mode.loadDefaultGuids().blockingGet();
            }

            // toDefaultLooks skips the guid thumb_live_1 when defaultFonts was re-queried above.
            state.frontLooks.addAll(toDefaultLooks(state.defaultFonts));

            return state;
        }

        @Override
        public void onPostExecute(LooksImageAdapter.LoadState state) {
            // The adapter may have been collected while the task waited in the queue; then nothing
            // is shown or reported.
            LooksImageAdapter<LooksImageAdapter.LookItem> adapter = adapterRef.get();

            if (adapter != null) {
                // Appended after the first page rather than replacing it.
                adapter.deletableLooks.addAll(filterVisible(state.deletableLooks));

                getDefaultLooks(adapter).addAll(filterVisible(state.frontLooks));
                // updateDataSet receives the same front, deletable, default order that getItem
                // uses.
                adapter.updateDataSet(adapter.getAllLooks());

                // initialized is set only from here, once the full list has been shown.
                callMarkInitialized(adapter);


                // Pairs with the onLoadStart that PrepareLooksTask fired after the first page.
                if (adapter.loadListener != null) {
                    adapter.loadListener.onLoadFinish();

                }

            }
        }
    }

    /** The items of a mode's default (built-in) looks, as the adapter lists them after the others. */
    public static List<LooksImageAdapter.LookItem> toDefaultLooks(List<String> defaultFonts) {
        List<LooksImageAdapter.LookItem> looks = new ArrayList<>();
        for (String guid : defaultFonts) {
            // thumb_live_1 is skipped because PrepareLooksTask shows that look at the front as
            // state.selected in natural mode; listing it here too would show it twice.
            if(guid.equals("thumb_live_1"))
                continue;
            YMKPrimitiveData.Payload2 data = PanelDataCenter.getLook(guid);
            looks.add(new LooksImageAdapter.LookItem(data));
        }
        return looks;
    }

    /**
     * Keeps the adapter and image loader only weakly, so a task waiting on the executor does not
     * keep the activity alive; every use must handle a cleared reference.
     */
    public static abstract class WeakLookTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        public final WeakReference<LooksImageAdapter<LooksImageAdapter.LookItem>> adapterRef;
        public final WeakReference<ActivityImageLoader> imageLoaderRef;

        public WeakLookTask(LooksImageAdapter adapter, ActivityImageLoader imageLoader) {
            this.adapterRef = new WeakReference(adapter);
            this.imageLoaderRef = new WeakReference<>(imageLoader);
        }
    }

    /**
     * First loading stage: builds up to pageSize items from the mode's looks, tops them up with
     * default looks, and prefetches their thumbnails before onPostExecute shows them.
     */
    public static class PrepareLooksTask extends WeakLookTask<LooksImageAdapter.LoadState, Integer, LooksImageAdapter.LoadState> {
        /**
         * The first page holds at most 4 items, counting downloaded looks and default looks
         * together.
         */
        public final int pageSize = 4;

        public PrepareLooksTask(LooksImageAdapter adapter, ActivityImageLoader imageLoader) {
            super(adapter, imageLoader);
        }

        /**
         * Decodes the thumbnail on the worker thread and stores it in the loader's cache, so the
         * first bind of that row can find it there; an empty path or a decode that yields null
         * stores nothing.
         */
        public void prefetchThumbnail(String path) {
            final ActivityImageLoader imageLoader = this.imageLoaderRef.get();

            if (imageLoader == null)
                return;

            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = imageLoader.processBitmap(path, false);

                if (bitmap != null) {
                    // The loader's image cache keeps it (ImageWorker's cache holds bitmaps by key).
                    if (imageLoader.getImageCache() != null) {
                        imageLoader.getImageCache().addBitmapToCache(path, bitmap);
                    }

                }
            }
        }

        // Takes up to a page of looks from the end of the list, leaving the rest in supportGuids.
        @WorkerThread
        public void prefetchLooks(LooksImageAdapter.LoadState state) {

            // blockingGet is fine here on the executor thread. The loop below removes from this
            // list, so a mode whose loadLookGuids emits a non-empty list must emit a mutable one.
            final List<String> fonts = state.mode.loadLookGuids().blockingGet();
            final int fontCount = fonts.size();

            // The bound is fixed before the loop. Example: 6 guids give 4 rounds that take indices
            // 5, 4, 3 and 2 and leave [0,1].
            for (int i = 0; i < Math.min(pageSize, fontCount); ++i) {
                // Each checked look is removed from the list. A look already in existingGuids
                // is not added again.
                YMKPrimitiveData.Payload2 data = PanelDataCenter.getLook(fonts.get(fonts.size() - 1));

                if (!containsLook(data, state.existingGuids)) {
                    this.prefetchThumbnail(data.getThumbnailPath());
                    state.loadedLooks.add(new LooksImageAdapter.LookItem(data));
                }
                // The guid is removed even when the look was skipped as existing, so a skipped
                // look still uses up a slot and loadedLooks can end below pageSize; the default
                // looks then fill the gap.
                fonts.remove(fonts.size() - 1);
            }

            // What is left is the front part of the query result, handed to FinishLoadTask.
            state.supportGuids = fonts;
        }

        @Override
        public LooksImageAdapter.LoadState doInBackground(LooksImageAdapter.LoadState... params) {
            LooksImageAdapter.LoadState state = params[0];

            // Built for every mode, but onPostExecute puts it at the front only in natural mode.
            state.selected = new LooksImageAdapter.LookItem(PanelDataCenter.getLook("thumb_live_1"));
            this.prefetchThumbnail(LooksImageAdapter.LookItem.lookDataOf(state.selected).getThumbnailPath());
            this.prefetchLooks(state);

            List<String> defaultFonts = new ArrayList<>();

            // Defaults top up a short page. Example: loadedLooks has 1 item, so up to 3 default
            // looks are taken from the front of the default list.
            if (state.loadedLooks.size() < pageSize) {
                defaultFonts = state.mode.loadDefaultGuids().blockingGet();
                final int fontCount = defaultFonts.size();

                for (int i = 0; i < Math.min(pageSize - state.loadedLooks.size(), fontCount); ++i) {

                    // Defaults are taken from index 0, so they keep query order, unlike downloaded
                    // looks taken from the end.
                    YMKPrimitiveData.Payload2 data = PanelDataCenter.getLook(defaultFonts.get(0));
                    this.prefetchThumbnail(data.getThumbnailPath());
                    state.defaultLooks.add(new LooksImageAdapter.LookItem(data));
                    defaultFonts.remove(0);
                }
            }

            // The rest of the defaults for FinishLoadTask. It stays an empty list when the page
            // was already full, which makes FinishLoadTask query the defaults itself.
            state.defaultFonts = defaultFonts;


            // Drops the first thumb_live_1 entry from the default page, since that look is already
            // state.selected; it still counted toward the page, so the page can show one default
            // fewer.
            for(int i=0; i<state.defaultLooks.size();i++)
            {
                if(LooksImageAdapter.LookItem.lookDataOf(state.defaultLooks.get(i)).getGuid().equals("thumb_live_1"))
                {
                    state.defaultLooks.remove(i);
                    break;
                }
            }

            // Drops the same guid from the remaining defaults before FinishLoadTask turns them
            // into items.
            for(int i=0; i<state.defaultFonts.size();i++)
            {
                if(state.defaultFonts.get(i).equals("thumb_live_1"))
                {
                    state.defaultFonts.remove(i);
                    break;
                }
            }

            // Fetched here on the worker thread; onPostExecute swaps it into the adapter's
            // pendingGuids.
            state.pendingGuids.addAll(loadSupportGuids());

            return state;
        }

        /**
         * The same query reloadPendingGuids runs: enabled look guids for the ALL and EDIT modes.
         */
        @WorkerThread
        public List<String> loadSupportGuids() {
            return PanelDataCenter.getEnabledLookGuids(ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.EDIT));
        }

        /**
         * Linear scan matching guids, so each call costs one comparison per existing look.
         */
        public boolean containsLook(YMKPrimitiveData.Payload2 data, List<LooksImageAdapter.LookItem> looks) {
            for (int i = 0; i < looks.size(); ++i) {
                if (LooksImageAdapter.LookItem.lookDataOf(looks.get(i)).getGuid().equals(data.getGuid()))
                    return true;
            }
            return false;
        }

        /**
         * This runs on the main thread. It shows the first page right away, then, unless a newer
         * reload was started, queues FinishLoadTask on the same single-thread executor, so the
         * remainder is loaded only after this task has finished.
         */
        @Override
        public void onPostExecute(LooksImageAdapter.LoadState state) {
            // Both references are needed: the image loader is passed on to FinishLoadTask.
            LooksImageAdapter<LooksImageAdapter.LookItem> adapter = adapterRef.get();
            ActivityImageLoader imageLoader = imageLoaderRef.get();

            if (adapter != null && imageLoader != null) {
                // The front slot holds state.selected only when the current mode's type key equals
                // the natural mode's; other modes start with an empty front list.
                adapter.frontSpecialLooks.clear();
                if(adapter.getLookType().getKey().equals(NATURAL_MODE.getType().getKey()))
                    adapter.frontSpecialLooks.add(state.selected);

                // Each list is cleared before refilling, so items from a previous mode do not
                // remain; filterVisible drops premium and shop-visible items.
                adapter.pendingGuids.clear();
                adapter.pendingGuids.addAll(state.pendingGuids);

                adapter.deletableLooks.clear();
                adapter.deletableLooks.addAll(filterVisible(state.loadedLooks));

                getDefaultLooks(adapter).clear();
                getDefaultLooks(adapter).addAll(filterVisible(state.defaultLooks));
                // The first page is shown now, before the remainder is loaded.
                adapter.updateDataSet(adapter.getAllLooks());


                if (adapter.loadListener != null) {
                    adapter.loadListener.onLoadStart();

                }
                // Identity check against the state the latest reloadLooks created. A stale task
                // still showed its page above, but the newer task's onPostExecute clears and
                // replaces those lists.
                if (adapter.latestLoadState == state)
                    new FinishLoadTask(adapter, imageLoader).executeOnExecutor(getExecutor(), state);
            }
        }
    }

    /**
     * Used when the live-look feature flag is on: if the configured live look is available, only
     * that one look is shown; otherwise the parent's two-stage load runs unchanged.
     */
    public static final class PrepareLiveLooksTask extends PrepareLooksTask {

        /**
         * volatile because doInBackground writes it on the executor thread and onPostExecute reads
         * it on the main thread.
         */
        public volatile boolean isLiveLook;

        public PrepareLiveLooksTask(LooksImageAdapter adapter, ActivityImageLoader imageLoader) {
            super(adapter, imageLoader);
        }

        @Override
        public LooksImageAdapter.LoadState doInBackground(LooksImageAdapter.LoadState... params) {
            String guid = AppSettings.FeatureFlags.getLiveLookGuid();
            this.isLiveLook = PanelDataCenter.isLookAvailable(guid);

            if (!isLiveLook) {
                // Falls back to the parent's full first stage, and onPostExecute then takes the
                // parent's path too.
                return super.doInBackground(params);
            }

            LooksImageAdapter.LoadState state = params[0];
            YMKPrimitiveData.Payload2 data = PanelDataCenter.getLook(guid);



            state.originalLook = new LooksImageAdapter.LookItem(
                    PanelDataCenter.getLook("default_original_looks"));
            // The live look is the only item loaded in this branch.
            state.loadedLooks.add(new LooksImageAdapter.LookItem(data));
            state.pendingGuids.addAll(loadSupportGuids());

            return state;
        }

        @Override
        public void onPostExecute(LooksImageAdapter.LoadState state) {
            // Defers to the parent, which also queues FinishLoadTask.
            if (!this.isLiveLook) {
                super.onPostExecute(state);
                return;
            }

            LooksImageAdapter<LooksImageAdapter.LookItem> adapter = adapterRef.get();


            if (adapter != null) {

                // With forceReload set, loadLooks returns the current lists instead of querying
                // the mode.
                setForceReload(adapter, this.isLiveLook);

                // Front and default lists are emptied, so the live look in deletableLooks is the
                // only row left.
                adapter.frontSpecialLooks.clear();
                adapter.defaultLooks.clear();
                adapter.pendingGuids.clear();
                adapter.pendingGuids.addAll(state.pendingGuids);
                adapter.deletableLooks.clear();
                adapter.deletableLooks.addAll(filterVisible(state.loadedLooks));
                adapter.updateDataSet(adapter.getAllLooks());

                // No second stage follows in this branch, so both callbacks fire together.
                if (adapter.loadListener != null) {
                    adapter.loadListener.onLoadStart();
                    adapter.loadListener.onLoadFinish();

                }
            }
        }
    }


    /**
     * Result of loadLooks: setLooks copies frontList into frontSpecialLooks and otherList into
     * deletableLooks, each through filterVisible.
     */
    public static class LookPage {
        public final List<LooksImageAdapter.LookItem> frontList;
        public final List<LooksImageAdapter.LookItem> otherList;

        public LookPage(List<LooksImageAdapter.LookItem> frontList, List<LooksImageAdapter.LookItem> otherList) {
            this.frontList = frontList;
            this.otherList = otherList;
        }
    }

    @FunctionalInterface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @FunctionalInterface
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int position);
    }

    public interface OnItemTouchListener {
        /**
         * Returns false for every event, so the view's own touch handling goes on.
         */
        OnItemTouchListener NO_OP = (view, event, position) -> false;

        boolean onItemTouch(View view, MotionEvent event, int position);
    }

    /**
     * Casts the context to Activity for the image loader and, in loadSupportModes, to
     * BaseFragmentActivity, then starts the asynchronous fetch of support category names.
     */
    public LooksImageAdapter(Context context, RecyclerView recyclerView, LooksImageAdapter.OnItemClickListener clickListener, LooksImageAdapter.OnItemLongClickListener longClickListener, ViewThrottler2 clickDebouncer) {
        super(new ArrayList<>());

        this.context = context;
        this.selectedPosition = -1;
        this.imageLoader = ActivityImageLoader.getManager((Activity) context);
        this.recyclerView = recyclerView;
        this.onClickListener = clickListener;
        this.onLongClickListener = longClickListener;
        this.clickDebouncer = clickDebouncer;


        this.loadSupportModes();
    }

    /**
     * The subscription is registered with the activity through addDisposable. Results arrive on
     * the main thread and are added to supportNormalMakeups; errors go to ErrorHandler.DEFAULT.
     */
    private void loadSupportModes() {
        ((BaseFragmentActivity) this.context).addDisposable(PelneVelAdUnitItem.INSTANCE.getCategoryNames(
        ImmutableList.of(PanelDataCenter.SupportMode.EDIT, PanelDataCenter.SupportMode.ALL)).observeOn(AndroidSchedulers.mainThread()).
                subscribe(this.supportNormalMakeups::addAll, ErrorHandler.DEFAULT));
    }

    /**
     * Returns a new list of the non-null items that are neither premium nor shop-visible; null
     * input gives an empty list. Example: a collection-source look is shop-visible before any
     * purchase and is dropped, but after a purchase hasPurchased is true and it is kept.
     */
    public static List<LooksImageAdapter.LookItem> filterVisible(List<LooksImageAdapter.LookItem> looks) {
        List<LooksImageAdapter.LookItem> filtered = new ArrayList<>();


        if (looks != null) {
            for (LooksImageAdapter.LookItem item : looks) {
                if (item == null || item.isPremium() || item.isShopVisible())
                    continue;

                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Source of guids for one look tab. PrepareLooksTask removes from a non-empty loadDefaultGuids
     * list when the page is short, so a mode that can return defaults must emit a mutable list.
     */
    public static interface LookMode {
        Single<List<String>> loadLookGuids();

        Single<List<String>> loadDefaultGuids();

        String getName();

        boolean hasNewBadge();

        MakeupLooksBottomToolbar.LookTypeSelection getToolbarType();

        PanelDataCenter.LookType getType();

        Single<Boolean> isEmpty();
    }

    /**
     * Supplies the name and derives the toolbar selection from getType, leaving the queries to
     * each mode.
     */
    public abstract static class BaseLookMode implements LooksImageAdapter.LookMode {
        public final String name;

        public BaseLookMode(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public MakeupLooksBottomToolbar.LookTypeSelection getToolbarType() {
            return new MakeupLooksBottomToolbar.LookTypeSelection(this.getType());
        }
    }

    public static List getSupportModes() {
        return SUPPORT_MODES;
    }

    /**
     * Its downloaded looks span both the NATURAL and BC_DOWNLOAD types, while its defaults are
     * NATURAL only.
     */
    public static final LooksImageAdapter.LookMode NATURAL_MODE = new LooksImageAdapter.BaseLookMode("natural") {
        @Override
        public Single<List<String>> loadLookGuids() {
            return PanelDataCenter.queryLookGuids(ImmutableList.of(this.getType().getKey(),
                                    PanelDataCenter.LookType.BC_DOWNLOAD.getKey()),
                            getSupportModes(),
                            YMKPrimitiveData.SourceType.DOWNLOAD);
        }

        @Override
        public Single<List<String>> loadDefaultGuids() {
            return PanelDataCenter.queryLookGuids(ImmutableList.of(this.getType().getKey()),
                    getSupportModes(),
                    YMKPrimitiveData.SourceType.DEFAULT);
        }

        @Override
        public boolean hasNewBadge() {
            // The badge shows until the red-icon preference has been set; after that the notice
            // helper decides whether this category has a new item.
            return !PreferenceHelper.readBoolean("HAS_SET_SEEN_MAKEUP_LOOK_RED_ICON", false) ?
                    true :
                    NoticeActivityHelper.hasNewItem("MakeupCategory", 1420059);
        }

        @Override
        public PanelDataCenter.LookType getType() {
            return PanelDataCenter.LookType.NATURAL;
        }

        @Override
        public Single<Boolean> isEmpty() {
            // Runs both queries and reports empty only when both lists are empty.
            return this.loadDefaultGuids().zipWith(this.loadLookGuids(), (defaultGuids, lookGuids) -> defaultGuids.isEmpty() && lookGuids.isEmpty());
        }

        @Override
        public String toString() {
            return "natural";
        }
    };

    /**
     * Unlike the natural mode, downloaded looks are limited to the COSTUME type.
     */
    public static final LooksImageAdapter.LookMode COSTUME_MODE = new LooksImageAdapter.BaseLookMode("costume") {
        @Override
        public Single<List<String>> loadLookGuids() {
            return PanelDataCenter.queryLookGuids(ImmutableList.of(this.getType().getKey()),
                    getSupportModes(),
                    YMKPrimitiveData.SourceType.DOWNLOAD);
        }

        @Override
        public Single<List<String>> loadDefaultGuids() {
            return PanelDataCenter.queryLookGuids(ImmutableList.of(this.getType().getKey()),
                    getSupportModes(),
                    YMKPrimitiveData.SourceType.DEFAULT);
        }

        @Override
        public boolean hasNewBadge() {
            return !PreferenceHelper.readBoolean("HAS_SET_SEEN_MAKEUP_LOOK_RED_ICON", false) ?
                    true :
                    NoticeActivityHelper.hasNewItem("MakeupCategory", 1420060);
        }

        @Override
        public PanelDataCenter.LookType getType() {
            return PanelDataCenter.LookType.COSTUME;
        }

        @Override
        public Single<Boolean> isEmpty() {
            return this.loadDefaultGuids().zipWith(this.loadLookGuids(), (defaultGuids, lookGuids) -> defaultGuids.isEmpty() && lookGuids.isEmpty());
        }

        @Override
        public String toString() {
            return "costume mode";
        }
    };

    /**
     * Lists the favourite look guids and has no defaults; its empty default list is never mutated,
     * because the loop over it runs zero times.
     */
    public static final LooksImageAdapter.LookMode MY_LOOK_MODE = new LooksImageAdapter.BaseLookMode("my_look") {
        @Override
        public Single<List<String>> loadLookGuids() {
            return PanelDataCenter.getFavoriteLookGuids();
        }

        @Override
        public Single<List<String>> loadDefaultGuids() {
            return Single.fromCallable(Collections::emptyList);
        }

        @Override
        public boolean hasNewBadge() {
            return !PreferenceHelper.hasClickedDownloadUserLook();
        }

        @Override
        public PanelDataCenter.LookType getType() {
            return PanelDataCenter.LookType.USERMADE;
        }

        @Override
        public Single<Boolean> isEmpty() {
            // Maps the favourite list to whether it is empty.
            return this.loadLookGuids().flatMap(list -> Single.just(list.isEmpty()));
        }

        @Override
        public String toString() {
            return "my_look";
        }
    };

    /**
     * Compared by identity in buildLooksPage, which keeps the current deletable looks for this
     * mode.
     */
    public static final LooksImageAdapter.LookMode DOWNLOAD_MODE = new LooksImageAdapter.BaseLookMode("download") {
        @Override
        public Single<List<String>> loadLookGuids() {
            // The repository's guids for the toolbar's supported modes are copied into a new
            // ArrayList, which lets prefetchLooks remove from it.
            return Single.fromCallable(() -> {
                Collection<String> pending = PelneVelRepository.getGuids(MakeupLooksBottomToolbar.SUPPORTED_MODES);
                return new ArrayList<>(pending);
            });
        }

        @Override
        public Single<List<String>> loadDefaultGuids() {
            return Single.fromCallable(Collections::emptyList);
        }

        @Override
        public boolean hasNewBadge() {
            return false;
        }

        @Override
        public PanelDataCenter.LookType getType() {
            return PanelDataCenter.LookType.BC_DOWNLOAD;
        }

        @Override
        public Single<Boolean> isEmpty() {
            return this.loadLookGuids().flatMap(list -> Single.just(list.isEmpty()));
        }

        @Override
        public String toString() {
            return "download";
        }
    };

    /**
     * One row wrapping a look payload; two items are equal when their payload guids are equal,
     * whatever else differs.
     */
    public static class LookItem  extends AbstractFlexibleItem<LookImageViewHolder> {
        @NonNull
        public final YMKPrimitiveData.Payload2 payload;

        public LookItem(@NonNull YMKPrimitiveData.Payload2 payload) {
            this.payload = payload;
        }

        public static YMKPrimitiveData.Payload2 lookDataOf(LooksImageAdapter.LookItem item) {
            return item.payload;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LookImageViewHolder holder, int position, List<Object> payloads) {
            // The static accessors used below need this adapter type, so any other adapter is
            // rejected.
            if (!(adapter instanceof LooksImageAdapter))
                throw new IllegalArgumentException("Incompatible adapter! Need " + LooksImageAdapter.class.getSimpleName() + " but get " + adapter.getClass().getSimpleName());

            LooksImageAdapter theAdapter = (LooksImageAdapter) adapter;

            // Holders are recycled, so earlier state is reset before this row is configured.
            holder.resetState();

            View shopButton = holder.itemView.findViewById(R.id.shopButton);
            final boolean shopVisible = this.isShopVisible();
            holder.setPremiumIconVisible(shopVisible);
            // The shop button shows only on the selected row, and only for a shop-visible look
            // before any purchase.
            shopButton.setVisibility(
                            shopVisible  &&
                            !IAPInfo.getInstance().hasPurchased() &&
                            position == getSelectedPositionOf(theAdapter) ?
                            View.VISIBLE :
                            View.GONE);

            holder.itemView.setOnClickListener(getClickDebouncer(theAdapter).throttleClickListener(v -> onLookClick(theAdapter, position, v)));

            holder.itemView.setOnLongClickListener(v -> onLookLongClick(theAdapter, position, v));

            // Marks the selected row unless selection is locked.
            holder.itemView.setActivated(!isSelectionLocked(theAdapter) && position == getSelectedPositionOf(theAdapter));
            // The touch listener's result decides whether the event is consumed; the default NO_OP
            // returns false.
            holder.itemView.setOnTouchListener((view, event) -> onLookTouch(theAdapter, position, view, event));
            // Replaces the throttled click listener set above: the touch listener reports taps.
            holder.itemView.setOnClickListener(v-> onEmptyClick(v));
            // Look data is read from the adapter at this position rather than from this item's
            // payload.
            YMKPrimitiveData.Payload2 data = theAdapter.getLookData(position);
            Log.debug("LooksImageAdapter", new StringBuilder().append("LooksImageAdapter getView(...) information, position=").append(position).append(", frontSpecialLooks.size() = ").append(theAdapter.frontSpecialLooks.size()).append(", defaultLooks.size() = ").append(getDefaultLooks(theAdapter).size()).append(", deletableLooks.size() = ").append(theAdapter.deletableLooks.size()).toString());
            String guid = data.getGuid();
            holder.setMoreBtnShown(false);
            holder.setFreeSampleVisible(false);
            holder.setShoppingCartVisible(false);

            final String imagePath = theAdapter.getLookData(position).getThumbnailPath();

            // Three cases: template looks and online looks draw from their parsed metadata and
            // show the download icon; any other look loads its thumbnail file through the image
            // loader.
            if (theAdapter.getLookData(position).isTemplateLook()) {
                holder.setDownloadIconVisible(true);
                try {
                    MakeupItemMetadata metaData = new MakeupItemMetadata(theAdapter.getLookData(position).getRawMetadata());
                    holder.setMetadataImage(metaData, PanelDataCenter.ImageType.THUMBNAIL);
                    // The first flag is whether the metadata is unlocked; the second is whether
                    // the look is downloaded.
                    holder.updateState(!metaData.isLocked(), theAdapter.getLookData(position).isDownloaded());

                } catch (JSONException | ParseException e) {
                    Log.errorWithThrowable("LooksImageAdapter", "", e);
                }
            } else if(theAdapter.getLookData(position).isOnlineLook()){

                holder.setDownloadIconVisible(true);

                try {
                    if(data.getRawMetadata() != null)
                    {
                        MakeupItemMetadata metaData = new MakeupItemMetadata(data.getRawMetadata());
                        holder.updateState(!metaData.isLocked(), theAdapter.getLookData(position).isDownloaded());
                        holder.setMetadataImage(metaData, PanelDataCenter.ImageType.INPLACE);

                        // A live download handle is keyed by the look's guid. The row switches to
                        // the downloading state and subscribes to progress only if this adapter is
                        // not already observing that guid.
                        final FileDownloader downloader = DownloadHandles.findHandle(DownloadKey.StringKey.of(guid));

                        if (downloader != null) {
                            holder.setDownloadingState();

                            if (!getDownloadingGuids(theAdapter).contains(guid)) {
                                startUpload(theAdapter, downloader, metaData);
                            }
                        }
                    }
                    else
                    {
                        // Missing metadata is logged with a NotAnError so the call stack is
                        // recorded; the row then gets no image.
                        Log.warnWithThrowable("LooksImageAdapter",
                                "getRawMetadata is null. Look name : " +
                                        data.getName() + " Look guid : " + guid + " index : " + position, new NotAnError());
                    }
                } catch (JSONException | ParseException e) {
                    Log.errorWithThrowable("LooksImageAdapter", "", e);
                }

            } else
            {
                holder.setPhoto(theAdapter.imageLoader, imagePath);
                holder.setDownloadIconVisible(false);
            }

            // The favourite icon marks looks whose guid is in pendingGuids.
            holder.setFavoriteVisible(isLookPending(theAdapter, guid));
            // Cleared first so a recycled row does not show the previous look's name while the
            // lookup runs.
            holder.setItemName("");

            ((BaseFragmentActivity) theAdapter.context).addDisposable(
                    PanelDataCenter.getPreferredLookNameAsync(guid).observeOn(AndroidSchedulers.mainThread()).
                            subscribe(name -> {
                                // The holder may have been rebound to another look before the name
                                // arrives, so it is set only if the holder's current position
                                // still maps to this guid.
                                if (guid.equals(theAdapter.getGuidAt(holder.getAdapterPosition())))
                                    holder.setItemName(name);
                            }, ErrorHandler.DEFAULT));

            ((BaseFragmentActivity) theAdapter.context).addDisposable(Single.fromCallable(() -> queryLookName(guid)).subscribeOn(Schedulers.io()).
                    compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition((Activity) theAdapter.context))).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(i -> {
                        if (guid.equals(theAdapter.getGuidAt(holder.getAdapterPosition())))
                            holder.setVendorName(i);
                    }, ErrorHandler.DEFAULT));

            holder.setNewIconVisible(theAdapter.isNewAt(position));

        }

        @Override
        public int getLayoutRes() {
            return R.layout.view_item_look;
        }

        /**
         * Overridden by CollectionLookItem; buildDisplayPage checks it.
         */
        public boolean isCollection() {
            return false;
        }

        /**
         * Overridden by PremiumLookItem; filterVisible drops any item that returns true.
         */
        public boolean isPremium() {
            return false;
        }

        /** A look of the premium source (the subscription's looks) is for subscribers only. */
        public boolean isSubscriptionOnly() {
            return this.payload.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM;
        }

        /**
         * Shop-visible means no purchase has been made, the guid is not among the free premium
         * looks, and the look is a collection look, a premium-source look or flagged premium.
         * Example: a premium-source look listed as free is not shop-visible.
         */
        public boolean isShopVisible() {
            return !IAPInfo.getInstance().hasPurchased() && !PreferenceHelper.getFreePremiumLooks().contains(this.payload.getGuid()) &&
                    (this.payload.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION || this.payload.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM || this.payload.isPremium()) ;
        }

        public String getGuid() {
            return this.payload.getGuid();
        }

        public YMKPrimitiveData.Payload2 getLookData() {
            return this.payload;
        }

        /**
         * Compares guids only; TextUtils.equals also treats two null guids as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof LooksImageAdapter.LookItem) {
                LooksImageAdapter.LookItem other = (LooksImageAdapter.LookItem) o;
                return TextUtils.equals(this.payload.getGuid(), other.payload.getGuid());
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.payload);
        }

        /**
         * Passes the adapter's context to the holder, so the adapter type is checked here too.
         */
        @Override
        public LookImageViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            if (!(adapter instanceof LooksImageAdapter))
                throw new IllegalArgumentException("Incompatible adapter! Need " + LooksImageAdapter.class.getSimpleName() + " but get " + adapter.getClass().getSimpleName());

            LooksImageAdapter theAdapter = (LooksImageAdapter) adapter;
            return new LookImageViewHolder(theAdapter.context, view, adapter);
        }

        /**
         * Returns the vendor name from the look's item metadata, or empty text when none is
         * stored.
         */
        public static String queryLookName(String guid) {
            final SQLiteDatabase db = DatabaseHelper.getDatabase();

            // The look's item metadata is kept under the look's guid.
            final MakeupItemMetadata metadata = MakeupMetadataDao.getByGuid(db, guid);

            if (metadata != null) {
                return metadata.getVendorName();
            }
            return "";
        }

        public static void onEmptyClick(View v){

        }

        /**
         * The position is the one captured when the row was bound.
         */
        public static void onLookClick(LooksImageAdapter adapter, int position, View v) {
            getClickListener(adapter).onItemClick(v, position);
        }

        public static boolean onLookLongClick(LooksImageAdapter adapter, int position, View v) {
            return getLongClickListener(adapter).onItemLongClick(v, position);
        }

        public static boolean onLookTouch(LooksImageAdapter adapter, int position, View view, MotionEvent event) {
            return getTouchListener(adapter).onItemTouch(view, event, position);
        }

    }

    /**
     * An expandable row whose children are further look items; it passes no payload of its own,
     * and its bind reads the look data from the adapter at the bound position.
     */
    public static class CollectionLookItem extends LooksImageAdapter.LookItem implements IExpandable<LookImageViewHolder, LooksImageAdapter.LookItem> {
        public List<LooksImageAdapter.LookItem> children;
        public IAPWebStoreHelper.PayloadWrapper payloadWrapper;
        public boolean collapsed;

        protected CollectionLookItem() {
            super(null);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LookImageViewHolder holder, int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);

            LooksImageAdapter theAdapter = (LooksImageAdapter) adapter;

            YMKPrimitiveData.Payload2 data = theAdapter.getLookData(position);
            Log.debug("LooksImageAdapter", new StringBuilder().append("LooksImageAdapter getView(...) information, position=").append(position).append(", frontSpecialLooks.size() = ").append(theAdapter.frontSpecialLooks.size()).append(", defaultLooks.size() = ").append(getDefaultLooks(theAdapter).size()).append(", deletableLooks.size() = ").append(theAdapter.deletableLooks.size()).toString());
            // When expanded, the back-to-collection view shows and the name is hidden; collapsed
            // rows show the reverse.
            holder.itemView.findViewById(R.id.backCollection).setVisibility(this.isExpanded() ? View.VISIBLE : View.GONE);
            holder.setItemNameVisibility(this.isExpanded() ? View.GONE : View.VISIBLE);
            String guid = data.getGuid();

            try {
                if (data.getRawMetadata() != null) {
                    holder.setMetadataImage(new MakeupItemMetadata(data.getRawMetadata()), PanelDataCenter.ImageType.INPLACE);
                } else
                    holder.setPhoto(theAdapter.imageLoader, data.getThumbnailPath());

                // Collection rows are always drawn as unlocked and downloaded.
                holder.updateState(true, true);
            } catch (Throwable e) {
                Log.errorWithThrowable("LooksImageAdapter", "error", e);
            }
        }

        @Override
        public int getLayoutRes() {
            return R.layout.view_item_collection;
        }

        @Override
        public boolean isCollection() {
            return true;
        }

        public IAPWebStoreHelper.PayloadWrapper getPayload() {
            return payloadWrapper;
        }

        /**
         * The expanded state lives in the field named collapsed; setExpanded writes the same
         * field, so this returns what setExpanded last received, false at first.
         */
        @Override
        public boolean isExpanded() {
            return collapsed;
        }

        @Override
        public int getExpansionLevel() {
            return 0;
        }

        @Override
        public void setExpanded(boolean expanded) {
            this.collapsed = expanded;
        }

        @Override
        public List<LooksImageAdapter.LookItem> getSubItems() {
            return children;
        }
    }

    /**
     * A premium row; because isPremium is true, filterVisible removes it wherever that filter
     * runs.
     */
    public static class PremiumLookItem extends LooksImageAdapter.LookItem {
        public String premiumGuid;

        protected PremiumLookItem() {
            super(null);
        }

        public String getPremiumGuid() {
            return this.premiumGuid;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.view_item_premium_look;
        }

        @Override
        public boolean isPremium() {
            return true;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LookImageViewHolder holder, int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);
            final LooksImageAdapter theAdapter = (LooksImageAdapter) adapter;
            final View shopButton = holder.itemView.findViewById(R.id.shopButton);

            // Hidden after a purchase or when this premium guid is among the free makeup
            // collections; otherwise shown on the selected row only.
            shopButton.setVisibility(
                    !IAPInfo.getInstance().hasPurchased() &&
                            !PreferenceHelper.getFreeMakeupCollections().contains(this.getPremiumGuid()) && position == getSelectedPositionOf(theAdapter) ?
                            View.VISIBLE :
                            View.GONE);

            YMKPrimitiveData.Payload2 data = theAdapter.getLookData(position);
            Log.debug("LooksImageAdapter", new StringBuilder().append("LooksImageAdapter getView(...) information, position=").append(position).append(", frontSpecialLooks.size() = ").append(theAdapter.frontSpecialLooks.size()).append(", defaultLooks.size() = ").append(getDefaultLooks(theAdapter).size()).append(", deletableLooks.size() = ").append(theAdapter.deletableLooks.size()).toString());
            try {
                // load picture
                if (data.getRawMetadata() != null) {
                    holder.setMetadataImage(new MakeupItemMetadata(data.getRawMetadata()), PanelDataCenter.ImageType.INPLACE);
                } else
                    holder.setPhoto(theAdapter.imageLoader, data.getThumbnailPath());

                // While a collection download task exists for this guid, the row shows progress
                // from the first bind payload, which must be a Double fraction: 0.37 shows as 37.
                if (CollectionDownloader.getTask(this.getGuid()) != null) {
                    holder.setDownloadingState();
                    holder.setDownloadProgress((int) ((double) payloads.get(0) * 100));
                } else {
                    // With no download task, the row is drawn unlocked, with the downloaded flag
                    // taken from the look data.
                    holder.updateState(true, data.isDownloaded());
                }
            } catch (Throwable e) {
                Log.errorWithThrowable("LooksImageAdapter", "error", e);
            }
        }
    }

    /**
     * Checks a name for a user's custom look and saves it. The instance initializer runs before
     * the constructor body, so the conflict list is the set of custom-look names at construction
     * time.
     */
    public static class MyLookNameValidator implements SoftInputUtils.NameChecker<String> {
        public final List<String> conflictNames;
        public final YMKPrimitiveData.Payload2 look;

        {
            this.conflictNames = PanelDataCenter.getLocalizedNamesBySource(YMKPrimitiveData.SourceType.CUSTOM);
        }

        public MyLookNameValidator(YMKPrimitiveData.Payload2 look) {
            this.look = look;
        }

        @Override
        public String getDefaultName() {
            return null;
        }

        @Override
        public String getConflictMessage() {
            return Globals.getInstance().getString(R.string.save_my_look_name_conflict);
        }

        @Override
        public String getSuccessMessage() {
            return Globals.getInstance().getString(R.string.save_my_look_saved_successfully);
        }

        @Override
        public SoftInputUtils.CheckResult checkName(String s) {
            // An empty name is rejected first; any other name conflicts only on an exact,
            // case-sensitive match, so "Party" passes when only "party" exists.
            if (s.isEmpty())
                return SoftInputUtils.CheckResult.NAME_EMPTY;
            else {
                if (conflictNames.contains(s)) {
                    return SoftInputUtils.CheckResult.NAME_CONFLICT;
                }

                return SoftInputUtils.CheckResult.NAME_VALID;
            }
        }

        /**
         * Persists the new name, then updates the in-memory payload so it shows without a reload;
         * only the default value of the localized name is set.
         */
        public void saveLook(String name) {
            PanelDataCenter.resetLookName(this.look.getGuid(), name);
            final LocalizedString newName = new LocalizedString();
            newName.setDefaultValue(name);
            this.look.setName(newName);
        }

        @Override
        public void onCancel(SoftInputUtils.CancelType cancelType) {
        }
    }

    /**
     * These static accessors let the static nested item classes reach adapter state; they return
     * the adapter's own collections, not copies.
     */
    public static Set getDownloadingGuids(LooksImageAdapter adapter) {
        return adapter.downloadingLooks;
    }


    public static ViewThrottler2 getClickDebouncer(LooksImageAdapter adapter) {
        return adapter.clickDebouncer;
    }

    public static boolean isSelectionLocked(LooksImageAdapter adapter) {
        return adapter.selectionLocked;
    }

    public static int getSelectedPositionOf(LooksImageAdapter adapter) {
        return adapter.selectedPosition;
    }

    /**
     * Checks pendingGuids through hasDeletableGuidOf.
     */
    public static boolean isLookPending(LooksImageAdapter adapter, String guid) {
        return adapter.hasDeletableGuidOf(guid);
    }

    public static LooksImageAdapter.OnItemClickListener getClickListener(LooksImageAdapter adapter) {
        return adapter.onClickListener;
    }

    public static LooksImageAdapter.OnItemLongClickListener getLongClickListener(LooksImageAdapter adapter) {
        return adapter.onLongClickListener;
    }

    public static LooksImageAdapter.OnItemTouchListener getTouchListener(LooksImageAdapter adapter) {
        return adapter.touchListener;
    }

    public static List getDefaultLooks(LooksImageAdapter adapter) {
        return adapter.defaultLooks;
    }

    public static ExecutorService getExecutor() {
        return LooksImageAdapter.EXECUTOR;
    }

    public static void callMarkInitialized(LooksImageAdapter adapter) {
        adapter.markInitialized();
    }

    /**
     * Returns the value it was given.
     */
    public static boolean setForceReload(LooksImageAdapter adapter, boolean forceReload) {
        adapter.forceReload = forceReload;
        return forceReload;
    }

    /**
     * Returns null for a negative position, a row that is not laid out, or a holder of another
     * type.
     */
    @Nullable
    public static LookImageViewHolder findLookViewHolder(RecyclerView view, int position) {
        if (position < 0) {
            return null;
        }
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
        if (holder instanceof LookImageViewHolder) {
            return (LookImageViewHolder) holder;
        }
        return null;
    }

    /**
     * Forwards the progress as a double to the helper.
     */
    public static void onUploadSuccess(LookDownloadUtils.DownloadAdapterHelper adapterHelper, MakeupItemMetadata metaData, KeyValue.ProgressValue progress) {
        adapterHelper.onDownloadProgress(metaData, progress.getDoubleValue());
    }

    public static void onUploadComplete(LookDownloadUtils.DownloadAdapterHelper adapterHelper, MakeupItemMetadata metaData, KeyValue.FileValue fileValue) {
        adapterHelper.refreshItem(metaData);
    }

    /**
     * On a failed download the helper's onDeleteCompleted handles the row.
     */
    public static void onUploadError(LookDownloadUtils.DownloadAdapterHelper adapterHelper, MakeupItemMetadata metaData, Throwable throwable) {
        adapterHelper.onDeleteCompleted(metaData);
    }

    /**
     * Unlike isLookPending, this scans deletableLooks items rather than pendingGuids.
     */
    public static boolean hasDeletableGuid(LooksImageAdapter adapter, String guid) {
        return adapter.containsDeletableGuid(guid);
    }

    public static void startUpload(LooksImageAdapter adapter, FileDownloader propertyAccessorBatch, MakeupItemMetadata metaData) {
        adapter.uploadLook(propertyAccessorBatch, metaData);
    }


    /**
     * Progress callbacks run on the main thread; the guid is recorded in downloadingLooks so a
     * later bind of the row does not subscribe again.
     */
    public final void uploadLook(FileDownloader downloader, MakeupItemMetadata metaData) {
        LookDownloadUtils.DownloadAdapterHelper adapterHelper = new LookDownloadUtils.DownloadAdapterHelper(this.recyclerView);
        ((BaseFragmentActivity) this.context).addDisposable(downloader.observeProgress(
                progress -> onUploadSuccess(adapterHelper, metaData, progress), AndroidSchedulers.mainThread()).
                subscribe(fileValue-> onUploadComplete(adapterHelper, metaData, fileValue), throwable-> onUploadError(adapterHelper, metaData, throwable)));
        this.addDownloading(metaData.getGuid());
    }

    public void setMode(LooksImageAdapter.LookMode mode) {
        // The NotAnError attaches a stack trace to the debug log showing who changed the mode.
        Log.debugWithThrowable("LooksImageAdapter", new StringBuilder().append("Change looks adapter mode to ").append(mode).toString(), new NotAnError());
        this.currentMode = mode;
        this.selectedPosition = -1;

        // The previous selection is cleared before the reload, because positions will change.
        this.reloadLooks();
    }

    public MakeupLooksBottomToolbar.LookTypeSelection getToolbarLookType() {
        return this.currentMode != null ? this.currentMode.getToolbarType() : new MakeupLooksBottomToolbar.LookTypeSelection(PanelDataCenter.LookType.NONE);
    }

    public PanelDataCenter.LookType getLookType() {
        return this.currentMode != null ? this.currentMode.getType() : PanelDataCenter.LookType.NONE;
    }

    /**
     * Unlike setSelectedPosition, no change is notified; rows pick up the new selection on their
     * next bind.
     */
    public void setSelectedPositionSilently(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
        }
    }

    public boolean hasDeletableLooks() {
        return this.deletableLooks.size() > 0;
    }

    /**
     * Must be called on the main thread, as AsyncTask requires for executeOnExecutor. Recording
     * the state as latestLoadState before queuing makes any earlier task that has not yet reached
     * onPostExecute stop after its first stage.
     */
    public void reloadLooks() {
        LooksImageAdapter.LoadState state = new LooksImageAdapter.LoadState();


        state.mode = this.currentMode;
        state.existingGuids.addAll(this.localLooks);
        this.latestLoadState = state;

        if (AppSettings.FeatureFlags.isLiveLookEnabled())
            new LooksImageAdapter.PrepareLiveLooksTask(this, this.imageLoader).executeOnExecutor(EXECUTOR, state);
        else
            new LooksImageAdapter.PrepareLooksTask(this, this.imageLoader).executeOnExecutor(EXECUTOR, state);
    }

    /**
     * Removes only the first match from each list and notifies nothing, so the caller must refresh
     * the view.
     */
    public void removeDeletable(String guid) {
        int i;

        for (i = 0; i < this.deletableLooks.size(); ++i) {
            if (this.deletableLooks.get(i).getLookData().getGuid().equals(guid)) {
                this.deletableLooks.remove(i);
                break;
            }
        }

        for (i = 0; i < this.pendingGuids.size(); ++i) {
            if (this.pendingGuids.get(i).equals(guid)) {
                this.pendingGuids.remove(i);
                break;
            }
        }
    }

    /**
     * Once set, the flag stays true; repeat calls do nothing.
     */
    public final void markInitialized() {
        if (this.initialized) {
            return;
        }
        this.initialized = true;
    }

    public boolean isCustomLook(int position) {
        return getLookData(position).getSourceType() == YMKPrimitiveData.SourceType.CUSTOM;
    }

    public boolean isDefaultLook(int position) {
        return getLookData(position).getSourceType() == YMKPrimitiveData.SourceType.DEFAULT;
    }

    /** A look the app ships: one of the mode's default looks. */
    public boolean isPreloadedLook(int position) {
        String guid = getLookData(position).getGuid();
        // Matches guids in defaultLooks only, so a default-source look shown in another list is
        // not counted.
        for (LooksImageAdapter.LookItem item : defaultLooks) {
            if (TextUtils.equals(item.payload.getGuid(), guid)) {
                return true;
            }
        }
        return false;
    }

    /** The look at the position stands in the favourite looks. */
    public boolean isFavorite(int position) {
        return data.favoritelook.FavoriteLookDao.isFavorite(DatabaseHelper.getDatabase(), getLookData(position).getGuid(), false);
    }

    /** The looks bar's delete mode (the favourite menu's remove enters it, applying a preset leaves it). */
    public boolean deleteMode;

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Online looks report whether they are downloaded, collection looks report false, and any
     * other look reports true unless its source is DEFAULT.
     */
    public boolean isDownloadable(int position) {
        YMKPrimitiveData.Payload2 data = getLookData(position);

        if(data.isOnlineLook())
        {
            return data.isDownloaded();
        }
        else if(data.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION)
        {
            return false;
        }
        else
        {
            return !this.isDefaultLook(position);
        }
    }

    public boolean isPremiumEnabled() {
        return this.premiumMode;
    }

    public void setPremiumEnabled(boolean enabled) {
        this.premiumMode = enabled;
    }

    /**
     * Returns false for every look, so buildDisplayPage hides none.
     */
    public final boolean isHiddenLook(LooksImageAdapter.LookItem look) {
        return false;
    }

    public boolean isDownloading(String guid) {
        return this.downloadingLooks.contains(guid);
    }

    public void removeDownloading(String guid) {
        this.downloadingLooks.remove(guid);
    }

    /**
     * Checks pendingGuids, not deletableLooks.
     */
    public final boolean hasDeletableGuidOf(String guid) {
        return this.containsPendingGuid(guid);
    }

    public final boolean containsDeletableGuid(String guid) {
        for (LooksImageAdapter.LookItem look : this.deletableLooks) {
            if (LooksImageAdapter.LookItem.lookDataOf(look).getGuid().equals(guid))
                return true;
        }

        return false;
    }

    public final boolean containsPendingGuid(String guid) {
        return this.pendingGuids.contains(guid);
    }

    public boolean isPendingAt(int position) {
        return this.containsPendingGuid(getLookData(position).getGuid());
    }

    public boolean isGuidPending(String guid) {
        return this.containsPendingGuid(guid);
    }

    public boolean isNewAt(int position) {
        return getLookData(position).isNew();
    }

    public boolean isPurchasableAt(int position) {
        return !IAPInfo.getInstance().hasPurchased() && getLookData(position).isPremium();
    }

    // Local looks first (download mode also keeps the current deletable looks), then loaded guids not already present.
    public final SingleSource<List<LooksImageAdapter.LookItem>> buildLooksPage(List<String> loaded) {
        final List<LooksImageAdapter.LookItem> otherList = new ArrayList<>();

        // Inserting at index 0 while walking localLooks from its end copies it in its original
        // order: for [a,b,c], c goes in, then b in front of it, then a, giving [a,b,c].
        for (int i = 0; i < this.localLooks.size(); ++i) {
            otherList.add(0, this.localLooks.get(this.localLooks.size() - i - 1));
        }

        // Identity check against the shared mode constant.
        if (this.currentMode == DOWNLOAD_MODE) {
            otherList.addAll(this.deletableLooks);
        }

        // A loaded guid is skipped when it is already local or already in otherList; items added
        // here join otherList, so a repeated guid in loaded is added once. The guid set is rebuilt
        // for every loaded guid.
        for (int i = 0; i < loaded.size(); ++i) {
            final YMKPrimitiveData.Payload2 newLook = PanelDataCenter.getLook(loaded.get(i));
            boolean exist = false;

            for (int j = 0; j < this.localLooks.size(); ++j) {
                if (LooksImageAdapter.LookItem.lookDataOf(this.localLooks.get(j)).getGuid().equals(newLook.getGuid())) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                exist = otherList.stream().map(LooksImageAdapter::getLookGuid).collect(Collectors.toSet()).contains(newLook.getGuid());
            }

            if (!exist) {
                otherList.add(new LooksImageAdapter.LookItem(newLook));
            }
        }

        return Single.just(otherList);
    }

    public static String getLookGuid(LooksImageAdapter.LookItem look) {
        return LooksImageAdapter.LookItem.lookDataOf(look).getGuid();
    }

    /**
     * Filters the front list. Under the PREMIUM look type, once default_original_looks has been
     * added, later collection items are skipped: [original, collection, look] becomes [original,
     * look]. Under other types, original is added like any other item.
     */
    public final SingleSource<LooksImageAdapter.LookPage> buildDisplayPage(List<LooksImageAdapter.LookItem> otherList) {
        final List<LooksImageAdapter.LookItem> frontList = new ArrayList<>(this.frontSpecialLooks);
        final List<LooksImageAdapter.LookItem> sortedList = new ArrayList<>();
        boolean free = false;

        for (LooksImageAdapter.LookItem look : frontList) {
            if (free && look.isCollection())
                continue;

            if (Objects.equals(look.getGuid(), "default_original_looks") && getLookType() == PanelDataCenter.LookType.PREMIUM) {
                sortedList.add(look);
                free = true;
                continue;
            }

            if (isHiddenLook(look))
                continue;

            sortedList.add(look);
        }

        return Single.just(new LooksImageAdapter.LookPage(sortedList, otherList));
    }

    /**
     * Without a mode, or while forceReload is set, the result is a copy of the current front and
     * deletable lists.
     */
    public Single<LooksImageAdapter.LookPage> loadLooks(boolean uponReady) {
        if (this.currentMode != null && !this.forceReload) {
            return this.loadLooksFromMode(uponReady);
        } else {
            return Single.just(new LooksImageAdapter.LookPage(new ArrayList<>(this.frontSpecialLooks), new ArrayList<>(this.deletableLooks)));
        }
    }

    /**
     * Requires a non-null currentMode, which loadLooks checks. After the guid query, the page is
     * built on DatabaseHelper.SCHEDULER.
     */
    public Single<LooksImageAdapter.LookPage> loadLooksFromMode(boolean uponReady) {
        return this.currentMode.loadLookGuids().observeOn(DatabaseHelper.SCHEDULER).flatMap(this::buildLooksPage).
                flatMap(this::buildDisplayPage);
    }

    public void setLoadListener(LooksImageAdapter.LoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * Replaces only the front and deletable lists; defaultLooks stays, and no change is notified.
     */
    public void setLooks(LooksImageAdapter.LookPage lookPage) {
        this.frontSpecialLooks.clear();
        this.frontSpecialLooks.addAll(filterVisible(lookPage.frontList));

        this.deletableLooks.clear();
        this.deletableLooks.addAll(filterVisible(lookPage.otherList));
    }

    /**
     * Empties all three lists without notifying the view.
     */
    public void clearLooks() {
        this.frontSpecialLooks.clear();
        this.defaultLooks.clear();
        this.deletableLooks.clear();
    }

    /**
     * Same order as getItem: front, then deletable, then default, each filtered again.
     */
    public List<LooksImageAdapter.LookItem> getAllLooks() {
        List<LooksImageAdapter.LookItem> looks = new ArrayList<>();
        looks.addAll(this.frontSpecialLooks);
        looks.addAll(this.deletableLooks);
        looks.addAll(this.defaultLooks);
        return filterVisible(looks);
    }

    /**
     * Counts the lists as they stand, without filtering.
     */
    public int getLookCount() {
        return this.frontSpecialLooks.size() + this.deletableLooks.size() + this.defaultLooks.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;

            // Redraws every row, so the activated state and shop buttons move to the new
            // selection.
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public YMKPrimitiveData.Payload2 getSelectedLookData() {
        // With nothing selected, getItem(-1) gives an item holding Payload2.EMPTY.
        return getLookData(this.selectedPosition);
    }

    @Override
    @Deprecated
    public long getItemId(int i) {
        // Every position reports the same id.
        return -1L;
    }

    public void addPending(String guid) {
        // Skips a guid already present, so each guid appears once.
        if (!this.pendingGuids.contains(guid)) {
            this.pendingGuids.add(guid);
        }

    }

    public void setLookFlag(int position, boolean flag) {
        YMKPrimitiveData.Payload2 data = getLookData(position);

        // Only downloaded-source looks take the flag; the in-memory data and the stored template
        // flag are both updated.
        if (data.getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD) {
            data.setFlag(flag);
            PanelDataCenter.setTemplateFlag(data.getGuid(), flag);
        }

    }

    public void removePending(String guid) {
        // Removes the first occurrence of the guid.
        this.pendingGuids.remove(guid);
    }

    @WorkerThread
    public void reloadPendingGuids() {
        // Clear and add are two separate steps on the copy-on-write list, so a reader between them
        // sees no pending guids.
        this.pendingGuids.clear();
        this.pendingGuids.addAll(PanelDataCenter.getEnabledLookGuids(ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.EDIT)));
    }

    /**
     * onLoadStart follows the first page and onLoadFinish the remainder; the live-look path fires
     * both together.
     */
    public interface LoadListener {
        void onLoadStart();
        void onLoadFinish();
    }

    public void addDownloading(String guid) {
        this.downloadingLooks.add(guid);
    }

    public void updateDownloadProgress(String guid, RecyclerView view, double progress) {
        // The progress fraction is shown as a percentage: 0.5 becomes 50. Nothing happens when the
        // guid is not listed or its row is not laid out.
        LookImageViewHolder holder = findLookViewHolder(view, indexOfGuid(guid));
        if (holder != null) {
            holder.setDownloadProgress((int) (progress * 100.0));
        }
    }

    public void setLoadingEnabled(boolean flag) {
        this.loadingEnabled = flag;
    }

    /**
     * Linear scan over adapter positions using getGuidAt; returns -1 when no row has the guid.
     */
    public int indexOfGuid(String guid) {
        for (int i = 0; i < this.getLookCount(); ++i) {
            if (this.getGuidAt(i).equals(guid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns an index within deletableLooks, not an adapter position.
     */
    private int indexOfDeletableGuid(String guid) {
        for (int i = 0; i < this.deletableLooks.size(); ++i) {
            if (TextUtils.equals(getLookGuid(this.deletableLooks.get(i)), guid)) {
                return i;
            }
        }
        return -1;
    }

    public String getGuidAt(int position) {
        LooksImageAdapter.LookItem look = this.getItem(position);

        if (look == null) {
            return null;
        } else {
            return LooksImageAdapter.LookItem.lookDataOf(look).getGuid();
        }
    }

    @NonNull
    public YMKPrimitiveData.Payload2 getLookData(int position) {
        LooksImageAdapter.LookItem look = this.getItem(position);

        if (look != null) {
            return LooksImageAdapter.LookItem.lookDataOf(look);
        } else {
            return YMKPrimitiveData.Payload2.EMPTY;
        }
    }

    /**
     * Maps a position onto the three lists in order. Example with 1 front, 3 deletable and 2
     * default items: 0 gives front[0], 3 gives deletable[2], 5 gives default[1]. Past the end,
     * toItemPosition returns -1; the get(-1) that follows throws and is caught, or no list
     * matches, and either way a new item holding Payload2.EMPTY is returned.
     */
    @Override
    public LooksImageAdapter.LookItem getItem(int i) {
        if(i < 0) {
            return new LooksImageAdapter.LookItem(YMKPrimitiveData.Payload2.EMPTY);
        }
        else
        {
            try {
                final int idx = this.toItemPosition(i);

                if (idx < this.frontSpecialLooks.size()) {
                    return this.frontSpecialLooks.get(idx);
                }

                int idxLocal = idx - this.frontSpecialLooks.size();

                if (idxLocal < this.deletableLooks.size()) {
                    return this.deletableLooks.get(idxLocal);
                }

                idxLocal -= this.deletableLooks.size();

                if (idxLocal < this.defaultLooks.size()) {
                    return this.defaultLooks.get(idxLocal);
                }


            } catch (Throwable e) {
                Log.errorWithThrowable("LooksImageAdapter", "", e);
                return new LooksImageAdapter.LookItem(YMKPrimitiveData.Payload2.EMPTY);
            }

            return new LooksImageAdapter.LookItem(YMKPrimitiveData.Payload2.EMPTY);
        }
    }

    @Override
    public int getItemCount() {
        return this.getLookCount();
    }

    public boolean hasPendingGuids() {
        return !this.pendingGuids.isEmpty();
    }

    public void setTouchListener(LooksImageAdapter.OnItemTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setSelectionLocked(boolean locked) {
        this.selectionLocked = locked;
    }

    /**
     * Receives downloaded metadata: each downloaded look whose look guid is not already in
     * deletableLooks is added to localLooks and placed first in deletableLooks.
     */
    public final ImageBufferCallback<List<MakeupItemMetadata>, Object, Object> metadataCallback = new ImageBufferCallback<List<MakeupItemMetadata>, Object, Object>() {
        @Override
        public void onResult(List<MakeupItemMetadata> r) {
            // A null result changes nothing and sends no notification.
            if (r == null) {
                return;
            }

            for (MakeupItemMetadata metadata : r) {
                if (metadata.isDownloaded()) {
                    if (hasDeletableGuid(LooksImageAdapter.this, metadata.getLookGuid()))
                        continue;

                    final YMKPrimitiveData.Payload2 newData = TemplateUtils.toLookData(metadata);

                    if (metadata.isDownloaded()) {
                        localLooks.add(new LooksImageAdapter.LookItem(newData));
                        // A downloaded look already in deletableLooks is moved to its front.
                        // A new one is inserted at the front.
                        final int pos = indexOfDeletableGuid(metadata.getGuid());

                        if (pos == -1) {
                            deletableLooks.add(0, new LooksImageAdapter.LookItem(newData));
                        } else {
                            LooksImageAdapter.LookItem removed = deletableLooks.get(pos);
                            deletableLooks.remove(pos);
                            deletableLooks.add(0, removed);
                        }
                    }
                }
            }
            // RecyclerView changes must be notified on the main thread, so the notify is posted to
            // the main looper.
            new Handler(Looper.getMainLooper()).post(this::notifyChanged);
        }


        @Override
        public void onError(Object scope) {

        }

        @Override
        public void onProgress(Object scope) {

        }

        public final void notifyChanged() {
            LooksImageAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * Returns i itself when 0 <= i < displayCount and -1 otherwise: with 5 rows, 3 gives 3 and 5
     * gives -1. The scan takes time linear in the row count.
     */
    public final int toItemPosition(int i) {
        int position = 0;

        for (int j = 0; j < displayCount(); ++j) {
            if (position == i) {
                return j;
            }

            ++position;
        }

        return -1;
    }

    /**
     * Equal to getLookCount.
     */
    public final int displayCount() {
        return this.frontSpecialLooks.size() + this.deletableLooks.size() + this.defaultLooks.size();
    }


}
