package com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.colorpicker.EditingSessionPanel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import futures.FutureUtils;
import futures.TaskCallback;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.CompletableSubject;
import w.BarrierView;

/**
 * The eyelash room's photo panel (the makeup menu's EYE_LASHES panel). It hosts the room's two
 * sub-panels, the eyelash patterns (EyelashesPanel) and the mascara colours (MascaraPanel), and
 * keeps the room's state that they read and set: the applied mascara palette and eyelash pattern,
 * the SKU and loading flags and the shared intensity slider. Effects run through the base's
 * beautifier task on the panel's makeup state.
 */
public class EyelashesPanel2 extends EditingSessionPanel {

    /** The intensity a reset slider goes back to (the panels' default of 50). */
    private static final int DEFAULT_INTENSITY = 50;

    private EyelashesPanel eyelashesPanel;
    private MascaraPanel mascaraPanel;
    private SeekBarUnit intensitySeekBar;

    private SkuUnit.PaletteHolder appliedPalette = SkuUnit.PaletteHolder.EMPTY_PALETTE;
    private SkuUnit.PatternHolder patternSku = SkuUnit.PatternHolder.EMPTY;
    /** The pattern of the last effect; a mascara's default eyelash (applyEyelashDefault) is selected, not yet applied. */
    private String appliedPatternGuid = SkuUnit.PatternHolder.EMPTY.getGuid();
    @Nullable
    private Object selectedItem;
    private boolean skuApplied;
    private boolean skuReady;
    private boolean storeLaunched;
    private boolean initialApply = true;
    private boolean noMakeupState = true;
    private boolean silentMode;
    private boolean effectPending;
    private final List<Runnable> afterEffect = new ArrayList<>();
    private final CompletableSubject ready = CompletableSubject.create();
    private final SkuCache skuCache = new SkuCache();
    @Nullable
    private BusySession loadingSession;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_eye_lashes, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sub-panels read the slider and the host view while they are built.
        // The user's slide applies the mascara at the slider's intensity; letting go writes the history step.
        intensitySeekBar = new SeekBarUnit.SeekBarUnit1(requireView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean dragging) {
                super.onProgressApplied(progress, fromUser, dragging);
                if (fromUser) {
                    applyEffect(BaseEyelashPanel.getControllerOf(mascaraPanel), true, !dragging, BaseEyelashPanel.CompletionCallback.NO_OP);
                }
            }
        };
        eyelashesPanel = new EyelashesPanel(this, requireView());
        mascaraPanel = new MascaraPanel(this, requireView());
    }

    /**
     * The room's resume step (the base's createPanelHandler, where the other SKU panels load their lists): each
     * sub-panel loads its list for the unit's SKU, the built-in one while none is picked, through its own
     * load step (EyelashesPanel.loadWithoutSession, MascaraPanel.loadSessionSkus), which the session's state selects.
     */
    @Override
    public Completable createPanelHandler(MakeupItemId templateItemId) {
        return Completable.fromAction(() -> {
            eyelashesPanel.loadWithoutSession(getSessionState(), EyelashesPanel.Callback.EMPTY_CALLBACK);
            mascaraPanel.loadSessionSkus(getSessionState(), BaseEyelashPanel.CompletionCallback.NO_OP);
        });
    }

    /** A session change (undo, redo, reset, premium removal) restores each sub-panel's SKU from the session, as the other SKU panels do. */
    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        if (!event.isSessionChanged()) {
            return;
        }
        eyelashesPanel.loadSessionState(event.getSessionState(), EyelashesPanel.Callback.EMPTY_CALLBACK);
        mascaraPanel.checkSessionAndApply(event.getSessionState(), BaseEyelashPanel.CompletionCallback.NO_OP);
    }

    /** The apply event of the room (what the other panels end in the same slot). */
    public static void logApplyEvent() {
        YMKApplyBaseEvent.endSession();
    }

    public final SeekBarUnit getIntensitySeekBar() {
        return intensitySeekBar;
    }

    // ---- the applied eyelash pattern and mascara palette ----

    public final SkuUnit.PaletteHolder getAppliedPalette() {
        return appliedPalette;
    }

    public final void applyMascaraSelection(SkuUnit.PaletteHolder palette) {
        appliedPalette = palette;
        refreshSliders();
    }

    /** The eyelash sub-panel's palette becomes the applied one. */
    public final void selectDefaultPalette() {
        appliedPalette = eyelashesPanel.getSelectedSku();
    }

    public final void clearMascaraState() {
        resetColors();
    }

    public final void resetColors() {
        appliedPalette = SkuUnit.PaletteHolder.EMPTY_PALETTE;
    }

    public final boolean isEyelashUnitOnly() {
        return isNoneApplied();
    }

    public final boolean isNoneApplied() {
        return appliedPalette == SkuUnit.PaletteHolder.EMPTY_PALETTE;
    }

    public final void setPatternSku(SkuUnit.PatternHolder pattern) {
        patternSku = pattern;
    }

    public final void clearEyelashSession() {
        clearPatternSku();
    }

    public final void clearPatternSku() {
        patternSku = SkuUnit.PatternHolder.EMPTY;
    }

    /** The eyelash pattern the last effect put on the photo (EyelashesPanel skips reapplying it). */
    public final String getAppliedPatternGuid() {
        return appliedPatternGuid;
    }

    public final SkuUnit.PatternHolder getCurrentPattern() {
        return patternSku;
    }

    public final SkuUnit.PatternHolder getEyelashSelection() {
        return patternSku;
    }

    public final String getEyelashName() {
        return patternSku.getName();
    }

    public final boolean isEyelashUnitActive() {
        return patternSku != SkuUnit.PatternHolder.EMPTY;
    }

    /** A mascara pick ends the eyelash SKU mode; the pattern stays, as the mascara is applied on it. */
    public final void resetEyelashUnit() {
        skuApplied = false;
    }

    /** Clears the applied pattern and palette before a new SKU is applied. */
    public final void resetEyelashState() {
        clearPatternSku();
        resetColors();
    }

    /** The eyelash sub-panel's fallback pattern is applied; the callback hears that it is done. */
    public final void applyEyelashDefault(SkuUnit.Callback callback) {
        setPatternSku(eyelashesPanel.getFallbackPattern());
        callback.onDone();
    }

    public final void setSelectedItem(@Nullable Object item) {
        selectedItem = item;
    }

    // ---- SKU state ----

    public final boolean isSkuReady() {
        return skuReady;
    }

    /** Marks the room's SKUs ready (the waiters go on) and tells the callback it finished. */
    public final void prepareSku(SkuUnit.Callback callback) {
        skuReady = true;
        ready.onComplete();
        callback.onFinish();
    }

    public final Completable prepareSelection() {
        return waitUntilReady();
    }

    /** Completes once prepareSku has run. */
    public final Completable waitUntilReady() {
        return ready;
    }

    public final boolean isSkuApplied() {
        return skuApplied;
    }

    public final void applySku() {
        skuApplied = true;
    }

    public final boolean isSkuMode() {
        return skuApplied;
    }

    public final SkuCache getSkuCache() {
        return skuCache;
    }

    /** Both sub-panels drop their SKU caches. */
    public final void clearPanelCache() {
        eyelashesPanel.resetPanel();
        mascaraPanel.resetPanel();
    }

    // ---- flags ----

    public final boolean isSilentMode() {
        return silentMode;
    }

    public final void setInitialApply(boolean initialApply) {
        this.initialApply = initialApply;
    }

    public final void setNoMakeupState(boolean noMakeupState) {
        this.noMakeupState = noMakeupState;
    }

    public final void setStoreLaunched(boolean storeLaunched) {
        this.storeLaunched = storeLaunched;
    }

    /** A user's pick ends the initial apply and the no-makeup state. */
    public final void onItemClicked() {
        setInitialApply(false);
        setNoMakeupState(false);
    }

    // ---- effects ----

    public final boolean isEffectPending() {
        return effectPending;
    }

    /** Runs at once, or when the pending effect is done. */
    public final void runAfterEffect(Runnable runnable) {
        if (effectPending) {
            afterEffect.add(runnable);
        } else {
            runnable.run();
        }
    }

    /** The controller's palette becomes the applied one; a loading indicator shows while asked. */
    public final Completable prepareEffect(SkuUnit controller, boolean showLoading) {
        return Completable.fromAction(() -> {
            if (showLoading) {
                startLoading();
            }
            applyMascaraSelection(controller.getSelectedPalette());
        }).doFinally(() -> {
            if (showLoading) {
                stopLoading();
            }
        });
    }

    /** Runs the beautifier on the panel's makeup state; the callback hears the end either way. */
    public final void applyEffect(SkuUnit controller, boolean render, boolean history, BaseEyelashPanel.CompletionCallback callback) {
        effectPending = true;
        // The room's pick, the applied eyelash pattern with the mascara palette on it, is the state's EYE_LASHES
        // layer (getGeneralSetting), as the other panels set their layer before they apply; none of either takes it off.
        appliedPatternGuid = patternSku.getGuid();
        getDataEditState().setEyeLash(!isEyelashUnitActive() && isNoneApplied() ? null
                : new AbstractMakeupState.MakeupLayer(controller.getCurrentMetadataLocked(), patternSku.getGuid(), appliedPalette.getGuid(),
                        null, PanelDataCenter.getColors(appliedPalette.getItem()), intensitySeekBar.getProgress()));
        BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = BeautifierTaskInfo.builder().withViewEngineUpdate();
        if (render) {
            builder.withRenderEffect();
        }
        if (history) {
            builder.withHistory();
        }
        FutureUtils.addCallback(startBeautifierTaskDefault(
                new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(getDataEditState()), builder.build())
                        .setListener(Stylist.getInstance().defaultListener)
                        .build()),
                new TaskCallback<BeautifierTaskInfo>() {
                    @Override
                    public void onComplete() {
                        effectPending = false;
                        List<Runnable> waiting = new ArrayList<>(afterEffect);
                        afterEffect.clear();
                        for (Runnable runnable : waiting) {
                            runnable.run();
                        }
                        callback.onComplete();
                    }
                });
    }

    public final void applyPanelState(SkuUnit controller, boolean render, boolean history, BaseEyelashPanel.CompletionCallback callback) {
        applyEffect(controller, render, history, callback);
    }

    /** The preview apply of the controller's selection (rendered, no history step). */
    public final Completable buildPreviewTask(SkuUnit controller, boolean focus) {
        return Completable.create(emitter -> applyEffect(controller, focus, false, emitter::onComplete));
    }

    // ---- views ----

    public final void resetIntensity() {
        intensitySeekBar.setProgress(DEFAULT_INTENSITY);
    }

    /** The slider shows while a palette is applied. */
    public final void refreshSliders() {
        intensitySeekBar.setVisibility(isNoneApplied() ? View.INVISIBLE : View.VISIBLE);
    }

    public final void refreshUi() {
        refreshSliders();
    }

    public final void refreshPanelState() {
        refreshUi();
    }

    /** No trial state is kept for this room, so the free-trial banner stays hidden. */
    public final void updateFreeTrialBanner(@Nullable String paletteGuid) {
        View banner = findViewByResId(R.id.freeTrialFakeToastContainer);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    /** The mascara's full editor is the colour picker over the edit screen. */
    public final void openFullEditor() {
        ColorPickerUnit.show(requireActivity());
    }

    public final void startLoading() {
        if (loadingSession == null) {
            loadingSession = showBusyIndicator();
        }
    }

    public final void stopLoading() {
        if (loadingSession != null) {
            loadingSession.close();
            loadingSession = null;
        }
    }

    public final BusySession createBusySession(long delayMillis, int messageId) {
        return showBusyIndicatorDelayed(delayMillis, messageId);
    }

    public final ConditionalGuards.Condition getLifecycleHelper() {
        return getCondition();
    }

    public final ConditionalGuards.Condition getCondition() {
        return ConditionalGuards.fragmentCondition(this);
    }

    public final void addDisposable(Disposable disposable) {
        add(disposable);
    }

    public final boolean isBarrierVisible() {
        return getEditActivity().isBarrierVisible();
    }

    public final void showBarrier(View target, BarrierView.OnBarrierTouchListener listener) {
        getEditActivity().showBarrier(target, listener);
    }

    public final void hideBarrier() {
        getEditActivity().hideBarrier();
    }

    /** The SKUs whose data this room has downloaded. */
    public static final class SkuCache {
        private final Set<String> downloaded = new HashSet<>();

        public void markDownloaded(String skuGuid) {
            downloaded.add(skuGuid);
        }
    }
}
