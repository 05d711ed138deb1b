/*
 * Reports a notice item click, sending the item's long id as decimal text under the key Notice
 * Item ID.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class NoticeItemClickEvent extends FlurryBaseEvent {
    public NoticeItemClickEvent(final long noticeItemId) {
        super("YMK_Notice_item_Clicks");
        Map<String, String> params = new HashMap<>();
        params.put("Notice Item ID", String.valueOf(noticeItemId));
        finalizeParams(params);
    }
}
