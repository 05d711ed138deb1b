/*
 * Drives the camera's lipstick panel. It loads lipstick patterns and palettes into two lists,
 * applies the chosen pattern and colors to the live camera through ApplyEffectCtrl, and keeps a
 * color picker in step with what is applied. createPanelAction builds both adapters once, loads
 * patterns on a worker thread, then fills the palette list on the main thread. A cycling Category
 * decides how many colors and which style the palette list shows; the category button advances it
 * and reloads the palettes. An anonymous ColorPickerActions links picker events (confirm, adjust,
 * reset, show original, undo) to saved custom colors and pattern options, and a short circle
 * animation hints at the category button.
 */
package com.torletro.youcammakeup.camera.panel;

import android.graphics.drawable.BitmapDrawable;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.AppContext;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.DrawableCache;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.FeatureEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import com.torletro.youcammakeup.debug.DebugTrace;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusyIndicator;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.FeatureConfig;
import live.fragment.LiveBaseFragment;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import app.pattern.BasePatternAdapter;
import live.fragment.MakeupStateFactory;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerAdjuster;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ClickWrapper;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.CompletableSource;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import app.multilayer.AppSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.SingleSource;

/**
 * Relies on base-class state (skuPanel, itemAdapter, cameraController, taskManager);
 * paletteAdapter and itemAdapter are created in createPanelAction, so runSkuDownload and the
 * palette methods need that to have run first.
 */
public final class CameraLipstickPanel extends CameraBasePanel {

    /**
     * Fallback lipstick type, used when no pattern is selected and restored by reset.
     */
    private final YMKPrimitiveData.LipstickType defaultType = YMKPrimitiveData.LipstickType.GLOSS;

    /**
     * Rewritten by updatePaletteTexture from the selected pattern; selectDefaultItem looks this
     * value up in the pattern list, so after reset the gloss pattern is the one picked.
     */
    YMKPrimitiveData.LipstickType currentType = defaultType;

    /**
     * colorCount and style are passed together to skuPanel.getPalettes as the filter for the
     * palette list; OMBRE and TWO_COLORS both ask for two colors and differ only in style.
     */
    private enum Category {
        ONE_COLOR(R.string.lipstick_makeupcam_category_one_tone, 1, YMKPrimitiveData.LipstickStyle.Style.NONE),
        OMBRE(R.string.lipstick_makeupcam_category_ombre, 2, YMKPrimitiveData.LipstickStyle.Style.OMBRE),
        TWO_COLORS(R.string.lipstick_makeupcam_category_two_colors, 2, YMKPrimitiveData.LipstickStyle.Style.UPPER_LOWER);

        private final int stringId;
        private final int colorCount;
        private final YMKPrimitiveData.LipstickStyle.Style style;

        Category(final int stringId, final int colorCount, final YMKPrimitiveData.LipstickStyle.Style style) {
            this.stringId = stringId;
            this.colorCount = colorCount;
            this.style = style;
        }
    }

