package chart.listener;

import com.torletro.youcammakeup.widgetpool.lineChart.model.Viewport;

/**
 * No-op viewport listener, for when viewport changes need no handling.
 */
public class EmptyViewportListener implements ViewportListener {
    @Override
    public void onViewportChanged(Viewport newViewport) {

    }
}
