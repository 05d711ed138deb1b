package app.galtara;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.Globals;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows and hides the waiting cursor (a busy overlay view) of the screen registered in Globals under
 * an activity type, and holds the store deep links that notices open.
 */
public final class NoticeActivityHelper {

    /** The store pages a notice can link to; ActionUrlHelper matches them as prefixes. */
    public static final class Links {
        public static final String STORE_LOOKS = "ymk://extra/LOOKS";
        public static final String STORE_NATURAL_LOOKS = "ymk://extra/NATURAL_LOOKS";
        public static final String STORE_COSTUME_LOOKS = "ymk://extra/COSTUME_LOOKS";
        public static final String STORE_WIGS = "ymk://extra/WIGS";
        public static final String STORE_NECKLACE = "ymk://extra/NECKLACE";
        public static final String STORE_HAIR_BAND = "ymk://extra/HAIR_BAND";
        public static final String STORE_FACE_PAINT = "ymk://extra/FACE_PAINT";
        public static final String STORE_EYE_WEAR = "ymk://extra/EYE_WEAR";
        public static final String STORE_EYE_SHADOWS = "ymk://extra/EYE_SHADOWS";
        public static final String STORE_EYE_LINES = "ymk://extra/EYE_LINES";
        public static final String STORE_EYE_LASHES = "ymk://extra/EYE_LASHES";
        public static final String STORE_EARRINGS = "ymk://extra/EARRINGS";
        public static final String STORE_BACKGROUND = "ymk://extra/BACKGROUND";
        public static final String STORE_ACCESSORY = "ymk://extra/ACCESSORY";
        public static final String STORE_LIP_ART = "ymk://extra/LIP_ART";
        public static final String STORE_EFFECTS = "ymk://extra/EFFECTS";

        /** Unset: empty. */
        public static final String FIRST_SUPPORTED_LINK = "";

        /** Unset: empty. */
        public static final String SECOND_SUPPORTED_LINK = "";

        /** Unset: empty. */
        public static final String THIRD_SUPPORTED_LINK = "";

        /** Unset: empty. */
        public static final String FOURTH_SUPPORTED_LINK = "";

        /** Unset: empty. */
        public static final String FIFTH_SUPPORTED_LINK = "";

        /** Unset: empty. */
        public static final String SIXTH_SUPPORTED_LINK = "";

        /** Unset: empty. */
        public static final String SEVENTH_SUPPORTED_LINK = "";

        /** Unset: empty. */
        public static final String EIGHTH_SUPPORTED_LINK = "";

        private Links() {
        }
    }

    /** The overlay view each screen showed last, by the screen's activity type. */
    private static final Map<Globals.ActivityType, Integer> cursorIds = new EnumMap<>(Globals.ActivityType.class);

    private NoticeActivityHelper() {
    }

    private static View findCursor(Globals.ActivityType type) {
        final Integer id = cursorIds.get(type);
        final Activity activity = Globals.getInstance().getActivity(type);
        return id == null || activity == null ? null : activity.findViewById(id);
    }

    /** Shows the overlay view of the screen; nothing happens while that screen is not open. */
    @UiThread
    public static void showWaitingCursor(Globals.ActivityType type, @IdRes int containerId) {
        cursorIds.put(type, containerId);
        final View cursor = findCursor(type);
        if (cursor != null) {
            cursor.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    public static void hideWaitingCursor(Globals.ActivityType type) {
        final View cursor = findCursor(type);
        if (cursor != null) {
            cursor.setVisibility(View.GONE);
        }
    }

    public static boolean isWaitingCursorHidden(Globals.ActivityType type) {
        final View cursor = findCursor(type);
        return cursor == null || cursor.getVisibility() != View.VISIBLE;
    }

    /**
     * Whether the store category (its id under the badge group, e.g. "MakeupCategory") has an item the
     * user has not seen: no seen mark is kept per category, so false.
     */
    public static boolean hasNewItem(String group, int categoryId) {
        return false;
    }

    /** True while any screen's overlay shows. */
    public static boolean isShowing() {
        for (Globals.ActivityType type : cursorIds.keySet()) {
            if (!isWaitingCursorHidden(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the screen's load error: the waiting cursor goes, and a dialog gives the message with a
     * retry button that hands on to the listener. Nothing happens while that screen is not open.
     */
    @UiThread
    public static void showErrorMessage(Globals.ActivityType type, @Nullable View.OnClickListener retry, String message) {
        hideWaitingCursor(type);
        final Activity activity = Globals.getInstance().getActivity(type);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.more_retry, (dialog, which) -> {
                    if (retry != null) {
                        retry.onClick(activity.getWindow().getDecorView());
                    }
                })
                .show();
    }
}
