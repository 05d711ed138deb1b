/*
 * Finishes EnterPanelTask's full-effect render. A successful render becomes the preview buffer and
 * the panel opens. A failed render is logged, and the task falls back to the current image's
 * buffer before opening. onComplete closes the busy session opened by prepareFullEffectImage.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.unit.BusySession;
import com.pf.common.utility.Log;

import futures.ActionFutureCallback;

public class NestedPreviewCallback implements ActionFutureCallback<BeautifierTaskInfo>
{
    public final EnterPanelTask task;
    public final BusySession session;

    public NestedPreviewCallback(EnterPanelTask task, BusySession session)
    {
        this.task = task;
        this.session = session;
    }

    @Override
    public void onComplete()
    {
        this.session.close();
    }

    @Override
    public void onSuccess(BeautifierTaskInfo result)
    {
        ImageBufferWrapper fullEffectBuffer = result.getImageBuffer();
        EnterPanelTask.applyPreviewBuffer(this.task, fullEffectBuffer);
        EnterPanelTask.openPanel(this.task);
    }

    @Override
    public void onFailure(@NonNull Throwable t)
    {
        Log.errorWithThrowable("MakeupMenuBottomToolbar",
                "[preparePreviewImageThenEnterPanel] prepare full effect image buffer failed", t);
        // The fallback still opens the panel, so a render failure does not block entry.
        EnterPanelTask.applyCurrentImageThenOpen(this.task);
    }
}
