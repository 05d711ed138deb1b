package com.torletro.youcammakeup.camera.panel;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.camera.LiveCamController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The look list of a {@link LookEffectPanel}: it loads the panel's look items, hands touches on
 * them to the panel's touch listener and tracks the in-place downloads of their data.
 */
public abstract class EffectDataConverter<T extends LookEffectItem.BaseLookItem> extends FlexibleAdapter<T> {
    public final LookEffectPanel panel;
    /** The live camera, asked whether it records video (items use the video layouts then). */
    public final LiveCamController videoMode;
    public ItemTouchListener touchHandler;
    /** Ids of the items whose data is downloading, each with the subscription of its download. */
    public final Map<String, Disposable> downloads = Collections.synchronizedMap(new HashMap<>());
    public final Set<String> downloadingIds = downloads.keySet();
    private boolean animating;

    public EffectDataConverter(@NonNull LookEffectPanel panel, LiveCamController cameraCtrl) {
        super(new ArrayList<>());
        this.panel = panel;
        this.videoMode = cameraCtrl;
        this.touchHandler = new LookTouchListener(panel);
    }

    /** The effects of a look, the form the camera applies them in. */
    public static List<YMKPrimitiveData.Effect> convert(YMKPrimitiveData.Payload2 look) {
        return look.getEffects();
    }

    /** Loads the items that the list shows. */
    public abstract Single<List<T>> loadItems();

    /** Whether the list shows looks (as opposed to single effects). */
    public boolean isLookEffect() {
        return false;
    }

    /** Loads the items and shows them; the selection is cleared. */
    public Completable reload() {
        return loadItems()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(items -> {
                    clearSelection();
                    updateDataSet(items);
                })
                .ignoreElement();
    }

    @Override
    public boolean isSelectable(int position) {
        return position >= 0 && position < getItemCount();
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public int getSelectedPosition() {
        return getSelectedItemCount() > 0 ? getSelectedPositions().get(0) : -1;
    }

    public T getItemAt(int position) {
        return getItem(position);
    }

    public void removeItemAt(int position) {
        removeItem(position);
    }

    /** The position of the item with the id, or -1. */
    public int findPosition(String id) {
        for (int i = 0; i < getItemCount(); i++) {
            T item = getItem(i);
            if (item != null && item.getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Keeps the subscription of an item's download, so it ends with the list. */
    public void bindDownload(Disposable download, String id) {
        Disposable old = downloads.put(id, download);
        if (old != null) {
            old.dispose();
        }
    }

    /** The item's download ended (done or deleted): its data state is read again on the next bind. */
    public void updateItemState(String id) {
        downloads.remove(id);
    }

    public void notifyItemUpdated(int position) {
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void updateProgress(int position, double progress) {
        if (position >= 0) {
            notifyItemChanged(position, progress);
        }
    }

    /** Ends every download subscription of the list. */
    public void release() {
        synchronized (downloads) {
            for (Disposable d : downloads.values()) {
                d.dispose();
            }
            downloads.clear();
        }
    }

    /** Touches on a look item; position is the item's adapter position. */
    public interface ItemTouchListener {
        boolean onTouch(View view, MotionEvent event, int position);
    }
}
