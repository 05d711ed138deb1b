/*
 * Runs the eyelashes makeup panel of the live camera: it links the intensity slider, the color
 * picker, the palette and pattern adapters and the SKU selector so that the selected eyelash item
 * is rendered on the camera preview. onActivityCreated builds the slider before the color picker,
 * because the picker is bound to seekBarUnit. A user slider move posts runSkuDownload to the
 * effect executor. That method reads the selected palette and pattern, resolves one color, sets
 * its intensity from the slider and submits the effect. When the future completes, the picker
 * colors are synced and a purchase preview may be shown. The picker actions keep edited colors in
 * ColorPaletteHolder and ColorSelectionCache and restore them on reset.
 */
package com.torletro.youcammakeup.camera.panel;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.CloudExportHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.ColorListAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import app.pattern.SelectableAdapter;

import app.multilayer.DatabaseHelper;

import futures.FutureUtils;
import futures.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;
import live.fragment.PanelItemCollector;

import preview.IapPreviewConfig;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import threading.ThreadChecks;

import w.BarrierView;

public final class EyelashesPanel extends BaseCameraPatternPalettePanel {
    /**
     * Assigned in initColorPicker during onActivityCreated, so it is null before that call.
     */
    public ColorPickerUnit colorPickerUnit;
    /**
     * Must exist before initColorPicker runs, because the picker receives it through setSeekBars
     * and saveColors writes to it.
     */
    public SeekBarUnit seekBarUnit;
    /**
     * Returned by getDefaultSkuState; the slider's onStopTracking reports user adjustments through
     * it.
     */
    public SkuPanel.SkuListener skuListener = new EyelashesSkuListener(this);

