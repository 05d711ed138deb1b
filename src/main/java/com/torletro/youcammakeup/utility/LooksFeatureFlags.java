package com.torletro.youcammakeup.utility;

import featureflags.FeatureFlags;

/**
 * The looks feature's switches, kept like the app's other named flags in featureflags.FeatureFlags
 * (the "feature_flags" preferences, off unless set there). Off means the AI rooms hand the editor
 * the default original look and the shop icon is not hidden.
 */
public final class LooksFeatureFlags {

    private static final String LOOKS = "looks";
    private static final String LOOKS_SHOPPING_HIDDEN = "looks_shopping_hidden";

    private static final LooksFeatureFlags CURRENT = new LooksFeatureFlags();

    private LooksFeatureFlags() {
    }

    /** The looks feature's current switches, as read now. */
    public static LooksFeatureFlags getCurrent() {
        return CURRENT;
    }

    /**
     * The looks feature's version (the store's premium items are queried from 41 on).
     * Unset.
     */
    public float getVersion() {
        return 0f;
    }

    /** Same as {@link #isEnabled()}. */
    public static boolean isOriginalLookHidden() {
        return isEnabled();
    }

    /** Whether the looks feature is on (the original look is then hidden). */
    public static boolean isEnabled() {
        return FeatureFlags.getInstance().isEnabled(LOOKS);
    }

    /** Same as {@link #isEnabled()}: the default original look is skipped when the flag is on. */
    public static boolean isDefaultOriginalLooksEnabled() {
        return isEnabled();
    }

    public static boolean isShoppingHidden() {
        return FeatureFlags.getInstance().isEnabled(LOOKS_SHOPPING_HIDDEN);
    }

    /** Reads the stored flags again. */
    public static void reset() {
        FeatureFlags.init();
    }
}
