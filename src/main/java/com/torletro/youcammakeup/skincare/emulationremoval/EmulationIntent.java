/*
 * Carries an EmulationParameter from one screen to the next as a JSON string extra on an Intent,
 * using the shared Gson instance. putParameter writes the extra and parseParameter reads it back.
 * Reading yields null when the intent is null, when the extra is missing or empty, or when parsing
 * fails.
 */
package com.torletro.youcammakeup.skincare.emulationremoval;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import java.util.Objects;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;

public final class EmulationIntent {
    public static void putParameter(@NonNull Intent intent, @Nullable EmulationParameter parameter) {
        Objects.requireNonNull(intent);

        // A null parameter leaves the intent untouched, so an extra already stored under the same
        // key stays in place.
        if (parameter == null) {
            return;
        }
        final String json = JsonConverter.GSON.toJson(parameter);
        intent.putExtra(EXTRA_PARAMETER, json);
    }

    public static @Nullable EmulationParameter parseParameter(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        final String json = intent.getStringExtra(EXTRA_PARAMETER);
        // isEmpty is true for both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonConverter.GSON.fromJson(json, EmulationParameter.class);
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "Parse " + '"' + json + '"' + " to Parameter failed.", t);
            return null;
        }
    }

    @Gsonlizable
    public static final class EmulationParameter {
        @NonNull
        final BeautyMode enterPanel;

        public EmulationParameter(@NonNull BeautyMode beautyMode) {
            this.enterPanel = Objects.requireNonNull(beautyMode);
        }

        /**
         * Null-tolerant factory: a null mode gives null, which putParameter then skips.
         */
        public static @Nullable EmulationParameter fromBeautyMode(@Nullable BeautyMode beautyMode) {
            if (beautyMode == null) {
                return null;
            }
            return new EmulationParameter(beautyMode);
        }
    }

    private static final String TAG = "EmulationIntent";

    private static final String EXTRA_PARAMETER = "EmulationIntentExtraParameter";
}
