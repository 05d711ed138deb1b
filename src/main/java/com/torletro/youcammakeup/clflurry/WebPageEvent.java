/*
 * Turns a JSON array sent from a web page into an event whose name comes from the data.
 * trackFromJson takes the name and a params string from the array, and parseParams maps that
 * string to key/value pairs. Parse failures are logged instead of being thrown.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.gson.reflect.TypeToken;
import com.torletro.youcammakeup.utility.networkcache.JsonConverter;

public final class WebPageEvent extends FlurryBaseEvent {
    public WebPageEvent(final String eventName, final Map<String, String> params) {
        super(eventName);
        finalizeParams(params);
    }

    public static Map<String, String> parseParams(final String paramsStr) {
        // The anonymous TypeToken subclass keeps the Map<String, String> type, which erasure would
        // otherwise drop, so JsonConverter can use it.
        final Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        try {
            return (Map<String, String>) JsonConverter.DEFAULT.fromJson(paramsStr, mapType);
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    public static void trackFromJson(@NonNull final String json) {
        final String TAG = "YMKWebPageEvent";

        if (TextUtils.isEmpty(json)) {
            Log.errorWithThrowable(TAG, "event params is null!", new Throwable());
        }

        try {
            JSONArray paramArray = new JSONArray(json);
            String eventName = paramArray.getString(0);
            // For an array like ["YMK_X", "{\"k\":\"v\"}"] the name is YMK_X and the map is {k=v};
            // when the second element is missing, optString returns an empty string.
            String paramsStr = paramArray.optString(1);
            Map<String, String> params = parseParams(paramsStr);
            new WebPageEvent(eventName, params).send();
        } catch (JSONException | RuntimeException e) {
            Log.errorWithThrowable(TAG, "parse event failed!", e);
        }
    }
}
