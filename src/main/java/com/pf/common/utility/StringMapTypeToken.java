package com.pf.common.utility;

import java.util.Map;

import typeref.TypeCapture;

/**
 * Subclassing captures the Map<String, String> type argument so it can be read at runtime.
 */
class StringMapTypeToken extends TypeCapture<Map<String, String>> {
    public StringMapTypeToken() {
    }
}
