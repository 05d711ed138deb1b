package chart.listener;

import com.torletro.youcammakeup.widgetpool.lineChart.model.LineChartData;

/**
 * Supplies the line chart data to whatever draws or queries the chart.
 */
public interface LineChartDataProvider {
    LineChartData getLineChartData();
}
