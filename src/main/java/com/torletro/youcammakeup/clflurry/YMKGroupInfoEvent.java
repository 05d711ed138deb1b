/*
 * Creates the "YMK_Group_Info" event from a map the caller builds. The Operation and User enums
 * give, through getValue(), the strings the caller puts in that map. The constructor is private,
 * so create() is the only way to get an event.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The A/B test group of the user is asked for or received; the caller fills the parameters with
 * the constants below.
 */
public class YMKGroupInfoEvent extends FlurryBaseEvent {

    public enum Operation {
        REQUEST("request"),
        GET("get");

        private final String value;

        Operation(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum User {
        NEW("new"),
        UPGRADE("upgrade");

        private final String value;

        User(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private YMKGroupInfoEvent() {
        super("YMK_Group_Info");
    }

    public static YMKGroupInfoEvent create(@Nullable Map<String, String> params) {
        YMKGroupInfoEvent event = new YMKGroupInfoEvent();
        // A null map skips finalizeParams entirely. A non-null map is copied, so the caller can
        // change it afterwards without changing the event.
        if (params != null) {
            event.finalizeParams(new HashMap<>(params));
        }
        return event;
    }
}
