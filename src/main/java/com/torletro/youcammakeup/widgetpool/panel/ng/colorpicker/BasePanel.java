/*
 * Defines the contract for a color-picker panel: swatch selection, color and pattern adjustments,
 * the preview lifecycle, undo and resource release. Operations that can run asynchronously return
 * an RxJava Completable so callers can chain or await them. Purely view-level calls, such as
 * showing or hiding swatches, are void. The nested NoOp base lets a panel implement only the
 * operations it supports, and the rest complete at once.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

import io.reactivex.Completable;

public interface BasePanel {

    /**
     * Calls that return Completable return Completable.complete(), and the void ones do nothing. Subclasses still have to
     * implement setMakeupColors, resetAdjustment, showSwatches, undo, refresh, revertPreview and
     * getPreviewResult.
     */
    abstract class NoOp implements BasePanel {

        /**
         * Completing at once lets a caller keep finishPreview in a chain even on a panel that has
         * nothing to finish.
         */
        @Override
        public Completable finishPreview() {
            return Completable.complete();
        }

        @Override
        public Completable clickSwatch(final int position) {
            return Completable.complete();
        }

        @Override
        public Completable applyColorAdjustment(final int r, final int g, final int b, final int gloss, final int intensity) {
            return Completable.complete();
        }

        @Override
        public Completable applyAdjustment(final ColorPickerAdjuster.ColorPattern attr) {
            return Completable.complete();
        }

        @Override
        public void hideSwatches() {
        }

        @Override
        public void releaseResources() {
        }

        @Override
        public Completable applyColorRange(int rMin, int rMax, int gMin, int gMax, int bMin, int bMax, int intensity) {
            return Completable.complete();
        }

        @Override
        public void selectSwatch(final int position) {
        }

    }

    Completable finishPreview();

    /**
     * selectSwatch only marks a swatch, while clickSwatch returns a Completable, so a click can
     * start work the caller waits on.
     */
    void selectSwatch(final int position);

    Completable clickSwatch(final int position);

    Completable applyColorAdjustment(final int r, final int g, final int b, final int gloss, final int intensity);

    Completable applyAdjustment(final ColorPickerAdjuster.ColorPattern attr);

    void hideSwatches();

    void releaseResources();

    Completable applyColorRange(int rMin, int rMax, int gMin, int gMax, int bMin, int bMax, int intensity);

    void setMakeupColors(final List<YMKPrimitiveData.MakeupColor> colors);

    void resetAdjustment();

    void showSwatches();

    void undo();

    void refresh();

    Completable revertPreview();

    Completable getPreviewResult();

}
