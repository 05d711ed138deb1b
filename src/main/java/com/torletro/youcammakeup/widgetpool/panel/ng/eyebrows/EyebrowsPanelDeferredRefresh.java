package com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows;

import androidx.annotation.NonNull;

import context.CommonUtils;

import lw.a_2;
import lw.c_2;

public class EyebrowsPanelDeferredRefresh extends a_2 {

    @NonNull
    private final EyebrowsPanel panel;

    public EyebrowsPanelDeferredRefresh(@NonNull EyebrowsPanel panel) {
        this.panel = panel;
    }

    /**
     * State is refreshed on the calling thread, while the palette refresh is posted to the main
     * thread because it touches views.
     */
    @Override
    public void O(c_2 observer) {
        EyebrowsPanel.refreshStateAfterSave(panel);
        CommonUtils.postToMainThread(this::refreshPanel);
    }

    public final void refreshPanel() {
        panel.refreshPalettes();
    }
}
