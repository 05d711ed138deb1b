/*
 * Runs a foundation makeup panel: a horizontal grid of palettes taken from a SkuUnit, an intensity
 * seek bar and a color picker, where each selection writes a foundation layer into the data edit
 * state and starts a beautifier task to render it. initItems rebuilds the adapter when the SKU
 * changes, loading palettes off the main thread, and then createItemsRequest picks the row to
 * select. createPaletteChangeRequest resolves intensity on DatabaseHelper.SCHEDULER and applies it
 * on the main thread, and updatePreview then builds the palette and color so applyPaletteSelection
 * can write the layer and start the task. Two flags are shared across these steps: previewPending
 * keeps the seek bar busy until a render ends, and pendingDeepLink holds back a template palette
 * until its row exists and a face is present. setupViews must run before setupColorPicker, because
 * the picker binds to the seek bar that setupViews creates.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.foundation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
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
import com.torletro.youcammakeup.unit.WorkUnits;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.preferences.AppSettings;
import featureflags.FeatureFlags;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.ViewVisibilityUtils;
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.AsyncTaskCompat;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.ColorListAdapter;
import app.pattern.SelectableAdapter;

import apply.ApplyController;

import app.multilayer.DatabaseHelper;

import app.colorpicker.EditingSessionPanel;

import com.pf.common.rx.ErrorHandler;

import futures.FutureUtils;
import futures.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.internal.functions.Functions;

import w.dialogs.BusyIndicatorDialog;

/**
 * Fields are public because ApplyTaskCallback and FoundationPanelListener read and write them
 * directly.
 */
public class FaceFoundationPanel extends EditingSessionPanel {
    /**
     * Created in setupViews; its progress (0 to 100) is the intensity that buildPaletteAndColor
     * and increaseIntensity put into the layer.
     */
    public SeekBarUnit seekBarUnit;

    @Nullable
    public SkuMetadata selectedSku;

    public RecyclerView colorGridView;

    public final SkuPanel.SkuListener skuPanelListener = new FoundationPanelListener(this);

    /**
     * Set when the user moves the seek bar and cleared by ApplyTaskCallback or onPreviewError;
     * while true the seek bar's isBusy returns true.
     */
    public boolean previewPending;

    public ApplyController applyController;

    /**
     * Replaced with a new instance whenever initItems sees a different SKU; row 0 is the "no
     * foundation" row.
     */
    public FaceFoundationAdapter adapter;

    public ColorPickerUnit colorPickerUnit;

    public ItemActionUnit skuPanelUnit;

    public SkuUnit skuUnit;

    /**
     * Intensity 30, used when no foundation layer exists and as the base that skuUnit.adjustParams
     * adjusts.
     */
    public static final SkuUnit.MakeupParams defaultIntensity = new SkuUnit.MakeupParams.Builder().setIntensity(30).build();

    /**
     * Set by handlePickedItem for template items that need applying; cleared only when
     * applyPendingDeepLink finds a row to select.
     */
    public boolean pendingDeepLink = false;

    public FaceFoundationPanel() {
    }

    /**
     * Callback run after an items request completes; EMPTY does nothing.
     */
    public interface Completion {
        Completion EMPTY = new Completion() {
            @Override
            public void execute() {
            }
        };

        void execute();
    }

    /**
     * Row 0 is the empty row, so a first-selected index of 0 means no palette is chosen.
     */
    private boolean isNoPaletteSelected() {
        return this.adapter.getFirstSelected() == 0;
    }