    /**
     * Hides the more button and gives it zero size. It then strips the END_OF and RIGHT_OF rules
     * and the side margins from the sub-menu list so the list no longer sits beside the button.
     * Each view is null-checked, and repeating the call changes nothing further, so it runs from
     * onActivityCreated, onSkuPanelReady and initUIAfterSkuUnitReady.
     */
    private void demoHideEyelashesLiveStoreButton() {
        View moreButtonView = this.findViewByIdTyped(R.id.moreButtonView);
        if (moreButtonView != null) {
            moreButtonView.setVisibility(View.GONE);
            moreButtonView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        View recyclerView = this.findViewByIdTyped(R.id.livePanelSubMenuRecyclerView);

        // The instanceof check guards the cast; a list inside a different layout type is left as
        // it is.
        if (recyclerView != null &&
                recyclerView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();

            lp.removeRule(RelativeLayout.END_OF);
            lp.removeRule(RelativeLayout.RIGHT_OF);
            lp.leftMargin = 0;
            lp.rightMargin = 0;

            // Setting the edited params back requests a new layout so the removed rules take
            // effect.
            recyclerView.setLayoutParams(lp);
        }
    }

    /**
     * Builds colorPickerUnit with eyelash-specific actions, then attaches seekBarUnit and
     * initializes the picker, which is why initSeekBar has to run first.
     */
    private void initColorPicker() {
        colorPickerUnit = ColorPickerUnit.createForLive(this, new ColorPickerActions.NoOp() {
            // Filled by showSwatches with a fresh default layer and consumed once by undo through
            // getAndSet(null), so a second undo with no new swatch view applies nothing.
            public AtomicReference<AbstractMakeupState.MakeupLayer> pendingLayer = new AtomicReference<>();

            @Override
            public Completable revertPreview() {
                SkuUnit.PaletteHolder p =
                        getPaletteAdapter().getSelectedItem().getPaletteHolder();
                ColorSelectionCache.getInstance()
                        .addItem(p.getSkuGuid(),
                                p.getPaletteGuid());
                return saveColors();
            }

            @Override
            public Completable finishPreview() {
                // fromAction defers the work, so the palette is written only when the caller
                // subscribes.
                return Completable.fromAction(this::savePaletteIfAbsent);
            }

            @Override
            public void showSwatches() {
                // Applies the stored or default colors for the current selection and keeps a new
                // default layer for undo; a null layer leaves both untouched.
                AbstractMakeupState.MakeupLayer layer = createResetState().getEyelashes();
                if (layer != null) {
                    pendingLayer.set(MakeupStateFactory.createEyelashes());
                    trackApplyFuture(applyLayer(layer));
                }
            }

            // With null colors it only calls startApplyFuture and returns a failed future.
            // Otherwise it pushes the colors into the picker and applies the effect
            // asynchronously.
            private ListenableFuture<ApplyEffectCtrl.Applier> applyLayer(@NonNull AbstractMakeupState.MakeupLayer layer) {
                List<YMKPrimitiveData.MakeupColor> makeupColors = layer.getColors();
                if (makeupColors == null) {
                    startApplyFuture();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                onMakeupColorsChanged(makeupColors);
                return applyEffectAsync(() ->
                        buildEffect(layer, makeupColors));
            }

            private ApplyEffectCtrl.EffectBuilder buildEffect(AbstractMakeupState.MakeupLayer layer, List<YMKPrimitiveData.MakeupColor> makeupColors) {
                return cameraController
                        .getEffectCtrl()
                        .createEffect(getBeautyMode())
                        .setPatternId(layer.getPatternId())
                        .setPaletteId(layer.getPaletteId())
                        .setColors(makeupColors);
            }

            @Override
            public void undo() {
                AbstractMakeupState.MakeupLayer old = pendingLayer.getAndSet(null);
                if (old != null) {
                    trackApplyFuture(applyLayer(old));
                }
            }

            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
                // The colors argument is not read; the call only applies and leaves the picker.
                applyAsyncAndExit();
            }

            @Override
            public void releaseResources() {
                startColorPickerFlow();
            }

            @Override
            public void refresh() {
                paletteAdapter.refreshItems();
            }

            @Override
            public void resetAdjustment() {
                // createResetState always supplies an eyelash layer, so only an empty or null
                // color list ends the reset early.
                AbstractMakeupState.MakeupLayer layer = createResetState().getEyelashes();
                List<YMKPrimitiveData.MakeupColor> colors = layer.getColors();
                if (CollectionUtils.isCollectionEmpty(colors)) {
                    return;
                }

                onMakeupColorsChanged(colors);
                // The busy session is held while saving and closed in doFinally on both success
                // and error.
                BusySession session = getExclusiveUnit();
                // Drops the cached selection for this SKU and palette before saving, so the reset
                // colors replace it.
                ColorSelectionCache.getInstance().removeItem(layer.getMetadata().getGuid(), layer.getPaletteId());

                // The result is handled on the main thread; success reapplies through
                // setMakeupColors and failure is only logged.
                addDisposable(
                        saveColors()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(session::close)
                                .subscribe(
                                        () -> onResetDone(colors),
                                        tr -> logResetError(tr)));
            }

            private void onResetDone(List<YMKPrimitiveData.MakeupColor> colors) {
                setMakeupColors(colors);
            }

            private static void logResetError(Throwable tr) {
                Log.errorWithThrowable("CameraEyelashesPanel", "[onReset] failed.", tr);
            }

            // Does nothing if the holder already has a palette for the default layer's palette and
            // pattern ids. Otherwise it takes the stored palette's colors when their count equals
            // the layer's, for example 3 and 3; with a count of 2 against 3, it takes the layer's
            // colors. Every new color gets the layer intensity and the result is saved.
            public void savePaletteIfAbsent() {
                AbstractMakeupState.MakeupLayer layer = MakeupStateFactory.createEyelashes();
                if (ColorPaletteHolder.getInstance().hasPalette(layer.getPaletteId(), layer.getPatternId())) {
                    return;
                }

                ColorPaletteHolder.Palette p = ColorPaletteHolder.getInstance().getPalette(layer.getPaletteId());
                ImmutableList.Builder<YMKPrimitiveData.MakeupColor> builder = ImmutableList.builder();
                List<YMKPrimitiveData.MakeupColor> colors;

                if (p != null && p.getColors().size() == layer.getColors().size()) {
                    colors = p.getColors();
                } else {
                    colors = layer.getColors();
                }

                for (int i = 0; i < colors.size(); ++i) {
                    // Intensity is set on the new MakeupColor instance rather than on the list
                    // entry.
                    YMKPrimitiveData.MakeupColor c = new YMKPrimitiveData.MakeupColor(colors.get(i));
                    c.setIntensity(layer.getIntensity());
                    builder.add(c);
                }

                ColorPaletteHolder.Palette palette = new ColorPaletteHolder.Palette.PaletteBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setMajorId(layer.getPaletteId())
                        .setMinorId(layer.getPatternId())
                        .setColors(builder.build())
                        .build();

                ColorPaletteHolder.getInstance().savePalette(palette);
            }

            // Starts from the factory state and makes sure it has an eyelash layer. If colors are
            // stored for the selected palette and pattern GUIDs, they go into that layer, with the
            // first color's intensity as the layer intensity; otherwise the layer keeps its
            // defaults.
            public MakeupState createResetState() {
                YMKPrimitiveData.Palette p =
                        paletteAdapter.getSelectedItem().getPaletteHolder().getPalette();
                YMKPrimitiveData.Pattern r = patternAdapter.getSelectedItem().getPattern().getPattern();

                MakeupState state = MakeupStateFactory.createMakeupState();
                state.setEyeLash(state.getEyelashes() != null ? state.getEyelashes() :
                        MakeupStateFactory.createEyelashes());
                List<YMKPrimitiveData.MakeupColor> colors = ColorPaletteHolder.getInstance().getMakeupColors(p.getGuid(), r.getGuid());

                if (!CollectionUtils.isCollectionEmpty(colors)) {
                    AbstractMakeupState.MakeupLayer layer = state.getEyelashes();
                    layer.setColors(colors);
                    layer.setIntensity(colors.get(0).getIntensity());
                    state.setEyeLash(layer);
                }

                return state;
            }

            // Copies the picker colors into the selected palette item when a color item is
            // selected. It then moves the slider to the intensity of the picker's selected color
            // and returns a completable that stores the colors under the palette, pattern, live
            // setting version and beauty mode. The picker must hold a color at its selected index,
            // or get throws.
            public Completable saveColors() {
                if (paletteAdapter.isColorItemSelected()) {
                    // The selected row is invalidated before its colors change and refreshed
                    // afterwards.
                    paletteAdapter.invalidateItem(paletteAdapter.getSelectedPosition());
                    paletteAdapter.getSelectedItem().setColors(colorPickerUnit.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                }
                seekBarUnit.setProgressValue(
                        colorPickerUnit.getColors()
                                .get(colorPickerUnit.getSelectedIndex()).getIntensity());
                return PanelDataCenter.saveMakeupColorsCompletable(
                        getPaletteAdapter().getSelectedItem().getPaletteHolder().getPalette(),
                        getPatternAdapter().getSelectedItem().getPattern().getPattern(),
                        LiveSettingCtrl.getInstance().getVersion(),
                        getBeautyMode());
            }
        });
        colorPickerUnit.setSeekBars(seekBarUnit);
        colorPickerUnit.initialize();
    }

    private void initSeekBar() {
        // Only moves made by the user re-render the effect; setProgressValue calls from code pass
        // fromUser false and do nothing here.
        seekBarUnit = new SeekBarUnit.SeekBarUnit1(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean updateSeekBar) {
                if (fromUser) {
                    // runSkuDownload asserts that it runs on a worker thread, so it is wrapped in
                    // a task and run on the effect controller's executor rather than called
                    // directly.
                    ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.Applier>> future = ListenableFutureTask.create(() ->
                            runSkuDownload());
                    getCameraCtrl().getEffectCtrl().getExecutor().execute(future);
                }
            }

            @WorkerThread
            private ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
                return EyelashesPanel.this.runSkuDownload();
            }

            @Override
            public void onStopTracking() {
                getDefaultSkuState().onUserAdjust();
            }
        };
        // A hidden slider still holds the intensity that runSkuDownload reads.
        if (featureflags.FeatureFlags.Slider.isHidden()) {
            seekBarUnit.setVisibility(View.GONE);
        }
        // Starts at 75, the same default that loadDefaultIntensity uses.
        seekBarUnit.setProgressValue(75);
    }

