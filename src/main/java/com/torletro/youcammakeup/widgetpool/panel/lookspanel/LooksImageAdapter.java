/*
 * Supplies a RecyclerView with makeup look rows laid out as one flat sequence: frontLooks, then
 * deletableLooks, then defaultLooks, with the sub items of any expanded collection placed right
 * after their header. setMode picks one of several AsyncTask loaders, which run one at a time on a
 * single-thread executor, fill those shared lists and call updateDataSet. LoadLooksTask shows a
 * first page and then queues SecondaryLooksLoadTask for the rest. Binding reads each row's
 * Payload2 to choose its image, lock, promotion, download progress and title, and forwards clicks,
 * long clicks and touches to listeners. The Mode enum decides where look GUIDs and collections
 * come from.
 */
package com.torletro.youcammakeup.widgetpool.panel.lookspanel;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.google.common.collect.ImmutableList;
import com.torletro.youcammakeup.AppContext;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import futures.TaskCallback;
import com.torletro.youcammakeup.database.ymk.look.LookDao;
import com.torletro.youcammakeup.database.ymk.look.LookEntity;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;
import app.cache.BitmapCache;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.LookInfoResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.ToolbarPreferences;
import com.torletro.youcammakeup.pages.moreview.ProgressDialogHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.event.shop.ShopEventHelper;
import com.torletro.youcammakeup.unit.event.shop.ShopItem;
import com.torletro.youcammakeup.utility.DownloadProgressUtils;
import com.torletro.youcammakeup.utility.ErrorMessageHelper;
import com.torletro.youcammakeup.utility.ItemImageLoader;
import com.torletro.youcammakeup.utility.SoftInputUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.utility.iap.IapCollections;
import com.torletro.youcammakeup.utility.iap.IapDownloadManager;
import com.torletro.youcammakeup.utility.iap.IapLocalLooks;
import com.torletro.youcammakeup.utility.iap.IapPromotionHelper;
import com.torletro.youcammakeup.activity.MoreMakeupActivity;
import com.torletro.youcammakeup.consultation.ConsultationLookHowToUnit;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.debug.NotAnError;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadManager;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.event.DownloadResponse;
import com.pf.common.network.event.DownloadResult;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.ClickWrapper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateInfo;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import io.reactivex.internal.functions.Functions;

/**
 * The Context given to the constructor must be an Activity. Binding, startDownload and
 * setFavoriteState also cast it to BaseFragmentActivity to register Rx disposables, so any other
 * context fails at those casts.
 */
