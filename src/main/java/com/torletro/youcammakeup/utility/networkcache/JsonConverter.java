package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Converts a response to and from JSON; neither direction may return null.
 */
public interface JsonConverter<Response> {
    /**
     * The shared Gson that callers use to write objects to JSON text and read them back.
     */
    Gson GSON = new Gson();

    /** The same shared Gson under the names other callers use. */
    Gson DEFAULT = GSON;
    Gson GsonHelper = GSON;
    Gson converter = GSON;
    Gson gson = GSON;
    Gson parser = GSON;

    static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    static <T> T fromJson(String json, java.lang.reflect.Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Reads one object of the given class from a UTF-8 JSON stream, and closes the stream.
     */
    static <T> T fromJson(@NonNull InputStream stream, @NonNull Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        }
    }

    @NonNull
    JSONObject toJson(@NonNull Response response);

    @NonNull
    Response fromJson(@NonNull JSONObject jsonObject);
}
