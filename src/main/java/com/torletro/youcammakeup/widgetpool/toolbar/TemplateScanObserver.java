/*
 * Resumes EnterPanelTemplateCallback's deferred source path after the face scan reports an image
 * state. It removes itself so it acts only once, and closes the busy session when the state is
 * null. Otherwise it enters a panel from the template, the URL type or the picker, checked in that
 * order.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.pf.common.utility.Log;

public class TemplateScanObserver implements EditViewActivity.ImageStateListener
{
    public final EnterPanelTemplateCallback callback;
    public final DownloadUseUtils.UseTemplate template;

    public TemplateScanObserver(EnterPanelTemplateCallback callback, DownloadUseUtils.UseTemplate template)
    {
        this.callback = callback;
        this.template = template;
    }

    @Override
    public void onImageStateChanged(ImageStateInfo imageState, boolean newFaceDetected)
    {
        this.callback.activity.removeStateListener(this);
        if (imageState == null) {
            this.callback.resources.busySession.close();
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::ScanFaceCompleteObserver::return 1");
            return;
        }
        // This path calls enterPanel without a subtype and without comparing against the current
        // modes, unlike the immediate path in accept.
        if (this.template != null) {
            this.callback.toolbar.enterPanel(this.template.makeupMode, this.template.beautyMode);
        } else {
            if (this.callback.url != null) {
                this.callback.toolbar.enterPanel(SkuTemplateUtils.beautyModeForName(this.callback.url.type).getMakeupMode(),
                        SkuTemplateUtils.beautyModeForName(this.callback.url.type));
            } else {
                // Reached only when template and url are both null. Since accept registers this
                // observer only when a source is non-null, picker is set here.
                this.callback.toolbar.enterPanel(this.callback.picker.getBeautyMode().getMakeupMode(), this.callback.picker.getBeautyMode());
            }
        }
    }
}
