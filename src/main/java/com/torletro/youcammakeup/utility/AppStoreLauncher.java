package com.torletro.youcammakeup.utility;

import android.app.Activity;

import com.pf.common.android.PackageUtils;

/**
 * Opens an app's page in the app store, with the utm source and campaign that tell the store
 * where the visit came from (see {@link PackageUtils#openMarketPage}).
 */
public final class AppStoreLauncher {

    /** The utm source of the app's own pages. */
    private static final String SOURCE_YMK = "ymk";

    private AppStoreLauncher() {
    }

    /** @return false when no store page could be opened */
    public static boolean launch(Activity activity, String packageName, String source, String campaign) {
        return PackageUtils.openMarketPage(activity, packageName, source, campaign);
    }

    public static boolean openStore(Activity activity, String packageName, String source, String campaign) {
        return launch(activity, packageName, source, campaign);
    }

    /** Opens this app's page to install its new version. */
    public static boolean openAppStore(Activity activity) {
        return launch(activity, PackageUtils.getOwnPackageName(), SOURCE_YMK, "upgrade");
    }

    /** Opens this app's page to rate it. */
    public static boolean openRatePage(Activity activity) {
        return launch(activity, PackageUtils.getOwnPackageName(), SOURCE_YMK, "rate");
    }
}
