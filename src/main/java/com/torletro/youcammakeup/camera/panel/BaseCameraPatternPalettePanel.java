/*
 * Drives a camera makeup panel that shows two linked lists, palettes above patterns, and turns a
 * pick in either list into an SKU-panel state change and a preview refresh. createPanelAction
 * builds both lists: setupRecyclerViews creates the adapters on the calling thread, then palettes
 * and patterns are each fetched on a worker thread and bound on the main thread. Palettes load
 * first because loadPatterns reads the palette selection. Palette taps and left/right flings go
 * through applyPaletteItem, which holds a busy session while it updates the palette, the default
 * pattern and the pattern list in order; pattern taps go through applyPatternItem synchronously.
 * applyPanelTheme picks background colors from video mode, transparent mode, hair category and
 * beauty mode.
 */
package com.torletro.youcammakeup.camera.panel;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.camera.FlingGestureListener;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.MoreButtonController;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.preferences.AppSettings;
import com.ralmevik.livepalette.LiveTheme;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.BasePatternAdapter;
import app.pattern.SelectableAdapter;
import live.fragment.LiveBaseFragment;
import threading.ThreadChecks;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import futures.FutureWrapper;
import rx.Observers;
import app.multilayer.AppSchedulers;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.CompletableSource;

public abstract class BaseCameraPatternPalettePanel extends CameraBasePanel {
    private static final String TAG = "CameraPatternPalettePanel";
    /**
     * Container of the SKU close button; found in initViews and tinted with the same color as
     * closeButtonContainer in applyPanelTheme.
     */
    public View skuCloseContainer;
    /**
     * Recreated by createSkuSelector on every setupSkuPanel call, with isNotFeatureMode as its
     * checker.
     */
    public ItemActionUnit skuSelector;
    public CameraPaletteAdapter paletteAdapter;
    public CameraPatternAdapter patternAdapter;
    /**
     * May be null; updateCloseButtonVisibility does nothing until it is set.
     */
    public MoreButtonController closeButtonController;
    public RecyclerView paletteRecyclerView;
    public RecyclerView patternRecyclerView;
    /**
     * Handed out by getDefaultSkuState as the panel's default SKU listener.
     */
    public SkuPanel.SkuListener skuPanelListener = new CameraBasePanel.SkuPanelListener();

    /**
     * Computes the palette row a fling moves to, where currentSelectedImportId is the lowest
     * selectable row and overlayListCount the row count. LEFT steps up from the highest selected
     * row and other directions step down from it, except that a selection spanning at most two
     * adjacent rows steps down from the lowest. With 5 rows and first row 1: {2} LEFT gives 3, {1}
     * RIGHT wraps to 4, {4} LEFT wraps to 1, {2,3} RIGHT gives 1. -1 comes back only when the
     * first row is itself out of range, as with LEFT on a single row.
     */
    public static int getNextIndex(@NonNull FlingGestureListener.Direction direction,
                                   int currentSelectedImportId, int overlayListCount,
                                   @NonNull Collection<Integer> selectedPositions) {

        try {
            int maxSelectedPosition = Collections.max(selectedPositions);

            int minSelectedPosition = Collections.min(selectedPositions);

            // For adjacent positions, any swipe that is not to the left starts from the lower one
            if (maxSelectedPosition - minSelectedPosition <= 1 && direction != FlingGestureListener.Direction.LEFT) {
                maxSelectedPosition = minSelectedPosition;
            }
            int offset = direction == FlingGestureListener.Direction.LEFT ? 1 : -1;

            int newSelectedPosition = maxSelectedPosition + offset;

            // Wrap around below the first index
            if (newSelectedPosition < currentSelectedImportId) {
                newSelectedPosition = overlayListCount - 1;
            }

            // Stepping past the last row wraps to the first selectable row, or gives -1 when that
            // row does not exist either.
            if (newSelectedPosition >= overlayListCount) {
                newSelectedPosition = currentSelectedImportId >= overlayListCount ? -1 : currentSelectedImportId;
            }
            return newSelectedPosition;
        } catch (Throwable ignore) {
        }
        // Reached when max or min throws, as on an empty collection; onFling then applies the
        // first selectable row.
        return currentSelectedImportId;
    }

    /**
     * Sum of three dimension resources plus one; used while the pattern list is visible, and
     * differs from getCompactPanelOffset only in its third term.
     */
    public static float getFullPanelOffset() {
        return ResourceUtils.sumDimensions(
                R.dimen.t32dp,
                R.dimen.t77dp,
                R.dimen.t45dp) + 1.0F;
    }

