/*
 * Resumes the no-source path of EnterPanelTemplateCallback after the image state changes. It
 * unregisters itself so it acts only once, and closes the busy session if no image state arrived.
 * Otherwise it uses q2 to choose between B2 and the default panel.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.pf.common.utility.Log;

public class FaceScanObserver implements EditViewActivity.ImageStateListener
{
    public final EnterPanelTemplateCallback callback;

    public FaceScanObserver(EnterPanelTemplateCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onImageStateChanged(ImageStateInfo imageState, boolean newFaceDetected)
    {
        // Removed first, so a later state change cannot run this again.
        this.callback.activity.removeStateListener(this);
        if (imageState == null) {
            this.callback.resources.busySession.close();
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::ScanFaceCompleteObserver::return 2");
            return;
        }
        if (MakeupMenuBottomToolbar.q2(this.callback.toolbar, this.callback.activity)) {
            MakeupMenuBottomToolbar.B2(this.callback.toolbar);
        } else {
            this.callback.toolbar.enterDefaultPanel();
        }
    }
}
