/*
 * Maps a mediation adapter's class name to a display name for its ad network by exact string
 * match, falling back to a labeled unknown name.
 */
package app.ads;

public class AdNetworkNames {
    public static String getNetworkName(String adapterClassName) {
        if ("com.google.ads.mediation.admob.AdMobAdapter".equals(adapterClassName)) {
            return "AdMob";
        } else if ("com.admob_mediation.AdXGADCustomEventNativeAd".equals(adapterClassName) ||
                "com.admob_mediation.AdxCustomEventAdapter".equals(adapterClassName)) {
            return "AdExchange";
        } else if ("com.admob_mediation.AdMobCustomEventAdapter".equals(adapterClassName)) {
            return "AdMob Custom";
        } else if ("com.google.ads.mediation.facebook.FacebookAdapter".equals(adapterClassName)) {
            return "Facebook";
        } else if ("com.applovin.mediation.ApplovinAdapter".equals(adapterClassName)) {
            return "AppLovin";
        }

        // Any other name is echoed back, e.g. "x.Foo" gives "Unknown(x.Foo)"; null gives
        // "Unknown(null)", since each equals call is made on the literal.
        return "Unknown(" + adapterClassName + ")";
    }
}