    /**
     * Opens the in-app store web view on the eyelash category with the source tag
     * "livecam_eyelashes".
     */
    private void openEyelashCategory(View ignore) {
        skuSelector.startIapWebView(CategoryType.EYE_LASHES, CategoryType.EYE_LASHES.categoryName, "livecam_eyelashes", true);
    }

    @WorkerThread
    public static void enterEyelashMode(LiveCamController liveCam) {
        LiveSettingCtrl.getInstance().removeMode(BeautyMode.EYE_LASHES);
        applyBeautyMode(liveCam, BeautyMode.EYE_LASHES, false);
    }

    /**
     * Sends preview info only when every condition holds: the controller is a CameraCtrl, nothing
     * is purchased, the package and store checks pass and the panel is in SKU mode. limitTimes is
     * 0 from the palette filter and CloudExportHelper.getEyelashStatus() from runSkuDownload.
     */
    private void showIapPreview(int limitTimes) {
        if (cameraController instanceof CameraCtrl && !IAPInfo.getInstance().hasPurchased() && !PackageUtils.isNotGooglePlay()
                && !StoreProvider.CURRENT.isChina() && skuPanel.isSkuMode()) {
            IAPStruct.PayloadPreviewInfo info = new IAPStruct.PayloadPreviewInfo();
            info.type = "Eyelashes";
            info.sourceType = "livecam_eyelash_panel";
            info.backAction = "hide";
            info.limit_times = limitTimes;
            ((CameraCtrl) cameraController).updatePreviewInfo(info);
        }
    }