    /**
     * Used by getAnimationDuration when the pattern list is hidden or not yet created.
     */
    public static float getCompactPanelOffset() {
        return ResourceUtils.sumDimensions(
                R.dimen.t32dp,
                R.dimen.t77dp,
                R.dimen.t13dp) + 1.0F;
    }

    /**
     * Themes the panel once the host activity exists, since applyPanelTheme returns early without
     * a live activity.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.debug(TAG, "onActivityCreated");
        applyPanelTheme();
    }

    /**
     * Colors the color list, its top space, the pattern menu, the series container and both
     * close-button containers, and in video mode swaps both close-button icons for the feature
     * icon. Does nothing unless the fragment's activity condition is satisfied.
     */
    public void applyPanelTheme() {
        Log.debug(TAG, "setupPanelTransparent. isHairCategory " + isHairCategory);
        boolean hasAlive = ConditionalGuards.fragmentActivityCondition(this).isSatisfied();

        if (!hasAlive) {
            return;
        }

        int executiveBtnBgHalfTransparent = ResourceUtils.getColor3(R.color.camera_panel_background_half_transparent);
        int colorContainerTopSpaceBg = ResourceUtils.getColor3(R.color.camera_panel_background_transparent_video);
        int defaultPanelBackground = ResourceUtils.getColor3(R.color.camera_panel_background);
        // Hair-category series-container color in photo mode: half-transparent in transparent
        // mode, otherwise the default panel background.
        int colorContainerBgColor = cameraController.isTransparentMode() ? executiveBtnBgHalfTransparent : defaultPanelBackground;

        // Hair panels get their own list background unless the feature flag disables the hair
        // theme; the top space and pattern menu then take the half-transparent color in both
        // modes.
        if (isHairCategory && !AppSettings.FeatureFlags.isHairThemeDisabled()) {

            int frameWorkBackGroundColor = ResourceUtils.getColor3(R.color.hair_dye_multi_color_camera_background);
            int featureVideoBackGroundColor = ResourceUtils.getColor3(R.color.hair_dye_multi_color_camera_video_background);

            LiveTheme.surface(findViewByIdTyped(R.id.liveColorContainerView),
                    cameraController.isVideoMode() ? featureVideoBackGroundColor : frameWorkBackGroundColor);
            LiveTheme.surface(findViewByIdTyped(R.id.liveColorContainerViewTopSpace), executiveBtnBgHalfTransparent);
            LiveTheme.surface(findViewByIdTyped(R.id.camera_pattern_menu_container), executiveBtnBgHalfTransparent);

        } else {
            // 2130706432 is a half-transparent black
            LiveTheme.surface(findViewByIdTyped(R.id.liveColorContainerView),
                    cameraController.isVideoMode() ? colorContainerTopSpaceBg : 2130706432);
            LiveTheme.surface(findViewByIdTyped(R.id.liveColorContainerViewTopSpace),
                    cameraController.isVideoMode() ? colorContainerTopSpaceBg : 2130706432);
            LiveTheme.surface(findViewByIdTyped(R.id.camera_pattern_menu_container),
                    cameraController.isVideoMode() ? colorContainerTopSpaceBg : 2130706432);
        }

        // panel(selfie mode) bar padding left bg
        LiveTheme.surface(findViewByIdTyped(R.id.skuSeriesContainer),
                cameraController.isVideoMode() ? colorContainerTopSpaceBg : (isHairCategory ? colorContainerBgColor : 2130706432));

        //  X button background color
        int executiveButtonDefaultTransparent;
        // Starting close-button color: in video mode the lip modes get the half-transparent video
        // color and other modes the transparent video color; in photo mode the half-transparent
        // close-button color.
        if (cameraController.isVideoMode()) {
            executiveButtonDefaultTransparent = getBeautyMode() != BeautyMode.LIP_STICK && getBeautyMode() != BeautyMode.LIP_ART
                    ? ResourceUtils.getColor3(R.color.camera_panel_background_transparent_video)
                    : ResourceUtils.getColor3(R.color.camera_panel_background_half_transparent_video);
        } else {
            executiveButtonDefaultTransparent = ResourceUtils.getColor3(R.color.camera_panel_close_button_haf_transparent);
        }
        int executiveButtonDefaultBg = ResourceUtils.getColor3(R.color.camera_panel_close_button);
        int featureModeCloseButtonBg = executiveButtonDefaultTransparent;
        // The two overrides run in order, so the later one wins: a non-hair panel in photo mode
        // always gets the literal color used above, and the default close-button color survives
        // only for non-hair video panels outside transparent mode. Hair panels keep the starting
        // color.
        if (!cameraController.isTransparentMode() && !isHairCategory) {
            featureModeCloseButtonBg = executiveButtonDefaultBg;
        }
        if (!cameraController.isVideoMode() && !isHairCategory) {
            featureModeCloseButtonBg = 2130706432;
        }

        LiveTheme.surface(closeButtonContainer, featureModeCloseButtonBg);
        LiveTheme.surface(skuCloseContainer, featureModeCloseButtonBg);

        // Lip modes also tint the pattern menu
        if (getBeautyMode() == BeautyMode.LIP_STICK || getBeautyMode() == BeautyMode.LIP_ART) {
            LiveTheme.surface(findViewByIdTyped(R.id.camera_pattern_menu_container),
                    featureModeCloseButtonBg);
        }

        // video mode uses the feature icon on the close buttons
        if (cameraController.isVideoMode()) {
            ((ImageView) closeButtonContainer.findViewById(R.id.live_cam_close_button_icon_image))
                    .setImageResource(R.drawable.image_selector_video_feature_icon);
            ((ImageView) skuCloseContainer.findViewById(R.id.sku_close_button_icon_image))
                    .setImageResource(R.drawable.image_selector_video_feature_icon);
        }
    }

