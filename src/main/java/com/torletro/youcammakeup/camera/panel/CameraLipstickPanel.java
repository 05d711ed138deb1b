package com.torletro.youcammakeup.camera.panel;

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
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.FeatureEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.template.YmkTemplate;
import com.torletro.youcammakeup.database.ymk.template.YmkTemplateQuery;
import com.torletro.youcammakeup.debug.DebugTrace;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusyIndicator;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.utility.ErrorMessageHelper;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.widgetpool.common.palette.PaletteItem;
import com.torletro.youcammakeup.widgetpool.common.pattern.PatternItem;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveEditStates;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerAdjuster;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerHost;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.utility.AccessChecker;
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
import io.reactivex.functions.Function;
import io.reactivex.SingleSource;

public final class CameraLipstickPanel extends CameraBasePanel {

    private final YMKPrimitiveData.LipstickType defaultType = YMKPrimitiveData.LipstickType.GLOSS;

    YMKPrimitiveData.LipstickType currentType = defaultType;

    /**
     * colorCount is how many colors a palette must have to be listed under the category. style
     * selects among palettes that have that count, since OMBRE and TWO_COLORS both use two colors.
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

    CameraPaletteAdapter.LipstickPaletteAdapter paletteAdapter;
    private View topCircle;
    private View bottomCircle;
    private ColorPickerUnit colorPickerUnit;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.LIP_STICK;
    }

    @Override
    public int getLayoutId() {
        if (cameraController.isVideoMode() || VideoConsultationUtility.isEnabled()) {
            return R.layout.panel_unit_live_2gridview_video_lipstick;
        }
        return R.layout.panel_unit_live_2gridview_camera_lipstick;
    }

    @Override
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        final String colorKey = ((PaletteItem) paletteAdapter.getSelectedItem()).getGuid();
        final String contourKey = ((PatternItem) itemAdapter.getSelectedItem()).getGuid();

        final List<YMKPrimitiveData.MakeupColor> listCopy;
        if (ErrorMessageHelper.settings.isApplyColorMode()) {
            listCopy = getBlendedMakeupColors(skuPanel, getBeautyMode(), paletteAdapter);
        } else {
            listCopy = getMakeupColors(skuPanel, getBeautyMode(), paletteAdapter);
        }

        // An empty or null color list cannot be applied. The panel is hidden and a failed future
        // is returned, so callers see an error instead of an exception later at listCopy.get(0).
        if (CollectionUtils.isEmpty(listCopy)) {
            hideAll();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }

        ApplyEffectCtrl.Params params = new ApplyEffectCtrl.Params.Builder()
                .setBeautyMode(getBeautyMode())
                .setPaletteGuid(colorKey)
                .setPatternGuid(contourKey)
                .build();

        ApplyEffectCtrl.EffectBuilder builder = cameraController.getApplyEffectCtrl().createEffect(getBeautyMode())
                .setPatternId(contourKey)
                .setPaletteId(colorKey)
                .setColors(listCopy)
                .setEffectSetting(effectSettings.getSetting())
                .setEffectParams(PanelDataCenter.toEffectParams(params));

        // Saves the first color setting before the task is submitted, so the stored setting
        // matches what is being applied even if the task fails.
        PanelDataCenter.saveColorSetting(getBeautyMode(), builder.getSetting(0));

        ApplyEffectCtrl.Applier task = builder.build();

        ListenableFuture<ApplyEffectCtrl.Applier> settableTaskFuture = cameraController.getCameraController().submit(task);

        Futures2.addCallback(settableTaskFuture, new ResultCallback<ApplyEffectCtrl.Applier>() {
            @Override
            public void onComplete() {
                // The picker is refreshed from the applied colors only while it is closed. This
                // stops the picker from overwriting edits the user is making in it.
                if (!colorPickerUnit.isShowing()) {
                    // The first color's intensity is copied to every color in the list by
                    // setPickerColors. So a list of [40, 70] becomes [40, 40].
                    updateColorPicker(contourKey, colorKey, listCopy, listCopy.get(0).getIntensity());
                }
            }
        }, CallingThread.MAIN);


        return settableTaskFuture;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindCategoryClick();
        setupColorPicker();
    }

    private void bindCategoryClick() {
        findViewByIdTyped(R.id.makeupCamLipstickCategory).
                setOnClickListener(AccessChecker.guard(AccessChecker.forActivity(getActivity()), ClickTrackers.wrap(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        PreferenceHelper.setLipstickCategoryUsed(true);
                        setCategory(categoryIterator.next());
                        setCategoryText(category.stringId);
                        initPaletteRecyclerView();
                    }
                })));
    }

    /**
     * Cycles endlessly through ONE_COLOR, OMBRE, TWO_COLORS, so next() never runs out. Each click
     * on the category button takes the next entry, wrapping back to ONE_COLOR after TWO_COLORS.
     */
    final Iterator<Category> categoryIterator = Iterables.cycle(Category.ONE_COLOR, Category.OMBRE, Category.TWO_COLORS).iterator();
    /**
     * Takes the first element, so the iterator now points past ONE_COLOR. The next click yields
     * OMBRE unless syncCategoryIterator realigns it.
     */
    Category category = categoryIterator.next();

