/*
 * Sends a Session_Source event whose entries come from putSessionSource plus "ver", and opts out
 * of the initial source the same way PushNotificationShowEvent does.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public final class SessionSourceEvent extends FlurryBaseEvent {

    private static final String EVENT_NAME = "Session_Source";

    public SessionSourceEvent() {
        super(EVENT_NAME);
        Map<String, String> params = new HashMap<>();
        putSessionSource(params);
        params.put("ver", "1");
        finalizeParams(params);
    }

    @Override
    public boolean shouldSkipInitialSource() {
        return true;
    }

}
