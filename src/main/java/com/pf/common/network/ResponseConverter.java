/*
 * Turns raw response text into the task's result type. StringConverter hands the text back
 * unchanged, and GsonConverter parses it as JSON into the type captured from a TypeToken.
 */
package com.pf.common.network;

import androidx.annotation.NonNull;

import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;
import validation.Preconditions2;

public interface ResponseConverter<Result> {
    Result convert(String response);

    final class StringConverter implements ResponseConverter<String> {
        @Override
        public String convert(final String response) {
            return response;
        }
    }

    final class GsonConverter<Result> implements ResponseConverter<Result> {
        public final com.google.gson.Gson gson;
        public final Type type;

        public GsonConverter(@NonNull final com.google.gson.Gson gson,
                             @NonNull final TypeToken<Result> typeProvider) {
            this.gson = Preconditions2.checkNotNull(gson);
            // Only the Type is kept, so generic targets such as a List of some class survive
            // erasure. Gson parse errors propagate out of convert.
            type = Preconditions2.checkNotNull(typeProvider).getType();
        }

        @Override
        public Result convert(final String response) {
            return gson.fromJson(response, type);
        }
    }
}
