/*
 * Reports a makeup-tips video click with the category and video ids, both stored as given,
 * including null.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class MakeupTipsVideoClickEvent extends FlurryBaseEvent {
    public MakeupTipsVideoClickEvent(final String categoryId, final String videoId) {
        super("YMK_Click_MakeupTipsVideo");
        final Map<String, String> params = new HashMap<>();
        params.put("category_id", categoryId);
        params.put("video_id", videoId);
        finalizeParams(params);
    }
}