    /**
     * Called from setPalettes each time palettes are bound. The selector is created before its
     * checker is set and before updateSkuPanelData and onSkuPanelReady run, so both hooks see the
     * new selector.
     */
    public final void setupSkuPanel() {
        createSkuSelector();
        skuSelector.setChecker(this::isNotFeatureMode);
        updateSkuPanelData();
        onSkuPanelReady();
    }

    @NonNull
    @Override
    @LayoutRes
    public int getLayoutId() {
        // The layout follows video mode, so every view found later (color list, pattern list,
        // close containers) comes from either the video or the camera layout.
        return cameraController.isVideoMode() ? R.layout.panel_unit_live_2gridview_video : R.layout.panel_unit_live_2gridview_camera;
    }

    /**
     * Hook run by onPatternsLoaded before the pattern list is bound; empty here.
     */
    public void prepareUi() {}

    /**
     * Hook run at the end of setupSkuPanel; empty here.
     */
    public void onSkuPanelReady() {}

    /** The row of the SKU unit's selected palette in the palette list, -1 when the list lacks it. */
    public int indexOfPalette() {
        return paletteAdapter.indexOf(skuPanel.getSelectedPalette());
    }

    /** After the palettes are set, the row of the unit's palette is selected (none for -1). */
    @Override
    public void initPaletteActivatedPosition() {
        paletteAdapter.setSelectedPosition(indexOfPalette());
    }

    /** After the patterns are set, the pattern row indexOfPattern gives is selected. */
    @Override
    public void initPatternActivatedPosition() {
        patternAdapter.setSelectedPosition(indexOfPattern());
    }

    /**
     * Adds the SKU close container to the views the base class looks up.
     */
    @Override
    public void initViews() {
        super.initViews();
        skuCloseContainer = findViewByIdTyped(R.id.skuCloseBtnContainer);
    }

