package com.torletro.youcammakeup.utility;

import android.app.Activity;

/**
 * Opens app pages in the app store, as {@link AppStoreLauncher} does.
 */
public final class MarketNavigator {

    private MarketNavigator() {
    }

    /** Opens this app's own page. */
    public static boolean openStorePage(Activity activity) {
        return AppStoreLauncher.openAppStore(activity);
    }

    public static boolean openMarket(Activity activity, String packageName, String source, String campaign) {
        return AppStoreLauncher.launch(activity, packageName, source, campaign);
    }
}
