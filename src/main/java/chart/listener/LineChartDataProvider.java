package chart.listener;

import chartdata.LineChartData;

/**
 * Supplies the line chart data to whatever draws or queries the chart.
 */
public interface LineChartDataProvider {
    LineChartData getLineChartData();
}
