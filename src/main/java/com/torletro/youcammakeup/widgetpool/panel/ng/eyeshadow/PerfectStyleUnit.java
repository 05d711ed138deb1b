package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeshadow.EyeShadowPaletteAdapter;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The eye shadow panel's perfect-style unit: holds the style being edited (palette, its original
 * palette, the edited colours, the pattern and its parameters), the editing and favourite state,
 * and tells the panel's listeners when the style is shown, changed or applied.
 */
final class PerfectStyleUnit {

    private final Fragment host;
    private final View root;
    private SeekBarUnit intensitySeekBar;

    private final StyleData styleData = new StyleData();
    private boolean editing;
    private int selectedColorIndex = -1;
    private int favoriteVisibility = View.GONE;
    private boolean freeBlendEnabled;

    private OnVisibilityChangeListener visibilityChangeListener = visibility -> {};
    private OnStyleApplyListener styleApplyListener = data -> {};
    private OnStyleChangeListener styleChangeListener = (data, updateState, renderPreview) -> {};
    private OnFavoriteClickListener favoriteClickListener = (star, styleItem) -> {};
    private ColorPickerListener colorPickerListener;

    PerfectStyleUnit(Fragment host, View root) {
        this.host = host;
        this.root = root;
    }

    SeekBarUnit getIntensitySeekBar() {
        if (intensitySeekBar == null) {
            intensitySeekBar = new SeekBarUnit.SeekBarUnit1(root);
        }
        return intensitySeekBar;
    }

    /** The adapter of the palettes of the given category. */
    BaseColorAdapter<? extends ColorItemBase.ColorItem, ?> createPaletteAdapter(Activity activity, EyeShadowPanel.PaletteCategory category) {
        return new EyeShadowPaletteAdapter(activity);
    }

    boolean isEditing() {
        return editing;
    }

    /** Entering editing shows the unit, leaving hides it; the visibility listener is told. */
    void setEditing(boolean editing) {
        if (this.editing == editing) {
            return;
        }
        this.editing = editing;
        visibilityChangeListener.onVisibilityChanged(editing ? View.VISIBLE : View.GONE);
    }

    void exitEditing() {
        setEditing(false);
    }

    StyleData getStyleData() {
        return styleData;
    }

    /** Ready for a new style: the selected colour slot is cleared. */
    void prepare() {
        selectedColorIndex = -1;
    }

    /** Back to the palette's own colours and pattern parameters. */
    void reset() {
        styleData.colors.clear();
        styleData.colors.addAll(styleData.getPaletteColors());
        styleData.patternParams = null;
        resetFavorite();
    }

    void clearStyle() {
        styleData.palette = SkuItems.SkuColorItem.NONE;
        styleData.originalPalette = SkuItems.SkuColorItem.NONE;
        styleData.colors.clear();
        clearPattern();
    }

    void clearPattern() {
        styleData.pattern = SkuItems.SkuItem.NONE;
        styleData.patternParams = null;
    }

    /** The palette and the original palette become the item; the colours are the item's. */
    void setPalette(SkuItems.SkuColorItem item) {
        styleData.palette = item;
        styleData.originalPalette = item;
        styleData.colors.clear();
        styleData.colors.addAll(item.getColors());
    }

    /** The palette picked from the browser. */
    void selectPalette(SkuItems.SkuColorItem item) {
        setPalette(item);
        styleChangeListener.onStyleChanged(styleData, false, false);
    }

    void setPaletteColors(SkuItems.SkuColorItem item, List<YMKPrimitiveData.MakeupColor> colors) {
        styleData.palette = item;
        styleData.colors.clear();
        if (colors != null) {
            styleData.colors.addAll(colors);
        }
    }

    void setPattern(SkuItems.SkuItem pattern, List patternParams) {
        styleData.pattern = pattern;
        styleData.patternParams = patternParams;
    }

    /** The style item's palette becomes the palette; its colours, when it holds any, the colours. */
    void setStyle(SkuItems.SkuColorItem colorItem, PerfectStylePaletteAdapter.PaletteItem styleItem) {
        styleData.palette = colorItem;
        List<YMKPrimitiveData.MakeupColor> colors = styleItem.getColorSelection().colors;
        if (!colors.isEmpty()) {
            styleData.colors.clear();
            styleData.colors.addAll(colors);
        }
    }

    void setSelectedColorIndex(int index) {
        selectedColorIndex = index;
    }

    /** The picker's colours become the style's; the panel is told with state update and preview. */
    void setColors(List<YMKPrimitiveData.MakeupColor> colors) {
        styleData.colors.clear();
        styleData.colors.addAll(colors);
        styleChangeListener.onStyleChanged(styleData, true, true);
    }

    void setFavoriteState(int visibility, boolean freeBlendEnabled) {
        this.favoriteVisibility = visibility;
        this.freeBlendEnabled = freeBlendEnabled;
    }

    void resetFavorite() {
        favoriteVisibility = View.GONE;
    }

    void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        visibilityChangeListener = listener;
    }

    void setOnStyleApplyListener(OnStyleApplyListener listener) {
        styleApplyListener = listener;
    }

    void setOnStyleChangeListener(OnStyleChangeListener listener) {
        styleChangeListener = listener;
    }

    void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        favoriteClickListener = listener;
    }

    void setColorPickerListener(ColorPickerListener listener) {
        colorPickerListener = listener;
    }

    /** The style being edited. */
    static final class StyleData {
        private SkuItems.SkuColorItem palette = SkuItems.SkuColorItem.NONE;
        private SkuItems.SkuColorItem originalPalette = SkuItems.SkuColorItem.NONE;
        private final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
        private SkuItems.SkuItem pattern = SkuItems.SkuItem.NONE;
        private List patternParams;

        SkuItems.SkuColorItem getPalette() {
            return palette;
        }

        SkuItems.SkuColorItem getOriginalPalette() {
            return originalPalette;
        }

        /** The edited colours. */
        List<YMKPrimitiveData.MakeupColor> getColors() {
            return new ArrayList<>(colors);
        }

        /** The palette's own colours. */
        List<YMKPrimitiveData.MakeupColor> getPaletteColors() {
            List<YMKPrimitiveData.MakeupColor> paletteColors = palette.getColors();
            return paletteColors != null ? paletteColors : Collections.<YMKPrimitiveData.MakeupColor>emptyList();
        }

        List getPatternParams() {
            return patternParams;
        }
    }

    interface OnVisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }

    interface OnStyleApplyListener {
        void onStyleApplied(StyleData dataRequest);
    }

    interface OnStyleChangeListener {
        void onStyleChanged(StyleData dataRequest, boolean updateState, boolean renderPreview);
    }

    interface OnFavoriteClickListener {
        void onFavoriteClick(View star, PerfectStylePaletteAdapter.PaletteItem styleItem);
    }

    interface ColorPickerListener {
        void onColorSelected(int index);

        void onSave();
    }
}
