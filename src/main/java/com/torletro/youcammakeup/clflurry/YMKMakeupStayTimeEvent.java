/*
 * Builds the "YMK_Makeup_Stay_Time" event for leaving the makeup camera, with the button used
 * under "button". BACK is the only button and is sent as "back".
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The user leaves the makeup camera: by which button.
 */
public class YMKMakeupStayTimeEvent extends FlurryBaseEvent {

    /**
     * Each constant carries its logged string separately from its Java name.
     */
    public enum Button {
        BACK("back");

        private final String name;

        Button(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public YMKMakeupStayTimeEvent(@NonNull Button button) {
        super("YMK_Makeup_Stay_Time");
        Map<String, String> params = new HashMap<>();
        params.put("button", button.getName());
        finalizeParams(params);
    }
}
