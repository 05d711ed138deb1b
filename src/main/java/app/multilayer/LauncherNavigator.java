package app.multilayer;

import android.app.Activity;
import android.content.Intent;

/**
 * The launcher screen to return to, when the screen that started an activity handed one in its
 * intent (extra LAUNCHER_INTENT). Without it, callers fall back to the plain launcher.
 */
public final class LauncherNavigator {
    public static final String EXTRA_LAUNCHER_INTENT = "LAUNCHER_INTENT";

    private LauncherNavigator() {
    }

    public static boolean shouldUseNavigator(Activity activity) {
        return hasLauncherIntent(activity);
    }

    public static boolean hasLauncherIntent(Activity activity) {
        return getLauncherIntent(activity) != null;
    }

    public static Intent getLauncherIntent(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        return intent == null ? null : intent.getParcelableExtra(EXTRA_LAUNCHER_INTENT);
    }

    // The names the camera screens use for the two above.
    public static Intent buildIntent(Activity activity) {
        return getLauncherIntent(activity);
    }
}
