/*
 * Reports a look info page view with its look GUID; a null GUID is removed by finalizeParams,
 * leaving just the session fields.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class LookInfoPageViewEvent extends FlurryBaseEvent {

    public LookInfoPageViewEvent(String lookGuid) {
        super("YMK_PageView_LookInfo");
        final Map<String, String> params = new HashMap<>();
        params.put("look_guid", lookGuid);
        finalizeParams(params);
    }

}
