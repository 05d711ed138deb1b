/*
 * Builds "YMK_Launcher" analytics events that record what the user did on the launcher screen:
 * which tile, which operation and which section. LauncherEventBuilder collects those choices plus
 * extra key/value pairs. Its send creates a YMKLauncherEvent, whose constructor assembles the
 * parameter map in a fixed order and passes it to finalizeParams. Each enum constant writes its
 * own entries through addParams. Static fields hold state shared by all events: reset() restarts
 * the clock behind the stay time, and the scroll-down flag is read when withScrollDown is called.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.utility.AbTestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import validation.Preconditions2;

public final class YMKLauncherEvent extends FlurryBaseEvent {

    /**
     * Each constant's string becomes the "tiletype" value; constants without a body use the
     * default addParams below.
     */
    public enum TileType {

        CAM("cam"),
        NATURAL("natural"),

        LOOKS("looks"),
        YCP("ycp"),
        YCN("ycn"),
        YCF("ycf"),
        YCS("ycs"),
        YCV("ycv"),
        YCVB("ycvb"),
        YCE("yce"),
        YCA("yca"),

        AD_TILE("ad_tile"),
        BRAND_WALL("brand_wall"),
        TIPS("tips"),
        BC("bc"),
        NOTICE("notice"),
        RECOM("recom"),
        SETTING("setting"),

        AI_AVATAR("ai_avatar"),
        PRO_AVATAR("pro_avatar"),
        AI_FASHION("ai_fashion"),
        AI_STUDIO("ai_studio"),
        AI_HEADSHOT("ai_headshot"),
        AI_ENHANCE("ai_enhance"),
        AI_TRANSFER("ai_transfer"),


        /**
         * tile type for CLF event when enter from tile. The value send together.
         */
        LAUNCHER("launcher") {
            @Override
            public void addParams(Map<String, String> eventParams) {
                eventParams.put("tiletype", tileTypeName);
            }
        },

        BACK("back"),
        SKINCARE("skin_care"),
        AI_AGING("ai_aging"),
        HAIR_CAM("hair_cam"),
        PREMIUM_BUTTON("premium_button"),
        BRAND("brand"),
        AI_TOOLS("ai_tools"),
        AI_HAIR_STYLE("ai_hairstyle"),
        FACE_RESHAPE("face_reshape"),
        BODY_TUNER("body_tuner"),
        EYE_BAG("eyebag"),
        TEETH_WHITEN("teeth_whiten"),
        REMOVAL("removal"),
        AI_CLOTHING("clothes"),
        AI_WARDROBE("ai_wardrobe"),
        FACE_SWAP("ai_face_swap"),
        AI_EXPRESSION("ai_expression"),
        AI_RETAKE("ai_retake"),
        AI_STYLE("ai_style"),

        IMAGE_TO_VIDEO("image_to_video"),
        TEXT_TO_IMAGE("text_to_image"),
        IMAGE_TO_IMAGE("image_to_image"),
        VIDEO_ENHANCE("video_enhance"),
        MAKEUP("makeup"),
        PHOTO_REPAIR("photo_repair"),
        STORE("store"),
        HISTORY("history"),
        VALSAVEL ("ai_valsavel"),
        AI_GROUP_PHOTO ("ai_group"),
        AI_AGENT ("ai_agent"),

        /**
         * tile type for user didn't enter any tile.
         * The value will not be sent.
         */
        NONE("") {
            @Override
            public void addParams(Map<String, String> eventParams) {
                // do nothing
            }
        };

        final String tileTypeName;

        TileType(String tileTypeName) {
            this.tileTypeName = tileTypeName;
        }

        public void addParams(Map<String, String> eventParams) {
            eventParams.put("tiletype", tileTypeName);
        }

        public static TileType[] all() {
            return values();
        }
    }

    /**
     * The name is written as the operation value by buildParams before addParams runs, so
     * addParams can add to it or undo it: SHOW adds entries through putNetwork, CLICK adds
     * nothing, and NONE removes "operation" and records a stay time instead.
     */
    public enum Operation {
        SHOW("show") {
            @Override
            public void addParams(Map<String, String> eventParams) {
                putNetwork(eventParams);
            }
        },
        CLICK("click"),
        NONE("") {
            @Override
            public void addParams(Map<String, String> eventParams) {
                eventParams.remove("operation");
                // Stay time is the nanoseconds since the last reset(), converted to milliseconds;
                // if reset() was never called, startTime is 0 and the raw nanoTime value is
                // converted.
                eventParams.put("staytime", nanosToMillis(System.nanoTime() - YMKLauncherEvent.getStartTime()));
            }
        };

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public void addParams(Map<String, String> eventParams) {
        }

        public static String getName(Operation operation) {
            return operation.name;
        }

        public static Operation[] all() {
            return values();
        }
    }

    /**
     * Written as "section" by the constructor after the tile and operation entries.
     */
    public enum Section {
        NATURAL("natural"),
        CAM("cam"),
        TILE("tile"),
        NAVIGATION_BAR("navigation_bar"),

        STORE("store"),
        LAUNCHER("launcher"),
        HISTORY_TASK_NOTIFICATION("history_task_notification"),

        /**
         * mark for section is unknown.
         * The value will not be sent.
         */
        NONE("") {
            @Override
            public void addParams(Map<String, String> eventParams) {
                // do nothing
            }
        };

        private final String name;

        Section(String name) {
            this.name = name;
        }

        public void addParams(Map<String, String> eventParams) {
            eventParams.put("section", name);
        }

        public static Section[] all() {
            return values();
        }
    }

    public enum NotificationType {
        CANCEL("cancel"),
        CHECK("check");

        private final String name;

        NotificationType(String name) {
            this.name = name;
        }

        public static NotificationType[] all() {
            return values();
        }

        public static String getName(NotificationType notificationType) {
            return notificationType.name;
        }
    }


    /**
     * Process-wide state shared by every event and builder; reset() clears tracking, paused,
     * scrollDown and both stay totals and restarts startTime, but leaves enabled and initialized
     * as they are.
     */
    public static boolean enabled = true;
    public static boolean initialized = false;
    public static boolean tracking = false;
    public static boolean scrollDown = false;
    public static boolean paused = false;
    /**
     * Holds a System.nanoTime() reading, not wall-clock time, so it only has meaning as a
     * difference against another nanoTime reading, as in Operation.NONE.
     */
    public static long startTime = 0;
    public static long lastPageTime = 0;
    public static long totalStayTime = 0;

    public static boolean isScrollDown() {
        return scrollDown;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void setTracking(boolean tracking) {
        YMKLauncherEvent.tracking = tracking;
    }

    public static void setPaused(boolean paused) {
        YMKLauncherEvent.paused = paused;
    }

    public static void setScrollDown(boolean scrollDown) {
        YMKLauncherEvent.scrollDown = scrollDown;
    }

    private static void recordStartTime() {
        startTime = System.nanoTime();
    }

    /**
     * The tile adds its entries before the operation does, so operation changes such as NONE
     * removing "operation" are applied last.
     */
    public static Map<String, String> buildParams(TileType tileType, Operation operation) {
        final Map<String, String> eventParams = buildVersionOperation("50", Operation.getName(operation));
        tileType.addParams(eventParams);
        operation.addParams(eventParams);
        return eventParams;
    }

    /**
     * The stay time sent by later Operation.NONE events counts from this call.
     */
    public static void reset() {
        recordStartTime();
        setTracking(false);
        setPaused(false);
        setScrollDown(false);
        lastPageTime = 0L;
        totalStayTime = 0L;
    }

    /**
     * Section, tile and operation all default to NONE, so a builder sent with no setters yields a
     * stay-time event with no tiletype or section entry.
     */
    public static final class LauncherEventBuilder {
        private Section section = Section.NONE;
        private TileType tileType = TileType.NONE;
        private Operation operation = Operation.NONE;
        private final Map<String, String> params = new HashMap<>();

        public LauncherEventBuilder() {
        }

        public LauncherEventBuilder withTileType(@NonNull TileType tileType) {
            this.tileType = Preconditions2.checkNotNull(tileType);
            return this;
        }

        public LauncherEventBuilder withOperation(@NonNull Operation operation) {
            this.operation = Preconditions2.checkNotNull(operation);
            return this;
        }

        public LauncherEventBuilder withNotificationType(@NonNull NotificationType notificationType) {
            this.params.put("notification_type", NotificationType.getName(Preconditions2.checkNotNull(notificationType)));
            return this;
        }

        public LauncherEventBuilder withSection(@NonNull Section section) {
            this.section = Preconditions2.checkNotNull(section);
            return this;
        }

        /**
         * Reads the shared flag at this call, not at send, so setScrollDown must run first; when
         * the flag is false no "scroll_down" key is added at all.
         */
        public LauncherEventBuilder withScrollDown() {
            if (YMKLauncherEvent.isScrollDown()) {
                this.params.put("scroll_down", "yes");
            }
            return this;
        }

        public void send() {

            new YMKLauncherEvent(this).send();
        }
    }

    /** The event of one tile and one operation: LauncherEventBuilder in the form the screens write. */
    public static final class Builder {
        private final LauncherEventBuilder builder;

        public Builder(@NonNull TileType tileType, @NonNull Operation operation) {
            builder = new LauncherEventBuilder().withTileType(tileType).withOperation(operation);
        }

        public void send() {
            builder.send();
        }
    }

    /**
     * Order matters: tile and operation entries first, then the section, then the builder's extra
     * params, which overwrite any earlier entry with the same key, and group_type last.
     */
    public YMKLauncherEvent(LauncherEventBuilder builder) {
        super("YMK_Launcher");

        final List<String> groupTypeList = new ArrayList<>();
        final Map<String, String> eventParams = buildParams(getTileType(builder), getOperation(builder));
        // The list holds only the lobby group key, so the "^" join below yields that key alone;
        // with two keys a and b it would give "a^b".
        groupTypeList.add(AbTestManager.getLobbyGroupKey());

        final Section section = getSection(builder);
        section.addParams(eventParams);
        eventParams.putAll(getParams(builder));

        final String groupType = TextUtils.join("^", groupTypeList);
        eventParams.put("group_type", groupType);
        finalizeParams(eventParams);
    }

    private static Section getSection(LauncherEventBuilder builder) {
        return builder.section;
    }

    private static Map getParams(LauncherEventBuilder builder) {
        return builder.params;
    }

    private static Operation getOperation(LauncherEventBuilder builder) {
        return builder.operation;
    }

    private static TileType getTileType(LauncherEventBuilder builder) {
        return builder.tileType;
    }
}
