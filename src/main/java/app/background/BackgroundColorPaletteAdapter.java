/*
 * Builds the background color palette for a BackgroundPanel as an ordered key list: three fixed
 * entries (none, color picker, transparent), then target colors, recent colors and the remaining
 * preset colors. PagingUtils pages that list and turns keys into ColorItemBase items through load.
 * createPurchaseLoader runs a purchase check and fetches target backgrounds on the database
 * scheduler. rebuildItems then runs on the main thread, replaces the paging and restores the
 * selection by key. Applying or deleting a background writes through PanelDataCenter and reruns
 * that loader, so the palette reflects the stored state.
 */
package app.background;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import lib.paging.PagingUtils;

import app.multilayer.DatabaseHelper;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundUsageType;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.background.BackgroundOrderUnit;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.google.common.base.Optional;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import color.items.ColorItem;
import color.items.ColorItemBase;
import color.items.ColorPickerItem;
import color.items.NoneItem;
import color.items.TransparentItem;

import com.pf.common.rx.ErrorHandler;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

/**
 * Acts as both the data loader and the item callback for its own PagingUtils, so key lookups and
 * list updates come back to this adapter.
 */
public class BackgroundColorPaletteAdapter<T extends ColorItemBase>
        extends FlexibleAdapter<ColorItemBase>
        implements PagingUtils.ItemCallback<ColorItemBase>, PagingUtils.DataLoader<String, ColorItemBase> {

    /**
     * Lets the panel intercept touches on a palette cell; the adapter only stores the handler.
     */
    public interface TouchHandler {
        /**
         * Default handler that reports every touch as not handled.
         */
        TouchHandler NO_OP = TouchHandler::consume;

        boolean onTouch(View view, MotionEvent event, int position);

        static boolean consume(View view, MotionEvent event, int position) {
            return false;
        }
    }

    /**
     * These keys always occupy positions 0 to 2 after rebuildItems, matching the fixed cases in
     * createItemAt and load.
     */
    public final String noneKey = "none", colorPickerKey = "color_picker", transparentKey = "transparent";
    public BackgroundPanel host;
    public TouchHandler touchHandler = TouchHandler.NO_OP;

    /**
     * selectedPosition is -1 when nothing is selected. presetStart, presetEnd and recentEnd are
     * offsets into the merged key list that rebuildItems recomputes.
     */
    public int selectedPosition = -1, recentEnd = 0, presetEnd = 0, presetStart = 0;
    /**
     * Normalized hex color appended to the palette when it isn't already listed; it stays empty
     * unless the panel starts in color mode with a non-transparent color.
     */
    public String pendingColor = "";
    /**
     * Null until the first rebuildItems, so getItemCount reports 0 until then.
     */
    public PagingUtils<String, ColorItemBase> paging;

    public BackgroundColorPaletteAdapter(@NonNull BackgroundPanel host, String pendingColor) {
        super(new ArrayList<>());
        this.host = host;
        // A transparent color is left out because the transparent entry already covers it.
        if (pendingColor != null && !pendingColor.isEmpty() && this.host.isColorMode() && !BackgroundColors.isTransparentColor(pendingColor)) {
            this.pendingColor = BackgroundColors.toHexColor(pendingColor);
        }
    }

    /**
     * Returns the paged item when it is loaded, otherwise builds one on the spot. Any failure or
     * out-of-range position yields ColorItem.EMPTY instead of throwing.
     */
    @Override
    public ColorItemBase getItem(int position) {
        if (isValidPosition(position)) {
            // A valid position implies paging is non-null, because getItemCount is 0 without it.
            Optional<ColorItemBase> colorItem = paging.getItem(position);
            try {
                if (colorItem.isPresent()) {
                    return colorItem.get();
                } else {
                    return createItemAt(position);
                }
            } catch (Throwable t) {
                Log.debugWithThrowable("BackgroundColorPaletteAdapter", "", t);
            }
        }
        return ColorItem.EMPTY;
    }


    /**
     * Wraps a color key as a purchase-type BackgroundInfo whose data is color sticker JSON built
     * from the same key, so PanelDataCenter can store a plain color like any other background.
     */
    public static BackgroundInfo buildBackgroundItem(String color) {
        final String colorKey = BackgroundColors.toKey(color);
        return new BackgroundInfo.BackgroundInfoBuilder()
                .setGuid(colorKey)
                .setUsageType(BackgroundUsageType.PURCHASE)
                .setExpiredDate("2099/12/01")
                .setRootFolder("")
                .setVersion(3)
                .setData(BackgroundColors.buildColorStickerJson(colorKey))
                .setDeleted(false)
                .build();
    }

    /**
     * Used as the completion step so the given callback runs on the subscriber's thread after
     * loading.
     */
    public static void runNow(Runnable it) {
        it.run();
    }

    public static void noOp() {
    }

    /**
     * Removes the background with this key from panel data, passing the recent list along.
     */
    public static void updatePanelData(String key, List<String> recentList) {
        PanelDataCenter.deleteBackgrounds(Collections.singletonList(key), recentList);
    }

    public Completable createLoader() {
        return createPurchaseLoader(true);
    }

    /**
     * The previous paging is disposed right away, before the new load even completes. The purchase
     * check must finish first, and the target list is read off the main thread but applied on it.
     * selectTarget is passed to rebuildItems as its selectAfterReady.
     */
    public Completable createPurchaseLoader(final boolean selectTarget) {
        if (paging != null) {
            paging.dispose();
        }
        return CheckPurchaseTask.INSTANCE.getTask()
                .andThen(BackgroundOrderUnit.getTargetBackgrounds()
                        .subscribeOn(DatabaseHelper.SCHEDULER)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(targetBackgrounds -> onBackgroundsLoaded(selectTarget, targetBackgrounds))
                        .ignoreElement());
    }

    /**
     * Always returns true; the value only exists to satisfy map before ignoreElement drops it.
     */
    public final Boolean onBackgroundsLoaded(final boolean selectTarget, ArrayList<String> targetBackgrounds) {
        return rebuildItems(targetBackgrounds, selectTarget);
    }

    @Override
    public int getItemCount() {
        return paging == null ? 0 : paging.size();
    }

    @NonNull
    @Override
    public Map<String, ColorItemBase> load(List<String> keys) {
        // A LinkedHashMap keeps results in request order. Any key other than the three fixed ones
        // is treated as a color string.
        Map<String, ColorItemBase> result = new LinkedHashMap<>();
        for (String key : keys) {
            switch (key) {
                case colorPickerKey:
                    result.put(key, new ColorPickerItem());
                    break;
                case noneKey:
                    result.put(key, new NoneItem());
                    break;
                case transparentKey:
                    result.put(key, new TransparentItem());
                    break;
                default:
                    result.put(key, new ColorItem(key));
                    break;
            }
        }
        return result;
    }

    @Override
    public void onListChanged(List<ColorItemBase> list) {
        // Each page update replaces the whole adapter data set.
        updateDataSet(list);
    }

    /**
     * Intentionally empty: single item changes cause no extra refresh.
     */
    @Override
    public void onItemChanged(ColorItemBase oldItem, ColorItemBase newItem) {
    }

    /**
     * Maps positions 0 to 2 to the fixed entries regardless of their keys; later positions read
     * the color key from paging. For example, position 4 becomes a ColorItem for the fifth key.
     */
    public ColorItemBase createItemAt(int pos) {
        if (isValidPosition(pos)) {
            switch (pos) {
                case 0:
                    return new NoneItem();
                case 1:
                    return new ColorPickerItem();
                case 2:
                    return new TransparentItem();
                default:
                    return new ColorItem(paging.getKeys().get(pos));
            }
        }
        return ColorItem.EMPTY;
    }

    public void applyBackground(String colorKey) {
        applyBackgroundAsync(colorKey, BackgroundColorPaletteAdapter::noOp);
    }

    public void refreshColor(String key, Runnable callback) {
        applyBackgroundAsync(key, callback);
    }

    /**
     * Stores the color as a background first, then reloads the palette without selecting the
     * target, and runs the callback on success. The host owns the subscription, so it is disposed
     * with the panel.
     */
    public void applyBackgroundAsync(String colorKey, Runnable callback) {
        host.addDisposable(PanelDataCenter.loadBackgroundAsync(buildBackgroundItem(colorKey))
                .subscribeOn(AndroidSchedulers.mainThread())
                .andThen(createPurchaseLoader(false))
                .subscribe(() -> runNow(callback), ErrorHandler.DEFAULT));
    }

    /**
     * Deletion runs on the database scheduler, and the palette is reloaded only after it finishes,
     * so the removed key no longer appears.
     */
    public void applyPanelUpdate(String updatedKey, List<String> recentList) {
        host.addDisposable(Completable.fromRunnable(() -> updatePanelData(updatedKey, recentList))
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .andThen(createPurchaseLoader(false))
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    /**
     * Wires the panel's executor and page listener, and this adapter as item callback, to a fresh
     * PagingUtils over the merged key list.
     */
    private void setupPaging(List<String> mergeList, BackgroundPanel panel) {
        paging = new PagingUtils<>(mergeList, this, panel.getExecutor());
        paging.setPageCallback(panel.pagingListener);
        paging.setItemCallback(this);
    }

    /**
     * Returns the shared recent list itself, not a copy, so additions here change global panel
     * state.
     */
    public final List<String> getRecentList() {
        return Globals.getInstance().getPanelState().recentBackgroundColors;
    }

    /**
     * True for the target color range, from just after the fixed entries up to presetEnd.
     */
    public boolean isCustomPosition(int pos) {
        return pos >= 3 && pos < presetEnd;
    }

    /**
     * Everything valid except the none and color picker entries, so the transparent entry at
     * position 2 counts as custom.
     */
    public boolean isCustomItem(int pos) {
        if (!isValidPosition(pos)) {
            return false;
        }
        return pos != 0 && pos != 1;
    }

    public boolean isValidPosition(int pos) {
        return pos >= 0 && pos < getItemCount();
    }

    /**
     * Linear scan over the current keys that returns the first match, or -1 when paging is absent
     * or empty.
     */
    public int indexOfKey(String key) {
        if (paging != null && paging.size() > 0) {
            for (int i = 0; i < paging.size(); i++) {
                if (TextUtils.equals(key, paging.getKeys().get(i))) {
                    return i;
                }
            }
        }

        return -1;
    }

    public boolean hasKey(String key) {
        return isValidPosition(indexOfKey(key));
    }

    /**
     * A known key is only selected when asked. An unknown key is added to the recent list and the
     * palette reloaded; the rebuild places recent colors after the targets, so the key exists
     * afterwards.
     */
    public void selectOrDownload(final String key, final boolean selectAfterReady, Runnable callback) {
        if (hasKey(key)) {
            if (selectAfterReady) {
                host.selectPanelItem(indexOfKey(key), true);
            }
        } else {
            getRecentList().add(key);
            host.addDisposable(createLoader()
                    .subscribe(() -> onBackgroundReady(selectAfterReady, key, callback),
                            ErrorHandler.DEFAULT));
        }
    }

    /**
     * The callback runs only when selectAfterReady is true; otherwise neither selection nor
     * callback happens.
     */
    public final void onBackgroundReady(final boolean selectAfterReady, String colorKey, Runnable callback) {
        if (selectAfterReady) {
            host.selectPanelItem(indexOfKey(colorKey), true);
            if (callback != null) {
                callback.run();
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Any invalid index, including -1 from a missing key, resets selection to -1 and clears the
     * adapter's selection.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (isValidPosition(selectedPosition)) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        } else {
            this.selectedPosition = -1;
            clearSelection();
        }
    }

    public void selectByKey(String key) {
        setSelectedPosition(indexOfKey(key));
    }

    @Override
    public boolean isSelected(int position) {
        return position == selectedPosition;
    }

    /**
     * Rebuilds the key list from scratch and remaps the old selection by key. For example, with 2
     * target colors presetStart is 3 and presetEnd is 5. If the recent list has 4 colors and one
     * is already a target, 3 are added and recentEnd is 8. Presets not yet listed follow, so each
     * key appears once.
     */
    public final boolean rebuildItems(List<String> targetList, final boolean selectAfterReady) {
        String lastSelectedColor = "";
        // The key is captured before paging is replaced, because positions shift when the list
        // changes.
        if (isValidPosition(selectedPosition)) {
            lastSelectedColor = paging.getKeys().get(selectedPosition);
        }
        // Copies are made so removeAll never changes the shared preset array or the recent list.
        List<String> presetList = new ArrayList<>(Arrays.asList(BackgroundColors.PRESET_COLORS));
        List<String> recentColors = new ArrayList<>(getRecentList());
        // order: fixed entries, target colors, recent colors, remaining presets
        List<String> mergeList = new ArrayList<>();
        mergeList.add(noneKey);
        mergeList.add(colorPickerKey);
        mergeList.add(transparentKey);

        presetStart = mergeList.size();
        mergeList.addAll(targetList);
        presetEnd = presetStart + targetList.size();

        recentColors.removeAll(mergeList);
        mergeList.addAll(recentColors);
        recentEnd = presetEnd + recentColors.size();

        presetList.removeAll(mergeList);
        mergeList.addAll(presetList);
        // The pending color goes last, and only when the current background guid isn't
        // transparent.
        if (!TextUtils.isEmpty(pendingColor) && !mergeList.contains(pendingColor) && !BackgroundColors.isTransparentColor(host.getCurrentGuid())) {
            mergeList.add(pendingColor);
        }

        setupPaging(mergeList, host);

        // Reselects the same key at its new index, or clears the selection if it disappeared.
        if (!TextUtils.isEmpty(lastSelectedColor)) {
            setSelectedPosition(indexOfKey(lastSelectedColor));
        }
        notifyDataSetChanged();
        // Color mode selects the current guid as hex. With no guid the first entry, none, is
        // selected. A built-in background only refreshes the selection display.
        if (host.isColorMode()) {
            selectByKey(BackgroundColors.toHexColor(host.getCurrentGuid()));
            host.updateColorSelection();
        } else if (host.getCurrentGuid() == null) {
            host.selectPanelItem(0, selectAfterReady);
        } else if (host.isInBuiltBackground(host.getCurrentGuid())) {
            host.updateColorSelection();
        }
        return true;
    }

    public void setTouchHandler(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    // The names the background panel calls.
    public int indexOfColor(String key) {
        return indexOfKey(key);
    }

    public Completable loadColors() {
        return createLoader();
    }

    public void addCustomColor(String key, boolean selectAfterReady, Runnable callback) {
        selectOrDownload(key, selectAfterReady, callback);
    }

}
