package feature;

import featureflags.FeatureFlags;

/**
 * The "hot" badge on lipstick patterns (CameraPatternAdapter shows it on the bright and thick
 * finishes). Off unless the "hot_tag" flag is set in the app's feature flags.
 */
public final class HotTag {
    private static final String FLAG = "hot_tag";

    private HotTag() {
    }

    public static boolean isEnabled() {
        return FeatureFlags.getInstance().isEnabled(FLAG);
    }
}
