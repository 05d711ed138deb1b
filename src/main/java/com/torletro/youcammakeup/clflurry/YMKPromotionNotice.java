/*
 * Reports the promotion notice. The constructor maps the operation, source and user-type enums to
 * their lowercase wire names under fixed keys, and show() and report() both just call send(). All
 * three arguments are required, since getName() is called on each directly.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The notice that promotes a new feature is shown, or its "try now" is clicked, for a new or an
 * upgrading user.
 */
public class YMKPromotionNotice extends FlurryBaseEvent {

    public enum Operation {
        SHOW("show"),
        TRY_NOW("try_now");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Source {
        FEATURE_ROOM("featureroom"),
        LIVE_CAM("livecam");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Type {
        NEW("new"),
        UPGRADE("upgrade");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public YMKPromotionNotice(@NonNull Operation operation, @NonNull Source source, @NonNull Type type) {
        super("YMK_Promotion_Notice");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation.getName());
        params.put("source", source.getName());
        // The Type enum goes out under user_type, e.g. Type.UPGRADE sends "upgrade".
        params.put("user_type", type.getName());
        finalizeParams(params);
    }

    public final void show() {
        send();
    }

    public final void report() {
        send();
    }
}