    /**
     * Null until createPaletteAdapter runs; createPanelAction uses that null to build both
     * adapters a single time.
     */
    CameraPaletteAdapter.LipstickPaletteAdapter paletteAdapter;
    /**
     * Both circles are looked up in showCategoryButton, which must run before playCategoryHint
     * touches them.
     */
    private View topCircle;
    private View bottomCircle;
    /**
     * Assigned in setupColorPicker from onActivityCreated; every picker helper below dereferences
     * it without a null check.
     */
    private ColorPickerUnit colorPickerUnit;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.LIP_STICK;
    }

    @Override
    public int getLayoutId() {
        // Either video mode or video consultation switches to the video layout; otherwise the
        // camera layout is used.
        if (cameraController.isVideoMode() || VideoConsultationUtility.isEnabled()) {
            return R.layout.panel_unit_live_2gridview_video_lipstick;
        }
        return R.layout.panel_unit_live_2gridview_camera_lipstick;
    }

    @Override
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        // The guids are read once and captured as finals, so the completion callback refreshes the
        // picker for the pair that was submitted even if the selection moves meanwhile.
        final String colorKey = paletteAdapter.getSelectedItem().getGuid();
        final String contourKey = itemAdapter.getSelectedItem().getGuid();

        final List<YMKPrimitiveData.MakeupColor> listCopy;
        // The feature flag chooses which helper turns the selected SKU and palette into makeup
        // colors.
        if (FeatureConfig.FeatureFlags.isPerFaceColorEnabled()) {
            listCopy = LiveBaseFragment.applySkuColors(skuPanel, getBeautyMode(), paletteAdapter);
        } else {
            listCopy = LiveBaseFragment.resolveMakeupColors(skuPanel, getBeautyMode(), paletteAdapter);
        }

        // Null or empty colors stop here: product info is hidden and a failed future is returned,
        // so no effect reaches the camera.
        if (CollectionUtils.isCollectionEmpty(listCopy)) {
            hideProductInfo();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }

        // This config only feeds createEffectSetting below, which turns mode, palette and pattern
        // into the effect's payload.
        ApplyEffectCtrl.EffectConfig params = new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                .setBeautyMode(getBeautyMode())
                .setPaletteId(colorKey)
                .setPatternId(contourKey)
                .build();

        ApplyEffectCtrl.EffectBuilder builder = cameraController.getApplyEffectCtrl().createEffect(getBeautyMode())
                .setPatternId(contourKey)
                .setPaletteId(colorKey)
                .setColors(listCopy)
                .setPayload(PanelDataCenter.createEffectSetting(params, taskManager));

        // Patterns are written into the builder's first setting before build(), so the task that
        // is built carries them.
        PanelDataCenter.applyMakeupPatterns(getBeautyMode(), builder.getSetting(0), taskManager);

        ApplyEffectCtrl.Applier task = builder.build();

        // The returned future completes once the camera controller has run the applier task.
        ListenableFuture<ApplyEffectCtrl.Applier> settableTaskFuture = cameraController.getCameraController().submit(task);

        // Runs on the main thread and refreshes the picker only while it is hidden, so colors
        // being edited in an open picker are not overwritten. The first color's intensity is
        // copied to all colors; with intensities 60 and 40 both become 60.
        Futures2.addCallbackOn(settableTaskFuture, new ResultCallback<ApplyEffectCtrl.Applier>() {
            @Override
            public void onComplete() {
                if (!colorPickerUnit.isShowing()) {
                    updateColorPicker(contourKey, colorKey, listCopy, listCopy.get(0).getIntensity());
                }
            }
        }, CallingThread.MAIN);


        return settableTaskFuture;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The category click is bound first, then the picker is created; runSkuDownload's callback
        // uses colorPickerUnit, so it must exist before any effect is applied.
        bindCategoryClick();
        setupColorPicker();
    }

    private void bindCategoryClick() {
        // The listener is wrapped by ClickWrapper and guarded by an AccessChecker tied to this
        // activity.
        findViewByIdTyped(R.id.makeupCamLipstickCategory).
                setOnClickListener(AccessChecker.guard(AccessChecker.forActivity(getActivity()), new ClickWrapper().wrap(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        PreferenceHelper.setHasClickedLiptickCategory(true);
                        // Each click takes the next category from the cycle and reloads the
                        // palette list for its count and style; after TWO_COLORS it goes back to
                        // ONE_COLOR.
                        setCategory(categoryIterator.next());
                        setCategoryText(category.stringId);
                        initPaletteRecyclerView();
                    }
                })));
    }

    /**
     * Iterables.cycle repeats the three values endlessly, so next() here does not run out of
     * elements.
     */
    final Iterator<Category> categoryIterator = Iterables.cycle(Category.ONE_COLOR, Category.OMBRE, Category.TWO_COLORS).iterator();
    /**
     * Field initializers run in order, so this first next() consumes ONE_COLOR and the first click
     * yields OMBRE.
     */
    Category category = categoryIterator.next();

    /**
     * Only the retry event is overridden; it sends a lip color feature event.
     */
    SkuPanel.EventListener skuEventListener = new SkuPanel.DefaultEventListener() {
        @Override
        public void onRetry() {
            new FeatureEvent(YMKFeatures.EventFeature.LipColor).send();
        }
    };

    private void setupColorPicker() {
        // The action object below is handed to the picker, which calls back into this panel
        // through it.
        colorPickerUnit = ColorPickerUnit.createForLive(this, new ColorPickerActions.NoOp() {

            // Holds the live state captured when "show original" starts. undo reapplies
            // it once, and getAndSet(null) keeps a second hide from reapplying it again.
            private AtomicReference<AbstractMakeupState.FenveBexLayer> pendingData = new AtomicReference<>();

            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
                // The colors argument is ignored; the preview is refreshed from the panel's
                // current selection.
                updatePreview();
            }

            @Override
            public Completable onConfirm() {
                // Confirming records the SKU and color pair in ColorSelectionCache, which
                // resetAdjustment removes again, then writes and saves the picker colors.
                SkuItems.SkuColorItem colorItem = getPaletteAdapter().getSelectedItem().getSkuColorItem();
                ColorSelectionCache.getInstance().addItem(colorItem.getSkuGuid(), colorItem.getGuid());
                return applyPickerColors();
            }

            // Pushes the picker's colors into the selected palette item and stores them.
            Completable applyPickerColors() {

                // Only when a palette item is selected are the picker's colors copied into it and
                // that row redrawn.
                if (paletteAdapter.hasSelection()) {
                    paletteAdapter.getSelectedItem().setColors(colorPickerUnit.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                }

                // The save is keyed by palette, pattern, live setting version and beauty mode, and
                // happens only when the returned Completable is subscribed.
                return PanelDataCenter.saveMakeupColorsCompletable(
                        getPaletteAdapter().getSelectedItem().getPaletteHolder().getPalette(),
                        itemAdapter.getSelectedItem().getPattern().getPattern(),
                        LiveSettingCtrl.getInstance().getVersion(),
                        getBeautyMode()
                );
            }

            // Builds the edit state from the custom colors saved for the selected palette.
            MakeupState buildEditState() {
                // d is the primitive palette of the selected item; its guid is the key for saved
                // custom colors.
                YMKPrimitiveData.Palette d = getPaletteAdapter().getSelectedItem().getPaletteHolder().getPalette();

                ColorPaletteHolder.Palette cur = ColorPaletteHolder.getInstance().getPalette(d.getGuid());

                // Without custom colors saved for this palette, an empty MakeupState is returned,
                // whose lipstick callers check for null.
                if (cur == null) {
                    return new MakeupState();
                }

                // The returned state comes from MakeupStateFactory; its lipstick layer is filled
                // in below.
                MakeupState editState = MakeupStateFactory.createMakeupState();

                // Falls back to the current live data when the shared edit state has none yet, so
                // lipstickLayer below is not null.
                editState.setLipStick(editState.getBlendState() != null ? editState.getBlendState() : MakeupStateFactory.createLipStick());

                // With saved colors present, the layer takes them, the first color's intensity,
                // and gloss and shimmer from the saved type options; shimmer bundles color,
                // intensity, density and granularity.
                List<YMKPrimitiveData.MakeupColor> c = cur.getColors();
                if (!CollectionUtils.isCollectionEmpty(c)) {
                    PatternPaletteInfo.Options templateInfo = cur.getType();
                    AbstractMakeupState.FenveBexLayer lipstickLayer = editState.getBlendState();
                    lipstickLayer.setColors(c);
                    lipstickLayer.setIntensity(c.get(0).getIntensity());
                    lipstickLayer.setGloss(templateInfo.getGloss());
                    lipstickLayer.setShimmer(new AbstractMakeupState.ShimmerParams(templateInfo.getShimmerColorInt(), templateInfo.getShimmerIntensity(), templateInfo.getShimmerDensity(), templateInfo.getShimmerGranularity()));
                    // Set again so the edit state holds the layer with the saved values.
                    editState.setLipStick(lipstickLayer);
                }

                return editState;
            }

            // Stores the current colors as custom colors unless already stored.
            void saveCustomColor() {
                // The live lipstick layer supplies the palette, pattern, colors and intensity to
                // store.
                AbstractMakeupState.FenveBexLayer data = MakeupStateFactory.createLipStick();
                // Only the first custom save for a palette is kept. Later calls leave
                // the stored entry alone.
                if (!ColorPaletteHolder.getInstance().hasPalette(data.getPaletteGuid(), SkuItems.SkuItem.DEFAULT.getGuid())) {
                    List<YMKPrimitiveData.MakeupColor> makeupColor = data.getColors();
                    // Each color takes the layer's single intensity before storing, so a layer at
                    // intensity 70 stores every color at 70.
                    for ( YMKPrimitiveData.MakeupColor brush : makeupColor) {
                        brush.setIntensity(data.getIntensity());
                    }

                    final ColorPaletteHolder.Palette cur =
                            new ColorPaletteHolder.Palette.PaletteBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setMajorId(data.getPaletteGuid())
                            .setMinorId(data.getPatternGuid())
                            .setColors(makeupColor)
                            .setType(getCurrentTemplate())
                            .build();
                    ColorPaletteHolder.getInstance().savePalette(data.getPaletteGuid(), SkuItems.SkuItem.DEFAULT.getGuid(), cur);
                }
            }


            @Override
            public Completable onColorAdjusted(int brushIndex,
                                           int type, int color1, int color2, int color3, int holographic_brush_type, int translation) {
                // Without both a pattern and a palette guid on the live layer there is nothing to
                // key the options by, so the call completes without saving.
                final AbstractMakeupState.FenveBexLayer data = MakeupStateFactory.createLipStick();
                if (TextUtils.isEmpty(data.getPatternGuid()) || TextUtils.isEmpty(data.getPaletteGuid())) {
                    return Completable.complete();
                }

                // Options built from the adjuster's values are saved asynchronously, then the
                // holographic refresh runs on the main thread.
                return PanelDataCenter.savePatternOptionsAsync(data.getPatternGuid()
                        , data.getPaletteGuid(), createTemplate(brushIndex, type, color1, color2, color3, holographic_brush_type, translation))
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(Completable.fromRunnable((Runnable) new Runnable() {
                            @Override
                            public void run() {
                                refreshHolographic(data);

                            }
                        }));
            }

            private void refreshHolographic(AbstractMakeupState.FenveBexLayer data) {
                // The palette row is redrawn only when the live pattern is the holographic type.
                if (YMKPrimitiveData.LipstickType.fromString(data.getPatternGuid()) == YMKPrimitiveData.LipstickType.HOLOGRAPHIC) {
                    paletteAdapter.refreshItem(data.getPaletteGuid());
                }
            }
            private PatternPaletteInfo.Options createTemplate(int brushIndex, int type, int color1, int color2,
                                                    int color3, int holographic_brush_type, int translation) {
                return AbstractMakeupState.FenveBexLayer.buildOptions(brushIndex, type, color1, color2, color3, holographic_brush_type, translation);
            }

            @Override
            public Completable updatePattern(ColorPickerAdjuster.ColorPattern itemData) {
                return applyPattern(itemData.id);
            }

            private Completable applyPattern(String patternGUID) {
                AbstractMakeupState.FenveBexLayer data = MakeupStateFactory.createLipStick();
                if (TextUtils.isEmpty(data.getPatternGuid()) || TextUtils.isEmpty(data.getPaletteGuid())) {
                    return Completable.complete();
                }

                // The new pattern is stored for the live pattern and palette, patterns are re-read
                // from skuPanel and loaded into itemAdapter, then the matching pattern is selected
                // on the main thread.
                return PanelDataCenter.updatePattern(data.getPatternGuid(), data.getPaletteGuid(), patternGUID)
                        .andThen(Single.fromCallable((Callable<List>) () -> loadPatterns())
                                .flatMap((Function) ((Function<List, SingleSource>) list -> updatePatternItems(list))))
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable(list -> selectPattern(patternGUID, (List) list));

            }

            private SingleSource updatePatternItems(List data) throws Exception {
                return itemAdapter.loadPatterns(data);
            }

            private List loadPatterns() throws Exception {
                return skuPanel.getPatterns();
            }

            private CompletableSource selectPattern(String patternGUID, List data) throws Exception {
                // If the pattern guid is not in the list, skuPanel keeps its current pattern.
                int position = itemAdapter.indexOfProductId(patternGUID);
                if (itemAdapter.isValidPosition(position)) {
                    SkuUnit.PatternHolder skuItem = itemAdapter.getItem(position).getPattern();
                    skuPanel.setCurrentPattern(skuItem);
                }

                return Completable.complete();
            }

            // The picker tells its opening (VISIBLE) and closing (GONE) through selectSwatch.
            @Override
            public void selectSwatch(int visibility) {
                // Opening first stores the live colors as custom colors, if none are stored yet;
                // closing restarts the base class's picker flow.
                if (visibility == View.VISIBLE) {
                    onSaveCustomColor();
                } else {
                    onClose();
                }
            }

            private void onSaveCustomColor() {
                saveCustomColor();
            }

            @Override
            public void refresh() {
                paletteAdapter.refreshItems();
            }

            @Override
            public void resetAdjustment() {
                // Restores the saved custom colors and options; with none saved, or an empty color
                // list, nothing changes.
                SkuItems.SkuColorItem colorData = getPaletteAdapter().getSelectedItem().getSkuColorItem();
                SkuUnit.PatternHolder itemData = itemAdapter.getSelectedItem().getPattern();
                AbstractMakeupState.FenveBexLayer data = buildEditState().getBlendState();

                if (data == null || CollectionUtils.isCollectionEmpty(data.getColors())) {
                    return;
                }

                final List<YMKPrimitiveData.MakeupColor> makeupCityInfos = data.getColors();
                PatternPaletteInfo.Options templateInfo = data.toPatternOptions();

                // The picker shows the saved colors, all at the first color's intensity, before
                // the save chain starts.
                setPickerColors(makeupCityInfos, makeupCityInfos.get(0).getIntensity());

                // The busy session is closed in doFinally, so it ends on success and on error.
                final BusySession busy = getExclusiveUnit();

                // Removes the pair onConfirm recorded, marking the selection as no longer
                // confirmed.
                ColorSelectionCache.getInstance().removeItem(colorData.getSkuGuid(), colorData.getGuid());
                // Order: picker colors go into the palette and are saved, the saved options are
                // written for the selected pattern and color, then the saved pattern is applied;
                // only after all three does the preview refresh. A failure is logged and nothing
                // else runs.
                addDisposable(applyPickerColors().andThen(PanelDataCenter.savePatternOptionsAsync(itemData.getGuid(), colorData.getGuid(), templateInfo))
                        .andThen(applyPattern(data.getPatternGuid()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(busy::close)
                        .subscribe(() -> setMakeupColors(makeupCityInfos),
                                throwable -> Log.e("CameraLipstickPanel", "[onReset] failed.", throwable)));
            }

            @Override
            public void showSwatches() {
                // Applies the saved custom look; with none saved it returns before pendingData is
                // touched, so undo has nothing to restore.
                AbstractMakeupState.FenveBexLayer data = buildEditState().getBlendState();
                if (data == null) {
                    return;
                }

                // Saved before applying, so undo can restore the live look.
                pendingData.set(MakeupStateFactory.createLipStick());

                trackApplyFuture(applyData(data));
            }

            @Override
            public void undo() {
                // getAndSet(null) hands the captured state to the first undo only; later undos
                // find null and apply nothing.
                AbstractMakeupState.FenveBexLayer data = pendingData.getAndSet(null);
                if (data != null) {
                    trackApplyFuture(applyData(data));
                }
            }

            private void onClose() {
                startColorPickerFlow();
            }

            private ListenableFuture<ApplyEffectCtrl.Applier> applyData(AbstractMakeupState.MakeupLayer data) {
                // Null colors fail the future; an empty list would reach get(0) below.
                List<YMKPrimitiveData.MakeupColor> listCopy = data.getColors();
                if (listCopy == null) {
                    hideProductInfo();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                // The picker is refreshed for the data being applied before the effect is
                // submitted.
                updateColorPicker(data.getPatternGuid(), data.getPaletteGuid(), listCopy, listCopy.get(0).getIntensity());

                ApplyEffectCtrl.EffectConfig params = new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setPaletteId(data.getPaletteGuid())
                        .setPatternId(data.getPatternGuid())
                        .build();

                ApplyEffectCtrl.EffectBuilder builder = cameraController.getApplyEffectCtrl().createEffect(getBeautyMode())
                        .setPatternId(data.getPatternGuid())
                        .setPaletteId(data.getPaletteGuid())
                        .setColors(listCopy)
                        .setPayload(PanelDataCenter.createEffectSetting(params, taskManager));

                // Patterns go into the first setting before build(), as in runSkuDownload.
                PanelDataCenter.applyMakeupPatterns(getBeautyMode(), builder.getSetting(0), taskManager);

                ApplyEffectCtrl.Applier task = builder.build();

                // Unlike runSkuDownload, no picker callback is attached; callers pass the future
                // to trackApplyFuture.
                ListenableFuture<ApplyEffectCtrl.Applier> future = cameraController.getCameraController().submit(task);

                return future;
            }
        });

        // Initialized only after the actions are set, so early picker events reach this handler.
        colorPickerUnit.initialize();
    }

    private PatternPaletteInfo.Options getCurrentTemplate() {
        // Options come from the pattern and palette selected in skuPanel, not from the adapters.
        return queryTemplate(skuPanel.getSelectedPattern().getGuid(), skuPanel.getSelectedPalette().getGuid());
    }

    private static PatternPaletteInfo.Options queryTemplate(String item, String color) {
        return PanelDataCenter.getPatternPaletteOptions(item, color);
    }

    /**
     * Order: colors, then the pattern list with its selected index, then that pair's saved type
     * options.
     */
    private void updateColorPicker(final String patternGUID, final String colorGUID, List<YMKPrimitiveData.MakeupColor> listCopy, int color) {
        setPickerColors(listCopy, color);
        setPickerPatterns(patternGUID);
        setPickerTemplate(patternGUID, colorGUID);
    }

    /**
     * The intensity is set on each passed color object in place, so the caller's list is changed
     * too; an empty or null list only disables apply.
     */
    private void setPickerColors(List<YMKPrimitiveData.MakeupColor> data, int color) {
        if (!CollectionUtils.isCollectionEmpty(data)) {
            for (YMKPrimitiveData.MakeupColor brush: data) {
                brush.setIntensity(color);
            }
            colorPickerUnit.setColors(data);
            colorPickerUnit.setApplyEnabled(true);
        } else {
            colorPickerUnit.setApplyEnabled(false);
        }
    }

    private void setPickerPatterns(String patternGUID) {

        final List<ColorPickerAdjuster.ColorPattern> patternConfigs = new LinkedList<>();
        int startIndex = -1;
        // Every lipstick type except NONE becomes an entry; startIndex is the position in this
        // list, so a match on the third entry added gives 2.
        for (YMKPrimitiveData.LipstickType p: YMKPrimitiveData.LipstickType.values()) {
            if (YMKPrimitiveData.LipstickType.NONE != p) {
                if (p.getValue().equals(patternGUID)) {
                    startIndex = patternConfigs.size();
                }
                patternConfigs.add(new ColorPickerAdjuster.ColorPattern(p.getValue(), Globals.getInstance().getString(PanelDataCenter.getLipstickPatternNameRes(p)), p.isSparkleAdjustable(), p.isShineAdjustable()));
            }
        }

        // Unknown pattern: add a placeholder entry and select it.
        if (startIndex == -1) {
            startIndex = patternConfigs.size();
            // The placeholder has neither sparkle nor shine adjustment, so the picker offers
            // neither for an unknown pattern.
            patternConfigs.add(new ColorPickerAdjuster.ColorPattern("undefined", "undefined",
                    false, false));
        }

        colorPickerUnit.setPatterns(patternConfigs, startIndex);
    }

    private void setPickerTemplate(final String patternGUID, final String colorGUID) {

        final PatternPaletteInfo.Options templateInfo = queryTemplate(patternGUID, colorGUID);

        colorPickerUnit.applyPaletteOptions(templateInfo);
    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata data) {
        colorPickerUnit.setSkuId(data.getGuid());
    }

    @Override
    void updateAdvancedViews() {
        // Both the advanced layout and the category button follow whether a built-in item is
        // selected.
        updateAdvancedLayout(skuPanel.isBuiltinSelected());
        showCategoryButton(skuPanel.isBuiltinSelected());
    }

    private void showCategoryButton(boolean forAdv) {
        findViewByIdTyped(R.id.makeupCamLipstickCategory).setVisibility(forAdv ? View.VISIBLE : View.GONE);

        topCircle = findViewByIdTyped(R.id.topCircle);
        bottomCircle = findViewByIdTyped(R.id.bottomCircle);

        // The hint plays only when the button is visible.
        if (forAdv && shouldShowCategoryHint()) {
            playCategoryHint();
        }
    }

    private static boolean shouldShowCategoryHint() {
        // The hint is shown while the category isn't marked used and the count is 0, 1 or 2.
        return !PreferenceHelper.isLipstickCategoryUsed()
                && PreferenceHelper.getLipstickCategoryHintCount() < 3L;
    }

    /**
     * Both tracks start together after 500 ms; the top one runs 167+167+668+668 = 1670 ms, the
     * bottom one 334+4×167 = 1002 ms.
     */
    private static class AnimHelper {

        static Animator create(View top, View bottom) {
            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.setStartDelay(500L);
            animatorSet.playTogether(
                    createTopAnimator(top),
                    createBottomAnimator(bottom)
            );

            return animatorSet;
        }

        private static Animator createTopAnimator(View top) {
            AnimatorSet animatorSet = new AnimatorSet();

            // The top circle fades in while shrinking to 0.65, grows to 0.75, holds, then fades
            // out at that size.
            Animator s1 = together(167L,
                    alpha(top, .05f, .6f),
                    scaleX(top, 1, .65f),
                    scaleY(top, 1, .65f)
            );

            Animator s2 = together(167L,
                    alpha(top, .6f, .8f),
                    scaleX(top, .65f, .75f),
                    scaleY(top, .65f, .75f)
            );

            Animator s3 = together(668L,
                    alpha(top, .8f, .8f),
                    scaleX(top, .75f, .75f),
                    scaleY(top, .75f, .75f)
            );

            Animator s4 = together(668L,
                    alpha(top, .8f, 0)
            );

            animatorSet.playSequentially(s1, s2, s3, s4);

            return animatorSet;
        }

        private static Animator createBottomAnimator(View bottom) {
            AnimatorSet animatorSet = new AnimatorSet();

            // The bottom circle grows from nothing to 1.25 while fading in and then out, giving a
            // ripple.
            Animator s1 = together(334L,
                    alpha(bottom, 0, .3f),
                    scaleX(bottom, 0, .4f),
                    scaleY(bottom, 0, .4f)
            );

            Animator s2 = together(167L,
                    alpha(bottom, .3f, .6f),
                    scaleX(bottom, .4f, .95f),
                    scaleY(bottom, .4f, .95f)
            );

            Animator s3 = together(167L, alpha(bottom, .6f, .4f));

            Animator s4 = together(167L,
                    alpha(bottom, .4f, .2f),
                    scaleX(bottom, .95f, 1.25f),
                    scaleY(bottom, .95f, 1.25f)
            );

            Animator s5 = together(167L, alpha(bottom, .2f, 0));

            animatorSet.playSequentially(s1, s2, s3, s4, s5);

            return animatorSet;
        }

        /**
         * The duration is set on the set, so each child animator runs for that time in parallel.
         */
        private static Animator together(long duration, Animator ... animations) {
            AnimatorSet set = new AnimatorSet();
            set.setDuration(duration);
            set.playTogether(animations);
            return set;
        }

        private static Animator alpha(View view, float from, float to) {
            return ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        }

        private static Animator scaleX(View view, float from, float to) {
            return ObjectAnimator.ofFloat(view, View.SCALE_X, from, to);
        }

        private static Animator scaleY(View view, float from, float to) {
            return ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to);
        }
    }

    private Animator showAnimator;

    private void playCategoryHint() {
        // Built once and reused; it stays bound to the circle views passed on this first call.
        if (showAnimator == null) {
            showAnimator = AnimHelper.create(topCircle, bottomCircle);
        }

        showCircles();
        // Alpha is zeroed so the circles stay hidden during the 500 ms start delay.
        setCircleAlpha(0);
        showAnimator.start();
        // Each play raises the stored count that shouldShowCategoryHint checks.
        PreferenceHelper.increaseLipstickCategoryHintCount();
    }

    private void setCircleAlpha(float alpha) {
        topCircle.setAlpha(alpha);
        bottomCircle.setAlpha(alpha);
    }

    private void showCircles() {
        topCircle.setVisibility(View.VISIBLE);
        bottomCircle.setVisibility(View.VISIBLE);
    }

    @Override
    protected CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean adv) {
        return new CameraPatternAdapter.LipstickPatternAdapter(this, recyclerView, adv);
    }

    @SuppressWarnings("unchecked")
    @Override
    public CameraPaletteAdapter getPaletteAdapter() {
        return paletteAdapter;
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean teachingMode) {
        // Teaching mode is passed through to the adapter; the field keeps the instance for the
        // other methods.
        paletteAdapter = new CameraPaletteAdapter.LipstickPaletteAdapter(getActivity(), teachingMode);
        return paletteAdapter;
    }

    @Override
    public void onPanelReady() {
        super.onPanelReady();
        // After the base setup, the category is derived from the selected palette so the list and
        // label match it.
        setCategoryByPalette();
    }

    /**
     * Loads the lists: the palette and pattern adapters, whose taps are onPaletteClick and onPatternClick (the
     * overrides the base calls), the SKU unit's patterns with the default one selected, then the
     * palettes of the category; when asked to apply, the selected palette (the SKU item the camera was opened on, or
     * the live camera's own) is applied.
     */
    @Override
    public Completable createPanelAction(boolean needToApply) {
        // Taps in both lists are routed to onPaletteClick and onPatternClick, which also refresh
        // the texture.
        if (paletteAdapter == null) {
            createPaletteAdapter(isVideoMode()).setSelectFilterForAll(holder -> {
                onPaletteClick(holder.getItemPosition());
                return true;
            });
            itemAdapter = createPatternAdapter(getPatternRecyclerView(), isVideoMode());
            itemAdapter.setSelectFilterForAll(holder -> {
                onPatternClick(holder.getItemPosition());
                return true;
            });
        }
        // Patterns are read and loaded off the main thread; the list is attached and filled on the
        // main thread afterwards.
        return Single.fromCallable(skuPanel::getPatterns)
                .subscribeOn(AppSchedulers.WORKER)
                .flatMap(itemAdapter::loadPatterns)
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement()
                .andThen(Completable.fromRunnable(() -> {
                    // Patterns are attached and the default selected before palettes are built, so
                    // updatePaletteTexture and the palette list see the chosen pattern.
                    getPatternRecyclerView().setAdapter(itemAdapter);
                    selectDefaultItem();
                    refreshPatterns(false);
                    initPaletteRecyclerView();
                    // The preview is applied only when asked and when the palette selection is
                    // valid.
                    if (needToApply && paletteAdapter.isSelectionValid()) {
                        updatePreview();
                    }
                }));
    }

    void initPaletteRecyclerView() {
        DebugTrace.TraceSection initPalette = DebugTrace.begin("CameraLipstickPanel", "initPaletteRecyclerView");

        // The list is reset and cleared before the category's palettes replace it.
        resetPaletteRecyclerView();
        paletteAdapter.clear();

        DebugTrace.TraceSection getPalettes = DebugTrace.begin("CameraLipstickPanel", "getPalettes");
        // For OMBRE this asks for two-color palettes in the ombre style.
        List<SkuUnit.PaletteHolder> colors = skuPanel.getPalettes(getCategoryColorCount(), category.style);
        getPalettes.close();

        DebugTrace.TraceSection setPalettes = DebugTrace.begin("CameraLipstickPanel", "setPalettes");
        paletteAdapter.setPalettes(colors);
        setPalettes.close();

        getColorRecyclerView().setAdapter(paletteAdapter);
        // The selection is restored before scrolling, since scrolling reads the selected position.
        restorePaletteSelection();
        scrollToSelectedPalette();

        initPalette.close();
    }

    // Scrolls the palette list to the selected palette.
    private void scrollToSelectedPalette() {
        int position = paletteAdapter.getSelectedPosition();
        if (position >= 0) {
            getColorRecyclerView().scrollToPosition(position);
        }
    }

    @Override
    protected int getPaletteIndex() {
        CameraPaletteAdapter adapter = getPaletteAdapter();

        // Teaching mode finds the palette the live settings hold for lipstick; otherwise
        // single-color palettes are matched by holder and multi-color ones by guid.
        if (useTeachingModeBaDefaultItemRule()) {
            DebugTrace.TraceSection indexOf = DebugTrace.begin("CameraLipstickPanel", "indexOf::useTeachingModeBaDefaultItemRule()");
            int index = adapter.indexOf(LiveSettingCtrl.getInstance().getFileFor(getBeautyMode()));
            indexOf.close();
            return index;
        } else {
            if (skuPanel.getSelectedPalette().getPalette().getColorCount() < 2) {
                DebugTrace.TraceSection indexOf = DebugTrace.begin("CameraLipstickPanel", "indexOf::ColorCount() < 2");
                int index = adapter.indexOf(skuPanel.getSelectedPalette());
                indexOf.close();

                return index;
            }

            DebugTrace.TraceSection indexOf = DebugTrace.begin("CameraLipstickPanel", "indexOf");
            int index = adapter.indexOf(skuPanel.getSelectedPalette().getGuid());
            indexOf.close();
            return index;
        }
    }

    private void setCategoryByPalette() {
        // The iterator is synced so the next click advances from this category; for TWO_COLORS it
        // is drained up to TWO_COLORS and the next click gives ONE_COLOR.
        setCategory(categoryOf(skuPanel.getSelectedPalette().getSkuItem()));
        syncCategoryIterator();
        setCategoryText(category.stringId);
    }

    private Category categoryOf(final SkuItems.SkuColorItem colorItem) {

        // A count of 0 or 1 counts as one color.
        if (((YMKPrimitiveData.Palette) colorItem.getPrimitive()).getColorCount() <= 1) {
            return Category.ONE_COLOR;
        }

        YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getLipstickStyle(colorItem.getGuid());

        // Only an upper and lower style maps to two colors; a missing style or any other style
        // with two or more colors is ombre.
        if (style != null && style.getStyle() == YMKPrimitiveData.LipstickStyle.Style.UPPER_LOWER) {
            return Category.TWO_COLORS;
        }

        return Category.OMBRE;
    }

    private void setCategory(Category category) {
        this.category = category;
    }

    // Advances the cycling iterator until it points past the current category.
    private void syncCategoryIterator() {
        while (category != categoryIterator.next());
    }

    private int getCategoryColorCount() {
        // Used as the color-count filter when palettes are loaded.
        return category.colorCount;
    }

    private void setCategoryText(final int stringId) {
        final TextView text = (TextView) findViewByIdTyped(R.id.makeupCamLipstickCategoryText);
        text.setText(Globals.getInstance().getString(stringId));
    }

    @Override
    protected void refreshPalettes(boolean paletteByPattern) {
        // Only a built-in selection re-derives the category before the base refresh.
        if (skuPanel.isBuiltinSelected()) {
            DebugTrace.TraceSection setCategory = DebugTrace.begin("CameraLipstickPanel", "setCategoryByPalette");
            setCategoryByPalette();
            setCategory.close();
        }

        super.refreshPalettes(paletteByPattern);
    }

    @Override
    protected void refreshPatterns(boolean update) {
        super.refreshPatterns(update);

        DebugTrace.TraceSection updateKLSTexture = DebugTrace.begin("CameraLipstickPanel", "updatePaletteTexture");
        // Runs after the base refresh so the texture follows the pattern it left selected.
        updatePaletteTexture();
        updateKLSTexture.close();
    }

    @Override
    public void onPatternClick(int index) {
        log("onPatternClick position: " + index);

        super.onPatternClick(index);

        // The texture is updated after the base handled the pattern tap, so it reflects the new
        // pattern.
        updatePaletteTexture();

    }

    @Override
    public void onPaletteClick(int index) {
        log("onPaletteClick position: " + index);

        super.onPaletteClick(index);

        // Updated after the palette tap so the new palette rows get the current pattern texture.
        updatePaletteTexture();
    }

    @Override
    void selectDefaultItem() {
        SkuItems.SkuColorItem skuColorItem = skuPanel.getSelectedPalette().getSkuItem();
        // For a non-built-in palette with pattern ids in the database (any source), the base
        // default applies; otherwise the pattern matching currentType, else skuPanel's default.
        if (!skuPanel.isBuiltinSelected()
                && !CollectionUtils.isCollectionEmpty(PatternPaletteInfoDao.getPatternIdsBySource(AppContext.getDatabase(),
                ((YMKPrimitiveData.Palette) skuColorItem.getPrimitive()).getGuid(), (YMKPrimitiveData.SourceType) null))) {
            super.selectDefaultItem();
        } else {
            int position = itemAdapter.indexOfProductId(currentType.getValue());
            skuPanel.setCurrentPattern(position != -1 ? itemAdapter.getItem(position).getPattern() : skuPanel.getDefaultPattern());
        }
    }

    void updatePaletteTexture() {
        // With no selected pattern the default type is used; a missing texture passes a null
        // bitmap and the pattern guid becomes an empty string.
        currentType = itemAdapter.hasSelection() ? YMKPrimitiveData.LipstickType.fromString(itemAdapter.getSelectedItem().getGuid()) : defaultType;
        BitmapDrawable texture = DrawableCache.forActivity(getActivity()).getDrawable(currentType.getTexturePath());
        paletteAdapter.setPatternTexture(texture != null ? texture.getBitmap() : null, itemAdapter.hasSelection() ? itemAdapter.getSelectedItem().getGuid() : "");
    }

    @Override
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        // Returns the live lipstick layer from MakeupStateFactory.
        return MakeupStateFactory.createLipStick();
    }

    @Override
    public void reset() {
        super.reset();

        // After the base reset the type returns to gloss and the palette texture follows it.
        currentType = defaultType;
        updatePaletteTexture();
    }

    // The lipstick trial's remaining free exports, handed in by CameraCtrl before a capture.
    private int freeExportCount;

    public void setFreeExportCount(int freeExportCount) {
        this.freeExportCount = freeExportCount;
    }

    @Override
    public SkuPanel.EventListener getSkuEventListener() {
        return skuEventListener;
    }

    @Override
    protected void disableColorPicker() {
        colorPickerUnit.setApplyEnabled(false);
    }

    @Override
    protected void refreshColorPicker() {
        final List<YMKPrimitiveData.MakeupColor> makeupBrush;
        // Colors are resolved as in runSkuDownload, so picker and camera agree.
        if (FeatureConfig.FeatureFlags.isPerFaceColorEnabled()) {
            makeupBrush = LiveBaseFragment.applySkuColors(skuPanel, getBeautyMode(), paletteAdapter);
        } else {
            makeupBrush = LiveBaseFragment.resolveMakeupColors(skuPanel, getBeautyMode(), paletteAdapter);
        }
        // An empty list only disables apply in setPickerColors, so its intensity is unused.
        setPickerColors(makeupBrush, CollectionUtils.isCollectionEmpty(makeupBrush) ? 0 : makeupBrush.get(0).getIntensity());
    }

    /** Takes the lipstick off the camera's makeup. */
    public static void clearEffect(CameraCtrl cameraCtrl) {
        CameraBasePanel.clearMode(cameraCtrl, BeautyMode.LIP_STICK);
    }

    /** Takes the lip art off the camera's makeup. */
    public static void clearFenveBex(CameraCtrl cameraCtrl) {
        CameraBasePanel.clearMode(cameraCtrl, BeautyMode.LIP_ART);
    }
}
