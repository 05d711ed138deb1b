/*
 * Reports a notification click with initial_id, Provider, url and ver 5, and adds Nid only when a
 * non-null id is given.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class NotificationClickEvent extends FlurryBaseEvent {
    public NotificationClickEvent(@Nullable final String nid, final String provider, final String initialId, final String url) {
        super("YMK_Notification_Clicks");
        Map<String, String> params = new HashMap<>();
        if (nid != null) {
            params.put("Nid", nid);
        }
        params.put("initial_id", initialId);
        params.put("Provider", provider);
        params.put("url", url);
        params.put("ver", "5");
        finalizeParams(params);
    }

    @Override
    public Map<String, String> buildParams() {
        return new HashMap<>();
    }
}
