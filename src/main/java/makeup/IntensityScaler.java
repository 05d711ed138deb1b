package makeup;

/**
 * Converts the pointy chin intensities between the app's scale and the native pipeline's
 * (BeautifySetting's scaled setters and getters, ReshapeIntensityUnit.apply). No caller, comment
 * or neighbour tells the engine's own scale, and the engine here is a stand-in that keeps no
 * value, so both directions hand the value on unchanged and a round trip gives it back.
 */
public final class IntensityScaler {
    private IntensityScaler() {
    }

    public static int scaleToEngine(int value) {
        return value;
    }

    public static int scaleFromEngine(int value) {
        return value;
    }

    /** The conversion ReshapeIntensityUnit.apply uses on the way to the pipeline. */
    public static int scale(int value) {
        return scaleToEngine(value);
    }
}
