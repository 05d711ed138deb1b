/*
 * Sends the "YMK_Launcher_Card" event with one "operation" parameter, "show" or "click", which the
 * constructor sets.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's card is shown or clicked.
 */
public class YMKLauncherCardEvent extends FlurryBaseEvent {

    public enum Operation {
        SHOW("show"),
        CLICK("click");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public YMKLauncherCardEvent(@NonNull Operation operation) {
        super("YMK_Launcher_Card");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation.getName());
        finalizeParams(params);
    }

    /**
     * The constructor has already built the event, so this can be called right after construction;
     * it only sends.
     */
    public final void e() {
        send();
    }
}
