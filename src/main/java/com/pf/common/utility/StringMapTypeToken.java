/*
 * Gson type token capturing Map<String, String> so its generic type survives erasure.
 */
package com.pf.common.utility;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

class StringMapTypeToken extends TypeToken<Map<String, String>> {
    public StringMapTypeToken() {
    }
}
