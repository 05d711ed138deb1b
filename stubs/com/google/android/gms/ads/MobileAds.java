// Stand-in for Google Mobile Ads' MobileAds: not served by a registry. No ad network is reached: initializing does nothing and no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean appMuted;

    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
