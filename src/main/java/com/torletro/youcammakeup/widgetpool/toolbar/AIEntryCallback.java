/*
 * Handles the outcome of a beautifier task run before an AI entry point. On success the rendered
 * image buffer is cached and control passes to the toolbar's static D2 with the stored entry
 * source. onComplete closes the busy session held since construction.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.AIHelper;
import com.pf.common.utility.Log;

import futures.ActionFutureCallback;

public class AIEntryCallback implements ActionFutureCallback<BeautifierTaskInfo>
{
    public final MakeupMenuBottomToolbar toolbar;
    public final AIHelper.EntrySource source;
    public final BusySession session;

    public AIEntryCallback(MakeupMenuBottomToolbar toolbar, AIHelper.EntrySource source, BusySession session)
    {
        this.toolbar = toolbar;
        this.source = source;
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
        // Caches the rendered buffer under key -5L, the key every preview callback in this package
        // uses, before D2 runs.
        ViewEngine.getInstance().putCachedBuffer(-5L, result.getImageBuffer());
        MakeupMenuBottomToolbar.D2(this.toolbar, this.source);
    }

    @Override
    public void onFailure(Throwable t)
    {
        Log.errorWithThrowable("MakeupMenuBottomToolbar", "[preparePreviewImageThenEnterPanel] prepare full effect image buffer failed", t);
    }
}
