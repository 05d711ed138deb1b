package com.torletro.youcammakeup.utility.networkcache;

import typeref.TypeCapture;

/**
 * Captures the Object type argument through TypeCapture.
 */
class PlaceholderCacheHandler extends TypeCapture<Object> {
    public PlaceholderCacheHandler() {
    }
}
