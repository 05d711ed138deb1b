/*
 * Returns MediaStore column names as literal strings, each method marked with the API level it
 * targets, so callers can name these columns without the platform constants.
 */
package app.launcher3;

import android.annotation.TargetApi;

public class MediaStoreColumns {
    @TargetApi(29)
    public static String getBucketDisplayName() {
        return "bucket_display_name";
    }

    @TargetApi(29)
    public static String getBucketId() {
        return "bucket_id";
    }

    @TargetApi(29)
    public static String getDuration() {
        return "duration";
    }

    @TargetApi(29)
    public static String getIsPending() {
        return "is_pending";
    }

    @TargetApi(29)
    public static String getOrientation() {
        return "orientation";
    }

    @TargetApi(29)
    public static String getRelativePath() {
        return "relative_path";
    }

    /**
     * The only column here marked for API 30 rather than 29.
     */
    @TargetApi(30)
    public static String getResolution() {
        return "resolution";
    }
}
