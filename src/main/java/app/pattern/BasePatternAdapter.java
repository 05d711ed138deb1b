/*
 * Shows pattern items in a RecyclerView and lets the user download an item from its own row. A tap
 * on a holder's download button calls the adapter's InplaceHandler, which checks the network and
 * either starts the download through MakeupDownloader or offers a retry dialog. Each download's
 * Disposable goes to the panel fragment, which must implement DisposableHost. A DownloadCallback
 * finds the row's current holder to draw progress, rebinds the row when the download ends and, for
 * the download the user started, notifies the panel through PanelCallbacks. Binding a row
 * reattaches its progress bar to any download already pending for its product.
 */
package app.pattern;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.MakeupDownloader;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.KeyValue;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.ymk.template.LocalizedString;

import java.lang.ref.WeakReference;
import java.util.List;

import app.multilayer.DisposableHost;
import io.reactivex.Single;

import w.dialogs.AlertDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;

/**
 * ITEM gives each row its pattern and product id; VH must be a PatternViewHolder so the in-place
 * download views can be driven.
 */
public abstract class BasePatternAdapter<
        ITEM extends BasePatternAdapter.PatternItem,
        VH extends BasePatternAdapter.PatternViewHolder
        >
        extends ProductListAdapter<ITEM, VH, ProductListAdapter.ProductDisplayData>
{
    /**
     * The shown handlers always return false, and PatternViewHolder ignores the result of
     * onTrigger.
     */
    public interface InplaceHandler {
        // Handler that ignores every trigger.
        InplaceHandler NO_OP = holder -> false;

        boolean onTrigger(@NonNull BasePatternAdapter.PatternViewHolder holder);
    }

    /**
     * Held weakly so the adapter does not keep the panel alive; once the fragment is collected,
     * attachDisposable throws and any new download fails.
     */
    public final WeakReference<Fragment> fragmentRef;
    /**
     * When the recycler is gone, DownloadCallback.getViewHolder returns null and progress updates
     * are skipped.
     */
    public final WeakReference<RecyclerView> recyclerRef;

    /**
     * Replaced in the constructor by initInplaceHandler, so NO_OP only remains if a caller sets it
     * back.
     */
    public InplaceHandler inplaceHandler = InplaceHandler.NO_OP;
    /**
     * Product id of the download the user last started from a row; cleared when that download
     * completes for a PanelCallbacks panel or fails.
     */
    public String pendingId;

    public BasePatternAdapter(
            @NonNull Fragment panel,
            @NonNull RecyclerView recycler,
            @NonNull List<? extends ItemAdapter.ViewHolderFactory<VH>> factories) {
        // requireActivity throws if the fragment is not yet attached, so the adapter must be built
        // from an attached panel.
        super(panel.requireActivity(), factories);
        fragmentRef = new WeakReference<>(panel);
        recyclerRef = new WeakReference<>(recycler);
        initInplaceHandler();
    }

    @NonNull
    public final InplaceHandler getInplaceHandler() {
        return inplaceHandler;
    }

    public final void setInplaceHandler(@Nullable InplaceHandler handler) {
        // Both null and NO_OP are stored as NO_OP, so getInplaceHandler never returns null.
        inplaceHandler = isDefaultHandler(handler) ? InplaceHandler.NO_OP : handler;
    }

    /** The panels' click names (AdapterTypes'): a trigger listener is its view type's select filter. */
    public final void setTriggerListener(int viewType, @Nullable AdapterTypes.TriggerListener listener) {
        setSelectFilter(viewType, listener);
    }

    /** A long trigger listener is its view type's deselect filter. */
    public final void setLongTriggerListener(int viewType, @Nullable AdapterTypes.TriggerListener listener) {
        setDeselectFilter(viewType, listener);
    }

    /** Every view type that has no trigger listener of its own takes this one. */
    public final void setDefaultTriggerListener(@Nullable AdapterTypes.TriggerListener listener) {
        // Visits view types 0 to items.size() - 1; a view type that already has a select filter
        // keeps it.
        for (int viewType = 0; viewType < items.size(); ++viewType) {
            if (getSelectFilter(viewType) == null) {
                setSelectFilter(viewType, listener);
            }
        }
    }

    /**
     * With the default false, downloadItem never prefetches; subclasses override to enable it.
     */
    public boolean shouldPrefetch() {
        return false;
    }

    /**
     * Starts background downloads for up to count items after the holder's row. For example, a
     * holder at 5 with count 2 and 7 items checks only position 6, since 7 is not below the item
     * count.
     */
    public void prefetchNext(@NonNull BasePatternAdapter.PatternViewHolder holder, int count) {
        if (!NetworkUtils.isNetworkAvailable())
            return;

        for (int i = 1; i <= count && holder.getAdapterPosition() + i < getItemCount(); i++) {
            int position = holder.getAdapterPosition() + i;
            PatternItem item = getItem(position);

            boolean isPending = MakeupDownloader.isPending(item.getProductId());
            // Only in-place items are fetched, and one already pending is skipped so the same
            // product is not requested twice.
            if (item.isInplaceDownload() && !isPending) {
                // Building the callback already shows that row's progress bar at 0 if its holder
                // is on screen.
                DownloadCallback callback = new PrefetchDownloadCallback(position);
                // Completion and failure arrive on the main thread; the progress lambda goes
                // straight to the downloader, which decides its thread.
                attachDisposable(
                        MakeupDownloader.downloadItem(item.getProductId(), v -> onDownloadProgress(callback, v))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(v -> onDownloadDone(callback, v), callback::onFailure));
            }
        }
    }

    public abstract int getPrefetchCount();

    @Override
    @NonNull
    public Single<ProductDisplayData> loadData(int position) {
        // Pairs the item with its position through wrapItem; the Single emits as soon as it is
        // subscribed.
        return Single.just(getItem(position)).map(item -> wrapItem(position, item));
    }

    /**
     * Runs the parent binding first, then sets the in-place download state, the accessibility text
     * and the color picker marker.
     */
    public void bindPatternItem(VH holder, int position) {
        super.onBindViewHolder(holder, position);

        PatternItem item = getItem(position);
        if (item.isInplaceDownload()) {
            // A real handler here makes bindInplaceHandler show the download button.
            holder.bindInplaceHandler(getInplaceHandler());
            boolean isPending = MakeupDownloader.isPending(item.getProductId());
            if (isPending) {
                FileDownloader handle = DownloadHandles.findHandle(DownloadKey.StringKey.of(item.getProductId()));
                MakeupDownloader.DownloadListener callback = new DownloadCallback(position);
                // Without a handle the download has not started yet, so the callback is registered
                // with MakeupDownloader to be told later.
                if (handle == null) {
                    holder.setProgress(0);
                    MakeupDownloader.putCallback(item.getProductId(), callback);
                } else {
                    // Handle progress is a fraction: 0.42 becomes 42 percent.
                    holder.setProgress((int) (handle.getProgress() * 100.0));
                    attachDisposable(handle.observeProgress(v -> onPendingProgress(callback, v), AndroidSchedulers.mainThread())
                            .subscribe(v -> onPendingDone(callback, v), callback::onFailure));
                }
            }
            // The progress container is shown only while a download is pending and hidden
            // otherwise, so a recycled holder does not keep a stale bar.
            holder.setProgressVisible(isPending);
        } else {
            // NO_OP hides the download button for items that are not downloaded in place.
            holder.bindInplaceHandler(InplaceHandler.NO_OP);
        }

        final SkuUnit.ItemHolder<?> skuMeta = getItem(position).getPattern();
        // The spoken label is the pattern text, a space and the 1-based position, followed
        // directly by the button text; position 0 gives the number 1.
        String accessPos = Globals.getAppContext().getString(R.string.accessibility_pattern) + " " + (position + 1);
        holder.setDescription(accessPos + Globals.getAppContext().getString(R.string.accessibility_button));
        // The marker shows when the color selection cache holds this item's sku guid and guid.
        holder.setColorPickerMarkerVisible(ColorSelectionCache.getInstance().containsItem(skuMeta.getSkuGuid(), skuMeta.getGuid()));
    }

    /**
     * The anonymous handler keeps the last triggered position and product id in its own fields.
     */
    public final void initInplaceHandler() {
        setInplaceHandler(new InplaceHandler() {
            public int position;
            public String productId;

            @Override
            public boolean onTrigger(@NonNull PatternViewHolder holder) {
                position = holder.getAdapterPosition();
                // A holder can report a position outside the list (for example while detached);
                // this is logged and no download starts.
                if (!isValidPosition(position)) {
                    Log.wtfWithThrowable("BasePatternAdapter", "bindInplaceDownload#onTrigger",
                            new Throwable("position " + position + " is invalid, item count: " +
                                    getItemCount())
                    );
                    return false;
                }
                productId = getItem(position).getProductId();
                confirmAndDownload(holder);
                return false;
            }

            // position is the value captured when the dialog opened; if the holder now shows
            // another row, the retry does nothing, so a recycled holder does not download the
            // wrong item.
            public final void onRetry(int position, @NonNull PatternViewHolder holder,
                                      DialogInterface dialog, int which) {
                if (position == holder.getAdapterPosition()) {
                    confirmAndDownload(holder);
                }
            }

            public final void confirmAndDownload(@NonNull PatternViewHolder holder) {
                // With no network, a dialog offers Retry, which runs this check again, or Cancel.
                if (YMKNetworkAPI.isNetworkAvailable()) {
                    startDownload(BasePatternAdapter.this, holder);
                } else {
                    int pos = holder.getAdapterPosition();
                    new AlertDialog.ThemedBuilder(getActivity()).setNoTitleStyle()
                            .setMessage(R.string.network_not_available)
                            .setPositiveButton(R.string.more_retry, (d, w) -> onRetry(pos, holder, d, w))
                            .setNegativeButton(R.string.dialog_Cancel, null)
                            .show();
                }
            }
        });
    }

    /**
     * Reads the item at the holder's current position, marks it as the user's pending download
     * and, if prefetching is on, also fetches the next two items.
     */
    public final void downloadItem(@NonNull PatternViewHolder holder) {
        final ITEM item = getItem(holder.getAdapterPosition());
        holder.setProgressVisible(true);
        DownloadCallback callback = new DownloadCallback(holder.getAdapterPosition());
        pendingId = item.getProductId();
        attachDisposable(
                MakeupDownloader.downloadItem(item.getProductId(), v -> onInplaceProgress(callback, v))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(v -> onInplaceDone(callback, v), callback::onFailure));
        if (shouldPrefetch())
            prefetchNext(holder, 2);
    }

    private static void startDownload(@NonNull BasePatternAdapter adapter,
                                      @NonNull PatternViewHolder holder) {
        adapter.downloadItem(holder);
    }

    /**
     * Throws IllegalArgumentException when the fragment is gone or does not implement
     * DisposableHost; a download cannot start without a host for its Disposable.
     */
    private void attachDisposable(@NonNull Disposable disposable) {
        Fragment panel = fragmentRef.get();
        if (panel instanceof DisposableHost)
            ((DisposableHost) panel).add(disposable);
        else
            throw new IllegalArgumentException("Panel should implement interface BaseActivityDisposable!");
    }

    /**
     * Each progress hook passes the raw fraction to the callback, which turns it into a
     * percentage; each done hook ignores the file value and only signals completion.
     */
    public void onDownloadProgress(@NonNull DownloadCallback callback,
                                          @NonNull KeyValue.ProgressValue progress) {
        callback.onProgress(progress.getDoubleValue());
    }

    public void onDownloadDone(@NonNull DownloadCallback callback,
                                      @NonNull KeyValue.FileValue value) {
        callback.onComplete();
    }

    public void onInplaceProgress(@NonNull DownloadCallback callback,
                                         @NonNull KeyValue.ProgressValue progress) {
        callback.onProgress(progress.getDoubleValue());
    }

    public void onInplaceDone(@NonNull DownloadCallback callback,
                                     @NonNull KeyValue.FileValue value) {
        callback.onComplete();
    }

    /**
     * Static because they take a plain DownloadListener, the type registered for downloads already
     * pending at bind time.
     */
    public static void onPendingProgress(@NonNull MakeupDownloader.DownloadListener callback,
                                         @NonNull KeyValue.ProgressValue progress) {
        callback.onProgress(progress.getDoubleValue());
    }

    public static void onPendingDone(@NonNull MakeupDownloader.DownloadListener callback,
                                     @NonNull KeyValue.FileValue value) {
        callback.onComplete();
    }

    @NonNull
    public static ProductDisplayData wrapItem(int position,
                                              @NonNull PatternItem item) {
        return new ProductDisplayData(position, item.getSkuItem());
    }

    public static boolean isDefaultHandler(@Nullable InplaceHandler handler) {
        return handler == null || handler == InplaceHandler.NO_OP;
    }

    /**
     * The download button and marker are optional in the layout; the progress container and bar
     * are annotated non-null, and the progress setters use them without a null check.
     */
    public static class PatternViewHolder extends ProductViewHolder {
        @Nullable
        public final View inplaceDownloadButton;
        @NonNull
        public final View progressContainer;
        @Nullable
        public final View colorPickerMarker;
        @NonNull
        public final ProgressBar progressBar;

        public InplaceHandler inplaceHandler = InplaceHandler.NO_OP;

        public PatternViewHolder(@NonNull View itemView) {
            super(itemView);
            inplaceDownloadButton = findChildView(R.id.item_inplace_download_button);
            progressContainer = findChildView(R.id.inplace_download_progress_container);
            progressBar = (ProgressBar) findChildView(R.id.inplace_download_progress);

            if (inplaceDownloadButton != null) {
                inplaceDownloadButton.setOnClickListener(wrapClickListener(this::onDownloadClicked));
            } else {
                Log.debug("BasePatternAdapter", "if you want in-place download, please include item_inplace_download.xml in your item layout.");
            }

            colorPickerMarker = findChildView(R.id.colorPickerAdjustMarker);
        }

        public void bindInplaceHandler(@Nullable InplaceHandler handler) {
            // The normalized handler is stored, and the button, if present, is shown only for a
            // real handler.
            inplaceHandler = handler = orDefaultHandler(handler);
            if (inplaceDownloadButton != null) {
                setDownloadButtonVisible(!isDefaultHandler(handler));
            }
        }

        public final void setProgress(int percent) {
            progressBar.setProgress(percent);
        }

        public void setColorPickerMarkerVisible(boolean show) {
            if (colorPickerMarker != null) {
                colorPickerMarker.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Dereferences the button without a check; every shown caller checks it for null first.
         * INVISIBLE keeps the button's space in the layout.
         */
        public final void setDownloadButtonVisible(boolean visible) {
            inplaceDownloadButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setProgressVisible(boolean visible) {
            progressContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        private void onDownloadClicked(View view) {
            inplaceHandler.onTrigger(this);
        }
    }

    public static InplaceHandler orDefaultHandler(@Nullable InplaceHandler handler) {
        return handler == null ? InplaceHandler.NO_OP : handler;
    }

    /**
     * EMPTY wraps the empty pattern holder.
     */
    public static class PatternItem extends ProductItem {
        public static final PatternItem EMPTY = new PatternItem();

        @NonNull
        public final SkuUnit.PatternHolder pattern;

        public PatternItem() {
            this(SkuUnit.PatternHolder.EMPTY);
        }

        public PatternItem(@NonNull SkuUnit.PatternHolder pattern) {
            // When the holder has no item, infoOf supplies the empty item info, and a missing name
            // becomes an empty LocalizedString.
            super(
                    pattern.getGuid(),
                    infoOf(pattern).getName() != null
                            ? infoOf(pattern).getName()
                            : new LocalizedString(),
                    pattern.getSkuName(),
                    infoOf(pattern).getSourceType(),
                    pattern.hasShopping(),
                    infoOf(pattern).getBeautyMode());
            this.pattern = pattern;
        }

        /** The holder's pattern; the empty holder (the list's default item) holds none and reads as the empty pattern. */
        private static com.pf.ymk.model.YMKPrimitiveData.ItemInfo infoOf(@NonNull SkuUnit.PatternHolder pattern) {
            return pattern.getItem() != null ? pattern.getItem() : com.pf.ymk.model.YMKPrimitiveData.ItemInfo.EMPTY;
        }

        @Override
        public final void disable() {
            super.disable();
            // Also clears the template flag stored for this product id.
            PanelDataCenter.setTemplateFlag(getProductId(), false);
        }

        // What the pattern adapters read of the item's pattern.
        public final String getGuid() {
            return pattern.getGuid();
        }

        public final com.pf.ymk.model.YMKPrimitiveData.ItemInfo getPatternData() {
            return pattern.getItem();
        }

        /** The pattern's name as the face paint room keys its state by: the pattern's guid. */
        public final String getName() {
            return getGuid();
        }

        public final String getSkuGuid() {
            // Unlike getThumbnail, reads the holder's item without the empty fallback, so it needs
            // a holder that carries an item.
            return pattern.getItem().getSkuGuid();
        }

        /** A short text of the item for logs. */
        public final String describe() {
            return "PatternItem{guid=" + getGuid() + ", name=" + getName() + "}";
        }

        public final String getThumbnail() {
            return infoOf(pattern).getThumbnail();
        }

        @NonNull
        public SkuUnit.PatternHolder getPattern() {
            return pattern;
        }

        @NonNull
        @Override
        public SkuUnit.ItemHolder<?> getSkuItem() {
            return getPattern();
        }

        public boolean isInplaceDownload() {
            // Items whose holder has more info are the ones offered for in-place download.
            return pattern.hasMoreInfo();
        }
    }

    /**
     * Implemented by the panel fragment to hear about completed downloads; panels without it get
     * only the row refresh.
     */
    public interface PanelCallbacks {
        void onItemDeselected(int position);
        boolean hasPendingSelection();
        Completable getDisposables();
    }

    /**
     * Captures the row position and item at creation; the lifecycle guard is built from the
     * activity and fragment at that moment. The constructor shows the button and a zero progress
     * bar on the row at once.
     */
    public class DownloadCallback implements MakeupDownloader.DownloadListener {
        public final int position;
        @NonNull
        public final ITEM item;
        public final ConditionalGuards.Condition lifecycleGuard = ConditionalGuards.allOf(
                ConditionalGuards.activityCondition(getActivity()),
                ConditionalGuards.fragmentCondition(fragmentRef.get())
        );

        public DownloadCallback(int position) {
            this.position = position;
            this.item = getItem(position);
            setButtonVisible(true);
            setProgress(0);
            setProgressVisible(true);
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public final VH getViewHolder() {
            RecyclerView recycler = recyclerRef.get();
            String productId = item.getProductId();
            // Looks the holder up through indexOfProductId with the item's product id rather than
            // the stored position.
            return recycler == null ? null : (VH) recycler.findViewHolderForAdapterPosition(indexOfProductId(productId));
        }

        public final void setProgress(int percent) {
            PatternViewHolder holder = getViewHolder();
            // Progress and progress visibility change only while the guard is active; button
            // visibility has no guard check.
            if (holder != null && lifecycleGuard.isActive())
                holder.setProgress(percent);
        }

        public final void setButtonVisible(boolean visible) {
            PatternViewHolder holder = getViewHolder();
            if (holder != null && holder.inplaceDownloadButton != null)
                holder.setDownloadButtonVisible(visible);
        }

        public final void setProgressVisible(boolean visible) {
            PatternViewHolder holder = getViewHolder();
            if (holder != null && lifecycleGuard.isActive())
                holder.setProgressVisible(visible);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // Disposables given to the listener are also handed to the panel.
            attachDisposable(disposable);
        }

        @Override
        public void onProgress(double p) {
            setProgress((int) (p * 100));
        }

        @Override
        public void onComplete() {
            // Rebinds the stored position; binding then hides the progress bar once the product is
            // no longer pending.
            BasePatternAdapter.this.notifyItemChanged(position);
            Fragment panel = fragmentRef.get();
            // Only the download the user started, matched by pendingId, reaches the panel: a
            // pending selection is deselected at this position, then pendingId is cleared.
            boolean matches = item.getProductId() != null &&
                    item.getProductId().equals(pendingId);
            if (matches && panel instanceof PanelCallbacks) {
                PanelCallbacks callbacks = (PanelCallbacks) panel;
                if (callbacks.hasPendingSelection())
                    callbacks.onItemDeselected(position);
                pendingId = null;
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // Any failure resets the bar, hides it, clears pendingId if it is this item, and shows
            // the network dialog whatever the error was.
            setProgress(0);
            setProgressVisible(false);
            if (item.getProductId() != null &&
                    item.getProductId().equals(pendingId)) {
                pendingId = null;
            }
            new AlertDialog.ThemedBuilder(getActivity()).setNoTitleStyle()
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .setMessage(R.string.network_not_available)
                    .show();
        }
    }

    // Callback for items downloaded ahead of the one the user picked.
    public class PrefetchDownloadCallback extends BasePatternAdapter<ITEM, VH>.DownloadCallback {
        /**
         * Keeps the parent's progress and failure handling, so a failed prefetch also shows the
         * dialog.
         */
        public PrefetchDownloadCallback(int position) {
            super(position);
        }

        @Override
        public void onComplete() {
            // Does not touch pendingId; after the row refresh it subscribes to the panel's
            // getDisposables with a shared error observer when prefetching is on.
            BasePatternAdapter.this.notifyItemChanged(position);
            Fragment panel = fragmentRef.get();
            if (shouldPrefetch() && panel instanceof PanelCallbacks) {
                ((PanelCallbacks) panel).getDisposables().subscribe(errors.ErrorObservers.completableObserver());
            }
        }
    }
}
