package adsetup;

/**
 * The ad type that the test settings force ("Force ad source": Auto, Native Ad, Banner Ad, None),
 * as AdManager's type numbers: 26 native, 29 banner, 20 no source; 0 (Auto or anything else) keeps
 * the server's choice.
 */
public final class AdTypeConfig {

    private AdTypeConfig() {
    }

    public static int parse(String forcedType) {
        if ("Native Ad".equals(forcedType)) {
            return 26;
        }
        if ("Banner Ad".equals(forcedType)) {
            return 29;
        }
        if ("None".equals(forcedType)) {
            return 20;
        }
        return 0;
    }

    /** No Facebook ad loader runs in this build, so a "facebook" source gets no adapter (type 21). */
    public static boolean isFacebookLoaderEnabled() {
        return false;
    }
}
