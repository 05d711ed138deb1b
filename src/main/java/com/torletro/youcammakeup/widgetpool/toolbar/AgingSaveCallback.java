/*
 * Decides what happens after the photo is exported ahead of AI Aging. If the current image passes
 * the photo-quality check, G2 receives the toolbar, tab and busy session. Otherwise, and on any
 * export failure, h2 runs with the toolbar and tab, and the session is closed here.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.unit.BusySession;
import com.pf.common.utility.Log;

import futures.TaskCallback;

public class AgingSaveCallback extends TaskCallback<Exporter.ExportResult>
{
    public final MakeupMenuBottomToolbar toolbar;
    public final YMKPageViewFeatureRoomEvent.LobbyTab tab;
    public final BusySession session;

    public AgingSaveCallback(MakeupMenuBottomToolbar toolbar, YMKPageViewFeatureRoomEvent.LobbyTab tab, BusySession session)
    {
        this.toolbar = toolbar;
        this.tab = tab;
        this.session = session;
    }

    @Override
    public void onSuccess(Exporter.ExportResult result)
    {
        boolean photoQualityAllowed = StatusManager.getSharedInstance().isPhotoQualityAllowed(StatusManager.getSharedInstance().getImageId());
        // On this path the session is passed on to G2 rather than closed here.
        if (photoQualityAllowed) {
            MakeupMenuBottomToolbar.G2(this.toolbar, this.tab, this.session);
        } else {
            MakeupMenuBottomToolbar.h2(this.toolbar, this.tab);
            // Closed only after h2 has returned.
            this.session.close();
        }
    }

    @Override
    public void onFailure(Throwable t)
    {
        // Failure takes the same route as a rejected quality check: log, h2, then close the
        // session.
        Log.errorWithThrowable("MakeupMenuBottomToolbar", "save photo failed before entering AI Aging", t);
        MakeupMenuBottomToolbar.h2(this.toolbar, this.tab);
        this.session.close();
    }
}
