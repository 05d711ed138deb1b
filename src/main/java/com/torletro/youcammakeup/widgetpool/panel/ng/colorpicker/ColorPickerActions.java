package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

import io.reactivex.Completable;

/**
 * What the colour picker asks of the panel it edits for: previewing and reverting the picked
 * colours and adjustments on the photo or camera, and showing or hiding the panel's swatches.
 */
public interface ColorPickerActions {

    /** Shows (View.VISIBLE) or hides (View.GONE) the picker over the panel's swatches. */
    void selectSwatch(int visibility);

    void showSwatches();

    void hideSwatches();

    /** Starts a preview: the state before it is kept for revertPreview. */
    Completable beginPreview();

    /** Takes the previewed changes back. */
    Completable revertPreview();

    /** Ends the preview, keeping its changes. */
    Completable finishPreview();

    /** The picked colours become the panel's colours. */
    void applyMakeupColors(List<YMKPrimitiveData.MakeupColor> colors);

    Completable updateDefinition(int definition);

    Completable updatePattern(ColorPickerAdjuster.ColorPattern pattern);

    Completable updateBrowValues(int arch, int archThickness, int archDefinition, int archHeadLocation, int archTailLocation);

    Completable updateShimmerValues(int ambientRange, int spreadRatio, int glitterRange, int buildUpRate,
                                    int buildUpFrequency, int glitterType, int reflectivity);

    /** Uploads the picked colours as a SKU set. */
    Completable uploadSkuSet();

    void undo();

    void resetAdjustment();

    void refresh();

    void releaseResources();

    /**
     * Does nothing: a panel overrides what its picker uses. The colours go to setMakeupColors, the
     * name the panels give it.
     */
    class NoOp implements ColorPickerActions {
        @Override
        public void selectSwatch(int visibility) {
        }

        @Override
        public void showSwatches() {
        }

        @Override
        public void hideSwatches() {
        }

        @Override
        public Completable beginPreview() {
            return Completable.complete();
        }

        @Override
        public Completable revertPreview() {
            return Completable.complete();
        }

        @Override
        public Completable finishPreview() {
            return Completable.complete();
        }

        @Override
        public final void applyMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
            setMakeupColors(colors);
        }

        public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
        }

        @Override
        public Completable updateDefinition(int definition) {
            return Completable.complete();
        }

        @Override
        public Completable updatePattern(ColorPickerAdjuster.ColorPattern pattern) {
            return Completable.complete();
        }

        @Override
        public Completable updateBrowValues(int arch, int archThickness, int archDefinition, int archHeadLocation, int archTailLocation) {
            return Completable.complete();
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
        public void undo() {
        }

        @Override
        public void resetAdjustment() {
        }

        @Override
        public void refresh() {
        }

        @Override
        public void releaseResources() {
        }
    }

    /** The same, under the name the eyebrow panel uses. */
    class Callback extends NoOp {
    }
}
