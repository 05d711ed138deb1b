package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Converts a response to and from JSON; neither direction may return null.
 */
public interface JsonConverter<Response> {
    /**
     * The shared Gson that callers use to write objects to JSON text and read them back.
     */
    Gson GSON = new Gson();

    @NonNull
    JSONObject toJson(@NonNull Response response);

    @NonNull
    Response fromJson(@NonNull JSONObject jsonObject);
}
