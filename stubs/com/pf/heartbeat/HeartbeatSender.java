// Stand-in for the client of the app's heartbeat server: that server can't be reached here, so no
// event leaves the device and every send answers false (not delivered).
package com.pf.heartbeat;

import com.torletro.youcammakeup.heartbeat.HeartbeatEvent;

import io.reactivex.Single;

public final class HeartbeatSender {
    private HeartbeatSender() {
    }

    /** Whether the server took the event: never, with no server. */
    public static Single<Boolean> send(HeartbeatEvent event) {
        return Single.just(Boolean.FALSE);
    }
}
