/*
 * Does-nothing point selection listener: both the selection and deselection callbacks ignore their
 * input.
 */
package chart.listener;

import lecho.lib.hellocharts.model.PointValue;

public class EmptyPointListener implements PointSelectionListener {

    @Override
    public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {

    }

    @Override
    public void onValueDeselected() {

    }
}
