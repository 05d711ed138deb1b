/*
 * Records that a push notification was shown. Both constructors reduce their provider enum to its
 * name and pass the nid, provider name and subject to fillParams, which builds and finalizes the
 * parameter map. shouldSkipInitialSource returns true for this event.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * Notify the push notification is shown.
 */
public final class PushNotificationShowEvent extends FlurryBaseEvent {

    public PushNotificationShowEvent(final String nid,
                                     final YMKPushNotificationReceivedEvent.Provider provider,
                                     final String subject,
                                     final String message) {
        super("YMK_PushNotificationShow");
        // Calling name() means a null provider throws NullPointerException.
        fillParams(nid, provider.name(), subject);
    }

    public PushNotificationShowEvent(final String nid,
                                     final push.PushProvider provider,
                                     final String subject,
                                     final String message) {
        super("YMK_PushNotificationShow");
        fillParams(nid, provider.name(), subject);
    }

    public final void fillParams(final String nid,
                                 final String provider,
                                 final String subject) {
        final Map<String, String> params = new HashMap<>();
        params.put("Nid", nid);
        params.put("Provider", provider);
        // The subject is reported under the key initial_id.
        params.put("initial_id", subject);
        params.put("ver", "1");
        finalizeParams(params);
    }

    @Override
    public boolean shouldSkipInitialSource() {
        return true;
    }
}
