/*
 * Feeds the background panel's list. It loads an ordered list of background entries, turns them
 * into string keys, puts fixed entries in front, and hands the keys to a PagingUtils that resolves
 * keys into items page by page. PagingUtils calls back through onListChanged, which replaces the
 * adapter's data and notifies the listener. loadBackgroundItems runs the purchase check first,
 * then fetches the order on a worker thread, then applies the keys on the main thread. Selection
 * is kept both as adapter positions and as a separate key set, and running downloads are tracked
 * by key so their rows can be redrawn.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.youcammakeup.unit.background.BackgroundOrderUnit;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.google.common.base.Optional;
import com.pf.common.utility.Log;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.background.BackgroundPanel;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.multilayer.AppSchedulers;

import io.reactivex.disposables.Disposable;

import validation.Preconditions2;

import lib.paging.PagingUtils;

/**
 * This Adapter is dedicated to build and manage the background panel items.
 */
public class BackgroundAdapter<T extends BackgroundItem.BaseBackgroundItem> extends FlexibleAdapter<BackgroundItem.BaseBackgroundItem>
        implements PagingUtils.ItemCallback<BackgroundItem.BaseBackgroundItem> {
    /**
     * Declared as Fragment but always a BackgroundPanel, because the constructor accepts only that
     * type; forwardToFragment and setBackgroundItems cast it back.
     */
    public final Fragment fragment;
    // Track the keys of all selected items.
    public final Set<String> selectedKeys = new HashSet<>();
    public final ItemsUpdateListener itemsListener;

    /**
     * Holds the last loaded order and is replaced as a whole by buildKeySingle. Iterating a
     * synchronized list requires holding its lock, so both loops over it sit in synchronized
     * blocks.
     */
    public final List<BackgroundOrderUnit.Order.Entry> orderedItems = Collections.synchronizedList(new LinkedList<>());
    /**
     * Null until the first initPaging; setBackgroundItems installs a new instance on every reload.
     */
    public PagingUtils<String, BackgroundItem.BaseBackgroundItem> pagingUtils;
    public TouchInterceptor touchInterceptor = TouchInterceptor.NONE;

    public BackgroundAdapter(@androidx.annotation.NonNull BackgroundPanel fragment, ItemsUpdateListener listener) {
        // Starts empty; rows appear only after PagingUtils reports them through onListChanged.
        super(new ArrayList<>());
        this.fragment = fragment;
        this.itemsListener = listener;
    }

    /**
     * Build the keys from items' order.
     */
    @NonNull
    public final SingleSource<List<String>> buildKeySingle(ArrayList<BackgroundOrderUnit.Order.Entry> items) {
        List<String> keys = new ArrayList<>();
        // Clearing and refilling under one lock keeps findItemByKey from seeing a half-built list.
        // Keys keep the entry order, so entries [A, B] give [guid of A, guid of B].
        synchronized (orderedItems) {
            orderedItems.clear();
            orderedItems.addAll(items);

            for (BackgroundOrderUnit.Order.Entry item : orderedItems) {
                keys.add(item.getGuid());
            }
        }

        return Single.just(keys);
    }


    /**
     * Fetch the background order.
     */
    @NonNull
    private Single<List<String>> fetchBackgroundOrder() {
        // This runs when loadBackgroundItems builds its chain, not when the chain is subscribed,
        // so the old paging is disposed as soon as loading is requested.
        if (pagingUtils != null) {
            pagingUtils.dispose();
        }

        return BackgroundOrderUnit.loadOrder().flatMap(this::buildKeySingle);
    }

    /**
     * Forwarding the disposable object to the fragment.
     */
    public void forwardToFragment(Disposable disposable) {
        ((BackgroundPanel) fragment).addDisposable(disposable);
    }

    @Nullable
    public BackgroundOrderUnit.OrderCache.Entry getOrderEntry(String guid) {
        // Linear search over the last loaded order; the result is null when the guid is not in it.
        return findItemByKey(guid);
    }

    /**
     * This will find the specific item which has the same key with the parameter.
     */
    @Nullable
    public BackgroundOrderUnit.Order.Entry findItemByKey(String key) {
        synchronized (orderedItems) {
            for (BackgroundOrderUnit.Order.Entry item : orderedItems) {
                if (TextUtils.equals(item.getGuid(), key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Get the item at the position, falling back to a built-in item.
     */
    @Override
    public BackgroundItem.BaseBackgroundItem getItem(int position) {
        // Negative positions and any failure while building the item fall back to a built-in item
        // keyed default_original_looks.
        if (position >= 0) {
            Optional<BackgroundItem.BaseBackgroundItem> item = pagingUtils.getItem(position);
            try {
                // When no loaded item exists for this position, a built-in item is made from the
                // key at that position, so the row still carries its guid. Outside the valid
                // range, the default key is used.
                return item.isPresent() ? item.get() : new BackgroundItem.BuildInBackgroundItem(isValidPosition(position) ? pagingUtils.getKeys().get(position) : "default_original_looks");
            } catch (Throwable e) {
                Log.debugWithThrowable("BackgroundAdapter", "", e);
                return new BackgroundItem.BuildInBackgroundItem("default_original_looks");
            }
        }
        return new BackgroundItem.BuildInBackgroundItem("default_original_looks");
    }

    /**
     * Returns the position of the guid among the paging keys, which include the fixed leading
     * keys. For example, after a reload with orderedKeys [a] and needCleanFirst false, a is at 2.
     */
    public int indexOfKey(String guid) {
        if (pagingUtils != null && pagingUtils.size() > 0) {
            int index = 0;
            for (int i = 0; i < pagingUtils.size(); ++i) {
                if (Preconditions2.equal(guid, pagingUtils.getKeys().get(i))) {
                    return index;
                }
                index++;
            }
        }
        // A transparent colour sits at a fixed position.
        if (BackgroundColors.isTransparentColor(guid)) {
            return 2;
        }
        // -1 means not found; selectPosition treats it as invalid and clears the selection.
        return -1;
    }

    @Override
    public void onListChanged(List<BackgroundItem.BaseBackgroundItem> items) {
        // PagingUtils calls this when its item list changes; the new list replaces the adapter's
        // data before the listener sees it.
        super.updateDataSet(items);
        Log.debug("BackgroundAdapter", "onItemUpdate.");
        itemsListener.onItemsUpdated(items);
    }

    @Override
    public void onItemChanged(BackgroundItem.BaseBackgroundItem oldItem, BackgroundItem.BaseBackgroundItem newItem) {
    }

    public int getSelectedPosition() {
        // Only the first entry of the adapter's selected positions is reported; the result is -1
        // when nothing is selected.
        if (getSelectedItemCount() > 0) {
            return getSelectedPositions().get(0);
        } else {
            return -1;
        }
    }

    public boolean isSelectedKey(String key) {
        return selectedKeys.contains(key);
    }

    public boolean isValidPosition(int position) {
        // Bounded by getItemCount, which is 0 before any paging exists, so every position is
        // invalid then.
        return position > -1 && position < getItemCount();
    }

    /**
     * Select the item by its unique key.
     */
    public void selectKey(String key) {
        selectedKeys.add(key);
    }

    public final Boolean applyItems(boolean needCleanFirst, List<String> keys) {
        return setBackgroundItems(keys, needCleanFirst);
    }

    public Completable loadBackgroundItems(boolean needCleanFirst) {
        // The purchase check must complete before the order is loaded on the worker scheduler. The
        // keys are then applied on the main thread because setBackgroundItems changes the adapter.
        // The Boolean result is dropped, so a failed apply still completes.
        return CheckPurchaseTask.INSTANCE.getTask()
                .andThen(fetchBackgroundOrder()
                        .subscribeOn(AppSchedulers.WORKER)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(keys -> applyItems(needCleanFirst, keys))
                        .ignoreElement());
    }

    /**
     * Deselect the item by its unique key.
     */
    public void deselectKey(String key) {
        selectedKeys.remove(key);
    }

    public final boolean setBackgroundItems(List<String> orderedKeys, boolean needCleanFirst) {
        try {
            BackgroundItem.BaseBackgroundItem selectedItem = null;
            // The selection is read before initPaging replaces the keys, because positions shift
            // afterwards.
            if (getSelectedPosition() != -1) {
                selectedItem = getItem(getSelectedPosition());
            }

            // An empty guid means there is no selection to restore.
            String selectedGuid = selectedItem != null ? selectedItem.getGuid() : "";

            //Always add the default background.
            List<String> allKeys = new LinkedList<>();
            allKeys.add("default_original_background");
            allKeys.add("PICK_ITEM_BUTTON");
            // needCleanFirst also inserts the custom-image key, which shifts every ordered key by
            // one. With orderedKeys [a, b] the keys become default_original_background,
            // PICK_ITEM_BUTTON, Background_custom_image, a, b, so a lands at 3 instead of 2.
            if (needCleanFirst) {
                allKeys.add("Background_custom_image");
            }
            allKeys.addAll(orderedKeys);

            initPaging(allKeys, (BackgroundPanel) fragment);
            if (!TextUtils.isEmpty(selectedGuid)) {
                // Clearing first makes the toggle in selectPosition select rather than deselect.
                // If the guid is gone, indexOfKey gives -1 and the selection stays cleared.
                super.clearSelection();
                selectPosition(indexOfKey(selectedGuid));
            }
            super.notifyDataSetChanged();
            return true;

        } catch (Throwable th) {
            // Any failure is logged and reported as false instead of propagating into the Rx
            // chain.
            Log.warnWithThrowable("BackgroundAdapter", "setBackgroundItems failed! ", th);
            return false;
        }
    }

    /**
     * Selects the key, then forwards the disposable to the fragment.
     */
    public void selectAndNotify(Disposable disposable, String key) {
        selectKey(key);
        forwardToFragment(disposable);
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }

    public void selectPosition(int pos) {
        if (!isValidPosition(pos)) {
            super.clearSelection();
        } else {
            // toggleSelection flips the state, so calling this on an already selected position
            // deselects it.
            super.toggleSelection(pos);
            super.notifyDataSetChanged();
        }
    }

    public final void initPaging(List<String> keys, BackgroundPanel fragment) {
        // The fragment supplies the executor that pages load on and serves as the page callback;
        // this adapter receives item changes through onListChanged.
        pagingUtils = new PagingUtils<>(keys, fragment,
                fragment.getExecutor());
        pagingUtils.setPageCallback(fragment);
        pagingUtils.setItemCallback(this);
    }

    @Override
    public int getItemCount() {
        if (pagingUtils == null) {
            return 0;
        }

        int count = 0;
        // Counts one row per paging key, so the result equals pagingUtils.size().
        for (int i = 0; i < pagingUtils.size(); ++i) {
            count++;
        }

        return count;
    }

    public int indexOf(String guid) {
        return indexOfKey(guid);
    }

    public void setSelectedPosition(int position) {
        selectPosition(position);
    }

    public Completable loadItems(boolean needCleanFirst) {
        return loadBackgroundItems(needCleanFirst);
    }

    public void setItemTouchInterceptor(ItemTouchInterceptor interceptor) {
        setTouchInterceptor(interceptor);
    }

    /** Backgrounds whose download is running. */
    public final Set<String> downloadingKeys = Collections.synchronizedSet(new HashSet<>());

    public boolean isDownloading(String guid) {
        return downloadingKeys.contains(guid);
    }

    public void markDownloading(String guid) {
        downloadingKeys.add(guid);
    }

    /** Draws the item at the position again. */
    public void refreshItem(int position) {
        if (isValidPosition(position)) {
            notifyItemChanged(position);
        }
    }

    /** Shows the download progress of the item at the position. */
    public void updateProgress(int position, double progress) {
        if (isValidPosition(position)) {
            // Passing progress as a payload lets the bound row receive just the progress value
            // rather than a full rebind.
            notifyItemChanged(position, progress);
        }
    }

    /** The download of the background ended: its item is drawn again as downloaded. */
    public void markDownloaded(String guid) {
        // The key is removed first, so isDownloading is already false by the time the row is
        // redrawn. A guid missing from the keys gives -1, and nothing is redrawn.
        downloadingKeys.remove(guid);
        int position = indexOfKey(guid);
        if (isValidPosition(position)) {
            notifyItemChanged(position);
        }
    }

    /** The touch interceptor that the background panel hands in. */
    public interface ItemTouchInterceptor extends TouchInterceptor {
    }

    public interface ItemsUpdateListener {
        void onItemsUpdated(List<BackgroundItem.BaseBackgroundItem> items);
    }

    public interface TouchInterceptor {
        /**
         * NONE will intercept nothing.
         */
        TouchInterceptor NONE = (v, e, pos) -> ignoreTouch(v, e, pos);

        /**
         * This is the default implementation of interceptor.
         *
         * @return false will intercept nothing.
         */
        static boolean ignoreTouch(View view, MotionEvent event, int position) {
            return false;
        }

        boolean onTouch(View view, MotionEvent event, int position);
    }

}
