/*
 * Builds the YMK_Location_Tutorial event. A Builder takes an operation and a page, starts its map
 * with version 1 and may add popup_times. The constructor then writes the operation and the page
 * into that same map and passes it to addParams, and shouldSkipInitialSource returns true. This
 * Builder has no build method, so send() is its only way to create the event.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue"})
public final class YMKLocationTutorialEvent extends FlurryBaseEvent {

    public YMKLocationTutorialEvent(Builder builder) {
        super("YMK_Location_Tutorial");
        // Shares the Builder's map, so the operation and page keys written here also appear in
        // builder.params.
        Map<String, String> params = builder.params;
        builder.operation.putOperation(params);
        builder.page.putPage(params);
        addParams(params);
    }

    @Override
    public boolean shouldSkipInitialSource() {
        return true;
    }

    public static final class Builder {
        public final Operation operation;
        public final Page page;
        public final Map<String, String> params = new HashMap<>();

        public Builder(Operation operation, Page page) {
            this.operation = operation;
            this.page = page;
            this.params.put("ver", "1");
        }

        public Builder setPopupTimes(long times) {
            // Count as a decimal string, so 2 becomes "2".
            params.put("popup_times", String.valueOf(times));
            return this;
        }

        /**
         * Creates and sends a new event on each call; calling it twice sends two events built on
         * the same map.
         */
        public void send() {
            new YMKLocationTutorialEvent(this).send();
        }
    }

    // Screen the tutorial was shown on, sent under the page key.
    public enum Page {
        PHOTO_PICKER("photo_picker"),
        LIVECAM_PREVIEW("livecam_preview");

        private final String name;

        Page(String name) {
            this.name = name;
        }

        public static Page[] getAll() {
            return new Page[]{
                    PHOTO_PICKER,
                    LIVECAM_PREVIEW
            };
        }

        public void putPage(Map<String, String> params) {
            params.put("page", name);
        }
    }

    public enum Operation {
        NOT_NOW("not_now"),
        GO_SETTING("go_setting"),
        SHOW("show");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public static Operation[] getAll() {
            return new Operation[]{
                    NOT_NOW,
                    GO_SETTING,
                    SHOW
            };
        }

        public void putOperation(Map<String, String> params) {
            params.put("operation", name);
        }
    }
}