    /**
     * Accepts an optional leading '#' followed by exactly 6 or 8 hex digits, ignoring surrounding
     * whitespace; for example " #a1B2c3 " becomes "a1B2c3" (length 6, all hex) and returns true,
     * while "#12345" fails the length check.
     */
    private static boolean isHexColor(@Nullable String s) {
        if (TextUtils.isEmpty(s)) return false;
        String trimmed = s.trim();
        if (trimmed.startsWith("#")) trimmed = trimmed.substring(1);
        if (trimmed.length() != 6 && trimmed.length() != 8) return false;
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            boolean isHex = (c >= '0' && c <= '9')
                    || (c >= 'a' && c <= 'f')
                    || (c >= 'A' && c <= 'F');
            if (!isHex) return false;
        }
        return true;
    }

    /**
     * Tells custom palette ids (those containing "_fakePalette_" or hex colors) apart from catalog
     * palette ids.
     */
    private static boolean isFoundationPaletteId(@Nullable String s) {
        if (s == null || s.isEmpty()) return false;
        return s.contains("_fakePalette_") || isHexColor(s);
    }

    public final void updateApplyControls() {
        if (isNoPaletteSelected()) {
            this.applyController.hide();
        } else {
            this.applyController.show(selectedSku);
        }
    }

    /**
     * For a catalog or empty id the list comes back as given (or a new empty list for null); for a
     * custom id it returns a copy that holds a row for that id, adding one if no holder has the
     * guid.
     */
    private static List<SkuUnit.PaletteHolder> filterPaletteList(List<SkuUnit.PaletteHolder> list, String paletteId) {
        if (TextUtils.isEmpty(paletteId) || !isFoundationPaletteId(paletteId)) {
            return list == null ? new ArrayList<>() : list;
        }
        List<SkuUnit.PaletteHolder> result = list != null ? new ArrayList<SkuUnit.PaletteHolder>(list) : new ArrayList<SkuUnit.PaletteHolder>();
        for (SkuUnit.PaletteHolder ph : result) {
            if (ph != null && TextUtils.equals(paletteId, ph.getGuid())) {
                return result;
            }
        }
        // Keep the empty palette first when inserting the custom palette
        int insertIndex = 0;
        // For example [EMPTY, A, B] with "#112233" becomes [EMPTY, custom, A, B], while [A, B]
        // becomes [custom, A, B].
        if (!result.isEmpty() && result.get(0) == SkuUnit.PaletteHolder.EMPTY_PALETTE) {
            insertIndex = 1;
        }
        // The custom row is built on perfectSkuInfo, since a custom id has no SKU of its own.
        result.add(insertIndex, new SkuUnit.PaletteHolder(SkuManager.perfectSkuInfo, paletteId));
        return result;
    }

    /**
     * Linear scan comparing each row's palette guid; returns -1 when the id is empty, the adapter
     * is null or no row matches.
     */
    private int findPaletteIndex(@Nullable String id) {
        if (!TextUtils.isEmpty(id) && adapter != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                SkuUnit.ItemHolder item = adapter.getItem(i) != null
                        ? adapter.getItem(i).getPaletteHolder()
                        : null;
                if (item != null && TextUtils.equals(id, item.getGuid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A layer's intensity is read from its first color.
     */
    public static int intensityOf(@NonNull AbstractMakeupState.MakeupLayer layer) {
        return layer.getFirstColor().getIntensity();
    }

    /**
     * Writes one debug line with mode, palette, seek bar progress (-1 when there is no seek bar),
     * face state and the deep link flag.
     */
    private void logState(String s) {
        String paletteId = "null";
        if (skuUnit != null && skuUnit.getSelectedPalette() != null) {
            paletteId = skuUnit.getSelectedPalette().getGuid();
        }
        Log.debug("FaceFoundationPanel", "[crashDebug][Foundation] " + s
                + ", beautyMode=" + getBeautyMode()
                + ", paletteId=" + paletteId
                + ", seekBar=" + (seekBarUnit != null ? seekBarUnit.getProgress() : -1)
                + ", isNoFace=" + hasNoFace()
                + ", pendingDeepLink=" + pendingDeepLink);
    }

    private void logApplyEvent() {
        YMKApplyBaseEvent.endSession();
    }

    /**
     * Returns early while no deep link is pending, no face is present or the rows are not loaded
     * yet; the flag stays set so that a later call can retry.
     */
    private void applyPendingDeepLink() {
        if (!pendingDeepLink || hasNoFace() || adapter == null || skuUnit == null) return;
        if (adapter.getItemCount() <= 0) return;

        // Prefers the SKU's selected palette, then falls back to the custom palette id stored in
        // the foundation layer.
        int targetIndex = adapter.indexOfProduct(skuUnit.getSelectedPalette());
        if (targetIndex == -1) {
            String layerPaletteId = null;
            if (getDataEditState() != null && getDataEditState().getFoundationLayer() != null) {
                layerPaletteId = getDataEditState().getFoundationLayer().getPaletteId();
            }
            if (!TextUtils.isEmpty(layerPaletteId) && isFoundationPaletteId(layerPaletteId)) {
                targetIndex = findPaletteIndex(layerPaletteId);
            }
        }
        if (targetIndex == -1) {
            return;
        }

        // Cleared before subscribing, so the several posted calls from initItems and
        // setupItemsByFaceCount apply the link only once.
        pendingDeepLink = false;
        BusySession bs = showBusyIndicator();
        // Renders the target row with the highlight kept and the picker treated as hidden.
        subscribe(createPaletteChangeRequest(targetIndex, true, false, false)
                .doFinally(bs::close)
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    /**
     * Completion handler that closes the given busy session in onComplete; subclasses supply
     * onSuccess.
     */
    public abstract static class CloseOnFinishCallback<Result> extends TaskCallback<Result> {
        public final BusySession closeable;

        public CloseOnFinishCallback(@NonNull BusySession closeable) {
            this.closeable = closeable;
        }

        @Override
        public void onComplete() {
            this.closeable.close();
        }
    }

    /**
     * Called whenever row 0 ends up selected (selectPalette, refreshAfterApply).
     */
    private void prepareSeekBar() {
        hideBottomPanel();
        seekBarUnit.setVisibilityMode(4);
    }

    /**
     * Builds the palette list in an AsyncTaskCompat background task and bridges the result or the
     * error into a SettableFuture.
     */
    private ListenableFuture<List<SkuUnit.PaletteHolder>> fetchPalettes() {
        SettableFuture<List<SkuUnit.PaletteHolder>> future = SettableFuture.create();
        new AsyncTaskCompat<Void, Void, List<SkuUnit.PaletteHolder>>() {
            @Override
            public List<SkuUnit.PaletteHolder> compute(Void... voids) {
                SkuUnit unit = skuUnit;
                // No SkuUnit yet gives an empty grid rather than an error.
                if (unit == null) return Collections.emptyList();

                String currentPaletteId;
                // The layer's palette id wins over the SKU selection, so a custom palette stored
                // in the state gets its row; an empty id leaves the list unchanged.
                if (getDataEditState() != null && getDataEditState().getFoundationLayer() != null) {
                    currentPaletteId = getDataEditState().getFoundationLayer().getPaletteId();
                } else if (unit.getSelectedPalette() != null) {
                    currentPaletteId = unit.getSelectedPalette().getGuid();
                } else {
                    currentPaletteId = "";
                }
                return filterPaletteList(unit.getPalettes(), currentPaletteId);
            }
        }.execute(new AsyncTaskCompat.NoOpCallback<List<SkuUnit.PaletteHolder>>() {
            @Override
            public void onError(AsyncTaskCompat<?, ?, List<SkuUnit.PaletteHolder>> task, Throwable e1) {
                Log.errorWithThrowable("FaceFoundationPanel", "getPalettes", e1);
                future.setException(e1);
            }

            @Override
            public void onSuccess(AsyncTaskCompat<?, ?, List<SkuUnit.PaletteHolder>> task, List<SkuUnit.PaletteHolder> palettes) {
                future.set(palettes);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * Builds the grid, seek bar, SkuUnit, item action unit and apply controller.
     */
    private void setupViews() {
        updateFaceState();

        colorGridView = (RecyclerView) findViewByResId(R.id.colorGridView);
        colorGridView.setItemAnimator(null);
        colorGridView.setLayoutManager(new CustomLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));

        this.seekBarUnit = new SeekBarUnit.SeekBarUnit1(getView()) {
            @Override
            public boolean isBusy() {
                // Reports busy while a user-driven preview is still rendering.
                return super.isBusy() || previewPending;
            }

            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean trackingTouch) {
                // Only user changes render; while the finger is down (trackingTouch) a
                // preview-only render runs, and releasing triggers a full render that saves the
                // session.
                if (fromUser) {
                    previewPending = true;
                    logApplyEvent();
                    updatePreview(false, !trackingTouch, true);
                }
            }
        };
        this.seekBarUnit.setStopAction(WorkUnits.fromEditContext(FaceFoundationPanel.this).setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId).execute());
        if (FeatureFlags.Slider.isCompact()) {
            this.seekBarUnit.collapseLayout();
        }

        this.skuUnit = new SkuUnit.Builder(this)
                .setSkuSelectedListener(new SkuUnit.SkuSelectedListener() {
                    @Override
                    public void onSkuSelected(SkuUnit skuUnit, SkuInfo skuInfo, boolean isNextPatternApplied) {
                        // A new SKU rebuilds the grid and renders its chosen palette
                        // (paletteChanged true), then points the picker at the new SKU.
                        updateFromPanel(skuUnit);
                        initItems(true, false, null, Completion.EMPTY);
                        colorPickerUnit.setSkuId(skuInfo.getMetadataId());
                    }
                })
                .setSeekBar(0, this.seekBarUnit)
                .disableFixedSku()
                .build();
        this.skuPanelUnit = new ItemActionUnit(this.skuUnit.getPanel());
        this.applyController = new ApplyController(this);
    }

    /**
     * Wires the color picker's actions to this panel; the seek bar must already exist.
     */
    private void setupColorPicker() {
        final ColorPickerUnit.EditCompareHandler swatchesController = new ColorPickerUnit.EditCompareHandler(FaceFoundationPanel.this);
        this.colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerActions.NoOp() {
            @Override
            public void resetAdjustment() {
                // Restores the colors saved for this palette: if none are saved nothing happens,
                // otherwise the cache entry is removed, default colors are saved, and then the
                // first color is reapplied and rendered.
                final SkuUnit.PaletteHolder palette = adapter.getCurrentItem().getPaletteHolder();
                AbstractMakeupState.FoundationState layer = buildStateWithSavedColors().getFoundationLayer();
                final List<YMKPrimitiveData.MakeupColor> list = layer.getColors();
                if (CollectionUtils.isCollectionEmpty(list)) return;

                updateColorPicker(layer);
                BusySession busySession = showBusyIndicator();
                ColorSelectionCache.getInstance().removeItem(palette.getSkuGuid(), palette.getGuid());
                // Results are observed on the main thread because onResetApplied changes the layer
                // and starts a render.
                subscribe(applyPickedColors().observeOn(AndroidSchedulers.mainThread())
                        .doFinally(busySession::close)
                        .subscribe(() -> this.onResetApplied(palette, list),
                                e -> logResetError(e)));
            }

            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
                // The argument is not passed on; applyPaletteSelection reads the picker's colors
                // directly whenever it has any.
                updatePreview(true, true, false);
            }

            @Override
            public void showSwatches() {
                // Shows the comparison against a state rebuilt from the palette's saved colors.
                swatchesController.show(colorPickerUnit, buildStateWithSavedColors());
            }

            @Override
            public void hideSwatches() {
                FragmentActivity activity = FaceFoundationPanel.this.getEditViewActivity();
                // Opens the camera only while the activity is alive; the item and palette extras
                // both carry the palette guid.
                if (ConditionalGuards.isActivityAlive(activity)) {
                    final String skuGuidKey = "SkuGuid";
                    final YMKPrimitiveData.PaletteData paletteData = adapter.getCurrentItem().getPaletteHolder().getPalette();
                    FaceFoundationPanel.this.startActivity(
                            new Intent(activity, CameraActivity.class)
                                    .putExtra(getResources().getString(R.string.BACK_TARGET_FINISH), true)
                                    .putExtra("SkuType", getBeautyMode().getFeatureType().toString())
                                    .putExtra(skuGuidKey, skuUnit.getCurrentMetadataLocked().getGuid())
                                    .putExtra("SkuItemGuid", paletteData.getGuid())
                                    .putExtra("PaletteGuid", paletteData.getGuid()));
                }
            }

            @Override
            public void undo() {
                swatchesController.hide(colorPickerUnit);
            }

            @Override
            public void refresh() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public Completable revertPreview() {
                // Puts the palette back in the selection cache and reapplies the picker's colors.
                SkuUnit.ItemHolder item = adapter.getCurrentItem().getPaletteHolder();
                ColorSelectionCache.getInstance().addItem(item.getSkuGuid(), item.getGuid());
                return applyPickedColors();
            }

            @Override
            public Completable finishPreview() {
                // Saving is deferred until the returned Completable is subscribed.
                return Completable.fromRunnable(this::savePaletteColors);
            }

            private void logResetError(Throwable e) {
                Log.errorWithThrowable("FaceFoundationPanel", "[onReset] failed.", e);
            }

            // The list is non-empty here, because resetAdjustment returns early on an empty list;
            // the first color is applied with the intensity mode kept.
            public final void onResetApplied(SkuUnit.PaletteHolder palette, List list) {
                applyColor(palette, (YMKPrimitiveData.MakeupColor) list.get(0), true);
                setMakeupColors(list);
            }

            public Completable applyPickedColors() {
                // The seek bar follows the intensity of the picker's currently selected color.
                seekBarUnit.setProgressValue(colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex()).getIntensity());
                if (colorPickerUnit.isShowing()) {
                    int selected = adapter.getFirstSelected();
                    ColorListAdapter.ColorItem currentItem = adapter.getCurrentItem();
                    // Deselects the row, sets its colors and reselects it, so the same row stays
                    // selected with its new colors.
                    adapter.deselectPosition(selected);
                    currentItem.setColors(colorPickerUnit.getColors());
                    adapter.selectPosition(selected);
                }
                return PanelDataCenter.saveDefaultMakeupColors(adapter.getCurrentItem().getPaletteHolder().getPalette(),
                        getDataEditState().getLookId(), getBeautyMode());
            }

            // Copy of the current state; when saved colors exist for this palette they replace the
            // foundation colors and the first one sets the intensity, otherwise the copy is
            // unchanged.
            public MakeupState buildStateWithSavedColors() {
                List<YMKPrimitiveData.MakeupColor> colors;
                YMKPrimitiveData.PaletteData paletteData = adapter.getCurrentItem().getPaletteHolder().getPalette();
                MakeupState makeupState = new MakeupState(getDataEditState());
                colors = ColorPaletteHolder.getInstance().getMakeupColors(paletteData.getGuid(), YMKPrimitiveData.ItemInfo.DEFAULT.getGuid());
                if (!CollectionUtils.isCollectionEmpty(colors)) {
                    AbstractMakeupState.FoundationState layer = makeupState.getFoundationLayer();
                    layer.setColors(colors);
                    layer.setIntensity(colors.get(0).getIntensity());
                    makeupState.setFoundationLayer(layer);
                }
                return makeupState;
            }

            // Saves colors only for a palette that has none saved, keyed by the layer's palette id
            // and the default item guid.
            public void savePaletteColors() {
                AbstractMakeupState.MakeupLayer layer = getDataEditState().getFoundationLayer();
                if (layer == null) return;
                if (!ColorPaletteHolder.getInstance().hasPalette(layer.getPaletteId(), YMKPrimitiveData.ItemInfo.DEFAULT.getGuid())) {
                    List<YMKPrimitiveData.MakeupColor> list = layer.getColors();
                    for (YMKPrimitiveData.MakeupColor color : list) {
                        // Each color takes the layer strength, truncated by the int cast (45.7
                        // becomes 45).
                        color.setIntensity((int) layer.getStrength());
                    }
                    ColorPaletteHolder.Palette.PaletteBuilder paletteBuilder = new ColorPaletteHolder.Palette.PaletteBuilder();
                    ColorPaletteHolder.Palette palette = paletteBuilder
                            .setBeautyMode(getBeautyMode())
                            .setMajorId(layer.getPaletteId())
                            .setMinorId(YMKPrimitiveData.ItemInfo.DEFAULT.getGuid())
                            .setColors(list)
                            .build();
                    ColorPaletteHolder.getInstance().savePalette(palette);
                }
            }
        });
        this.colorPickerUnit.setSeekBars(this.seekBarUnit);

        // Primes the picker from an existing layer so it opens with the applied colors.
        if (getDataEditState().getFoundationLayer() != null) {
            updateColorPicker(getDataEditState().getFoundationLayer());
        }
    }

    /**
     * After the SKU state is restored, rebuilds the grid as a tab switch from the restored state,
     * then applies the face-count rules.
     */
    private void onSessionState(SessionState state) {
        this.updateFromPanel(this.skuUnit);
        initItems(false, true, state.getDataEditCenter(), this::setupItemsByFaceCount);
    }

    /**
     * Selects the row, makes its palette current in the SkuUnit when the index is in range, and
     * renders only when params are present (present exactly when the request asked for a preview).
     */
    private void applyPaletteChange(final int paletteIndex, final boolean removeHighlight, final Optional<SkuUnit.MakeupParams> params) {
        applyPaletteIfChanged(paletteIndex, removeHighlight);
        if (adapter != null && paletteIndex >= 0 && paletteIndex < adapter.getItemCount()) {
            skuUnit.setCurrentPalette(adapter.getItem(paletteIndex).getPaletteHolder());
        }
        if (params.isPresent()) {
            // The params' intensity sets the seek bar value.
            this.seekBarUnit.setProgressValue(params.get().getColorIntensity());
            logState("onPaletteChange:updatePreview");
            updatePreview(true, true, removeHighlight);
        }
    }

    private void applyPaletteIfChanged(int position, boolean removeHighlight) {
        // The one-argument call reports whether the selection changed; only then are the highlight
        // flag and the scroll applied.
        if (this.adapter.setSelectedPosition(position)) {
            this.adapter.setSelectedPosition(position, removeHighlight);
            ScrollUtils.scrollIntoView(this.colorGridView, position);
        }
    }

    /**
     * Completion for picked items: syncs the picker SKU and the panel, prepares the seek bar for
     * row 0, then applies the face-count rules.
     */
    private void refreshAfterApply() {
        colorPickerUnit.setSkuId(skuUnit.getCurrentMetadataLocked().getGuid());
        updateFromPanel(skuUnit);
        if (isNoPaletteSelected()) {
            prepareSeekBar();
        }
        setupItemsByFaceCount();
    }

    /**
     * Unlike applyPaletteIfChanged this always resets the selection, renders when doPreview is set and
     * prepares the seek bar; it is used for row 0 and for "no layer" states.
     */
    private void selectPalette(int position, boolean removeHighlight, boolean doPreview) {
        // Unlike applyPaletteIfChanged, both selection calls run without checking whether anything
        // changed.
        this.adapter.setSelectedPosition(position);
        this.adapter.setSelectedPosition(position, removeHighlight);
        // Row 0 has no palette, so the SKU's palette selection is cleared.
        this.skuUnit.clearSelection();
        if (doPreview) {
            updatePreview(true, true, removeHighlight);
        }
        ScrollUtils.scrollIntoView(this.colorGridView, position);
        prepareSeekBar();
    }

    /**
     * Three paths: a different SKU builds a new adapter with row filters and loads palettes; the
     * same SKU with a pending deep link and a custom layer palette reloads palettes so that the
     * custom row is inserted; otherwise only the items request runs. Each path posts
     * applyPendingDeepLink to the grid so it runs later on the UI thread.
     */
    private void initItems(boolean paletteChanged, final boolean isTabSwitch,
                           final MakeupState oldDataEditState, final Completion completion) {
        logState("initItems:apply=" + paletteChanged + ", fromHistory=" + isTabSwitch);
        // When nothing is being applied, the seek bar mirrors the intensity stored in the old
        // state.
        if (!paletteChanged && oldDataEditState != null) {
            AbstractMakeupState.MakeupLayer layer = oldDataEditState.getLayer(BeautyMode.SKIN_TONER);
            if (layer != null) {
                this.seekBarUnit.setProgressValue(FaceFoundationPanel.intensityOf(layer));
            }
        }
        final SkuMetadata metadata = this.skuUnit.getCurrentMetadataLocked();
        if (!SkuMetadata.isSameSku(selectedSku, metadata)) {
            this.adapter = new FaceFoundationAdapter(getEditViewActivity());
            this.adapter.setDisabled(hasNoFace());
            // Row 0 filter: hides the apply controller and, when the row was not already selected,
            // selects it and renders; returning true lets the adapter complete the selection.
            this.adapter.setSelectFilter(FaceFoundationAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.SelectionFilter() {
                @Override
                public boolean matches(SelectableAdapter.SelectableViewHolder vh) {
                    applyController.hide();
                    if (vh.getItemPosition() != adapter.getFirstSelected()) {
                        logApplyEvent();
                        selectPalette(vh.getItemPosition(), false, true);
                        EditViewActivity activity = FaceFoundationPanel.this.getEditViewActivity();
                        if (ConditionalGuards.isActivityAlive(activity)) {
                            activity.clearDismissedKey();
                        }
                    }
                    return true;
                }
            });
            // Palette row filter: refused while selectedSku is null, that is until palettes have
            // loaded for the current SKU.
            this.adapter.setSelectFilter(FaceFoundationAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.SelectionFilter() {
                @Override
                public boolean matches(SelectableAdapter.SelectableViewHolder vh) {
                    if (selectedSku == null) return false;
                    applyController.show(selectedSku);
                    if (vh.getItemPosition() != adapter.getFirstSelected()) {
                        logApplyEvent();
                        EditViewActivity act = getEditViewActivity();
                        if (ConditionalGuards.isActivityAlive(act)) {
                            act.markDialogDismissed();
                        }
                        // The picker state is passed on so that resolveParams keeps a customized
                        // intensity instead of resetting it to the default.
                        boolean colorPickerBeingShown = colorPickerUnit.isShowing();
                        int index = vh.getItemPosition();
                        skuUnit.setCurrentPalette(adapter.getItem(index).getPaletteHolder());
                        BusySession currentSession = showBusyIndicator();
                        subscribe(
                                FaceFoundationPanel.this.createPaletteChangeRequest(
                                        index, true, false, colorPickerBeingShown)
                                        .doFinally(currentSession::close)
                                        .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
                    }
                    return true;
                }
            });
            FutureUtils.addCallback(this.fetchPalettes(), new CloseOnFinishCallback<List<SkuUnit.PaletteHolder>>(showBusyIndicator()) {
                @Override
                public void onSuccess(@Nullable List<SkuUnit.PaletteHolder> result) {
                    FaceFoundationPanel.this.adapter.setItems(result);
                    FaceFoundationPanel.this.colorGridView
                            .setAdapter(FaceFoundationPanel.this.skuPanelUnit.bindDefault(FaceFoundationPanel.this.adapter));
                    // Set only after the items arrive, so taps on palette rows before then are
                    // refused.
                    selectedSku = metadata;
                    BusySession closeable = showBusyIndicator();
                    FaceFoundationPanel panel = FaceFoundationPanel.this;
                    subscribe(
                            panel.createItemsRequest(paletteChanged, isTabSwitch, oldDataEditState)
                                    .doFinally(closeable::close)
                                    .subscribe(completion::execute, ErrorHandler.DEFAULT));
                    FaceFoundationPanel.this.colorGridView.post(
                            FaceFoundationPanel.this::applyPendingDeepLink);
                }
            });
        } else {
            boolean hasFoundationLayer = false;
            String layerPaletteId = null;
            if (oldDataEditState != null && oldDataEditState.getFoundationLayer() != null) {
                layerPaletteId = oldDataEditState.getFoundationLayer().getPaletteId();
            }
            hasFoundationLayer = !TextUtils.isEmpty(layerPaletteId) && isFoundationPaletteId(layerPaletteId);

            // A custom palette may have no row in the current adapter, so palettes are loaded
            // again to insert it.
            if (pendingDeepLink && hasFoundationLayer) {
                FutureUtils.addCallback(this.fetchPalettes(), new CloseOnFinishCallback<List<SkuUnit.PaletteHolder>>(showBusyIndicator()) {
                    @Override
                    public void onSuccess(@Nullable List<SkuUnit.PaletteHolder> result) {
                        adapter.setItems(result);
                        FaceFoundationPanel.this.colorGridView
                                .setAdapter(FaceFoundationPanel.this.skuPanelUnit.bindDefault(adapter));
                        BusySession closeable = showBusyIndicator();
                        subscribe(
                                FaceFoundationPanel.this.createItemsRequest(paletteChanged, isTabSwitch, oldDataEditState)
                                        .doFinally(closeable::close)
                                        .subscribe(completion::execute, ErrorHandler.DEFAULT));
                        FaceFoundationPanel.this.colorGridView.post(
                                FaceFoundationPanel.this::applyPendingDeepLink);
                    }
                });
            } else {
                BusySession closeable = showBusyIndicator();
                subscribe(this.createItemsRequest(paletteChanged, isTabSwitch, oldDataEditState)
                        .doFinally(closeable::close)
                        .subscribe(completion::execute, ErrorHandler.DEFAULT));
                this.colorGridView.post(this::applyPendingDeepLink);
            }
        }
    }

    /**
     * Runs the palette change when subscribed; in createPaletteChangeRequest that happens on the
     * main thread.
     */
    private CompletableSource schedulePaletteChange(int paletteIndex, boolean removeHighlight, Optional<SkuUnit.MakeupParams> params) {
        return Completable.fromRunnable(() -> applyPaletteChange(paletteIndex, removeHighlight, params));
    }

    /**
     * Resolves the params on DatabaseHelper.SCHEDULER and applies the change on the main thread;
     * when doPreview is false the params are absent and no render happens.
     */
    private Completable createPaletteChangeRequest(final int paletteIndex, final boolean doPreview, final boolean removeHighlight, final boolean colorPickerShown) {
        logState("onPaletteChange:position=" + paletteIndex + ", apply=" + doPreview + ", removeHighlight=" + removeHighlight);
        return Single.fromCallable(
                new Callable<Optional<SkuUnit.MakeupParams>>() {
                    @Override
                    public Optional<SkuUnit.MakeupParams> call() {
                        return doPreview ? Optional.of(resolveParams()) : Optional.absent();
                    }

                    // The current layer's intensity is kept when there is no SkuUnit, when a
                    // custom palette is selected, or when a shown picker has customized the
                    // colors; any other case gets adjustParams applied to the default of 30.
                    private SkuUnit.MakeupParams resolveParams() {
                        if (skuUnit == null) {
                            return getIntensityState();
                        }
                        String currentPaletteId = null;
                        if (skuUnit.getSelectedPalette() != null) {
                            currentPaletteId = skuUnit.getSelectedPalette().getGuid();
                        }
                        if (!TextUtils.isEmpty(currentPaletteId) && isFoundationPaletteId(currentPaletteId)) {
                            return getIntensityState();
                        }
                        if (colorPickerShown && skuUnit.isCustomized()) {
                            return getIntensityState();
                        }
                        return skuUnit.adjustParams(defaultIntensity);
                    }
                })
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(realParams -> schedulePaletteChange(paletteIndex, removeHighlight, realParams));
    }

    @Override
    public void onSectionToggled(SkuUnit unit, int position) {
        super.onSectionToggled(unit, position);
        // The apply controller shows for a non-zero section unless the adapter exists with row 0
        // selected.
        if (position != 0 && (adapter == null || !isNoPaletteSelected())) {
            applyController.show(unit.getCurrentMetadataLocked());
        } else {
            applyController.hide();
        }
    }

    private Completable createItemsRequest(boolean paletteChanged, boolean isTabSwitch, MakeupState state) {
        // Deferred so that the row choice reads the adapter and SkuUnit at subscription time; the
        // apply controls are refreshed afterwards.
        return Completable.defer(() -> createPaletteRequest(state, isTabSwitch, paletteChanged)).doOnComplete(() -> updateApplyControls());
    }

    private CompletableSource createPaletteRequest(MakeupState state, boolean isTabSwitch, boolean paletteChanged) {
        boolean highlightRemoved = true;
        // Highlight removal is carried over only when a foundation layer exists and its intensity
        // mode says it is removed.
        if (state == null || state.getFoundationLayer() == null || !state.getFoundationLayer().getIntensityMode().isHighlightRemoved()) {
            highlightRemoved = false;
        }
        // A tab switch to a state without a foundation layer selects row 0.
        if (isTabSwitch && (state == null || state.getFoundationLayer() == null)) {
            selectPalette(0, highlightRemoved, paletteChanged);
        } else {
            // Row lookup uses the SKU's selected palette first, then the layer's custom palette
            // id.
            int index = adapter.indexOfProduct(skuUnit.getSelectedPalette());
            if (index == -1) {
                String layerPaletteId = null;
                if (state != null && state.getFoundationLayer() != null) {
                    layerPaletteId = state.getFoundationLayer().getPaletteId();
                }
                if (!TextUtils.isEmpty(layerPaletteId) && isFoundationPaletteId(layerPaletteId)) {
                    index = findPaletteIndex(layerPaletteId);
                }
            }
            if (index == -1) {
                // With a deep link pending on a custom palette that has no row yet, nothing is
                // selected here; applyPendingDeepLink selects it once the row exists.
                if (pendingDeepLink) {
                    String layerPaletteId = null;
                    if (state != null && state.getFoundationLayer() != null) {
                        layerPaletteId = state.getFoundationLayer().getPaletteId();
                    }
                    if (!TextUtils.isEmpty(layerPaletteId) && isFoundationPaletteId(layerPaletteId)) {
                        return Completable.complete();
                    }
                }
                // Any other unmatched case falls back to row 0.
                index = 0;
            }
            if (index >= 0) {
                return createPaletteChangeRequest(index, paletteChanged, highlightRemoved, false);
            }
        }
        return Completable.complete();
    }

    /**
     * Runs on DatabaseHelper.SCHEDULER; a row above 0 yields its palette and a copy of its first
     * color at the seek bar's intensity, while row 0 or -1 yields EMPTY_PALETTE with color 0 at
     * intensity 0.
     */
    private Pair<SkuUnit.PaletteHolder, YMKPrimitiveData.MakeupColor> buildPaletteAndColor(int leadingColorViewId) {
        SkuUnit.PaletteHolder selectedPalette;
        YMKPrimitiveData.MakeupColor leadingColor;
        if (leadingColorViewId > 0) {
            selectedPalette = adapter.getItem(leadingColorViewId).getPaletteHolder();
            YMKPrimitiveData.PaletteData paletteData;
            // Custom ids are loaded as look data; catalog rows use their holder's palette.
            if (isFoundationPaletteId(selectedPalette.getGuid())) {
                paletteData = PanelDataCenter.loadLookData(selectedPalette.getGuid());
            } else {
                paletteData = selectedPalette.getPalette();
            }
            List<YMKPrimitiveData.MakeupColor> colors = PanelDataCenter.getPaletteColors(paletteData);
            if (CollectionUtils.isCollectionEmpty(colors)) {
                // Thrown on the background scheduler, so it reaches onPreviewError, which clears
                // previewPending.
                throw new IllegalStateException("foundation palette has no colors, id=" + selectedPalette.getGuid());
            }
            leadingColor = new YMKPrimitiveData.MakeupColor(colors.get(0));
            leadingColor.setIntensity(seekBarUnit.getProgress());
        } else {
            selectedPalette = SkuUnit.PaletteHolder.EMPTY_PALETTE;
            leadingColor = new YMKPrimitiveData.MakeupColor(0);
            leadingColor.setIntensity(0);
        }
        return Pair.create(selectedPalette, leadingColor);
    }

    /**
     * keepIntensityMode keeps the intensity mode, fullRender makes a full render that updates the source and saves the
     * session instead of a preview only, saveState saves state. An active picker supplies its first color
     * instead of the palette's.
     */
    private void applyPaletteSelection(boolean keepIntensityMode, boolean fullRender, boolean saveState, Pair<SkuUnit.PaletteHolder, YMKPrimitiveData.MakeupColor> pair) {
        SkuUnit.PaletteHolder first = pair.first;
        YMKPrimitiveData.MakeupColor second = pair.second;
        updateFromPanel(skuUnit);
        // When the picker has colors, its first color is applied in place of the palette's color.
        if (colorPickerUnit.hasColors()) {
            YMKPrimitiveData.MakeupColor intensityColor = new YMKPrimitiveData.MakeupColor(colorPickerUnit.getColors().get(0));
            intensityColor.setIntensity(colorPickerUnit.getColors().get(0).getIntensity());
            applyColor(first, intensityColor, keepIntensityMode);
        } else {
            applyColor(first, second, keepIntensityMode);
            // Without picker colors, the picker is loaded from the layer just written.
            updateColorPicker(getDataEditState().getFoundationLayer());
        }
        // A full render updates the source and saves the session; otherwise only the view engine
        // is updated.
        BeautifierTaskInfo info = fullRender
                ? BeautifierTaskInfo.builder().setUpdateSource().withViewEngineUpdate().setSaveSession().build()
                : BeautifierTaskInfo.builder().withViewEngineUpdate().build();
        ListenableFuture<BeautifierTaskInfo> future = startBeautifierTaskDefault(new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(getDataEditState()), info)
                .setPreviewListener(fullRender ? Stylist.getInstance().previewListener : null)
                .setSaveState(saveState)
                .build());
        // Completion of the task clears previewPending through ApplyTaskCallback.
        FutureUtils.addCallback(future, new ApplyTaskCallback(this));
    }

    private void onPreviewError(Throwable e) {
        // Clearing the flag here keeps the seek bar from staying busy after a failed render.
        previewPending = false;
        Log.errorWithThrowable("FaceFoundationPanel", "updatePreview error: ", e);
    }

    private void updatePreview(boolean saveState, boolean fullRender, boolean keepIntensityMode) {
        // The selected row is read on the main thread before the work moves to the database
        // scheduler.
        int firstSelected = adapter.getFirstSelected();
        subscribe(Single.fromCallable(() -> buildPaletteAndColor(firstSelected))
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> applyPaletteSelection(keepIntensityMode, fullRender, saveState, pair),
                        e -> onPreviewError(e)));
    }

    private void updateColorPicker(AbstractMakeupState.FoundationState layer) {
        // The picker's apply is disabled for a layer with no colors or with the no-SKU metadata
        // (row 0).
        if (CollectionUtils.isCollectionEmpty(layer.getColors()) || layer.getMetadata() == SkuManager.noSkuMetadata) {
            this.colorPickerUnit.setApplyEnabled(false);
        } else {
            this.colorPickerUnit.setColors(layer.getColors());
            this.colorPickerUnit.setApplyEnabled(true);
        }
    }

    /**
     * Replaces the whole foundation layer; its intensity comes from the color, and the previous
     * intensity mode is kept only when asked for and a previous layer exists, otherwise the mode
     * is NORMAL.
     */
    private void applyColor(SkuUnit.PaletteHolder palette, YMKPrimitiveData.MakeupColor color, boolean keepIntensityMode) {
        // The no-SKU metadata marks the row-0 state, which also makes updateColorPicker turn the
        // picker off.
        AbstractMakeupState.FoundationState layer = new AbstractMakeupState.FoundationState(!isNoPaletteSelected() ? palette.getMetadata() : SkuManager.noSkuMetadata);
        layer.setPaletteId(palette.getGuid());
        layer.setFirstColor(color);
        layer.setIntensity(color.getIntensity());
        layer.setIntensityMode(keepIntensityMode && getDataEditState().getFoundationLayer() != null
                ? getDataEditState().getFoundationLayer().getIntensityMode()
                : YMKPrimitiveData.FoundationIntensityMode.NORMAL);
        getDataEditState().setFoundationLayer(layer);
    }

    public void increaseIntensity() {
        // Steps by 20 capped at 100, so 90 becomes 100 and 100 does nothing; each step does a full
        // render.
        int progress = seekBarUnit.getProgress();
        if (progress < 100) {
            int newValue = Math.min(progress + 20, 100);
            seekBarUnit.setProgressValue(newValue);
            updatePreview(true, true, false);
        }
    }

    @Override
    public SkuPanel.SkuListener getSkuPanelState() {
        return skuPanelListener;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_TONER;
    }

    private SkuUnit.MakeupParams getIntensityState() {
        // Uses the current layer's intensity, or the default of 30 when there is no layer.
        return getDataEditState() != null && getDataEditState().getFoundationLayer() != null
                ? new SkuUnit.MakeupParams.Builder().setIntensity(intensityOf(getDataEditState().getFoundationLayer())).build()
                : defaultIntensity;
    }

    @Override
    public Completable createPanelHandler(MakeupItemId item) {
        // loadSkuTemplate emits whether the picked item needs applying.
        return loadSkuTemplate(skuUnit).flatMapCompletable(needApply -> handlePickedItem(item, needApply));
    }

    private CompletableSource handlePickedItem(MakeupItemId item, Boolean needApply) {
        logState("onPickItem:needApply=" + needApply);
        // A template item's source URL is taken as a palette guid.
        boolean fromTemplate = item != null && item.getSource() instanceof DownloadUseUtils.UseTemplate;
        if (fromTemplate) {
            String paletteGuid = item.getSourceUrl();
            if (!TextUtils.isEmpty(paletteGuid)) {
                AbstractMakeupState state = getDataEditState();
                AbstractMakeupState.MakeupLayer layer = state != null ? state.getFoundationLayer() : null;
                String currentPaletteId = layer != null ? layer.getPaletteId() : null;
                // The layer's palette id is replaced only when it is empty or the new guid is a
                // custom palette id.
                if (layer != null && (TextUtils.isEmpty(currentPaletteId) || isFoundationPaletteId(paletteGuid))) {
                    layer.setPaletteId(paletteGuid);
                }
            }
        }
        if (fromTemplate && needApply) {
            pendingDeepLink = true;
        }
        // A pending deep link suppresses the immediate apply, so the palette is applied after its
        // row loads; for example, a template item with needApply true and a face present gives
        // apply false and pendingDeepLink true.
        boolean apply = needApply && !hasNoFace() && !pendingDeepLink;
        initItems(apply, false, getDataEditState(), this::refreshAfterApply);
        if (pendingDeepLink) {
            colorGridView.post(this::applyPendingDeepLink);
        }
        return Completable.complete();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // The views must exist before the color picker is set up, since the picker binds the seek
        // bar.
        super.onActivityCreated(bundle);
        setupViews();
        setupColorPicker();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_face_foundation, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clearing selectedSku makes the next initItems build a new adapter.
        selectedSku = null;
        super.onDestroyView();
    }

    public void resetPanel() {
        // Clearing selectedSku makes initItems rebuild the grid from scratch without applying
        // anything.
        selectedSku = null;
        initItems(false, false, null, Completion.EMPTY);
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        final SessionState state = event.getSessionState();
        // Events where the state did not change are ignored.
        if (!event.isStateChanged()) {
            return;
        }
        updateFaceList(state.getImageStateInfo().getFaceList());

        if (adapter != null) {
            adapter.setDisabled(hasNoFace());
        }
        // Errors from the restore are dropped by the empty consumer, and then onSessionState is
        // skipped.
        subscribe(skuUnit.restoreState(state).subscribe(() -> onSessionState(state), Functions.emptyConsumer()));
    }

    @Override
    public void setupItemsByFaceCount() {
        super.setupItemsByFaceCount();
        // Returns early when the fragment is no longer alive, since the views may be gone.
        if (!ConditionalGuards.isFragmentAlive(FaceFoundationPanel.this)) return;
        // With no face the grid is locked, the seek bar is force-hidden and the SKU is disabled;
        // with a face these are undone and a pending deep link is retried.
        if (hasNoFace()) {
            ViewVisibilityUtils.lockRecyclerView(colorGridView);
            seekBarUnit.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            skuUnit.disable();
        } else {
            ViewVisibilityUtils.unlockRecyclerView(colorGridView);
            seekBarUnit.removeFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            skuUnit.enable();
            applyPendingDeepLink();
        }
    }
}
