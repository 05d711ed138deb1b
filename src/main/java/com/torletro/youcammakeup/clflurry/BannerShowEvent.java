package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * A promotion banner is shown in a camera or feature room.
 */
public class BannerShowEvent extends FlurryBaseEvent {
    public BannerShowEvent(String bannerId, String page) {
        super("YMK_Banner_Show");
        Map<String, String> params = new HashMap<>();
        params.put("banner_id", bannerId);
        params.put("page", page);
        finalizeParams(params);
    }
}
