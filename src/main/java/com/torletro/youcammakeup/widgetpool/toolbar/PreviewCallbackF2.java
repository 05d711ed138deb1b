/*
 * Caches a rendered full-effect buffer under -5L and then calls the toolbar's static F2. The busy
 * session given at construction is closed in onComplete.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.unit.BusySession;
import com.pf.common.utility.Log;

import futures.ActionFutureCallback;

public class PreviewCallbackF2 implements ActionFutureCallback<BeautifierTaskInfo>
{
    public final MakeupMenuBottomToolbar toolbar;
    public final BusySession session;

    public PreviewCallbackF2(MakeupMenuBottomToolbar toolbar, BusySession session)
    {
        this.toolbar = toolbar;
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
        // Caching before F2 means the buffer is already stored by the time F2 runs.
        ViewEngine.getInstance().putCachedBuffer(-5L, result.getImageBuffer());
        MakeupMenuBottomToolbar.F2(this.toolbar);
    }

    @Override
    public void onFailure(Throwable t)
    {
        // On failure nothing is cached and F2 is not called; only the log entry is written.
        Log.errorWithThrowable("MakeupMenuBottomToolbar", "[preparePreviewImageThenEnterPanel] prepare full effect image buffer failed", t);
    }
}
