/*
 * Hair-dye camera panel that builds a live effect from one of three sources and sends it to the
 * apply-effect controller: a single palette color, a two-color palette item, or a selected SKU-set
 * pattern. Two palettes share the screen. One is the ordinary color palette in paletteAdapter. The
 * other is the SKU-set grid, colorPaletteAdapter on multiColorGridView. Which one drives the
 * effect depends on whether the selected SKU guid equals the "SKU_SET_SKU_ID" marker. A
 * one/two-color category, kept in both currentCategory and a cycling iterator that must stay
 * aligned, decides which color items are loaded. Palette loads are Completable chains that create
 * thumbnails, sync the seek bars on the main thread and then run a follow-up, such as loading and
 * showing the SKU-set grid.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.panel;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.database.ymk.palette.PaletteTable;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditState;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.pf.ymk.template.TemplateInfo;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.unit.ExclusiveSkuSetUnit;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.SkuSetProductItemInfoUnit;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.utility.ModeUtility;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.camera.FlingGestureListener;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import color.items.ColorItemBase;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupEditStates;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.skuset.adapter.SkuSetPaletteAdapter;
import com.pf.common.rx.CompletableObservers;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.PeltaRelEffect;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.MakeupCameraManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Action;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import com.torletro.youcammakeup.camera.panel.CameraPaletteAdapter;
import com.torletro.youcammakeup.camera.panel.SkuListenerAdapter;

public class CameraHairPanel extends CameraBasePanel {
    /**
     * SKU-set grid view; assigned in initPaletteRecycler, so it is null until the first palette
     * update reaches that step.
     */
    private RecyclerView multiColorGridView;
    /**
     * Assigned in initSwitchColorButton; setSwitchButtonVisibility checks for null, so visibility
     * calls made before that are ignored.
     */
    private View switchColorButton;

    /**
     * Built lazily in initExclusiveModeUnit, and only when exclusive mode is enabled; otherwise it
     * stays null.
     */
    private ExclusiveSkuSetUnit exclusiveModeUnit;

    /**
     * Primary and secondary sliders created in initSeekBars; applyEffect copies their progress
     * into single-color intensity and shine.
     */
    protected SeekBarUnit colorSeekBar;
    protected com.torletro.youcammakeup.unit.SeekBarUnit shineSeekBar;
    /**
     * Adapter for the SKU-set grid; initPaletteRecycler replaces it with a new instance on every
     * palette update.
     */
    protected SkuSetPaletteAdapter colorPaletteAdapter;
    /**
     * Set to true each time applySkuDye picks a set or NONE.
     */
    protected boolean colorChanged;
    /**
     * Created or rebuilt in updateProductInfo; selectColorPosition and onSkuSeriesSelected call
     * update() on the current instance.
     */
    SkuSetProductItemInfoUnit productItemInfoUnit;

    /**
     * Endless ONE_COLOR, TWO_COLORS, ONE_COLOR... sequence. The rule is that the value it returned
     * last equals currentCategory, so one next() flips the category; cycleToCategory restores this
     * after a direct setCategory.
     */
    final Iterator<Category> categoryIterator = Iterables.cycle(Category.ONE_COLOR, Category.TWO_COLORS).iterator();
    /**
     * Consumes ONE_COLOR as the start, so the first category click yields TWO_COLORS.
     */
    Category currentCategory = categoryIterator.next();

    /**
     * Listener created with this panel as its owner.
     */
    SkuPanel.SkuEventListener skuListener = new SkuListenerAdapter(this);

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_DYE;
    }

    /**
     * Builds the effect parameter from the SKU-set pattern or the selected palette item and
     * returns the controller's apply future. When no palette position is selected, or single-color
     * data is missing, it calls clearEffect and returns an already-failed future holding an
     * IllegalArgumentException.
     */
    @Override
    protected ListenableFuture<ApplyEffectCtrl.Parameter> applyEffect() {
        final List<YMKPrimitiveData.MakeupColor> data = new ArrayList<>();
        // Each of these stays empty unless a branch fills it: the SKU-set path never sets
        // ymkSkuGuid, and the palette paths never set skuSetId.
        String ymkSkuGuid = "";
        String sourceId = "";
        String skuSetId = "";
        PeltaRelEffect.Builder builder = new PeltaRelEffect.Builder();

        // Marker guid: the selected SKU stands for a SKU set, so the colors come from the set's
        // pattern rather than from the palette.
        if ("SKU_SET_SKU_ID".equals(skuHelper.getSelectedSku().getGuid())) {
            final SkuSetUnit.SkuSetItem skuSet =
                    skuHelper.getSkuSetUnit().getSelectedSkuSet();
            skuSetId = skuSet.getInfo().getGuid();

            List<String> colorSkuIds = new ArrayList<>();
            // Zero defaults hold when the set is NONE, when it has no pattern, or when a metadata
            // key is absent.
            float shine = 0;
            float lineOffset = 0;
            if (skuSet != SkuSetUnit.SkuSetItem.NONE) {
                SkuSetSupportedPattern pattern = skuSet.getPattern();
                data.addAll(SkuSetUnit.getColors(pattern));
                colorSkuIds = SkuSetUnit.SkuSetItem.getColorGuids(pattern);

                if (null != pattern) {
                    sourceId = pattern.getPatternGuid();

                    String getShine = pattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_RANGE);
                    // A null value maps to "0", giving 0f; a non-numeric metadata string makes
                    // Float.valueOf throw NumberFormatException.
                    shine = Float.valueOf(getShine == null ? "0" : getShine);

                    String getLineOffset = pattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_LINE_OFFSET);
                    lineOffset = Float.valueOf(getLineOffset == null ? "0" : getLineOffset);
                }
            }

            builder.setColorInfo(PeltaRelEffect.createColorInfo(colorSkuIds, data))
                    .setOmbreLineOffset(lineOffset)
                    .setOmbreRange(shine);

        } else {
            // A selected position of -1 means nothing is selected in the palette.
            if (paletteAdapter == null || paletteAdapter.getSelectedPosition() == -1) {
                String message = paletteAdapter == null ? "palette adapter is null" : "palette adapter position is invalid (-1)";
                Log.e("CameraHairPanel", "[applyEffect] - " + message);
                clearEffect();

                return Futures.immediateFailedFuture(new IllegalArgumentException("invalid activated position"));
            } else {
                ymkSkuGuid = ((ColorItemBase.ColorItem) paletteAdapter.getSelectedItem()).getSkuGuid();
                SkuItems.SkuColorItem skuItem = ((ColorItemBase.ColorItem) paletteAdapter.getSelectedItem()).getSkuColorItem();

                // Items whose palette has exactly two colors take the weighted two-color path; any
                // other count falls to the single-color path below.
                if (((YMKPrimitiveData.ColorPalette) skuItem.getColorPalette()).getColorCount() == 2) {

                    data.addAll(skuItem.getColors());

                    // Each get() blocks the calling thread until its data-center lookup finishes.
                    YMKPrimitiveData.SkuSet skuSet = PanelDataCenter.getSkuSet(ymkSkuGuid).get();
                    List<Integer> colorSkuIds = PanelDataCenter.getColorIndices(skuSet.getGuid(), skuItem.getGuid(), skuItem.getGuid()).get();
                    PaletteTable.Entry sku = PanelDataCenter.getPaletteEntry(skuSet.getGuid(), skuItem.getGuid());

                    List<Integer> weightList = new ArrayList<>();
                    // Weights are a comma-separated integer string, e.g. "70, 30" trims to [70,
                    // 30]. Any non-integer piece makes parseInt throw NumberFormatException.
                    String[] weights = sku.getColorWeights().split(",");
                    for (String weight : weights) {
                        weightList.add(Integer.parseInt(weight.trim()));
                    }

                    float shine = skuSet.getOmbreRange();
                    float lineAdjust = skuSet.getOmbreLineOffset();
                    // A value of -1 skips the setter, leaving the builder's own setting for range
                    // or offset.
                    if (-1 != shine) {
                        builder.setOmbreRange(shine);
                    }
                    if (-1 != lineAdjust) {
                        builder.setOmbreLineOffset(lineAdjust);
                    }

                    builder.setColorInfo(PeltaRelEffect.createWeightedColorInfo(Collections.singletonList(ymkSkuGuid), colorSkuIds, weightList));
                    // Reads the per-item flag that onSwitchColorClick toggles.
                    builder.setColorSwitched(MakeupCameraManager.getInstance().isColorSwitched(skuItem.getGuid()));

                    sourceId = skuSet.getGuid();
                } else {
                    // In the single-color path, intensity and shine come from the seek bars and
                    // overwrite whatever the color data held.
                    final YMKPrimitiveData.MakeupColor colorData = getMakeupColor(skuHelper, getBeautyMode(), paletteAdapter);
                    if (null == colorData) {
                        clearEffect();
                        return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                    }

                    colorData.setIntensity(colorSeekBar.getProgress());
                    colorData.setShineIntensity(shineSeekBar.getProgress());
                    data.add(colorData);

                    builder.setColorInfo(PeltaRelEffect.createColorInfo(Collections.singletonList(ymkSkuGuid), data));
                }
            }
        }

        // The same builder feeds two results: the stored setting below and the applied parameter.
        // The paused flag mirrors liveState.
        final ApplyEffectCtrl.ParameterBuilder ctrlBuilder =
                cameraHost.getApplyEffectCtrl().newParameterBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setSkuGuid(ymkSkuGuid)
                        .setPatternGuid(sourceId)
                        .setSkuSetGuid(skuSetId)
                        .setColors(data)
                        .setPeltaRelSetting(builder.build())
                        .setPaused(liveState.isPaused());

        // The setting is stored in PanelDataCenter under HAIR_DYE before the effect is applied.
        PanelDataCenter.setEffectSetting(getBeautyMode(), ctrlBuilder.buildSetting(0));

        final ApplyEffectCtrl.Parameter ctrlData = ctrlBuilder.build();

        return cameraHost.getApplyEffectCtrl().apply(ctrlData);
    }

    @Override
    boolean isPaletteReady() {
        return paletteAdapter.isReady();
    }

    /**
     * Hair-specific adapter; registerViewTypeListeners keys its listeners on this adapter's
     * ViewType ordinals.
     */
    @Override
    protected CameraPaletteAdapter createPaletteAdapter(boolean alwaysShowBubble) {
        return new CameraPaletteAdapter.LiveHairPaletteAdapter(getActivity(), alwaysShowBubble);
    }

    @Override
    EditState.Holder getEditCenter() {
        return LiveMakeupEditStates.getPeltaRelHolder();
    }

    @Override
    public SkuPanel.SkuEventListener getSkuPanelListener() {
        return skuListener;
    }

    /**
     * The base hide also has to hide the two-color switch button.
     */
    @Override
    protected void hideSwitchButton() {
        super.hideSwitchButton();
        setSwitchButtonVisibility(View.GONE);
    }

    /**
     * Loads thumbnails with no follow-up action.
     */
    @Override
    void initColorThumbnails() {
        loadColorThumbnailsAsync(Runnables.doNothing());
    }

    /**
     * Asynchronous palette load. Thumbnail errors are logged and swallowed so the chain still
     * completes. The list is then installed on the thread where createThumbnails completed, and
     * seek bars sync on the main thread before onComplete runs.
     */
    private void loadColorThumbnailsAsync(final Runnable onComplete) {
        onThumbnailLoadStart();
        // Clearing first keeps items of the previous category out of the adapter while new
        // thumbnails are built.
        paletteAdapter.clearItems();
        // Asks the helper for items with 2 colors in the two-color category and 1 otherwise.
        final List list = skuHelper.getColorItems(isTwoColorsCategory() ? 2 : 1);

        PeltaRelPaletteAdapter.createThumbnails(list)
                .onErrorResumeNext(CameraHairPanel::handleThumbnailError)
                .andThen(Completable.fromRunnable(() -> onColorThumbnailsReady(list)))
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(PeltaRelPanel.syncSeekBars(skuHelper, colorSeekBar, shineSeekBar))
                .andThen(Completable.fromRunnable(onComplete))
                .subscribe(CompletableObservers.whenComplete(CameraHairPanel::logPaletteRecyclerViewComplete));
    }

    /**
     * Logs the failure and returns a source that completes its observer at once, turning any
     * thumbnail error into success.
     */
    private static CompletableSource handleThumbnailError(final Throwable e) throws Exception {
        Log.e("CameraHairPanel", "Something wrong when initPeltaRelColorThumbnails", e);
        // Just bypass the error.
        return CompletableObserver::onComplete;
    }

    /**
     * Installs the list, shows the category button only when two colors are supported and attaches
     * the adapter. In that case it also selects a default color, then registers click listeners
     * and signals that the palette is ready.
     */
    private void onColorThumbnailsReady(final List list) {
        Log.d("CameraHairPanel", "CameraHairPanel - initPeltaRelColorThumbnails complete.");

        paletteAdapter.setItems(list);
        setCategoryButtonVisible(skuHelper.isTwoColorSupported());
        getPaletteRecyclerView().setAdapter(paletteAdapter);

        if (skuHelper.isTwoColorSupported()) {
            selectDefaultColor();
        }

        registerViewTypeListeners();
        onPaletteReady();
    }

    private static void logPaletteRecyclerViewComplete() throws Exception {
        Log.d("CameraHairPanel", "CameraHairPanel - initPaletteRecyclerView complete.");
    }

    @Override
    void registerViewTypeListeners() {
        // COLOR and TWO_COLORS items share one listener; NONE items get the clear handler.
        paletteAdapter.setViewTypeListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.COLOR.ordinal(), oneOrTwoColorsListener);
        paletteAdapter.setViewTypeListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.TWO_COLORS.ordinal(), oneOrTwoColorsListener);
        paletteAdapter.setViewTypeListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.NONE.ordinal(), colorItem -> CameraHairPanel.this.onNoneColorEvent(colorItem));
    }

    /**
     * Returns true on every path. Pressing the already-selected item, or pressing anything while
     * capturing, changes nothing.
     */
    private boolean onNoneColorEvent(AdapterTypes.AdapterItemHolder item) {
        if (item.getItemPosition() == paletteAdapter.getSelectedPosition()) {
            return true;
        }
        if (liveState.isCapturing()) {
            return true;
        }

        // Selecting "none" hides the switch button, clears the live effect and blanks all three
        // selected guids.
        onColorSelecting();
        selectNonePosition(item.getItemPosition());
        setSwitchButtonVisibility(View.GONE);
        clearEffect();
        setSelectedGuids("", "", "");

        return true;
    }

    private final AdapterTypes.OnTriggerListener oneOrTwoColorsListener = colorItem -> onOneOrTwoColorsEvent(colorItem);

    /**
     * Returns true on every path. Out-of-range positions are only logged, and repeat presses or
     * presses during capture are ignored.
     */
    private boolean onOneOrTwoColorsEvent(AdapterTypes.AdapterItemHolder item) {
        final int pressedPos = item.getItemPosition();

        if (null == paletteAdapter || !(pressedPos < paletteAdapter.getItemCount())) {
            final String msg = paletteAdapter == null
                    ? "palette adapter is null" : "palette adapter position is: "
                    + pressedPos + ", bigger or equal than palette adapter size: "
                    + paletteAdapter.getItemCount();
            Log.e("CameraHairPanel", "[oneOrTwoColorsEventListener onTrigger] - " + msg);
            return true;
        }

        if (pressedPos == paletteAdapter.getSelectedPosition()) {
            return true;
        }

        if (liveState.isCapturing()) {
            return true;
        }

        // Only selectable positions trigger the selection and re-apply below.
        if (paletteAdapter.isSelectable(pressedPos)) {
            onColorSelecting();
            onColorPositionChanged(pressedPos);
        }

        return true;
    }

    /**
     * Needs both a helper with two-color support and the TWO_COLORS category. Without support the
     * panel counts as one-color even if currentCategory is TWO_COLORS.
     */
    boolean isTwoColorsCategory() {
        return null != skuHelper &&
                skuHelper.isTwoColorSupported() &&
                (currentCategory == Category.TWO_COLORS);
    }

    /**
     * Keeps the helper's current color when it is selectable in the new list. Otherwise it falls
     * back to position 0 when nothing is applied for HAIR_DYE and ModeUtility is active, and to
     * the adapter default in every other case. The chosen item is then written back to the helper.
     */
    void selectDefaultColor() {
        int defColorPos = paletteAdapter.indexOf(skuHelper.getSelectedColorItem());

        if (!paletteAdapter.isSelectable(defColorPos)) {
            defColorPos =
                    TextUtils.isEmpty(MakeupCameraManager.getInstance().getAppliedGuid(getBeautyMode())) &&
                            ModeUtility.isActive() ? 0 : paletteAdapter.getDefaultPosition();
            paletteAdapter.setSelectedPosition(defColorPos);
            skuHelper.setSelectedColorItem(((ColorItemBase.ColorItem) paletteAdapter.getSelectedItem()).getSkuColorItem());
        }
    }

    /**
     * Visible only when two colors are supported and the selected item's palette has exactly 2
     * colors; in all other cases it is GONE.
     */
    private void updateSwitchColorVisibility() {
        SkuItems.SkuColorItem colorItem = skuHelper.getSelectedColorItem();
        setSwitchButtonVisibility(skuHelper.isTwoColorSupported() && ((YMKPrimitiveData.ColorPalette) colorItem.getColorPalette()).getColorCount() == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Records the position, refreshes color state and the switch button, then waits for the
     * seek-bar sync before applying. applyEffect reads slider progress, so applying earlier could
     * use the previous item's values.
     */
    @Override
    public void onColorPositionChanged(final int position) {
        onPositionSet(position);
        refreshColorState();
        updateSwitchColorVisibility();

        PeltaRelPanel.syncSeekBars(skuHelper, colorSeekBar, shineSeekBar)
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        applyAndShow();
                        updateIntensityUi();
                        // A tryout event is sent only when one is pending or forced.
                        if (pendingTryoutEvent || forceTryoutEvent) {
                            reportColorEvent();
                        }
                    }
                }, ErrorHandler.DEFAULT);
    }

    /**
     * Drops any SKU-set selection before the base panel records the palette position.
     */
    @Override
    void onPositionSet(int position) {
        skuHelper.clearSkuSet();
        super.onPositionSet(position);
    }

    /**
     * Also clears the SKU set and moves the grid back to its first item when a grid adapter
     * exists.
     */
    @Override
    public void onReset() {
        super.onReset();

        if (null != skuHelper) {
            skuHelper.clearSkuSet();
        }
        if (null != colorPaletteAdapter) {
            colorPaletteAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Only horizontal flings act. They step the SKU-set grid when the marker SKU is selected and
     * the color palette otherwise, and do nothing when the adapter is missing or empty or
     * LiveMakeupCtrl is busy.
     */
    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        if (direction == FlingGestureListener.Direction.LEFT || direction == FlingGestureListener.Direction.RIGHT) {
            final boolean isFromSkuSet = null != skuHelper
                    && null != skuHelper.getSelectedSku()
                    && "SKU_SET_SKU_ID".equals(skuHelper.getSelectedSku().getGuid());

            final AdapterTypes currentAdapter
                    = isFromSkuSet ? colorPaletteAdapter : (getPaletteAdapter());
            final RecyclerView currentRecyclerView
                    = isFromSkuSet ? multiColorGridView : getPaletteRecyclerView();
            if (null == currentAdapter || currentAdapter.getItemCount() == 0 || LiveMakeupCtrl.isBusy()) {
                return;
            }
            // Unless the adapter supplies its own exclusions, position 0 is excluded, so a fling
            // never lands on the first item.
            final int pos = getFlingTargetPosition(
                    direction,
                    1,
                    currentAdapter.getItemCount(),
                    currentAdapter.hasExcludedPositions()
                            ? currentAdapter.getExcludedPositions()
                            : Collections.singleton(Integer.valueOf(0)));
            // -1 means no fling target was found.
            if (pos != -1) {
                RecyclerScrollUtils.scrollIntoView(currentRecyclerView, pos);
                if (isFromSkuSet) {
                    selectColorPosition(pos);
                } else {
                    onColorPositionChanged(pos);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both flags are set before super.onActivityCreated runs.
        setHasIntensity(true);
        setHasShine(true);

        super.onActivityCreated(savedInstanceState);

        // Enabled only when ModeUtility is inactive; onDestroy disables it under the same
        // condition, so the two calls pair up.
        if (!ModeUtility.isActive()) {
            cameraHost.getApplyEffectCtrl().getRenderSettings().setPeltaRelEnabled(true);
        }

        setupCategoryButton();
        initSeekBars();
        initSwitchColorButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!ModeUtility.isActive()) {
            cameraHost.getApplyEffectCtrl().getRenderSettings().setPeltaRelEnabled(false);
        }
    }

    /**
     * Restores slider values from the helper and re-derives the category from the selected color
     * before the switch button is refreshed.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();

        skuHelper.restoreSeekBars(colorSeekBar, shineSeekBar);
        selectCategoryForWorkingSku();
        updateSwitchColorVisibility();
    }

    @Override
    public void onPanelReady() {
        initPanel();
    }

    /**
     * stringId is the button label; colorCount holds 1 or 2.
     */
    private enum Category {
        ONE_COLOR(R.string.hair_dye_multi_color_category_one_color, 1),
        TWO_COLORS(R.string.hair_dye_multi_color_category_two_colors, 2);

        private final int stringId;
        private final int colorCount;

        Category(final int stringId, final int colorCount) {
            this.stringId = stringId;
            this.colorCount = colorCount;
        }
    }

    /**
     * Clicks are throttled and pass only while the activity access check allows them.
     */
    private void setupCategoryButton() {
        findView(R.id.makeupCamPeltaRelCategory).setOnClickListener(
                AccessChecker.guard(
                        AccessChecker.forActivity(getActivity()),
                        ClickThrottle.wrap(view -> onCategoryClick(view))));
    }

    /**
     * Flips the category by advancing the cycle, e.g. ONE_COLOR to TWO_COLORS, then reloads
     * thumbnails for the new category and reapplies the selection once they are in.
     */
    private void onCategoryClick(View view) {
        setCategory(categoryIterator.next());
        setCategoryText(currentCategory.stringId);
        loadColorThumbnailsAsync(() -> refreshCategory());
    }

    /**
     * Runs after the new list is installed, so the selected SKU index is applied against it.
     */
    private void refreshCategory() {
        onColorPositionChanged(getSelectedSkuIndex());
    }

    /**
     * Each slider reapplies the effect only for user-driven changes and sends its analytics event
     * only once sliding stops, not on every step.
     */
    private void initSeekBars() {
        colorSeekBar = new SeekBarUnit.PrimarySlider(getView()) {
            @Override
            protected void onProgressChanged(int value, boolean isHandleFromUser, boolean isSliding) {
                if (isHandleFromUser) {
                    CameraHairPanel.this.applyEffect();
                    if (!isSliding) {
                        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.COLOR_INTENSITY,
                                CameraHairPanel.this.cameraHost.getEventSkuGuid(),
                                CameraHairPanel.this.cameraHost.getEventItemGuid()
                        ).send();
                    }
                }
            }
        };
        // Starting progress of 50, the same value applySeekBarDefaults restores for an initial
        // series.
        colorSeekBar.setProgress(50);
        colorSeekBar.setTitle(R.string.beautifier_color);

        shineSeekBar = new com.torletro.youcammakeup.unit.SeekBarUnit.SecondarySlider(getView()) {
            @Override
            protected void onProgressChanged(int value, boolean isHandleFromUser, boolean isSliding) {
                if (isHandleFromUser) {
                    CameraHairPanel.this.applyEffect();
                    if (!isSliding) {
                        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.SHINE_INTENSITY,
                                CameraHairPanel.this.cameraHost.getEventSkuGuid(),
                                CameraHairPanel.this.cameraHost.getEventItemGuid()
                        ).send();
                    }
                }
            }
        };
        shineSeekBar.setProgress(50);
        shineSeekBar.setTitle(R.string.beautifier_hair_dye_shine);
    }

    /**
     * Clicks pass only while both the activity and the fragment access checks allow them.
     */
    private void initSwitchColorButton() {
        switchColorButton = findView(R.id.switchColorButton);
        switchColorButton.setOnClickListener(
                AccessChecker.guard(
                        AccessChecker.allOf(
                                AccessChecker.forActivity(getActivity()),
                                AccessChecker.forFragment(this)),
                        (View.OnClickListener) view -> onSwitchColorClick(view)));
    }

    /**
     * Toggles the per-guid color-switched flag and re-runs the current position, so applyEffect
     * rebuilds the two-color effect with the new flag. An empty guid changes nothing.
     */
    private void onSwitchColorClick(View view) {
        if (null == paletteAdapter || paletteAdapter.getSelectedPosition() == -1) {
            final String msg = null == paletteAdapter ? "palette adapter is null"
                    : "palette adapter position is invalid (-1)";
            Log.e("CameraHairPanel", "[switchColorButton onClick] - " + msg);
            return;
        }

        final String guid =
                ((ColorItemBase.ColorItem) paletteAdapter.getSelectedItem()).getSkuColorItem().getGuid();
        if (!TextUtils.isEmpty(guid)) {
            final boolean enable = !MakeupCameraManager.getInstance().isColorSwitched(guid);
            MakeupCameraManager.getInstance().setColorSwitched(guid, enable);
            onColorPositionChanged(paletteAdapter.getSelectedPosition());
        }
    }

    private void setSwitchButtonVisibility(int tag) {
        if (switchColorButton != null) {
            switchColorButton.setVisibility(tag);
        }
    }

    /**
     * Builds the SKU list with the host's filter, the series listener and a fresh SKU-set unit. In
     * consultation mode the SKU package is enabled only when the template has one, while
     * consultation itself is always enabled there. The list builds in EXCLUSIVE mode when
     * exclusive mode is on.
     */
    @Override
    SkuItems.Builder buildSkuItems(TemplateInfo template) {
        final SkuItems.Builder items = new SkuItems.Builder(this)
                .setSkuFilter(cameraHost.getSkuFilter())
                .setSeriesChangeListener(new SkuItems.SeriesChangeListener() {
                    @Override
                    public void onSeriesChange(SkuItems skuItems, SkuMetadata metadata, boolean isAbortedRequest) {
                        CameraHairPanel.this.onSkuSeriesSelected(skuItems);
                        applySeekBarDefaults(skuItems);
                        refreshPanel(!liveState.isPaused(), true, CameraHairPanel.this::onRefresh);
                    }

                    private void applySeekBarDefaults(SkuItems skuItems) {
                        if (skuItems.isInitial()) {
                            colorSeekBar.setProgress(50);
                            shineSeekBar.setProgress(50);
                        }
                    }
                })
                .setSkuSetUnit(createSkuSetUnit())
                .setSkuSetVisibleCondition(this::isOneColorCategory);

        if (null != getItemSubType()) {
            items.setSubTypes(new ItemSubType[]{getItemSubType()});
        }

        boolean hasSkuPkg = PanelKernel.hasSkuPackage(template.getSkuPackage());
        if (VideoConsultationUtility.isConsultationMode()) {
            if (hasSkuPkg) {
                items.enableSkuPackage();
            }
            items.enableConsultation();
        }

        // The template is applied before the item list is built.
        SkuTemplateUtils.applyTemplate(getActivity(), template);
        SupportedMode mode = ExclusiveModeUnit.isEnabled() ? SupportedMode.EXCLUSIVE : SupportedMode.NORMAL;
        return items.build(mode);
    }

    private boolean isOneColorCategory() {
        return !isTwoColorsCategory();
    }

    @Override
    YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.HAIR_CAM;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.panel_unit_live_2gridview_camera_hair;
    }

    /**
     * Refreshes without resetting the category, then updates the switch button.
     */
    @Override
    protected void setPanelVisible(boolean isVisible) {
        refreshPanel(isVisible, false, this::updateSwitchColorVisibility);
    }

    /**
     * With two-color support, the category resets to TWO_COLORS when asked, or when nothing is
     * applied for HAIR_DYE, or when the applied guid is empty; otherwise it follows the selected
     * color. The SKU-set marker then chooses between loading the grid and showing the plain
     * palette.
     */
    private void refreshPanel(final boolean isVisible, boolean resetCategory, Runnable callback) {
        if (skuHelper.isTwoColorSupported()) {
            if (resetCategory || !MakeupCameraManager.getInstance().isApplied(getBeautyMode()) || TextUtils.isEmpty(MakeupCameraManager.getInstance().getAppliedGuid(getBeautyMode()))) {
                applyCategory(Category.TWO_COLORS);
            } else {
                selectCategoryForWorkingSku();
            }
        }
        if (null != skuHelper.getSelectedSku() && "SKU_SET_SKU_ID".equals(skuHelper.getSelectedSku().getGuid())) {
            updatePaletteAndRun(() -> finishSkuSetUpdate(isVisible, callback));
            // Runs right after the asynchronous update starts, so the hook sees the selected set's
            // guid before the thumbnails finish.
            onSkuIdSelected(skuHelper.getSkuSetUnit().getSelectedSkuSet().getInfo().getGuid());
        } else {
            updatePaletteAndRun(() -> showPaletteUpdate(isVisible, callback));
            onSkuIdSelected(skuHelper.getSelectedSku().getGuid());
        }
    }

    /**
     * Hides both palettes and the switch button; the grid reappears only when loadPaletteAsync
     * reaches showRecyclerView.
     */
    private void finishSkuSetUpdate(final boolean isVisible, Runnable callback) {
        skuHelper.showSkuSetItems();

        multiColorGridView.setVisibility(View.GONE);
        paletteView.setVisibility(View.GONE);
        setSwitchButtonVisibility(View.GONE);
        loadPaletteAsync(isVisible);

        callback.run();
    }

    private void showPaletteUpdate(final boolean isVisible, Runnable callback) {
        showPalette(isVisible);
        skuHelper.showColorItems();

        multiColorGridView.setVisibility(View.GONE);
        paletteView.setVisibility(View.VISIBLE);
        callback.run();
    }

    /**
     * Loads the sets for the selected SKU into the grid and applies the default set. The chosen
     * set is prepared on an io thread, and the grid is shown on the main thread. doFinally closes
     * the busy indicator on both success and error.
     */
    private void loadPaletteAsync(final boolean isVisible) {
        final BusyIndicatorHandle handle = showBusyIndicator();

        Single.fromCallable((Callable<List>) this::loadColorList)
                .flatMapCompletable(this::createColorThumbnailCompletable)
                .andThen(Completable.fromCallable((Callable<Boolean>) this::prepareDyeSelection))
                .observeOn(Schedulers.io())
                .andThen(Completable.defer((Callable<CompletableSource>) this::loadSkuSetCompletable))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(handle::close)
                .subscribe(CompletableObservers.whenComplete(() -> showRecyclerView(isVisible)));
    }

    /**
     * Returns the sets listed under the selected SKU's set guid.
     */
    private List loadColorList() throws Exception {
        return skuHelper.getSkuSetUnit().getSkuSets(skuHelper.getSelectedSku().getSkuSetGuid());
    }

    private CompletableSource createColorThumbnailCompletable(final List coloList) throws Exception {
        return colorPaletteAdapter.loadItems(coloList);
    }

    private Boolean prepareDyeSelection() throws Exception {
        selectDefaultSkuPosition();
        return true;
    }

    private CompletableSource loadSkuSetCompletable() throws Exception {
        return skuHelper.getSkuSetUnit().getSelectedSkuSet().prepare();
    }

    /**
     * Fades the grid in from transparent, syncs the selected SKU and info units, and applies the
     * effect, visibly or silently. It then selects and scrolls to the current set.
     */
    private void showRecyclerView(final boolean isVisible) throws Exception {
        multiColorGridView.setAlpha(0f);
        multiColorGridView.setVisibility(View.VISIBLE);
        multiColorGridView.animate().alpha(1f);

        updateSelectedSku();
        updateProductInfo(skuHelper.getSkuSetUnit());
        initExclusiveModeUnit();

        if (isVisible)
            applyAndShow();
        else
            applySilently();

        updateRecyclerSelection(true);
    }

    /**
     * Maps the current set to a grid position, with not found (-1) and position 0 both becoming 1.
     * For example, a set at position 3 gives 3, and a missing set gives 1.
     */
    private int getSkuIndex() {
        final SkuSetUnit.SkuSetItem currentSet =
                skuHelper.getSkuSetUnit().getSelectedSkuSet();

        final int defPos = colorPaletteAdapter.positionOf(currentSet);
        if (defPos == -1 || defPos == 0)
            return 1;
        else
            return defPos;
    }

    private void selectDefaultSkuPosition() {
        final int skuPos = getSkuIndex();

        // If the adapter has no item at skuPos, NONE is applied, so a list with only the "none"
        // item does not make getItem(1) go out of range.
        applySkuDye(
                colorPaletteAdapter.getItemCount() > skuPos
                        ? colorPaletteAdapter.getItem(skuPos).getSkuSetItem()
                        : SkuSetUnit.SkuSetItem.NONE);
    }

    /**
     * Falls back to position 0 when the current set is not in the grid, and does nothing for an
     * empty grid. Selection and scrolling happen only when the grid view exists.
     */
    private void updateRecyclerSelection(final boolean toScroll) {
        final SkuSetUnit.SkuSetItem currentSet
                = skuHelper.getSkuSetUnit().getSelectedSkuSet();
        int pos = colorPaletteAdapter.positionOf(currentSet);

        if (pos == -1) {
            if (0 == colorPaletteAdapter.getItemCount())
                return;
            pos = 0;
        }

        if (multiColorGridView != null) {
            colorPaletteAdapter.setSelectedPosition(pos);

            if (toScroll) {
                scrollToPosition(pos);
            }
        }
    }

    /**
     * Scrolls only when the target lies outside the visible range. For example, with items 2 to 6
     * visible, 8 scrolls and 4 does not. The scroll is posted so it runs after pending layout.
     */
    private void scrollToPosition(final int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) multiColorGridView.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();

        if (position < firstItem || position > lastItem) {
            multiColorGridView.post(new Runnable() {
                @Override
                public void run() {
                    multiColorGridView.scrollToPosition(position);
                }
            });
        }
    }

    /**
     * Completes as soon as the update has been started, not when the thumbnails have finished
     * loading.
     */
    @Override
    Completable loadPaletteCompletable() {
        return Completable.fromCallable((Callable<Object>) CameraHairPanel.this::loadPaletteInBackground);
    }

    private Object loadPaletteInBackground() throws Exception {
        updatePaletteAndRun(Runnables.doNothing());
        return true;
    }

    /**
     * The order is update start, thumbnails, then palette state and a fresh grid adapter, then the
     * caller's action. Follow-ups such as loadPaletteAsync therefore always see the new adapter.
     */
    private void updatePaletteAndRun(Runnable afterUpdate) {
        onPaletteUpdateStart();
        loadColorThumbnailsAsync(() -> subscribePaletteAndRun(afterUpdate));
    }

    private void subscribePaletteAndRun(Runnable nextAction) {
        // The refresh is subscribed with its result ignored; the next steps run without waiting
        // for it.
        refreshPaletteState().subscribe(CompletableObservers.ignore());
        initPaletteRecycler();
        nextAction.run();
    }

    /**
     * The unit is returned at once while its initialization runs. The busy indicator closes on the
     * main thread when initialization completes or fails.
     */
    private SkuSetUnit createSkuSetUnit() {
        Log.d("CameraHairPanel", "initSkuSetUnit");
        final BusyIndicatorHandle handle = showBusyIndicator();
        SkuSetUnit skuSet =
                new SkuSetUnit.Builder(getActivity(), BeautyMode.HAIR_DYE)
                        .setOnSkuSetChangeListener(this::onSkuSetChanged)
                        .build();

        skuSet.initialize().observeOn(AndroidSchedulers.mainThread()).doFinally(handle::close).subscribe(CompletableObservers.ignore());

        return skuSet;
    }

    /**
     * Any set change refreshes the panel as visible.
     */
    private void onSkuSetChanged(
            final SkuSetUnit skuSet,
            final SkuMetadata metadata,
            final boolean isAbortedRequest) {

        setPanelVisible(true);
    }

    /**
     * Builds a new grid adapter each call; the "none" item layout depends on whether exclusive
     * mode is enabled.
     */
    private void initPaletteRecycler() {
        multiColorGridView = (RecyclerView) findView(R.id.multiColorGridView);

        colorPaletteAdapter = new SkuSetPaletteAdapter(
                getActivity(),
                new SkuSetPaletteAdapter.ItemLayout.None(
                        ExclusiveModeUnit.isEnabled() ? R.layout.item_color_none_hair_dye_camera : R.layout.item_color_peltarel_sku_set_none_live_generic
                ),
                new SkuSetPaletteAdapter.ItemLayout.Color(
                        R.layout.item_color_peltarel_sku_set_color_live_generic)
        );

        multiColorGridView.setAdapter(colorPaletteAdapter);

        setPaletteClickListener();
    }

    private void setPaletteClickListener() {
        colorPaletteAdapter.setOnItemTriggerListener(colorItem -> onPaletteClick(colorItem));
    }

    private boolean onPaletteClick(AdapterTypes.AdapterItemHolder item) {
        selectColorPosition(item.getItemPosition());

        return true;
    }

    /**
     * Selects the grid item, applies its set, then updates the product info and, in exclusive
     * mode, the exclusive unit before showing the effect. productItemInfoUnit must already exist
     * from updateProductInfo.
     */
    private void selectColorPosition(int position) {
        colorPaletteAdapter.setSelectedPosition(position);
        applySkuDye(colorPaletteAdapter.getSelectedItem().getSkuSetItem());
        productItemInfoUnit.update();
        if (ExclusiveModeUnit.isEnabled()) {
            exclusiveModeUnit.update();
        }
        applyAndShow();
    }

    /**
     * NONE clears the SKU set. Any other set becomes the selection, with a synthesized SKU item
     * whose backup guid is the pattern guid, or "" when there is no pattern. The hook then
     * receives the guid the set unit now reports as selected.
     */
    private void applySkuDye(final SkuSetUnit.SkuSetItem skuSet) {
        skuHelper.clearSelection();

        if (skuSet == SkuSetUnit.SkuSetItem.NONE) {
            skuHelper.clearSkuSet();
        } else {
            skuHelper.getSkuSetUnit().setSelectedSkuSet(skuSet);
            final String backupSkuGuid
                    = null != skuSet.getPattern() ? skuSet.getPattern().getPatternGuid() : "";
            skuHelper.getSkuSetUnit().setSelectedSku(new SkuItems.SkuItem(SkuSetUnit.getSkuInfo(skuSet), backupSkuGuid, getBeautyMode()));
        }

        colorChanged = true;

        onSkuIdSelected(skuHelper.getSkuSetUnit().getSelectedSkuSet().getInfo().getGuid());
    }

    /**
     * Rebuilds the selected SKU item from the current set without changing which set is selected.
     */
    private void updateSelectedSku() {
        final SkuSetUnit.SkuSetItem skuSet = skuHelper.getSkuSetUnit().getSelectedSkuSet();
        final String backupSkuGuid = null != skuSet.getPattern() ? skuSet.getPattern().getPatternGuid() : "";
        skuHelper.getSkuSetUnit().setSelectedSku(new SkuItems.SkuItem(SkuSetUnit.getSkuInfo(skuSet), backupSkuGuid, getBeautyMode()));
    }

    /**
     * Empty hook, called from refreshPanel and applySkuDye with the chosen guid.
     */
    protected void onSkuIdSelected(String skuId) {
        // do nothing
    }

    /**
     * Does nothing without a view. The info unit is reused unless it is missing or reports that it
     * needs a rebuild for this set unit.
     */
    protected void updateProductInfo(final SkuSetUnit skuSet) {
        if (getView() == null)
            return;

        if (productItemInfoUnit == null || productItemInfoUnit.needsRebuild(skuSet)) {
            final boolean isViewHolderActived = true;
            productItemInfoUnit = new SkuSetProductItemInfoUnit(getActivity(), getBeautyMode(), getView(), skuSet, isViewHolderActived);
        }
        productItemInfoUnit.update();
    }

    /**
     * Acts only when the panel view exists, the activity is alive and exclusive mode is enabled.
     * The unit is built once and updated on each call.
     */
    private void initExclusiveModeUnit() {
        final View panelView = getView();
        final FragmentActivity paletteActivity = getActivity();

        if (panelView != null && com.torletro.beautycircle.utility.LifecycleUtils.isActivityAlive(paletteActivity) && ExclusiveModeUnit.isEnabled()) {
            if (exclusiveModeUnit == null) {
                exclusiveModeUnit = new ExclusiveSkuSetUnit
                        .Builder(paletteActivity, panelView, skuHelper.getSkuSetUnit(), getBeautyMode())
                        .setItemSource(() -> getPaletteObservable())
                        .build();
            }
            exclusiveModeUnit.update();
        }
    }

    /**
     * Observes the grid item at the current set's position.
     */
    private Observable getPaletteObservable() {
        final SkuSetUnit.SkuSetItem skuSet = skuHelper.getSkuSetUnit().getSelectedSkuSet();
        final int skuSpinnerPos = colorPaletteAdapter.positionOf(skuSet);
        return colorPaletteAdapter.observeItem(skuSpinnerPos);
    }

    /**
     * Clears the info units first. For the SKU-set marker it then updates whichever units exist;
     * any other SKU goes to the base handling.
     */
    @Override
    protected void onSkuSeriesSelected(SkuItems skuItems) {
        refreshSkuUnits();
        if (null != skuHelper.getSelectedSku() && "SKU_SET_SKU_ID".equals(skuHelper.getSelectedSku().getGuid())) {
            if (null != productItemInfoUnit)
                productItemInfoUnit.update();
            if (null != exclusiveModeUnit && ExclusiveModeUnit.isEnabled())
                exclusiveModeUnit.update();
        } else {
            super.onSkuSeriesSelected(skuItems);
        }
    }

    @Override
    protected void refreshSkuUnits() {
        super.refreshSkuUnits();

        if (null != productItemInfoUnit)
            productItemInfoUnit.clear();
        if (null != exclusiveModeUnit)
            exclusiveModeUnit.clear();
    }

    private void setCategoryButtonVisible(boolean visible) {
        findView(R.id.makeupCamPeltaRelCategory).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setCategory(Category category) {
        currentCategory = category;
    }

    private void setCategoryText(int stringId) {
        ((TextView) findView(R.id.makeupCamPeltaRelCategoryText)).setText(Globals.getApp().getString(stringId));
    }

    // Advances the cycling iterator until it is positioned at the current category.
    private void cycleToCategory() {
        // Stops after at most two next() calls, because the cycle holds both values. It leaves the
        // iterator having just returned currentCategory, so the next click flips it.
        while (currentCategory != categoryIterator.next()) {
            // Do nothing
        }
    }

    private void selectCategoryForWorkingSku() {
        applyCategory(resolveCategory(skuHelper.getSelectedColorItem(), currentCategory));
    }

    /**
     * setCategory must run before cycleToCategory, which aligns the iterator to the new value.
     */
    private void applyCategory(final Category category) {
        setCategory(category);
        cycleToCategory();
        setCategoryText(category.stringId);
    }

    /**
     * NONE keeps the fallback category; otherwise a palette with at most 1 color gives ONE_COLOR,
     * e.g. 0 or 1, and 2 or more gives TWO_COLORS.
     */
    private static Category resolveCategory(
            final SkuItems.SkuColorItem skuColorItem,
            final Category fallBackCategory) {

        if (SkuItems.SkuColorItem.NONE == skuColorItem) {
            return fallBackCategory;
        } else {
            return ((YMKPrimitiveData.ColorPalette) skuColorItem.getColorPalette()).getColorCount() <= 1
                    ? Category.ONE_COLOR : Category.TWO_COLORS;
        }
    }
}