public class LooksImageAdapter<T extends LooksImageAdapter.LookItem>
        extends FlexibleAdapter
{
    /**
     * One worker thread shared by every adapter instance, so load tasks and look-info refreshes
     * run one after another in submission order. A SecondaryLooksLoadTask queued from applyResult
     * starts only after any task already waiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);
    /**
     * A map contains looks' detail information ,such as id, url, etc. <p>
     * Key : guid in lower case.
     */
    private final Map<String, LookInfoResponse.LookInfo> lookInfoMap = Collections.synchronizedMap(new HashMap<>());
    protected Context context;
    /**
     * Obtained per Activity. Load tasks hold it only weakly and warm it with thumbnails before the
     * UI thread binds those looks.
     */
    private final BitmapCache bitmapCache;
    private final RecyclerView recyclerView;
    private final ItemClickListener clickListener;
    private final ItemLongClickListener longClickListener;
    /**
     * Applied only to plain item clicks in bind; long clicks, touches and the back button reach
     * their listeners without it.
     */
    private final ClickWrapper clickWrapper;
    /**
     * Adapter position of the selected row, -1 for none; setMode resets it to -1. Binding compares
     * against it for the activated state, lock badges, consultation icons and the premium shop
     * button.
     */
    private int selectedPosition;
    /**
     * Null until setMode is called. While null, getLookType reports NONE and loadLooksData returns
     * the current lists unchanged.
     */
    private Mode mode;
    /**
     * Set to true by the secondary load pass through markInitialized; nothing in this class sets
     * it back to false.
     */
    private boolean initialized;
    /**
     * Set by LiveLooksLoadTask when it loaded a special look. From then on loadLooksData returns
     * the current lists instead of asking the mode again.
     */
    private boolean liveLooksLoaded;
    /**
     * Read during binding through isConsultationLockable, which is why its setter rebinds every
     * row.
     */
    private boolean featureEnabled;
    private LooksDataListener dataListener;
    /**
     * First segment of the flat list: the default look at index 0, then, depending on look type
     * and subscription, collection headers, a divider, shop download looks and the live look.
     * resolvePosition expects collection headers at indexes 1 to collectionItems.size().
     */
    private final List<LookItem> frontLooks = new CopyOnWriteArrayList<>();
    /**
     * default looks, unit: makeup
     */
    private final List<LookItem> defaultLooks = new CopyOnWriteArrayList<>();
    /**
     * looks that can be saved or deleted, unit: makeup
     */
    private final List<LookItem> deletableLooks = new CopyOnWriteArrayList<>();
    /**
     * looks passed to the loading tasks as already existing, unit: makeup
     */
    private final List<LookItem> existingLooks = new CopyOnWriteArrayList<>();
    /**
     * Tracked Guid
     */
    private final List<String> trackedGuids = new CopyOnWriteArrayList<>();
    /**
     * collection items, unit: makeup
     */
    private final List<LookItem> collectionItems = new CopyOnWriteArrayList<>();
    /**
     * whether items can be selected
     */
    private boolean selectable = true;
    /**
     * GUIDs whose download this adapter already observes. bind checks it so that rebinding a row
     * does not subscribe to the same DownloadTask a second time.
     */
    private final Set<String> downloadingGuids = new HashSet<>();
    /**
     * Defaults to NONE, which consumes no touches, so rows work without a listener being set.
     */
    private TouchListener touchListener = TouchListener.NONE;
    /**
     * Receives the holder's button click in consultation mode. bind calls it without a null check,
     * so it has to be set before rows bind in that mode.
     */
    private ItemClickListener backClickListener;
    private ConsultationLookHowToUnit.PlaybackListener playbackListener;
    /**
     * Merges visible makeup metadata into the look lists: each new visible GUID is recorded in
     * existingLooks and put at the front of deletableLooks, then a full refresh is posted.
     * Failures and cancellations change nothing.
     */
    private final TaskCallback<List<MakeupItemMetadata>, Object, Object> metadataListener = new TaskCallback<List<MakeupItemMetadata>, Object, Object>()
    {
        @Override
        public void onSuccess(List<MakeupItemMetadata> value)
        {
            if (value == null) {
                return;
            }

            for (MakeupItemMetadata metadata : value) {
                // Hidden metadata and GUIDs already present in deletableLooks are skipped, so a
                // look already shown there is neither duplicated nor moved.
                if (!metadata.isVisible() || containsDeletableGuid(metadata.getGuid())) {
                    continue;
                }

                YMKPrimitiveData.Payload2 lookData = TemplateUtils.toLookData(metadata);
                if (metadata.isVisible()) {
                    existingLooks.add(new LookItem(lookData));
                    // indexOf relies on LookItem.equals, which compares GUIDs only, so a fresh
                    // item wrapping the same GUID finds the entry already in the list.
                    int index = deletableLooks.indexOf(new LookItem(lookData));
                    if (index == -1) {
                        // Inserting at index 0 puts the newest metadata first: entries a then b
                        // arriving in one batch leave the list starting b, a.
                        deletableLooks.add(0, new LookItem(lookData));
                    } else {
                        LookItem item = deletableLooks.get(index);
                        deletableLooks.remove(index);
                        deletableLooks.add(0, item);
                    }
                }
            }
            // Posted to the main looper so notifyDataSetChanged runs on the UI thread whatever
            // thread delivered onSuccess.
            new Handler(Looper.getMainLooper()).post(() -> refreshLooks());

        }

        private void refreshLooks()
        {
            LooksImageAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Object e1)
        {
        }

        @Override
        public void onCancel(Object reason)
        {
        }
    };
    /**
     * Static, so one value is shared by all adapters; setPendingIndex is its only writer here.
     */
    private static int pendingIndex = -1;

    /**
     * Starts with an empty backing list and no selection. Real content arrives only after setMode
     * launches a loader, while the look-info request starts right away except in consultation
     * mode.
     */
    public LooksImageAdapter(final Context context,
                             RecyclerView recyclerView, ItemClickListener listener,
                             ItemLongClickListener longListener,
                             final ClickWrapper inClickWrapper)
    {
        super(new ArrayList<>());
        this.context = context;
        selectedPosition = -1;
        // Casting to Activity means a non-Activity context throws ClassCastException here, before
        // any other field is set.
        this.bitmapCache = BitmapCache.forActivity((Activity) context);
        this.recyclerView = recyclerView;
        clickListener = listener;
        longClickListener = longListener;
        clickWrapper = inClickWrapper;
        loadLookInfos();
    }

    /**
     * Maps an adapter position to the index in the base lists and, for an expanded collection,
     * the index of the sub item (-1 when the position is not a sub item).
     */
    private Pair<Integer, Integer> resolvePosition(int targetPosition)
    {
        // pointer is the adapter position of base item i. It grows by one per base item, plus the
        // visible sub items of each expanded collection already passed.
        int pointer = 0;
        for (int i = 0; i < getBaseCount(); i++) {
            // Only base indexes 1 through collectionItems.size() are checked for collections,
            // matching the layout in which collections follow the default look at index 0.
            if (!CollectionUtils.isCollectionEmpty(collectionItems) && i > 0 && i <= collectionItems.size()) {
                LooksImageAdapter.LookItem item = frontLooks.get(i);
                if (item instanceof LooksImageAdapter.CollectionItem) {
                    LooksImageAdapter.CollectionItem collectionItem = (LooksImageAdapter.CollectionItem) item;
                    // Example with frontLooks [default, A expanded with 3 subs, B collapsed]:
                    // target 1 gives (1,-1), A's header; target 2 gives (1,0), A's first sub;
                    // target 4 gives (1,2); target 5 passes A, pointer reaches 5, and B returns
                    // (2,-1). A sub index of -1 from targetPosition - pointer - 1 means the header
                    // itself.
                    if (collectionItem.getVisibleSubItemCount() + pointer >= targetPosition) {
                        return new Pair<>(i, targetPosition - pointer - 1);
                    }
                    pointer += collectionItem.getVisibleSubItemCount();
                }
            }
            if (pointer == targetPosition) {
                return new Pair<>(i, -1);
            }
            pointer++;
        }
        // Past the end the result is (-1,-1); getItem then calls frontLooks.get(-1), which throws
        // and is caught, so the caller receives an empty item.
        return new Pair<>(-1, -1);
    }

    /**
     * Row model wrapping one look's Payload2; the subclasses reuse its binding. Equality is by
     * GUID alone, so every DividerItem, all of which wrap Payload2.EMPTY, equals every other
     * divider.
     */
    public static class LookItem
            extends AbstractFlexibleItem<LooksViewHolder>
    {
        private final YMKPrimitiveData.Payload2 lookData;

        private LookItem(YMKPrimitiveData.Payload2 lookData)
        {
            this.lookData = lookData;
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (obj instanceof LooksImageAdapter.LookItem) {
                LooksImageAdapter.LookItem item = (LooksImageAdapter.LookItem) obj;
                return TextUtils.equals(lookData.getGuid(), item.lookData.getGuid());
            }
            return false;
        }

        @Override
        public int getLayoutRes()
        {
            // Read each time FlexibleAdapter asks for the layout, so the consultation preference
            // at that moment decides the row layout.
            return (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) ?
                    R.layout.view_item_look_consultation : R.layout.view_item_look;
        }

        @Override
        public LooksViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
        {
            // Other adapter types are rejected because the holder is built from this adapter's
            // context.
            if (!(adapter instanceof LooksImageAdapter)) {
                throw new IllegalArgumentException(
                        "Incompatible adapter! Need "
                                + LooksImageAdapter.class.getSimpleName()
                                + " but get "
                                + adapter.getClass().getSimpleName()
                );
            }
            LooksImageAdapter looksImageAdapter = (LooksImageAdapter) adapter;
            return new LooksViewHolder(looksImageAdapter.context, view, adapter);
        }

        /**
         * Binds one row in stages: listeners, activated state, a thumbnail chosen by the look's
         * kind, promotion and download state, blocked and premium badges, a title loaded off the
         * UI thread, then lock or consultation state and the selected flag. Listeners capture the
         * position passed here, so a row must be rebound when its position changes.
         */
        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LooksViewHolder holder, final int position,
                                   List<Object> payloads)
        {
            if (!(adapter instanceof LooksImageAdapter)) {
                throw new IllegalArgumentException(
                        "Incompatible adapter! Need "
                                + LooksImageAdapter.class.getSimpleName()
                                + " but get "
                                + adapter.getClass().getSimpleName()
                );
            }
            LooksImageAdapter instance = (LooksImageAdapter) adapter;
            // forward item events to the adapter's listeners
            if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                // Only consultation mode routes the holder's button to backClickListener.
                holder.setOnButtonClickListener(v -> notifyBackClicked(instance, position, v));
            }
            // Plain clicks pass through clickWrapper before clickListener. Outside consultation
            // mode this listener is replaced a few lines below.
            holder.itemView.setOnClickListener(instance.clickWrapper.wrap(v -> {
                notifyItemClicked(instance, position, v);
            }));
            holder.itemView.setOnLongClickListener(v -> notifyItemLongClicked(instance, position, v));

            // Activated follows selectedPosition, while the selected flag set at the end follows
            // the payload's favorite flag.
            boolean activated = position == instance.selectedPosition;
            holder.itemView.setActivated(activated);

            // outside consultation mode touches go to the touch listener and clicks do nothing
            if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                holder.itemView.setOnTouchListener((v, ev) -> {
                    return notifyTouch(instance, position, v, ev);
                });

                // This must stay after the earlier setOnClickListener: it overwrites that
                // listener, so moving it above would let clickListener receive taps outside
                // consultation mode again.
                holder.itemView.setOnClickListener(v -> {
                    onEmptyClick(v);
                });
            }

            YMKPrimitiveData.Payload2 lookData = instance.getLookData(position);
            Log.info("LooksImageAdapter",
                    "LooksImageAdapter getView(...) information, position=" + position +
                            ", frontSpecialLooks.size() = " + instance.frontLooks.size() +
                            ", defaultLooks.size() = " + instance.defaultLooks.size() +
                            ", deletableLooks.size() = " + instance.deletableLooks.size());
            // name of file for displaying thumbnail
            String assetLookImagePath;
            String guid = lookData.getGuid();
            holder.setBlocked(false);
            // The download button shows only when consultation is active, the feature is enabled
            // and the look is purchasable.
            holder.setDownloadVisible(instance.isConsultationLockable(position));

            holder.resetState();
            assetLookImagePath = instance.getLookData(position).getThumbnailPath();
            // Thumbnail source, first match wins: position 0 gets the default image; a look with a
            // metadata thumbnail loads the THUMBNAIL image; a downloadable look loads the INPLACE
            // image plus promotion and download state; anything else loads its asset path through
            // bitmapCache.
            if (instance.isFirstPosition(position)) {
                holder.showDefaultImage();
                holder.setIconVisible(false);
            } else if (instance.getLookData(position).hasMetadataThumbnail()) {
                try {
                    MakeupItemMetadata metadata = new MakeupItemMetadata(instance.getLookData(position)
                            .getRawMetadata());
                    holder.loadMetadataImage(metadata, PanelDataCenter.ImageType.THUMBNAIL);
                    // Premium here means unlocked: metadata with isLocked false yields isPremium
                    // true.
                    boolean isPremium = !metadata.isLocked();
                    holder.setPremiumState(isPremium, instance.getLookData(position).isInstalled());

                } catch (JSONException | ParseException e) {
                    // A parse failure only logs, so the row is left without a metadata image or
                    // premium state.
                    Log.e("LooksImageAdapter", "", e);
                }
            } else if (instance.getLookData(position).isDownloadable()) {
                try {
                    if (lookData.getRawMetadata() != null) {
                        MakeupItemMetadata metadata =
                                new MakeupItemMetadata(lookData.getRawMetadata());

                        holder.setPremiumState(!metadata.isLocked(),
                                instance.getLookData(position).isInstalled()
                        );
                        holder.loadMetadataImage(metadata, PanelDataCenter.ImageType.INPLACE);
                        Uri promoUri = null;
                        if (ShopEventHelper.isPromoted(guid)) {
                            promoUri = ShopEventHelper.getPromoUri(guid);
                        }
                        holder.setPromoUri(promoUri);
                        // The shop button shows only while a promoted look has not been
                        // downloaded.
                        holder.setShopVisible(isPromoLocked(holder, guid));

                        // An existing DownloadManager task for this GUID shows progress on the row
                        // and, unless this adapter already observes the GUID, starts observing it.
                        DownloadKey task = DownloadKey.Factory.create(guid);
                        DownloadTask downloadTask = DownloadManager.getTask(task);

                        if ((downloadTask != null)) {
                            holder.showProgress();

                            if (!instance.downloadingGuids.contains(guid)) {
                                instance.startDownload(downloadTask, metadata);
                            }
                        }
                    } else {
                        // A downloadable look without raw metadata gets no image, only a warning
                        // that records its name, GUID and position.
                        Log.warn("LooksImageAdapter",
                                "getRawMetadata is null. Look name : " + lookData.getName() + " Look guid : "
                                        + guid + " index : " + position, new NotAnError());
                    }
                } catch (JSONException | ParseException e) {
                    Log.e("LooksImageAdapter", "", e);
                }
            } else {
                holder.loadBitmap(instance.bitmapCache, assetLookImagePath);
                holder.setIconVisible(false);

                Uri promoUri = null;
                if (ShopEventHelper.isPromoted(guid)) {
                    promoUri = ShopEventHelper.getPromoUri(guid);
                }
                holder.setPromoUri(promoUri);

                holder.setShopVisible(false);
            }
            // Blocked means the GUID is in trackedGuids, which the loaders fill from the user look
            // list, and consultation mode is off.
            holder.setBlockedForGuid(instance.isGuidBlocked(guid));

            holder.setLookIcon(PanelDataCenter.getLookIcon(lookData));

            // Only subscribers have the premium badge changed here, and it follows the adapter's
            // current look type rather than the individual look.
            if (IAPInfo.getInstance().isSubscribed()) {
                if (instance.getLookType() == PanelDataCenter.LookType.PREMIUM) {
                    holder.showPremiumBadge();
                } else {
                    holder.hidePremiumBadge();
                }
            }

            ((BaseFragmentActivity) instance.context).addDisposable(Single.fromCallable(() -> getAliasName(guid))

                    .subscribeOn(Schedulers.io())

                    .compose(RxHangUpSingle.bind(ActivityUtils.wrap((Activity) instance.context)))
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe(holder::setTitle, ErrorHandler.DEFAULT));
            // Looks with a how-to entry in consultation mode get consultation state; every other
            // look gets the favorite and lock state.
            if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                    && ConsultationLookHowToUnit.hasGuid(guid)) {
                instance.bindConsultationState(holder, position);
            } else {
                instance.bindLockState(holder, position);
            }

            // isSelectedAt reads the payload's favorite flag, so this does not depend on
            // selectedPosition.
            holder.setSelected(instance.isSelectedAt(position));
        }

        /**
         * True only for a promoted GUID whose holder reports it is not downloaded.
         */
        private static boolean isPromoLocked(final LooksViewHolder holder, final String guid)
        {
            return !holder.isDownloaded() && ShopEventHelper.isPromoted(guid);
        }

        private static void notifyBackClicked(final LooksImageAdapter instance, final int position,
                                              final View v)
        {
            instance.backClickListener.onItemClick(v, position);
        }

        /**
         * Does nothing; installed as the click listener outside consultation mode.
         */
        private static void onEmptyClick(View v)
        {
        }

        private static void notifyItemClicked(final LooksImageAdapter instance, final int position,
                                              final View v)
        {
            instance.clickListener.onItemClick(v, position);
        }

        private static boolean notifyItemLongClicked(final LooksImageAdapter instance,
                                                     final int position, final View v)
        {
            return instance.longClickListener.onItemLongClick(v, position);
        }

        private static boolean notifyTouch(final LooksImageAdapter instance, final int position,
                                           final View v, final MotionEvent ev)
        {
            return instance.touchListener.onTouch(v, ev, position);
        }

        /**
         * False here and true in CollectionItem. loadLooksData uses it to drop old collection
         * headers once the rebuilt collections have been placed.
         */
        public boolean isCollectionHeader()
        {
            return false;
        }

        /**
         * False here; PremiumLookItem returns true.
         */
        public boolean isPremium()
        {
            return false;
        }

        /**
         * Runs on an io thread from bind. It finds the LookEntity by GUID, then the metadata by
         * the entity's id, and returns that metadata's file path as the title text. If either
         * lookup finds nothing the title becomes an empty string.
         */
        private static String getAliasName(String guid) throws Exception
        {
            String aliasName = "";

            final SQLiteDatabase db = AppContext.getDatabase();
            final LookEntity lookEntity =
                    LookDao.findByGuid(db, guid);

            if (lookEntity != null) {
                MakeupItemMetadata itemMetadata =
                        MakeupMetadataDao.findById(db, lookEntity.getId());

                if (itemMetadata != null) {
                    aliasName = itemMetadata.getFilePath();
                }
            }
            return aliasName;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(lookData);
        }

        public String getGuid()
        {
            return lookData.getGuid();
        }

        public YMKPrimitiveData.Payload2 getLookData()
        {
            return lookData;
        }
    }

    /**
     * Blocking applies only outside consultation mode and only to tracked GUIDs.
     */
    private boolean isGuidBlocked(final String guid)
    {
        return !QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && isTrackedGuid(guid);
    }

    /**
     * All three must hold: consultation active, feature enabled and the look purchasable at that
     * position.
     */
    private boolean isConsultationLockable(int position)
    {
        return QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && this.isFeatureEnabled() && this.isPurchasable(position);
    }

    private boolean isTrackedGuid(final String guid)
    {
        return trackedGuids.contains(guid);
    }

    /**
     * Checks the GUID of the look at the position, including visible sub items.
     */
    public boolean isTracked(int position)
    {
        return isTrackedGuid(getLookData(position).getGuid());
    }

    /**
     * Mark the given GUID as "tracked" in this adapter.
     * @param guid the GUID to be marked as "tracked"
     */
    public void trackGuid(final String guid)
    {
        // A GUID already tracked is not added again.
        if (!trackedGuids.contains(guid)) {
            trackedGuids.add(guid);
        }
    }

    /**
     * Unmark the "tracked" attribute for the given GUID.
     * @param guid the GUID to be marked as "untracked"
     */
    public void untrackGuid(final String guid)
    {
        trackedGuids.remove(guid);
    }

    /**
     * Fetches look details asynchronously and merges them into lookInfoMap. Entries are only added
     * or overwritten, never removed, and a failure leaves the map as it was. Consultation mode
     * skips the request, so lock checks there never find look info.
     */
    private void loadLookInfos()
    {
        if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            return;
        }

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(final Object value)
            {
                // The future's value is cast to the map type. Readers lowercase their GUID before
                // lookup, so keys are expected in lower case.
                Map<String, LookInfoResponse.LookInfo> cachedLookInfo = (Map<String, LookInfoResponse.LookInfo>) value;

                cacheLookInfos(cachedLookInfo);
            }

            public void cacheLookInfos(final Map<String, LookInfoResponse.LookInfo> cachedLookInfo)
            {
                if (cachedLookInfo != null) {
                    lookInfoMap.putAll(cachedLookInfo);
                }
            }

            @Override
            public void onFailure(final Throwable t)
            {
            }
        };
        Futures2.addCallback(ItemImageLoader.loadLookInfos(), callback);
    }

    /**
     * Starts at most one reload per call, as soon as any look is null or its lowercased GUID is
     * missing from lookInfoMap. SecondaryLooksLoadTask queues it on EXECUTOR after the full list
     * is applied.
     */
    private void refreshLookInfosIfNeeded()
    {
        List<LookItem> looks = getAllLooks();
        for (int i = 0; i < looks.size(); ++i) {
            if (looks.get(i) == null
                    || !lookInfoMap.containsKey(looks.get(i).getLookData().getGuid().toLowerCase())) {
                loadLookInfos();
                break;
            }
        }
    }

    /**
     * A locked row gets the favorite mark; any other row has the favorite mark, label and badge
     * cleared.
     */
    private void bindLockState(
            final LooksViewHolder holder,
            final int position
    )
    {
        if (isLockedAt(position)) {
            holder.setFavorite(true);
        } else {
            holder.setFavorite(false);

            holder.setLabelVisible(false);
            holder.setBadgeVisible(false);
        }
    }

    /**
     * The selected look with a how-to entry shows its how-to icon; other rows have favorite, label
     * and badge cleared.
     */
    private void bindConsultationState(
            final LooksViewHolder holder,
            final int position
    )
    {
        if (isConsultationAt(position)) {
            holder.setHowToIcon(ConsultationLookHowToUnit.getHowToIcon(getLookData(position).getGuid()));
        } else {
            holder.setFavorite(false);

            holder.setLabelVisible(false);
            holder.setBadgeVisible(false);
        }
    }

    /**
     * All three must hold: nothing purchased according to Globals, this is the selected position,
     * and lookInfoMap has the GUID. With selectedPosition 3, only position 3 can be locked.
     */
    private boolean isLockedAt(final int position)
    {
        return !Globals.getInstance().isPurchased() && position == getSelectedPosition()
                && hasLookInfo(getLookData(position).getGuid());
    }

    private boolean isConsultationAt(final int position)
    {
        return (position == getSelectedPosition()
                && ConsultationLookHowToUnit.hasGuid(getLookData(position).getGuid()));
    }

    public static void setPendingIndex(final int index)
    {
        pendingIndex = index;
    }

    /**
     * The same answer is given for every position.
     */
    @Override
    public boolean isSelectable(final int position)
    {
        return selectable;
    }

    /**
     * @param selectable indicates whether items can be selected or not
     */
    public void setSelectable(final boolean selectable)
    {
        this.selectable = selectable;
    }

    /**
     * Linear scan by exact GUID string, so unlike lookInfoMap lookups it is case-sensitive.
     */
    private boolean containsDeletableGuid(String guid)
    {
        for (LookItem lookItem : deletableLooks) {
            if (lookItem.lookData.getGuid().equals(guid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces frontLooks, deletableLooks and collectionItems with the lists in looksData.
     * defaultLooks and trackedGuids are kept, and no notify call is made here.
     */
    public void setLooksData(final LooksData looksData)
    {
        frontLooks.clear();
        frontLooks.addAll(looksData.frontLooks);

        deletableLooks.clear();
        deletableLooks.addAll(looksData.deletableLooks);

        collectionItems.clear();
        collectionItems.addAll(looksData.collectionLooks);
    }

    /**
     * Builds a new LooksData from the mode's current GUIDs without changing the adapter's lists.
     * Deletables keep existingLooks first in their order, followed by the remaining GUIDs
     * reversed. PREMIUM may rebuild collections, forced when isReloaded is true, and the front
     * list is rebuilt with the default look followed by the collections, dropping shop looks and
     * premium dividers.
     */
    public Single<LooksData> loadLooksData(final boolean isReloaded)
    {
        // With no mode, or after a special live look was loaded, the adapter's own lists are
        // wrapped as they are rather than reloaded.
        if ((mode == null) || (liveLooksLoaded)) {
            return Single.just(new LooksData(this.frontLooks, deletableLooks, collectionItems));
        }
        return mode.loadLooks().map(guids -> {

            List<LookItem> deletables = new ArrayList<>();
            for (String guid : guids) {
                YMKPrimitiveData.Payload2 lookData = PanelDataCenter.getLookData(guid);
                boolean exists = false;
                for (int i = 0; i < existingLooks.size(); i++) {
                    if (existingLooks.get(i).lookData.getGuid().equals(lookData.getGuid())) {
                        exists = true;
                        break;
                    }
                }
                // GUIDs already in existingLooks are skipped because those items are prepended
                // below. In NATURAL mode edit-shop GUIDs are left out too, as applyResult shows
                // them as download looks in frontLooks. Prepending reverses order: GUIDs [a,b,c]
                // become [c,b,a].
                if (!exists && (!getEditShopGuids().contains(guid) || mode != Mode.NATURAL)) {
                    deletables.add(0, new LooksImageAdapter.LookItem(lookData));
                }
            }

            List<LookItem> collections = new ArrayList<>(collectionItems);

            // existing looks go in front, keeping their order
            for (int i = 0; i < existingLooks.size(); i++) {
                // Walking existingLooks from the end and prepending keeps its order: with [x,y], y
                // goes in first and x before it, giving [x,y,c,b,a].
                deletables.add(0, existingLooks.get(existingLooks.size() - i - 1));
            }

            if (getLookType() == PanelDataCenter.LookType.PREMIUM) {
                List<String> order = PreferenceHelper.getLookOrder();
                List<IapCollections.CollectionInfo> payloads =
                        (List<IapCollections.CollectionInfo>) mode.loadCollections().blockingGet();
                Collections.sort(payloads, (left, right) -> compareByOrder(order, left, right));

                // rebuild the collections when the downloaded count no longer matches the shown items
                int total = deletables.size();
                for (IapCollections.CollectionInfo payload : payloads) {
                    Boolean downloaded =
                            (Boolean) IapDownloadManager.checkCollectionDownloaded(payload.getPayload().collectionGUID)
                                    .b();
                    if (downloaded) {
                        total++;
                    }
                }

                // Example: 5 deletables plus 2 downloaded collections give total 7. If
                // countAvailableItems, the deletableLooks size plus installed front looks, is also
                // 7 and isReloaded is false, the existing collections are kept; otherwise they are
                // rebuilt from the sorted payloads.
                if (total != countAvailableItems() || isReloaded) {
                    Collection<CollectionItem> items = buildCollectionItems(payloads);
                    collections.clear();
                    collections.addAll(items);
                }
            }

            List<LookItem> newList = new ArrayList<>();
            // Becomes true once the default look and the fresh collections are placed. After that,
            // old collection headers still in frontLooks are skipped so no collection is listed
            // twice.
            boolean firstNotConsultation = false;
            List<LookItem> lookItemCopy = new ArrayList<>(frontLooks);
            for (LookItem lookItem : lookItemCopy) {
                if (firstNotConsultation && lookItem.isCollectionHeader()) {
                    continue;
                }

                // Only in PREMIUM does the default look anchor the collections; a divider follows
                // them when both the collections and the deletables are non-empty.
                if (Objects.equals(lookItem.getGuid(), "default_original_looks") && getLookType() == PanelDataCenter.LookType.PREMIUM) {
                    newList.add(lookItem);
                    newList.addAll(collections);
                    if (!CollectionUtils.isCollectionEmpty(collections) && !CollectionUtils.isCollectionEmpty(
                            deletables)) {
                        newList.add(new DividerItem(YMKPrimitiveData.Payload2.EMPTY));
                    }
                    firstNotConsultation = true;
                    continue;
                }

                // Shop looks and premium dividers from the previous front list are dropped; a
                // fresh divider was already added above when needed.
                if (ShopEventHelper.isShopLook(lookItem.lookData.getGuid()) || isPremiumDivider(lookItem)) {
                    continue;
                }

                newList.add(lookItem);
            }
            return new LooksData(newList, deletables, collections);
        });
    }

    /**
     * Orders by each collection GUID's index in the saved order. indexOf gives -1 for a GUID not
     * in the list, so unknown collections sort before every listed one: with order [c2, c1], c3
     * (-1) comes first, then c2 (0), then c1 (1). Two unknown GUIDs compare equal, and
     * Collections.sort keeps their relative order.
     */
    private static int compareByOrder(
            List<String> order,
            IapCollections.CollectionInfo payload1,
            IapCollections.CollectionInfo payload2
    )
    {
        // orders collections by the position of their GUID in the saved order
        if ((order.indexOf(payload1.getPayload().collectionGUID) <
                (order.indexOf(payload2.getPayload().collectionGUID)))) {
            return -1;

        } else {
            if ((order.indexOf(payload1.getPayload().collectionGUID)) >
                    order.indexOf(payload2.getPayload().collectionGUID)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * A divider counts as premium only while the adapter's look type is PREMIUM.
     */
    private boolean isPremiumDivider(final LookItem lookItem)
    {
        return lookItem instanceof DividerItem && getLookType() == PanelDataCenter.LookType.PREMIUM;
    }

    /**
     * Uses the favorite flag of the payload at that position, with an empty payload for
     * out-of-range positions.
     */
    public boolean isSelectedAt(final int position)
    {
        return getLookData(position).isFavorite();
    }

    /**
     * Only DOWNLOAD-source looks are changed: the favorite flag mirrors the download state and
     * PanelDataCenter records it. Other sources are ignored, and no notify is sent.
     */
    public void setDownloadState(final int position, final boolean downloadState)
    {
        YMKPrimitiveData.Payload2 lookData = getLookData(position);
        if (lookData.getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD) {
            lookData.setFavorite(downloadState);
            PanelDataCenter.setDownloaded(lookData, downloadState);
        }
    }

    /**
     * Only MAKEUP_COLLECTION looks whose flag actually changes are updated. The collection info
     * fetch is subscribed with an empty consumer, so its value is discarded and errors go to
     * ErrorHandler.DEFAULT.
     */
    public void setFavoriteState(final int position, final boolean favoriteState)
    {
        YMKPrimitiveData.Payload2 lookData = getLookData(position);
        if (lookData.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION) {
            if (lookData.isFavorite() != favoriteState) {
                lookData.setFavorite(favoriteState);

                BaseFragmentActivity activity = (BaseFragmentActivity) context;
                activity.addDisposable(IapCollections.fetchCollectionInfo(lookData.getGuid())
                        .subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT));
            }
        }
    }

    /**
     * Rebinds every row because isConsultationLockable reads this flag during binding.
     */
    public void setFeatureEnabled(final boolean featureEnabled)
    {
        this.featureEnabled = featureEnabled;
        notifyDataSetChanged();
    }

    public boolean isFeatureEnabled()
    {
        return featureEnabled;
    }

    public boolean isCustomSource(final int position)
    {
        return (getLookData(position).getSourceType()
                == YMKPrimitiveData.SourceType.CUSTOM);
    }

    public boolean isDefaultSource(final int position)
    {
        return (getLookData(position).getSourceType()
                == YMKPrimitiveData.SourceType.DEFAULT);
    }

    /**
     * Decision order: a downloadable look is purchasable only once installed, a MAKEUP_COLLECTION
     * look never is, and any other look is unless its source is DEFAULT. A CUSTOM look returns
     * true, a DEFAULT look false.
     */
    public boolean isPurchasable(final int position)
    {
        YMKPrimitiveData.Payload2 lookData = getLookData(position);
        if (lookData.isDownloadable()) {
            return lookData.isInstalled();
        }
        if (lookData.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION) {
            return false;
        }
        return !isDefaultSource(position);
    }

    public boolean hasDeletableLooks()
    {
        return deletableLooks.size() > 0;
    }

    /**
     * Changes the selection without notifying the adapter or the playback listener, so rows show
     * it only at their next bind.
     */
    public void selectPositionSilently(final int position)
    {
        if (selectedPosition != position) {
            selectedPosition = position;
        }
    }

    /**
     * Rebinds every row only when the position changes, but notifies the playback listener on
     * every call, even a repeat. With selection -1 the GUID comes from the empty fallback item.
     */
    public void selectPosition(final int position)
    {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
        if (playbackListener != null) {
            playbackListener.onItemActivated(getSelectedLookData().getGuid());
        }
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    public YMKPrimitiveData.Payload2 getSelectedLookData()
    {
        return getLookData(selectedPosition);
    }

    /**
     * Case-insensitive through lowercasing. Returns -1 when no info is loaded, which holds for
     * every GUID in consultation mode since loadLookInfos returns early there.
     */
    public long getLookId(final String guid)
    {

        final LookInfoResponse.LookInfo lookInfo = lookInfoMap.get(guid.toLowerCase());
        if (lookInfo != null) {
            return lookInfo.id;
        }
        return -1;
    }

    /**
     * Uri.EMPTY is returned when the info is missing or its url is empty.
     */
    public Uri getLookUri(final String guid)
    {

        final LookInfoResponse.LookInfo lookInfo = lookInfoMap.get(guid.toLowerCase());
        if ((lookInfo != null) && (!TextUtils.isEmpty(lookInfo.url))) {
            return Uri.parse(lookInfo.url);
        }
        return Uri.EMPTY;
    }

    public boolean hasLookInfo(final String guid)
    {
        return lookInfoMap.containsKey(guid.toLowerCase());
    }


    /**
     * Returns the first adapter position, counting visible sub items, whose GUID equals guid, or
     * -1. updateProgress uses it to find the row to update.
     */
    public int indexOfGuid(final String guid)
    {
        for (int i = 0; i < countItems(); i++) {
            if (getGuid(i).equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chooses one loader: DefaultLooksLoadTask when toolbar preferences are enabled, else
     * LiveLooksLoadTask when ErrorMessageHelper.config is enabled, else LoadLooksTask.
     * params.existing is a copy of existingLooks taken now, so looks merged later by
     * metadataListener are not excluded from this load.
     */
    private void loadInitialLooks()
    {
        LooksLoadParams params = new LooksLoadParams();
        params.mode = mode;
        params.existing.addAll(existingLooks);

        if (ToolbarPreferences.getInstance().isEnabled()) {
            new DefaultLooksLoadTask(this, bitmapCache).executeOnExecutor(EXECUTOR, new LooksLoadParams[]{params});
        } else if (ErrorMessageHelper.config.isEnabled()) {
            new LiveLooksLoadTask(this, bitmapCache).executeOnExecutor(EXECUTOR, new LooksLoadParams[]{params});
        } else {
            new LoadLooksTask(this, bitmapCache).executeOnExecutor(EXECUTOR, new LooksLoadParams[]{params});
        }
    }

    /**
     * A null item maps to Payload2.EMPTY. Together with getItem's fallbacks, negative or
     * out-of-range positions also yield an empty payload rather than an exception.
     */
    public YMKPrimitiveData.Payload2 getLookData(final int position)
    {
        LookItem item = getItem(position);
        if (item != null) {
            return item.lookData;
        }
        return YMKPrimitiveData.Payload2.EMPTY;
    }

    /**
     * Returns -1 for every position.
     */
    @Override
    @Deprecated
    public long getItemId(int position)
    {
        return -1L;
    }

    /**
     * Position 0 holds the default look, and bind shows the default image there.
     */
    public boolean isFirstPosition(final int position)
    {
        return position == 0;
    }

    public String getGuid(int position)
    {
        LookItem item = getItem(position);
        if (item == null) {
            return null;
        }
        return item.lookData.getGuid();
    }

    /**
     * Resolves the position to a base index and sub index, then walks the segments in order:
     * frontLooks, or a sub item of an expanded collection, then deletableLooks, then defaultLooks.
     * With 3 front, 4 deletable and 2 default items and nothing expanded, position 8 resolves to
     * base 8, passes front (8-3=5) and deletable (5-4=1) and returns defaultLooks[1].
     */
    @Override
    public LookItem getItem(final int position)
    {
        // Negative positions, such as selectedPosition -1, give an empty item without resolving.
        if (position < 0) {
            return new LookItem(YMKPrimitiveData.Payload2.EMPTY);
        }
        try {
            Pair<Integer, Integer> result = resolvePosition(position);

            int index = result.first;
            int subIndex = result.second;
            if (index < frontLooks.size()) {

                if (subIndex > -1) {
                    // The cast holds because resolvePosition reports a sub index only for
                    // CollectionItem entries.
                    CollectionItem collectionItem = (CollectionItem) frontLooks.get(index);
                    return collectionItem.getSubItems().get(subIndex);
                } else {
                    return frontLooks.get(index);
                }
            }
            index -= frontLooks.size();
            if (index < deletableLooks.size()) {
                return deletableLooks.get(index);
            }
            index -= deletableLooks.size();
            if (index < defaultLooks.size()) {
                return defaultLooks.get(index);
            }
        } catch (Throwable e1) {
            Log.d("LooksImageAdapter", "", e1);
            return new LookItem(YMKPrimitiveData.Payload2.EMPTY);

        }

        return new LookItem(YMKPrimitiveData.Payload2.EMPTY);

    }

    /**
     * A fresh list of the three segments in display order; collection sub items are not included.
     * The loaders pass it to updateDataSet.
     */
    public List<LookItem> getAllLooks()
    {

        List<LookItem> list = new ArrayList<>();
        list.addAll(frontLooks);
        list.addAll(deletableLooks);
        list.addAll(defaultLooks);
        return list;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it affect countItems.
     */
    public List<LookItem> getCollectionItems()
    {
        return collectionItems;
    }

    /**
     * Clears the selection and starts a loader at once. Calling it again starts another load,
     * which queues behind the first on EXECUTOR.
     */
    public void setMode(final Mode mode)
    {
        this.mode = mode;
        selectedPosition = -1;
        loadInitialLooks();
    }

    public void setTouchListener(final TouchListener listener)
    {
        this.touchListener = listener;
    }

    /**
     * NONE until a mode is set.
     */
    public PanelDataCenter.LookType getLookType()
    {
        return mode != null ? mode.getLookType() : PanelDataCenter.LookType.NONE;
    }

    /**
     * Counts the base items plus the visible sub items of expanded collections.
     */
    public int countItems()
    {

        // Example: 1 default look and 2 collection headers in frontLooks, the first expanded with
        // 4 sub items, plus 5 deletables and 3 defaults, gives 11 base items plus 4, so 15.
        int count = frontLooks.size() + deletableLooks.size() + defaultLooks.size();
        for (int i = 0; i < frontLooks.size(); i++) {
            // Front looks are matched to collectionItems by GUID, and the matching entry is cast
            // to CollectionItem, so only CollectionItems belong in collectionItems.
            for (LookItem item : collectionItems) {
                if (Objects.equals(item.lookData.getGuid(), frontLooks.get(i).lookData.getGuid())) {
                    count += ((CollectionItem) item).getVisibleSubItemCount();
                }
            }
        }
        return count;
    }

    public int getBaseCount()
    {
        return frontLooks.size() + deletableLooks.size() + defaultLooks.size();
    }

    /**
     * Counts every deletable look plus the front looks marked installed. loadLooksData compares
     * this with its own total to decide whether to rebuild collections.
     */
    private int countAvailableItems()
    {
        int amount = deletableLooks.size();
        for (LookItem checkItem : frontLooks) {
            if (checkItem.getLookData().isInstalled()) {
                amount++;
            }
        }
        return amount;
    }


    private void markInitialized()
    {
        if (!initialized) {
            initialized = true;
        }
    }

    public void setDataListener(LooksDataListener listener)
    {
        this.dataListener = listener;
    }

    public void setPlaybackListener(ConsultationLookHowToUnit.PlaybackListener listener)
    {
        this.playbackListener = listener;
    }

    /**
     * onDataLoaded fires after the first page is applied and onDataChanged after the full list.
     * DefaultLooksLoadTask and the special live path fire both together, while LoadLooksTask fires
     * only onDataLoaded and leaves onDataChanged to its secondary pass.
     */
    public interface LooksDataListener
    {
        void onDataChanged();

        void onDataLoaded();
    }

    public void setBackClickListener(ItemClickListener listener)
    {
        this.backClickListener = listener;
    }

    @FunctionalInterface
    public interface ItemClickListener
    {
        void onItemClick(final View v, final int position);
    }

    @FunctionalInterface
    public interface ItemLongClickListener
    {
        boolean onItemLongClick(final View v, final int position);
    }

    /**
     * Holds the adapter and cache weakly so a queued or running task does not keep them alive.
     * Each apply step checks the references and does nothing once they are gone.
     */
    private abstract static class LooksAsyncTask<Params, Progress, Result>
            extends AsyncTask<Params, Progress, Result>
    {
        final WeakReference<LooksImageAdapter> adapterRef;
        final WeakReference<BitmapCache> bitmapCacheRef;

        /**
         * @param adapter     weak reference
         * @param bitmapCache cache reference
         */
        private LooksAsyncTask(LooksImageAdapter adapter, BitmapCache bitmapCache)
        {
            adapterRef = new WeakReference<>(adapter);
            bitmapCacheRef = new WeakReference<>(bitmapCache);
        }
    }

    /* Builds look items for the shop looks supported in edit mode */
    private static Collection<LookItem> buildDownloadLooks(LooksLoadParams params)
    {
        // downloadable holds the GUIDs of DOWNLOAD-source looks that support EDIT or ALL; a shop
        // look found in that set is marked installed.
        Collection<String> downloadable = PanelDataCenter.getLookGuids(
                Collections.singletonList(YMKPrimitiveData.SourceType.DOWNLOAD),
                ImmutableList.of(PanelDataCenter.SupportMode.EDIT, PanelDataCenter.SupportMode.ALL)
        );

        Collection<LookItem> list = new ArrayList<>();
        for (String guid : getEditShopGuids()) {
            MakeupItemMetadata metadata =
                    ShopEventHelper.getMetadata(guid, MakeupItemMetadata.EMPTY);
            // Compared by identity with the EMPTY object passed as the default, so a shop GUID
            // without metadata is skipped.
            if (metadata == MakeupItemMetadata.EMPTY) {
                continue;
            }
            YMKPrimitiveData.Payload2 lookData = TemplateUtils.toDownloadLookData(metadata);
            if (downloadable.contains(guid)) {
                lookData.setInstalled(true);
            }
            list.add(new LookItem(lookData));
        }
        return list;
    }


    /**
     * Rebuilt from ShopEventHelper on every call, and loadLooksData and fillDeletableLooks call it
     * once for each GUID they check.
     */
    private static Collection<String> getEditShopGuids()
    {
        Collection<String> downloadGuids = new ArrayList<>();
        for (ShopItem item : ShopEventHelper.getShopItems(PanelDataCenter.SupportMode.EDIT)) {
            downloadGuids.add(item.getGuid());
        }
        return downloadGuids;
    }

    /**
     * Turns collection payloads into expandable CollectionItems, each holding its looks as
     * PremiumLookItems plus a trailing DividerItem for every payload but the last. Subscribers get
     * heads and sub items from premium look data, with cached metadata for locked looks. Others
     * get them from promotion metadata with local looks as fallback, and sub items without
     * metadata are left out. Payloads with no sub items are skipped.
     */
    private static Collection<CollectionItem> buildCollectionItems(List<IapCollections.CollectionInfo> payloads)
    {
        Collection<CollectionItem> newList = new ArrayList<>();

        for (IapCollections.CollectionInfo payload : payloads) {
            if (IAPInfo.getInstance().isSubscribed()) {
                if (CollectionUtils.isCollectionEmpty(payload.getPayload().subItems)) {
                    continue;
                }
                String firstSubGuid = payload.getPayload().subItems.get(0).guid;
                YMKPrimitiveData.Payload2 firstSubLook =
                        (YMKPrimitiveData.Payload2) PanelDataCenter.getPremiumLook(firstSubGuid)
                                .d();

                YMKPrimitiveData.Payload2 collectionHead;
                // A locked first look builds the head from cached metadata, locked when the
                // collection is not owned. Otherwise the head copies the first look's paths,
                // category, support mode and template under the collection GUID with source
                // MAKEUP_COLLECTION, installed when the collection is downloaded.
                if (PanelDataCenter.isLockedLook(firstSubLook.getGuid())) {
                    MakeupItemMetadata itemMetadata =
                            IapCollections.getCachedMetadata(payload.getPayload()
                                    .subItems.get(0).guid);
                    collectionHead = TemplateUtils.toLookData(payload.getPayload(), itemMetadata,
                            !payload.isOwned()
                    );
                } else {
                    boolean downloaded =
                            (Boolean) IapDownloadManager.checkCollectionDownloaded(payload.getPayload().collectionGUID)
                                    .b();

                    collectionHead = new YMKPrimitiveData.Payload2(payload.getPayload().collectionGUID,
                            firstSubLook.getThumbnailPath(),
                            firstSubLook.getPreviewPath(),
                            firstSubLook.getCategory(),
                            firstSubLook.getSupportMode(),
                            new TemplateInfo(firstSubLook.getTemplate()),
                            YMKPrimitiveData.SourceType.MAKEUP_COLLECTION,
                            !payload.isOwned()
                    );
                    collectionHead.setInstalled(downloaded);
                }

                CollectionItem collectionItem = new CollectionItem(collectionHead, payload.getPayload());
                for (IAPWebStoreHelper.SubItemInfo subItemInfo : payload.getPayload().subItems) {
                    String subGuid = subItemInfo.guid;
                    YMKPrimitiveData.Payload2 child =
                            (YMKPrimitiveData.Payload2) PanelDataCenter.getPremiumLook(subGuid).d();


                    YMKPrimitiveData.Payload2 lookData;
                    // Unlocked looks are marked installed; locked ones are rebuilt from cached
                    // metadata.
                    if (!PanelDataCenter.isLockedLook(child.getGuid())) {
                        lookData = child;
                        lookData.setInstalled(true);
                    } else {
                        MakeupItemMetadata itemMetadata =
                                IapCollections.getCachedMetadata(subGuid);
                        lookData = TemplateUtils.toLookData(itemMetadata, false);
                    }
                    PremiumLookItem holder =
                            new PremiumLookItem(lookData, payload.getPayload().collectionGUID);
                    collectionItem.addSubItem(holder);
                }
                // No divider follows the last payload: with three payloads, only the first two
                // collections end with one.
                if (payloads.indexOf(payload) != (payloads.size() - 1)) {
                    collectionItem.addSubItem(new DividerItem(YMKPrimitiveData.Payload2.EMPTY));
                }
                newList.add(collectionItem);


            } else {
                if (!CollectionUtils.isCollectionEmpty(payload.getPayload().subItems)) {
                    String firstSubGuid = payload.getPayload().subItems.get(0).guid;

                    // An empty first GUID ends the whole build and returns only the collections
                    // made so far; later payloads are not processed.
                    if (TextUtils.isEmpty(firstSubGuid)) {
                        Log.e("LooksImageAdapter",
                                "It's not expected. collectionGUID:" + payload.getPayload().collectionGUID);
                        return newList;
                    }
                    MakeupItemMetadata itemMetadata =
                            IapPromotionHelper.findMetadata(firstSubGuid);

                    // Promotion metadata is tried first and local looks second; both report
                    // absence with the EMPTY object.
                    if (itemMetadata == MakeupItemMetadata.EMPTY) {
                        itemMetadata = IapLocalLooks.findMetadata(payload.getPayload()
                                .subItems.get(0).guid);
                    }

                    YMKPrimitiveData.Payload2 collectionHead =
                            TemplateUtils.toLookData(payload.getPayload(), itemMetadata, !payload.isOwned());
                    // Non-subscriber heads are always marked installed, while their sub items take
                    // their state from the per-item download check.
                    collectionHead.setInstalled(true);

                    CollectionItem collectionItem = new CollectionItem(collectionHead, payload.getPayload());
                    for (IAPWebStoreHelper.SubItemInfo subItemInfo : payload.getPayload().subItems) {
                        String subGuid = subItemInfo.guid;

                        MakeupItemMetadata subMetadata = IapPromotionHelper.findMetadata(subGuid);
                        if (subMetadata == MakeupItemMetadata.EMPTY) {
                            subMetadata = IapLocalLooks.findMetadata(subGuid);
                        }
                        if (subMetadata != MakeupItemMetadata.EMPTY) {
                            boolean downloaded =
                                    (Boolean) IapDownloadManager.checkItemDownloaded(subGuid)
                                            .b();

                            YMKPrimitiveData.Payload2 lookData = TemplateUtils.toLookData(subMetadata, false);
                            lookData.setInstalled(downloaded);

                            PremiumLookItem holder =
                                    new PremiumLookItem(lookData, payload.getPayload().collectionGUID);
                            collectionItem.addSubItem(holder);

                        }
                    }
                    if (payloads.indexOf(payload) != payloads.size() - 1) {
                        collectionItem.addSubItem(new DividerItem(YMKPrimitiveData.Payload2.EMPTY));
                    }
                    newList.add(collectionItem);
                }
            }
        }
        return newList;
    }

    private static boolean isCollectionGuid(final String guid)
    {
        // True when any cached collection has exactly this GUID.
        for (IapCollections.CollectionInfo collection : IapCollections.getCachedCollections()) {
            if (Objects.equals(collection.getPayload().collectionGUID, guid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * progress is a fraction: 0.42 becomes 42, and the int cast truncates, so 0.999 shows 99.
     * Nothing happens when the GUID has no position or its row is not laid out, since findHolder
     * then returns null.
     */
    public void updateProgress(String guid, RecyclerView recyclerView, double progress)
    {
        final LooksViewHolder holder = findHolder(recyclerView, indexOfGuid(guid));
        if (holder != null) {
            holder.setProgress((int) (progress * 100.0));
        }
    }

    /**
     * Returns null for negative positions, rows without a holder, or holders of another type.
     */
    public static LooksViewHolder findHolder(RecyclerView recyclerView, int position)
    {
        if (position < 0) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof LooksViewHolder) {
            return (LooksViewHolder) holder;
        }
        return null;
    }

    public void markDownloading(final String guid)
    {
        downloadingGuids.add(guid);
    }

    public void unmarkDownloading(final String guid)
    {
        downloadingGuids.remove(guid);
    }

    /**
     * Observes an existing download task: progress events call tracker.onStarted, the final
     * response reaches onDownloaded on the main thread, and errors reach onFailed. The
     * subscription is added to the activity's disposables, and the GUID is marked so bind does not
     * start a second observer.
     */
    private void startDownload(DownloadTask task, MakeupItemMetadata metadata)
    {
        DownloadProgressUtils.DownloadProgressTracker tracker =
                new DownloadProgressUtils.DownloadProgressTracker(recyclerView);
        BaseFragmentActivity activity = (BaseFragmentActivity) context;
        activity.addDisposable(task.observeProgress(
                response -> onDownloadSuccess(tracker, metadata, response),
                AndroidSchedulers.mainThread()
        ).subscribe(
                (Consumer<DownloadResult>) result -> onDownloadProgress(tracker, metadata, result),
                (Consumer<Throwable>) error -> onDownloadError(tracker, metadata, error)
        ));

        markDownloading(metadata.getGuid());
    }

    private static void onDownloadSuccess(
            DownloadProgressUtils.DownloadProgressTracker tracker, MakeupItemMetadata metadata,
            DownloadResponse response
    ) throws Exception
    {
        tracker.onDownloaded(metadata, response.getFile());
    }

    private static void onDownloadProgress(
            DownloadProgressUtils.DownloadProgressTracker tracker, MakeupItemMetadata metadata,
            DownloadResult result
    ) throws Exception
    {
        // Every progress result is reported as onStarted; the result's values are not read.
        tracker.onStarted(metadata);
    }

    private static void onDownloadError(
            DownloadProgressUtils.DownloadProgressTracker tracker, MakeupItemMetadata metadata, Throwable e
    ) throws Exception
    {
        tracker.onFailed(metadata);
    }

    /**
     * Reports countItems, so the count includes the visible sub items of expanded collections.
     */
    @Override
    public int h_()
    {
        return countItems();
    }

    /**
     * Used when toolbar preferences are enabled. In one pass with no paging, it loads the default
     * look, the user look GUIDs for tracking and every GUID from the mode as deletable. No
     * secondary task, look-info refresh or markInitialized call follows.
     */
    private static final class DefaultLooksLoadTask
            extends LoadLooksTask
    {
        @Override
        protected Object doInBackground(Object[] objects)
        {
            return loadInBackground((LooksLoadParams[]) objects);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            LooksLoadParams params = (LooksLoadParams) o;
            applyResult(params);
        }

        private DefaultLooksLoadTask(final LooksImageAdapter adapter,
                                     final BitmapCache bitmapCache)
        {
            super(adapter, bitmapCache);
        }

        @Override
        protected LooksLoadParams loadInBackground(final LooksLoadParams... params1)
        {
            LooksLoadParams params = params1[0];
            params.defaultLook = new LooksImageAdapter.LookItem(
                    PanelDataCenter.getLookData("default_original_looks"));
            // User look GUIDs go to trackedGuids so bind can mark them blocked.
            params.trackedGuids.addAll(getUserLooks());

            fillDeletableLooks(params);
            return params;
        }

        @Override
        protected void applyResult(final LooksLoadParams params)
        {
            LooksImageAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.frontLooks.clear();
                // frontLooks is reduced to the default look alone; this task sets no collection
                // items, default looks or shop looks.
                adapter.frontLooks.add(params.defaultLook);

                if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                    adapter.trackedGuids.clear();
                    adapter.trackedGuids.addAll(params.trackedGuids);
                }

                adapter.deletableLooks.clear();
                adapter.deletableLooks.addAll(params.deletable);

                adapter.updateDataSet(adapter.getAllLooks());

                if (adapter.dataListener != null) {
                    adapter.dataListener.onDataLoaded();
                    adapter.dataListener.onDataChanged();
                }
            }
        }

        /**
         * Takes all GUIDs at once, warming each thumbnail, and prepends each one, which reverses
         * the list: [a,b,c] becomes [c,b,a]. Existing looks are not filtered out, since
         * containsLook is overridden to return false.
         */
        @Override
        void fillDeletableLooks(final LooksLoadParams params)
        {
            params.deletable.clear();
            List<String> guids = params.mode.loadLooks().blockingGet();
            for (int i = 0; i < guids.size(); i++) {
                YMKPrimitiveData.Payload2 lookData = PanelDataCenter.getLookData(guids.get(i));
                cacheBitmap(lookData.getThumbnailPath());
                params.deletable.add(0, new LookItem(lookData));
            }
        }

        @Override
        protected boolean containsLook(final YMKPrimitiveData.Payload2 lookData, final List<LookItem> list)
        {
            return false;
        }

    }

    /**
     * When ErrorMessageHelper.config names a GUID that PanelDataCenter reports as special, shows
     * only the default look and that one look. Otherwise it behaves like LoadLooksTask, including
     * the secondary pass.
     */
    private static final class LiveLooksLoadTask
            extends LoadLooksTask
    {
        /**
         * Written in loadInBackground and read in applyResult to pick the matching apply path.
         */
        volatile boolean specialLook;

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return loadInBackground((LooksLoadParams[]) objects);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            LooksLoadParams params = (LooksLoadParams) o;
            applyResult(params);
        }

        private LiveLooksLoadTask(final LooksImageAdapter adapter,
                                  final BitmapCache bitmapCache)
        {
            super(adapter, bitmapCache);
        }

        @Override
        protected LooksLoadParams loadInBackground(final LooksLoadParams... params1)
        {
            String specialLook = ErrorMessageHelper.config.getSpecialGuid();

            this.specialLook = PanelDataCenter.isSpecialLook(specialLook);
            if (!this.specialLook) {
                return super.loadInBackground(params1);
            }

            LooksLoadParams params = params1[0];
            params.defaultLook = new LooksImageAdapter.LookItem(
                    PanelDataCenter.getLookData("default_original_looks"));

            // special look
            params.deletable.add(new LookItem(PanelDataCenter.getLookData(specialLook)));
            params.trackedGuids.addAll(getUserLooks());

            return params;
        }

        @Override
        protected void applyResult(final LooksLoadParams params)
        {
            if (!specialLook) {
                super.applyResult(params);
            } else {
                LooksImageAdapter adapter = adapterRef.get();
                if (adapter != null) {
                    // Marks the adapter so loadLooksData keeps returning these lists instead of
                    // reloading from the mode.
                    adapter.liveLooksLoaded = this.specialLook;

                    adapter.frontLooks.clear();
                    adapter.frontLooks.add(params.defaultLook);

                    if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                        adapter.trackedGuids.clear();
                        adapter.trackedGuids.addAll(params.trackedGuids);
                    }

                    adapter.deletableLooks.clear();
                    adapter.deletableLooks.addAll(params.deletable);

                    adapter.updateDataSet(adapter.getAllLooks());

                    if (adapter.dataListener != null) {
                        adapter.dataListener.onDataLoaded();
                        adapter.dataListener.onDataChanged();
                    }
                }
            }
        }
    }

    /**
     * Main loader. The background step builds a first page of at most pageSize deletable looks,
     * tops defaults up to that size, and gathers shop, user and premium collection data.
     * applyResult assembles frontLooks and hands the leftover GUIDs to SecondaryLooksLoadTask.
     */
    private static class LoadLooksTask
            extends LooksAsyncTask
    {
        /**
         * Size of the first page for both deletable and default looks.
         */
        final int pageSize = 4;

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return loadInBackground((LooksLoadParams[]) objects);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            LooksLoadParams params = (LooksLoadParams) o;
            applyResult(params);
        }

        private LoadLooksTask(LooksImageAdapter adapter, BitmapCache bitmapCache)
        {
            super(adapter, bitmapCache);
        }

        protected LooksLoadParams loadInBackground(final LooksLoadParams... params1)
        {
            LooksLoadParams params = params1[0];
            params.defaultLook = new LooksImageAdapter.LookItem(
                    PanelDataCenter.getLookData("default_original_looks"));
            // Built for every mode but placed in frontLooks only for the NATURAL look type.
            params.liveLook =
                    new LooksImageAdapter.LookItem(PanelDataCenter.getLookData("thumb_live_1"));

            // cache Live look bitmap
            cacheBitmap(params.liveLook.lookData.getThumbnailPath());

            fillDeletableLooks(params);

            // Default looks load outside consultation mode, or in it when the current brand is
            // active.
            if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                    || ConsultationModeUnit.getCurrentBrand().isActive()) {
                List<String> defaultGuids = new ArrayList<>();

                // Only a short first page is topped up with defaults. With 1 deletable and 5
                // default GUIDs, the first 3 defaults are taken and 2 stay in defaultGuids for the
                // secondary pass. With 4 or more deletables none are taken, and defaultGuids stays
                // an empty list.
                if (params.deletable.size() < pageSize) {
                    defaultGuids = params.mode.loadDefaultLooks().blockingGet();
                    int size = defaultGuids.size();
                    for (int i = 0; i < Math.min(pageSize - params.deletable.size(), size); i++) {
                        YMKPrimitiveData.Payload2 lookData =
                                PanelDataCenter.getLookData(defaultGuids.get(0));
                        cacheBitmap(lookData.getThumbnailPath());
                        params.defaultLooks.add(new LookItem(lookData));
                        defaultGuids.remove(0);
                    }
                }
                params.defaultGuids = defaultGuids;
            }

            // The live look has its own slot in frontLooks, so outside consultation its first
            // occurrence is removed from both the taken defaults and the leftover GUIDs.
            if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                /* remove Live look if necessary */
                for (int i = 0; i < params.defaultLooks.size(); i++) {
                    if (params.defaultLooks.get(i).lookData.getGuid().equals("thumb_live_1")) {
                        params.defaultLooks.remove(i);
                        break;
                    }
                }
                for (int i = 0; i < params.defaultGuids.size(); i++) {
                    if (params.defaultGuids.get(i).equals("thumb_live_1")) {
                        params.defaultGuids.remove(i);
                        break;
                    }
                }
            }

            /* shop download looks */
            if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                // Built outside consultation for every look type, but applyResult places them only
                // when the type key matches NATURAL's.
                Collection<LookItem> downloadLooks = buildDownloadLooks(params);
                params.downloadLooks.addAll(downloadLooks);
            }

            // load user looks
            if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                List<String> userMadeLooks = getUserLooks();
                // User look GUIDs become trackedGuids, which bind uses to mark rows blocked.
                params.trackedGuids.addAll(userMadeLooks);
            }

            // load premium looks
            if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                LooksImageAdapter adapter = adapterRef.get();
                if (adapter != null) {
                    PanelDataCenter.LookType lookType = adapter.getLookType();
                    List<IapCollections.CollectionInfo> payloads = new ArrayList<>();
                    // NATURAL and COSTUME take the collections promoted for their place. PREMIUM
                    // uses local looks for non-subscribers and, for subscribers, all fetched
                    // collections sorted by the saved order. Any other look type gets no premium
                    // collections.
                    switch (lookType) {
                        case NATURAL:
                            payloads.addAll(IapPromotionHelper.getPromoted(ShopItem.PromotionPlace.PROMOTE_NATURAL));
                            params.premiumLooks.addAll(buildCollectionItems(payloads));
                            break;
                        case COSTUME:
                            payloads.addAll(IapPromotionHelper.getPromoted(ShopItem.PromotionPlace.PROMOTE_COSTUME));
                            params.premiumLooks.addAll(buildCollectionItems(payloads));
                            break;
                        case PREMIUM:
                            if (!IAPInfo.getInstance().isSubscribed()) {
                                // inject local premium looks
                                payloads.addAll(IapLocalLooks.getAll());
                            } else {
                                List<String> order =
                                        PreferenceHelper.getLookOrder();
                                // blockingGet is acceptable here because loadInBackground runs on
                                // EXECUTOR, not on the UI thread.
                                List<IapCollections.CollectionInfo> localPayloads =
                                        (List<IapCollections.CollectionInfo>) IapCollections.fetchCollections()
                                                .blockingGet();
                                Collections.sort(localPayloads,
                                        (left, right) -> compareByOrder(order, left, right)
                                );
                                payloads.addAll(localPayloads);
                            }
                            params.premiumLooks.addAll(buildCollectionItems(payloads));
                            break;
                        default:
                            break;
                    }
                }
            }
            return params;
        }

        private static int compareByOrder(final List<String> order,
                                          final IapCollections.CollectionInfo payload1,
                                          final IapCollections.CollectionInfo payload2)
        {
            // orders collections by the position of their GUID in the saved order
            if (order.indexOf(payload1.getPayload().collectionGUID)
                    < order.indexOf(payload2.getPayload().collectionGUID)) {
                return -1;
            } else if (order.indexOf(payload1.getPayload().collectionGUID)
                    > order.indexOf(payload2.getPayload().collectionGUID)) {
                return 1;
            }
            return 0;
        }

        /**
         * Runs on the UI thread and needs both adapter and cache still alive. frontLooks becomes
         * the default look; then, outside consultation, collections plus a divider for
         * non-subscribers in NATURAL or COSTUME, or collections with a divider only when
         * deletables exist in PREMIUM; then shop looks and the live look when the type key matches
         * NATURAL's.
         */
        protected void applyResult(final LooksLoadParams params)
        {
            LooksImageAdapter adapter = adapterRef.get();
            BitmapCache bitmapCache1 = bitmapCacheRef.get();
            if (adapter != null && bitmapCache1 != null) {
                adapter.frontLooks.clear();
                adapter.frontLooks.add(params.defaultLook);

                // collectionItems is cleared even when none are added, so countItems and
                // resolvePosition stop counting sub items of collections no longer in frontLooks.
                adapter.collectionItems.clear();
                if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && !CollectionUtils.isCollectionEmpty(
                        params.premiumLooks)) {
                    if (((adapter.getLookType() == PanelDataCenter.LookType.NATURAL) || (adapter.getLookType()
                            == PanelDataCenter.LookType.COSTUME))
                            && !IAPInfo.getInstance().isSubscribed()) {
                        adapter.collectionItems.addAll(params.premiumLooks);
                        adapter.frontLooks.addAll(params.premiumLooks);
                        adapter.frontLooks.add(new DividerItem(YMKPrimitiveData.Payload2.EMPTY));
                    } else if ((adapter.getLookType() == PanelDataCenter.LookType.PREMIUM)) {
                        adapter.collectionItems.addAll(params.premiumLooks);

                        adapter.frontLooks.addAll(params.premiumLooks);
                        if (!CollectionUtils.isCollectionEmpty(params.deletable)) {
                            adapter.frontLooks.add(new DividerItem(YMKPrimitiveData.Payload2.EMPTY));
                        }
                    }
                }
                // Compared by look-type key against NATURAL's key rather than by Mode identity.
                if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                        && adapter.getLookType().getKey()
                        .equals(Mode.NATURAL.getLookType().getKey())) {
                    adapter.frontLooks.addAll(params.downloadLooks);
                    adapter.frontLooks.add(params.liveLook);
                }

                // In consultation mode the previous trackedGuids are kept; otherwise they are
                // replaced by the user looks just loaded.
                if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                    adapter.trackedGuids.clear();
                    adapter.trackedGuids.addAll(params.trackedGuids);
                }

                adapter.deletableLooks.clear();
                adapter.deletableLooks.addAll(params.deletable);

                adapter.defaultLooks.clear();
                adapter.defaultLooks.addAll(params.defaultLooks);

                // The flat snapshot shown now holds the first page only; the secondary pass
                // appends the rest.
                adapter.updateDataSet(adapter.getAllLooks());

                if (adapter.dataListener != null) {
                    adapter.dataListener.onDataLoaded();
                }

                // The same params object, still holding secondaryGuids and defaultGuids, is passed
                // on; the task queues behind anything already on EXECUTOR.
                new LooksImageAdapter.SecondaryLooksLoadTask(adapter, bitmapCache1)
                        .executeOnExecutor(EXECUTOR, new LooksLoadParams[]{params});
            }
        }

        /**
         * Takes up to pageSize GUIDs from the end of the mode's list, removing one per step.
         * Edit-shop GUIDs in NATURAL mode and looks already in params.existing are dropped, others
         * become deletable, and what remains is left for the secondary pass. [a,b,c,d,e,f] gives
         * deletable [f,e,d,c] and secondaryGuids [a,b].
         */
        void fillDeletableLooks(final LooksLoadParams params)
        {
            List<String> guids = params.mode.loadLooks().blockingGet();
            int size = guids.size();
            for (int i = 0; i < Math.min(pageSize, size); i++) {
                String guid = guids.get(guids.size() - 1);
                YMKPrimitiveData.Payload2 look = PanelDataCenter.getLookData(guid);
                // Every branch uses one of the loop's steps, so each dropped GUID leaves one fewer
                // deletable on this page.
                if (getEditShopGuids().contains(guid)
                        && params.mode == Mode.NATURAL) {
                    guids.remove(guid);
                } else if (!containsLook(look, params.existing)) {
                    cacheBitmap(look.getThumbnailPath());
                    params.deletable.add(new LookItem(look));
                    guids.remove(guids.size() - 1);
                } else {
                    guids.remove(guids.size() - 1);
                }
            }
            params.secondaryGuids = guids;
        }

        /**
         * Matches by exact GUID string; an empty list never matches.
         */
        boolean containsLook(final YMKPrimitiveData.Payload2 lookData, final List<LookItem> list)
        {
            for (int i = 0; i < list.size(); i++) {
                YMKPrimitiveData.Payload2 testData = list.get(i).lookData;
                if (testData.getGuid().equals(lookData.getGuid())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Warms the cache: a bitmap fetched for the path is stored back as a BitmapDrawable under
         * the same key. An empty path, a missing bitmap or a collected cache leave the cache
         * unchanged.
         */
        void cacheBitmap(String assetLookImagePath)
        {
            BitmapCache cache = bitmapCacheRef.get();
            if (cache == null) {
                return;
            }
            if (!TextUtils.isEmpty(assetLookImagePath)) {
                Bitmap bitmap = cache.getBitmap(assetLookImagePath, false);
                if (bitmap != null) {
                    cache.putDrawable(assetLookImagePath,
                            new BitmapDrawable(Globals.getInstance().getResources(), bitmap));
                }
            }
        }

        List<String> getUserLooks()
        {
            // Blocks the calling thread; the loaders call it only from loadInBackground.
            return PanelDataCenter.getUserLooks().blockingGet();
        }
    }

    /**
     * Second pass after LoadLooksTask: turns the leftover GUIDs into the rest of deletableLooks
     * and the remaining defaults into more defaultLooks, appends both, queues a look-info refresh
     * and marks the adapter initialized.
     */
    private static final class SecondaryLooksLoadTask
            extends LooksAsyncTask
    {
        @Override
        protected Object doInBackground(Object[] objects)
        {
            return loadInBackground((LooksLoadParams[]) objects);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            LooksLoadParams params = (LooksLoadParams) o;
            applyResult(params);
        }

        private SecondaryLooksLoadTask(final LooksImageAdapter adapter,
                                       final BitmapCache bitmapCache)
        {
            super(adapter, bitmapCache);
        }

        protected LooksLoadParams loadInBackground(final LooksLoadParams... params1)
        {
            LooksLoadParams params = params1[0];
            for (String guid : params.secondaryGuids) {
                LookItem lookItem = new LookItem(PanelDataCenter.getLookData(guid));
                // Prepending reverses the leftovers: secondaryGuids [a,b] become [b,a], so after a
                // first page [f,e,d,c] the full deletable list reads f,e,d,c,b,a, the mode's list
                // in reverse.
                params.secondaryLooks.add(0, lookItem);
            }

            if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                    || ConsultationModeUnit.getCurrentBrand().isActive()) {
                // An empty first-page default list means none were taken, so every default GUID is
                // loaded here; otherwise only the leftovers in defaultGuids remain. With 5
                // deletables on the first page, defaultLooks is empty and all defaults load now.
                if (params.defaultLooks.isEmpty()) {
                    List<String> defaultGuids = params.mode.loadDefaultLooks().blockingGet();
                    params.defaultGuids = defaultGuids;
                }
                for (String guid : params.defaultGuids) {
                    // The live look is skipped outside consultation, where it already has its own
                    // slot in frontLooks.
                    if (guid.equals("thumb_live_1") && !QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                        continue;
                    }
                    params.defaultSecondaryLooks.add(new LookItem(PanelDataCenter.getLookData(guid)));
                }
            }
            return params;
        }

        protected void applyResult(final LooksLoadParams params)
        {
            LooksImageAdapter adapter = adapterRef.get();
            if (adapter != null) {
                // Queued on EXECUTOR so the look-info check runs off the UI thread, after this
                // task finishes.
                EXECUTOR.execute(() -> refreshLookInfos(adapter));
                // Appending after the first page keeps the displayed order: first-page items, then
                // these.
                adapter.deletableLooks.addAll(params.secondaryLooks);
                adapter.defaultLooks.addAll(params.defaultSecondaryLooks);

                adapter.updateDataSet(adapter.getAllLooks());

                adapter.markInitialized();

                if (adapter.dataListener != null) {
                    adapter.dataListener.onDataChanged();
                }
            }
        }

        private static void refreshLookInfos(LooksImageAdapter adapter)
        {
            adapter.refreshLookInfosIfNeeded();
        }

    }

    /**
     * Expandable item that groups the looks of one collection.
     */
    public static class CollectionItem
            extends LookItem
            implements IExpandable<LooksViewHolder, LookItem>
    {
        /**
         * Header of one collection; while expanded, its sub items count as adapter positions right
         * after it, as resolvePosition and countItems compute. setExpanded only stores the flag
         * and notifies nothing.
         */
        private boolean expanded;
        private final List<LookItem> subItems;
        private final IAPWebStoreHelper.Payload payload;

        @Override
        public boolean isExpanded()
        {
            return expanded;
        }

        @Override
        public void setExpanded(boolean expanded)
        {
            this.expanded = expanded;
        }

        @Override
        public List<LookItem> getSubItems()
        {
            return subItems;
        }

        void addSubItem(LookItem item)
        {
            subItems.add(item);
        }

        /**
         * Counts every sub item, including a trailing DividerItem, but only while expanded;
         * collapsed headers contribute 0.
         */
        int getVisibleSubItemCount()
        {
            return isExpanded() ? subItems.size() : 0;
        }

        private CollectionItem(final YMKPrimitiveData.Payload2 lookData, IAPWebStoreHelper.Payload payload)
        {
            super(lookData);
            subItems = new ArrayList<>();
            this.payload = payload;
        }

        /**
         * Runs the full LookItem binding first, then overrides it for a header: image from
         * metadata or the cached thumbnail, premium state forced to (true, true), and the shop
         * button only for non-subscribers on a collapsed header whose GUID is a cached collection.
         * Errors are logged and leave the row partly bound.
         */
        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LooksViewHolder holder, final int position,
                                   List<Object> payloads)
        {
            super.bindViewHolder(adapter, holder, position, payloads);
            LooksImageAdapter instance = (LooksImageAdapter) adapter;

            YMKPrimitiveData.Payload2 lookData = instance.getLookData(position);
            Log.info("LooksImageAdapter",
                    "LooksImageAdapter getView(...) information, position=" + position +
                            ", frontSpecialLooks.size() = " + instance.frontLooks.size() +
                            ", defaultLooks.size() = " + instance.defaultLooks.size() +
                            ", deletableLooks.size() = " + instance.deletableLooks.size());
            // The backCollection view and the holder's back control are shown in opposite states,
            // switching with isExpanded.
            holder.itemView.findViewById(R.id.backCollection)
                    .setVisibility(isExpanded() ? View.VISIBLE : View.GONE);
            holder.setBackVisibility(isExpanded() ? View.GONE : View.VISIBLE);

            String guid = lookData.getGuid();
            try {
                if (lookData.getRawMetadata() != null) {
                    MakeupItemMetadata metadata =
                            new MakeupItemMetadata(lookData.getRawMetadata());
                    holder.loadMetadataImage(metadata, PanelDataCenter.ImageType.INPLACE);
                } else {
                    holder.loadBitmap(instance.bitmapCache, lookData.getThumbnailPath());
                }

                holder.setPremiumState(true, true);

                boolean shopVisible =
                        !IAPInfo.getInstance().isSubscribed() && ((!isExpanded()))
                                && isCollectionGuid(guid);
                holder.setShopVisible(shopVisible);

            } catch (Throwable e1) {
                Log.e("LooksImageAdapter", "error", e1);
            }
        }

        public IAPWebStoreHelper.Payload getPayload()
        {
            return payload;
        }

        @Override
        public boolean isCollectionHeader()
        {
            return true;
        }

        @Override
        public int getLayoutRes()
        {
            return R.layout.view_item_collection;
        }

        @Override
        public int getExpansionLevel()
        {
            return 0;
        }
    }

    /**
     * Look shown inside an expanded collection.
     */
    public static class PremiumLookItem
            extends LookItem
    {
        /**
         * GUID of the collection this look belongs to, set once by buildCollectionItems.
         */
        private final String collectionGuid;

        private PremiumLookItem(YMKPrimitiveData.Payload2 lookData, String collectionGuid)
        {
            super(lookData);
            this.collectionGuid = collectionGuid;
        }

        @Override
        public boolean isPremium()
        {
            return true;
        }

        public String getCollectionGuid()
        {
            return collectionGuid;
        }

        @Override
        public int getLayoutRes()
        {
            return R.layout.view_item_premium_look;
        }

        /**
         * After the base binding, the shop button shows only for non-subscribers on the selected
         * row, the image is reloaded, and premium state uses the look's installed flag. While
         * IapDownloadManager has a download for this GUID, the first bind payload must be the
         * progress fraction as a Double: 0.5 shows 50.
         */
        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final LooksViewHolder holder,
                                   final int position, final List<Object> payloads)
        {
            super.bindViewHolder(adapter, holder, position, payloads);

            LooksImageAdapter instance = (LooksImageAdapter) adapter;

            holder.itemView.findViewById(R.id.shopButton).setVisibility(
                    (!IAPInfo.getInstance().isSubscribed()
                            && (position == instance.selectedPosition))
                            ? View.VISIBLE : View.GONE
            );
            YMKPrimitiveData.Payload2 lookData = instance.getLookData(position);
            Log.info("LooksImageAdapter",
                    "LooksImageAdapter getView(...) information, position=" + position +
                            ", frontSpecialLooks.size() = " + instance.frontLooks.size() +
                            ", defaultLooks.size() = " + instance.defaultLooks.size() +
                            ", deletableLooks.size() = " + instance.deletableLooks.size());
            try {
                if (lookData.getRawMetadata() != null) {
                    MakeupItemMetadata metadata =
                            new MakeupItemMetadata(lookData.getRawMetadata());
                    holder.loadMetadataImage(metadata, PanelDataCenter.ImageType.INPLACE);
                } else {
                    holder.loadBitmap(instance.bitmapCache, lookData.getThumbnailPath());
                }

                holder.setPremiumState(true, lookData.isInstalled());

                if (IapDownloadManager.findDownload(getGuid()) != null) {
                    holder.showProgress();
                    holder.setProgress((int) (((Double) payloads.get(0)) * 100.0));
                }
            } catch (Throwable e1) {
                Log.e("LooksImageAdapter", "error", e1);
            }
        }
    }

    /**
     * Divider placeholder item.
     */
    public static class DividerItem
            extends LookItem
    {
        /**
         * Built only with Payload2.EMPTY in the shown code, so it binds through LookItem with an
         * empty payload.
         */
        private DividerItem(YMKPrimitiveData.Payload2 lookData)
        {
            super(lookData);
        }

        @Override
        public int getLayoutRes()
        {
            return R.layout.view_item_divider;
        }
    }

    /**
     * Input callback for naming a custom look: it checks names against those of CUSTOM-source
     * looks, then persists the name and replaces the payload's template.
     */
    public static class SaveLookCallback
            implements SoftInputUtils.InputCallback
    {
        final YMKPrimitiveData.Payload2 lookData;
        final List<String> existingNames;

        @Override
        public void onConfirm(final Object data)
        {
            saveName((String) data);
        }

        protected SaveLookCallback(final YMKPrimitiveData.Payload2 lookData)
        {
            // Names are captured once here, so looks saved after creation are not seen by
            // validateName.
            existingNames = PanelDataCenter.getLocalizedNamesBySource(YMKPrimitiveData.SourceType.CUSTOM);
            this.lookData = lookData;
        }

        public void saveName(final String name)
        {
            PanelDataCenter.saveLookName(lookData.getGuid(), name);
            // The new TemplateInfo carries only the name and replaces whatever template the
            // payload held.
            TemplateInfo templateInfo = new TemplateInfo();
            templateInfo.setName(name);
            lookData.setTemplate(templateInfo);
        }

        @Override
        public SoftInputUtils.CheckResult validateName(final String name)
        {
            // Checks in order: empty, then exact match with an existing name. isEmpty is true only
            // for length zero, so a name of spaces passes, and matching is case-sensitive.
            if (name.isEmpty()) {
                return SoftInputUtils.CheckResult.NAME_EMPTY;
            } else if (existingNames.contains(name)) {
                return SoftInputUtils.CheckResult.NAME_CONFLICT;
            }
            return SoftInputUtils.CheckResult.NAME_VALID;
        }

        @Override
        public String getSuccessMessage()
        {
            return Globals.getInstance().getString(R.string.save_my_look_saved_successfully);
        }

        @Override
        public String getConflictMessage()
        {
            return Globals.getInstance().getString(R.string.save_my_look_name_conflict);
        }

        @Override
        public void onCancel(SoftInputUtils.CancelType type)
        {

        }

        @Override
        public String getInitialText()
        {
            return null;
        }
    }

    /**
     * Look lists produced by {@link #loadLooksData(boolean)}
     */
    public static class LooksData
    {
        /**
         * Holds the given lists by reference without copying them.
         */
        final List<LooksImageAdapter.LookItem> frontLooks;
        final List<LooksImageAdapter.LookItem> deletableLooks;
        final List<LooksImageAdapter.LookItem> collectionLooks;

        LooksData(final List<LooksImageAdapter.LookItem> frontLooks,
                  final List<LooksImageAdapter.LookItem> deletableLooks,
                  final List<LooksImageAdapter.LookItem> collectionLooks)
        {
            this.frontLooks = frontLooks;
            this.deletableLooks = deletableLooks;
            this.collectionLooks = collectionLooks;
        }
    }

    /**
     * Mutable holder passed from loadInBackground to applyResult and then on to
     * SecondaryLooksLoadTask; each task fills some fields and reads others. secondaryGuids and
     * defaultGuids carry what the first page left over.
     */
    private static class LooksLoadParams
    {
        LooksImageAdapter.LookItem defaultLook;
        LooksImageAdapter.LookItem liveLook;
        List<LookItem> downloadLooks = new ArrayList<>();
        List<LookItem> existing = new ArrayList<>();

        List<LookItem> deletable = new ArrayList<>();
        List<LookItem> secondaryLooks = new ArrayList<>();
        List<String> secondaryGuids = new ArrayList<>();
        List<LookItem> defaultLooks = new ArrayList<>();
        List<LookItem> defaultSecondaryLooks = new ArrayList<>();
        List<String> defaultGuids = new ArrayList<>();

        List<String> trackedGuids = new ArrayList<>();
        List<LookItem> premiumLooks = new ArrayList<>();
        Mode mode;
    }

    /**
     * Each constant supplies its event name, where its look GUIDs, default GUIDs and collections
     * come from, whether a red dot shows and whether its tab is empty. getLookType links it to a
     * PanelDataCenter look type, which drives adapter decisions such as collection handling and
     * the live look.
     */
    public enum Mode
    {
        NATURAL("natural")
                {
                    private Boolean fetchNaturalSetting()
                            throws Exception
                    {
                        return ToolbarPreferences.getInstance()
                                .isEnabled();
                    }

                    @Override
                    public Single<List<String>> loadLooks()
                    {
                        return Single.fromCallable(() -> fetchNaturalSetting())

                                .flatMap((Boolean input) -> {
                                    return loadNaturalLooks(
                                            input);
                                });
                    }

                    private SingleSource<? extends List<String>> loadNaturalLooks(
                            final Boolean input)
                            throws Exception
                    {
                        // With toolbar preferences enabled, the toolbar's own GUID list is used,
                        // or an empty list; otherwise DOWNLOAD-source looks of the NATURAL and
                        // BC_DOWNLOAD types in ALL or EDIT support modes.
                        if (input) {
                            return Single.just(!ToolbarPreferences.getInstance()
                                    .getLookGuids().isEmpty() ? ToolbarPreferences
                                    .getInstance()
                                    .getLookGuids() : Collections.<String>emptyList());
                        } else {
                            return PanelDataCenter.getLooks(ImmutableList.of(
                                    getLookType().getKey(),
                                    PanelDataCenter.LookType.BC_DOWNLOAD.getKey()),
                                    SUPPORT_MODE_NAMES,
                                    YMKPrimitiveData.SourceType.DOWNLOAD);
                        }
                    }

                    @Override
                    protected Single<List<String>> loadDefaultLooks()
                    {
                        return PanelDataCenter.getLooks(ImmutableList.of(getLookType().getKey()),
                                SUPPORT_MODE_NAMES, YMKPrimitiveData.SourceType.DEFAULT
                        );
                    }

                    @Override
                    protected PanelDataCenter.LookType getLookType()
                    {
                        return PanelDataCenter.LookType.NATURAL;
                    }

                    // True until the seen flag is stored, or while ProgressDialogHelper reports
                    // shown for the MoreMakeupActivity tab with this id.
                    @Override
                    public boolean hasRedDot()
                    {
                        return !PreferenceHelper.readBoolean("HAS_SET_SEEN_MAKEUP_LOOK_RED_ICON",
                                false) || ProgressDialogHelper.isShown(
                                MoreMakeupActivity.TAB,
                                1420059L
                        );
                    }

                    private Boolean bothEmpty(final List<String> defaultLooks,
                                              final List<String> looks)
                            throws Exception
                    {
                        return (defaultLooks.isEmpty() && looks.isEmpty());
                    }

                    // Empty only when both the default and regular lists are empty; zipWith
                    // subscribes to both Singles and combines their results.
                    @Override
                    public Single<Boolean> isEmpty()
                    {
                        return loadDefaultLooks().zipWith(loadLooks(),
                                (final List<String> defaultLooks, final List<String> looks)
                                        -> bothEmpty(defaultLooks, looks)
                        );
                    }

                    // Subscribers get no collections here; others get the local premium looks.
                    @Override
                    public Single<Collection<IapCollections.CollectionInfo>> loadCollections()
                    {
                        if (IAPInfo.getInstance().isSubscribed()) {
                            return Single.fromCallable(Collections::emptyList);
                        }
                        return Single.just(IapLocalLooks.getAll());
                    }
                },
        COSTUME("costume")
                {
                    @Override
                    public Single<List<String>> loadLooks()
                    {
                        return PanelDataCenter.getLooks(ImmutableList.of(getLookType().getKey()),
                                SUPPORT_MODE_NAMES, YMKPrimitiveData.SourceType.DOWNLOAD
                        );
                    }

                    @Override
                    protected Single<List<String>> loadDefaultLooks()
                    {
                        return PanelDataCenter.getLooks(ImmutableList.of(getLookType().getKey()),
                                SUPPORT_MODE_NAMES, YMKPrimitiveData.SourceType.DEFAULT
                        );
                    }

                    @Override
                    protected PanelDataCenter.LookType getLookType()
                    {
                        return PanelDataCenter.LookType.COSTUME;
                    }

                    @Override
                    public boolean hasRedDot()
                    {
                        return !PreferenceHelper.readBoolean("HAS_SET_SEEN_MAKEUP_LOOK_RED_ICON",
                                false) || ProgressDialogHelper.isShown(
                                MoreMakeupActivity.TAB,
                                1420060L
                        );
                    }

                    private Boolean bothEmpty(final List<String> defaultLooks,
                                              final List<String> looks)
                            throws Exception
                    {
                        return (defaultLooks.isEmpty() && looks.isEmpty());
                    }

                    @Override
                    public Single<Boolean> isEmpty()
                    {
                        return loadDefaultLooks().zipWith(loadLooks(),
                                (final List<String> defaultLooks, final List<String> looks)
                                        -> bothEmpty(defaultLooks, looks)
                        );
                    }

                    @Override
                    public Single<Collection<IapCollections.CollectionInfo>> loadCollections()
                    {
                        if (IAPInfo.getInstance().isSubscribed()) {
                            return Single.fromCallable(Collections::emptyList);
                        }
                        return Single.just(IapLocalLooks.getAll());
                    }
                },
        PREMIUM("premium")
                {
                    @Override
                    public Single<List<String>> loadLooks()
                    {
                        // Subscribers get the collection GUIDs for ALL and EDIT modes as a mutable
                        // ArrayList copy; non-subscribers get an empty list.
                        if (IAPInfo.getInstance().isSubscribed()) {
                            return IapCollections.fetchCollectionGuids(Arrays.asList(
                                    PanelDataCenter.SupportMode.ALL,
                                    PanelDataCenter.SupportMode.EDIT
                            )).flatMap(c -> Single.just((new ArrayList<>(c))));
                        }
                        return Single.fromCallable(Collections::emptyList);
                    }

                    @Override
                    protected Single<List<String>> loadDefaultLooks()
                    {
                        return Single.fromCallable(Collections::emptyList);
                    }

                    @Override
                    protected PanelDataCenter.LookType getLookType()
                    {
                        return PanelDataCenter.LookType.PREMIUM;
                    }

                    @Override
                    public boolean hasRedDot()
                    {
                        return false;
                    }

                    @Override
                    public Single<Boolean> isEmpty()
                    {
                        return loadLooks().flatMap((List<String> list) ->
                                Single.just(list.isEmpty())
                        );
                    }

                    @Override
                    public Single<Collection<IapCollections.CollectionInfo>> loadCollections()
                    {
                        // Subscribers get the fetched collections; others get the local premium
                        // looks.
                        if (IAPInfo.getInstance().isSubscribed()) {
                            return IapCollections.fetchCollections();
                        }
                        return Single.just(IapLocalLooks.getAll());
                    }
                },
        USER("my_look")
                {
                    @Override
                    public Single<List<String>> loadLooks()
                    {
                        // User-made looks, which the loaders also use to fill trackedGuids.
                        return PanelDataCenter.getUserLooks();
                    }

                    @Override
                    protected Single<List<String>> loadDefaultLooks()
                    {
                        return Single.fromCallable(Collections::emptyList);
                    }

                    @Override
                    protected PanelDataCenter.LookType getLookType()
                    {
                        return PanelDataCenter.LookType.USERMADE;
                    }

                    @Override
                    public boolean hasRedDot()
                    {
                        return !PreferenceHelper.isLookRedIconShown();
                    }

                    @Override
                    public Single<Boolean> isEmpty()
                    {
                        return loadLooks().flatMap((List<String> list) -> {
                            return Single.just(list.isEmpty());
                        });
                    }

                    @Override
                    public Single<Collection<IapCollections.CollectionInfo>> loadCollections()
                    {
                        return Single.fromCallable(Collections::emptyList);
                    }
                };

        private final String eventName;

        Mode(String eventName)
        {
            this.eventName = eventName;
        }

        public String getEventName()
        {
            return eventName;
        }

        public abstract Single<Collection<IapCollections.CollectionInfo>> loadCollections();

        public abstract boolean hasRedDot();

        public abstract Single<List<String>> loadLooks();

        protected abstract Single<List<String>> loadDefaultLooks();

        protected abstract PanelDataCenter.LookType getLookType();

        public abstract Single<Boolean> isEmpty();

        /**
         * Support mode names passed to PanelDataCenter.getLooks by NATURAL and COSTUME.
         */
        private static List<String> SUPPORT_MODE_NAMES = ImmutableList.of(PanelDataCenter.SupportMode.ALL.name(),
                PanelDataCenter.SupportMode.EDIT.name()
        );
    }

    /**
     * Receives raw touches for rows outside consultation mode; the return value tells the view
     * whether the touch was consumed.
     */
    public interface TouchListener
    {
        /**
         * Consumes nothing, so the row's own touch handling still runs.
         */
        TouchListener NONE = (v, ev, position) -> LooksImageAdapter.TouchListener.consume(v, ev, position);

        boolean onTouch(final View v, final MotionEvent ev, final int position);

        static boolean consume(final View v, final MotionEvent ev, final int position)
        {
            return false;
        }
    }
}
