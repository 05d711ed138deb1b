package com.torletro.youcammakeup.widgetpool.panel.ng.blush;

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
 * The blush room that the makeup menu opens for BeautyMode.BLUSH (MakeupMenuBottomToolbar's panel
 * class). The SKU's blush palettes (after the "none" item) and patterns are listed in
 * BlushPaletteAdapter and BlushPatternAdapter; a pick becomes the makeup state's blush layer (its
 * base layer) and goes to the engine as a history step, and the slider sets the layer's intensity.
 */
public class BlushPanel extends EditingSessionPanel {
    private SkuUnit skuUnit;
    private SeekBarUnit intensityBar;
    private RecyclerView paletteGrid;
    private RecyclerView patternGrid;
    private BlushPaletteAdapter paletteAdapter;
    private BlushPatternAdapter patternAdapter;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_blush, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        paletteGrid = findView(R.id.colorGridView);
        patternGrid = findView(R.id.patternGridView);
        intensityBar = new SeekBarUnit.SeekBarUnit1(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean trackingTouch) {
                // Only the user's slide changes the blush; the release makes the history step.
                if (fromUser) {
                    setIntensity(progress, !trackingTouch);
                }
            }
        };
        skuUnit = new SkuUnit.Builder(this).build();
    }

    /**
     * The palettes are read off the main thread and listed; the pattern list is built off the main
     * thread (BlushPatternAdapter's constructor is a worker-thread one) from the patterns the
     * palette list offers for its "none" item (the SKU's patterns), and the state's blush is shown.
     */
    @Override
    public Completable createPanelHandler(MakeupItemId template) {
        return Single.fromCallable(skuUnit::getPalettes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::bindPalettes)
                .observeOn(Schedulers.io())
                .map(palettes -> new BlushPatternAdapter(this, patternGrid, palettes.createSkuItems(skuUnit)))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::bindPatterns)
                .ignoreElement();
    }

    private BlushPaletteAdapter bindPalettes(List<SkuUnit.PaletteHolder> palettes) {
        paletteAdapter = new BlushPaletteAdapter(getActivity(), palettes);
        paletteAdapter.setSelectFilterForAll(holder -> onPalettePicked(holder.getItemPosition()));
        paletteGrid.setAdapter(paletteAdapter);
        return paletteAdapter;
    }

    private void bindPatterns(BlushPatternAdapter adapter) {
        patternAdapter = adapter;
        patternAdapter.setSelectFilterForAll(holder -> onPatternPicked(holder.getItemPosition()));
        patternGrid.setAdapter(patternAdapter);
        showState();
    }

    /** A palette picked with no pattern takes the first pattern; "none" takes the pattern off too. */
    private boolean onPalettePicked(int position) {
        if (position != paletteAdapter.getSelectedPosition()) {
            paletteAdapter.setSelectedPosition(position);
            if (paletteAdapter.isSelectedAt(position)) {
                patternAdapter.clearSelection();
            } else if (!patternAdapter.hasSelection()) {
                patternAdapter.setSelectedPosition(0);
            }
            applySelection();
        }
        return true;
    }

    /** A pattern picked while "none" is selected takes the first palette. */
    private boolean onPatternPicked(int position) {
        if (position != patternAdapter.getSelectedPosition()) {
            patternAdapter.setSelectedPosition(position);
            if (!paletteAdapter.hasOtherSelection() && paletteAdapter.getItemCount() > 1) {
                paletteAdapter.setSelectedPosition(1);
            }
            applySelection();
        }
        return true;
    }

    /**
     * The picked palette's colours (at their own intensity, as a look's blush layer takes them)
     * with the picked pattern become the blush layer; with "none" the layer names neither.
     */
    private void applySelection() {
        if (!paletteAdapter.hasOtherSelection() || !patternAdapter.hasSelection()) {
            getDataEditState().setBaseLayer(new AbstractMakeupState.MakeupLayer());
            apply(true);
            return;
        }
        final ColorListAdapter.ColorItem palette = paletteAdapter.getSelectedItem();
        final String pattern = patternAdapter.getSelectedItem().getGuid();
        subscribe(paletteAdapter.loadColorsAsync(palette)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(colors -> {
                    int intensity = colors.isEmpty() ? intensityBar.getProgress() : colors.get(0).getIntensity();
                    getDataEditState().setBaseLayer(new AbstractMakeupState.MakeupLayer(skuUnit.getCurrentMetadataLocked(),
                            pattern, palette.getPaletteHolder().getGuid(), null, colors, intensity));
                    intensityBar.setProgress(intensity);
                    apply(true);
                }, ErrorHandler.DEFAULT));
    }

    /** The slider's value becomes the blush layer's intensity and its colours'. */
    private void setIntensity(int progress, boolean history) {
        AbstractMakeupState.MakeupLayer layer = getDataEditState().getBaseLayer();
        if (layer == null || !layer.isValid()) {
            return;
        }
        layer = new AbstractMakeupState.MakeupLayer(layer);
        layer.setIntensity(progress);
        for (YMKPrimitiveData.MakeupColor color : layer.getColors()) {
            color.setIntensity(progress);
        }
        getDataEditState().setBaseLayer(layer);
        apply(history);
    }

    private void apply(boolean history) {
        BeautifierTaskInfo.BeautifierTaskInfoBuilder info = BeautifierTaskInfo.builder().withViewEngineUpdate().withRenderEffect();
        if (history) {
            info.withHistory();
        }
        chainBeautifierTask(new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(getDataEditState()), info.build()).build());
    }

    /** The lists select the state's blush (on opening, after an undo or redo), and the slider shows its intensity. */
    private void showState() {
        AbstractMakeupState.MakeupLayer layer = getDataEditState().getBaseLayer();
        boolean shown = layer != null && layer.isValid();
        paletteAdapter.setSelectedPosition(shown ? Math.max(paletteAdapter.indexOfProductId(layer.getPaletteId()), 0) : 0);
        patternAdapter.setSelectedPosition(shown ? patternAdapter.indexOfProductId(layer.getPatternId()) : -1);
        if (shown) {
            intensityBar.setProgress(layer.getIntensity());
        }
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        if (event.isHistoryChange() && patternAdapter != null) {
            showState();
        }
    }
}
