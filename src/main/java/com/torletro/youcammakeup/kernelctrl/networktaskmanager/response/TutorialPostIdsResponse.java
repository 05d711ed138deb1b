package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The tutorial posts of the editor's tutorial buttons: a JSON object that maps each button id
 * (TutorialHelper's ids) to the id of its post. TutorialHelper keeps it in its periodic cache.
 */
public class TutorialPostIdsResponse {

    private final Map<String, Long> postIds;

    public TutorialPostIdsResponse(@Nullable JSONObject json) {
        postIds = parsePostIds(json);
    }

    /** The button ids with their post ids; empty when there are none. */
    public Map<String, Long> getPostIds() {
        return postIds;
    }

    /** The button ids of the object that carry a number, with that number as the post id. */
    @NonNull
    public static Map<String, Long> parsePostIds(@Nullable JSONObject json) {
        if (json == null) {
            return Collections.emptyMap();
        }
        final Map<String, Long> result = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            final Object value = json.opt(key);
            if (value instanceof Number) {
                result.put(key, ((Number) value).longValue());
            } else if (value instanceof String) {
                try {
                    result.put(key, Long.parseLong(((String) value).trim()));
                } catch (NumberFormatException ignored) {
                    // not a post id
                }
            }
        }
        return result;
    }
}