    /**
     * Installs one selection filter per palette view type. A tap on the already selected row
     * returns true and does nothing more. A COLOR row reports the tryout start and runs the
     * asynchronous applyPaletteItem; a NONE row resets the selection to that row, which clears the
     * pattern and SKU selections, then starts the apply future.
     */
    public void setupPaletteListeners() {
        paletteAdapter.setSelectFilter(CameraPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
                if (holder.getItemPosition() == paletteAdapter.getSelectedPosition()) {
                    return true;
                }

                LiveBaseFragment.notifyTryoutStarted();
                applyPaletteItem(holder.getItemPosition());
                return true;
            }
        });

        paletteAdapter.setSelectFilter(CameraPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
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

    @SuppressWarnings("unchecked")
    @Override
    public CameraPaletteAdapter getPaletteAdapter() {
        return paletteAdapter;
    }

    /**
     * Extra step chained after data loading in applyPaletteItem and createPanelAction; the base
     * version completes at once and ignores needToApply.
     */
    @NonNull
    public Completable createSelectionCompletion(boolean needToApply) {
        return Completable.complete();
    }

    /**
     * Order: palette row first, then the pattern selection is cleared, the buttons updated, the
     * renderer refreshed, the SKU selection cleared, and onPanelReady2 last. Used for the NONE row
     * and, with row 0, by onRetry.
     */
    public void resetPaletteSelection(int selection) {
        paletteAdapter.setSelectedPosition(selection);//reset color
        patternAdapter.clearSelection();
        updateExclusiveButtons();

        refreshRenderer();
        skuPanel.clearSelection();
        onPanelReady2();
    }

    /**
     * Only horizontal flings move the palette, and only when the adapter has rows and live makeup
     * is not busy.
     */
    @Override
    public void onFling(final FlingGestureListener.Direction dir) {
        if (dir != FlingGestureListener.Direction.LEFT && dir != FlingGestureListener.Direction.RIGHT) {
            return;
        }
        @SuppressWarnings("unchecked")
        CameraPaletteAdapter adapter = getPaletteAdapter();
        if (adapter == null || adapter.getCount() == 0 || LiveMakeupCtrl.isBusy()) {
            return;
        }

        // Without a valid selection the step starts from row 0, so LEFT lands on row 1 and RIGHT
        // wraps to the last row.
        Collection<Integer> selectedPositions = adapter.isSelectionValid() ? adapter.getSelectedPositions() : Collections.singleton(0);

        int offset = 1; //skip the top None
        // -1 means there is no row to move to; otherwise the row is scrolled into view and applied
        // as if tapped.
        int newSelectedImportId = getNextIndex(dir, offset, adapter.getCount(), selectedPositions);
        if (newSelectedImportId != -1) {
            RecyclerView recyclerView = getColorRecyclerView();
            ScrollUtils.scrollIntoView(recyclerView, newSelectedImportId);
            applyPaletteItem(newSelectedImportId);
        }
    }

    /**
     * Applies a palette row without blocking the main thread and without further user input until
     * the busy session closes, which doFinally does on completion or error.
     */
    public void applyPaletteItem(int importId) {
        // Disable user input until the process is finished
        BusySession session = getExclusiveUnit();
        // The palette change runs on the subscribing thread; the default pattern is read on a
        // worker thread and set on the main thread; defer builds updatePatternSelection only on
        // the main thread, after these steps, so it sees the new state. The
        // createSelectionCompletion argument is evaluated while the chain is built, before the
        // palette change runs. refreshPreview runs only on completion.
        Completable.fromRunnable(() -> applyPaletteAndUpdate(importId))
                .observeOn(AppSchedulers.WORKER)
                .andThen(createDataLoadTask())
                .andThen(createSelectionCompletion(!skuPanel.isBuiltinSelected()))
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.defer(this::updatePatternSelection))
                .doFinally(session::close)
                .subscribe(Observers.onComplete(this::refreshPreview));
    }

    /**
     * First step of applyPaletteItem, run on the thread that subscribes.
     */
    public final void applyPaletteAndUpdate(final int importId) {
        applyPaletteSelection(importId);
    }

    /**
     * Selects and centers the row, then passes that row's palette holder to the SKU panel and its
     * metadata to onSkuMetadataChanged; the selected item is dereferenced directly, so the row
     * must hold an item.
     */
    public void applyPaletteSelection(int importId) {
        paletteAdapter.setSelectedPosition(importId);
        ScrollUtils.centerPosition(paletteRecyclerView, importId);

        // Push the selected palette to the SKU panel
        SkuUnit.PaletteHolder palette = paletteAdapter.getSelectedItem().getPaletteHolder();
        skuPanel.setCurrentPalette(palette);
        onSkuMetadataChanged(palette.getMetadata());
    }

    /**
     * Updates the exclusive buttons, then decides whether to reload patterns from the SKU state
     * left by the palette change.
     */
    public final CompletableSource updatePatternSelection() {
        updateExclusiveButtons();
        return loadPatternsAndApply();
    }

    public final void refreshPreview() {
        updatePreview();
    }

    /**
     * Base returns false; true makes loadPatternsAndApply reload patterns even when a built-in
     * item is selected.
     */
    public boolean isPaletteLocked() {
        return false;
    }

    /**
     * Reads the SKU panel's default pattern on a worker thread and makes it the current pattern on
     * the main thread.
     */
    public Completable createDataLoadTask() {
        return Single.fromCallable(this::getCurrentPatternItem)
                .subscribeOn(AppSchedulers.WORKER)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::setSelectedPattern);
    }

    public final CompletableSource setSelectedPattern(SkuUnit.PatternHolder pattern) {
        return Completable.fromRunnable(() -> applySelectedPattern(pattern));
    }

    public final void applySelectedPattern(SkuUnit.PatternHolder pattern) {
        skuPanel.setCurrentPattern(pattern);
    }

    /**
     * The assertion enforces the worker thread. Applies the beauty mode's makeup patterns to the
     * builder's first setting, builds the applier and returns the future from submitting it to the
     * camera controller.
     */
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.Applier> applyEffect(@NonNull ApplyEffectCtrl.EffectBuilder effectBuilder) {
        ThreadChecks.assertWorkerThread();
        PanelDataCenter.applyMakeupPatterns(getBeautyMode(), effectBuilder.getSetting(0), taskManager);
        ApplyEffectCtrl.Applier applier = effectBuilder.build();
        return cameraController.getCameraController().submit(applier);
    }

    /**
     * Two stages: the factory runs as a task on the apply-effect executor, and its builder is then
     * passed to applyEffect through applyEffectResult. A null builder makes requireNonNull throw
     * inside the transform.
     */
    public ListenableFuture<ApplyEffectCtrl.Applier> applyEffectAsync(Callable<ApplyEffectCtrl.EffectBuilder> effectBuilderFactory) {
        ListenableFutureTask<ApplyEffectCtrl.EffectBuilder> effectTask = submitEffectTask(effectBuilderFactory);
        return FutureWrapper.wrap(effectTask).transformAsync(this::applyEffectResult);
    }

    public final ListenableFuture applyEffectResult(ApplyEffectCtrl.EffectBuilder effectBuilder) {
        return applyEffect(Objects.requireNonNull(effectBuilder));
    }

    /**
     * Requires both a selected color row and a selected pattern row; updateExclusiveActionButton
     * and onMenuItemsReady branch on it.
     */
    public boolean areItemsReady() {
        return paletteAdapter.hasSelectedColor() && patternAdapter.hasSelectedPattern();
    }

    /**
     * Acts only with a live activity, both lists and adapters created and an SKU panel: resets to
     * row 0, the top None row, scrolls there, releases the effect and clears the SKU selection
     * once more after the reset.
     */
    @Override
    public void onRetry() {
        if (!ConditionalGuards.fragmentActivityCondition(this).isSatisfied()) {
            return;
        }

        if (areViewsInitialized() && skuPanel != null) {
            resetPaletteSelection(0);
            ScrollUtils.scrollIntoView(paletteRecyclerView, 0);
            resetAndRelease();
            skuPanel.clearSelection();
        }
    }

    /**
     * True once setupRecyclerViews has assigned both adapters and both lists.
     */
    public final boolean areViewsInitialized() {
        return paletteAdapter != null && patternAdapter != null &&
                paletteRecyclerView != null && patternRecyclerView != null;
    }

    public void updateSkuPanelData() {
        // The palette rows (a BaseColorAdapter) take no item actions: ItemActionUnit binds its info,
        // cart, sample and web actions onto product lists only. Subclasses bind their pattern lists.
    }

    /**
     * Used when a pattern is picked, so that a color row is selected too, taking the first row
     * that is not None.
     */
    public void syncPaletteSelection() {
        if (!paletteAdapter.hasSelectedColor()) { // If no color is selected, select the first non-None item
            paletteAdapter.setSelectedPosition(paletteAdapter.getFirstColorPosition());
        }
    }

    /**
     * Worker thread only. For a non-built-in item with live-setting colors for this beauty mode,
     * returns the first color's value; otherwise builds params whose color intensity is internalId
     * and returns the intensity after the SKU panel adjusts them.
     */
    @WorkerThread
    public int getDefaultColorIndex(int internalId, boolean isBuiltin) {
        ThreadChecks.assertWorkerThread();
        List<YMKPrimitiveData.MakeupColor> defaultColors = LiveSettingCtrl.getCurrent().getColorList(getBeautyMode());
        if (!CollectionUtils.isCollectionEmpty(defaultColors) && !isBuiltin) {
            return defaultColors.get(0).getColor();
        }
        SkuUnit.MakeupParams params = new SkuUnit.MakeupParams.Builder().setColorIntensity(internalId).build();
        return skuPanel.adjustParams(params).getColorIntensity();
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return skuPanelListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CameraPatternAdapter getPatternAdapter() {
        return patternAdapter;
    }

    /**
     * Only PATTERN rows get a filter; tapping the already selected row returns true without
     * reapplying.
     */
    public void setupPatternListener() {
        patternAdapter.setSelectFilter(CameraPatternAdapter.LivePatternAdapter.ViewType.PATTERN.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
                if (holder.getItemPosition() == patternAdapter.getSelectedPosition()) {
                    return true;
                }

                LiveBaseFragment.notifyTryoutStarted();
                applyPatternItem(holder.getItemPosition());
                return true;
            }
        });
    }

    /**
     * Synchronous: selects and centers the row, makes its pattern current, then ensures a color
     * row so that palette metadata and holder can be pushed too, and finally updates the buttons
     * and the preview.
     */
    public void applyPatternItem(int internalId) {
        patternAdapter.setSelectedPosition(internalId);
        ScrollUtils.centerPosition(patternRecyclerView, internalId);
        skuPanel.setCurrentPattern(patternAdapter.getSelectedItem().getPattern());

        syncPaletteSelection();

        if (paletteAdapter.hasSelectedColor()) { // Color selected, update palette
            SkuUnit.PaletteHolder paletteHolder = paletteAdapter.getSelectedItem().getPaletteHolder();
            onSkuMetadataChanged(paletteHolder.getMetadata());
            skuPanel.setCurrentPalette(paletteHolder);
        }

        updateExclusiveButtons();
        updatePreview();
    }

    /**
     * Wraps the SKU panel's panel view holder; called from setupSkuPanel.
     */
    public void createSkuSelector() {
        skuSelector = new ItemActionUnit(skuPanel.getPanel());
    }

    /**
     * Built-in items keep the current pattern list unless isPaletteLocked is true; otherwise the
     * list is reloaded for the new palette and the default pattern is selected on the main thread
     * after binding.
     */
    public Completable loadPatternsAndApply() {
        if (skuPanel.isBuiltinSelected() && !isPaletteLocked()) {
            applyDefaultPattern();
            return Completable.complete();
        }
        return initPatternRecyclerView().observeOn(AndroidSchedulers.mainThread()).doOnComplete(this::applyDefaultPattern);
    }

    /**
     * Keeps an existing pattern selection; only an empty one is filled from indexOfPattern, and
     * scrolling follows only if some row ends up selected.
     */
    public void applyDefaultPattern() {
        if (!patternAdapter.hasSelectedPattern()) {
            patternAdapter.setSelectedPosition(indexOfPattern());
        }
        if (patternAdapter.hasSelectedPattern()) {
            ScrollUtils.scrollIntoViewIfNeeded(patternRecyclerView, patternAdapter.getSelectedPosition(), true);
        }
    }

    /**
     * Visible only when a built-in item is selected, in photo mode, and the host activity was not
     * started from an event intent; the intent is read only while the activity is alive.
     */
    public void updateCloseButtonVisibility() {
        if (closeButtonController == null) {
            return;
        }
        final boolean shouldHideCloseButton = ConditionalGuards.isActivityAlive(getHostActivity())
                && EventUnit.isEventIntent(getHostActivity().getIntent());
        closeButtonController.setVisibility(!skuPanel.isBuiltinSelected() || cameraController.isVideoMode()
                || shouldHideCloseButton ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        logPanelEvent("onDestroyView");
        super.onDestroyView();
    }

    /**
     * Read on a worker thread by createDataLoadTask.
     */
    public final SkuUnit.PatternHolder getCurrentPatternItem() {
        return skuPanel.getDefaultPattern();
    }

    public void updatePatternVisibility() {
        // Show the pattern list only when it has items
        setPanelVisible(patternAdapter.getCount() != 0);
    }

    /**
     * Shows the pattern list and the top spacer in opposite states, so exactly one of the two is
     * visible.
     */
    public void setPanelVisible(boolean visible) {
        getPatternRecyclerView().setVisibility(visible ? View.VISIBLE : View.GONE);

        // The top space shows only while the pattern list is hidden
        findViewByIdTyped(R.id.liveColorContainerViewTopSpace).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Answers with getFullPanelOffset while the pattern list exists and is visible, otherwise with
     * getCompactPanelOffset.
     */
    @Override
    public float getAnimationDuration() {
        View patternRecyclerView = this.patternRecyclerView;
        return patternRecyclerView != null && patternRecyclerView.getVisibility() == View.VISIBLE ?
                getFullPanelOffset() : getCompactPanelOffset();
    }

    @Override
    public final RecyclerView getPatternRecyclerView() {
        return patternRecyclerView;
    }

    /**
     * Runs on the caller's thread and must precede initPaletteRecyclerView and
     * initPatternRecyclerView, which use the adapters it creates. Item animators are removed so
     * selection changes redraw rows without change animations.
     */
    public void setupRecyclerViews() {
        Tracer.TraceScope scope = Tracer.begin(TAG, "setupRecyclerView");

        logPanelEvent("setupRecyclerView");

        paletteRecyclerView = getColorRecyclerView();
        paletteRecyclerView.setItemAnimator(null);

        paletteAdapter = createPaletteAdapter(cameraController.isVideoMode());

        patternRecyclerView = (RecyclerView) findViewByIdTyped(R.id.livePanelSubMenuRecyclerView);
        patternRecyclerView.setItemAnimator(null);

        patternAdapter = createPatternAdapter(patternRecyclerView, cameraController.isVideoMode());

        scope.close();
    }

    /**
     * setupRecyclerViews assigns the field before calling this, so this.patternRecyclerView is the
     * same list as the argument.
     */
    public CameraPatternAdapter createPatternAdapter(@NonNull RecyclerView patternRecyclerView,
                                                     boolean isFeatureMode) {
        return new CameraPatternAdapter.LivePatternAdapter(this, this.patternRecyclerView, isFeatureMode);
    }


    /**
     * Fetches palettes on a worker thread and binds them on the main thread; the trace scope begun
     * here is closed by setPalettes.
     */
    public Completable initPaletteRecyclerView() {
        Tracer.TraceScope scope = Tracer.begin(TAG, "initPaletteRecyclerView");

        return Single.fromCallable(this::getPalettes)
                .subscribeOn(AppSchedulers.WORKER)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(paletteHolders -> setPalettes(scope, paletteHolders))
                .ignoreElement();
    }

    public List getPalettes() {
        Tracer.TraceScope scope = Tracer.begin(TAG, "getPalettes");
        List<SkuUnit.PaletteHolder> paletteHolders = skuPanel.getPalettes();
        scope.close();
        return paletteHolders;
    }

    /**
     * Main-thread binding, in order: SKU panel setup, cleared selection, new items, adapter
     * attached, listeners, initial row, close button.
     */
    public final void setPalettes(Tracer.TraceScope scope, List<SkuUnit.PaletteHolder> paletteHolders) {

        setupSkuPanel();
        // Cleared before the new items so the previous row index is not carried over to a
        // different list.
        paletteAdapter.clearSelection();

        Tracer.TraceScope innerScope = Tracer.begin(TAG, "setPalettes");
        paletteAdapter.setItems(paletteHolders);
        innerScope.close();
        paletteRecyclerView.setAdapter(paletteAdapter);
        setupPaletteListeners();

        // Runs after the adapter and listeners are attached so the initial palette row is selected
        // on the bound adapter.
        initPaletteActivatedPosition();
        updateCloseButtonVisibility();

        scope.close();
    }

    /**
     * Patterns are read on a worker thread and turned into adapter items by
     * patternAdapter.loadPatterns; onPatternsLoaded then binds them on the main thread and closes
     * the trace scope.
     */
    public Completable initPatternRecyclerView() {
        final Tracer.TraceScope scope = Tracer.begin(TAG, "initPatternRecyclerView");

        return Single.fromCallable(this::getPatterns)
                .subscribeOn(AppSchedulers.WORKER)
                .flatMap(this::setPatternHolders)
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement()
                .andThen(Completable.fromCallable(() -> onPatternsLoaded(scope)));
    }

    public List getPatterns() {
        Tracer.TraceScope scope = Tracer.begin(TAG, "getPatterns");
        List<SkuUnit.PatternHolder> patternHolders = loadPatterns();
        scope.close();
        return patternHolders;
    }

    /**
     * With a color row or a built-in item selected the SKU panel's own patterns are used;
     * otherwise the palette adapter derives them from the SKU panel.
     */
    @WorkerThread
    public List<SkuUnit.PatternHolder> loadPatterns() {
        ThreadChecks.assertWorkerThread();
        if (paletteAdapter.hasSelectedColor() || skuPanel.isBuiltinSelected()) {
            // Return primitive pattern list
            return skuPanel.getPatterns();
        } else {
            return paletteAdapter.getPalettePatterns(skuPanel);
        }
    }

    public final SingleSource setPatternHolders(List patternHolders) {
        Tracer.TraceScope scope = Tracer.begin(TAG, "setHolders(List<SkuUnit.PatternHolder>)");

        Single<List<BasePatternAdapter.PatternItem>> result = patternAdapter.loadPatterns(patternHolders);
        scope.close();
        return result;
    }

    /**
     * Main-thread binding, in order: hook, cleared selection, list shown or hidden by item count,
     * adapter and listener attached, initial pattern selected.
     */
    public final Object onPatternsLoaded(Tracer.TraceScope scope) {
        prepareUi();
        patternAdapter.clearSelection();
        updatePatternVisibility();
        patternRecyclerView.setAdapter(patternAdapter);
        setupPatternListener();
        initPatternActivatedPosition();

        scope.close();
        return Completable.complete();
    }

    /**
     * Palettes load before patterns because loadPatterns reads the palette selection.
     */
    public Completable initRecyclerViews() {
        setupRecyclerViews();
        return initPaletteRecyclerView().andThen(initPatternRecyclerView());
    }

    /**
     * Builds the whole menu: lists, optional selection step, main-thread button and effect update,
     * a readiness check taken after that update, then optional color delivery. The debug log
     * carries a NotAnError throwable so it records the caller's stack.
     */
    @Override
    public Completable createPanelAction(boolean needToApply) {
        Log.debugWithThrowable(TAG, "updateMenu needToApply: " + needToApply, new NotAnError());
        Tracer.TraceScope scope = Tracer.begin(TAG, "updateMenu");

        final Tracer.TraceScope iScope = Tracer.begin(TAG, "initRecyclerView");

        return initRecyclerViews()
                .andThen(createSelectionCompletion(needToApply))
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.fromRunnable(() -> updateExclusiveAction(iScope, needToApply)))
                .toSingle(this::areItemsReady)
                .flatMapCompletable(hasItems -> onMenuItemsReady(needToApply, hasItems))
                .doOnComplete(() -> finishUpdateMenuLog(scope));
    }

    /**
     * Closes the list-building trace scope opened in createPanelAction before updating buttons and
     * the effect.
     */
    public final void updateExclusiveAction(Tracer.TraceScope scope, boolean needToApply) {
        scope.close();
        updateExclusiveActionButton(needToApply);
    }

    /**
     * With both selections ready, needToApply previews the effect; otherwise a pending intent gets
     * one preview and the handler is reset to initialIntentHandler, and the SKU panel's palette is
     * shown. Without both, the effect is reset and released, and started again only if
     * needToApply. The layout-height change fires in every case.
     */
    public void updateExclusiveActionButton(boolean needToApply) {
        Tracer.TraceScope scopeBtn = Tracer.begin(TAG, "updateExclusiveActionBtn");
        updateExclusiveButtons();
        scopeBtn.close();

        Tracer.TraceScope scopeArea = Tracer.begin(TAG, "areItemsReady");
        boolean hasItems = areItemsReady();
        scopeArea.close();

        if (hasItems) {
            if (needToApply) {
                Tracer.TraceScope scopePreview = Tracer.begin(TAG, "updatePreview");
                updatePreview();
                scopePreview.close();
            } else {
                if (intentHandler.isPending()) {
                    updatePreview();
                    intentHandler = initialIntentHandler;
                }
                Tracer.TraceScope scopeNames = Tracer.begin(TAG, "showProductNameAndColorNumber");
                applyPalette(skuPanel);
                scopeNames.close();
            }
        } else { // Cannot find items
            Tracer.TraceScope scopeReset = Tracer.begin(TAG, "resetUiForNoEffect");
            resetAndRelease();
            scopeReset.close();
            if (needToApply) {
                Tracer.TraceScope scopeApply = Tracer.begin(TAG, "needToApply");
                startApplyFuture();
                scopeApply.close();
            }
        }
        Tracer.TraceScope scopeTrigger = Tracer.begin(TAG, "triggerLayoutHeightChanged");
        triggerLayoutHeightChanged();
        scopeTrigger.close();
    }

    /**
     * Only when items are ready and nothing is being applied are the selected makeup colors
     * resolved on a worker thread and delivered on the main thread; every other case completes at
     * once.
     */
    public final CompletableSource onMenuItemsReady(boolean needToApply, Boolean ready) {
        if (ready && !needToApply) {
            return Single.fromCallable(this::getSelectedColors)
                    .subscribeOn(AppSchedulers.WORKER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(this::onMakeupColorsChanged)
                    .ignoreElement();
        }
        return Completable.complete();
    }

    public final List getSelectedColors() {
        return LiveBaseFragment.resolveMakeupColors(skuPanel, getBeautyMode(), getPaletteAdapter());
    }

    /**
     * Checker given to skuSelector: true only outside video mode.
     */
    public final boolean isNotFeatureMode() {
        return !cameraController.isVideoMode();
    }

    public static void finishUpdateMenuLog(Tracer.TraceScope scope) {
        Log.debug(TAG, "end of updateMenu");
        scope.close();
    }

    @Override
    public void refreshCloseButton() {
        updateCloseButtonVisibility();
    }

    @Override
    public void refreshPanelState() {}

    /**
     * Wraps the callable in a future task, runs it on the apply-effect controller's executor and
     * returns the task as the handle for its builder.
     */
    public ListenableFutureTask<ApplyEffectCtrl.EffectBuilder> submitEffectTask(Callable<ApplyEffectCtrl.EffectBuilder> taskBuilder) {
        ListenableFutureTask<ApplyEffectCtrl.EffectBuilder> task = ListenableFutureTask.create(taskBuilder);
        getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
        return task;
    }

    /**
     * Logs at debug level with a throwable that carries the beauty mode, so the entry also records
     * the call stack that reached the panel.
     */
    public void logPanelEvent(String methodName) {
        String fabricMsg = "logFabricFor121223, beautyMode: " + getBeautyMode();
        Log.debugWithThrowable(TAG, methodName, new NotAnError(fabricMsg));
    }

}
