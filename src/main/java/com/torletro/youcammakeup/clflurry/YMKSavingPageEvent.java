package com.torletro.youcammakeup.clflurry;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * An action on the photo editor's page (the page the photo is made up and saved on). Each event
 * carries the operation and the page's state: where the photo came from, which page type shows,
 * and whether the photo was edited, saved or shared.
 */
public class YMKSavingPageEvent extends FlurryBaseEvent {

    public static final String EVENT_NAME = "YMK_Saving_Page";

    private static final String EXTRA_SOURCE_CLASS = "SourceClassName";
    private static final String EXTRA_SOURCE = "YMKSavingPageEvent.Source";
    /** The operation of the page view that {@link #onEditViewEntered()} holds back. */
    private static final String OPERATION_SHOW = "show";

    public enum Operation {
        BACK("back"),
        DETAIL("detail"),
        DETECT("detect"),
        FINE_TUNE("fine_tune"),
        HELP("help"),
        ADD_TO_FAVORITE("add_to_favorite"),
        REMOVE_FROM_FAVORITE("remove_from_favorite"),
        FAVORITE_ICON_CLICK("favorite_icon_click"),
        LONG_PRESS_TO_FAVORITE("long_press_to_favorite"),
        EYE("eye"),
        FACE("face"),
        MOUTH("mouth"),
        HAIR("hair"),
        ACCESSORIES("accessories");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** Where the photo of the page came from. */
    public enum Source {
        NATURAL("natural"),
        LIVE_CAM("live_cam"),
        LIVE_PHOTO("live_photo"),
        RESULT_PAGE_LIB("result_page_library"),
        DEEP_LINK("deep_link"),
        LAUNCHER_RETOUCH("launcher_retouch"),
        LAUNCHER_LOOK("launcher_look"),
        LAUNCHER_FEATURED("launcher_featured");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Marks the intent as sent with this source; the page reads it back with
         * {@link #setFromIntent(Intent)}.
         */
        public void putToIntent(@NonNull Intent intent) {
            intent.putExtra(EXTRA_SOURCE_CLASS, Source.class.getName());
            intent.putExtra(EXTRA_SOURCE, name());
        }

        /** Takes the source the intent was marked with; an unmarked intent keeps the current one. */
        public static void setFromIntent(@Nullable Intent intent) {
            if (intent == null || !Source.class.getName().equals(intent.getStringExtra(EXTRA_SOURCE_CLASS))) {
                return;
            }
            String name = intent.getStringExtra(EXTRA_SOURCE);
            for (Source source : values()) {
                if (source.name().equals(name)) {
                    setSource(source);
                    return;
                }
            }
        }
    }

    public enum PageType {
        MAKEUP("makeup");

        private final String name;

        PageType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** How the faces of the photo were found. */
    public enum FaceDetectionClick {
        MANUAL("manual");

        private final String name;

        FaceDetectionClick(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Nullable
    private static volatile Source source;
    @Nullable
    private static volatile PageType pageType;
    @Nullable
    private static volatile FaceDetectionClick faceDetectionClick;
    private static volatile boolean saved;
    private static volatile boolean shared;
    private static volatile boolean edited;
    private static volatile boolean saving;
    private static volatile boolean needFaceDetect;
    private static volatile boolean fromScan;
    private static volatile boolean pageViewPending;

    public YMKSavingPageEvent(@NonNull Operation operation) {
        this(operation.getName());
    }

    public YMKSavingPageEvent(@NonNull String operation) {
        super(EVENT_NAME);
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("source", source != null ? source.getName() : null);
        params.put("page_type", pageType != null ? pageType.getName() : null);
        params.put("face_detection", faceDetectionClick != null ? faceDetectionClick.getName() : null);
        params.put("need_face_detect", yesNo(needFaceDetect));
        params.put("from_scan", yesNo(fromScan));
        params.put("edited", yesNo(edited));
        params.put("saved", yesNo(saved));
        params.put("shared", yesNo(shared));
        finalizeParams(params);
    }

    public static void setSource(@Nullable Source newSource) {
        source = newSource;
    }

    public static void a(@Nullable Source newSource) {
        setSource(newSource);
    }

    public static void log(@Nullable Source newSource) {
        setSource(newSource);
    }

    public static void setPageType(@Nullable PageType type) {
        pageType = type;
    }

    public static void setFaceDetectionClick(@Nullable FaceDetectionClick click) {
        faceDetectionClick = click;
    }

    public static void setSaved(boolean value) {
        saved = value;
    }

    public static void setShared(boolean value) {
        shared = value;
    }

    public static void setEdited(boolean value) {
        edited = value;
    }

    public static void setSaving(boolean value) {
        saving = value;
    }

    public static void setNeedFaceDetect(boolean value) {
        needFaceDetect = value;
    }

    public static void setFromScan(boolean value) {
        fromScan = value;
    }

    /** The page shows its photo: its page view goes out with {@link #sendPending()}. */
    public static void onEditViewEntered() {
        pageViewPending = true;
    }

    /** Sends the page view held back since the page was entered, once saving is over. */
    public static void sendPending() {
        saving = false;
        if (pageViewPending) {
            pageViewPending = false;
            new YMKSavingPageEvent(OPERATION_SHOW).send();
        }
    }

    /** Forgets what happened on the page: a new page starts. */
    public static void reset() {
        faceDetectionClick = null;
        needFaceDetect = false;
        fromScan = false;
        saving = false;
        pageViewPending = false;
    }

    public static void clear() {
        reset();
        saved = false;
        shared = false;
        edited = false;
        pageType = null;
    }

    /** The editing session ends: its source goes with it. */
    public static void clearSession() {
        clear();
        source = null;
    }
}
