/*
 * Fragment panel for eye-contact makeup: it shows a horizontal pattern grid and a palette grid in
 * a ViewFlipper, plus a size slider, an intensity slider and a color picker, and turns each choice
 * into a render request. Edits land in one SizeStrengthState layer of the data edit state, reached
 * through getOrCreateState, which holds the pattern id, palette id, colors, intensity and size
 * strength. A pattern click loads that pattern's palette list and resolves which palette to
 * select, while a palette click applies directly; both paths end in applyPatternOrPaletteChange,
 * which saves ids and colors and calls updatePreview to start a beautifier task. Data lookups run
 * on DatabaseHelper.scheduler, and adapter and view work runs on the main thread. Palette ids that
 * are hex colors or carry the fake-palette marker are custom colors, and their color lists are
 * reshaped to the pattern's mask count, which is read live, taken from a cache or fetched in the
 * background.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyecolor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.TabSelector;
import com.torletro.youcammakeup.unit.WorkUnits;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.ViewVisibilityUtils;
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerHistory;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.colorpicker.EditingSessionPanel;
import app.context.PfCommon;
import app.multilayer.DatabaseHelper;
import app.pattern.BasePatternAdapter;
import app.pattern.SelectableAdapter;

import futures.FutureUtils;
import futures.TaskCallback;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.pf.common.rx.ErrorHandler;
import rxhelper.RxActions;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

/**
 * Eye Color 面板：图样网格、色板网格、尺寸/强度滑杆与 ColorPicker。
 * <p>
 * 另外有 {@link EyeColorPaletteAdapter}（色板项）、{@link EyeColorPatternAdapter}（图样项）。
 */
public final class EyeColorPanel extends EditingSessionPanel {

    private static final String TAG = "EyeColorPanel";

    /**
     * 延迟刷新预览（350ms）
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());



    /** SkuUnit 封装：图样/色板元数据管理 */
    public  SkuUnit skuUnit;

    /** 图样尺寸滑杆 */
    public SeekBarUnit patternSeekBar;
    /** 色板颜色强度滑杆 */
    public SeekBarUnit paletteSeekBar;

    /** ColorPicker 面板单元 */
    public ColorPickerUnit colorPicker;

    /** 图样网格 RecyclerView */
    public RecyclerView patternGridView;
    /** 色板网格 RecyclerView */
    public RecyclerView colorGridView;

    /** 分类标签（色板/图样）*/
    public CategoryTabs categoryTabs;
    /** ViewFlipper：切色板/图样两套网格 */
    public ViewFlipper categoryFlipper;

    /** 用户是否正在调整滑杆 */
    public boolean userAdjusting;
    /** 模板应用后是否还需安排一次延迟刷新 */
    public boolean hasPendingApply;
    /** 是否有待刷新请求 */
    public boolean pendingRefresh;
    /** 待刷新的图样 ID */
    public  @Nullable String pendingPatternId;
    /** 待刷新的色板 ID */
    public @Nullable String pendingPaletteId;
    /** 是否来自模板 */
    public boolean fromTemplate;

    /** 色板网格适配器 */
    public EyeColorPaletteAdapter paletteAdapter;
    /** 图样网格适配器 */
    public EyeColorPatternAdapter patternAdapter;
    /** 图样网格的项操作单元 */
    public ItemActionUnit skuGridHelper;

    /** mask 数量缓存：图样 → mask count，避免重复请求（只增不减）*/
    public static final ConcurrentHashMap<String, Integer> maskCountCache = new ConcurrentHashMap<>();
    /** mask 数量获取中标记：避免重复请求 */
    public final Set<String> maskFetchingIds = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Listener handed out by getSkuPanelState; it reads skuUnit from this panel, so it is only
     * useful once initPanels has built the SKU unit.
     */
    public final SkuPanel.SkuListener panelListener = new EyeColorPanelCallbacks(this);



