package com.torletro.youcammakeup.clflurry;

public class YMKShareLooksEvent extends FlurryBaseEvent {

    public enum Face_Photo {
        User_Photo("user_photo"),
        Built_In_Photo("built_in_photo");

        private final String name;

        Face_Photo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        static public Face_Photo[] allValues() {
            return new Face_Photo[] {
                    User_Photo, Built_In_Photo
            };
        }
    }

    /**
     * Holds a raw string, not a Face_Photo, so setShareSource accepts values outside the enum;
     * starts as "user_photo".
     */
    public static String shareSource = Face_Photo.User_Photo.getName();
    public static Face_Photo facePhoto = Face_Photo.User_Photo;

    /** The share source under the name EmulationRemovalActivity sets it with (a Face_Photo name). */
    public static void setFacePhotoName(String name) {
        setShareSource(name);
    }

    public static void setShareSource(String source) {
        shareSource = source;
    }

    public static void setFacePhoto(Face_Photo photo) {
        facePhoto = photo;
    }

    protected YMKShareLooksEvent() {
        // Passes a null event name; this class only carries shared static state.
        super(null);
    }

    /** The share screen's steps. The values the event would carry are unset, so each is "". */
    public enum Operation {
        SHOW, SHARE, POST_TITLE, CATEGORY, ADD_TAGS;

        public String getValue() {
            return "";
        }
    }

    /** Whether the look's title was edited on the share screen; kept, nothing sends it. */
    public static boolean titleEdited;

    public static void setTitleEdited(boolean edited) {
        titleEdited = edited;
    }

    /** A share screen step: it has no parameter keys, so nothing is put. */
    public YMKShareLooksEvent(String operation) {
        this();
    }

    /** A share step with its category and tag count: they have no keys, so nothing is put. */
    public YMKShareLooksEvent(String operation, String category, int tagCount) {
        this();
    }
}
