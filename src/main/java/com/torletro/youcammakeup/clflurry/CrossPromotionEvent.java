package com.torletro.youcammakeup.clflurry;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A cross-promotion banner of the editor is shown or clicked; the caller's parameters (operation,
 * banner id) go out as they are.
 */
public class CrossPromotionEvent extends FlurryBaseEvent {

    private CrossPromotionEvent() {
        super("YMK_Cross_Promotion");
    }

    public static CrossPromotionEvent create(@Nullable Map<String, String> params) {
        CrossPromotionEvent event = new CrossPromotionEvent();
        if (params != null) {
            event.finalizeParams(new HashMap<>(params));
        }
        return event;
    }
}
