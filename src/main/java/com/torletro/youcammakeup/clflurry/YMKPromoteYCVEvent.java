package com.torletro.youcammakeup.clflurry;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The promotion of the video app is shown or tried; the caller's parameters (operation, source)
 * go out as they are.
 */
public class YMKPromoteYCVEvent extends FlurryBaseEvent {

    public enum Source {
        LIVE_CAM_PREVIEW("livecam_preview"),
        RESULT_PAGE("result_page");

        private final String value;

        Source(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    private YMKPromoteYCVEvent() {
        super("YMK_Promote_YCV");
    }

    public static YMKPromoteYCVEvent create(@Nullable Map<String, String> params) {
        YMKPromoteYCVEvent event = new YMKPromoteYCVEvent();
        if (params != null) {
            event.finalizeParams(new HashMap<>(params));
        }
        return event;
    }
}
