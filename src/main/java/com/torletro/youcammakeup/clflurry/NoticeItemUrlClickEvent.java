/*
 * Reports a click on a notice item's URL, with the long item id as decimal text under Notice Item
 * ID.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class NoticeItemUrlClickEvent extends FlurryBaseEvent {
    public NoticeItemUrlClickEvent(final long noticeItemId) {
        super("YMK_Notice_item_url_Clicks");
        Map<String, String> params = new HashMap<>();
        params.put("Notice Item ID", String.valueOf(noticeItemId));
        finalizeParams(params);
    }
}
