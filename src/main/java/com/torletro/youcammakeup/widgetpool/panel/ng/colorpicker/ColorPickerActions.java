package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

import io.reactivex.Completable;

/**
 * What the colour picker asks of the panel it edits for. It is the panel interface
 * {@link BasePanel} (swatches, colours, adjustments, preview) under the colour picker's name, with
 * the calls the picker makes under names of its own.
 */
public interface ColorPickerActions extends BasePanel {

    /**
     * Starts a preview: the state before it is kept for revertPreview. The panels keep it in
     * {@link BasePanel#finishPreview()} (their palette backup, which their reset returns to).
     */
    Completable beginPreview();

    /** The picked colours become the panel's colours. */
    default void applyMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
        setMakeupColors(colors);
    }

    /** Applies the adjusted pattern of the picked colour. */
    default Completable updatePattern(ColorPickerAdjuster.ColorPattern pattern) {
        return applyAdjustment(pattern);
    }

    Completable updateDefinition(int definition);

    Completable updateBrowValues(int arch, int archThickness, int archDefinition, int archHeadLocation, int archTailLocation);

    Completable updateShimmerValues(int ambientRange, int spreadRatio, int glitterRange, int buildUpRate,
                                    int buildUpFrequency, int glitterType, int reflectivity);

    /** Uploads the picked colours as a SKU set. */
    Completable uploadSkuSet();

    /** The picked colour is confirmed; a panel that keeps nothing on confirm completes at once. */
    default Completable onConfirm() {
        return Completable.complete();
    }

    /** A lipstick template's brush and colours were adjusted; a panel with no such template completes at once. */
    default Completable onColorAdjusted(int brushIndex, int type, int color1, int color2, int color3,
                                        int holographicBrushType, int translation) {
        return Completable.complete();
    }

    /** Does nothing: a panel overrides what its picker uses. */
    class NoOp extends BasePanel.NoOp implements ColorPickerActions {
        @Override
        public Completable beginPreview() {
            return finishPreview();
        }

        @Override
        public Completable revertPreview() {
            return Completable.complete();
        }

        @Override
        public Completable getPreviewResult() {
            return Completable.complete();
        }

        @Override
        public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
        }

        /** The picker's shape value goes to the panel's swatch click (the live eyebrow panel takes it there). */
        @Override
        public Completable updateDefinition(int definition) {
            return clickSwatch(definition);
        }

        /** The picker's five brow values go to the panel's colour adjustment (the live eyebrow panel takes them there). */
        @Override
        public Completable updateBrowValues(int arch, int archThickness, int archDefinition, int archHeadLocation, int archTailLocation) {
            return applyColorAdjustment(arch, archThickness, archDefinition, archHeadLocation, archTailLocation);
        }

        @Override
        public Completable updateShimmerValues(int ambientRange, int spreadRatio, int glitterRange, int buildUpRate,
                                               int buildUpFrequency, int glitterType, int reflectivity) {
            return Completable.complete();
        }

        /** A panel that uploads no SKU set fails the upload rather than report one. */
        @Override
        public Completable uploadSkuSet() {
            return Completable.error(new UnsupportedOperationException("this panel uploads no SKU set"));
        }

        @Override
        public void resetAdjustment() {
        }

        @Override
        public void showSwatches() {
        }

        @Override
        public void undo() {
        }

        @Override
        public void refresh() {
        }
    }

    /** The same, under the name the eyebrow panel uses. */
    class Callback extends NoOp {
    }
}
