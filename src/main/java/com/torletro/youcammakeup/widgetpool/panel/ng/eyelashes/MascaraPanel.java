/*
 * Mascara panel for the eyelash section. It keeps a palette adapter that starts empty and is
 * replaced by rebuildAdapter each time SKUs are loaded, and each rebuild re-binds the tap filters,
 * the SKU binder and the enabled flag. Taps and loads lead to two outcomes. One is applyColorItem,
 * which loads palette colors and hands off to ColorLoadTask. The other is selectIndex or
 * finishSelection, which clear the mascara and apply the none state. Session restore runs
 * checkSessionAndApply, then restoreState, then handleSessionChange, which compares the metadata
 * guid from before and after. A changed guid reloads the SKUs, and an unchanged one reselects the
 * current palette.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.MakeupPanelAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import io.reactivex.Completable;
import com.pf.common.rx.ErrorHandler;

import futures.FutureUtils;

import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class MascaraPanel extends BaseEyelashPanel
{
    public MascaraPaletteAdapter adapter;

    public MascaraPanel(EyelashesPanel2 host, View root)
    {
        // The initial adapter holds no items and is not attached to the list or given tap filters;
        // that happens in rebuildAdapter.
        super(host, root, R.id.mascaraContainer, ItemSubType.MASCARA, true);
        adapter = new MascaraPaletteAdapter(host.getActivity(), Collections.emptyList());
        adapter.setEnabled(isFlagged());
    }

    /**
     * The static helpers below only forward to instance methods; ColorLoadTask and the anonymous
     * callbacks in this class call through them.
     */
    public static void refreshAdapterList(MascaraPanel panel, Activity activity, List<SkuUnit.PaletteHolder> skus)
    {
        panel.rebuildAdapter(activity, skus);
    }

    public static MascaraPaletteAdapter adapterOf(MascaraPanel panel)
    {
        return panel.adapter;
    }

    public static void applyColor(MascaraPanel panel, MakeupPanelAdapter.MakeupItem item, boolean focus, CompletionCallback callback)
    {
        panel.applyColorItem(item, focus, callback);
    }

    public static void applySku(MascaraPanel panel, SkuUnit.PaletteHolder sku, boolean focus, CompletionCallback callback)
    {
        panel.applySkuSelection(sku, focus, callback);
    }

    public static void applyPalette(MascaraPanel panel, SkuUnit.PatternHolder pattern, SkuUnit.PaletteHolder sku, boolean focus, CompletionCallback callback)
    {
        panel.applyPaletteAndSku(pattern, sku, focus, callback);
    }

    public static void applyDefaultSelection(MascaraPanel panel, boolean focus, CompletionCallback callback)
    {
        panel.finishSelection(focus, callback);
    }

    /**
     * Registers one filter per view type, and each filter always returns true. A tap on an item
     * that is not already first-selected clears the host panel cache and logs an apply event
     * before acting. The none entry then goes through selectIndex with colors applied. A color
     * entry is selected, the no-makeup state is cleared, and the color is applied without focus.
     */
    private void bindAdapterListeners()
    {
        adapter.setSelectFilter(
                MascaraPaletteAdapter.ViewType.NONE.ordinal(),
                new SelectableAdapter.SelectionFilter()
                {
                    @Override
                    public boolean matches(SelectableAdapter.SelectableViewHolder holder)
                    {
                        if (adapter.getFirstSelected() != holder.getPosition()) {
                            getHost().clearPanelCache();
                            EyelashesPanel2.logApplyEvent();
                            selectIndex(holder.getPosition(), true, EmptyCompletion.NONE);
                        }

                        return true;
                    }
                }
        );

        adapter.setSelectFilter(
                MascaraPaletteAdapter.ViewType.COLOR.ordinal(),
                new SelectableAdapter.SelectionFilter()
                {
                    @Override
                    public boolean matches(SelectableAdapter.SelectableViewHolder holder)
                    {
                        if (adapter.getFirstSelected() != holder.getPosition()) {
                            getHost().clearPanelCache();
                            EyelashesPanel2.logApplyEvent();
                            adapter.setSelectedPosition(holder.getPosition());
                            getHost().setNoMakeupState(false);
                            applyColor(MascaraPanel.this, adapter.getCurrentItem(), false, MascaraPanel.EmptyCompletion.NONE);
                        }
                        else if (ColorPickerUnit.isColorPickerEnabled() && isActive()) {
                            getHost().openFullEditor();
                        }

                        return true;
                    }
                }
        );
    }

    /**
     * Same acceptance as the base class check: for example, "ff00aa80" (8 digits) passes, while "
     * #12345 " fails at length 5 after trimming and stripping '#'.
     */
    public static boolean isHexColor(@Nullable String value)
    {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        String normalized = value.trim();
        if (normalized.startsWith("#")) {
            normalized = normalized.substring(1);
        }

        if (normalized.length() != 6 && normalized.length() != 8) {
            return false;
        }

        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            boolean isDigit = c >= '0' && c <= '9';
            boolean isLower = c >= 'a' && c <= 'f';
            boolean isUpper = c >= 'A' && c <= 'F';
            if (!isDigit && !isLower && !isUpper) {
                return false;
            }
        }

        return true;
    }

    // Palette ids are either fake palette ids or raw hex colors.
    public static boolean isPaletteColor(@Nullable String itemId)
    {
        return itemId != null && !itemId.isEmpty() && (itemId.contains("_fakePalette_") || isHexColor(itemId));
    }

    public final void clearAdapterSelection()
    {
        adapter.clearSelection();
    }

    /**
     * Clears the controller's selection, not the adapter's; clearAdapterSelection handles the list
     * side.
     */
    public final void resetSkuState()
    {
        getControllerOf(MascaraPanel.this).clearSelection();
    }

    /**
     * When the adapter has no selection (-1), the callback completes at once and no colors are
     * loaded.
     */
    public final void applyColorItem(MakeupPanelAdapter.MakeupItem item, boolean focus, CompletionCallback callback)
    {
        if (adapter.getFirstSelected() == -1) {
            callback.onComplete();
            return;
        }

        // Clears the eyelash session unless both this panel and the host's eyelash selection are
        // on their built-in entries.
        if (!isActive() || !getHost().getEyelashSelection().isBuiltin()) {
            getHost().clearEyelashSession();
        }

        SkuUnit.PaletteHolder holder = item.getPaletteHolder();
        YMKPrimitiveData.PaletteData pal = holder.getItem();
        // Loads the palette's colors and routes the result to a ColorLoadTask that owns a fresh
        // busy session, wrapped with the host's lifecycle helper.
        FutureUtils.addCallback(
                loadMakeupColors(pal),
                ConditionalGuards.guardActionCallback(
                        getHost().getLifecycleHelper(),
                        new ColorLoadTask(this, getHost().createBusySession(0L, 0), callback, pal, holder, focus)
                )
        );
    }

    public MascaraPaletteAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * Position 0 is the entry isNoneSelected treats as none.
     */
    public final void selectFirstItem()
    {
        adapter.setSelectedPosition(0);
        ScrollUtils.scrollIntoView(recyclerView, 0);
    }

    /**
     * EMPTY_PALETTE is matched by identity and selects the first item. A SKU that is not in the
     * list falls back to index 0; for example, a missing SKU in a list of five selects index 0. An
     * empty adapter returns without changing anything.
     */
    public void selectSku(SkuUnit.PaletteHolder sku)
    {
        if (sku == SkuUnit.PaletteHolder.EMPTY_PALETTE) {
            selectFirstItem();
            return;
        }

        int index = adapter.indexOfSku(sku);
        if (index == -1) {
            if (adapter.getItemCount() == 0) {
                return;
            }

            index = 0;
        }

        // Selecting, scrolling and the host UI refresh happen only when the list view exists.
        if (recyclerView != null) {
            adapter.setSelectedPosition(index);
            ScrollUtils.scrollIntoView(recyclerView, index);
            getHost().refreshUi();
        }

    }

    public final boolean isSingleEntry()
    {
        return adapter.getItemCount() == 1;
    }

    /**
     * Copies the incoming list so the caller's list is never modified when addSkuIfMissing inserts
     * into it; null becomes an empty list. Because a new adapter replaces the old one, the
     * filters, the enabled flag and the SKU binding must be applied again before it is attached.
     */
    public final void rebuildAdapter(Activity activity, List<SkuUnit.PaletteHolder> skus)
    {
        ArrayList<SkuUnit.PaletteHolder> list = skus != null
                ? new ArrayList<>(skus)
                : new ArrayList<>();
        addSkuIfMissing(list, getSelectedSku());
        adapter = new MascaraPaletteAdapter(activity, list);
        adapter.setEnabled(isFlagged());
        bindAdapterListeners();
        getSkuBinder().bindWithSubType(adapter, ItemSubType.MASCARA);
        recyclerView.setAdapter(adapter);
    }

    /**
     * For example, a first-selected position of 2 gives true, while 0 (none) and -1 (nothing) give
     * false.
     */
    public final boolean hasColorSelected()
    {
        return adapter.getFirstSelected() != -1 && !isNoneSelected();
    }

    public boolean isNoneSelected()
    {
        return adapter.getFirstSelected() == 0;
    }

    public final void refreshPanel(CompletionCallback callback)
    {
        getHost()
                .applyEffect(getControllerOf(MascaraPanel.this), true, true, callback);
    }

    /**
     * Makes sure a selected palette-color SKU (fake palette or hex id) appears in the list. Ids of
     * any other kind are never inserted. A guid already present, compared with TextUtils.equals,
     * leaves the list unchanged. Otherwise a new holder built from perfectSkuInfo is inserted at
     * the front. For example, a selected "#AA3300" missing from [a, b] gives [#AA3300, a, b].
     */
    public static void addSkuIfMissing(@Nullable List<SkuUnit.PaletteHolder> skus, @Nullable SkuUnit.PaletteHolder sku)
    {
        if (skus == null || sku == null) {
            return;
        }

        String id = sku.getGuid();
        if (!isPaletteColor(id)) {
            return;
        }

        for (SkuUnit.PaletteHolder holder : skus) {
            if (holder != null && TextUtils.equals(id, holder.getGuid())) {
                return;
            }
        }

        skus.add(0, new SkuUnit.PaletteHolder(SkuManager.perfectSkuInfo, id));
    }

    /**
     * The eyelash unit is reset unless it is the only active unit. The host's current pattern is
     * read before applyMascaraSelection runs, and that earlier pattern is the one applied.
     */
    public final void applySkuSelection(SkuUnit.PaletteHolder sku, boolean focus, CompletionCallback callback)
    {
        if (!getHost().isEyelashUnitOnly()) {
            getHost().resetEyelashUnit();
        }

        SkuUnit.PatternHolder pattern = getHost().getCurrentPattern();
        getHost().applyMascaraSelection(sku);
        applyPaletteAndSku(pattern, sku, focus, callback);
    }

    /**
     * Builds the host preview for the controller, then runs refreshPanel, which passes the
     * callback to the host's applyEffect. Any error in the chain completes the callback directly.
     * The returned disposable is registered with the host.
     */
    public final void applyPaletteAndSku(SkuUnit.PatternHolder pattern, SkuUnit.PaletteHolder sku, boolean focus, CompletionCallback callback)
    {
        selectPattern(pattern);
        SkuUnit controller = getControllerOf(this);
        final MascaraPanel self = this;
        getHost().addDisposable(getHost().buildPreviewTask(controller, focus)
                .andThen(Completable.fromRunnable(() -> self.refreshPanel(callback)))
                .subscribe(Functions.EMPTY_ACTION, t -> callback.onComplete()));
    }

    @Override
    public void applySelection(boolean focus, SkuUnit.Callback callback)
    {
        if (focus) {
            getHost().setNoMakeupState(false);
        }

        getHost().getSkuCache().markDownloaded(getControllerOf(this).getCurrentMetadataLocked().getGuid());
        final MascaraPanel self = this;
        getHost().subscribe(
                getHost()
                        .prepareSelection()
                        .subscribe(() -> self.applyAfterLoad(callback, focus), ErrorHandler.DEFAULT)
        );
    }

    /**
     * Adapts the SkuUnit callback's onDone into a completion. When the eyelash unit is active and
     * this panel is on its built-in entry, the eyelash selection is reused if it is built in,
     * otherwise the fallback pattern is used. In that case loading always reselects the current
     * SKU; otherwise reselection follows focus.
     */
    private void applyAfterLoad(SkuUnit.Callback callback, boolean focus)
    {
        EmptyCompletion completionCallback = callback::onDone;
        if (getHost().isEyelashUnitActive() && isActive()) {
            SkuUnit.PatternHolder pattern = getHost().getEyelashSelection();
            selectPattern(pattern.isBuiltin() ? pattern : getFallbackPattern());
            loadAndApply(focus, true, true, completionCallback);
        }
        else {
            loadAndApply(focus, focus, true, completionCallback);
        }
    }

    /**
     * Clears mascara state on the host and controller and blanks the banner. With focus the host
     * applies the effect and completes the callback through it; without focus the callback
     * completes immediately.
     */
    public final void finishSelection(boolean focus, CompletionCallback callback)
    {
        getHost().clearMascaraState();
        resetSkuState();
        getHost().refreshPanelState();
        getHost().updateFreeTrialBanner(null);
        if (focus) {
            getHost()
                    .applyEffect(getControllerOf(MascaraPanel.this), true, true, callback);
        }
        else {
            callback.onComplete();
        }
    }

    /**
     * Selecting a built-in entry while the eyelash unit is inactive first applies the eyelash
     * default; if that fails, loading stops and the callback completes without the selection.
     */
    public void selectIndex(int position, boolean applyColors, CompletionCallback callback)
    {
        adapter.setSelectedPosition(position);
        if (isActive()) {
            if (!getHost().isEyelashUnitActive()) {
                getHost().applyEyelashDefault(
                        new SkuUnit.Callback()
                        {
                            @Override
                            public void onApplied()
                            {
                                getHost().stopLoading();
                                finishSelection(applyColors, callback);
                            }

                            @Override
                            public void onDone()
                            {
                                getHost().stopLoading();
                                finishSelection(applyColors, callback);
                            }

                            @Override
                            public void onError(Throwable t)
                            {
                                getHost().stopLoading();
                                callback.onComplete();
                            }
                        }
                );
            }
            else {
                getHost().stopLoading();
                finishSelection(applyColors, callback);
            }
        }
        else {
            getHost().startLoading();
            finishSelection(applyColors, callback);
        }
    }

    /**
     * Without an edit session the panel falls back to the first entry without applying colors.
     * With a session the controller's selected palette is shown in the list and the callback
     * completes.
     */
    private void applyCurrentSelection(SessionState live, CompletionCallback callback)
    {
        if (!hasSession(live)) {
            selectIndex(0, false, callback);
        }
        else {
            selectSku(getSelectedSku());
            callback.onComplete();
        }

    }

    /**
     * Without a session the SKUs are reloaded and the first entry is selected without applying.
     * With a session loadAndApply(false, true, false) reselects the current SKU and completes
     * without applying a color.
     */
    public final void loadSessionSkus(SessionState live, CompletionCallback callback)
    {
        if (!hasSession(live)) {
            FutureUtils.addCallback(
                    loadSkus(),
                    ConditionalGuards.guardActionCallback(
                            getHost().getLifecycleHelper(),
                            new ResourceTask<List<SkuUnit.PaletteHolder>>(getHost().createBusySession(0L, 0))
                            {
                                @Override
                                public void onSuccess(@Nullable List<SkuUnit.PaletteHolder> result)
                                {
                                    refreshAdapterList(MascaraPanel.this, getHost().getActivity(), result);
                                    selectIndex(0, false, callback);
                                }
                            }
                    )
            );
        }
        else {
            loadAndApply(false, true, false, callback);
        }

    }

    /**
     * The guid is captured before restoreState so handleSessionChange can tell whether restoring
     * changed the selection. For example, "A" before and "B" after leads to a full SKU reload,
     * while an unchanged guid only reselects. A restore error completes the callback.
     */
    public final void checkSessionAndApply(SessionState live, CompletionCallback callback)
    {
        SkuMetadata selection = getControllerOf(this).getCurrentMetadataLocked();
        String guid = selection.getGuid();
        final MascaraPanel self = this;
        getHost()
                .subscribe(
                        getPanelController()
                                .restoreState(live)
                                .subscribe(() -> self.handleSessionChange(guid, live, callback), t -> callback.onComplete())
                );
    }

    public final void toggleSelection()
    {
        // Picks index 1, or 0 when the list has a single item; for example, five items select
        // index 1.
        int index = adapter.getItemCount() == 1 ? 0 : 1;
        adapter.setSelectedPosition(index);
        selectPalette(adapter.getCurrentItem().getPaletteHolder());
    }

    public final void handleSessionChange(String previousGuid, SessionState live, CompletionCallback callback)
    {
        SkuUnit controller = getControllerOf(this);
        String current = controller.getCurrentMetadataLocked().getGuid();
        if (current.equals(previousGuid)) {
            applyCurrentSelection(live, callback);
        }
        else {
            loadSessionSkus(live, callback);
        }

    }

    /**
     * After loading SKUs and rebuilding the adapter, the list side is chosen in order. selectFirst
     * reselects the controller's SKU; otherwise the none entry is selected when the host has none
     * applied, and otherwise the selection is cleared. Then, only when force is set, a selected
     * color is applied or a selected none entry goes through selectIndex. That selectIndex call
     * applies only when the host did not already have none applied. In every other case the
     * callback simply completes.
     */
    public final void loadAndApply(boolean force, boolean selectFirst, boolean focus, CompletionCallback callback)
    {
        FutureUtils.addCallback(
                loadSkus(),
                ConditionalGuards.guardActionCallback(
                        getHost().getLifecycleHelper(),
                        new ResourceTask<List<SkuUnit.PaletteHolder>>(getHost().createBusySession(0L, 0))
                        {
                            @Override
                            public void onSuccess(@Nullable List<SkuUnit.PaletteHolder> result)
                            {
                                refreshAdapterList(MascaraPanel.this, getHost().getActivity(), result);
                                SkuUnit.PaletteHolder selection = getSelectedSku();
                                if (selectFirst) {
                                    selectSku(selection);
                                }
                                else if (getHost().isNoneApplied()) {
                                    selectFirstItem();
                                }
                                else {
                                    clearAdapterSelection();
                                }

                                if (force && hasColorSelected()) {
                                    applyColor(MascaraPanel.this, adapter.getCurrentItem(), focus, callback);
                                }
                                else if (force && isNoneSelected()) {
                                    MascaraPanel.this.selectIndex(0, !getHost().isNoneApplied(), callback);
                                }
                                else {
                                    callback.onComplete();
                                }

                            }
                        }
                )
        );
    }

    /**
     * Affects only the current adapter; the next rebuildAdapter sets enabled from isFlagged
     * instead.
     */
    public final void setEnabledState(boolean enabled)
    {
        adapter.setEnabled(enabled);
    }

    /**
     * Returns false without calling the callback when the name is empty, the callback, adapter or
     * list view is missing, the list is empty, or no item has that product id. A true result means
     * applyColorItem now owns completing the callback.
     */
    public final boolean selectItemByName(@Nullable String itemName, boolean focus, CompletionCallback callback)
    {
        if (!TextUtils.isEmpty(itemName) && callback != null && adapter != null && recyclerView != null) {
            if (adapter.getItemCount() <= 0) {
                return false;
            }

            int index = adapter.indexOfProductId(itemName);
            if (index == -1) {
                return false;
            }
            adapter.setSelectedPosition(index);
            ScrollUtils.scrollIntoView(recyclerView, index);
            applyColorItem(adapter.getCurrentItem(), focus, callback);
            return true;
        }

        return false;
    }

    /**
     * Has the single abstract method onComplete, so callback::onDone in applyAfterLoad converts to
     * it; NONE ignores completion.
     */
    public interface EmptyCompletion extends CompletionCallback
    {
        EmptyCompletion NONE = new EmptyCompletion()
        {
            @Override
            public void onComplete()
            {

            }
        };
    }

}
