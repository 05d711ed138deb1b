package com.torletro.youcammakeup.clflurry;

import androidx.annotation.Nullable;

/**
 * A notification of the app is opened: the click event without a link.
 */
public class PushNotificationEvent extends NotificationClickEvent {
    public PushNotificationEvent(@Nullable final String nid, final String provider, final String initialId) {
        super(nid, provider, initialId, null);
    }
}
