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

import io.reactivex.Single;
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

    public void dispatchEffectSelected(lw.ow_placeholder_unused notice) {
    }
}
