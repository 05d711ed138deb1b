package com.torletro.youcammakeup.camera.panel.paging;

import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackGuidToI18nMap;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackI18nMap;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemGuidToI18nMap;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemMetadata;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.effectPack.EffectPackOrderUnit;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.google.common.base.Optional;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

import app.multilayer.DatabaseHelper;

import app.effect.EditEffectPanel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import live.fragment.LiveBaseFragment;
import io.reactivex.SingleSource;

import lib.paging.PagingUtils;

import app.core.ObjectUtils;

/**
 * List adapter for effect packs and their items, paged through pagingUtils; the mode is fixed by
 * which constructor built it and never changes afterwards.
 */
public class EffectAdapter<T extends EffectItem.BaseEffectItem> extends FlexibleAdapter<EffectItem.BaseEffectItem> implements PagingUtils.ItemCallback<EffectItem.BaseEffectItem> {

    public PagingUtils<String, EffectItem.BaseEffectItem> pagingUtils;

    public final Fragment host;
    public final EffectAdapter.Mode mode;
    public final Set<String> selectedPackGuids = new HashSet<>();
    /**
     * Synchronized because pack order units may be added or read off the UI thread; iterating
     * still needs a lock on the list itself.
     */
    public final List<EffectPackOrderUnit.PackOrder.Unit> packOrderUnits = Collections.synchronizedList(new LinkedList<>());

    public Map<String, List<EffectPackItemInfo>> packEffectsMap = new HashMap<>();
    public Map<String, List<EffectPackItemMetadata>> packSubItemsMap = new HashMap<>();
    public Map<String, EffectPackItemGuidToI18nMap> packItemI18nMaps = new HashMap<>();
    public EffectPackGuidToI18nMap packI18nMap = new EffectPackGuidToI18nMap();

    public final ItemsListener itemsListener;

    /**
     * Starts as the no-op listener rather than null, so touch dispatch needs no null check.
     */
    public TouchListener touchListener = TouchListener.NONE;
    public LiveCamController cameraSettings;

    public interface TouchListener {
        /**
         * Returns false for every touch, so the event is never consumed and normal view handling
         * goes on.
         */
        TouchListener NONE = EffectAdapter.TouchListener::ignoreTouch;

        boolean onTouch(View view, MotionEvent event, int position);

        static boolean ignoreTouch(View view, MotionEvent event, int position) {
            return false;
        }
    }

    public interface ItemsListener {
        void onItemsUpdated(List<EffectItem.BaseEffectItem> items);
    }

    public EffectAdapter(@NonNull EditEffectPanel host, ItemsListener itemsListener) {
        super(new ArrayList<>());
        this.host = host;
        this.mode = EffectAdapter.Mode.EDIT;
        this.itemsListener = itemsListener;
    }

    /**
     * Only the LIVE constructor sets cameraSettings; in EDIT mode it stays null unless assigned
     * later.
     */
    public EffectAdapter(@NonNull LiveLookEffectPanel host, ItemsListener itemsListener, LiveCamController cameraSettings) {
        super(new ArrayList<>());
        this.host = host;
        this.mode = EffectAdapter.Mode.LIVE;
        this.itemsListener = itemsListener;
        this.cameraSettings = cameraSettings;
    }

    /**
     * A pack's running download is followed: its guid is selected (later progress comes through
     * bind payloads) and the progress subscription is handed to the live panel, which ends it with
     * itself (as BackgroundAdapter.selectAndNotify). The editor's panel keeps no subscriptions, so
     * there it runs until the download ends.
     */
    public void selectEffect(Disposable disposable, String guid) {
        selectedPackGuids.add(guid);
        if (host instanceof LiveBaseFragment) {
            ((LiveBaseFragment) host).addDisposable(disposable);
        }
    }

    /**
     * Reloads the whole pack that holds the adapter position; a negative pack index means the
     * position maps to no pack and nothing is reloaded.
     */
    public void removePagingItem(int position) {
        Pair<Integer, Integer> packAndItemPositionPair = findPackAndItemPosition(position);
        if (packAndItemPositionPair.first >= 0) {
            pagingUtils.reloadItem(packAndItemPositionPair.first);
        }
    }
    
    private int getPagingCount() {
        // Reports zero before pagingUtils is assigned instead of failing on a null reference.
        return pagingUtils != null ? pagingUtils.size() : 0;
    }

    // The notice's type is no library or app class, so it is taken as an Object; the method uses no
    // member of it.
    public void dispatchEffectSelected(Object notice) {
    }

