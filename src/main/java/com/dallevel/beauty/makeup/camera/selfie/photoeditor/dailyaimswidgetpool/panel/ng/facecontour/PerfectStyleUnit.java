/*
 * Drives the face contour "perfect style" strip, which is a horizontal chooser of color palettes
 * plus a swatch list for recoloring the active palette's current color, and applies recommended
 * intensities to those colors. setPalettes builds one PaletteHolder per SKU color item behind a
 * fixed reset entry at position 0, and each holder keeps its own IntensityState. Palette taps,
 * taps on colors inside a palette (ChooserListener) and swatch taps (the adapter trigger) all
 * update activeIndex and the active state, then report through the listener interfaces, mostly via
 * notifyApply. onSkuItemChanged fills intensityMap once per contour type from the pattern's masks
 * and persists it. Recommendations are looked up by the adapter position of a color. setPalettes
 * must run before any palette is selected by index, and intensityMap must be filled before
 * recommended intensities come out non-zero.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.facecontour;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;

import com.torletro.youcammakeup.jniproxy.IntensityRecommendation;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.panel.ng.PaletteWidget;
import com.pf.common.AppContext;
import com.pf.common.checks.NonNullChecks;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourColorAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;

/**
 * Position conventions used throughout: in palettes and in chooserContainer, position 0 is the
 * reset entry and 1..n are SKU palettes. An activeIndex of -1 means no palette is active.
 */
final class PerfectStyleUnit {

    /**
     * The declaration order matters: the ordinals 0 and 1 key intensityMap and also give the
     * positions of the highlight and contour colors inside a two-color palette's item list.
     */
    enum ContourColorType {
        HIGHLIGHT,
        CONTOUR
    }

    /**
     * These are 0 and 1 from declaration order. Reordering the enum would swap which item of a
     * two-color palette is treated as the highlight.
     */
    private static final int HIGHLIGHT_ORDINAL = ContourColorType.HIGHLIGHT.ordinal();
    private static final int CONTOUR_ORDINAL = ContourColorType.CONTOUR.ordinal();

    /**
     * Per contour type, a list of recommended intensities in the same order as
     * getFaceContourColors, which is also the adapter's color order. A color's adapter position is
     * therefore its index into these lists. An empty map means no recommendations have been
     * computed or restored yet.
     */
    private final Map<ContourColorType, List<Integer>> intensityMap = new EnumMap<>(ContourColorType.class);
    private VisibilityListener visibilityListener;
    private SelectionListener selectionListener;
    private ColorSelectionListener colorSelectionListener;
    private MarkerListener markerListener;
    private ResetListener resetListener;
    private ApplyListener applyListener;
    /**
     * Chooses which contour type single-color palettes use (HIGHLIGHT maps to HIGHLIGHT, any other
     * value to CONTOUR) and which mask layer findMatchingPaletteIndex searches.
     */
    private final ItemSubType subType;

    /**
     * After setPalettes, each position here matches the chooserContainer child at the same
     * position; scrollToPalette depends on that.
     */
    private final List<PaletteHolder> palettes = new ArrayList<>();

    private final View root;
    private View colorContainer;
    private ViewGroup chooserContainer;
    private HorizontalScrollView chooser;
    private RecyclerView colorRecycler;
    private FaceContourColorAdapter colorAdapter;
    /**
     * -1 means nothing is selected, 0 the reset entry and a value above 0 a custom palette;
     * isDefaultPaletteSelected and isCustomPaletteSelected read these ranges.
     */
    private int activeIndex = -1;
    /**
     * Written by ChooserListener and exposed through getVisibleSubType only while the color
     * container is visible.
     */
    private ItemSubType activeSubType;
    private final EditViewActivity.ToolbarHost toolbarHost;

    /**
     * Each palette widget and the color adapter get these same two drawable instances.
     */
    private final Drawable shineDrawable;
    private final Drawable normalDrawable;

