/*
 * Reacts to a beautifier task run by the panel by calling its static helpers. At start it
 * refreshes the seek bars, clears the applying flag and clears the pending result. On success it
 * hands the task info to the panel and shows the fine-tune tip. A failure is only logged.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.pf.common.utility.Log;

import futures.TaskCallback;

public class ApplyStyleCallback extends TaskCallback<BeautifierTaskInfo> {
    public final PeltaRelPanel peltaRelPanel;

    public ApplyStyleCallback(PeltaRelPanel peltaRelPanel) {
        this.peltaRelPanel = peltaRelPanel;
    }

    @Override
    public void onStart() {
        PeltaRelPanel.refreshSeekBars(peltaRelPanel);
        PeltaRelPanel.setApplyingSkuEffect(peltaRelPanel, false);
        PeltaRelPanel.setPendingResult(peltaRelPanel, null);
    }

    @Override
    public void onSuccess(BeautifierTaskInfo info) {
        PeltaRelPanel.onApplySuccess(peltaRelPanel, info);
        PeltaRelPanel.showTryFineTuneTip(peltaRelPanel);
    }

    @Override
    public void onFailure(Throwable cause) {
        Log.errorWithThrowable("PeltaRelPanel", "applyStyle failure", cause);
    }
}
