/*
 * Handles a beautifier render before entering a lobby tab. The rendered buffer is cached under -5L
 * and o2 receives the toolbar and tab. onComplete closes the busy session; onFailure only logs, so
 * o2 is not called when the render fails.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.unit.BusySession;
import com.pf.common.utility.Log;

import futures.ActionFutureCallback;

public class LobbyTabPreviewCallbackB implements ActionFutureCallback<BeautifierTaskInfo>
{
    public final MakeupMenuBottomToolbar toolbar;
    public final YMKPageViewFeatureRoomEvent.LobbyTab tab;
    public final BusySession session;

    public LobbyTabPreviewCallbackB(MakeupMenuBottomToolbar toolbar, YMKPageViewFeatureRoomEvent.LobbyTab tab, BusySession session)
    {
        this.toolbar = toolbar;
        this.tab = tab;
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
        ViewEngine.getInstance().putCachedBuffer(-5L, result.getImageBuffer());
        // Caching comes first, so the buffer is already stored when o2 runs.
        MakeupMenuBottomToolbar.o2(this.toolbar, this.tab);
    }

    @Override
    public void onFailure(Throwable t)
    {
        // A failed render leaves the cache untouched and enters no tab.
        Log.errorWithThrowable("MakeupMenuBottomToolbar", "[preparePreviewImageThenEnterPanel] prepare full effect image buffer failed", t);
    }
}