    @Override
    public void onPanelReady2() {
        // Apply stays off until onMakeupColorsChanged receives a non-empty color list.
        colorPickerUnit.setApplyEnabled(false);
    }

    @Override
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        return MakeupStateFactory.createEyelashes();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    @Override
    public void setupPaletteListeners() {
        // Tapping the color item that is already selected shows the purchase preview, if previews
        // are enabled, the panel is in SKU mode and no preview is showing; otherwise the tap is
        // ignored. Tapping another item starts a tryout and applies it. Every branch returns true.
        paletteAdapter.setSelectionFilter(CameraPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
                int targetPosition = holder.getItemPosition();

                if (targetPosition == paletteAdapter.getSelectedPosition() &&
                        IapPreviewConfig.isEnabled() &&
                        skuPanel.isSkuMode() &&
                        (!cameraController.isIapPreviewShown())) {
                    ((CameraCtrl) cameraController).scheduleOnActivity(null);
                    showIapPreview(0);
                    return true;
                } else if (targetPosition == paletteAdapter.getSelectedPosition()) {
                    return true;
                }

                LiveBaseFragment.notifyTryoutStarted();
                applyPaletteItem(holder.getItemPosition());
                return true;
            }
        });

        // Tapping the already selected none item is ignored. Another one resets the palette
        // selection and starts the apply future.
        paletteAdapter.setSelectionFilter(CameraPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
                // Skip this event if the selected item is the same
                if (holder.getItemPosition() == paletteAdapter.getSelectedPosition()) {
                    return true;
                }

                LiveBaseFragment.notifyTryoutStarted();
                resetPaletteSelection(holder.getItemPosition());
                startApplyFuture();
                return true;
            }
        });
    }

    @Override
    public CameraPaletteAdapter getPaletteAdapter() {
        return paletteAdapter;
    }

    @Override
    public void updatePatternVisibility() {
        // The panel is visible only when the pattern adapter holds more than one item; a count of
        // 0 or 1 hides it.
        int count = getPatternAdapter().getCount();

        ItemSubType subType = StatusManager.getSharedInstance().getItemSubType();
        final ItemSubType SUB_TYPE_NONE = ItemSubType.NONE;
        boolean isVisible = count > 1;
        setPanelVisible(isVisible);
    }

    @Override
    public Completable createSelectionCompletion(final boolean enable) {
        // Reads the default intensity on the database scheduler, then sets the slider on the main
        // thread through applyIntensity.
        return Single.fromCallable(() ->
                loadDefaultIntensity(enable))
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::applyIntensity);
    }

    @Override
    public void updateSkuPanelData() {
        super.updateSkuPanelData();
        // Rebinds the pattern adapter. The panel counts as locked while the camera barrier is
        // visible, and barrier touches are routed to the pattern list.
        patternAdapter = skuSelector.bindPanel(patternAdapter, new ItemActionUnit.PanelCallback() {
            @Override
            public boolean isPanelLocked() {
                return ((CameraCtrl) cameraController).isBarrierVisible();
            }

            @Override
            public void dismiss() {
                cameraController.dismissPanel();
            }

            @Override
            public void setTouchListener(BarrierView.OnBarrierTouchListener listener) {
                cameraController.onBarrierChanged(
                        getPatternRecyclerView(), listener);
            }
        });
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return skuListener;
    }

    @Override
    public List<SkuUnit.PatternHolder> loadPatterns() {

        ThreadChecks.assertWorkerThread();

        // In SKU mode it builds one holder for each collected item GUID, all sharing the current
        // locked SKU; otherwise it uses the base loader.
        if (skuPanel.isSkuMode()) {
            List<SkuUnit.PatternHolder> patternHolders = new ArrayList<>();
            for (String itemGuid : PanelItemCollector.collectPanelItems(getBeautyMode())) {
                patternHolders.add(new SkuUnit.PatternHolder(skuPanel.getCurrentSkuLocked(), itemGuid, taskManager));
            }
            return patternHolders;
        } else {
            return super.loadPatterns();
        }
    }

    @Override
    public void createSkuSelector() {
        skuSelector = new ItemActionUnit(skuPanel.getPanel()) {
            @Override
            public void onItemDeleted(boolean isSelected, String guid) {
                // When the deleted item was selected, the item now at the selected pattern
                // position is applied.
                if (isSelected) {
                    applyPatternItem(patternAdapter.getSelectedPosition());
                }
            }
        };
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean isLandscape) {
        // The eyelashes adapter is chosen only when the global sub type is EYELASHES.
        if (StatusManager.getSharedInstance().getItemSubType() == ItemSubType.EYELASHES) {
            return new CameraPaletteAdapter.EyelashesAdapter(getHostActivity(), isLandscape, taskManager);
        } else {
            return new CameraPaletteAdapter.LiveTemplatePaletteAdapter(getHostActivity(), isLandscape, taskManager);
        }
    }

    @Override
    public void onSkuPanelReady() {
        demoHideEyelashesLiveStoreButton();
    }

    @Override
    public void initUIAfterSkuUnitReady() {
        super.initUIAfterSkuUnitReady();
        // Runs after the base setup, lets the SKU panel configure the slider, then hides the more
        // button again.
        skuPanel.updateSeekBars(seekBarUnit, null);
        demoHideEyelashesLiveStoreButton();
    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata metadata) {
        colorPickerUnit.setSkuId(metadata.getGuid());
    }

    /**
     * Passes the default of 75 and the enable flag to getDefaultColorIndex; the boxed Integer
     * feeds the Single in createSelectionCompletion.
     */
    public final Integer loadDefaultIntensity(final boolean enable) {
        final int defaultValue = 75;
        return getDefaultColorIndex(defaultValue, enable);
    }

    @Override
    public void onMakeupColorsChanged(List<YMKPrimitiveData.MakeupColor> colors) {
        // All colors take the first color's intensity, so [40, 60, 80] becomes [40, 40, 40]. The
        // list's own color objects are changed before they reach the picker. A null or empty list
        // only disables apply.
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            int intensity = colors.get(0).getIntensity();
            for (YMKPrimitiveData.MakeupColor color : colors) {
                color.setIntensity(intensity);
            }
            colorPickerUnit.setColors(colors);
            colorPickerUnit.setApplyEnabled(true);
        } else {
            colorPickerUnit.setApplyEnabled(false);
        }
    }

    /**
     * Sets the slider at once and returns an already completed source, so it fits
     * flatMapCompletable.
     */
    public final CompletableSource applyIntensity(final Integer intensity){
        seekBarUnit.setProgressValue(intensity);
        return Completable.complete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The slider is built first because initColorPicker binds it to the picker.
        initSeekBar();
        initColorPicker();
        demoHideEyelashesLiveStoreButton();
    }

    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        ThreadChecks.assertWorkerThread();

        String paletteId = paletteAdapter.getSelectedItem().getGuid();
        String patternId = patternAdapter.getSelectedItem().getGuid();
        // With no color resolved, nothing is submitted; it calls startApplyFuture and returns a
        // failed future.
        YMKPrimitiveData.MakeupColor color = LiveBaseFragment.resolveMakeupColor(skuPanel, getBeautyMode(), paletteAdapter);
        if (color == null) {
            startApplyFuture();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }
        // The slider position overrides the resolved color's intensity.
        color.setIntensity(seekBarUnit.getProgress());

        final ApplyEffectCtrl.EffectBuilder b = cameraController.getEffectCtrl().createEffect(getBeautyMode()).setPatternId(patternId).setPaletteId(paletteId).setColors(Collections.singletonList(color));
        // Pattern data is filled into the builder's first setting before build, so it must stay
        // between createEffect and build.
        PanelDataCenter.applyMakeupPatterns(getBeautyMode(), b.getSetting(0), taskManager);
        ApplyEffectCtrl.Applier r = b.build();
        ListenableFuture<ApplyEffectCtrl.Applier> future = cameraController.getCameraController().submit(r);

        // Runs on the main thread when the future completes. It syncs the picker to the applied
        // color only while the picker is hidden, then clears event callbacks, offers the purchase
        // preview and resets the camera.
        FutureUtils.addCallback(future, new TaskCallback<ApplyEffectCtrl.Applier>() {
            @Override
            public void onComplete() {
                if (!colorPickerUnit.isShowing()) {
                    onMakeupColorsChanged(Collections.singletonList(color));
                }

                clearEventCallbacks();
                showIapPreview(CloudExportHelper.getEyelashStatus());
                resetCamera();
            }
        }, CallingThread.MAIN);

        return future;
    }

    /** Takes the eyelashes off the camera's makeup. */
    public static void clearEffect(CameraCtrl cameraCtrl) {
        CameraBasePanel.clearMode(cameraCtrl, BeautyMode.EYE_LASHES);
    }
}
