package app.ads;

/** Words for the ad SDK's load error codes, for the ad impression logs. */
public final class AdErrorMessages {
    private AdErrorMessages() {
    }

    public static String fromCode(int code) {
        switch (code) {
            case 0:
                return "Internal error";
            case 1:
                return "Invalid request";
            case 2:
                return "Network error";
            case 3:
                return "No fill";
            default:
                return "Error code " + code;
        }
    }

    public static String getMessage(int code) {
        return fromCode(code);
    }
}