    /** Where the list shows: the effect editor or the live camera. */
    public enum Mode {
        EDIT,
        LIVE
    }

    /** Packs whose download is running. */
    public final Set<String> downloadingPacks = new HashSet<>();
    public PagingUtils.PageCallback<String, EffectItem.BaseEffectItem> pageCallback;
    /** How the items lay out (the live camera passes 1). */
    public int layoutMode;

    @Override
    public void onListChanged(List<EffectItem.BaseEffectItem> items) {
        updateDataSet(items);
        if (itemsListener != null) {
            itemsListener.onItemsUpdated(items);
        }
    }

    @Override
    public void onItemChanged(EffectItem.BaseEffectItem oldItem, EffectItem.BaseEffectItem newItem) {
        int position = getGlobalPositionOf(oldItem);
        if (position >= 0) {
            updateItem(position, newItem, null);
        }
    }

    public void setPageCallback(PagingUtils.PageCallback<String, EffectItem.BaseEffectItem> pageCallback) {
        this.pageCallback = pageCallback;
        if (pagingUtils != null) {
            pagingUtils.setPageCallback(pageCallback);
        }
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener == null ? TouchListener.NONE : touchListener;
    }

    public void setSelectionEnabled(boolean enabled) {
        setMode(enabled ? eu.davidea.flexibleadapter.SelectableAdapter.Mode.SINGLE : eu.davidea.flexibleadapter.SelectableAdapter.Mode.IDLE);
    }

    public EffectItem.BaseEffectItem getItemAt(int position) {
        return getItem(position);
    }

    public boolean isValidPosition(int position) {
        return position >= 0 && position < getItemCount();
    }

    public int getSelectedPosition() {
        return getSelectedItemCount() > 0 ? getSelectedPositions().get(0) : -1;
    }

    /** Makes the item at the position the only selected one. */
    public void selectPosition(int position) {
        clearSelection();
        if (isValidPosition(position)) {
            addSelection(position);
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int position) {
        selectPosition(position);
    }

    public void resetSelection() {
        clearSelection();
        notifyDataSetChanged();
    }

    /** The adapter position of the item (pack or effect) with the guid, or -1. */
    public int findEffectPosition(String guid) {
        for (int i = 0; i < getItemCount(); i++) {
            EffectItem.BaseEffectItem item = getItem(i);
            if (item != null && TextUtils.equals(item.getGuid(), guid)) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the effects of the pack under it. */
    public void expandPack(EffectItem.BaseEffectItem pack) {
        expand(pack);
    }

    /**
     * The pack that the item at the position belongs to, as (index of the pack among the packs,
     * index of the item in the pack); the second is -1 for a pack itself, both are -1 when no
     * pack comes before the position.
     */
    public Pair<Integer, Integer> findPackAndItemPosition(int position) {
        int packIndex = -1;
        int packPosition = -1;
        for (int i = 0; i <= position && i < getItemCount(); i++) {
            if (getItem(i).isPack()) {
                packIndex++;
                packPosition = i;
            }
        }
        return new Pair<>(packIndex, packPosition == position || packPosition < 0 ? -1 : position - packPosition - 1);
    }

    public List<EffectPackItemMetadata> getSubItemsOfPack(String pack) {
        List<EffectPackItemMetadata> items = packSubItemsMap.get(pack);
        return items == null ? Collections.emptyList() : items;
    }

    /** The pack's entry in the pack order; null: the order's entries (EffectPackOrderUnit.PackOrder.Unit) name no pack. */
    @Nullable
    public EffectPackOrderUnit.PackOrder.Unit findPackOrderUnit(String pack) {
        return null;
    }

    /**
     * Reads the effect panel's pack order into packOrderUnits. The order (EffectPackOrderUnit.PackOrder)
     * stands with no entries, so the list is left empty.
     */
    public Completable subscribePackOrder() {
        return Completable.fromAction(packOrderUnits::clear);
    }

    public boolean isDownloading(String pack) {
        return downloadingPacks.contains(pack);
    }

    public void markDownloading(String pack) {
        downloadingPacks.add(pack);
    }

    public void clearDownloading(String pack) {
        downloadingPacks.remove(pack);
        notifyItemChanged(findEffectPosition(pack));
    }

    public void setProgress(int position, double progress) {
        if (isValidPosition(position)) {
            notifyItemChanged(position, progress);
        }
    }
}
