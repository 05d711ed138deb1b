/*
 * Parses and builds string-to-string share extras. withLocale returns a copy of the former extras
 * with its "locale" entry set, or null when that entry already equals the requested locale.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;
import com.pf.common.utility.StringUtils;

import java.util.Map;

public class ShareExtraInfo extends Model.JSONMap<String> {
    public static Model.JSONMap<String> getJsonMap(String internalString) {
        return Model.parseJsonMap(String.class, internalString);
    }

    /**
     * @param formerSharedExtra old share extra. Can be null.
     * @return clone of extra. Or null if same locale.
     */
    public static ShareExtraInfo withLocale(Map<String, String> formerSharedExtra, String locale) {
        if (null != formerSharedExtra && StringUtils.isEqual(formerSharedExtra.get("locale"), locale)) {
            return null;
        }

        final ShareExtraInfo shareExtraInfo = new ShareExtraInfo();
        // Former keys are copied first so that the put below replaces any old locale while keeping
        // every other entry.
        if (null != formerSharedExtra) shareExtraInfo.putAll(formerSharedExtra);
        shareExtraInfo.put("locale", locale);
        return shareExtraInfo;
    }
}
