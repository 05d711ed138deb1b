package chart.listener;

import lecho.lib.hellocharts.model.Viewport;

/**
 * Chart listener for changes of the chart viewport.
 */
public interface ViewportListener {

    /**
     * Called with the viewport that is now in effect.
     */
    void onViewportChanged(Viewport newViewport);

}
