/*
 * Clears the panel's previewPending flag once a beautifier render task completes, so the panel's
 * seek bar no longer reports itself busy.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.foundation;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;

import futures.TaskCallback;

public class ApplyTaskCallback extends TaskCallback<BeautifierTaskInfo> {

    private final FaceFoundationPanel foundationPanel;

    public ApplyTaskCallback(FaceFoundationPanel fragment) {
        this.foundationPanel = fragment;
    }

    @Override
    public void onComplete() {
        this.foundationPanel.previewPending = false;
    }
}