    SkuPanel.SkuEventListener skuEventListener = new DefaultSkuEventListener() {
        @Override
        public void onRetry() {
            new FeatureEvent(YMKFeatures.EventFeature.LipColor).send();
        }
    };

    private void setupColorPicker() {
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerHost.ColorPickerCallback() {

            // Holds the live state captured when "show original" starts. onHideOriginal reapplies
            // it once, and getAndSet(null) keeps a second hide from reapplying it again.
            private AtomicReference<EditState.Data> pendingData = new AtomicReference<>();

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.MakeupColor> colors) {
                reapplyEffect();
            }

            @Override
            public Completable onConfirm() {
                SkuItems.SkuColorItem colorItem = ((PaletteItem) getPaletteAdapter().getSelectedItem()).getColorItem();
                ColorSelectionCache.getInstance().addItem(colorItem.getSkuGuid(), colorItem.getGuid());
                return applyPickerColors();
            }

            // Pushes the picker's colors into the selected palette item and stores them.
            Completable applyPickerColors() {

                // Without a selection there is no item to update. The SKU update below still reads
                // the selected items.
                if (paletteAdapter.hasSelection()) {
                    ((PaletteItem) paletteAdapter.getSelectedItem()).setColors(colorPickerUnit.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelection());
                }

                return PanelDataCenter.saveMakeupColorsCompletable(
                        (YMKPrimitiveData.Palette) ((PaletteItem) getPaletteAdapter().getSelectedItem()).getColorItem().getPalette(),
                        (YMKPrimitiveData.Pattern) ((PatternItem) getPatternAdapter().getSelectedItem()).getSkuItem().getPattern(),
                        LiveSettingCtrl.getInstance().getVersion(),
                        getBeautyMode()
                );
            }

            // Builds the edit state from the custom colors saved for the selected palette.
            EditState buildEditState() {
                YMKPrimitiveData.Palette d = (YMKPrimitiveData.Palette) ((PaletteItem) getPaletteAdapter().getSelectedItem()).getColorItem().getPalette();

                ColorPaletteHolder.Palette cur = ColorPaletteHolder.getInstance().getPalette(d.getGuid());

                // Without custom colors saved for this palette, an empty EditState is returned,
                // whose data callers check for null.
                if (cur == null) {
                    return new EditState();
                }

                EditState editState = LiveEditStates.getEditState();

                // Falls back to the current live data when the shared edit state has none yet, so
                // data1 below is not null.
                editState.setData(editState.getData() != null ? editState.getData() : LiveEditStates.getCurrentData());

                List<YMKPrimitiveData.MakeupColor> c = cur.getColors();
                if (!CollectionUtils.isEmpty(c)) {
                    YmkTemplate.TemplateInfo templateInfo = cur.getTemplate();
                    EditState.Data data1 = editState.getData();
                    data1.setColors(c);
                    // The first color's intensity stands for the whole list; the picker applies
                    // one intensity to all colors.
                    data1.setIntensity(c.get(0).getIntensity());
                    data1.setLevel(templateInfo.getLevel());
                    data1.setRange(new EditState.Range(templateInfo.getType(), templateInfo.getMin(), templateInfo.getMax(), templateInfo.getDefault()));
                    editState.setData(data1);
                }

                return editState;
            }

            // Stores the current colors as custom colors unless already stored.
            void saveCustomColor() {
                EditState.Data data = LiveEditStates.getCurrentData();
                // Only the first custom save for a palette/pattern pair is kept. Later calls leave
                // the stored entry alone.
                if (!ColorPaletteHolder.getInstance().hasPalette(data.getPaletteGuid(), data.getPatternGuid())) {
                    List<YMKPrimitiveData.MakeupColor> makeupColor = data.getColors();
                    // Writes the single state intensity into every color, truncated to int, before
                    // the colors are cached.
                    for ( YMKPrimitiveData.MakeupColor brush : makeupColor) {
                        brush.setIntensity((int) data.getIntensity());
                    }

                    final ColorPaletteHolder.Palette cur =
                            new ColorPaletteHolder.Palette.PaletteBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setMajorId(data.getPaletteGuid())
                            .setMinorId(data.getPatternGuid())
                            .setColors(makeupColor)
                            .setTemplate(getCurrentTemplate())
                            .build();
                    // Stored under the default SKU item's guid instead of the data's pattern guid,
                    // although the entry itself records the pattern guid.
                    ColorPaletteHolder.getInstance().savePalette(data.getPaletteGuid(), SkuItems.SkuItem.DEFAULT.getGuid(), cur);
                }
            }


            @Override
            public Completable onColorAdjusted(int brushIndex,
                                           int type, int color1, int color2, int color3, int holographic_brush_type, int translation) {
                final EditState.Data data = LiveEditStates.getCurrentData();
                // Without both guids there is no template key. The call completes at once and
                // saves nothing.
                if (TextUtils.isEmpty(data.getPatternGuid()) || TextUtils.isEmpty(data.getPaletteGuid())) {
                    return Completable.complete();
                }

                return PanelDataCenter.saveTemplate(data.getPatternGuid()
                        , data.getPaletteGuid(), createTemplate(brushIndex, type, color1, color2, color3, holographic_brush_type, translation))
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(Completable.fromRunnable((Runnable) new Runnable() {
                            @Override
                            public void run() {
                                refreshHolographic(data);

                            }
                        }));
            }

            private void refreshHolographic(EditState.Data data) {
                // Only holographic lipsticks need their palette item redrawn after a template
                // change.
                if (YMKPrimitiveData.LipstickType.fromGuid(data.getPatternGuid()) == YMKPrimitiveData.LipstickType.HOLOGRAPHIC) {
                    paletteAdapter.refreshItem(data.getPaletteGuid());
                }
            }
            private YmkTemplate.TemplateInfo createTemplate(int brushIndex, int type, int color1, int color2,
                                                    int color3, int holographic_brush_type, int translation) {
                return EditState.Data.create(brushIndex, type, color1, color2, color3, holographic_brush_type, translation);
            }

            @Override
            public Completable onPatternSelected(ColorPickerAdjuster.PatternOption itemData) {
                return applyPattern(itemData.guid);
            }

            private Completable applyPattern(String patternGUID) {
                EditState.Data data = LiveEditStates.getCurrentData();
                // Same guard as onColorAdjusted: with no pattern/palette pair there is nothing to
                // update.
                if (TextUtils.isEmpty(data.getPatternGuid()) || TextUtils.isEmpty(data.getPaletteGuid())) {
                    return Completable.complete();
                }

                // Updates the stored pattern, reloads the pattern list into the adapter, then, on
                // the main thread, selects the new pattern in the SKU panel.
                return PanelDataCenter.updatePattern(data.getPatternGuid(), data.getPaletteGuid(), patternGUID)
                        .andThen(Single.fromCallable((Callable<List>) () -> loadPatterns())
                                .flatMap((Function) ((Function<List, SingleSource>) list -> updatePatternItems(list))))
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable(list -> selectPattern(patternGUID, list));

            }

            private SingleSource updatePatternItems(List data) throws Exception {
                return itemAdapter.setItems(data);
            }

            private List loadPatterns() throws Exception {
                return queryPatterns();
            }

            private CompletableSource selectPattern(String patternGUID, List data) throws Exception {
                int position = itemAdapter.indexOf(patternGUID);
                // If the pattern is not in the reloaded list, the selection is left unchanged.
                if (itemAdapter.isValidPosition(position)) {
                    SkuItems.SkuItem skuItem = ((PatternItem) itemAdapter.getItem(position)).getSkuItem();
                    skuPanel.setSelectedItem(skuItem);
                }

                return Completable.complete();
            }

            @Override
            public void onSaveCustomColor() {
                saveCustomColor();
            }

            @Override
            public void onRefresh() {
                paletteAdapter.refresh();
            }

            @Override
            public void onReset() {
                SkuItems.SkuColorItem colorData = ((PaletteItem) getPaletteAdapter().getSelectedItem()).getColorItem();
                SkuItems.SkuItem itemData = ((PatternItem) getPatternAdapter().getSelectedItem()).getSkuItem();
                EditState.Data data = buildEditState().getData();

                // Reset needs saved custom colors. Without them, nothing is changed.
                if (data == null || CollectionUtils.isEmpty(data.getColors())) {
                    return;
                }

                final List<YMKPrimitiveData.MakeupColor> makeupCityInfos = data.getColors();
                YmkTemplate.TemplateInfo templateInfo = data.getTemplate();

                setPickerColors(makeupCityInfos, makeupCityInfos.get(0).getIntensity());

                final BusyIndicator busy = showBusyIndicator();

                ColorSelectionCache.getInstance().removeItem(colorData.getSkuGuid(), colorData.getGuid());
                // Steps run in order: write the picker colors to the SKU, restore the template,
                // then reapply the pattern. The busy indicator closes whether this succeeds or
                // fails.
                addDisposable(applyPickerColors().andThen(PanelDataCenter.saveTemplate(itemData.getGuid(), colorData.getGuid(), templateInfo))
                        .andThen(applyPattern(data.getPatternGuid()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(busy::close)
                        .subscribe(() -> onColorsChanged(makeupCityInfos),
                                throwable -> Log.e("CameraLipstickPanel", "[onReset] failed.", throwable)));
            }

            @Override
            public void onShowOriginal() {
                EditState.Data data = buildEditState().getData();
                // There is nothing to show as the original when no custom colors exist for this
                // palette.
                if (data == null) {
                    return;
                }

                // Saved before applying, so onHideOriginal can restore the live look.
                pendingData.set(LiveEditStates.getCurrentData());

                trackApply(applyData(data));
            }

            @Override
            public void onHideOriginal() {
                EditState.Data data = pendingData.getAndSet(null);
                if (data != null) {
                    trackApply(applyData(data));
                }
            }

            @Override
            public void onClose() {
                onColorPickerClosed();
            }

            private ListenableFuture<ApplyEffectCtrl.Applier> applyData(EditState.Source data) {
                List<YMKPrimitiveData.MakeupColor> listCopy = data.getColors();
                // Only null is rejected here. An empty list would fail at get(0) below.
                if (listCopy == null) {
                    hideAll();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                updateColorPicker(data.getPatternGuid(), data.getPaletteGuid(), listCopy, listCopy.get(0).getIntensity());

                ApplyEffectCtrl.Params params = new ApplyEffectCtrl.Params.Builder()
                        .setBeautyMode(getBeautyMode())
                        .setPaletteGuid(data.getPaletteGuid())
                        .setPatternGuid(data.getPatternGuid())
                        .build();

                ApplyEffectCtrl.EffectBuilder builder = cameraController.getApplyEffectCtrl().createEffect(getBeautyMode())
                        .setPatternId(data.getPatternGuid())
                        .setPaletteId(data.getPaletteGuid())
                        .setColors(listCopy)
                        .setEffectSetting(effectSettings.getSetting())
                        .setEffectParams(PanelDataCenter.toEffectParams(params));

                PanelDataCenter.saveColorSetting(getBeautyMode(), builder.getSetting(0));

                ApplyEffectCtrl.Applier task = builder.build();

                ListenableFuture<ApplyEffectCtrl.Applier> future = cameraController.getCameraController().submit(task);

                return future;
            }
        });

        colorPickerUnit.init();
    }

    private YmkTemplate.TemplateInfo getCurrentTemplate() {
        return queryTemplate(skuPanel.getSelectedPattern().getGuid(), skuPanel.getSelectedPalette().getGuid());
    }

    private static YmkTemplate.TemplateInfo queryTemplate(String item, String color) {
        return YmkTemplateQuery.getTemplateInfo(AppContext.getDatabase(), item, color);
    }

    private void updateColorPicker(final String patternGUID, final String colorGUID, List<YMKPrimitiveData.MakeupColor> listCopy, int color) {
        setPickerColors(listCopy, color);
        setPickerPatterns(patternGUID);
        setPickerTemplate(patternGUID, colorGUID);
    }

    private void setPickerColors(List<YMKPrimitiveData.MakeupColor> data, int color) {
        if (!CollectionUtils.isEmpty(data)) {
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

        final List<ColorPickerAdjuster.PatternOption> patternConfigs = new LinkedList<>();
        // -1 means the given pattern guid matched no known lipstick type.
        int startIndex = -1;
        for (YMKPrimitiveData.LipstickType p: YMKPrimitiveData.LipstickType.values()) {
            // NONE is never offered as a choice in the picker.
            if (YMKPrimitiveData.LipstickType.NONE != p) {
                if (p.getGuid().equals(patternGUID)) {
                    startIndex = patternConfigs.size();
                }
                patternConfigs.add(new ColorPickerAdjuster.PatternOption(p.getGuid(), p.getName(), p.supportsGloss(), p.supportsShimmer(), p.supportsTransparency()));
            }
        }

        // Unknown pattern: add a placeholder entry and select it.
        if (startIndex == -1) {
            startIndex = patternConfigs.size();
            patternConfigs.add(new ColorPickerAdjuster.PatternOption("undefined", "undefined",
                    false, false, false));
        }

        colorPickerUnit.setPatternOptions(patternConfigs, startIndex);
    }

    private void setPickerTemplate(final String patternGUID, final String colorGUID) {

        final YmkTemplate.TemplateInfo templateInfo = queryTemplate(patternGUID, colorGUID);

        colorPickerUnit.setTemplate(templateInfo);
    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata data) {
        colorPickerUnit.setColorSettings(data.getColorSettings());
    }

    @Override
    void updateAdvancedViews() {
        updateAdvancedLayout(skuPanel.isAdvanced());
        showCategoryButton(skuPanel.isAdvanced());
    }

    private void showCategoryButton(boolean forAdv) {
        findViewByIdTyped(R.id.makeupCamLipstickCategory).setVisibility(forAdv ? View.VISIBLE : View.GONE);

        topCircle = findViewByIdTyped(R.id.topCircle);
        bottomCircle = findViewByIdTyped(R.id.bottomCircle);

        if (forAdv && shouldShowCategoryHint()) {
            playCategoryHint();
        }
    }

    /**
     * The hint is shown at most three times, and never after the user has used the category button
     * once.
     */
    private static boolean shouldShowCategoryHint() {
        return !PreferenceHelper.isLipstickCategoryUsed()
                && PreferenceHelper.getLipstickCategoryHintCount() < 3L;
    }

    private static class AnimHelper {

        static Animator create(View top, View bottom) {
            AnimatorSet animatorSet = new AnimatorSet();

            // The top and bottom circle animations start together after 500 ms. The top one lasts
            // 167+167+668+668 = 1670 ms, and the bottom one 334+167*4 = 1002 ms.
            animatorSet.setStartDelay(500L);
            animatorSet.playTogether(
                    createTopAnimator(top),
                    createBottomAnimator(bottom)
            );

            return animatorSet;
        }

        private static Animator createTopAnimator(View top) {
            AnimatorSet animatorSet = new AnimatorSet();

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
        // The animator is built once and reused, so the circle views must stay the same between
        // calls.
        if (showAnimator == null) {
            showAnimator = AnimHelper.create(topCircle, bottomCircle);
        }

        showCircles();
        // Starting at alpha 0 keeps the circles from flashing at full opacity before the start
        // delay ends.
        setCircleAlpha(0);
        showAnimator.start();
        // Each time the hint is shown it counts toward the limit of three in
        // shouldShowCategoryHint.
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

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean teachingMode) {
        paletteAdapter = new CameraPaletteAdapter.LipstickPaletteAdapter(getActivity(), teachingMode);
        return paletteAdapter;
    }

    @Override
    public void onPanelReady() {
        super.onPanelReady();
        setCategoryByPalette();
    }

    @Override
    void initPaletteRecyclerView() {
        DebugTrace.TraceSection initPalette = DebugTrace.begin("CameraLipstickPanel", "initPaletteRecyclerView");

        // Clears the old palettes before listing only those that match the current category's
        // color count and style.
        resetPaletteRecyclerView();
        paletteAdapter.clear();

        DebugTrace.TraceSection getPalettes = DebugTrace.begin("CameraLipstickPanel", "getPalettes");
        List<SkuItems.SkuColorItem> colors = skuPanel.getPalettes(getCategoryColorCount(), category.style);
        getPalettes.close();

        DebugTrace.TraceSection setPalettes = DebugTrace.begin("CameraLipstickPanel", "setPalettes");
        paletteAdapter.setPalettes(colors);
        setPalettes.close();

        getPaletteRecyclerView().setAdapter(paletteAdapter);
        // The selection is restored after the adapter is attached, so the scroll then finds the
        // selected palette.
        restorePaletteSelection();
        scrollToSelectedPalette();

        initPalette.close();
    }

    @Override
    protected int getPaletteIndex() {
        CameraPaletteAdapter adapter = getPaletteAdapter();

        if (useTeachingModeBaDefaultItemRule()) {
            DebugTrace.TraceSection indexOf = DebugTrace.begin("CameraLipstickPanel", "indexOf::useTeachingModeBaDefaultItemRule()");
            int index = adapter.indexOf(LiveSettingCtrl.getInstance().getTeachingModePalette(getBeautyMode()));
            indexOf.close();
            return index;
        } else {
            // Single-color palettes are looked up by item. Multi-color palettes are looked up by
            // guid.
            if (((YMKPrimitiveData.Palette) skuPanel.getSelectedPalette().getPalette()).getColorCount() < 2) {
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

    /**
     * Picks the category from the selected palette and then realigns the cycling iterator. The
     * order matters: syncing before setCategory would align the iterator to the old category.
     */
    private void setCategoryByPalette() {
        setCategory(categoryOf(skuPanel.getSelectedPalette()));
        syncCategoryIterator();
        setCategoryText(category.stringId);
    }

    /**
     * A palette with at most one color is always ONE_COLOR. Otherwise a stored two-color style
     * means TWO_COLORS, and anything else, including a missing style (null), falls back to OMBRE.
     */
    private Category categoryOf(final SkuItems.SkuColorItem colorItem) {

        if (((YMKPrimitiveData.Palette) colorItem.getPalette()).getColorCount() <= 1) {
            return Category.ONE_COLOR;
        }

        YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getLipstickStyle(colorItem.getGuid());

        if (style != null && style.getStyle().isTwoColors()) {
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
        return category.colorCount;
    }

    private void setCategoryText(final int stringId) {
        final TextView text = (TextView) findViewByIdTyped(R.id.makeupCamLipstickCategoryText);
        text.setText(Globals.getInstance().getString(stringId));
    }

    @Override
    protected void refreshPalettes(boolean paletteByPattern) {
        // The category applies only in advanced mode, so it is synced from the palette before the
        // palettes are refreshed.
        if (skuPanel.isAdvanced()) {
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
        updatePaletteTexture();
        updateKLSTexture.close();
    }

    @Override
    public void onPatternClick(int index) {
        log("onPatternClick position: " + index);

        super.onPatternClick(index);

        updatePaletteTexture();

    }

    @Override
    public void onPaletteClick(int index) {
        log("onPaletteClick position: " + index);

        super.onPaletteClick(index);

        updatePaletteTexture();
    }

    @Override
    void selectDefaultItem() {
        SkuItems.SkuColorItem skuColorItem = skuPanel.getSelectedPalette();
        // In simple mode, a palette with stored templates uses the base default choice. Otherwise
        // the pattern of the current lipstick type is picked, or the default SKU item if that
        // pattern is not listed.
        if (!skuPanel.isAdvanced()
                && !CollectionUtils.isEmpty(YmkTemplateQuery.getTemplates(AppContext.getDatabase(),
                ((YMKPrimitiveData.Palette) skuColorItem.getPalette()).getGuid(), (YMKPrimitiveData.SourceType) null))) {
            super.selectDefaultItem();
        } else {
            int position = itemAdapter.indexOf(currentType.getGuid());
            skuPanel.setSelectedItem(position != -1 ? ((PatternItem) itemAdapter.getItem(position)).getSkuItem() : SkuItems.SkuItem.DEFAULT);
        }
    }

    void updatePaletteTexture() {
        // With no pattern selected, the type falls back to gloss and an empty pattern guid is
        // passed.
        currentType = itemAdapter.hasSelection() ? YMKPrimitiveData.LipstickType.fromGuid(((PatternItem) itemAdapter.getSelectedItem()).getGuid()) : defaultType;
        paletteAdapter.setPatternTexture(currentType.getTexture(), itemAdapter.hasSelection() ? ((PatternItem) itemAdapter.getSelectedItem()).getGuid() : "");
    }

    @Override
    EditState.Source getEditData() {
        return LiveEditStates.getCurrentData();
    }

    @Override
    public void reset() {
        super.reset();

        // Reverts to gloss. updatePaletteTexture then reads the selection again and may replace
        // it.
        currentType = defaultType;
        updatePaletteTexture();
    }

    @Override
    public SkuPanel.SkuEventListener getSkuEventListener() {
        return skuEventListener;
    }

    @Override
    protected void disableColorPicker() {
        colorPickerUnit.setApplyEnabled(false);
    }

    @Override
    protected void refreshColorPicker() {
        final List<YMKPrimitiveData.MakeupColor> makeupBrush;
        if (ErrorMessageHelper.settings.isPreviewColorMode()) {
            makeupBrush = getBlendedMakeupColors(skuPanel, getBeautyMode(), paletteAdapter);
        } else {
            makeupBrush = getMakeupColors(skuPanel, getBeautyMode(), paletteAdapter);
        }
        // Assumes a non-empty list. Unlike setPickerColors, get(0) throws when the list is empty.
        setPickerColors(makeupBrush, makeupBrush.get(0).getIntensity());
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
