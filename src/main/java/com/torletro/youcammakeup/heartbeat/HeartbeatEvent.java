/*
 * Holds one push heartbeat's five string fields as a value that cannot change once built, created
 * only through HeartbeatEventBuilder. The type is fixed when the builder is made, the other four
 * are set by chained calls, and build() copies whatever the builder holds at that moment. A field
 * that is never set stays null.
 */
package com.torletro.youcammakeup.heartbeat;

/**
 * A push-message heartbeat for the app's heartbeat server: what happened to a notification
 * ("click" ...), why it was filtered (PushListener.FilteredReason's name) and which push it was.
 */
public final class HeartbeatEvent {
    public final String type;
    public final String filteredReason;
    public final String pushId;
    public final String pushType;
    public final String pushLink;

    /**
     * Private, so an event can only come from build(); it copies the builder's fields, so later
     * setter calls on the same builder leave this event unchanged.
     */
    private HeartbeatEvent(HeartbeatEventBuilder builder) {
        this.type = builder.type;
        this.filteredReason = builder.filteredReason;
        this.pushId = builder.pushId;
        this.pushType = builder.pushType;
        this.pushLink = builder.pushLink;
    }

    public static final class HeartbeatEventBuilder {
        private final String type;
        private String filteredReason;
        private String pushId;
        private String pushType;
        private String pushLink;

        public HeartbeatEventBuilder(String type) {
            this.type = type;
        }

        public HeartbeatEventBuilder filteredReason(String filteredReason) {
            this.filteredReason = filteredReason;
            return this;
        }

        public HeartbeatEventBuilder pushId(String pushId) {
            this.pushId = pushId;
            return this;
        }

        public HeartbeatEventBuilder pushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        public HeartbeatEventBuilder pushLink(String pushLink) {
            this.pushLink = pushLink;
            return this;
        }

        public HeartbeatEvent build() {
            return new HeartbeatEvent(this);
        }
    }
}
