/*
 * Adapts WigPanel to ItemActionUnit's panel callbacks by mapping lock state, dismissal and touch
 * handling to the edit activity's barrier view, which is shown over the panel's pattern grid.
 * onPatternsLoaded passes it to skuHelper.bindPanel.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.wig;

import com.torletro.youcammakeup.unit.sku.ItemActionUnit;

import w.BarrierView;

public class WigSkuCallbacks implements ItemActionUnit.PanelCallback {
    public final WigPanel wigPanel;

    public WigSkuCallbacks(WigPanel panel) {
        this.wigPanel = panel;
    }

    @Override
    public boolean isPanelLocked() {
        return this.wigPanel.getEditActivity().isBarrierVisible();
    }

    @Override
    public void dismiss() {
        this.wigPanel.getEditActivity().hideBarrier();
    }

    @Override
    public void setTouchListener(BarrierView.OnBarrierTouchListener listener) {
        WigPanel panel = this.wigPanel;
        panel.getEditActivity().showBarrier(panel.patternGrid, listener);
    }
}
