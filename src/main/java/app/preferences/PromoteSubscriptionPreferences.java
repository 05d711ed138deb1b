/*
 * Keeps subscription-promotion state in one static named store: three timestamps in milliseconds
 * since the epoch, written from System.currentTimeMillis, and two boolean switches.
 */
package app.preferences;

import com.pf.common.utility.ModelPathDecoders;

public final class PromoteSubscriptionPreferences {

    public static final ModelPathDecoders prefs = new ModelPathDecoders(
            "PROMOTE_SUBSCRIPTION_PREFERENCE");

    public static void updateLastPhotoPickerCheckTime() {
        prefs.putLongIfChanged("LAST_PHOTO_PICKER_CHECK_TIME",
                System.currentTimeMillis());
    }


    public static void clearLastPhotoPickerCheckTime() {
        // Writing 0 equals the read default, so afterwards getLastPhotoPickerCheckTime reports the
        // same as if it was never set.
        prefs.putLongIfChanged("LAST_PHOTO_PICKER_CHECK_TIME", 0L);
    }


    public static long getLastPhotoPickerCheckTime() {
        return prefs.getLong("LAST_PHOTO_PICKER_CHECK_TIME", 0L);
    }


    public static void updatePreviousPromoteSubscribeTime() {
        prefs.putLongIfChanged("PREVIOUS_PROMOTE_SUBSCRIBE_TIME",
                System.currentTimeMillis());
    }


    /**
     * Zeroes both subscription timestamps together; the photo picker check time is left as it is.
     */
    public static void clearPromoteSubscribeTimes() {
        prefs.putLongIfChanged("PREVIOUS_PROMOTE_SUBSCRIBE_TIME", 0L);
        prefs.putLongIfChanged("PREVIOUS_ENTER_SUBSCRIPTION_PAGE_TIME",
                0L);
    }


    public static void updatePreviousEnterSubscriptionPageTime() {
        prefs.putLongIfChanged("PREVIOUS_ENTER_SUBSCRIPTION_PAGE_TIME",
                System.currentTimeMillis());
    }

    /**
     * Defaults to true, so a fresh store skips until setSkipPromoteSubscribeForNewUser(false) is
     * called.
     */
    public static boolean isSkipPromoteSubscribeForNewUser() {
        return prefs.getBoolean("SKIP_PROMOTE_SUBSCRIBE_FOR_NEW_USER", true);
    }

    public static void setSkipPromoteSubscribeForNewUser(boolean skip) {
        prefs.putBooleanIfChanged("SKIP_PROMOTE_SUBSCRIBE_FOR_NEW_USER", skip);
    }

    /**
     * Also defaults to true; disable and enable write false and true over it.
     */
    public static boolean isShowPhotoPickerSubscriptionPage() {
        return prefs.getBoolean("SHOW_PHOTO_PICKER_SUBSCRIPTION_PAGE", true);
    }

    public static void disablePhotoPickerSubscriptionPage() {
        prefs.putBooleanIfChanged("SHOW_PHOTO_PICKER_SUBSCRIPTION_PAGE", false);
    }

    /** Empties the store (the test page's cache refresh): every value reads its default again. */
    public static void clear() {
        prefs.edit().clear().apply();
    }

    public static void enablePhotoPickerSubscriptionPage() {
        prefs.putBooleanIfChanged("SHOW_PHOTO_PICKER_SUBSCRIPTION_PAGE", true);
    }
}
