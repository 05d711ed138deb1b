/*
 * Hands callers line chart data through a single getter.
 */
package chart.listener;

import lecho.lib.hellocharts.model.LineChartData;

public interface LineChartDataProvider {
    LineChartData getLineChartData();
}
