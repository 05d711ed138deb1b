/*
 * Exposes three counters as a singleton ModelPathDecoders store, reading each with a default of
 * zero.
 */
package app.preferences;

import com.pf.common.utility.ModelPathDecoders;

public final class LocationPreferences extends ModelPathDecoders {
    public static final class InstanceHolder {
        /**
         * The JVM initializes InstanceHolder, and so this instance, once, on its first use, which
         * getInstance triggers.
         */
        public static final LocationPreferences instance = new LocationPreferences();

        public static LocationPreferences getInstance() {
            return instance;
        }
    }

    public LocationPreferences() {
        super("LocationPreferences");
    }

    /**
     * Delegating to the holder builds the instance on first call rather than when this class
     * loads.
     */
    public static LocationPreferences getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Each getter returns 0 when its key has never been stored.
     */
    public long getShowLocationPromotionCount() {
        return getLong("SHOW_LOCATION_PROMOTION_COUNT", 0L);
    }

    public long getShowSharePhotoDialogCount() {
        return getLong("SHOW_SHARE_PHOTO_DIALOG_COUNT", 0L);
    }

    public long getShowLocationTutorialCount() {
        return getLong("SHOW_LOCATION_TUTORIAL_COUNT", 0L);
    }

    public void resetShowLocationPromotionCount() {
        incrementLong("SHOW_LOCATION_PROMOTION_COUNT", 0L);
    }

    public void resetShowSharePhotoDialogCount() {
        incrementLong("SHOW_SHARE_PHOTO_DIALOG_COUNT", 0L);
    }

    public void resetShowLocationTutorialCount() {
        incrementLong("SHOW_LOCATION_TUTORIAL_COUNT", 0L);
    }
}
