/*
 * Drives the face-contour palette chooser: a horizontal strip whose child 0 is a "none" view and
 * whose later children are two-tone ColorChooser palettes, each with its own MakeupState, plus a
 * recycler of colours and a per-type (highlight/contour) intensity map. bindPalettes builds the
 * strip and returns a Completable that loads each palette's colours on DatabaseHelper.SCHEDULER
 * and applies them on the main thread. Taps reach PaletteClickHandler, the none listener,
 * ChooserSelectListener or the colour adapter's filter; each updates activeIndex, the active state
 * and the adapter, then reports through the listeners. Recommended intensities are computed from
 * pattern masks by VenusHelper, kept in intensityMap and published to StatusManager's face-contour
 * cache. findPaletteIndex and applyActiveRecommendation use that map to pick a palette and set its
 * intensities. paletteItems, activeIndex and intensityMap are shared by all of these, and their
 * indices match the strip's child order.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.facecontour;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.pattern.SelectableAdapter;
import app.colorpicker2.ColorChooser;
import core.AppContextHolder;
import app.multilayer.DatabaseHelper;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.jniproxy.UIRecommendFaceContour;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit.PaletteHolder;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;

import com.pf.common.rx.ErrorHandler;
import errors.ErrorObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;

import validation.Preconditions2;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class PerfectStyleUnit {

    /**
     * The enum order makes these 0 and 1; they serve as positions both in mask lists and in
     * two-colour palettes, so reordering ContourColorType changes which mask and which colour are
     * treated as highlight.
     */
    public static final int x = ContourColorType.HIGHLIGHT.ordinal(), y = ContourColorType.CONTOUR.ordinal();    //x is for highlight, y is for contour
    /**
     * Supplies the activity for the colour adapter, the activity that owns the colour-loading
     * disposable, and the loading session used by palette clicks.
     */
    public final EditViewActivity.BaseEditFragment host;
    /**
     * Every other view of this unit is looked up inside this root, found by id under the view
     * passed to the constructor.
     */
    public final View widgetsRoot;
    /**
     * The shine drawable marks selected tones and the plain one unselected tones; both go to every
     * ColorChooser and to the colour adapter.
     */
    public final Drawable shineDrawable;
    public final Drawable plainDrawable;
    /**
     * Decides which intensity list a single-colour palette reads (HIGHLIGHT when this is
     * HIGHLIGHT, otherwise CONTOUR) and which layer findPaletteIndex asks for.
     */
    public final ItemSubType subType;
    /**
     * Per type, intensities indexed by position in the colour adapter (the filter and
     * applySingleIntensity read them by adapter position); an empty map means no recommendation
     * has been loaded, which PaletteClickHandler tests.
     */
    public final Map<ContourColorType, List<Integer>> intensityMap = new EnumMap<>(ContourColorType.class);
    /**
     * Position 0 is the none ViewPaletteItem and positions 1..n the chooser palettes, in the same
     * order as chooserContainer's children, so one index serves both this list and scrollToIndex.
     */
    public final List<PaletteItem> paletteItems = new ArrayList<>();

    //region view fields
    public View colorWidgets;
    public ViewGroup chooserContainer;
    public View touchInterceptView;
    public RecyclerView colorRecyclerView;
    public HorizontalScrollView chooserScroll;
    public FaceContourColorAdapter colorAdapter;
    //endregion

    public int activeIndex = -1;
    /**
     * While true, selectPaletteAt leaves the chosen item unactivated and chooser tone taps keep
     * the colour widgets hidden.
     */
    public boolean lockActivation;
    public ColorSelectListener colorSelectListener;
    public IntensityListener intensityListener;
    public VisibilityListener visibilityListener;
    public PaletteProvider paletteProvider;
    public RefreshListener refreshListener;
    /**
     * Written by ChooserSelectListener on each tone tap; getVisibleSubType reports it only while
     * the colour widgets are visible.
     */
    public ItemSubType currentSubType;
    public Callback callback;

    /**
     * Picking the none palette does nothing when it is already active; otherwise it selects index
     * 0, hides the colour widgets, asks refreshListener to refresh (so that listener must be set
     * by then) and reports a user-triggered selection.
     */
    public final View.OnClickListener paletteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activeIndex != 0) {
                selectPaletteAt(0);
                setColorWidgetsVisibility(View.INVISIBLE);
                refreshListener.onRefresh();
                notifySelectionListener(true);
            }
        }
    };

    /**
     * Order matters: initViews finds chooserScroll, which initContainer reads, and
     * initColorAdapter creates the adapter that initRecyclerView attaches; subType is assigned
     * last, which works because the adapter filter reads it only on later taps.
     */
    public PerfectStyleUnit(EditViewActivity.BaseEditFragment host, View root, ItemSubType subType) {
        this.host = host;
        widgetsRoot = root.findViewById(R.id.perfectStyleWidgets);
        final Resources resources = root.getResources();
        shineDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
        plainDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color);
        initViews();
        initContainer();
        initColorAdapter();
        initRecyclerView();
        this.subType = subType;
    }

    /**
     * Attaches the adapter built by initColorAdapter, so it must run after that method.
     */
    public final void initRecyclerView() {
        colorRecyclerView = getWidgetsRoot().findViewById(R.id.colorRecyclerView);
        colorRecyclerView.setAdapter(colorAdapter);
    }

    /**
     * The final map keeps its identity; only its contents are replaced, by the copy
     * PaletteCache.copyOf returns.
     */
    public void setIntensities(@NonNull Map<ContourColorType, List<Integer>> faceContourMap) {
        Preconditions2.checkNotNull(faceContourMap, "Intensity map can not be null!!!");
        intensityMap.clear();
        intensityMap.putAll(FaceContourPanel.PaletteCache.copyOf(faceContourMap));
    }

    /**
     * The close button re-runs selectPaletteAt on the current index, which clears, reactivates and
     * re-centres it, then hides the colour widgets.
     */
    public final void initViews() {
        chooserScroll = getWidgetsRoot().findViewById(R.id.chooserWidgets);
        colorWidgets = getWidgetsRoot().findViewById(R.id.colorWidgets);
        getWidgetsRoot().findViewById(R.id.colorWidgetsCloseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaletteAt(activeIndex);
                setColorWidgetsVisibility(View.INVISIBLE);
            }
        });
        touchInterceptView = getWidgetsRoot().findViewById(R.id.chooserWidgetsTouchInterceptView);
    }

    /**
     * The scroll view's first child is the container of palette views; its child 0 is the none
     * view that bindPalettes keeps.
     */
    public final void initContainer() {
        chooserContainer = (ViewGroup) chooserScroll.getChildAt(0);
    }

    /**
     * Holder k-1 becomes palette item k, so three holders give items 0..3; the returned
     * Completable does the colour loading, and nothing loads until it is subscribed; if no
     * inflater can be had only the none item is rebuilt and it completes at once.
     */
    public Completable bindPalettes(List<PaletteHolder> palettes) {
        paletteItems.clear();
        int contentCount = palettes.size();
        PaletteItem.ViewPaletteItem noneItem = new PaletteItem.ViewPaletteItem(chooserContainer.getChildAt(0));
        PaletteItem.ViewPaletteItem.getPaletteView(noneItem).setOnClickListener(paletteClickListener);
        paletteItems.add(0, noneItem);
        LayoutInflater inflater = (LayoutInflater) AppContextHolder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return Completable.complete();
        }
        // Keeps child 0 and drops the palette views of any earlier bind; with only the none child
        // the count removed is zero.
        chooserContainer.removeViews(1, chooserContainer.getChildCount() - 1);
        for (int index = 1; index < contentCount + 1; index++) {
            View paletteView = inflater.inflate(R.layout.item_palette_color_chooser_face_contour, chooserContainer, false);
            chooserContainer.addView(paletteView);
            PaletteItem.ChooserPaletteItem chooserPaletteItem = new PaletteItem.ChooserPaletteItem(createPaletteView(paletteView, index));
            View coverView = PaletteItem.ChooserPaletteItem.getCoverView(chooserPaletteItem);
            // The click goes on the cover view; an active palette's cover stops taking clicks
            // (ChooserPaletteItem.setActivated), so this handler does not fire again for it.
            coverView.setOnClickListener(new PaletteClickHandler(index));
            paletteItems.add(chooserPaletteItem);
        }

        // flatMapCompletable subscribes every load without waiting for the previous one, so
        // palettes may finish loading in any order.
        return Observable.range(1, contentCount).flatMapCompletable(index -> loadPaletteColors(palettes, index));
    }

    public final void submitPalettes(List<MakeupColor> colors) {
        colorAdapter.setColors(colors);
    }

    /**
     * Each chooser gets the first two item ids, read by ChooserSelectListener as tone 0
     * (highlight) and tone 1 (contour); its listener is bound to the palette's index, and it has
     * no arrow ids.
     */
    public final ColorChooser createPaletteView(View paletteSelectView, int index) {
        return new ColorChooser.Builder(paletteSelectView)
                .setColorListener(new ChooserSelectListener(index))
                .setItemIds(ColorChooser.colorChooserIds.subList(0, 2))
                .setArrowIds(Collections.<Integer>emptyList())
                .withArrows()
                .setUnselectedDrawable(plainDrawable)
                .setSelectedDrawable(shineDrawable)
                .build();
    }

    /**
     * activeIndex is stored before the early return, so -1 records no selection and an empty list
     * still records the index; a non-negative position must be below paletteItems.size().
     */
    public final void selectPaletteAt(int position) {
        clearAllPalettes();
        activeIndex = position;
        if (paletteItems.isEmpty() || position <= -1) {
            return;
        }
        // With lockActivation set the item is passed false, so it is scrolled to but not shown as
        // active.
        paletteItems.get(position).setActivated(!lockActivation);
        scrollToIndex(position);
    }

    /**
     * Centres the palette: left + width/2 - scroll width/2; a palette at left 300, width 100, in a
     * 400-wide scroll gives 300 + 50 - 200 = 150.
     */
    public final void scrollToIndex(int position) {
        View paletteView = chooserContainer.getChildAt(position);
        int toScrollX = (int) (paletteView.getLeft() + paletteView.getWidth() * 0.5 - chooserScroll.getWidth() * 0.5);
        chooserScroll.smoothScrollTo(toScrollX, 0);
    }

    public final void clearAllPalettes() {
        for (PaletteItem item : paletteItems)
            item.setActivated(false);
    }

    /**
     * Colour widget visibility changes are routed here so visibilityListener, when set, hears each
     * of them.
     */
    public final void setColorWidgetsVisibility(int visibility) {
        colorWidgets.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * index counts from 1 in paletteItems and from 0 in palettes, hence index - 1; the palette and
     * colorIndex -1 are set at once, and the colours arrive later from the holder's future,
     * fetched on the database scheduler and applied on the main thread.
     */
    public final CompletableSource loadPaletteColors(List<PaletteHolder> palettes, Integer index) {
        MakeupState itemState = paletteItems.get(index).getState();
        MakeupState.applyPalette(itemState, palettes.get(index - 1));
        MakeupState.applyColorIndex(itemState, -1);
        return Single.fromFuture(palettes.get(index - 1).getSkuColorsAsync())
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(colorList -> applyPaletteColors(itemState, index, colorList)).ignoreElement();

    }

    /**
     * Once the colours are stored, the palette's chooser is reset and redrawn from them.
     */
    public final void applyPaletteColors(MakeupState itemState, Integer position, List<MakeupColor> colorList) {
        MakeupState.setColors(itemState, colorList);
        applyPaletteSelection(position);
    }

    /**
     * Index 0 is the none palette, which has no chooser to reset; the colour widgets are hidden
     * either way.
     */
    public final void applyPaletteSelection(int index) {
        if (index != 0) {
            paletteItems.get(index).getChooserItem().resetState();
            applyIntensityAt(index);
        }
        setColorWidgetsVisibility(View.INVISIBLE);
    }

    /**
     * The none item has no chooser, so it returns; otherwise the chooser gets a copy of the
     * state's colours, leaving the state's own list untouched.
     */
    public final void applyIntensityAt(int index) {
        if (paletteItems.get(index).getChooserItem() == null) {
            return;
        }
        paletteItems.get(index).getChooserItem().setColorsWithFlag(paletteItems.get(index).getState().copyColors(), true);

    }

    public boolean isFirstPaletteActive() {
        return activeIndex == 0;
    }

    public final boolean hasIntensity(ContourColorType type, int index) {
        return isIntensityPresent(intensityMap, type, index);
    }

    /**
     * True only for a non-empty map, a non-negative index and a list for that type longer than the
     * index: with five intensities, 0..4 pass and 5 fails, and the -1 that indexOfColorId gives
     * for a missing colour fails too.
     */
    @VisibleForTesting
    public static boolean isIntensityPresent(Map<ContourColorType, List<Integer>> intensityMap, ContourColorType type, int index) {
        final List<Integer> intensities = intensityMap.get(type);
        return (!intensityMap.isEmpty()) &&
                index >= 0 &&
                (intensities != null && intensities.size() > index);
    }

    public void setLockActivation(boolean lockActivation) {
        this.lockActivation = lockActivation;
    }

    /**
     * Checks only the root's visibility, not the chooser strip or the colour widgets.
     */
    public boolean isVisible() {
        return getWidgetsRoot().getVisibility() == View.VISIBLE;
    }

    public boolean isNonDefaultActive() {
        return activeIndex > 0;
    }

    /**
     * Returns a copy, so changes to it do not reach the palette; with activeIndex -1 it copies the
     * throwaway item's state.
     */
    @NonNull
    public MakeupState getActiveState() {
        return new MakeupState(getActivePaletteItem().getState());
    }

    /**
     * -1 clears every palette, stores no selection and skips scrolling.
     */
    public void deselect() {
        selectPaletteAt(-1);
    }

    public void hideChooserWidget() {
        setWidgetsRootVisibility(View.INVISIBLE);
        setColorWidgetsVisibility(View.INVISIBLE);
    }

    public final void setWidgetsRootVisibility(int visibility) {
        getWidgetsRoot().setVisibility(visibility);
    }

    /**
     * With no selection each call builds a new throwaway chooser item seeded from DEFAULT, so
     * changes made to its state are not kept and two calls never share it; its listener is bound
     * to index -1.
     */
    public final PaletteItem getActivePaletteItem() {
        if (activeIndex == -1) {
            View tempPaletteView = LayoutInflater.from(getWidgetsRoot().getContext()).inflate(R.layout.item_palette_color_chooser_face_contour, null);
            ColorChooser tempChooser = createPaletteView(tempPaletteView, activeIndex);
            return new PaletteItem.ChooserPaletteItem(tempChooser);
        }
        return paletteItems.get(activeIndex);
    }

    /**
     * Undoes disableChooser; a HorizontalScrollView holds one direct child, so the loop reaches
     * the container as a whole rather than each palette.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void enableChooser() {
        chooserScroll.setOnTouchListener(null);
        for (int i = 0; i < chooserScroll.getChildCount(); i++) {
            chooserScroll.getChildAt(i).setEnabled(true);
            chooserScroll.getChildAt(i).setAlpha(1.0f);
            chooserScroll.getChildAt(i).setClickable(true);
        }
        touchInterceptView.setClickable(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void disableChooser() {
        //Disable all touch event
        chooserScroll.setOnTouchListener((v, event) -> {
            return true;
        });
        for (int i = 0; i < chooserScroll.getChildCount(); i++) {
            chooserScroll.getChildAt(i).setEnabled(false);
            chooserScroll.getChildAt(i).setAlpha(0.5f);
            chooserScroll.getChildAt(i).setClickable(false);
        }
        // The intercept view becomes clickable to take the taps meant for the dimmed chooser.
        touchInterceptView.setClickable(true);
    }

    /**
     * Shows the root and strip, resets the active palette's chooser when it is a real palette (the
     * none item has no chooser, and -1 has no item) and hides the colour widgets.
     */
    public void resetChooser() {
        setWidgetsRootVisibility(View.VISIBLE);
        setChooserVisibility(View.VISIBLE);
        //resetting the previous selection
        if (activeIndex > -1 && activeIndex != 0) {
            paletteItems.get(activeIndex).getChooserItem().resetState();
        }
        setColorWidgetsVisibility(View.INVISIBLE);
    }

    public void selectFirstPalette() {
        // Index 1 is the first real palette, so at least one palette must be bound.
        selectPaletteAt(1);
    }

    public void selectNone() {
        selectPaletteAt(0);
    }

    /**
     * Compares palette ids from index 1; with ids A and B at 1 and 2, B picks 2, while an unknown
     * id picks 1 when selectFirst is set and -1 (no selection) otherwise.
     */
    public void selectMatchingPalette(PaletteHolder paletteHolder, boolean selectFirst) {
        String paletteId = paletteHolder.getPaletteId();
        int matchingIndex = selectFirst ? 1 : -1;
        for (int index = 1; index < paletteItems.size(); index++) {
            if (paletteId.equals(
                    paletteItems
                            .get(index)
                            .getState()
                            .getPalette()
                            .getPaletteId())) {
                matchingIndex = index;
                break;
            }
        }
        selectPaletteAt(matchingIndex);
    }

    public boolean hasActivePalette() {
        return activeIndex != -1;
    }

    /** The chooser's widgets are hidden. */
    public boolean isCollapsed() {
        return !isVisible();
    }

    /** Shows the chooser with the "none" palette picked (no highlight or contour palette is set). */
    public void showEmpty() {
        setWidgetsRootVisibility(View.VISIBLE);
        selectNone();
    }

    /** Shows the chooser at its picked palette. */
    public void showSelection() {
        setWidgetsRootVisibility(View.VISIBLE);
        // Does nothing when nothing is selected.
        scrollToActive();
    }

    /** Redraws the picked palette's colours and intensity. */
    public void refresh() {
        // Only real palettes are redrawn; the none palette and no selection are left alone.
        if (activeIndex > 0) {
            applyPaletteSelection(activeIndex);
        }
    }

    /** The chooser's palettes are the SKU's colour entries (bindPalettes on their holders). */
    public void setPalettes(List<SkuItems.SkuColorItem> items) {
        final List<PaletteHolder> palettes = new ArrayList<>();
        for (SkuItems.SkuColorItem item : items) {
            palettes.add(toPaletteHolder(item));
        }
        // The load is fire-and-forget; errors go to ErrorObserver and nothing waits for
        // completion.
        bindPalettes(palettes).subscribe(ErrorObserver.create());
    }

    /** Picks the chooser's palette of that colour entry (selectMatchingPalette). */
    public void setPalette(SkuItems.SkuColorItem item, boolean selectFirst) {
        selectMatchingPalette(toPaletteHolder(item), selectFirst);
    }

    /** Loads the pattern's recommended intensities; a pattern without loaded data has none. */
    public void setPattern(SkuItems.SkuItem pattern) {
        // A pattern without primitive data leaves intensityMap as it is.
        if (pattern.getPrimitive() == null) {
            return;
        }
        // The recommendation runs asynchronously and fills intensityMap when it completes.
        loadRecommendation(new SkuUnit.PatternHolder(SkuManager.noSkuInfo, pattern.getPrimitive()))
                .subscribe(ErrorObserver.create());
    }

    /**
     * Uses the entry's palette data when it has any, otherwise a holder built from its guid alone.
     */
    private static PaletteHolder toPaletteHolder(SkuItems.SkuColorItem item) {
        final YMKPrimitiveData.PaletteData palette = item.getPrimitive();
        return palette != null ? new PaletteHolder(SkuManager.noSkuInfo, palette)
                : new PaletteHolder(SkuManager.noSkuInfo, item.getGuid());
    }

    /**
     * contourItemList is filled as an output, one entry per palette that contributed colours.
     */
    public Collection<MakeupColor> collectMakeupColors(Collection<PaletteItem> contourItemList, List<Integer> intensityValues) {
        return buildMakeupColors(contourItemList, paletteItems, intensityValues);
    }

    /**
     * Walks palettes 1..n and appends copies of their colours, one per palette for a single
     * requested value, two (highlight then contour) for two or more; palettes fitting neither case
     * are skipped, so with one value a two-colour palette is skipped, and any palette with no
     * colours throws.
     */
    public static Collection<MakeupColor> buildMakeupColors(
            @NonNull Collection<PaletteItem> contourItemList,
            @NonNull List<PaletteItem> contourPalettes,
            List<Integer> intensityValues) {

        Preconditions2.checkNotNull(contourPalettes, "contour palettes is null");

        List<MakeupColor> makeupColors = new ArrayList<>();
        final int start = 1;    //skip the default palette
        for (int contourIndex = start; contourIndex < contourPalettes.size(); contourIndex++) {
            final List<MakeupColor> colors = contourPalettes.get(contourIndex).getState().copyColors();
            if (colors.isEmpty()) {
                throw new IllegalArgumentException("palette makeup color is empty");
            } else if (colors.size() == 1 && intensityValues.size() == 1) {
                MakeupColor color = new MakeupColor(colors.get(0));
                makeupColors.add(color);
                contourItemList.add(contourPalettes.get(contourIndex));
            } else if (intensityValues.size() <= colors.size() && intensityValues.size() > 1) {
                // Only the first two colours are taken, in HIGHLIGHT then CONTOUR order, even when
                // a palette has more.
                MakeupColor highlightColor = new MakeupColor(colors.get(ContourColorType.HIGHLIGHT.ordinal()));
                MakeupColor contourColor = new MakeupColor(colors.get(ContourColorType.CONTOUR.ordinal()));
                makeupColors.add(highlightColor);
                makeupColors.add(contourColor);
                contourItemList.add(contourPalettes.get(contourIndex));
            }
        }

        return makeupColors;
    }

    /**
     * The filter runs on COLOR items; tapping the already selected position returns at once, while
     * another position becomes selected and drives the active palette's selected tone and
     * intensity.
     */
    public final void initColorAdapter() {
        colorAdapter = new FaceContourColorAdapter(host.getActivity(), plainDrawable, shineDrawable);
        colorAdapter.setSelectFilter(FaceContourColorAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder selectableViewHolder) {
                int position = selectableViewHolder.getPosition();

                if (position == colorAdapter.getFirstSelected()) {
                    return true;
                }

                colorAdapter.setSelectedPosition(position);
                FaceContourColorAdapter.ColorItem currentColorItem = colorAdapter.getItem(position);

                // Passes the item's colour id into the selected tone; setSelectedIntensity
                // rebuilds the list with the selected entry replaced.
                MakeupState.applySelectedIntensity(getActivePaletteItem().getState(), currentColorItem.getColorId());

                List<Integer> intensityList;
                // Single-colour items read the list for this unit's subType; two-colour items read
                // the type at the active state's colorIndex, which must then be 0 (highlight) or 1
                // (contour).
                if (currentColorItem.getColors().size() < 2) {
                    intensityList = intensityMap.get(subType == ItemSubType.HIGHLIGHT ? ContourColorType.HIGHLIGHT : ContourColorType.CONTOUR);
                } else {
                    intensityList = intensityMap.get(ContourColorType.values()[MakeupState.readColorIndex(paletteItems.get(activeIndex).getState())]);
                }

                // A missing or empty list gives intensity 0; a non-empty list must be longer than
                // the tapped position.
                final int colorIntensity = CollectionUtils.isCollectionEmpty(intensityList) ? 0 : intensityList.get(position);
                MakeupState.applySelectedColorIntensity(getActivePaletteItem().getState(), colorIntensity);
                applyActiveIntensity();
                notifySelectionListener(false);
                return true;
            }
        });
        // Loads the face-contour colours off the main thread and hands them to the adapter; the
        // disposable is registered with the edit activity.
        host.getEditActivity().addDisposable(Single.fromCallable(() -> loadRecommendedColors())
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::submitPalettes,
                        ErrorHandler.DEFAULT));
    }

    /**
     * Masks and colours are read on the database scheduler and applied on the main thread; the
     * Completable does nothing until subscribed.
     */
    public Completable loadRecommendation(SkuUnit.PatternHolder skuDataHolder) {
        return Single.fromCallable(() -> buildRecommendationPair(skuDataHolder))
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::onRecommendationLoaded)
                .ignoreElement();
    }

    @SuppressWarnings("unchecked")
    public final void onRecommendationLoaded(Pair result) {
        List<YMKPrimitiveData.Mask> maskList = (List<YMKPrimitiveData.Mask>) result.first;
        List<YMKPrimitiveData.MakeupColor> colorList = (List<YMKPrimitiveData.MakeupColor>) result.second;
        intensityMap.clear();
        if (!maskList.isEmpty()) {
            if (maskList.size() > 1) {
                applyTwoToneRecommendation(maskList, colorList);
            } else {
                applySingleRecommendation(maskList, colorList);
            }
        }
        saveIntensities(intensityMap);
    }

    /**
     * Runs on the worker thread: masks by the pattern's guid and the face-contour colours.
     */
    public static Pair buildRecommendationPair(SkuUnit.PatternHolder skuDataHolder) {
        return Pair.create(
                PanelDataCenter.getMasks2(skuDataHolder.getPattern().getGuid()),
                loadRecommendedColors());
    }

    /**
     * An existing non-empty list for the type is kept; otherwise the first mask's recommended
     * intensities are appended in order.
     */
    public final void applySingleRecommendation(List<YMKPrimitiveData.Mask> maskList, List<YMKPrimitiveData.MakeupColor> colorList) {
        final ContourColorType contourType = subType == ItemSubType.HIGHLIGHT ? ContourColorType.HIGHLIGHT : ContourColorType.CONTOUR;
        if (!CollectionUtils.isCollectionEmpty(intensityMap.get(contourType))) {
            return;
        }

        UIRecommendFaceContour recommendFaceContour = VenusHelper.getInstance().recommendFaceContour(
                maskList.get(0),
                colorList);
        List<Integer> list = intensityMap.get(contourType);
        if (list == null) {
            list = new ArrayList<>();
        }
        for (int i = 0; i < recommendFaceContour.getIntensities().size(); ++i) {
            list.add(recommendFaceContour.getIntensities().get(i));
        }
        intensityMap.put(contourType, list);
    }

    public final void applyTwoToneRecommendation(List<YMKPrimitiveData.Mask> maskList, List<YMKPrimitiveData.MakeupColor> colorList) {
        // Skips only when both types already have intensities; otherwise both lists are replaced.
        if (!CollectionUtils.isCollectionEmpty(intensityMap.get(ContourColorType.HIGHLIGHT)) &&
                !CollectionUtils.isCollectionEmpty(intensityMap.get(ContourColorType.CONTOUR))) {
            return;
        }
        UIRecommendFaceContour contourRecommendFaceContour = new UIRecommendFaceContour();
        // Both start as one default-constructed result; a mask present at position 0 or 1 replaces
        // the highlight or contour result with its own recommendation.
        UIRecommendFaceContour highlightRecommendFaceContour = contourRecommendFaceContour;
        if (maskList.size() > x) {
            highlightRecommendFaceContour = VenusHelper.getInstance().recommendFaceContour(maskList.get(x), colorList);
        }
        if (maskList.size() > y) {
            contourRecommendFaceContour = VenusHelper.getInstance().recommendFaceContour(maskList.get(y), colorList);
        }
        List<Integer> highlightIntensity = new ArrayList<>();
        for (int i = 0; i < highlightRecommendFaceContour.getIntensities().size(); ++i) {
            highlightIntensity.add(highlightRecommendFaceContour.getIntensities().get(i));
        }
        List<Integer> contourIntensity = new ArrayList<>();
        for (int i = 0; i < contourRecommendFaceContour.getIntensities().size(); ++i) {
            contourIntensity.add(contourRecommendFaceContour.getIntensities().get(i));
        }
        intensityMap.put(ContourColorType.HIGHLIGHT, highlightIntensity);
        intensityMap.put(ContourColorType.CONTOUR, contourIntensity);
    }

    /**
     * The count of requested layer values decides which palettes qualify in buildMakeupColors (one
     * value: single-colour palettes, two: two-colour ones), and VenusHelper answers with positions
     * in contourItemList that are mapped back to paletteItems indices.
     */
    public final int findPaletteIndex(boolean bothRecommendation) {
        List<Integer> intensityValues = new ArrayList<>();
        if (bothRecommendation) {
            intensityValues.add(YMKPrimitiveData.Mask.FaceContourLayerType.CONTOUR.ordinal());
            intensityValues.add(YMKPrimitiveData.Mask.FaceContourLayerType.HIGHLIGHT.ordinal());
        } else if (subType == ItemSubType.CONTOUR) {
            intensityValues.add(YMKPrimitiveData.Mask.FaceContourLayerType.CONTOUR.ordinal());
        } else {
            intensityValues.add(YMKPrimitiveData.Mask.FaceContourLayerType.HIGHLIGHT.ordinal());
        }
        List<PaletteItem> contourItemList = new ArrayList<>();

        List<Integer> resultKeyIndex;
        try {
            Collection<MakeupColor> makeupColors = collectMakeupColors(contourItemList, intensityValues);
            resultKeyIndex = VenusHelper.getInstance().recommendPaletteIndices(contourItemList.size(), intensityValues.size(), (List) makeupColors, intensityValues);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        PaletteItem item;
        // Only the first returned position is used, so the result must hold at least one.
        item = contourItemList.get(resultKeyIndex.get(0));
        return paletteItems.indexOf(item);
    }

    /**
     * Selecting first makes the chosen palette active, so the recommendation is applied to it.
     */
    public void selectPalette(int selectedIndex) {
        selectPaletteAt(selectedIndex);
        applyActiveRecommendation();
    }

    public void selectRecommended(boolean bothRecommendation) {
        int paletteIndex = findPaletteIndex(bothRecommendation);
        selectPaletteAt(paletteIndex);
        applyActiveRecommendation();
    }

    /**
     * Stores the colours in the active state and redraws; when the adapter has a selection, its
     * current item takes the colour at the state's colorIndex, which must be within the list.
     */
    public void setMakeupColors(Iterable<MakeupColor> colors) {
        updateActiveColors(colors);
        if (colorAdapter.getFirstSelected() >= 0) {
            List<MakeupColor> makeupColors = Lists.newArrayList(colors);
            colorAdapter.getCurrentItem().setColor(makeupColors.get(MakeupState.readColorIndex(getActivePaletteItem().getState())));
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The pattern category hides the strip; colour widgets show only for a real palette whose
     * chooser has a selected tone, and testing the none palette first keeps its null chooser from
     * being read.
     */
    public void updateCategory(FaceContourPanel.Category category) {
        final boolean isPatternCategory = category == FaceContourPanel.Category.PATTERN;
        setChooserVisibility(isPatternCategory ? View.INVISIBLE : View.VISIBLE);
        setColorWidgetsVisibility(isFirstPaletteActive()
                || isPatternCategory
                || getActivePaletteItem().getChooserItem().getSelectedIndex() < 0
                ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Same rules as updateCategory, with the strip faded in or out after its visibility is set.
     */
    public void animateCategory(FaceContourPanel.Category category) {
        final boolean isPatternCategory = category == FaceContourPanel.Category.PATTERN;
        final Animation animation = isPatternCategory ? ViewAnimationUtils.fadeOutAnimation() : ViewAnimationUtils.fadeInAnimation();

        setChooserVisibility(isPatternCategory ? View.INVISIBLE : View.VISIBLE);
        chooserScroll.startAnimation(animation);

        setColorWidgetsVisibility(isFirstPaletteActive()
                || isPatternCategory
                || getActivePaletteItem().getChooserItem().getSelectedIndex() < 0
                ? View.INVISIBLE : View.VISIBLE);
    }

    public final void setChooserVisibility(final int visibility) {
        chooserScroll.setVisibility(visibility);
    }

    /**
     * The active state takes copies of the colours, then its chooser is redrawn.
     */
    public void updateActiveColors(Iterable<MakeupColor> colors) {
        MakeupState.setColors(getActivePaletteItem().getState(), colors);
        applyActiveIntensity();
    }

    public ItemSubType getVisibleSubType() {
        return colorWidgets.getVisibility() == View.VISIBLE ? currentSubType : null;
    }

    /**
     * getSelectedId returns the selected tone's colour value, so the adapter is searched by that
     * value; an absent colour gives -1, and colorIndex must be within the state's colours.
     */
    public void setActiveColorIndex(final int colorIndex) {
        MakeupState.applyColorIndex(getActivePaletteItem().getState(), colorIndex);
        int currentIndex = colorAdapter.indexOfColorId(MakeupState.getSelectedColorId(getActivePaletteItem().getState()));
        colorAdapter.setSelectedPosition(currentIndex);
    }

    public void scrollToActive() {
        if (activeIndex > -1) {
            scrollToIndex(activeIndex);
        }
    }

    /**
     * Works on a copy: one colour takes the subType's intensity, two or more take highlight and
     * contour intensities, and the result is written back to the active state; no colours means no
     * change.
     */
    public void applyActiveRecommendation() {
        List<MakeupColor> makeupColors = getActivePaletteItem().getState().copyColors();
        if (CollectionUtils.isCollectionEmpty(makeupColors)) {
            return;
        }
        if (makeupColors.size() < 2) {
            applySingleIntensity(makeupColors);
        } else {
            applyHighlightContourIntensity(makeupColors);
        }
        MakeupState.setColors(getActivePaletteItem().getState(), makeupColors);
    }

    public void setColorSelectListener(ColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }

    public void setIntensityListener(IntensityListener intensityListener) {
        this.intensityListener = intensityListener;
    }

    public void setPaletteProvider(PaletteProvider paletteProvider) {
        this.paletteProvider = paletteProvider;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * The listener receives a copy of the active state; userTrigger arrives as its second
     * argument.
     */
    public final void notifySelectionListener(boolean userTrigger) {
        if (colorSelectListener != null) {
            colorSelectListener.onColorSelected(
                    new MakeupState(getActivePaletteItem().getState()),
                    userTrigger);
        }
    }

    /**
     * As applyPaletteSelection but for the active index: the none palette skips the reset because
     * it has no chooser.
     */
    public final void clearActivePalette() {
        if (activeIndex != 0) {
            getActivePaletteItem().getChooserItem().resetState();
            applyActiveIntensity();
        }
        setColorWidgetsVisibility(View.INVISIBLE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final View getWidgetsRoot() {
        return widgetsRoot;
    }

    /**
     * The none item has no chooser, so nothing is redrawn for it.
     */
    public final void applyActiveIntensity() {
        if (getActivePaletteItem().getChooserItem() == null) {
            return;
        }
        getActivePaletteItem().getChooserItem().setColorsWithFlag(getActivePaletteItem().getState().copyColors(), true);
    }

    /** Sets the pattern, then gives the active colours these intensities (when there are any). */
    public void setPatternWithIntensities(SkuItems.SkuItem pattern, List<Integer> intensities) {
        // setPattern only starts an asynchronous load that fills intensityMap, so these
        // intensities are applied to the current colours first and the later recommendation does
        // not touch them.
        setPattern(pattern);
        if (intensities != null) {
            setIntensityValues(intensities);
        }
    }

    /**
     * Applied element-wise only when both lists are non-empty and equal in length (two values for
     * two colours); otherwise the colours are written back unchanged.
     */
    public void setIntensityValues(List<Integer> intensityValues) {
        List<MakeupColor> makeupColors = getActivePaletteItem().getState().copyColors();
        if (!CollectionUtils.isCollectionEmpty(intensityValues) &&
                !CollectionUtils.isCollectionEmpty(makeupColors) &&
                (intensityValues.size() == makeupColors.size())) {
            for (int i = 0; i < makeupColors.size(); ++i) {
                makeupColors.get(i).setIntensity(intensityValues.get(i));
            }
        }
        MakeupState.setColors(getActivePaletteItem().getState(), makeupColors);
    }

    @WorkerThread
    public static List<MakeupColor> loadRecommendedColors() {
        // Reads from PanelDataCenter, so it must not run on the main thread; both the adapter load
        // and buildRecommendationPair call it off it.
        return PanelDataCenter.getMakeupColorsForMode(BeautyMode.FACE_CONTOUR);
    }

    /**
     * Looks up the adapter positions of the highlight and contour colour values and uses them as
     * indices into the two intensity lists; if either colour is absent nothing changes, and a
     * missing intensity is logged and replaced by 0.
     */
    public final void applyHighlightContourIntensity(List<MakeupColor> makeupColors) {
        int highLightColorIndex = colorAdapter.indexOfColorId(makeupColors.get(x).getColor());
        int contourColorIndex = colorAdapter.indexOfColorId(makeupColors.get(y).getColor());
        if (highLightColorIndex == -1 || contourColorIndex == -1) {
            return;
        }
        if (!(hasIntensity(ContourColorType.HIGHLIGHT, highLightColorIndex) &&
                hasIntensity(ContourColorType.CONTOUR, contourColorIndex))) {
            Log.wtfWithThrowable(
                    "FaceContourPerfectStyleUnit",
                    "all palettes: " + paletteItems.size() + "activate index:" + activeIndex + ", activate paletteId: " + paletteItems.get(activeIndex) + "makeup colors:" + makeupColors.size() + ", colorAdapter size: " + colorAdapter.getItemCount(),
                    new Throwable("contour recommended intensity invalid!"));
        }
        int highLightIntensity = hasIntensity(ContourColorType.HIGHLIGHT, highLightColorIndex) ?
                Preconditions2.requireNonNull(intensityMap.get(ContourColorType.HIGHLIGHT)).get(highLightColorIndex) : 0;
        int contourIntensity = hasIntensity(ContourColorType.CONTOUR, contourColorIndex) ?
                Preconditions2.requireNonNull(intensityMap.get(ContourColorType.CONTOUR)).get(contourColorIndex) : 0;
        makeupColors.get(x).setIntensity(highLightIntensity);
        makeupColors.get(y).setIntensity(contourIntensity);
    }

    /**
     * Same as the two-tone case for the first colour only, reading the list for this unit's
     * subType; an absent colour gives -1, which hasIntensity rejects, so it is logged and gets 0.
     */
    public final void applySingleIntensity(List<MakeupColor> makeupColors) {
        ContourColorType typeOfContour;
        if (subType == ItemSubType.HIGHLIGHT) {
            typeOfContour = ContourColorType.HIGHLIGHT;
        } else {
            typeOfContour = ContourColorType.CONTOUR;
        }
        int colorIndex = colorAdapter.indexOfColorId(makeupColors.get(0).getColor());
        if (!hasIntensity(typeOfContour, colorIndex)) {
            Log.wtfWithThrowable(
                    "FaceContourPerfectStyleUnit",
                    "all palettes: " + paletteItems.size() + "activate index:" + activeIndex + ", activate paletteId: " + paletteItems.get(activeIndex) + "makeup colors:" + makeupColors.size() + ", colorAdapter size: " + colorAdapter.getItemCount(),
                    new Throwable("contour recommended intensity invalid!"));
        }
        int singleIntensity = hasIntensity(typeOfContour, colorIndex) ?
                Preconditions2.requireNonNull(intensityMap.get(typeOfContour)).get(colorIndex) : 0;
        makeupColors.get(0).setIntensity(singleIntensity);
    }

    /**
     * Publishes the map to the face-contour cache kept in StatusManager's panel cache.
     */
    public final void saveIntensities(Map<ContourColorType, List<Integer>> intensityMap) {
        StatusManager.getSharedInstance()
                .getPanelCache()
                .getFaceContourCache()
                .setIntensities(intensityMap);

    }

    public interface Callback {
    }

    /**
     * A palette, copies of its colours and the index of the selected tone (-1 for none); each
     * constructor and replaceColors copies every colour, so states never share MakeupColor objects
     * with their source.
     */
    public static final class MakeupState {

        /**
         * Shared by every ViewPaletteItem and used as the seed that each ChooserPaletteItem
         * copies.
         */
        public static final MakeupState DEFAULT = new MakeupState(PaletteHolder.EMPTY_PALETTE);
        // Make a copy before returning anywhere
        public final List<MakeupColor> colors = new ArrayList<>();
        public PaletteHolder palette;
        public int colorIndex = -1;

        /**
         * Starts with no tone selected and with copies of the palette's SKU colours.
         */
        public MakeupState(PaletteHolder palette) {
            this.palette = palette;
            this.colorIndex = -1;
            replaceColors(palette.getSkuColors());
        }

        public MakeupState(MakeupState source) {
            this(source.getPalette(), source);
        }

        /**
         * The second parameter is a source state: its index and colour copies are taken, while the
         * given palette is kept.
         */
        public MakeupState(PaletteHolder palette, MakeupState colorIndex) {
            this.palette = palette;
            this.colorIndex = colorIndex.getColorIndex();
            replaceColors(colorIndex.copyColors());
        }

        public static void setColors(MakeupState state, Iterable<MakeupColor> colors) {
            state.replaceColors(colors);
        }

        public static void applySelectedIntensity(MakeupState state, int intensity) {
            state.setSelectedIntensity(intensity);
        }

        public static int readColorIndex(MakeupState state) {
            return state.getColorIndex();
        }

        public static void applySelectedColorIntensity(MakeupState state, int intensity) {
            state.setSelectedColorIntensity(intensity);
        }

        public static void setIntensities(MakeupState state, List<Integer> intensities) {
            state.setIntensityList(intensities);
        }

        public static void applyPalette(MakeupState state, PaletteHolder palette) {
            state.setPalette(palette);
        }

        public static void applyColorIndex(MakeupState state, int colorIndex) {
            state.setColorIndex(colorIndex);
        }

        public static boolean checkSelectedEnabled(MakeupState state) {
            return state.isSelectedEnabled();
        }

        public static int getSelectedColorId(MakeupState makeupState) {
            return makeupState.getSelectedId();
        }

        // Selected color id: its colour, which the colour list's items are known by
        public final int getSelectedId() {
            return getSelectedColor().getColor();
        }

        // Get selected color index
        public final int getColorIndex() {
            return colorIndex;
        }

        /** The intensity of each colour, in colour order. */
        public List<Integer> getIntensities() {
            List<Integer> intensities = new ArrayList<>();
            for (final MakeupColor makeupColor : colors) {
                intensities.add(makeupColor.getIntensity());
            }
            return intensities;
        }

        /**
         * Colour ids in colour order, as getIntensities does for intensities.
         */
        public List<Integer> getColorIds() {
            List<Integer> colorIds = new ArrayList<>();
            for (final MakeupColor makeupColor : colors) {
                colorIds.add(makeupColor.getColorId());
            }
            return colorIds;
        }

        public final MakeupColor getSelectedColor() {
            // colorIndex must be within the list; at -1 ArrayList.get throws
            // IndexOutOfBoundsException.
            return colors.get(colorIndex);
        }

        // Return a copy of the list, allowing callers to modify the items safely.
        // Ensure callers will not modify any makeup color.
        public List<MakeupColor> copyColors() {
            List<MakeupColor> colors = new ArrayList<>();
            for (final MakeupColor color : this.colors) {
                colors.add(new MakeupColor(color));
            }
            return colors;
        }

        public PaletteHolder getPalette() {
            return palette;
        }

        public final boolean isSelectedEnabled() {
            return getSelectedColor().isEnabled();
        }

        /**
         * Rebuilds the whole list with the selected entry replaced by a copy in the given colour.
         * With colorIndex -1 no entry matches, and the list is only re-copied.
         */
        public final void setSelectedIntensity(int intensity) {
            Collection<MakeupColor> makeupColorList = new ArrayList<>();
            for (int i = 0; i < colors.size(); i++) {
                MakeupColor currentMakeupColor = colors.get(i);
                if (colorIndex == i) {
                    currentMakeupColor = new MakeupColor(currentMakeupColor, intensity);
                }
                makeupColorList.add(new MakeupColor(currentMakeupColor));
            }
            replaceColors(makeupColorList);
        }

        public final void setColorIndex(int colorIndex) {
            this.colorIndex = colorIndex;
        }

        public final void setIntensityList(List<Integer> intensityList) {
            // Passes the live colour list, not a copy, to FaceContourPanel.setColorIds.
            FaceContourPanel.setColorIds(colors, intensityList);
        }

        /**
         * Unlike setSelectedIntensity, this changes the selected colour object in place.
         */
        public final void setSelectedColorIntensity(int intensity) {
            getSelectedColor().setIntensity(intensity);
        }

        public final void replaceColors(Iterable<MakeupColor> colors) {
            // Clearing first makes each call a full replacement, never an append.
            this.colors.clear();
            for (final MakeupColor makeupColor : colors)
                this.colors.add(new MakeupColor(makeupColor));
        }

        public final void setPalette(PaletteHolder palette) {
            this.palette = palette;
        }

    }

    /**
     * PaletteClickHandler uses this: its loader when no palettes exist, a reload when palettes
     * exist but no intensities are loaded.
     */
    public interface PaletteProvider {
        Completable createLoader();

        void reloadPalettes();

        boolean hasPalettes();
    }

    /** Asked when a palette of the chooser is picked: whether a pattern may go with it. */
    public interface ColorSelectionListener {
        boolean canSelectPattern();

        void onNoPattern();

        void onPatternSelected();
    }

    /**
     * Consulted by PaletteClickHandler.activate after a palette tap, when set.
     */
    public ColorSelectionListener colorSelectionListener;

    public void setColorSelectionListener(ColorSelectionListener colorSelectionListener) {
        this.colorSelectionListener = colorSelectionListener;
    }

    public interface ColorSelectListener {
        /**
         * The second argument receives the userTrigger flag from notifySelectionListener.
         */
        void onColorSelected(MakeupState makeupState, boolean reloadMask);
    }

    public interface IntensityListener {
        /**
         * Receives the tapped tone's position in its chooser, 0 or 1.
         */
        void onIntensityChanged(int position);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Bound to one palette index; taps on that palette's tones set its selected tone, sync the
     * colour adapter, and pick the visible subtype.
     */
    public final class ChooserSelectListener implements ColorChooser.ColorClickListener {
        public final int index;

        public ChooserSelectListener(int index) {
            this.index = index;
        }

        @Override
        public void onColorClick(int position, boolean userTrigger) {
            // The flag is the tapped tone's activated state before the tap (ColorChooser). A tap on
            // a tone not yet selected, while activation is unlocked, marks it selected and shows
            // the color widgets; a tap on the selected tone hides them.
            boolean isActive = !userTrigger && !lockActivation;
            if (isActive) {
                paletteItems.get(index).getChooserItem().selectItem(position);
            }
            setColorWidgetsVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
            MakeupState makeupState = paletteItems.get(index).getState();
            // The tapped tone becomes the selected one even when the widgets stay hidden.
            MakeupState.applyColorIndex(makeupState, position);
            colorAdapter.setHighlighted(MakeupState.checkSelectedEnabled(makeupState));
            // Finds the adapter position of the selected tone's colour value; -1 clears the
            // adapter selection and skips scrolling.
            int currentIndex = colorAdapter.indexOfColorId(MakeupState.getSelectedColorId(paletteItems.get(index).getState()));
            colorAdapter.setSelectedPosition(currentIndex);
            if (currentIndex >= 0) {
                // Posted to the view's message queue, so the scroll runs after the current
                // selection change has been handled.
                colorRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        colorRecyclerView.scrollToPosition(currentIndex);
                    }
                });
            }

            // Reads the active palette's colours: two-tone palettes map tone 0 to HIGHLIGHT and
            // the others to CONTOUR, single ones use this unit's subType.
            if (getActivePaletteItem().getState().copyColors().size() > 1) {
                currentSubType = position == 0 ? ItemSubType.HIGHLIGHT : ItemSubType.CONTOUR;
            } else {
                currentSubType = subType;
            }
            // intensityListener must be set before a tone can be tapped.
            intensityListener.onIntensityChanged(position);
        }
    }

    /**
     * One entry of the strip: ChooserPaletteItem for real palettes, ViewPaletteItem for the none
     * view.
     */
    public abstract static class PaletteItem {
        public abstract void setActivated(boolean activated);

        public abstract MakeupState getState();

        public abstract ColorChooser getChooserItem();

        public static final class ChooserPaletteItem extends PaletteItem {
            /**
             * Each palette starts from its own copy of DEFAULT, so changes stay with that palette.
             */
            public final MakeupState state = new MakeupState(MakeupState.DEFAULT);

            public final ColorChooser chooserItem;

            public final View coverView;

            public ChooserPaletteItem(ColorChooser chooserItem) {
                this.chooserItem = chooserItem;
                this.coverView = chooserItem.getView().findViewById(R.id.colorChooserCover);
            }

            /**
             * An active cover stops taking clicks, so PaletteClickHandler does not run for the
             * active palette; invalidate redraws the chooser.
             */
            @Override
            public void setActivated(boolean activated) {
                coverView.setActivated(activated);
                coverView.setClickable(!activated);
                chooserItem.getView().invalidate();
            }

            @Override
            public MakeupState getState() {
                return state;
            }

            @Override
            public ColorChooser getChooserItem() {
                return chooserItem;
            }

            public static View getCoverView(ChooserPaletteItem item) {
                return item.coverView;
            }
        }

        /**
         * The none entry: no chooser, and the shared DEFAULT state in place of its own.
         */
        public static final class ViewPaletteItem extends PaletteItem {

            public final View paletteView;

            public ViewPaletteItem(View paletteView) {
                this.paletteView = paletteView;
            }

            @Override
            public void setActivated(boolean activated) {
                paletteView.setActivated(activated);
            }

            @Override
            public MakeupState getState() {
                return MakeupState.DEFAULT;
            }

            @Override
            public ColorChooser getChooserItem() {
                return null;
            }

            public static View getPaletteView(ViewPaletteItem item) {
                return item.paletteView;
            }
        }
    }

    /**
     * The declaration order gives the x = 0 and y = 1 used for mask and colour positions.
     */
    public enum ContourColorType {
        HIGHLIGHT,
        CONTOUR
    }

    /**
     * Handles a tap on a palette's cover for a fixed palette index.
     */
    public final class PaletteClickHandler implements View.OnClickListener {
        public final int index;

        public PaletteClickHandler(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The loading session is closed in doFinally, whether the chain completes or fails.
            final BusySession busySession = host.getDefaultLoading();

            // defer runs selectAndLoad only at subscription, and activate runs only after the
            // loader it returns completes.
            Completable.defer(this::selectAndLoad)
                    .andThen(Completable.fromRunnable(this::activate))
                    .doFinally(busySession::close)
                    .subscribe(ErrorObserver.create());
        }

        /**
         * Selects and hides the widgets at once; a provider with no palettes supplies the loader
         * to wait on, while one with palettes but no loaded intensities is asked to reload, and
         * the chain goes on without waiting.
         */
        public final CompletableSource selectAndLoad() {
            selectPaletteAt(index);
            setColorWidgetsVisibility(View.INVISIBLE);
            if (paletteProvider != null) {
                if (!paletteProvider.hasPalettes()) {
                    return paletteProvider.createLoader();
                } else if (intensityMap.isEmpty()) {
                    paletteProvider.reloadPalettes();
                }
            }
            return Completable.complete();
        }

        public final void activate() {
            // As a palette click: without a pattern the default one is picked,
            // with one its intensities are loaded only while none are; then the selection is told.
            if (colorSelectionListener != null) {
                if (!colorSelectionListener.canSelectPattern()) {
                    colorSelectionListener.onNoPattern();
                } else if (intensityMap.isEmpty()) {
                    colorSelectionListener.onPatternSelected();
                }
            }
            // The selection is reported as user-triggered in every case, including when no pattern
            // may go with it.
            notifySelectionListener(true);
        }
    }
}
