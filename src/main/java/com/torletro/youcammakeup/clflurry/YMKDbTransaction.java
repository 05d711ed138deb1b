package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * A transaction on the app's database failed: what it was for and the error.
 */
public class YMKDbTransaction extends FlurryBaseEvent {

    /** What a transaction is for. */
    public enum Source {
        GET_MAKEUP_ITEM("get_makeup_item"),
        UPDATE_MAKEUP_ITEM("update_makeup_item");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public YMKDbTransaction(@NonNull Source source, @NonNull Throwable error) {
        super("YMK_DB_Transaction");
        Map<String, String> params = new HashMap<>();
        params.put("source", source.getName());
        params.put("error", error.getClass().getSimpleName());
        finalizeParams(params);
    }
}
