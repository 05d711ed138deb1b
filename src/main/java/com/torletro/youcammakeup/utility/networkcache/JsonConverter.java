package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Converts a response to and from JSON; neither direction may return null.
 */
public interface JsonConverter<Response> {
    @NonNull
    JSONObject toJson(@NonNull Response response);

    @NonNull
    Response fromJson(@NonNull JSONObject jsonObject);
}
