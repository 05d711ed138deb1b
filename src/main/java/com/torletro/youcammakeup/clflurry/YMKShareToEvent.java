/*
 * Sends the share-to event with a single source parameter. record() builds and sends the event in
 * one call, e.g. record(Source.BEFORE_AFTER) sends source "before_after"; the constructor alone
 * only prepares the event.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * A share page is opened: what is shared.
 */
public class YMKShareToEvent extends FlurryBaseEvent {

    public enum Source {
        BEFORE_AFTER("before_after");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public YMKShareToEvent(@NonNull Source source) {
        super("YMK_Share_To");
        Map<String, String> params = new HashMap<>();
        params.put("source", source.getName());
        finalizeParams(params);
    }

    public static void record(@NonNull Source source) {
        new YMKShareToEvent(source).send();
    }
}
