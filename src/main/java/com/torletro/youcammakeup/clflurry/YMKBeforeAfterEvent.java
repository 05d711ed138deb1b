package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * An action on the before/after collage page: the operation and the collage template shown.
 * Switching to another template sends the event without an operation.
 */
public class YMKBeforeAfterEvent extends FlurryBaseEvent {

    public enum Operation {
        SHOW("show"),
        BACK("back"),
        HOME("home"),
        SHARE("share"),
        SAVE("save"),
        PRINT("print"),
        GET_QR_CODE("get_qr_code");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** Whether the user has moved between templates since the page opened. */
    private static volatile boolean active;

    public YMKBeforeAfterEvent(@NonNull Operation operation, String templateKey) {
        this(operation.getName(), templateKey);
    }

    /** Another template is selected. */
    public YMKBeforeAfterEvent(String templateKey) {
        this((String) null, templateKey);
    }

    private YMKBeforeAfterEvent(String operation, String templateKey) {
        super("YMK_Before_After");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("template", templateKey);
        params.put("swiped", yesNo(active));
        finalizeParams(params);
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
