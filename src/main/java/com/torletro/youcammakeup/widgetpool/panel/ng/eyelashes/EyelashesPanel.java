/*
 * Runs the eyelash editing panel. One RecyclerView shows either pattern rows or palette rows,
 * chosen by isActive(), and the panel turns taps, session restores and SKU results into selections
 * and applied effects on the host. Loading goes through loadAndBind, loadAndApply or
 * loadAndApplyPatterns: each fills a fresh adapter, attaches it on the main thread and then picks
 * or applies an item. Applying goes through applyPaletteChoice, applyPatternSelection and
 * selectPaletteItem, which update the host's palette and pattern SKU and end in prepareEffect and
 * applyEffect. Pattern-guid and look-tag lookups run on TableNames.backgroundScheduler, results
 * return on the Android main thread, and many chains hold a host BusySession until they finish.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.pattern.BasePatternAdapter;
import app.pattern.MakeupPanelAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.MoreButtonController;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import app.multilayer.TableNames;

import pattern.palette.db.PatternPaletteInfoDao;

import futures.FutureUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import com.pf.common.rx.ErrorHandler;

import w.BarrierView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;

/**
 * Keeps one adapter per mode and sets whichever one isActive() picks on the shared recyclerView;
 * many methods branch on isActive(), so the same call works in both modes.
 */
public class EyelashesPanel extends BaseEyelashPanel {

    /**
     * Adds no members to CompletionCallback, so a lambda or a method reference such as
     * result::onFinish in onSkuResult can stand for it.
     */
    public interface Callback extends BaseEyelashPanel.CompletionCallback {
        // No-op completion.
        Callback EMPTY_CALLBACK = () -> {
        };
    }

    /**
     * Replaced by setPaletteItems on each palette load; the instance built in the constructor
     * holds an empty list and is not bound through itemAdapterDecorator.
     */
    public EyelashesPaletteAdapter paletteAdapter;
    /**
     * Replaced by initPatternAdapter before each pattern load, which also re-binds the click
     * filters on the new instance.
     */
    public EyelashesPatternAdapter patternAdapter;
    /**
     * Binds both adapters to item actions and opens the store; its onItemDeleted hook re-applies
     * the selected pattern when the current item is removed.
     */
    public final ItemActionUnit itemAdapterDecorator;
    /**
     * Shown only after a pattern load outside an event activity; setPaletteItems hides it.
     */
    public MoreButtonController barView;

    /**
     * Both adapters get the flag at once, so applyFlag is only needed for later changes.
     * initBarView runs last and needs the host's view; Fragment.requireView throws
     * IllegalStateException when that view is not created yet.
     */
    public EyelashesPanel(EyelashesPanel2 panel2, View panelRoot) {
        super(panel2, panelRoot, R.id.eyelashContainer, ItemSubType.EYELASHES, true);
        paletteAdapter = new EyelashesPaletteAdapter(panel2.getEditViewActivity(), Collections.emptyList());
        patternAdapter = new EyelashesPatternAdapter(panel2, recyclerView);
        paletteAdapter.setFlagged(isFlagged());
        patternAdapter.setFlagged(isFlagged());
        itemAdapterDecorator = new ItemActionUnit(getPanelController().getPanel()) {
            @Override
            public void onItemDeleted(boolean isCurrentItemDeleted, String itemGuid) {
                // Only deletion of the current item matters; the row still selected is re-applied
                // without a loading effect, and applyPatternSelection completes at once when the
                // selection is -1.
                if (isCurrentItemDeleted) {
                    Log.debug("OnItemDeleted", "activatedPosition: " + patternAdapter.getSelectedPosition() + " totalSize: " + patternAdapter.getSize());
                    applyPatternSelection(patternAdapter.getSelectedItem(), false, Callback.EMPTY_CALLBACK);
                }
            }
        };
        initBarView();
    }

    public final void initBarView() {
        barView = new MoreButtonController(getHost().requireView(), BeautyMode.EYE_LASHES);
        // Every click on the bar goes to onBarButtonClick.
        barView.setClickListener(this::onBarButtonClick);
    }

