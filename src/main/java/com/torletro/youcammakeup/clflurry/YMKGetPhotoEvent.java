/*
 * Reports photo-card interactions as an analytics event. A Builder takes the required Type plus an
 * optional value, operation and page index; submit() builds the event and sends it at once. The
 * constructor starts from the base parameter map, records the value under a key chosen from the
 * type, then adds the operation, share target and page index only when they are present.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import java.util.Map;

public final class YMKGetPhotoEvent extends FlurryBaseEvent {
    public enum Operation {
        SEND("send"),
        SHARE("share"),
        PRINT("print"),
        QRCODE_SHOW("qrcode_show");

        private final String name;

        Operation(String s) {
            name = s;
        }

        public static Operation[] all() {
            return new Operation[]{
                    SEND,
                    SHARE,
                    PRINT,
                    QRCODE_SHOW,
            };
        }

        public void addTo(Map<String, String> params) {
            // Writes the operation string under the single key "operation", replacing any earlier
            // entry.
            params.put("operation", name);
        }
    }

    public enum Type {
        CARD_SHOW("card_show"),
        CARD_USED("card_used"),
        QRCODE_SHOW("qrcode show");

        public static Type[] all() {
            return new Type[]{
                    CARD_SHOW,
                    CARD_USED,
                    QRCODE_SHOW
            };
        }

        private final String name;

        public final String getName() {
            return name;
        }

        Type(String s) {
            name = s;
        }
    }

    public static final class Builder {
        private final Type type;
        /**
         * Stored unchecked and put into the map as is, even when setValue was never called.
         */
        private String value;
        private Operation operation;
        private String shareTo;
        private String pageIndex;

        public Builder(Type type) {
            this.type = type;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public Builder setOperation(Operation operation) {
            this.operation = operation;
            return this;
        }

        public Builder setPageIndex(String pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public void submit() {
            new YMKGetPhotoEvent(this).send();
        }
    }


    public YMKGetPhotoEvent(Builder builder) {
        super("YMK_Get_Photo", "6");
        Map<String, String> params = newBaseMap();
        // QRCODE_SHOW does not use its own name as the key; its value goes under "card_show", the
        // same key CARD_SHOW uses.
        if (builder.type != Type.QRCODE_SHOW) {
            params.put(builder.type.getName(), builder.value);
        } else {
            params.put("card_show", builder.value);
        }

        // A null operation leaves the "operation" key out.
        if(builder.operation != null) {
            builder.operation.addTo(params);
        }
        if(builder.operation == Operation.SHARE && !TextUtils.isEmpty(builder.shareTo)) {
            params.put("share_to", builder.shareTo);
        }
        // page_index is omitted when null or empty.
        if(!TextUtils.isEmpty(builder.pageIndex)) {
            params.put("page_index", builder.pageIndex);
        }
        finalizeParams(params);
    }
}
