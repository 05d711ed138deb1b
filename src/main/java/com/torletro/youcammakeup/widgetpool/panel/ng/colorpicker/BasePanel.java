package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

import lw.a_2;

public interface BasePanel {

    /**
     * Calls that return a_2 return a_2.l(), and the void ones do nothing. Subclasses still have to
     * implement setMakeupColors, resetAdjustment, showSwatches, undo, refresh, revertPreview and
     * getPreviewResult.
     */
    abstract class NoOp implements BasePanel {

        @Override
        public a_2 finishPreview() {
            return a_2.l();
        }

        @Override
        public a_2 clickSwatch(final int position) {
            return a_2.l();
        }

        @Override
        public a_2 applyColorAdjustment(final int r, final int g, final int b, final int gloss, final int intensity) {
            return a_2.l();
        }

        @Override
        public a_2 applyAdjustment(final ColorPickerAdjuster.ColorPattern attr) {
            return a_2.l();
        }

        @Override
        public void hideSwatches() {
        }

        @Override
        public void releaseResources() {
        }

        @Override
        public a_2 applyColorRange(int rMin, int rMax, int gMin, int gMax, int bMin, int bMax, int intensity) {
            return a_2.l();
        }

        @Override
        public void selectSwatch(final int position) {
        }

    }

    a_2 finishPreview();

    void selectSwatch(final int position);

    a_2 clickSwatch(final int position);

    a_2 applyColorAdjustment(final int r, final int g, final int b, final int gloss, final int intensity);

    a_2 applyAdjustment(final ColorPickerAdjuster.ColorPattern attr);

    void hideSwatches();

    void releaseResources();

    a_2 applyColorRange(int rMin, int rMax, int gMin, int gMax, int bMin, int bMax, int intensity);

    void setMakeupColors(final List<YMKPrimitiveData.MakeupColor> colors);

    void resetAdjustment();

    void showSwatches();

    void undo();

    void refresh();

    a_2 revertPreview();

    a_2 getPreviewResult();

}