    /**
     * Reads the current guid, checks the look tag on the BACKGROUND scheduler, then moves back to
     * the scheduler given by AndroidSchedulers.mainThread(). Emits true when the guid has a look tag.
     */
    public final Single<Boolean> loadPatternObservable() {
        // fromCallable has no subscribeOn, so getCurrentGuid runs on the subscribing thread and
        // only hasLookTag moves to the background.
        return Single.fromCallable(() -> getCurrentGuid())
                .observeOn(TableNames.backgroundScheduler)
                .map(PanelDataCenter::hasLookTag)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Position 0 counts as empty in either list; -1, meaning nothing selected, is reported as not
     * empty.
     */
    public final boolean isCurrentEmpty() {
        return isActive() ? isPatternEmpty() : isPaletteEmpty();
    }

    public final EyelashesPaletteAdapter getPalette() {
        return paletteAdapter;
    }

    public boolean isPaletteEmpty() {
        return paletteAdapter.getSelectedPosition() == 0;
    }

    /**
     * Any selected position counts as ready, the empty entry at 0 included.
     */
    public final boolean isPaletteReady() {
        return paletteAdapter.hasSelection();
    }

    public final boolean hasPatternSelection() {
        return patternAdapter.hasSelection();
    }

    /**
     * Pattern adapter in pattern mode, palette adapter otherwise.
     */
    public final boolean hasSelection() {
        if (isActive()) {
            return hasPatternSelection();
        } else {
            return isPaletteReady();
        }
    }

    public final boolean isPatternEmpty() {
        return patternAdapter.getSelectedPosition() == 0;
    }

    /**
     * The adapter hears of the click first, the barrier is hidden so the panel is not left locked,
     * and the store flag is set before the web store opens for the eye-lash category with the
     * fixed string photoedit_eyelashes.
     */
    public final void onBarButtonClick(View view) {
        patternAdapter.onMoreClicked();
        getHost().hideBarrier();
        getHost().setStoreLaunched(true);
        itemAdapterDecorator.startIapWebStore(CategoryType.EYE_LASHES, getHost().getString(R.string.beautifier_eye_lashes), "photoedit_eyelashes");
    }

    /**
     * patternAdapter is overwritten with whatever bindPanel returns, so bindPatternListeners must
     * run after that swap or the filters would sit on the unbound adapter. The PanelCallback ties
     * the lock to the host barrier: locked while it is visible, dismiss hides it, and a touch
     * listener shows it over recyclerView.
     */
    public final void initPatternAdapter(Fragment fragment) {
        patternAdapter = new EyelashesPatternAdapter(fragment, recyclerView);
        patternAdapter.setFlagged(isFlagged());
        patternAdapter = itemAdapterDecorator.bindPanel(patternAdapter, new ItemActionUnit.PanelCallback() {
            @Override
            public boolean isPanelLocked() {
                return getHost().isBarrierVisible();
            }

            @Override
            public void dismiss() {
                getHost().hideBarrier();
            }

            @Override
            public void setTouchListener(BarrierView.OnBarrierTouchListener barrierTouchListener) {
                getHost().showBarrier(recyclerView, barrierTouchListener);
            }
        });
        bindPatternListeners();
    }

    public final void clearPatternSelection() {
        patternAdapter.clearSelection();
    }

    public final void clearPaletteSelection() {
        paletteAdapter.clearSelection();
    }

    /**
     * false completes at once with no effect. true runs prepareEffect without a loading indicator,
     * and onErrorComplete turns a failure into completion, so showPatternPanel and the callback
     * still run.
     */
    public final void applyPaletteFlow(Boolean shouldShowPanel, CompletionCallback completionCallback) {
        if (!shouldShowPanel) {
            completionCallback.onComplete();
        } else {
            getHost().addDisposable(getHost().prepareEffect(getPanelController(), false)
                    .onErrorComplete().subscribe(() -> showPatternPanel(completionCallback)));
        }
    }

    public final void showPatternPanel(CompletionCallback completionCallback) {
        getHost().applyEffect(getPanelController(), true, true, completionCallback);
    }

    /**
     * Example: when the selected SKU's guid equals the UNSPECIFIED item's guid, the host's applied
     * pattern guid is returned; any other guid is returned as is.
     */
    public final String getCurrentGuid() {
        String paletteGuid = getSelectedSku().getGuid();
        return paletteGuid.equals(YMKPrimitiveData.ItemInfo.UNSPECIFIED.getGuid()) ? getHost().getAppliedPatternGuid() : paletteGuid;
    }

    /**
     * false only when no palette row is selected (-1); otherwise the host selects its default
     * palette and true lets checkPatternChanged go on.
     */
    public final Boolean ensureSelection() {
        if (paletteAdapter.getSelectedPosition() == -1) {
            return false;
        }
        getHost().selectDefaultPalette();
        return true;
    }

    /**
     * The branch follows isActive(), not the isActive parameter. In pattern mode the flags shift:
     * isActive becomes isChecked, broadcastCommand becomes applyImmediately and showPanel becomes
     * playClickSound of loadAndApplyPatterns, with canApply from refreshPatterns. In palette mode
     * isActive becomes isClickResolver of loadAndApply. Example: loadWithoutSession passes (false,
     * true, true, false), so in pattern mode loadAndApplyPatterns gets isChecked false,
     * applyImmediately true and playClickSound false.
     */
    public void applySelection(boolean isActive, boolean isChecked, boolean broadcastCommand, boolean showPanel, Callback cb) {
        if (isActive()) {
            // defer reads the selected SKU at subscription time; doFinally closes the busy session
            // on success, error or disposal.
            BusySession disposable = getHost().showBusyIndicator();
            getHost().addDisposable(Single.defer(() -> refreshPatterns(isChecked))
                    .doFinally(disposable::close)
                    .subscribe((refreshRequired) -> applyDeferred(isActive, broadcastCommand, showPanel, cb, refreshRequired), ErrorHandler.DEFAULT));
        } else {
            loadAndApply(isActive, isChecked, cb);
        }
    }

    /**
     * Example: with show true and a pattern set, a guid with a look tag emits false and one
     * without emits true; show false or pattern NONE emits false with no lookup.
     */
    public final SingleSource<Boolean> shouldLoadPatterns(boolean show) {
        return show && getSelectedSku().getPattern() != YMKPrimitiveData.ItemInfo.NONE
                ? loadPatternObservable().map(isPatternEmpty -> negate(isPatternEmpty))
                : Single.just(false);
    }

    /**
     * Not negated: isChecked true with a pattern emits the look-tag result; otherwise isChecked
     * itself is emitted, so true with pattern NONE stays true.
     */
    public final SingleSource<Boolean> refreshPatterns(boolean isChecked) {
        return isChecked && getSelectedSku().getPattern() != YMKPrimitiveData.ItemInfo.NONE
                ? loadPatternObservable()
                : Single.just(Boolean.valueOf(isChecked));
    }

    /**
     * subscribeOn moves checkPatternAvailable, database query included, onto the background
     * scheduler.
     */
    public final Single<Boolean> loadPatternsObservable() {
        return Single.fromCallable(() -> checkPatternAvailable())
                .subscribeOn(TableNames.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An invalid SKU gives true with no query; otherwise true only when the database lists at
     * least one pattern guid for the SKU's guid. The first guid is only logged.
     */
    public final Boolean checkPatternAvailable() {
        SkuUnit.PaletteHolder item = getSelectedSku();
        if (!item.isValid()) {
            return true;
        } else {
            List<String> list = new ArrayList<>(PatternPaletteInfoDao.getPatternGuids(TableNames.getDatabase(), item.getGuid(), null));
            if (CollectionUtils.isCollectionEmpty(list)) {
                return false;
            } else {
                Log.debug("EyelashesController", "patternGUID: " + list.get(0));
                return true;
            }
        }
    }

    /**
     * In pattern mode emptyPattern becomes applyImmediately of applyPatternType, which decides
     * whether a missing guid clears the selection; palette mode ignores it.
     */
    public void applyCurrentSelection(boolean emptyPattern) {
        if (isActive()) {
            applyPatternType(getSelectedSku().getPattern(), emptyPattern);
        } else {
            applyPatternChoice(getSelectedSku().getItem());
        }
    }

    /**
     * triggerChange first re-selects the palette row matching the selected SKU. Then isChecked
     * with a ready palette runs applyPaletteChoice, isChecked with no selection picks row 0 with
     * an effect unless the host is silent, and an unchecked call just completes.
     */
    public final void applyOptions(boolean isChecked, boolean triggerChange, CompletionCallback completionCallback) {
        YMKPrimitiveData.PaletteData paletteData = getSelectedSku().getItem();
        if (triggerChange) {
            applyPatternChoice(paletteData);
        }
        if (!isChecked || !isPaletteReady()) {
            if (isChecked && !isPaletteReady()) {
                selectPaletteItem(0, !getHost().isSilentMode(), completionCallback);
            } else {
                completionCallback.onComplete();
            }
        } else {
            applyPaletteChoice(paletteAdapter.getSelectedItem(), completionCallback);
        }
    }

    /**
     * applyPatternType always runs first. With isChecked and no pattern selection, row 0 is picked
     * and an effect is applied only when playClickSound is false.
     */
    public final void applyParams(boolean isChecked, boolean applyImmediately, boolean playClickSound, CompletionCallback completionCallback) {
        applyPatternType(getSelectedSku().getPattern(), applyImmediately);
        if (!isChecked || !hasPatternSelection()) {
            if (isChecked && !hasPatternSelection()) {
                selectPaletteItem(0, !playClickSound, completionCallback);
            } else {
                completionCallback.onComplete();
            }
        } else {
            applyPatternSelection(patternAdapter.getSelectedItem(), playClickSound, completionCallback);
        }
    }

    public final void applyDeferred(boolean isChecked, boolean applyImmediately, boolean playClickSound, Callback callback, Boolean refreshRequired) {
        // refreshRequired becomes canApply.
        loadAndApplyPatterns(isChecked, refreshRequired, applyImmediately, playClickSound, callback);
    }

    /**
     * Example: guid not in the adapter (-1), applyImmediately false, pattern mode: an empty
     * adapter returns without refreshing the UI, otherwise the selection is cleared and then set
     * to -1. With applyImmediately true the index, -1 included, is set directly. Only a found row
     * is scrolled to.
     */
    public final void applyPatternType(YMKPrimitiveData.ItemInfo pattern, boolean applyImmediately) {
        Log.debug("EyelashesController", "pattern is: " + pattern);
        if (pattern == YMKPrimitiveData.ItemInfo.NONE) {
            resetPattern();
        } else {
            String patternGUID = pattern.getGuid();
            int patternPos = patternAdapter.indexOfProductId(patternGUID);
            if (patternPos == -1 && !applyImmediately && isActive()) {
                if (patternAdapter.getSize() == 0) {
                    return;
                }
                clearPatternSelection();
            }
            patternAdapter.setSelectedPosition(patternPos);
            if (patternPos != -1) {
                ScrollUtils.scrollIntoView(recyclerView, patternPos);
            }
            getHost().refreshUi();
        }
    }

    /**
     * The new adapter is bound with the EYELASHES subtype and the bound instance is kept. The bar
     * is hidden and the listeners are bound to the new instance.
     */
    public final void setPaletteItems(final Activity context, List<SkuUnit.PaletteHolder> paletteItems) {
        this.paletteAdapter = new EyelashesPaletteAdapter(context, paletteItems);
        paletteAdapter.setFlagged(isFlagged());
        this.paletteAdapter = itemAdapterDecorator.bindWithSubType(this.paletteAdapter, ItemSubType.EYELASHES);
        barView.setVisibility(View.GONE);
        bindPaletteListeners();
    }

    public final void resetPattern() {
        // Row 0 is what isPatternEmpty treats as empty.
        patternAdapter.setSelectedPosition(0);
    }

    /**
     * With no session state the list loads fresh with row 0 selected. With state, in palette mode,
     * applySelection reaches loadAndApply with isClickResolver false, so only the matching palette
     * row is re-selected and no effect runs.
     */
    public final void loadWithoutSession(SessionState sessionState, Callback completionCallback) {
        if (!hasSession(sessionState)) {
            loadAndBind(completionCallback);
        } else {
            applySelection(false, true, true, false, completionCallback);
        }
    }

    /**
     * Each branch hands a busy session to ResourceTask, fills and attaches its adapter, then
     * selects row 0 without an effect. Pattern mode shows the bar unless the host's activity is an
     * event activity; in palette mode setPaletteItems has hidden it.
     */
    public final void loadAndBind(final CompletionCallback b) {
        if (isActive()) {
            initPatternAdapter(getHost());
            // directExecutor converts the palettes on the thread that completes loadPalettes;
            // submitPatterns throws NullPointerException for a null list, which fails d.
            ListenableFuture<List<EyelashesPatternAdapter.EyelashPatternItem>> d = Futures.transformAsync(loadPalettes(), patternInfoList -> submitPatterns(patternInfoList), MoreExecutors.directExecutor());
            FutureUtils.addCallback(d, ConditionalGuards.guard(getHost().getCondition(), new ResourceTask<List<EyelashesPatternAdapter.EyelashPatternItem>>(getHost().showBusyIndicator()) {
                @Override
                public void onSuccess(List<EyelashesPatternAdapter.EyelashPatternItem> result) {
                    patternAdapter.replaceItems(result);
                    recyclerView.setAdapter(patternAdapter);
                    isActive();
                    selectPaletteItem(0, false, b);
                    barView.setVisibility(EventUnit.isEventActivity(getHost().getEditViewActivity()) ? View.GONE : View.VISIBLE);
                }
            }));
        } else {
            FutureUtils.addCallback(loadSkus(), ConditionalGuards.guard(getHost().getCondition(), new ResourceTask<List<SkuUnit.PaletteHolder>>(getHost().showBusyIndicator()) {
                @Override
                public void onSuccess(@Nullable List<SkuUnit.PaletteHolder> paletteInfoList) {
                    setPaletteItems(getHost().getEditViewActivity(), paletteInfoList);
                    recyclerView.setAdapter(paletteAdapter);
                    isActive();
                    selectPaletteItem(0, false, b);
                }
            }));
        }
    }

    /**
     * Returns an already completed future so transformAsync can chain this synchronous conversion.
     */
    public final ListenableFuture<List<EyelashesPatternAdapter.EyelashPatternItem>> submitPatterns(List list) {
        Objects.requireNonNull(list);
        return Futures.immediateFuture((patternAdapter.buildItems(list)));
    }

    /**
     * Two steps: load SKUs and fill the palette list, then check on the background scheduler
     * whether the selected SKU has patterns. isChecked becomes canApply of finishLoad,
     * isClickResolver becomes the isChecked of applyOptions, and the availability answer becomes
     * triggerChange.
     */
    public final void loadAndApply(boolean isClickResolver, boolean isChecked, CompletionCallback completionCallback) {
        FutureUtils.addCallback(loadSkus(), ConditionalGuards.guard(getHost().getCondition(), new ResourceTask<List<SkuUnit.PaletteHolder>>(getHost().showBusyIndicator()) {
            public final void finishLoad(List<SkuUnit.PaletteHolder> result, boolean canApply, boolean clickResolver, CompletionCallback completionCallback, Boolean it) {
                setPaletteItems(getHost().getEditViewActivity(), result);
                recyclerView.setAdapter(paletteAdapter);
                // Without canApply, a silent host keeps row 0 selected and otherwise the selection
                // is cleared; either way the callback completes with no effect.
                if (!canApply) {
                    if (getHost().isSilentMode()) {
                        resetPalette();
                        completionCallback.onComplete();
                        return;
                    }
                    clearPaletteSelection();
                    completionCallback.onComplete();
                    return;
                }
                applyOptions(clickResolver, it, completionCallback);
            }

            @Override
            public void onSuccess(@Nullable List<SkuUnit.PaletteHolder> list) {
                // A second busy session covers the pattern-availability check. The outer one
                // belongs to ResourceTask.
                BusySession recordSet = getHost().showBusyIndicator();
                getHost().addDisposable(loadPatternsObservable().doFinally(recordSet::close).subscribe((it) -> finishLoad(list, isChecked, isClickResolver, completionCallback, it), ErrorHandler.DEFAULT));
            }
        }));
    }

    public final void resetPalette() {
        paletteAdapter.setSelectedPosition(0);
    }

    /**
     * canApply true applies the parameters; false resets to row 0 on a silent host or clears the
     * selection, then completes. Bar visibility is set after that path has started.
     */
    public final void loadAndApplyPatterns(boolean isChecked, boolean canApply, boolean applyImmediately, boolean playClickSound, CompletionCallback callback) {
        initPatternAdapter(getHost());
        ListenableFuture<List<EyelashesPatternAdapter.EyelashPatternItem>> d = Futures.transformAsync(loadPalettes(), patternInfoList -> submitPatternList(patternInfoList), MoreExecutors.directExecutor());
        FutureUtils.addCallback(d, ConditionalGuards.guard(getHost().getCondition(), new ResourceTask<List<EyelashesPatternAdapter.EyelashPatternItem>>(getHost().showBusyIndicator()) {
            @Override
            public void onSuccess(List<EyelashesPatternAdapter.EyelashPatternItem> result) {
                patternAdapter.replaceItems(result);
                recyclerView.setAdapter(patternAdapter);
                if (canApply) {
                    applyParams(isChecked, applyImmediately, playClickSound, callback);
                } else if (getHost().isSilentMode()) {
                    resetPattern();
                    callback.onComplete();
                } else {
                    clearPatternSelection();
                    callback.onComplete();
                }
                barView.setVisibility(!EventUnit.isEventActivity(getHost().getEditViewActivity()) ? View.VISIBLE : View.GONE);
            }
        }));
    }

    public final CompletableSource delayedCompletion(CompletionCallback completionCallback, Boolean isClickResolver) {
        // The Completable completes when applyPaletteFlow returns, before the effect it subscribes
        // to finishes.
        return Completable.fromRunnable(() -> applyPaletteFlow(isClickResolver, completionCallback));
    }

    /**
     * Same conversion as submitPatterns.
     */
    public final ListenableFuture<List<EyelashesPatternAdapter.EyelashPatternItem>> submitPatternList(List list) {
        Objects.requireNonNull(list);
        return Futures.immediateFuture((patternAdapter.buildItems(list)));
    }

    /**
     * Order: no selection completes; an invalid applied palette is replaced by the default; a
     * pattern whose guid equals the applied one completes without re-applying. Otherwise
     * selectPattern runs, then the SKU is applied now, after prepareSku, or after a pending
     * effect. showPanel holds the item whose pattern is applied.
     */
    public final void applyPatternSelection(BasePatternAdapter.PatternItem showPanel, boolean showLoading, CompletionCallback cb) {
        if (patternAdapter.getSelectedPosition() == -1) {
            cb.onComplete();
            return;
        }
        if (!getHost().getAppliedPalette().isValid()) {
            getHost().selectDefaultPalette();
        }
        if (showPanel.getPattern().getGuid().equals(getHost().getAppliedPatternGuid())) {
            cb.onComplete();
            return;
        }
        final SkuUnit.PatternHolder sku = showPanel.getPattern();
        selectPattern(sku);
        if (!getHost().isSkuReady()) {
            // onError completes cb without applying the SKU. onCancel
            // still applies the SKU.
            getHost().prepareSku(new SkuUnit.Callback() {
                @Override
                public void onError(Throwable t) {
                    cb.onComplete();
                }

                @Override
                public void onCancel() {
                    applySkuWithSession(sku, showLoading, cb);
                }

                @Override
                public void onFinish() {
                    applySkuWithSession(sku, showLoading, cb);
                }
            });
            return;
        }
        // runAfterEffect defers to applySkuLater, which calls applySkuWithSession with the same
        // arguments.
        if (getHost().isEffectPending()) {
            getHost().runAfterEffect(() ->
                    applySkuLater(sku, showLoading, cb));
        } else {
            applySkuWithSession(sku, showLoading, cb);
        }
    }

    public final SkuUnit.PatternHolder getCurrentSku() {
        // Row 1 is the first row after the empty entry at 0; with one row or none the result is
        // EMPTY.
        return patternAdapter.getSize() > 1 ? patternAdapter.getItemAt(1).getPattern() : SkuUnit.PatternHolder.EMPTY;
    }

    /**
     * The pattern SKU is set and, in pattern mode on row 0, cleared again, so the empty entry
     * leaves no pattern on the host. The palette is the applied one when valid, else the selected
     * SKU. prepareEffect failures are completed, so showPanel and the callback still run.
     */
    public final void applySkuWithSession(SkuUnit.PatternHolder holder, boolean showLoading, CompletionCallback cb) {
        if (!getHost().isSkuApplied()) {
            getHost().applySku();
        }
        getHost().setPatternSku(holder);
        if (isActive() && isPatternEmpty()) {
            getHost().clearPatternSku();
        }
        selectPalette(getHost().getAppliedPalette().isValid() ? getHost().getAppliedPalette() : getSelectedSku());
        getHost().addDisposable(getHost().prepareEffect(getPanelController(), showLoading).onErrorComplete().subscribe(() -> showPanel(cb)));
    }

    public final void showPanel(CompletionCallback completionCallback) {
        getHost().applyEffect(getPanelController(), true, true, completionCallback);
    }

    /**
     * index is set on the adapter for the current mode. The scroll happens at once, even when the
     * selection waits for prepareSku. prepareSku errors complete b without selecting.
     */
    public void selectPaletteItem(final int index, final boolean showLoading, final CompletionCallback b) {
        // In pattern mode index goes to patternAdapter, after prepareSku when the SKU is not
        // ready; only palette mode touches paletteAdapter.
        if (isActive()) {
            if (!getHost().isSkuReady()) {
                getHost().prepareSku(new SkuUnit.Callback() {
                    @Override
                    public void onError(Throwable t) {
                        b.onComplete();
                    }

                    @Override
                    public void onCancel() {
                        patternAdapter.setSelectedPosition(index);
                        finishSelection(showLoading, b);
                    }

                    @Override
                    public void onFinish() {
                        patternAdapter.setSelectedPosition(index);
                        finishSelection(showLoading, b);
                    }
                });
            } else {
                patternAdapter.setSelectedPosition(index);
                finishSelection(showLoading, b);
            }
        } else {
            paletteAdapter.setSelectedPosition(index);
            finishSelection(showLoading, b);
        }
        ScrollUtils.scrollIntoView(recyclerView, index);
    }

    /**
     * With showLoading true the callback runs only after applyEffect; otherwise it runs directly
     * after the resets.
     */
    public final void finishSelection(boolean showLoading, CompletionCallback b) {
        getHost().resetColors();
        getHost().resetIntensity();
        getPanelController().clearSelection();
        getHost().refreshSliders();
        getHost().setSelectedItem(null);
        if (showLoading) {
            getHost().applyEffect(getPanelController(), true, true, b);
        } else {
            b.onComplete();
        }
    }

    public final void onSkuResult(SkuUnit.Callback result, boolean isChecked) {
        // The SkuUnit.Callback's onFinish becomes the completion.
        Callback callback = result::onFinish;
        // The branches differ in the second flag: true here versus isChecked below. That flag
        // decides whether refreshPatterns looks up the look tag and, in palette mode, becomes
        // canApply.
        if (getHost().isSkuMode() && isActive()) {
            SkuUnit.PaletteHolder selection = getHost().getAppliedPalette();
            selectPalette(!selection.isValid() ? getSelectedSku() : selection);
            applySelection(isChecked, true, false, true, callback);
        } else {
            applySelection(isChecked, isChecked, false, true, callback);
        }
    }

    @Override
    public void applySelection(boolean isChecked, SkuUnit.Callback callback) {
        // A checked call marks the host's apply as no longer initial before waiting; onSkuResult
        // runs only once waitUntilReady completes, and errors go to ErrorHandler.DEFAULT.
        if (isChecked) {
            getHost().setInitialApply(false);
        }
        getHost().addDisposable(getHost().waitUntilReady().subscribe(() -> onSkuResult(callback, isChecked), ErrorHandler.DEFAULT));
    }

    public final boolean selectPatternByGuid(@Nullable String guid, boolean isClickResolver, CompletionCallback completionCallback) {
        // Returns false for a null or empty guid, a null callback, palette mode or missing views,
        // and below for an empty list or an unknown guid. Example: a guid at row 3 selects row 3,
        // scrolls to it and applies it with isClickResolver as showLoading; true is returned
        // before the apply finishes.
        if (TextUtils.isEmpty(guid) || completionCallback == null || !isActive() || patternAdapter == null || recyclerView == null) {
            return false;
        }
        if (patternAdapter.getSize() <= 0) {
            return false;
        }
        int patternPos = patternAdapter.indexOfProductId(guid);
        if (patternPos == -1) {
            return false;
        }
        patternAdapter.setSelectedPosition(patternPos);
        ScrollUtils.scrollIntoView(recyclerView, patternPos);
        applyPatternSelection(patternAdapter.getSelectedItem(), isClickResolver, completionCallback);
        return true;
    }

    public final SkuUnit.PatternHolder getSelectedSku2() {
        // The selected row's pattern, or EMPTY when the selection is -1.
        if (hasPatternSelection()) {
            return patternAdapter.getSelectedItem().getPattern();
        }
        return SkuUnit.PatternHolder.EMPTY;
    }

    public final void applyDefault() {
        // Clears only the adapter of the current mode.
        if (isActive()) {
            clearPatternSelection();
        } else {
            clearPaletteSelection();
        }
    }

    public final CompletableSource deferredCompletion(Boolean it) {
        // Completes once notifyPatternLoaded returns.
        return Completable.fromRunnable(() -> notifyPatternLoaded(it));
    }

    public final void notifyPatternLoaded(Boolean it) {
        // Only true re-applies the current selection, with applyImmediately true in pattern mode.
        if (it) {
            applyCurrentSelection(true);
        }
    }

    /**
     * Runs on the background scheduler. selected comes from ensureSelection. Returns true when the
     * palette's first pattern guid differs from the applied one.
     */
    public final Boolean checkPatternChanged(MakeupPanelAdapter.MakeupItem item, Boolean selected) {
        // Example: selected true and the palette lists guids [p1, p2]: p1 applied gives false, p2
        // applied gives true; no guids gives false.
        if (!selected) {
            return false;
        }
        SkuUnit.PaletteHolder holder = item.getPaletteHolder();
        List<String> result = new ArrayList<>(PatternPaletteInfoDao.getPatternGuids(TableNames.getDatabase(), ((YMKPrimitiveData.PaletteData) holder.getPalette()).getGuid(), null));
        if (CollectionUtils.isCollectionEmpty(result)) {
            return false;
        } else {
            String patternGUID = result.get(0);
            return patternGUID == null || !patternGUID.equals(getHost().getAppliedPatternGuid());
        }
    }

    /**
     * Example: changed false and the item's palette guid equals the controller's selected palette
     * gives false with no work. Otherwise the item's palette is selected, resolveSelectedItem runs
     * in the background and applySkuItem selects its pattern on the main thread, always emitting
     * true so applyPaletteFlow shows the effect.
     */
    public final SingleSource<Boolean> handleSkuApplied(MakeupPanelAdapter.MakeupItem item, Boolean changed) {
        boolean samePalette = item.getPaletteHolder().getPalette().getGuid().equals(getPanelController().getSelectedPalette().getPalette().getGuid());
        if (changed || !samePalette) {
            selectPalette(item.getPaletteHolder());
            return Single.fromCallable(this::resolveSelectedItem).subscribeOn(TableNames.backgroundScheduler).observeOn(AndroidSchedulers.mainThread())
                    .map(this::applySkuItem);
        } else {
            return Single.just(false);
        }
    }

    /**
     * it is the shouldLoadPatterns result: true clears the pattern selection and emits false;
     * false with isChecked false defers to checkPatternAvailable; false with isChecked true emits
     * true.
     */
    public final SingleSource<Boolean> resolvePatternsState(boolean isChecked, Boolean it) {
        if (it) {
            clearPatternSelection();
            return Single.just(false);
        } else {
            if (!isChecked) {
                return loadPatternsObservable();
            }
            return Single.just(true);
        }
    }

    public final void loadSessionState(SessionState sessionState, Callback completionCallback) {
        // The guid is read before restoreState so handleSessionChange can tell whether the restore
        // switched metadata.
        String guid = getPanelController().getCurrentMetadataLocked().getGuid();
        getHost().addDisposable(getPanelController().restoreState(sessionState)
                .subscribe(() -> handleSessionChange(guid, sessionState, completionCallback), ErrorHandler.DEFAULT));

    }

    public final void handleSessionChange(String s, SessionState ss, Callback completionCallback) {

        // Same guid keeps the lists and applies from the session; a new guid reloads through
        // loadWithoutSession.
        if (getPanelController().getCurrentMetadataLocked().getGuid().equals(s)) {
            applyFromSession(ss, completionCallback);
        } else {
            loadWithoutSession(ss, completionCallback);
        }
    }

    /**
     * Trace, pattern mode with a pattern set: a guid with a look tag makes shouldLoadPatterns emit
     * false, resolvePatternsState emit true, and the current selection is re-applied; without a
     * look tag the pattern selection is cleared and nothing applied. In palette mode
     * checkPatternAvailable decides whether the palette row is re-selected. cb completes after
     * that and the busy session closes.
     */
    public final void applyFromSession(SessionState sessionState, CompletionCallback cb) {
        if (!hasSession(sessionState)) {
            isActive();
            selectPaletteItem(0, false, cb);
            return;
        }
        BusySession disposable = getHost().showBusyIndicator();
        // The mode is read once so every later step uses the mode at call time.
        final boolean isActive = isActive();
        getHost().addDisposable(Single.defer(() -> shouldLoadPatterns(isActive))
                .observeOn(TableNames.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((refresh) -> resolvePatternsState(isActive, refresh))
                .flatMapCompletable((it) -> deferredCompletion(it))
                .doFinally(disposable::close)
                .subscribe(cb::onComplete, ErrorHandler.DEFAULT));
    }

    public static Boolean negate(Boolean isPatternEmpty) {
        // Maps the look-tag result for shouldLoadPatterns: a tag means no reload.
        return !isPatternEmpty;
    }

    /**
     * Chain: ensure the selection, check the pattern on the background scheduler, apply on the
     * scheduler from AndroidSchedulers.mainThread(), then show the panel only when a change was found.
     */
    public final void applyPaletteChoice(MakeupPanelAdapter.MakeupItem sku, CompletionCallback completionCallback) {
        // Example: a palette row is selected, ensureSelection gives true, checkPatternChanged
        // finds a different first guid, handleSkuApplied emits true and applyPaletteFlow prepares
        // and shows the effect. The busy session closes when the Completable ends, which can be
        // before that effect finishes.
        BusySession disposable = getHost().showBusyIndicator();
        getHost().addDisposable(Single.fromCallable(this::ensureSelection)
                .observeOn(TableNames.backgroundScheduler)
                .map((selected) -> checkPatternChanged(sku, selected))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((changed) -> handleSkuApplied(sku, changed))
                .flatMapCompletable((shouldShow) -> delayedCompletion(completionCallback, shouldShow))
                .doFinally(disposable::close)
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    public final void applyPatternChoice(YMKPrimitiveData.PaletteData pattern) {
        // pattern is palette data here: NONE selects row 0; otherwise the guid's row is selected,
        // -1 when absent, scrolled to only when found, and the UI refreshed.
        if (pattern == YMKPrimitiveData.PaletteData.NONE) {
            resetPalette();
        } else {
            String paletteGUID = pattern.getGuid();
            int palettePos = paletteAdapter.indexOfProductId(paletteGUID);
            paletteAdapter.setSelectedPosition(palettePos);
            if (palettePos != -1) {
                ScrollUtils.scrollIntoView(recyclerView, palettePos);
            }
            getHost().refreshUi();
        }
    }

    public final boolean onPaletteChanged(SelectableAdapter.SelectableViewHolder selectableViewHolder) {
        // A tap on the selected row does nothing; true is returned either way. A row of the NONE
        // type goes through selectPaletteItem with an effect.
        if (paletteAdapter.getSelectedPosition() != selectableViewHolder.getItemPosition()) {
            getHost().onItemClicked();
            EyelashesPanel2.logApplyEvent();
            selectPaletteItem(selectableViewHolder.getItemPosition(), true, Callback.EMPTY_CALLBACK);
        }
        return true;
    }

    public final boolean onPaletteItemSelected(SelectableAdapter.SelectableViewHolder selectableViewHolder) {
        // A row of the PATTERN type is selected at once, the initial-apply flag is cleared, and
        // applyPaletteChoice runs its full chain.
        if (paletteAdapter.getSelectedPosition() != selectableViewHolder.getItemPosition()) {
            getHost().onItemClicked();
            EyelashesPanel2.logApplyEvent();
            paletteAdapter.setSelectedPosition(selectableViewHolder.getItemPosition());
            getHost().setInitialApply(false);
            applyPaletteChoice(paletteAdapter.getSelectedItem(), Callback.EMPTY_CALLBACK);
        }
        return true;
    }

    public final boolean onPatternItemSelected(SelectableAdapter.SelectableViewHolder selectableViewHolder) {
        // Any pattern row applies through applyPatternSelection without a loading effect.
        if (patternAdapter.getSelectedPosition() != selectableViewHolder.getItemPosition()) {
            getHost().onItemClicked();
            EyelashesPanel2.logApplyEvent();
            patternAdapter.setSelectedPosition(selectableViewHolder.getItemPosition());
            getHost().setInitialApply(false);
            applyPatternSelection(patternAdapter.getSelectedItem(), false, Callback.EMPTY_CALLBACK);
        }
        return true;
    }

    public final boolean onPatternTypeSelected(SelectableAdapter.SelectableViewHolder selectableViewHolder) {
        // A NONE-type pattern row goes through selectPaletteItem, which resets colors, intensity
        // and sliders and applies an effect.
        if (patternAdapter.getSelectedPosition() != selectableViewHolder.getItemPosition()) {
            getHost().onItemClicked();
            EyelashesPanel2.logApplyEvent();
            selectPaletteItem(selectableViewHolder.getItemPosition(), true, Callback.EMPTY_CALLBACK);
        }
        return true;
    }

    public final void bindPaletteListeners() {
        // Palette rows are routed by view type: NONE rows to onPaletteChanged, PATTERN rows to
        // onPaletteItemSelected.
        paletteAdapter.setSelectFilter(EyelashesPaletteAdapter.ViewType.NONE.ordinal(),
                selectableViewHolder -> onPaletteChanged(selectableViewHolder));
        paletteAdapter.setSelectFilter(EyelashesPaletteAdapter.ViewType.PATTERN.ordinal(),
                selectableViewHolder -> onPaletteItemSelected(selectableViewHolder));
    }

    public final void bindPatternListeners() {
        // The catch-all filter is set first and the NONE-type filter after it.
        patternAdapter.setSelectFilterForAll(selectableViewHolder -> onPatternItemSelected(selectableViewHolder));
        patternAdapter.setSelectFilter(EyelashesPatternAdapter.ViewType.NONE.ordinal(),
                selectableViewHolder -> onPatternTypeSelected(selectableViewHolder));
    }

    public final void togglePatternSelection() {
        int index;
        // Row 1 when there is more than one row, else row 0; the chosen row's pattern is then
        // selected on the host side.
        if (patternAdapter.getSize() == 1) {
            index = 0;
        } else {
            index = 1;
        }
        patternAdapter.setSelectedPosition(index);
        selectPattern(patternAdapter.getSelectedItem().getPattern());
    }

    public final void applySkuLater(SkuUnit.PatternHolder holder, boolean showLoading, CompletionCallback cb) {
        // Deferred path from runAfterEffect; same work as an immediate apply.
        applySkuWithSession(holder, showLoading, cb);
    }

    public final Boolean applySkuItem(SkuUnit.PatternHolder holder) {
        // Always emits true so handleSkuApplied reports a change.
        selectPattern(holder);
        return true;
    }

    public MoreButtonController getBarView() {
        return this.barView;
    }

    public final void applyFlag(boolean flagged) {
        // Updates both adapters whatever the current mode.
        patternAdapter.setFlagged(flagged);
        paletteAdapter.setFlagged(flagged);
    }
}
