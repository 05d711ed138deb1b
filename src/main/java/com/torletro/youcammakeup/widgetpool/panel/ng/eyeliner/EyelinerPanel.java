package com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.EditingSessionPanel;
import app.pattern.ColorListAdapter;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.rx.ErrorHandler;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The eye liner room that the makeup menu opens for BeautyMode.EYE_LINES (MakeupMenuBottomToolbar's panel
 * class). The SKU's eye liner patterns (after the "none" item) and the palettes of its patterns are listed in
 * EyelinerPatternAdapter and EyelinerPaletteAdapter; a pick becomes the makeup state's eye liner layer (its
 * base state) and goes to the engine as a history step, and the slider sets the layer's intensity.
 */
public class EyelinerPanel extends EditingSessionPanel {
    private SkuUnit skuUnit;
    private SeekBarUnit intensityBar;
    private RecyclerView paletteGrid;
    private RecyclerView patternGrid;
    private EyelinerPaletteAdapter paletteAdapter;
    private EyelinerPatternAdapter patternAdapter;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_eyeliner, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        paletteGrid = findView(R.id.colorGridView);
        patternGrid = findView(R.id.patternGridView);
        intensityBar = new SeekBarUnit.SeekBarUnit1(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean trackingTouch) {
                // Only the user's slide changes the eye liner; the release makes the history step.
                if (fromUser) {
                    setIntensity(progress, !trackingTouch);
                }
            }
        };
        skuUnit = new SkuUnit.Builder(this).build();
    }

    /**
     * The pattern list is built off the main thread (ItemPanelAdapter makes its "none" item on a worker
     * thread), then the palettes its createItems offers (those of its patterns) are read off the main thread
     * and listed, and the state's eye liner is shown.
     */
    @Override
    public Completable createPanelHandler(MakeupItemId template) {
        return Single.fromCallable(() -> new EyelinerPatternAdapter(this, patternGrid, skuUnit.getPatterns()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::bindPatterns)
                .observeOn(Schedulers.io())
                .map(patterns -> patterns.createItems(skuUnit))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::bindPalettes)
                .ignoreElement();
    }

    private EyelinerPatternAdapter bindPatterns(EyelinerPatternAdapter adapter) {
        patternAdapter = adapter;
        patternAdapter.setSelectFilterForAll(holder -> onPatternPicked(holder.getItemPosition()));
        patternGrid.setAdapter(patternAdapter);
        return patternAdapter;
    }

    private void bindPalettes(List<SkuUnit.PaletteHolder> palettes) {
        paletteAdapter = new EyelinerPaletteAdapter(getActivity(), palettes);
        paletteAdapter.setSelectFilterForAll(holder -> onPalettePicked(holder.getItemPosition()));
        paletteGrid.setAdapter(paletteAdapter);
        showState();
    }

    /** A pattern picked with no palette takes the first palette; "none" takes the palette off too. */
    private boolean onPatternPicked(int position) {
        if (position != patternAdapter.getSelectedPosition()) {
            patternAdapter.setSelectedPosition(position);
            if (patternAdapter.isSelectedAt(position)) {
                paletteAdapter.clearSelection();
            } else if (!paletteAdapter.hasSelection() && paletteAdapter.getItemCount() > 0) {
                paletteAdapter.setSelectedPosition(0);
            }
            applySelection();
        }
        return true;
    }

    /** A palette picked while "none" is selected takes the first pattern. */
    private boolean onPalettePicked(int position) {
        if (position != paletteAdapter.getSelectedPosition()) {
            paletteAdapter.setSelectedPosition(position);
            if (!patternAdapter.hasUnselectedSelection() && patternAdapter.getItemCount() > 1) {
                patternAdapter.setSelectedPosition(1);
            }
            applySelection();
        }
        return true;
    }

    /**
     * The picked palette's colours (at the first colour's intensity, as a look's eye liner layer takes them)
     * with the picked pattern become the eye liner layer; with "none" the layer names neither.
     */
    private void applySelection() {
        if (!patternAdapter.hasUnselectedSelection() || !paletteAdapter.hasSelection()) {
            getDataEditState().setBaseState(new AbstractMakeupState.MakeupLayer());
            apply(true);
            return;
        }
        final ColorListAdapter.ColorItem palette = paletteAdapter.getSelectedItem();
        final String pattern = patternAdapter.getSelectedItem().getGuid();
        subscribe(paletteAdapter.loadColorsAsync(palette)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(colors -> {
                    int intensity = colors.isEmpty() ? intensityBar.getProgress() : colors.get(0).getIntensity();
                    getDataEditState().setBaseState(new AbstractMakeupState.MakeupLayer(skuUnit.getCurrentMetadataLocked(),
                            pattern, palette.getPaletteHolder().getGuid(), null, colors, intensity));
                    intensityBar.setProgress(intensity);
                    apply(true);
                }, ErrorHandler.DEFAULT));
    }

    /** The slider's value becomes the eye liner layer's intensity and its colours'. */
    private void setIntensity(int progress, boolean history) {
        AbstractMakeupState.MakeupLayer layer = getDataEditState().getBaseState();
        if (layer == null || !layer.isValid()) {
            return;
        }
        layer = new AbstractMakeupState.MakeupLayer(layer);
        layer.setIntensity(progress);
        for (YMKPrimitiveData.MakeupColor color : layer.getColors()) {
            color.setIntensity(progress);
        }
        getDataEditState().setBaseState(layer);
        apply(history);
    }

    private void apply(boolean history) {
        BeautifierTaskInfo.BeautifierTaskInfoBuilder info = BeautifierTaskInfo.builder().withViewEngineUpdate().withRenderEffect();
        if (history) {
            info.withHistory();
        }
        chainBeautifierTask(new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(getDataEditState()), info.build()).build());
    }

    /** The lists select the state's eye liner (on opening, after an undo or redo), and the slider shows its intensity. */
    private void showState() {
        AbstractMakeupState.MakeupLayer layer = getDataEditState().getBaseState();
        boolean shown = layer != null && layer.isValid();
        patternAdapter.setSelectedPosition(shown ? Math.max(patternAdapter.indexOfProductId(layer.getPatternId()), 0) : 0);
        paletteAdapter.setSelectedPosition(shown ? paletteAdapter.indexOfProductId(layer.getPaletteId()) : -1);
        if (shown) {
            intensityBar.setProgress(layer.getIntensity());
        }
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        if (event.isHistoryChange() && paletteAdapter != null) {
            showState();
        }
    }
}