    /**
     * The order of the init calls matters: initViews finds the scroll view that
     * initChooserContainer reads, and the adapter must exist before initRecycler attaches it.
     * subType is assigned last, but the init methods only read it later from click handlers.
     */
    public PerfectStyleUnit(final EditViewActivity.ToolbarHost toolbarHost,
                            final View root,
                            final ItemSubType subType) {
        this.toolbarHost = toolbarHost;
        // Every later view lookup searches inside this perfectStyleWidgets subview, while the
        // resources come from the view passed in.
        this.root = root.findViewById(R.id.perfectStyleWidgets);
        final Resources resources = root.getResources();
        shineDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
        normalDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color);
        initViews();
        initChooserContainer();
        initColorAdapter();
        initRecycler();
        this.subType = subType;
    }

    private View getRoot() {
        return root;
    }

    private void initViews() {
        chooser = (HorizontalScrollView) getRoot().findViewById(R.id.chooserWidgets);
        colorContainer = getRoot().findViewById(R.id.colorWidgets);

        // Closing the swatch list reselects the current palette, which clears and restores the
        // selection marks and scrolls it back to the center, then hides the list.
        final View colorCloseBtn = getRoot().findViewById(R.id.colorWidgetsCloseBtn);
        colorCloseBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        selectPalette(activeIndex);
                        setColorVisibility(View.INVISIBLE);
                    }
                }
        );
    }

    private void initChooserContainer() {
        // A HorizontalScrollView holds one direct child, so palette views are added to and removed
        // from that child rather than the scroll view itself.
        chooserContainer = (ViewGroup) chooser.getChildAt(0);
    }

    /**
     * The index is captured by ChooserListener so its callbacks address palettes.get(index). The
     * widget starts with the first two default colors until updatePalette or refreshPaletteColors
     * pushes the state's colors into it.
     */
    private PaletteWidget createPalette(final View view, final int index) {
        return new PaletteWidget.Builder(view)
                .setListener(new ChooserListener(index))
                .setColors(PaletteWidget.DEFAULT_COLORS.subList(0, 2))
                .setSecondaryColors(Collections.<YMKPrimitiveData.MakeupColor>emptyList())
                .withDefaults()
                .setNormalDrawable(normalDrawable)
                .setShineDrawable(shineDrawable)
                .build();
    }

    /**
     * Applies the recommended intensities to the colors of the active palette.
     */
    public void applyRecommendedIntensity() {
        // Works on a copy and writes the result back in one setItems call at the end, which copies
        // again. When the palette has no colors, nothing changes.
        final List<YMKPrimitiveData.MakeupColor> items = getActivePalette().getState().copyItems();
        if (CollectionUtils.isCollectionEmpty(items)) {
            return;
        }

        // One color means a single-type palette whose type comes from subType; with two or more,
        // only items 0 and 1 are read as highlight and contour.
        if (items.size() < 2) {
            applySingleIntensity(items);
        } else {
            applyDualIntensity(items);
        }

        getActivePalette().getState().setItems(items);
    }

    /**
     * Both colors are mapped to adapter positions. Example: the highlight color sits at position 3
     * and HIGHLIGHT holds [10, 20, 30, 40], so the highlight gets intensity 40.
     */
    private void applyDualIntensity(List<YMKPrimitiveData.MakeupColor> items) {
        final int highlightColorIndex = colorAdapter.indexOfColor(items.get(HIGHLIGHT_ORDINAL).getColor());
        final int contourColorIndex = colorAdapter.indexOfColor(items.get(CONTOUR_ORDINAL).getColor());

        // When either color is not among the adapter's swatches, the method leaves both
        // intensities as they were.
        if (highlightColorIndex == -1 || contourColorIndex == -1) {
            return;
        }

        // The missing recommendation is only logged; execution continues and the affected color
        // falls back to intensity 0 below.
        if (!hasIntensity(ContourColorType.HIGHLIGHT, highlightColorIndex) ||
            !hasIntensity(ContourColorType.CONTOUR, contourColorIndex)) {

            Throwable error = new Throwable("contour recommended intensity invalid!");
            Log.logError("FaceContourPerfectStyleUnit",
                "all palettes: " + palettes.size() +
                    "activate index:" + activeIndex +
                    ", activate paletteId: " + palettes.get(activeIndex) +
                    "makeup colors:" + items.size() +
                    ", colorAdapter size: " + colorAdapter.getItemCount() ,
                error);
        }
        int highlightIntensity = hasIntensity(ContourColorType.HIGHLIGHT, highlightColorIndex) ? NonNullChecks.checkNotNull(intensityMap.get(ContourColorType.HIGHLIGHT)).get(highlightColorIndex) : 0;
        int contourIntensity = hasIntensity(ContourColorType.CONTOUR, contourColorIndex) ? NonNullChecks.checkNotNull(intensityMap.get(ContourColorType.CONTOUR)).get(contourColorIndex) : 0;

        items.get(HIGHLIGHT_ORDINAL).setIntensity(highlightIntensity);
        items.get(CONTOUR_ORDINAL).setIntensity(contourIntensity);
    }

    /**
     * Unlike the dual case, a color missing from the adapter does not stop this method: its
     * position of -1 fails hasIntensity, so the color gets intensity 0 after the error is logged.
     */
    private void applySingleIntensity(List<YMKPrimitiveData.MakeupColor> items) {
        ContourColorType colorType;

        if (subType == ItemSubType.HIGHLIGHT) {
            colorType = ContourColorType.HIGHLIGHT;
        } else {
            colorType = ContourColorType.CONTOUR;
        }
        // A single-color palette has only item 0.
        final int colorIndex = colorAdapter.indexOfColor(items.get(0).getColor());

        if (!hasIntensity(colorType, colorIndex)) {
            Throwable error = new Throwable("contour recommended intensity invalid!");
            Log.logError("FaceContourPerfectStyleUnit",
                "all palettes: " + palettes.size() +
                    "activate index:" + activeIndex +
                    ", activate paletteId: " + palettes.get(activeIndex) +
                    "makeup colors:" + items.size() +
                    ", colorAdapter size: " + colorAdapter.getItemCount() ,
                error);
        }

        int intensity = hasIntensity(colorType, colorIndex) ?  NonNullChecks.checkNotNull(intensityMap.get(colorType)).get(colorIndex) : 0;
        items.get(0).setIntensity(intensity);
    }

    /**
     * True only when the map has entries, the position is not -1, a list exists for the type and
     * that list is long enough. Example: a list of 5 values with position 5 gives false.
     */
    private boolean hasIntensity(ContourColorType colorType, int colorIndex) {
        return !intensityMap.isEmpty() &&
            colorIndex != -1 &&
            (intensityMap.get(colorType) != null) &&
            (NonNullChecks.checkNotNull(intensityMap.get(colorType)).size() > colorIndex);
    }

    /**
     * Scrolls only; the selection marks on the holders are not touched.
     */
    void refreshSelection() {
        if (activeIndex > -1) {
            scrollToPalette(activeIndex);
        }
    }

    /**
     * Clearing every mark first leaves at most one holder marked. An index of -1 is still stored
     * in activeIndex but marks and scrolls nothing. Any other index must be below palettes.size().
     */
    private void selectPalette(final int index) {
        deselectAll();

        activeIndex = index;
        if (!palettes.isEmpty() && index > -1) {
            palettes.get(index).setSelected(true);
            scrollToPalette(index);
        }
    }

    /**
     * Centers the chosen child in the scroll view. Example: child left 300, child width 100 and
     * chooser width 600 give 300 + 50 - 300 = 50.
     */
    private void scrollToPalette(final int index) {
        final View target = chooserContainer.getChildAt(index);
        final int scrollX = (int) (target.getLeft() + target.getWidth() * 0.5 - chooser.getWidth() * 0.5);
        chooser.smoothScrollTo(scrollX, 0);
    }

    private void deselectAll() {
        for (final PaletteHolder palette : palettes) {
            palette.setSelected(false);
        }
    }

    /**
     * The trigger fires for COLOR items. A new swatch replaces the active palette's current color,
     * and its intensity is then read from intensityMap at the same adapter position. Single-color
     * swatches use subType's list; otherwise the list whose ordinal equals the palette's current
     * color index (0 highlight, 1 contour) is used. The widget is redrawn and a non-reset apply is
     * sent.
     */
    private void initColorAdapter() {
        colorAdapter = new FaceContourColorAdapter(toolbarHost.getActivity(), normalDrawable, shineDrawable);
        colorAdapter.setOnTriggerListener(FaceContourColorAdapter.ViewType.COLOR.ordinal(), new AdapterTypes.TriggerListener() {
            @Override
            public boolean onTrigger(AdapterTypes.AdapterItemHolder h) {
                final int index = h.getItemIndex();

                if (index == colorAdapter.getSelectedPosition()) {    // skip same selection
                    return true;
                }

                colorAdapter.setSelectedPosition(index);
                final FaceContourColorAdapter.ColorItem item = (FaceContourColorAdapter.ColorItem) colorAdapter.getItem(index);
                getActivePalette().getState().updateIntensity(item.getColor());
                final List<Integer> values;

                if (item.getMakeupColors().size() < 2) {
                    values = intensityMap.get(
                        subType == ItemSubType.HIGHLIGHT ? ContourColorType.HIGHLIGHT : ContourColorType.CONTOUR
                    );
                } else {
                    // The active palette's state index must be 0 or 1 here; ChooserListener sets
                    // it when a color inside the palette is tapped.
                    values = intensityMap.get(ContourColorType.values()[palettes.get(activeIndex).getState().getIndex()]);
                }
                // With no recommendations stored for that type the intensity becomes 0.
                final int value = CollectionUtils.isCollectionEmpty(values) ? 0 : values.get(index);
                getActivePalette().getState().setIntensity(value);
                refreshPaletteColors();
                notifyApply(false);
                return true;
            }
        });
        // Because this list and the one passed to the recommendation in onSkuItemChanged both come
        // from getFaceContourColors, adapter positions line up with positions in the intensity
        // lists.
        colorAdapter.setColors(getFaceContourColors());
    }

    private void initRecycler() {
        colorRecycler = (RecyclerView) getRoot().findViewById(R.id.colorRecyclerView);
        colorRecycler.setAdapter(colorAdapter);
    }

    public void setMarkerListener(final MarkerListener listener) {
        this.markerListener = listener;
    }

    public void setApplyListener(final ApplyListener listener) {
        this.applyListener = listener;
    }

    public void setSelectionListener(final SelectionListener listener) {
        this.selectionListener = listener;
    }

    void setVisibilityListener(final VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    void setColorSelectionListener(final ColorSelectionListener listener) {
        this.colorSelectionListener = listener;
    }

    void setResetListener(final ResetListener listener) {
        this.resetListener = listener;
    }

    /**
     * Position 1 is the first SKU palette because position 0 holds the reset entry.
     */
    void selectFirstPalette() {
        selectPalette(1);
    }

    /**
     * Position 0 is the reset entry built in setPalettes.
     */
    void selectDefaultPalette() {
        selectPalette(0);
    }

    /**
     * -1 clears every mark and leaves no palette active.
     */
    void clearPaletteSelection() {
        selectPalette(-1);
    }

    boolean isDefaultPaletteSelected() {
        return activeIndex == 0;
    }

    boolean hasPaletteSelected() {
        return activeIndex != -1;
    }

    /**
     * The listener receives a copy of the active state, built by the copy constructor, so changes
     * it makes do not reach the holder. isReset is true for palette switches and resets and false
     * for swatch changes.
     */
    private void notifyApply(final boolean isReset) {
        if (applyListener != null) {
            applyListener.onApply(new IntensityState(getActivePalette().getState()), isReset);
        }
    }

    /**
     * Each show closes the swatch list, and a selected SKU palette (not the reset entry) gets its
     * widget reset.
     */
    public void show() {
        setRootVisibility(View.VISIBLE);
        setChooserVisibility(View.VISIBLE);

        if (activeIndex > -1 && activeIndex != 0) {
            palettes.get(activeIndex).getPalette().reset();
        }
        setColorVisibility(View.INVISIBLE);
    }

    public void hide() {
        setRootVisibility(View.INVISIBLE);
        setColorVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return getRoot().getVisibility() == View.VISIBLE;
    }

    /**
     * The PATTERN category slides the chooser out and hides it; any other category slides it in.
     * The swatch list shows only for a SKU palette that has a color picked inside it.
     */
    public void animateCategory(final FaceContourPanel.Category category) {
        boolean isPatternCategory = (category == FaceContourPanel.Category.PATTERN);
        final Animation animation = isPatternCategory ? ViewAnimationUtils.getOutAnimation() : ViewAnimationUtils.getInAnimation();

        setChooserVisibility(isPatternCategory ? View.INVISIBLE : View.VISIBLE);
        chooser.startAnimation(animation);
        // The default-palette test must come first: at position 0 the reset holder's getPalette
        // returns null, and the short-circuit keeps it from being dereferenced.
        setColorVisibility(isDefaultPaletteSelected() || isPatternCategory || getActivePalette().getPalette().getSelectedIndex() < 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Applies the same visibility rules as animateCategory without starting an animation.
     */
    public void updateCategory(final FaceContourPanel.Category category) {
        boolean isPatternCategory = (category == FaceContourPanel.Category.PATTERN);
        setChooserVisibility(isPatternCategory ? View.INVISIBLE : View.VISIBLE);
        setColorVisibility(isDefaultPaletteSelected() || isPatternCategory || getActivePalette().getPalette().getSelectedIndex() < 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Rebuilds the strip. The first container child is kept as the reset entry and every other
     * child is replaced by one inflated view per item. Example: 3 items leave palettes and the
     * container each holding 4 entries.
     */
    public void setPalettes(final List<SkuItems.SkuColorItem> items) {
        palettes.clear();
        final int itemsCount = items.size();

        // The reset entry wraps the view that already exists rather than an inflated one, and taps
        // on it go to resetClickListener.
        final PaletteHolder.SimplePaletteHolder resetHolder = new PaletteHolder.SimplePaletteHolder(chooserContainer.getChildAt(0));
        resetHolder.view.setOnClickListener(resetClickListener);
        palettes.add(0, resetHolder);

        // If the inflater service is unavailable, only the reset holder is registered.
        final LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService("layout_inflater");
        if (inflater == null) {
            return;
        }
        final ViewGroup container = chooserContainer;
        // Removes every child after the first; this is zero views when only the reset view exists.
        final int removeTargetCount = container.getChildCount() - 1;
        container.removeViews(1, removeTargetCount);

        // Holders are created first so that palettes reaches its full size before the second loop
        // fills their states.
        for (int index = 1; index < itemsCount + 1; index++) {
            final View view = inflater.inflate(R.layout.item_palette_color_chooser_face_contour, chooserContainer, false);
            chooserContainer.addView(view);
            final PaletteWidget palette = createPalette(view, index);
            final PaletteHolder.CoverPaletteHolder holder = new PaletteHolder.CoverPaletteHolder(palette);
            holder.cover.setOnClickListener(new PaletteClickListener(index));
            palettes.add(holder);
        }

        // Palette i takes SKU item i-1. The state index -1 marks that no color inside the palette
        // is picked yet, and resetPalette pushes the colors into the widget.
        for (int index = 1; index < itemsCount + 1; index++) {
            final IntensityState state = palettes.get(index).getState();
            state.setColorItem(items.get(index - 1));
            state.setIndex(-1);
            state.setItems(items.get(index - 1).getColors());
            resetPalette(index);
        }
    }

    /**
     * The palette is chosen by color matching against the face and then gets its recommended
     * intensities.
     */
    public void selectMatchingPalette() {
        selectPalette(findMatchingPaletteIndex());
        applyRecommendedIntensity();
    }

    public void applyPaletteSelection(final int index) {
        selectPalette(index);
        applyRecommendedIntensity();
    }

    /**
     * Only SKU palettes (from position 1 onward) are compared by item id.
     */
    public void selectByItem(final SkuItems.SkuColorItem item, final boolean showEditView) {
        final String itemId = item.getId();
        // When no palette matches, the fallback is the first SKU palette if showEditView is true;
        // otherwise the selection is cleared.
        int colorIndex = showEditView ? 1 : -1;

        for (int index = 1; index < palettes.size(); index++) {
            if (itemId.equals(palettes.get(index).getState().getColorItem().getId())) {
                colorIndex = index;
                break;
            }
        }

        selectPalette(colorIndex);
    }

    /**
     * Applies the given intensities to the active palette and resets its view
     * (except for the default palette).
     */
    public void applyIntensityValues(final SkuItems.SkuItem item, final List<Integer> intensities) {
        // Nothing happens unless both contour types have a list in intensityMap, even for a
        // single-color palette.
        if (intensities == null || intensityMap.get(ContourColorType.HIGHLIGHT) == null || intensityMap.get(ContourColorType.CONTOUR) == null) {
            return;
        }

        getActivePalette().getState().applyIntensities(intensities);
        resetIntensityView();
    }

    /**
     * The state stores copies of the colors, and the widget is then redrawn from them.
     */
    public void setMakeupColors(final Iterable<YMKPrimitiveData.MakeupColor> makeupColors) {
        getActivePalette().getState().setItems(makeupColors);
        refreshPaletteColors();
    }

    /**
     * makeupColors is iterated twice, here and in Lists.newArrayList, so it must allow repeated
     * iteration. When a swatch is selected, it takes the color at the palette's current index,
     * which must be a valid position in makeupColors.
     */
    public void updateMakeupColors(final Iterable<YMKPrimitiveData.MakeupColor> makeupColors) {
        setMakeupColors(makeupColors);
        if (colorAdapter.getSelectedPosition() >= 0) {
            List<YMKPrimitiveData.MakeupColor> colors = Lists.newArrayList(makeupColors);
            ((FaceContourColorAdapter.ColorItem) colorAdapter.getSelectedItem()).setColor(colors.get(getActivePalette().getState().getIndex()));
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets which of the palette's colors is current, then selects the swatch whose color equals
     * that color. The selected position is -1 when no swatch matches.
     */
    public void setIntensityIndex(final int index) {
        getActivePalette().getState().setIndex(index);
        final int intensityIndex = colorAdapter.indexOfColor(getActivePalette().getState().getIntensity());
        colorAdapter.setSelectedPosition(intensityIndex);
    }

    /**
     * The item's data must be a PatternInfo. More than one mask means two-type recommendations,
     * exactly one means a single type, and no masks leave the map unchanged. The map is persisted
     * in every case.
     */
    void onSkuItemChanged(final SkuItems.SkuItem item) {
        final YMKPrimitiveData.PatternInfo data = (YMKPrimitiveData.PatternInfo) item.getData();
        final List<YMKPrimitiveData.Mask> maskList = PanelDataCenter.getMasks(data.getPatternId());
        final List<YMKPrimitiveData.MakeupColor> faceContourColors = getFaceContourColors();

        if (maskList.size() > 1) {
            computeIntensities(maskList, faceContourColors);
        } else if (!maskList.isEmpty()){
            computeSingleIntensity(maskList, faceContourColors);
        }
        persistIntensityMap(intensityMap);
    }

    /**
     * This is skipped when both lists already have values, so recommendations are computed only
     * once until setIntensityMap replaces the map. Otherwise both lists are recomputed together.
     */
    private void computeIntensities(final List<YMKPrimitiveData.Mask> maskList, final List<YMKPrimitiveData.MakeupColor> faceContourColors) {
        if (!CollectionUtils.isCollectionEmpty(this.intensityMap.get(ContourColorType.HIGHLIGHT)) &&
            !CollectionUtils.isCollectionEmpty(this.intensityMap.get(ContourColorType.CONTOUR))){
            return;
        }

        final IntensityRecommendation none = new IntensityRecommendation();
        final IntensityRecommendation hlREC = (maskList.size() > HIGHLIGHT_ORDINAL) ? VenusHelper.getInstance().getRecommendedIntensities(
            maskList.get(HIGHLIGHT_ORDINAL), faceContourColors) : none;
        final IntensityRecommendation ctREC = (maskList.size() > CONTOUR_ORDINAL) ? VenusHelper.getInstance().getRecommendedIntensities(
            maskList.get(CONTOUR_ORDINAL), faceContourColors) : none;
        final List<Integer> hlRECList = new ArrayList<>();
        final List<Integer> ctRECList = new ArrayList<>();

        // The values are copied into new lists that the map owns, separate from the recommendation
        // objects.
        for (int index = 0; index < hlREC.getIntensities().size(); ++index) {
            hlRECList.add(hlREC.getIntensities().get(index));
        }
        for (int indexCT = 0; indexCT < ctREC.getIntensities().size(); ++indexCT) {
            ctRECList.add(ctREC.getIntensities().get(indexCT));
        }

        this.intensityMap.put(ContourColorType.HIGHLIGHT, hlRECList);
        this.intensityMap.put(ContourColorType.CONTOUR, ctRECList);
    }

    /**
     * Only subType's list is computed, and this is skipped when that list already has values. An
     * existing empty list is appended to in place; a missing one is replaced by a new list.
     */
    private void computeSingleIntensity(final List<YMKPrimitiveData.Mask> maskList, final List<YMKPrimitiveData.MakeupColor> faceContourColors) {
        final ContourColorType colorType;
        if (subType == ItemSubType.HIGHLIGHT) {
            colorType = ContourColorType.HIGHLIGHT;
        } else {
            colorType = ContourColorType.CONTOUR;
        }

        if (!CollectionUtils.isCollectionEmpty(this.intensityMap.get(colorType))) {
            return;
        }

        final IntensityRecommendation rec = VenusHelper.getInstance().getRecommendedIntensities(maskList.get(0), faceContourColors);
        final List<Integer> recList = this.intensityMap.get(colorType) != null ?
            this.intensityMap.get(colorType) : new ArrayList<Integer>();
        for (int index = 0; index < rec.getIntensities().size(); ++index) {
            recList.add(rec.getIntensities().get(index));
        }

        this.intensityMap.put(colorType, recList);
    }

    /**
     * The map is passed through NonNullChecks first. The field keeps the same map instance and
     * takes a copy of the given entries.
     */
    public void setIntensityMap(final Map<ContourColorType, List<Integer>> intensityMap) {
        NonNullChecks.checkNotNull(intensityMap, "Intensity map can not be null!!!");
        this.intensityMap.clear();
        this.intensityMap.putAll(FaceContourPanel.ContourColorSelection.copyOf(intensityMap));
    }

    /**
     * The current map is written into the face contour status held by the global StatusManager.
     */
    private void persistIntensityMap(final Map<ContourColorType, List<Integer>> map) {
        StatusManager.getInstance().getMakeupStatus().getFaceContourStatus().setIntensityMap(map);
    }

    /**
     * Any palette other than the reset entry, including a detached holder when nothing is active,
     * gets its widget reset and redrawn. The swatch list is always hidden.
     */
    private void resetIntensityView() {
        if (activeIndex != 0) {
            getActivePalette().getPalette().reset();
            refreshPaletteColors();
        }
        setColorVisibility(View.INVISIBLE);
    }

    /**
     * Has the same shape as resetIntensityView, but for a given position.
     */
    private void resetPalette(final int index) {
        if (index != 0) {
            palettes.get(index).getPalette().reset();
            updatePalette(index);
        }
        setColorVisibility(View.INVISIBLE);
    }

    /**
     * The reset holder has no widget, so nothing is redrawn for it. Otherwise the widget gets a
     * copy of the state's colors.
     */
    private void refreshPaletteColors() {
        if (getActivePalette().getPalette() == null) {
            return;
        }
        getActivePalette().getPalette().setMakeupColors(getActivePalette().getState().copyItems());
    }

    private void updatePalette(int index) {
        if (palettes.get(index).getPalette() == null) {
            return;
        }
        palettes.get(index).getPalette().setMakeupColors(palettes.get(index).getState().copyItems());
    }

    private void setRootVisibility(final int visibility) {
        getRoot().setVisibility(visibility);
    }

    private void setChooserVisibility(final int visibility) {
        chooser.setVisibility(visibility);
    }

    /**
     * The listener is notified on every call, even when the visibility does not change.
     */
    private void setColorVisibility(final int visibility) {
        colorContainer.setVisibility(visibility);

        if (this.visibilityListener != null) {
            this.visibilityListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * Returns a copy, so callers cannot change the active palette's state.
     */
    public IntensityState getIntensityState() {
        return new IntensityState(getActivePalette().getState());
    }

    /**
     * Searches one mask layer chosen from subType: CONTOUR maps to the contour layer, anything
     * else to highlight. With one group, only single-color palettes are collected.
     */
    private int findMatchingPaletteIndex() {
        final List<Integer> groups = new ArrayList<>();
        if (subType == ItemSubType.CONTOUR) {
            groups.add(YMKPrimitiveData.Mask.FaceContourLayerType.CONTOUR.ordinal());
        } else {
            groups.add(YMKPrimitiveData.Mask.FaceContourLayerType.HIGHLIGHT.ordinal());
        }

        // Filled by collectMakeupColors in the same order as the colors, so a result index from
        // the matcher maps back to a holder.
        final List<PaletteHolder> selectedPalettes = new ArrayList<>();
        final List<YMKPrimitiveData.MakeupColor> colors =
            (List<YMKPrimitiveData.MakeupColor>) collectMakeupColors(selectedPalettes, groups);
        final List<Integer> resultIndices;
        // If the matcher throws IllegalArgumentException, position 0 (the reset entry) is
        // returned.
        try {
            resultIndices = VenusHelper.getInstance().findMatchingPalettes(
                selectedPalettes.size(),
                groups.size(),
                colors,
                groups);
        } catch (IllegalArgumentException e) {
            return 0;
        }

        // Only the first result is used; palettes.indexOf turns the holder back into a chooser
        // position.
        final PaletteHolder holder = selectedPalettes.get(resultIndices.get(0));
        return palettes.indexOf(holder);
    }

    /**
     * Works over this instance's palettes, writing the contributing holders into
     * outSelectedPalettes.
     */
    Collection<YMKPrimitiveData.MakeupColor> collectMakeupColors(final Collection<PaletteHolder> outSelectedPalettes,
                                                                 final List<Integer> groups) {
        return collectMakeupColors(outSelectedPalettes, palettes, groups);
    }

    /**
     * When nothing is active, a new holder is built around a freshly inflated view with an empty
     * state. It is not added to palettes, so changes made to it are not kept.
     */
    private PaletteHolder getActivePalette() {
        if (this.activeIndex == -1) {
            final LayoutInflater inflater = LayoutInflater.from(getRoot().getContext());
            View view = inflater.inflate(R.layout.item_palette_color_chooser_face_contour, null);
            final PaletteWidget palette = createPalette(view, this.activeIndex);
            return new PaletteHolder.CoverPaletteHolder(palette);
        }
        return palettes.get(activeIndex);
    }

    /**
     * Colors and holders are appended in step. Example: one contour group and palettes [reset, A
     * with 1 color, B with 2 colors] give colors [A's color] and holders [A].
     */
    private static Collection<YMKPrimitiveData.MakeupColor> collectMakeupColors(final Collection<PaletteHolder> outSelectedPalettes,
                                                                                final List<PaletteHolder> contourPalettes,
                                                                                final List<Integer> groups) {
        NonNullChecks.checkNotNull(contourPalettes, "contour palettes is null");
        final Collection<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();

        // only user-defined items, skip the first
        for (int i = 1; i < contourPalettes.size(); ++i) {
            // A SKU palette without colors throws IllegalArgumentException.
            final List<YMKPrimitiveData.MakeupColor> items = contourPalettes.get(i).getState().copyItems();
            if (items.isEmpty()) {
                throw new IllegalArgumentException("palette makeup color is empty");
            }

            // A single-color palette counts only when exactly one group is requested.
            if (items.size() == 1 && groups.size() == 1) {
                colors.add(new YMKPrimitiveData.MakeupColor(items.get(0)));
                outSelectedPalettes.add(contourPalettes.get(i));
            } else if (groups.size() <= items.size() && groups.size() > 1) {
                // A palette with enough colors for two or more groups adds its highlight color and
                // then its contour color.
                colors.add(new YMKPrimitiveData.MakeupColor(items.get(HIGHLIGHT_ORDINAL)));
                colors.add(new YMKPrimitiveData.MakeupColor(items.get(CONTOUR_ORDINAL)));
                outSelectedPalettes.add(contourPalettes.get(i));
            }
        }

        return colors;
    }

    /**
     * Gives the reset entry and the SKU palettes one interface, so selection and state access need
     * no type checks.
     */
    abstract static class PaletteHolder {

        abstract PaletteWidget getPalette();

        abstract IntensityState getState();

        abstract void setSelected(boolean enabled);

        /**
         * The reset entry: it has no widget (getPalette returns null) and it returns the shared
         * EMPTY state.
         */
        static final class SimplePaletteHolder extends PaletteHolder {

            private final View view;

            SimplePaletteHolder(final View view) {
                this.view = view;
            }

            @Override
            PaletteWidget getPalette() {
                return null;
            }

            @Override
            IntensityState getState() {
                return IntensityState.EMPTY;
            }

            @Override
            void setSelected(final boolean enabled) {
                view.setActivated(enabled);
            }
        }

        /**
         * Each holder owns a state that starts as a copy of EMPTY. The cover view comes from the
         * palette view and receives palette taps.
         */
        static final class CoverPaletteHolder extends PaletteHolder {

            private final IntensityState state = new IntensityState(IntensityState.EMPTY);

            private final View cover;
            private final PaletteWidget palette;

            CoverPaletteHolder(final PaletteWidget palette) {
                this.palette = palette;
                cover = palette.getView().findViewById(R.id.colorChooserCover);
            }

            @Override
            PaletteWidget getPalette() {
                return palette;
            }

            @Override
            IntensityState getState() {
                return state;
            }

            @Override
            void setSelected(final boolean enabled) {
                // While selected, the cover is not clickable, so PaletteClickListener does not
                // fire again for the active palette.
                cover.setActivated(enabled);
                cover.setClickable(!enabled);

                palette.refresh();
            }
        }
    }

    /**
     * Holds the SKU item, the index of the current color (-1 for none) and its own copies of the
     * palette's colors. setItems and copyItems copy each color, while currentItem changes the
     * stored item directly.
     */
    static final class IntensityState {

        /**
         * Shared starting value; CoverPaletteHolder copies it, while SimplePaletteHolder returns
         * it directly.
         */
        public static final IntensityState EMPTY = new IntensityState(SkuItems.SkuColorItem.EMPTY);

        private SkuItems.SkuColorItem colorItem;
        private int index = -1;
        private final List<YMKPrimitiveData.MakeupColor> items = new ArrayList<>();

        /**
         * Starts with no current color and copies of the item's colors.
         */
        private IntensityState(final SkuItems.SkuColorItem item) {
            colorItem = item;
            index = -1;
            setItems(item.getColors());
        }

        /**
         * Keeps the other state's index and takes copies of its colors.
         */
        private IntensityState(final SkuItems.SkuColorItem item, final IntensityState state) {
            colorItem = item;
            index = state.getIndex();
            setItems(state.copyItems());
        }

        private void setColorItem(final SkuItems.SkuColorItem colorItem) {
            this.colorItem = colorItem;
        }

        private IntensityState(final IntensityState other) {
            this(other.getColorItem(), other);
        }

        /**
         * The old contents are cleared first, so the state ends up with exactly the given colors,
         * each copied.
         */
        private void setItems(final Iterable<YMKPrimitiveData.MakeupColor> items) {
            this.items.clear();
            for (final YMKPrimitiveData.MakeupColor item : items) {
                this.items.add(new YMKPrimitiveData.MakeupColor(item));
            }
        }

        public SkuItems.SkuColorItem getColorItem() {
            return colorItem;
        }

        /**
         * Each call returns new copies, so changes to the result do not reach the state.
         */
        public List<YMKPrimitiveData.MakeupColor> copyItems() {
            final List<YMKPrimitiveData.MakeupColor> ret = new ArrayList<>();
            for (YMKPrimitiveData.MakeupColor item : items) {
                ret.add(new YMKPrimitiveData.MakeupColor(item));
            }
            return ret;
        }

        private int getIndex() {
            return index;
        }

        private void setIndex(final int index) {
            this.index = index;
        }

        private boolean isShine() {
            return currentItem().isShine();
        }

        /**
         * Only the item at the current index is rebuilt from the given color; the others are
         * copied unchanged. With index -1 no item matches.
         */
        private void updateIntensity(final int color) {
            final Collection<YMKPrimitiveData.MakeupColor> items = new ArrayList<>();
            for (int index = 0; index < this.items.size(); index++) {
                final YMKPrimitiveData.MakeupColor item = this.items.get(index);
                final YMKPrimitiveData.MakeupColor newItem = (this.index == index) ?
                    new YMKPrimitiveData.MakeupColor(item, color) : item;
                items.add(new YMKPrimitiveData.MakeupColor(newItem));
            }
            setItems(items);
        }

        /**
         * Returns the current item's color value, which callers look up in the adapter with
         * indexOfColor.
         */
        private int getIntensity() {
            return currentItem().getColor();
        }

        private void setIntensity(final int value) {
            currentItem().setIntensity(value);
        }

        /**
         * Changes the stored items in place through FaceContourPanel.
         */
        private void applyIntensities(final List<Integer> intensities) {
            FaceContourPanel.applyIntensities(items, intensities);
        }

        public List<Integer> getIntensities() {
            List<Integer> intensities = new ArrayList<>();
            for (final YMKPrimitiveData.MakeupColor item : items) {
                intensities.add(item.getIntensity());
            }
            return intensities;
        }

        /**
         * The index must lie in 0..size-1; with -1, ArrayList.get throws
         * IndexOutOfBoundsException.
         */
        private YMKPrimitiveData.MakeupColor currentItem() {
            return items.get(index);
        }
    }

    /**
     * The order of this list defines both the adapter's swatch positions and the positions in the
     * recommended intensity lists.
     */
    private static List<YMKPrimitiveData.MakeupColor> getFaceContourColors() {
        return PanelDataCenter.getColors(BeautyMode.FACE_CONTOUR);
    }

    /**
     * Ignored when the reset entry is already active. resetListener must be set before the first
     * tap. The apply sends the reset holder's state with isReset true.
     */
    private final View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (activeIndex != 0) {
                selectPalette(0);
                setColorVisibility(View.INVISIBLE);
                resetListener.onReset();
                notifyApply(true);
            }
        }
    };

    /**
     * colorIndex is the position of the tapped color inside the palette; in two-color palettes, 0
     * is highlight and 1 is contour.
     */
    private final class ChooserListener implements PaletteWidget.Listener {

        private final int paletteIndex;

        ChooserListener(final int index) {
            paletteIndex = index;
        }

        @Override
        public void onSelected(final int colorIndex, final boolean isCustomized) {
            // A customized pick leaves the widget's selection unchanged and hides the swatch list,
            // but the state index below is still updated.
            final boolean showColor = !isCustomized;
            if (showColor) {
                palettes.get(paletteIndex).getPalette().setSelectedIndex(colorIndex);
            }

            setColorVisibility(showColor ? View.VISIBLE : View.INVISIBLE);

            final IntensityState state = palettes.get(paletteIndex).getState();
            state.setIndex(colorIndex);
            // The shine mode of the swatches follows the tapped color.
            colorAdapter.setShineEnabled(state.isShine());

            // Selects the swatch matching the tapped color; -1 when it is not in the adapter, and
            // then no scroll happens.
            final int colorIndex_ = colorAdapter.indexOfColor(state.getIntensity());
            colorAdapter.setSelectedPosition(colorIndex_);
            if (colorIndex_ >= 0) {
                // The scroll is posted so that it runs after the current event has been handled.
                colorRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        colorRecycler.scrollToPosition(colorIndex_);
                    }
                });
            }

            // The count is taken from the active palette, not the tapped one. For multi-color
            // palettes, position 0 maps to HIGHLIGHT and any other position to CONTOUR.
            if (getActivePalette().getState().copyItems().size() > 1) {
                activeSubType = (colorIndex == 0) ? ItemSubType.HIGHLIGHT : ItemSubType.CONTOUR;
            } else {
                activeSubType = subType;
            }

            selectionListener.onSelected(colorIndex);
        }
    }

    private final class PaletteClickListener implements View.OnClickListener {

        private final int index;

        PaletteClickListener(final int index) {
            this.index = index;
        }

        @Override
        public void onClick(final View v) {
            selectPalette(index);
            setColorVisibility(View.INVISIBLE);

            // With no color chosen yet, the default color is requested; otherwise, an empty
            // intensityMap is reported through onEmptyPalette.
            if (colorSelectionListener != null) {
                if (!colorSelectionListener.hasColorSelection()) {
                    colorSelectionListener.selectDefaultColor();
                } else if (intensityMap.isEmpty()){
                    colorSelectionListener.onEmptyPalette();
                }
            }

            // A palette switch is always sent as a reset apply, carrying a copy of the new
            // palette's state.
            notifyApply(true);
        }
    }

    interface MarkerListener {
    }

    /**
     * isReset separates palette switches and resets (true) from swatch changes (false).
     */
    interface ApplyListener {
        void onApply(IntensityState state, final boolean isReset);
    }

    /**
     * Receives the position of the tapped color inside the palette.
     */
    interface SelectionListener {
        void onSelected(final int colorIndex);
    }

    interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Consulted only after a SKU palette is tapped.
     */
    interface ColorSelectionListener {
        boolean hasColorSelection();

        void selectDefaultColor();

        void onEmptyPalette();
    }

    interface ResetListener {
        void onReset();
    }

    /**
     * True for SKU palettes only; both the reset entry (0) and no selection (-1) give false.
     */
    boolean isCustomPaletteSelected() {
        return activeIndex > 0;
    }

    /**
     * Null whenever the swatch list is hidden, whatever was last picked.
     */
    ItemSubType getVisibleSubType() {
        return colorContainer.getVisibility() == View.VISIBLE ? activeSubType : null;
    }
}