    /**
     * Treats an id as a hex color when, after trimming and dropping one leading '#', exactly 6 or
     * 8 characters remain and each is 0-9, a-f or A-F; for example "#1a2B3c" passes, while "#abc"
     * (3 digits) and "12345g" fail.
     */
    private static boolean isHexColor(@Nullable String colorId) {
        if (TextUtils.isEmpty(colorId)) return false;
        String trimmed = colorId.trim();
        if (trimmed.startsWith("#")) {
            trimmed = trimmed.substring(1);
        }
        if (!(trimmed.length() == 6 || trimmed.length() == 8)) return false;
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            boolean isDigit = ch >= '0' && ch <= '9';
            boolean isLower = ch >= 'a' && ch <= 'f';
            boolean isUpper = ch >= 'A' && ch <= 'F';
            if (!(isDigit || isLower || isUpper)) return false;
        }
        return true;
    }

    /**
     * 自定义色板：带有_fakePalette_或者为HexColor
     */
    private static boolean isCustomColorId(@Nullable String id) {
        // Null and empty ids are never custom; an id is custom when it holds the fake-palette
        // marker anywhere or is a hex color as judged by isHexColor.
        return id != null
                && !id.isEmpty()
                && (id.contains("_fakePalette_") || isHexColor(id));
    }

    /**
     * Resolves a pattern's mask count in two steps: first the live setting controller's mask list
     * when it is non-empty, then the value in maskCountCache, and 0 when neither has one. Any
     * Throwable from the live lookup is swallowed so the lookup falls through to the cache, and
     * empty ids return 0 at once.
     */
    public static int getMaskCount(@Nullable String patternId) {
        if (TextUtils.isEmpty(patternId)) return 0;
        try {
            LiveSettingCtrl ctrl = LiveSettingCtrl.getCurrent();
            List<YMKPrimitiveData.Mask> masks = ctrl.getMasks(patternId);
            if (!CollectionUtils.isCollectionEmpty(masks)) return masks.size();
        } catch (Throwable ignored) {
        }

        Integer cached = maskCountCache.get(patternId);
        return cached != null ? cached : 0;
    }


    /**
     * Callers treat an empty guid as the no-pattern entry, for example onPatternClicked reports it
     * to the activity as a cleared pattern.
     */
    public static boolean isEmptyId(String id) {
        return TextUtils.isEmpty(id);
    }

    /**
     * Maps a pattern to the palette guid that PanelDataCenter associates with it;
     * resolvePaletteIndex calls this on DatabaseHelper.scheduler and looks the result up in the
     * palette adapter.
     */
    public static String getPatternGuid(SkuUnit.PatternHolder pattern) {
        return PanelDataCenter.getPaletteGuidForPattern(pattern.getGuid());
    }

    /**
     * Builds the non-grid parts in a fixed order. The sliders come first because the SKU unit
     * builder receives them, then the SKU unit, then the tabs, and last the item action unit,
     * which wraps skuUnit's panel and so needs skuUnit to exist.
     */
    private void initPanels() {
        updateFaceState();
        // 初始化滑杆（图样/色板）
        initSeekBars();
        // 初始化 SkuUnit
        initSkuPanel();
        // 初始化分类标签（色板/图样）
        initCategoryTabs();

        skuGridHelper = new ItemActionUnit(skuUnit.getPanel()) {
            @Override
            public void onItemDeleted(boolean isPanelReadyForGallery, String productId) {
                // Deletions are only acted on when the panel is ready for the gallery; the current
                // pattern's palettes are then reloaded behind a busy indicator that doFinally
                // closes on both success and error.
                if (!isPanelReadyForGallery) return;
                BusySession session = EyeColorPanel.this.showBusyIndicator();
                loadPatternColorsRx(patternAdapter.getCurrentItem())
                        .doFinally(session::close)
                        .subscribe(RxActions.emptyAction());
            }
        };
    }

    /**
     * Creates the color picker with action overrides that tie it to the current pattern, palette
     * and edit state, then gives it both sliders and, when a layer already exists, loads that
     * layer's colors into it. Runs after initPanels because the sliders must already exist.
     */
    private void initColorPicker() {
        final ColorPickerUnit.EditCompareHandler host = new ColorPickerUnit.EditCompareHandler(this);

        this.colorPicker = ColorPickerUnit.create(this, new ColorPickerActions.NoOp() {

            @Override
            public void releaseResources() {
                // Opens the camera screen for the current SKU, pattern and palette, but only while
                // the edit activity is alive; the pattern guid is sent both as SkuItemGuid and as
                // PatternGuid.
                FragmentActivity activity = EyeColorPanel.this.getEditViewActivity();
                if (ConditionalGuards.isActivityAlive(activity)) {
                    YMKPrimitiveData.PaletteData palette =
                            paletteAdapter.getCurrentItem().getPaletteHolder().getItem();
                    YMKPrimitiveData.ItemInfo pattern =
                            patternAdapter.getCurrentItem().getPattern().getItem();
                    final Intent intent =
                            new Intent(activity, CameraActivity.class)
                                    .putExtra(EyeColorPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                                    .putExtra("SkuType", EyeColorPanel.this.getBeautyMode().getFeatureType().toString())
                                    .putExtra("SkuGuid",
                                            skuUnit.getCurrentMetadataLocked().getGuid())
                                    .putExtra("SkuItemGuid", pattern.getGuid())
                                    .putExtra("PatternGuid", pattern.getGuid())
                                    .putExtra("PaletteGuid", palette.getGuid());
                    EyeColorPanel.this.startActivity(intent);
                }
            }

            @Override
            public void hideSwatches() {
                // The comparison view is fed a state rebuilt from the saved palette colors; see
                // createMakeupState.
                host.show(colorPicker, createMakeupState());
            }

            // Builds a MakeupState from the current edit state. When ColorPaletteHolder has colors
            // saved for the current palette and pattern pair, it puts those colors into the
            // size-strength layer and uses the first color's intensity as the layer intensity.
            // With no saved colors the state is returned unchanged.
            public MakeupState createMakeupState() {
                YMKPrimitiveData.PaletteData palette = paletteAdapter.getCurrentItem().getPaletteHolder().getItem();
                YMKPrimitiveData.ItemInfo pattern = patternAdapter.getCurrentItem().getPattern().getItem();
                MakeupState state = new MakeupState(EyeColorPanel.this.getDataEditState());

                List<YMKPrimitiveData.MakeupColor> colors =
                        ColorPaletteHolder.getInstance().getMakeupColors(palette.getGuid(), pattern.getGuid());
                if (CollectionUtils.isCollectionEmpty(colors)) {
                    return state;
                }

                AbstractMakeupState.SizeStrengthState stateLayer = state.getSizeStrengthState();
                stateLayer.setColors(colors);
                stateLayer.setIntensity(colors.get(0).getIntensity());
                state.setSizeStrengthState(stateLayer);
                return state;
            }

            @Override
            public void undo() {
                host.hide(colorPicker);
            }

            @Override
            public void resetAdjustment() {
                // Reset restores the colors saved for the palette and pattern pair. They are
                // written into the selected palette item, the edit layer and the picker, the
                // history entry for the metadata guid and pattern is dropped, and the colors are
                // persisted through buildRequest before the preview is rendered again. With no
                // saved colors nothing happens.
                AbstractMakeupState.SizeStrengthState makeupState = createMakeupState().getSizeStrengthState();
                List<YMKPrimitiveData.MakeupColor> defaultColors = makeupState.getColors();
                if (CollectionUtils.isCollectionEmpty(defaultColors)) return;

                paletteAdapter.getCurrentItem().getPaletteHolder().getItem().setColors(defaultColors);
                getOrCreateState().setColors(defaultColors);
                EyeColorPanel.this.getDataEditState().setSizeStrengthState(makeupState);
                applyStateToPickers(makeupState);

                final BusySession session = EyeColorPanel.this.showBusyIndicator();
                ColorPickerHistory.getInstance().removeItem(makeupState.getMetadata().getGuid(), makeupState.getPatternId());
                // The preview update runs on the main thread only after the save completes; a
                // failure is only logged, and the busy session closes in either case.
                EyeColorPanel.this.subscribe(buildRequest()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(session::close)
                        .subscribe(
                                () -> setMakeupColors(defaultColors),
                                e -> Log.errorWithThrowable(TAG, "[onReset] failed.", e)));

            }

            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
                // The passed colors are not read here; updatePreview takes the picker's current
                // colors itself and renders at full quality with history.
                updatePreview(true, true);
            }




            @Override
            public Completable revertPreview() {
                // Reverting first records the current metadata guid and pattern in the picker
                // history, then persists the picker colors the same way an apply does.
                ColorPickerHistory.getInstance().addItem(getOrCreateState().getMetadata().getGuid(), getOrCreateState().getPatternId());
                return buildRequest();
            }

            @Override
            public Completable finishPreview() {
                // The adjustment is saved only when the returned Completable is subscribed.
                return Completable.fromAction(this::saveColorAdjustment);
            }

            @Override
            public void refresh() {
                patternAdapter.notifyDataSetChanged();
            }
            
            // Stores the edit layer's colors as a palette under its palette and pattern ids,
            // stamping the layer intensity onto each color. This happens only when
            // ColorPaletteHolder has no palette for that pair yet, so an existing entry is never
            // overwritten here, and a missing layer skips the save.
            public void saveColorAdjustment() {
                AbstractMakeupState.MakeupLayer layer = EyeColorPanel.this.getDataEditState().getSizeStrengthState();
                if (layer == null) return;
                if (!ColorPaletteHolder.getInstance().hasPalette(layer.getPaletteId(), layer.getPatternId())) {
                    List<YMKPrimitiveData.MakeupColor> colors = layer.getColors();
                    for (YMKPrimitiveData.MakeupColor mc : colors) {
                        mc.setIntensity(layer.getIntensity());
                    }
                    ColorPaletteHolder.Palette palette = new ColorPaletteHolder.Palette.PaletteBuilder()
                            .setBeautyMode(EyeColorPanel.this.getBeautyMode())
                            .setMajorId(layer.getPaletteId())
                            .setMinorId(layer.getPatternId())
                            .setColors(colors)
                            .build();
                    ColorPaletteHolder.getInstance().savePalette(palette);
                }
            }

            // Syncs the UI with the picker and returns the save. The intensity slider takes the
            // first picker color's intensity, so the picker must hold at least one color. The
            // selected palette row gets the picker colors and is redrawn, the selected pattern row
            // is redrawn, and the returned Completable saves the palette's colors for the layer's
            // pattern, the look guid and the beauty mode.
            public Completable buildRequest() {
                paletteSeekBar.setProgressValue(
                        colorPicker.getColors().get(0).getIntensity());
                // Rows are only touched at a valid selected position, so an empty or unselected
                // grid is left alone.
                if (paletteAdapter.isValidPosition(paletteAdapter.getSelectedPosition())) {
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                    paletteAdapter.getCurrentItem()
                            .setColors(colorPicker.getColors());
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                }
                if (patternAdapter.isValidPosition(patternAdapter.getSelectedPosition())) {
                    patternAdapter.notifyItemChanged(patternAdapter.getSelectedPosition());
                    patternAdapter.notifyItemChanged(patternAdapter.getSelectedPosition());
                }
                return PanelDataCenter.saveMakeupColorsCompletable(paletteAdapter.getCurrentItem().getPaletteHolder().getItem(),
                        PanelDataCenter.findPattern(getOrCreateState().getPatternId()),
                        EyeColorPanel.this.getDataEditState().getLookGuid(), EyeColorPanel.this.getBeautyMode());
            }

        });
        // The picker gets the palette slider first and the size slider second, the same order as
        // the slots given to the SKU unit.
        this.colorPicker.setSeekBars(paletteSeekBar, patternSeekBar);
        if (getDataEditState().getSizeStrengthState() != null) {
            applyStateToPickers(getDataEditState().getSizeStrengthState());
        }
    }

    /**
     * When the passed state has colors, first stamps the current edit layer's intensity onto each
     * of the edit layer's non-null colors, then gives the passed state's colors to the picker and
     * enables apply. Without colors, apply is disabled and the picker keeps its colors.
     */
    public final void applyStateToPickers(AbstractMakeupState.SizeStrengthState makeupState) {
        if (!CollectionUtils.isCollectionEmpty(makeupState.getColors())) {
            for (YMKPrimitiveData.MakeupColor colors: getOrCreateState().getColors()) {
                if (colors == null) continue;
                colors.setIntensity(getOrCreateState().getIntensity());
            }
            colorPicker.setColors(makeupState.getColors());
            colorPicker.setApplyEnabled(true);
        } else {
            colorPicker.setApplyEnabled(false);
        }
    }

    /**
     * Sets up the horizontal palette grid, disabled while no face is detected; palette clicks go
     * to onPaletteClicked, and only COLOR rows get that filter.
     */
    private void initPaletteGrid() {
        colorGridView = (RecyclerView) findViewByResId(R.id.colorGridView);
        // With no item animator, the frequent notifyItemChanged calls redraw rows in place instead
        // of playing change animations.
        colorGridView.setItemAnimator(null);
        colorGridView.setLayoutManager(new CustomLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));

        paletteAdapter = new EyeColorPaletteAdapter(getEditViewActivity());
        paletteAdapter.setDisabled(hasNoFace());
        colorGridView.setAdapter(paletteAdapter);
        bindPaletteClick();
    }

    /**
     * Sets up the horizontal pattern grid, and clicks on any row go to onPatternClicked. The
     * adapter is wrapped by the item action unit's bindPanel, whose callback treats a visible
     * barrier in the edit activity as the panel lock, shows the barrier over this grid with the
     * given touch listener, and hides it on dismiss.
     */
    private void initPatternGrid() {
        patternGridView = (RecyclerView) findViewByResId(R.id.patternGridView);
        patternGridView.setItemAnimator(null);
        patternGridView.setLayoutManager(new CustomLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));

        patternAdapter = new EyeColorPatternAdapter(this, patternGridView);
        patternAdapter.setDisabled(hasNoFace());

        patternGridView.setAdapter(skuGridHelper.bindDefault(patternAdapter));
        bindPatternClick();

        patternGridView.setAdapter(skuGridHelper.bindPanel(patternAdapter, new ItemActionUnit.PanelCallback() {
            @Override
            public boolean isPanelLocked() {
                return EyeColorPanel.this.getEditActivity().isBarrierVisible();
            }

            @Override
            public void dismiss() {
                EyeColorPanel.this.getEditActivity().hideBarrier();
            }

            @Override
            public void setTouchListener(BarrierView.OnBarrierTouchListener listener) {
                EyeColorPanel.this.getEditActivity().showBarrier(EyeColorPanel.this.patternGridView, listener);
            }
        }));

    }

    /**
     * Two sliders drive the edit layer: the size slider writes the size strength and the color
     * slider writes the intensity. On a user change each one sets userAdjusting, ends the
     * apply-event session, stores the value and renders again. Drag ticks (fromTouch) get a quick
     * preview, and other changes get a full-quality render with history.
     */
    private void initSeekBars() {
        // 图样尺寸滑杆
        this.patternSeekBar = new SeekBarUnit.SeekBarUnit2(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fromTouch) {
                Log.warn(TAG, "[onProgressChanged] pattern progress:" + progress
                        + " fromUser:" + fromUser + " isTracking:" + fromTouch);

                if (fromUser) {
                    // userAdjusting keeps isBusy true until the render started by updatePreview
                    // completes or fails, or until updatePreview returns early because there is no
                    // face.
                    userAdjusting = true;
                    YMKApplyBaseEvent.endSession();
                    saveMaskCount(progress);
                    updatePreview(false, !fromTouch);
                }
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || userAdjusting;
            }

        };
        this.patternSeekBar.setStopAction(WorkUnits.fromEditContext(this)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId).execute());
        this.patternSeekBar.setTitle(R.string.beautifier_size);

        // 色板颜色强度滑杆
        this.paletteSeekBar = new SeekBarUnit.SeekBarUnit1(getView()) {

            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fromTouch) {
                Log.warn(TAG, "[onProgressChanged] palette progress:" + progress
                        + " fromUser:" + fromUser + " isTracking:" + fromTouch);

                if (fromUser) {
                    userAdjusting = true;
                    YMKApplyBaseEvent.endSession();
                    saveIntensity(progress);
                    updatePreview(false, !fromTouch);
                }
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || userAdjusting;
            }

        };
        this.paletteSeekBar.setStopAction(WorkUnits.fromEditContext(this)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId).execute());
        this.paletteSeekBar.setTitle(R.string.beautifier_color);
    }

    /**
     * The SKU unit receives the color slider in slot 0 and the size slider in slot 1, reports
     * selections to onSkuSelected, and uses isSkuNotNone as its visibility rule; both sliders must
     * exist before this runs.
     */
    private void initSkuPanel() {
        this.skuUnit = new SkuUnit.Builder(this)
                .setSkuSelectedListener(this::onSkuSelected)
                .setSeekBar(0, this.paletteSeekBar)
                .setSeekBar(1, this.patternSeekBar)
                .setVisibilityRule(this::isSkuNotNone)
                .disableFixedSku()
                .build();
    }

    /**
     * Selecting a tab shows the flipper child at the tab's position and scrolls that tab's grid to
     * its selected row. A face-count refresh is then posted to the main thread, so it runs after
     * the current message.
     */
    public final void initCategoryTabs() {
        categoryFlipper = (ViewFlipper) findViewByResId(R.id.categoryFlipper);
        categoryTabs = new CategoryTabs(getView()) {

            @Override
            public void onPatternTabSelected(View view, int position, boolean userClick) {
                categoryFlipper.setDisplayedChild(position);
                // The grids are only built in applyTemplate, so a tab selected before that only
                // switches the flipper.
                if (patternGridView == null || patternGridView.getAdapter() == null) {
                    return;
                }

                ScrollUtils.scrollIntoView(patternGridView,
                        ((SelectableAdapter) patternGridView.getAdapter()).getSelectedPosition());
                PfCommon.postToMainThread(this::refreshPatternTab);
            }

            @Override
            public void onPaletteTabSelected(View view, int position, boolean userClick) {
                categoryFlipper.setDisplayedChild(position);
                if (colorGridView == null || colorGridView.getAdapter() == null) {
                    return;
                }

                ScrollUtils.scrollIntoView(colorGridView,
                        ((SelectableAdapter) colorGridView.getAdapter()).getSelectedPosition());
                PfCommon.postToMainThread(this::refreshPaletteTab);
            }

            public final void refreshPatternTab() {
                EyeColorPanel.this.setupItemsByFaceCount();
            }

            public final void refreshPaletteTab() {
                EyeColorPanel.this.setupItemsByFaceCount();
            }
        };
        categoryTabs.bindClickListeners();
        // Picks the starting tab from the current edit layer.
        updateTabState();

    }

    /**
     * Compares the slider progress, as a float, with the layer intensity; an equal value returns
     * UNCHANGED without writing, so progress 40 against intensity 40 leaves the layer untouched.
     */
    public final SavingResult saveIntensity(int progress) {
        final AbstractMakeupState.MakeupLayer layer = getOrCreateState();
        float intensity = progress;
        if (intensity == layer.getIntensity()) {
            return SavingResult.UNCHANGED;
        }

        layer.setIntensity(intensity);
        return SavingResult.MODIFIED;
    }

    /**
     * Writes the slider progress as the layer's size strength; an equal value returns UNCHANGED
     * and writes nothing.
     */
    public final SavingResult saveMaskCount(int progress) {
        final AbstractMakeupState.SizeStrengthState state = getOrCreateState();
        if (progress == state.getSizeStrength()) {
            return SavingResult.UNCHANGED;
        }

        state.setSizeStrength(progress);
        return SavingResult.MODIFIED;
    }

    /**
     * Renders the current edit state; with no face it only clears userAdjusting. Otherwise it
     * refreshes the secondary panel state and then syncs colors. Picker colors take priority and
     * are copied into the layer with the first color's intensity as the layer intensity, while a
     * picker without colors is loaded from the layer instead. isFine asks for full quality, a view
     * engine update and history; otherwise only a view engine update is requested.
     */
    private void updatePreview(boolean anyFingerUp, boolean isFine) {
        if (hasNoFace()) {
            userAdjusting = false;
            return;
        }
        if (getDataEditState() != null) {
            getDataEditState().getSizeStrengthState();
        }
        updateFromPanelSecondary(skuUnit);

        if (colorPicker.hasColors()) {
            AbstractMakeupState.MakeupLayer layer = getOrCreateState();
            layer.setColors(colorPicker.getColors());
            layer.setIntensity(colorPicker.getColors().get(0).getIntensity());
        } else {
            applyStateToPickers(getOrCreateState());
        }
        AbstractMakeupState.SizeStrengthState currentState = getOrCreateState();
        // 保证预览时使用有效 mask 数
        if (isCustomColorId(currentState.getPaletteId()) && getMaskCount(currentState.getPatternId()) <= 0) {
            fetchMaskCount(currentState.getPatternId());
        }
        normalizeColors(currentState);

        BeautifierTaskInfo info = isFine
                ? BeautifierTaskInfo.builder().withFullQuality().withViewEngineUpdate().withHistory().build()
                : BeautifierTaskInfo.builder().withViewEngineUpdate().build();

        // The task is built from a new MakeupState made from the edit state. Both outcomes clear
        // userAdjusting, and only success runs a deferred refresh.
        FutureUtils.addCallback(startBeautifierTaskDefault(
                        new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(getDataEditState()), info)
                                .setListener(Stylist.getInstance().defaultListener)
                                .setAnyFingerUp(anyFingerUp)
                                .build()),
                new TaskCallback<BeautifierTaskInfo>() {

                    // Clearing userAdjusting here lets the seek bars report not busy again.
                    // Failures clear it too.
                    @Override
                    public void onComplete() {
                        EyeColorPanel.this.userAdjusting = false;
                        applyDeferredRefresh();
                    }

                    @Override
                    public void onFailure(Throwable tr) {
                        EyeColorPanel.this.userAdjusting = false;
                        Log.errorWithThrowable(TAG, "[updatePreview] applyStyle failed", tr);
                    }

                });
    }

    /**
     * A newly selected SKU refreshes the tab state and tab visibility, resets the flipper to its
     * first child, points the picker at the SKU's metadata id and reloads the patterns with a
     * preview.
     */
    public final void onSkuSelected(SkuUnit sku, SkuInfo skuInfo, boolean isPanelReadyForGallery) {
        updateFromPanelSecondary(sku);
        updateTabState();
        updateCategoryVisibility();
        categoryFlipper.setDisplayedChild(0);
        colorPicker.setSkuId(skuInfo.getMetadataId());

        loadPreviewWithRefresh(true)
                .subscribe(RxActions.emptyAction());
    }


    /**
     * 若有待刷新请求，350ms 后对记录的图样/色板重新预览
     */
    public final void applyDeferredRefresh() {
        // The pending ids are captured and cleared before posting, so a later setPendingApply
        // starts a new request. After the delay the preview runs again only if the layer still has
        // the same pattern and palette, so a selection changed in the meantime drops the refresh.
        if (!pendingRefresh) return;
        final String patternId = pendingPatternId;
        final String paletteId = pendingPaletteId;
        pendingRefresh = false;
        pendingPatternId = null;
        pendingPaletteId = null;
        mainHandler.postDelayed(() -> applyDeferredRefreshFor(patternId, paletteId), 350L);
    }

    public final void applyDeferredRefreshFor(String patternId, String paletteId) {
        // Does nothing once the activity is gone or no layer exists; the refresh is a quick
        // preview without history.
        if (getEditViewActivity() == null) return;
        AbstractMakeupState.MakeupLayer layer = getDataEditState() != null ? getDataEditState().getSizeStrengthState() : null;
        if (layer == null) return;
        if (TextUtils.equals(patternId, layer.getPatternId()) && TextUtils.equals(paletteId, layer.getPaletteId())) {
            updatePreview(false, false);
        }
    }

    /**
     * Returns the first row whose view type is COLOR, or -1 when there is none; it is the last
     * fallback when a palette id cannot be matched.
     */
    public final int findColorPaletteIndex() {
        for (int i = 0; i < paletteAdapter.getItemCount(); i++) {
            if (paletteAdapter.getItemViewType(i) == EyeColorPaletteAdapter.ViewType.COLOR.ordinal()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only custom palettes are reshaped. An empty color list is rebuilt from the palette id
     * itself, and copyColors then sizes it to the pattern's mask count with the layer intensity on
     * each color; for example, one color for a pattern with 3 masks becomes 3 copies.
     */
    public final void normalizeColors(@NonNull AbstractMakeupState.SizeStrengthState state) {
        String paletteId = state.getPaletteId();
        if (!isCustomColorId(paletteId)) return;
        List<YMKPrimitiveData.MakeupColor> colors = state.getColors();
        if (CollectionUtils.isCollectionEmpty(colors) && !TextUtils.isEmpty(paletteId)) {
            colors = PanelDataCenter.getColors(PanelDataCenter.createColorPalette(paletteId));
        }
        int intensity = state.getIntensity();
        state.setColors(copyColors(state.getPatternId(), colors, intensity));
    }

    @Override
    public Completable createPanelHandler(MakeupItemId makeupItemId) {
        // loadSkuTemplate emits a Boolean saying whether to render, and applyTemplate receives it
        // as updatePreview.
        return loadSkuTemplate(skuUnit)
                .flatMapCompletable(updatePreview -> applyTemplate(makeupItemId, updatePreview));
    }

    /**
     * Applies the template input before the grids are built. A template source sets fromTemplate
     * and hasPendingApply, and its source URL, read as a palette id, replaces the layer's palette
     * when the layer has none or the id is a custom color. Templates always force a preview, and
     * refreshUi runs after loading ends.
     */
    private CompletableSource applyTemplate(MakeupItemId makeupItemId, Boolean updatePreview) {
        Object source = (makeupItemId != null) ? makeupItemId.getSource() : null;

        // 记录是否来自模板
        this.fromTemplate = (source instanceof DownloadUseUtils.UseTemplate);
        if (this.fromTemplate) {
            // The next onPreviewApplied consumes hasPendingApply; it renders and records the
            // pattern and palette so one delayed re-render follows.
            this.hasPendingApply = true;
        }
        // 套用模板带来的色板
        if (this.fromTemplate && makeupItemId != null) {
            String paletteId = makeupItemId.getSourceUrl();
            if (!TextUtils.isEmpty(paletteId)) {
                AbstractMakeupState.MakeupLayer layer = getOrCreateState();
                // 当前无色板或模板色板为自定义色时覆盖
                if (TextUtils.isEmpty(layer != null ? layer.getPaletteId() : null) || isCustomColorId(paletteId)) {
                    layer.setPaletteId(paletteId);
                }
            }
        }
        // The grids are created here rather than in initPanels, so code that touches the adapters
        // earlier has to null-check them, as onImageStateChanged does.
        colorPicker.setSkuId(skuUnit.getCurrentMetadataLocked().getGuid());
        initPatternGrid();
        initPaletteGrid();

        boolean preview = updatePreview || fromTemplate;
        return loadPreviewWithRefresh(preview)
                .andThen(Completable.fromAction(this::refreshUi));
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_CONTACT;
    }


    /**
     * getSelectedPatternId returns the layer's palette id. The palette tab is selected only in SKU
     * mode when that id is a custom color; otherwise the pattern tab is selected. Before the tabs
     * exist nothing happens.
     */
    public final void updateTabState() {
        if (categoryTabs == null) return;
        String patternId = getSelectedPatternId();
        boolean showPalette = !TextUtils.isEmpty(patternId) && isCustomColorId(patternId);
        final boolean showFlipper = skuUnit != null && skuUnit.isSkuMode() && showPalette;
        if (showFlipper) {
            categoryTabs.select(categoryTabs.getPaletteListener());
        } else {
            categoryTabs.select(categoryTabs.getPatternListener());
        }
    }

    public final CompletableSource onPaletteListLoaded(List<SkuUnit.PaletteHolder> paletteList) {
        return Completable.fromAction(() -> applyPaletteList(paletteList));
    }

    /**
     * Replaces the palette rows and selects the SKU unit's selected palette; applyPaletteSelection
     * clears the selection when that palette is missing or the pattern is the empty entry.
     */
    public final void applyPaletteList(List<SkuUnit.PaletteHolder> paletteList) {
        paletteAdapter.setItems(paletteList);
        applyPaletteSelection(skuUnit.getSelectedPalette());
    }

    /**
     * Builds the render parameters for a selection change. In SKU mode the layer's intensity and
     * size are kept; otherwise intensity 40 and size 0 are used. A non-custom palette lets the SKU
     * unit adjust these values, while a custom color or a missing SKU unit returns them as built.
     */
    public final SkuUnit.MakeupParams buildPreviewParams() {
        SkuUnit skuUnit = this.skuUnit;
        boolean isAutoTab = skuUnit != null && skuUnit.isSkuMode();
        SkuUnit.MakeupParams.Builder builder = new SkuUnit.MakeupParams.Builder();
        builder.setIntensity(isAutoTab ? getOrCreateState().getIntensity() : 40);
        builder.setSize(isAutoTab ? getOrCreateState().getSizeStrength() : 0);
        SkuUnit.MakeupParams params = builder.build();
        String paletteId = (skuUnit != null && skuUnit.getSelectedPalette() != null)
                ? skuUnit.getSelectedPalette().getGuid() : null;
        boolean isCustom = !TextUtils.isEmpty(paletteId) && isCustomColorId(paletteId);
        if (skuUnit != null && !isCustom) {
            return skuUnit.adjustParams(params);
        }

        return params;
    }

    public final Single<SkuUnit.MakeupParams> createStyleObservable() {
        // buildPreviewParams runs on DatabaseHelper.scheduler.
        return Single.fromCallable(this::buildPreviewParams)
                .subscribeOn(DatabaseHelper.scheduler);
    }

    /*
     * 图样点击处理：载入色板列表并应用
     */
    public final Completable loadPatternColorsRx(BasePatternAdapter.PatternItem pattern) {
        // The SKU unit's current pattern is set at call time, before subscribe. After that, the
        // selected palette is read on the database scheduler; on the main thread it becomes the
        // current palette, the palette list is loaded, applied and resolved to a selected row, and
        // the style change is applied last.
        skuUnit.setCurrentPattern(pattern.getPattern());
        return Single.fromCallable(this::getPatternSelection)
                .subscribeOn(DatabaseHelper.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::onPatternSelected)
                .flatMapCompletable(roughList -> onPatternApplied(pattern, roughList))
                .andThen(applyPatternOrPaletteChangeObservable());
    }

    public final Single<Integer> loadPaletteIndexRx(SkuUnit.PatternHolder pattern) {
        // Resolution is deferred until subscription so it reads the adapter's contents at that
        // time; the index then passes through validatePaletteIndex.
        return Single.defer(() -> resolvePaletteIndex(pattern))
                .map(this::validatePaletteIndex)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    public final SkuUnit.PaletteHolder getPatternSelection() {
        return skuUnit.getSelectedPalette();
    }

    public final SingleSource<List<SkuUnit.PaletteHolder>> onPatternSelected(SkuUnit.PaletteHolder palette) {
        skuUnit.setCurrentPalette(palette);
        return loadPaletteList();
    }

    /**
     * Shows the new palette rows. A pattern with an empty guid is the no-pattern entry: the
     * selection is cleared, the SKU unit gets EMPTY_PALETTE and nothing more is resolved.
     * Otherwise the palette row to select is resolved and applied.
     */
    public final CompletableSource onPatternApplied(BasePatternAdapter.PatternItem pattern, List<SkuUnit.PaletteHolder> paletteList) {
        paletteAdapter.setItems(paletteList);
        SkuUnit.PatternHolder patternHolder = pattern.getPattern();

        if (isEmptyId(pattern.getPattern().getGuid())) {
            paletteAdapter.clearSelection();
            skuUnit.setCurrentPalette(SkuUnit.PaletteHolder.EMPTY_PALETTE);
            paletteAdapter.clearSelection();

            return Completable.complete();
        }

        return loadPaletteIndexRx(patternHolder)
                .flatMapCompletable(this::onPaletteIndexSelected);
    }

    /**
     * Here -1 means no palette was found even after the fallbacks in validatePaletteIndex, so it
     * is logged and nothing is selected. Otherwise the row is selected, and its palette becomes
     * current in the SKU unit and in the adapter selection.
     */
    public final CompletableSource onPaletteIndexSelected(Integer paletteIndex) {
        if (paletteIndex == -1) {
            Log.wtfWithThrowable(TAG, "is there no palette in adapter?", new NotAnError());
            return Completable.complete();
        }

        paletteAdapter.setSelectedPosition(paletteIndex);
        SkuUnit.PaletteHolder selectedPalette = paletteAdapter.getCurrentItem().getPaletteHolder();
        skuUnit.setCurrentPalette(selectedPalette);
        applyPaletteSelection(selectedPalette);
        return Completable.complete();
    }

    /**
     * Chooses the palette row in priority order, and only for patterns that have palettes; others
     * get -1. A custom color id in the layer wins first. Next, while fromTemplate is set, comes
     * the SKU unit's selected palette if the SKU lists it. Otherwise the palette guid mapped to
     * the pattern is fetched on the database scheduler. The first two branches clear fromTemplate,
     * so the template choice applies once.
     */
    public final SingleSource<Integer> resolvePaletteIndex(SkuUnit.PatternHolder pattern) {
        String currentPattern = getSelectedPatternId();
        if (pattern.hasPalettes()) {
            if (isCustomColorId(currentPattern)) {
                if (fromTemplate) {
                    fromTemplate = false;
                }
                return Single.just(paletteAdapter.indexOfProductId(currentPattern));
            }

            if (fromTemplate && containsPattern(skuUnit.getSelectedPalette().getGuid())) {
                fromTemplate = false;
                return Single.just(paletteAdapter.indexOfProductId(skuUnit.getSelectedPalette().getGuid()));
            }

            return Single.fromCallable(() -> EyeColorPanel.getPatternGuid(pattern))
                    .subscribeOn(DatabaseHelper.scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(this::findPaletteIndex);
        }

        return Single.just(-1);
    }

    /**
     * Falls back step by step: -1 becomes the index of the SKU unit's selected palette. If the
     * index is still negative, the selection is cleared, the case is logged and the first COLOR
     * row is used, which is itself -1 when the adapter has none.
     */
    public final Integer validatePaletteIndex(Integer index) {
        if (index == -1) {
            SkuUnit.ItemHolder itemHolder = skuUnit.getSelectedPalette();
            index = paletteAdapter.indexOfProductId(itemHolder.getGuid());
        }

        if (index < 0) {
            paletteAdapter.clearSelection();
            Log.error(TAG, "paletteIndex couldn't be invalid");
            index = findColorPaletteIndex();
        }

        return index;
    }

    /**
     * True when any of the SKU unit's palettes has this guid; the argument must not be null.
     */
    public final boolean containsPattern(String patternId) {
        for (SkuUnit.PaletteHolder holder : skuUnit.getPalettes()) {
            if (patternId.equals(holder.getGuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row index of the given product id; callers treat -1 as not found.
     */
    public final Integer findPaletteIndex (String id) {
        return paletteAdapter.indexOfProductId(id);
    }

    /**
     * hasPatternSelection reads the pattern adapter, so it runs on the main thread; the list is
     * built on the database scheduler and delivered back on the main thread.
     */
    public final Single<List<SkuUnit.PaletteHolder>> loadPaletteList() {
        return Single.fromCallable(this::hasPatternSelection)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(DatabaseHelper.scheduler)
                .map(this::buildPaletteItems)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * With a selected pattern the rows come from the pattern adapter for the SKU unit, otherwise
     * from the SKU unit's palettes. In both cases the layer's palette id is added when it is a
     * custom color that the list lacks.
     */
    public final List<SkuUnit.PaletteHolder> buildPaletteItems(Boolean isPatternListNotEmpty) {
        List<SkuUnit.PaletteHolder> sourceList = isPatternListNotEmpty
                ? patternAdapter.createItems(skuUnit)
                : skuUnit.getPalettes();
        String patternId = getOrCreateState() != null ? getOrCreateState().getPaletteId() : null;
        return buildPaletteList(sourceList, patternId);
    }

    /**
     * A non-custom id returns the base list itself, or a new empty list for null. For a custom id
     * the list is copied, and the copy is returned as it is when an item already has that guid.
     * Otherwise a holder for the id is inserted at the front, after the EMPTY_PALETTE entry when
     * that entry leads; for example [EMPTY, A, B] with a hex id gives [EMPTY, hex, A, B].
     */
    private static List<SkuUnit.PaletteHolder> buildPaletteList(List<SkuUnit.PaletteHolder> base, String patternId) {
        if (TextUtils.isEmpty(patternId) || !isCustomColorId(patternId)) {
            return base != null ? base : new ArrayList<>();
        }

        List<SkuUnit.PaletteHolder> list = base != null ? new ArrayList<>(base) : new ArrayList<>();
        for (SkuUnit.ItemHolder item : list) {
            if (item != null && TextUtils.equals(patternId, item.getGuid())) {
                return list;
            }
        }

        int insertIndex = list.isEmpty() ? 0 : (list.get(0) == SkuUnit.PaletteHolder.EMPTY_PALETTE ? 1 : 0);
        list.add(insertIndex, new SkuUnit.PaletteHolder(SkuManager.perfectSkuInfo, patternId));
        return list;
    }

    private void bindPaletteClick() {
        SelectableAdapter.SelectionFilter filter = this::onPaletteClicked;
        paletteAdapter.setSelectFilter(EyeColorPaletteAdapter.ViewType.COLOR.ordinal(),
                filter);
    }

    public final void bindPatternClick() {
        SelectableAdapter.SelectionFilter filter = this::onPatternClicked;
        patternAdapter.setSelectFilterForAll(filter);
    }


    /**
     * Clicking the already selected row does nothing. Otherwise the row becomes current in the
     * adapter and in the SKU unit. If no pattern is chosen (empty guid), the adapter's
     * findPatternPosition row is selected too so the palette has a pattern, and the change then
     * renders behind a busy indicator.
     */
    public final boolean onPaletteClicked(SelectableAdapter.SelectableViewHolder holder) {
        int viewHolderPosition = holder.getAdapterPosition();
        if (viewHolderPosition == paletteAdapter.getSelectedPosition()) {
            return true;
        }
        YMKApplyBaseEvent.endSession();
        paletteAdapter.setSelectedPosition(viewHolderPosition);
        EyeColorPaletteAdapter.PaletteItem item = paletteAdapter.getCurrentItem();

        skuUnit.setCurrentPalette(item.getPaletteHolder());
        if (isEmptyId(patternAdapter.getSelectedPatternGuid())) {
            patternAdapter.setSelectedPosition(patternAdapter.findPatternPosition());
            skuUnit.setCurrentPattern(patternAdapter.getCurrentItem().getPattern());
        }

        BusySession session = showBusyIndicator();
        applyPatternOrPaletteChangeObservable()
                .doFinally(session::close)
                .subscribe(RxActions.emptyAction());
        EditViewActivity editViewActivity = getEditActivity();
        if (ConditionalGuards.isActivityAlive(editViewActivity)) {
            editViewActivity.markDialogDismissed();
        }
        return true;
    }

    /**
     * As with palette clicks, clicking the selected pattern again is ignored. The pattern's
     * palettes load without a busy indicator. While the edit activity is alive, it is told either
     * that the pattern was cleared (empty guid) or that its dialog was dismissed.
     */
    public final boolean onPatternClicked(SelectableAdapter.SelectableViewHolder holder) {
        int viewHolderPosition = holder.getAdapterPosition();
        if (viewHolderPosition == patternAdapter.getSelectedPosition()) {
            return true;
        }

        YMKApplyBaseEvent.endSession();
        patternAdapter.setSelectedPosition(viewHolderPosition);
        loadPatternColorsRx(patternAdapter.getCurrentItem())
                .subscribe(RxActions.emptyAction());
        if (isEmptyId(patternAdapter.getSelectedPatternGuid())) {
            EditViewActivity editViewActivity = getEditActivity();
            if (ConditionalGuards.isActivityAlive(editViewActivity)) {
                editViewActivity.onPatternCleared();
            }
        } else {
            EditViewActivity editViewActivity = getEditActivity();
            if (ConditionalGuards.isActivityAlive(editViewActivity)) {
                editViewActivity.markDialogDismissed();
            }
        }
        return true;
    }

    /**
     * 图样列表载入后：同步图样选中，再按需载入图样颜色或仅同步色板
     * @param shouldPreview 是否载入当前图样的颜色并更新预览
     * @param patternList 已提交的图样列表
     */
    public final CompletableSource onPatternListReady(boolean shouldPreview, List<SkuUnit.PatternHolder> patternList) {
        // The SKU unit's selected pattern is highlighted first. loadPatternColorsRx runs only when
        // a preview is requested and the adapter has a valid selection; otherwise only the palette
        // list and its selection are refreshed.
        applyPatternSelection(skuUnit.getSelectedPattern().getItem());
        if (shouldPreview && patternAdapter.isSelectionValid()) {
            return loadPatternColorsRx(patternAdapter.getCurrentItem());
        }
        return applyPaletteSelectionRx();
    }

    public final Completable loadPreviewWithRefresh(boolean shouldPreview) {
        // Patterns are read and submitted to the adapter on an io thread, and the follow-up runs
        // on the main thread.
        return Single.fromCallable(this::getSkuPatterns)
                .flatMap(this::submitPatternList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(patternList -> onPatternListReady(shouldPreview, patternList));
    }

    public final List<SkuUnit.PatternHolder> getSkuPatterns() {
        return skuUnit.getPatterns();
    }

    /**
     * A guid that is not in the adapter falls back to row 0, and an empty adapter is left
     * untouched.
     */
    private void applyPatternSelection(YMKPrimitiveData.ItemInfo currentItemInfo) {
        int patternIndex = patternAdapter.indexOfProductId(currentItemInfo.getGuid());
        if (patternIndex == -1) {
            if (patternAdapter.getItemCount() == 0) {
                return;
            }
            patternIndex = 0;
        }

        patternAdapter.setSelectedPosition(patternIndex);
        ScrollUtils.scrollIntoView(patternGridView, patternIndex);
    }

    private void applyPaletteSelection(SkuUnit.PaletteHolder palette) {
        // Clears the palette selection when the selected pattern is the empty entry or the palette
        // is not in the adapter; otherwise the palette row is selected and scrolled into view.
        if (patternAdapter.isSelectionValid() && isEmptyId(patternAdapter.getSelectedPatternGuid())) {
            paletteAdapter.clearSelection();
            return;
        }
        int paletteIndex = paletteAdapter.indexOfProduct(palette);
        if (paletteIndex == -1) {
            paletteAdapter.clearSelection();
            return;
        }
        paletteAdapter.setSelectedPosition(paletteIndex);
        ScrollUtils.scrollIntoView(colorGridView, paletteIndex);
    }

    public final SingleSource<List<SkuUnit.PatternHolder>> submitPatternList(List<SkuUnit.PatternHolder> patternList) {
        // Waits for the adapter to finish loading and then re-emits the list that was submitted.
        return patternAdapter.loadPatterns(patternList).map(loaded -> patternList);
    }

    public final Completable applyPaletteSelectionRx() {
        return loadPaletteList()
                .flatMapCompletable(this::onPaletteListLoaded);
    }

    private void refreshUi() {
        // Runs after template loading: sliders from the layer, then secondary panel state, tab
        // visibility and last the face-count lock state.
        syncSeekBars();
        updateFromPanelSecondary(skuUnit);
        updateCategoryVisibility();
        setupItemsByFaceCount();
    }

    public final void syncSeekBars() {
        // Size strength goes to the size slider and intensity to the color slider; reading through
        // getOrCreateState creates the layer if none exists.
        AbstractMakeupState.SizeStrengthState state = getOrCreateState();
        int intensity = state.getIntensity();
        int maskCount = state.getSizeStrength();
        patternSeekBar.setProgressValue(maskCount);
        paletteSeekBar.setProgressValue(intensity);
    }


    public final void updateCategoryVisibility() {
        // Tabs are shown only in SKU mode, and only then is the selected tab recomputed.
        categoryTabs.setTabVisibility(skuUnit.isSkuMode() ? View.VISIBLE : View.GONE);
        if (skuUnit.isSkuMode()) {
            updateTabState();
        }
    }

    public final Completable applyPatternOrPaletteChangeObservable() {
        // Pending Stylist tasks are cancelled when this method is called, not when its result is
        // subscribed; the parameters are built on the database scheduler and applied on the main
        // thread.
        Stylist.getInstance().cancelTasks();
        return createStyleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::applyPatternOrPaletteChange);
    }

    /**
     * Sets both sliders from the parameters and saves the selected pattern into the layer. It then
     * picks the palette: the selected row first, else the SKU unit's selected palette when rows
     * exist; with no rows it logs and completes without rendering. The result of the palette
     * change goes to onPreviewApplied.
     */
    public final CompletableSource applyPatternOrPaletteChange(SkuUnit.MakeupParams params) {
        paletteSeekBar.setProgressValue(params.getColorIntensity());
        patternSeekBar.setProgressValue(params.getSize());
        SkuUnit.PatternHolder patternHolder = null;
        boolean patternChanged = false;
        if (patternAdapter.isSelectionValid()) {
            patternHolder = patternAdapter.getCurrentItem().getPattern();
            patternChanged = savePatternChange(patternHolder).isSuccess;
        }
        SkuUnit.PaletteHolder paletteHolder = null;
        if (paletteAdapter.isSelectionValid()) {
            paletteHolder = paletteAdapter.getCurrentItem().getPaletteHolder();
        } else {
            if (paletteAdapter.getItemCount() > 0) {
                paletteHolder = skuUnit.getSelectedPalette();
            } else {
                Log.error(TAG, "applyWhenPatternOrPaletteChanged::palette list couldn't be empty");
                return Completable.complete();
            }
        }

        final boolean finalPatternChanged = patternChanged;
        final SkuUnit.PatternHolder finalPatternHolder = patternHolder;
        final SkuUnit.PaletteHolder finalPaletteHolder = paletteHolder;
        return applyPaletteChange(paletteHolder)
                .doOnSuccess(result -> onPreviewApplied(finalPatternChanged, finalPatternHolder, finalPaletteHolder, result))
                .ignoreElement();
    }

    public final void onPreviewApplied(boolean patternChanged, SkuUnit.PatternHolder patternHolder, SkuUnit.PaletteHolder paletteHolder, SavingResult result) {
        // Merges the pattern, palette, intensity and size results, and the slider values just set
        // from the parameters are saved into the layer here. UNCHANGED and MODIFIED both carry
        // isSuccess true, so the merged flag is true whenever these calls return either one.
        patternChanged |= result.isSuccess;
        patternChanged |= saveIntensity(paletteSeekBar.getProgress()).isSuccess;
        patternChanged |= saveMaskCount(patternSeekBar.getProgress()).isSuccess;

        boolean hasPendingApply = consumePendingApply();
        if (patternChanged || hasPendingApply) {
            // A render needs a selected pattern. A pending template apply also records the pattern
            // and palette ids, so the render's completion schedules the delayed refresh.
            if (patternHolder != null) {
                if (hasPendingApply) {
                    setPendingApply(patternHolder.getGuid(),
                            paletteHolder != null ? paletteHolder.getGuid() : null);
                }
                updatePreview(true, true);
            }
        }
    }

    public final void setPendingApply(@Nullable String patternId, @Nullable String paletteId) {
        // applyDeferredRefresh consumes the recorded ids after the next successful render.
        pendingRefresh = true;
        pendingPatternId = patternId;
        pendingPaletteId = paletteId;
    }

    public final boolean consumePendingApply() {
        // Read-and-clear, so one template apply triggers at most one pending refresh.
        boolean pending = hasPendingApply;
        hasPendingApply = false;
        return pending;
    }

    public final Single<SavingResult> applyPaletteChange(SkuUnit.PaletteHolder paletteHolder) {
        // An unchanged palette id returns UNCHANGED without loading colors, and the holder's guid
        // must be non-null. Otherwise the new id is written to the layer at once on the calling
        // thread; colors load on the database scheduler and are stored on the main thread.
        final AbstractMakeupState.SizeStrengthState makeupState = getOrCreateState();
        final String newColorId = paletteHolder.getGuid();
        final String oldColorId = makeupState.getPaletteId();
        // Check if color id was changed
        if (newColorId.equals(oldColorId)) {
            return Single.just(SavingResult.UNCHANGED);
        }

        makeupState.setPaletteId(newColorId);
        return Single.fromCallable(() -> getPaletteColors(paletteHolder))
                .subscribeOn(DatabaseHelper.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .map(colors -> savePaletteColors(paletteHolder, makeupState, colors));
    }

    public static List<YMKPrimitiveData.MakeupColor> getPaletteColors(SkuUnit.PaletteHolder paletteHolder) {
        // A custom id builds a palette from the id itself; other holders use their own palette.
        if (isCustomColorId(paletteHolder.getGuid())) {
            return PanelDataCenter.getColors(PanelDataCenter.createColorPalette(paletteHolder.getGuid()));
        }
        return PanelDataCenter.getColors(paletteHolder.getPalette());
    }

    public static SavingResult savePaletteColors(SkuUnit.PaletteHolder paletteHolder, AbstractMakeupState.SizeStrengthState makeupState, List<YMKPrimitiveData.MakeupColor> colors) {
        // A custom palette is reshaped to the layer's pattern mask count with the layer intensity,
        // while other palettes' colors are stored as given; the result is always MODIFIED.
        makeupState.setColors(isCustomColorId(paletteHolder.getGuid())
                ? copyColors(makeupState.getPatternId(), colors, makeupState.getIntensity())
                : colors);
        return SavingResult.MODIFIED;
    }

    @NonNull
    public static List<YMKPrimitiveData.MakeupColor> copyColors(@Nullable String maskId, @Nullable List<YMKPrimitiveData.MakeupColor> colors, int baseAlpha) {
        // Copies colors so that each copy carries baseAlpha as its intensity, sized to the mask
        // count of maskId; a null or empty list gives an empty list. Without a known count (0),
        // every non-null color is copied. With count n, a list of at least n keeps its first n,
        // with nulls replaced by the first color, and a shorter list becomes n copies of the first
        // color; for example, 3 masks and [red, blue] give three reds.
        if (CollectionUtils.isCollectionEmpty(colors)) {
            return Collections.emptyList();
        }

        final int maskCount = EyeColorPanel.getMaskCount(maskId);
        // Fallback to raw color list
        if (maskCount <= 0) {
            List<YMKPrimitiveData.MakeupColor> result = new ArrayList<>(colors.size());
            for (YMKPrimitiveData.MakeupColor colorData : colors) {
                if (colorData == null) {
                    continue;
                }

                YMKPrimitiveData.MakeupColor copy = new YMKPrimitiveData.MakeupColor(colorData);
                copy.setIntensity(baseAlpha);
                result.add(copy);
            }
            return result;
        }

        // Null check on the zero-index color
        final YMKPrimitiveData.MakeupColor zeroColor = colors.get(0);
        // A null first color cannot serve as the filler, so an empty list is returned.
        if (zeroColor == null) {
            return Collections.emptyList();
        }

        List<YMKPrimitiveData.MakeupColor> result;
        // Source list contains enough items to support the current mask count
        if (colors.size() >= maskCount) {
            result = new ArrayList<>(maskCount);
            for (int i = 0; i < maskCount; i++) {
                YMKPrimitiveData.MakeupColor colorData = colors.get(i);
                if (colorData == null) {
                    colorData = zeroColor;
                }

                YMKPrimitiveData.MakeupColor copy = new YMKPrimitiveData.MakeupColor(colorData);
                copy.setIntensity(baseAlpha);
                result.add(copy);
            }
        }
        // Create array by picking zero-index color
        else {
            result = new ArrayList<>(maskCount);
            for (int i = 0; i < maskCount; i++) {
                YMKPrimitiveData.MakeupColor copy = new YMKPrimitiveData.MakeupColor(zeroColor);
                copy.setIntensity(baseAlpha);
                result.add(copy);
            }
        }

        return result;
    }

    public final SavingResult savePatternChange(SkuUnit.PatternHolder newPattern) {
        // The same pattern id returns UNCHANGED. Otherwise the layer is replaced by a new one with
        // the new pattern and the old palette, colors, intensity and size, so references to the
        // old layer object no longer reach the edit state. Its metadata is noSkuMetadata when
        // hasPatternSelection is true, else the pattern's metadata.
        final AbstractMakeupState.SizeStrengthState makeupState = getOrCreateState();
        final String oldPatternId = makeupState.getPatternId();
        final String newPatternId = newPattern.getGuid();
        if (newPatternId.equals(oldPatternId)) {
            return SavingResult.UNCHANGED;
        }

        AbstractMakeupState.SizeStrengthState state = new AbstractMakeupState.SizeStrengthState(
                hasPatternSelection() ? SkuManager.noSkuMetadata : newPattern.getMetadata(),
                newPattern.getGuid(),
                makeupState.getPaletteId(),
                makeupState.getColors(),
                makeupState.getIntensity(),
                makeupState.getSizeStrength());
        getDataEditState().setSizeStrengthState(state);
        return SavingResult.MODIFIED;
    }

    @NonNull
    public final AbstractMakeupState.SizeStrengthState getOrCreateState() {
        // Creates the layer on first use with the current SKU metadata, empty pattern and palette
        // ids, no colors, intensity 40 and size 0; it needs an edit state and a built SKU unit.
        final MakeupState MakeupState = getDataEditState();
        AbstractMakeupState.SizeStrengthState makeupState = MakeupState.getSizeStrengthState();
        // Initialize makeup state for the first time
        if (makeupState == null) {
            MakeupState.setSizeStrengthState(new AbstractMakeupState.SizeStrengthState(skuUnit.getCurrentMetadataLocked(), "", "", Collections.emptyList(), 40f, 0));
            makeupState = MakeupState.getSizeStrengthState();
        }
        return makeupState;
    }

    public final boolean hasPatternSelection() {
        // True when the pattern adapter reports its own selected position as selected.
        return patternAdapter.isSelectedAt(patternAdapter.getSelectedPosition());
    }

    public final boolean isSkuNotNone() {
        // SKU unit visibility rule: false only while the selected pattern is the EMPTY holder
        // itself.
        return skuUnit.getSelectedPattern() != SkuUnit.PatternHolder.EMPTY;
    }

    /**
     * isSuccess is true for UNCHANGED and MODIFIED and false only for ERROR_OCCURRED, so callers
     * that OR it together learn about success, not about change.
     */
    public enum SavingResult {

        UNCHANGED(true),
        MODIFIED(true),
        ERROR_OCCURRED(false);

        public final boolean isSuccess;

        SavingResult(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initPanels has to run before initColorPicker, which uses the sliders it creates.
        initPanels();
        initColorPicker();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_eyecolor, container, false);
    }


    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        // Only session changes are handled. The face list and the adapters' disabled state are
        // updated first, with the adapters possibly not built yet. The SKU unit then restores the
        // session state, onStateChanged reconciles the selections, and onSkuRefresh finishes;
        // errors go to the default handler.
        super.onImageStateChanged(event);
        SessionState state = event.getSessionState();
        if (!event.isSessionChanged()) {
            return;
        }

        updateFaceList(state.getImageStateInfo().getFaces());
        if (paletteAdapter != null) {
            paletteAdapter.setDisabled(hasNoFace());
        }
        if (patternAdapter != null) {
            patternAdapter.setDisabled(hasNoFace());
        }

        // The SKU id is captured before the restore so that onStateChanged can detect a SKU
        // switch.
        final String oldSkuId = skuUnit.getCurrentMetadataLocked().getGuid();
        subscribe(skuUnit.restoreState(state)
                .toSingleDefault(Boolean.TRUE)
                .flatMapCompletable(isPatternListNotEmpty -> onStateChanged(oldSkuId, isPatternListNotEmpty))
                .subscribe(
                        this::onSkuRefresh,
                        // On error, just log it
                        ErrorHandler.DEFAULT));
    }

    /**
     * Both branches first sync the sliders from the layer. For the same SKU, the pattern row is
     * selected again, and the palette selection is either cleared (empty pattern) or rebuilt. For
     * a different SKU, the patterns are reloaded without a preview and then the palette list is
     * rebuilt.
     */
    public final CompletableSource onStateChanged(
            String oldSkuId, Boolean isPatternListNotEmpty) {
        final String newSkuId = skuUnit.getCurrentMetadataLocked().getGuid();
        syncSeekBars();
        YMKPrimitiveData.ItemInfo currentItemInfo = skuUnit.getSelectedPattern().getItem();
        Completable observable = Completable.complete();
        if (newSkuId.equals(oldSkuId)) {
            applyPatternSelection(currentItemInfo);

            String patternGuid = currentItemInfo.getGuid();
            if (isEmptyId(patternGuid)) {
                paletteAdapter.clearSelection();
            } else {
                observable = applyPaletteSelectionRx();
            }
        } else {
            observable = loadPreviewWithRefresh(false)
                    .andThen(applyPaletteSelectionRx());
        }
        return observable;
    }


    public final void onSkuRefresh() {
        // Refresh after a restore; it matches refreshUi apart from the slider sync.
        updateFromPanelSecondary(skuUnit);
        updateCategoryVisibility();
        setupItemsByFaceCount();
    }

    @Override
    public SkuPanel.SkuListener getSkuPanelState() {
        return panelListener;
    }

    @Override
    public void setupItemsByFaceCount() {
        // Runs after the base class and is skipped once the fragment is no longer alive. With no
        // face, both grids are locked, the SKU unit is disabled and both sliders are force-hidden;
        // with a face, all four steps are reversed.
        super.setupItemsByFaceCount();

        if (!ConditionalGuards.isFragmentAlive(this)) {
            return;
        }

        if (hasNoFace()) {
            ViewVisibilityUtils.lockRecyclerView(colorGridView);
            ViewVisibilityUtils.lockRecyclerView(patternGridView);
            skuUnit.disable();
            patternSeekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            paletteSeekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        } else {
            ViewVisibilityUtils.unlockRecyclerView(colorGridView);
            ViewVisibilityUtils.unlockRecyclerView(patternGridView);
            skuUnit.enable();
            patternSeekBar.removeFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            paletteSeekBar.removeFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
    }

    /**
     * 异步拉取图样 mask 数量并缓存（不阻塞 UI）
     */
    public final void fetchMaskCount(@Nullable String patternId) {
        // Starts at most one fetch per pattern: cached ids return early, and ids already in flight
        // return early because the Set add reports false for duplicates. Errors in loading or
        // mapping become a count of 0 through onErrorReturnItem, so onMaskCountFetched still
        // clears the in-flight mark.
        if (TextUtils.isEmpty(patternId)) return;

        if (maskCountCache.containsKey(patternId)) {
            return;
        }
        if (!maskFetchingIds.add(patternId)) {
            return;
        }

        subscribe(Single.fromCallable(() -> PanelDataCenter.getMasks(patternId))
                .map(EyeColorPanel::sizeOf)
                .onErrorReturnItem(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> onMaskCountFetched(patternId, count),
                        throwable -> onMaskCountFailed(patternId, throwable)));
    }

    public static Integer sizeOf(List maskList) {
        // A null list counts as 0 masks.
        return maskList != null ? maskList.size() : 0;
    }

    public final void onMaskCountFetched(String patternId, Integer total) {
        // Only positive counts are cached, so a count of 0 can be fetched again later. A re-render
        // follows only when the count belongs to the layer's current pattern, the palette is a
        // custom color and the layer's color count differs; for example, 1 color against 2 masks
        // triggers a quick preview.
        maskFetchingIds.remove(patternId);
        if (total.intValue() > 0) {
            maskCountCache.put(patternId, total);
        }
        AbstractMakeupState.MakeupLayer layer = getDataEditState() != null ? getDataEditState().getSizeStrengthState() : null;
        if (layer == null) return;
        if (!TextUtils.equals(patternId, layer.getPatternId())) return;
        if (!isCustomColorId(layer.getPaletteId())) return;
        if (total.intValue() <= 0) return;
        int colorCount = layer.getColors() != null ? layer.getColors().size() : 0;
        if (colorCount != total.intValue()) {
            updatePreview(false, false);
        }
    }

    public final void onMaskCountFailed(String patternId, Throwable throwable) {
        // Clearing the in-flight mark lets a later call fetch the count again.
        maskFetchingIds.remove(patternId);
        Log.warnWithThrowable(TAG, "[maskCount] fetch failed patternId=" + patternId, throwable);
    }

    @Nullable
    public final String getSelectedPatternId() {
        // Returns the edit layer's palette id, or null when there is no edit state or layer.
        AbstractMakeupState makeupState = getDataEditState();
        AbstractMakeupState.MakeupLayer layer = makeupState != null ? makeupState.getSizeStrengthState() : null;
        return layer != null ? layer.getPaletteId() : null;
    }

    /**
     * Tab selector with a pattern tab and a color tab, listed in that order by getTabs; subclasses
     * decide what selecting each tab does, and setTabVisibility shows or hides the whole tab
     * container.
     */
    public abstract static class CategoryTabs extends TabSelector {
        public final View tabContainer;
        public final ColorTab paletteListener;
        public final PatternTab patternListener;
        public final List<TabItem> allListeners;

        public CategoryTabs(View rootView) {
            super(rootView);
            tabContainer = rootView.findViewById(
                    R.id.tabContainerView);
            patternListener = new PatternTab() {

                @Override
                public void onTabSelected(View view, int position, boolean userClick) {
                    CategoryTabs.this.onPatternTabSelected(view, position, userClick);
                }
            };
            paletteListener = new ColorTab() {

                @Override
                public void onTabSelected(View view, int position, boolean userClick) {
                    CategoryTabs.this.onPaletteTabSelected(view, position, userClick);
                }
            };

            allListeners = Arrays.asList(
                    patternListener,
                    paletteListener);
        }



        private PatternTab getPatternListener() {
            return this.patternListener;
        }

        private ColorTab getPaletteListener() {
            return this.paletteListener;
        }

        @Override
        public List<TabItem> getTabs() {
            return allListeners;
        }

        public abstract void onPatternTabSelected(View view, int position, boolean userClick);

        public abstract void onPaletteTabSelected(View view, int position, boolean userClick);

        public final void setTabVisibility(int visibility) {
            tabContainer.setVisibility(visibility);
        }
    }

}
