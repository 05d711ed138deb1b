package com.torletro.youcammakeup.utility.networkcache;

import com.google.gson.reflect.TypeToken;

/**
 * Captures the Object type argument through TypeToken.
 */
class PlaceholderCacheHandler extends TypeToken<Object> {
    public PlaceholderCacheHandler() {
    }
}
