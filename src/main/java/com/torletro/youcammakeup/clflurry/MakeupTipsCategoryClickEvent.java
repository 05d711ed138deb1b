/*
 * Reports a makeup-tips category click, sending the numeric category id as decimal text under
 * CategoryID.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class MakeupTipsCategoryClickEvent extends FlurryBaseEvent {
    public MakeupTipsCategoryClickEvent(final long categoryId) {
        super("YMK_MakeupTipsCategory_Clicks");
        Map<String, String> params = new HashMap<>();
        params.put("CategoryID", String.valueOf(categoryId));
        finalizeParams(params);
    }
}
