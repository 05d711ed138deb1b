/*
 * Finishes a panel step either by resetting the panel and then clearing and reloading its data,
 * or, when refresh is set, by reloading it at once.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.lipstick;

public class RefreshCallback implements LipstickPanel.PanelCallback {

    private final LipstickPanel panel;
    private final boolean refresh;

    public RefreshCallback(LipstickPanel panel, boolean refresh) {
        this.panel = panel;
        this.refresh = refresh;
    }

    @Override
    public void onComplete() {
        // Without refresh, refreshPanelData is handed to resetPanel as its follow-up instead of
        // running here.
        if (!refresh) {
            LipstickPanel.resetPanel(panel, false, this::refreshPanelData);
        } else {
            LipstickPanel.reloadPanel(panel);
        }
    }

    public final void refreshPanelData() {
        LipstickPanel.clearPanelData(panel);
        LipstickPanel.reloadPanel(panel);
    }

}
