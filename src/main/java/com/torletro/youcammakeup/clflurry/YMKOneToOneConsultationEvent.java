/*
 * Sends "YMK_One_To_One_Consultation" with the request's source and the consultant id, and d()
 * builds and sends it in one call. The source is a plain string, so Source.LAUNCHER_TILE reaches
 * it through a(), which returns "launcher_tile".
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A one-to-one consultation is asked for: where from, and the consultant's id when it is known.
 */
public class YMKOneToOneConsultationEvent extends FlurryBaseEvent {

    public enum Source {
        LAUNCHER_TILE("launcher_tile");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String a() {
            return name;
        }
    }

    public YMKOneToOneConsultationEvent(String source, @Nullable String consultantId) {
        super("YMK_One_To_One_Consultation");
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        // A null id is stored as is, since HashMap accepts null values.
        params.put("consultant_id", consultantId);
        finalizeParams(params);
    }

    public static void d(String source, @Nullable String consultantId) {
        new YMKOneToOneConsultationEvent(source, consultantId).send();
    }
}
