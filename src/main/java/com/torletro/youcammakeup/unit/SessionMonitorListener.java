/*
 * Responds to session lifecycle callbacks: a session start sends a session-source analytics event,
 * and a session end starts the DAU promotion refresh, with its errors sent to the default handler,
 * and clears exclusive mode if it is active.
 */
package com.torletro.youcammakeup.unit;

import com.torletro.youcammakeup.clflurry.SessionSourceEvent;
import com.torletro.youcammakeup.unit.adpush.DauPromoteUnit;

import com.pf.common.rx.ErrorHandler;
import io.reactivex.internal.functions.Functions;
import session.SessionTracker;

public class SessionMonitorListener implements SessionTracker.SessionListener {
    @Override
    public void onSessionStart(String launchSource, String appForegroundTime) {
        new SessionSourceEvent().send();
    }

    @Override
    public void onSessionEnd(String termSource, String appForegroundTime) {
        DauPromoteUnit.createRefreshTask("YMKSessionMonitor")
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT);
        if (ExclusiveModeUnit.isActive()) {
            ExclusiveModeUnit.clearState();
        }
    }
}
