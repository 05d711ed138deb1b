/*
 * Reports the no-face panel with a single parameter, operation, whose value is the string held by
 * the chosen Operation constant.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The "no face detected" panel is shown, or its add-a-face button is clicked.
 */
public class NoFaceDetectedPanelEvent extends FlurryBaseEvent {

    /**
     * Each constant carries the exact string that is sent, for example ADD_A_FACE sends
     * "add_a_face". A new constant needs its own string.
     */
    public enum Operation {
        SHOW("show"),
        ADD_A_FACE("add_a_face");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public NoFaceDetectedPanelEvent(@NonNull Operation operation) {
        super("YMK_No_Face_Detected_Panel");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation.getName());
        finalizeParams(params);
    }
}
