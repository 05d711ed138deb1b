/*
 * Does-nothing viewport listener that ignores every viewport change.
 */
package chart.listener;

import lecho.lib.hellocharts.model.Viewport;

public class EmptyViewportListener implements ViewportListener {
    @Override
    public void onViewportChanged(Viewport newViewport) {

    }
}
