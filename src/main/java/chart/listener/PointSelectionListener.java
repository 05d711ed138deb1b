package chart.listener;

import lecho.lib.hellocharts.model.PointValue;

/**
 * Chart listener notified when a chart data point is selected.
 */
public interface PointSelectionListener extends ChartListener {

    /**
     * Gets the line index, the point index within that line, and its value.
     */
    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

}
