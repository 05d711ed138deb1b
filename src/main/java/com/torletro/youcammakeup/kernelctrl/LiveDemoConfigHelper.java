/*
 * Reads the live demo's switches and values from live_demo.config through BaseConfigHelper, one
 * property per Config constant. Every boolean getter except isEnabled, and each filter check,
 * returns false unless ENABLED is true, so switching ENABLED off turns the demo off without
 * clearing its other keys. A missing or unparsable value falls back to the constant's default
 * string, parsed to the getter's type.
 */
package com.torletro.youcammakeup.kernelctrl;

/**
 * Settings of the live demo mode (a camera shown on a store's display): whether it is on, how the
 * camera frames, focuses and zooms, what debug overlays it shows, and the filter settings the
 * live filters take as they are written in the config file.
 */
public final class LiveDemoConfigHelper extends BaseConfigHelper<LiveDemoConfigHelper.Config> {
    /**
     * One shared instance, so all callers share the Properties cache and the lock that
     * BaseConfigHelper keeps per instance.
     */
    private static final LiveDemoConfigHelper INSTANCE = new LiveDemoConfigHelper();

    private LiveDemoConfigHelper() {
    }

    public static LiveDemoConfigHelper getInstance() {
        return INSTANCE;
    }

    @Override
    public String getConfigFileName() {
        return "live_demo.config";
    }

    @Override
    public Class<Config> getConfigClass() {
        return Config.class;
    }

    @Override
    public String getDefaultValue(Config config) {
        return config.defaultValue;
    }

    /**
     * The fallback is the constant's default string parsed as a boolean; since every boolean
     * default is "false", a missing key or a value like "yes" reads as false.
     */
    private boolean getBoolean(Config config) {
        return readBoolean(config, Boolean.parseBoolean(config.defaultValue));
    }

    /**
     * Used only for ZOOM_LEVEL and FILTER_INTENSITY, whose defaults are numbers; for example, a
     * FILTER_INTENSITY of "abc" reads as 50. An empty default such as FILTER_CONFIG's would make
     * parseInt throw.
     */
    private int getInt(Config config) {
        return readInt(config, Integer.parseInt(config.defaultValue));
    }

    /** The demo settings apply only while the demo is enabled. */
    public boolean isEnabled() {
        return getBoolean(Config.ENABLED);
    }

    public boolean isDemoMode() {
        return isEnabled() && getBoolean(Config.DEMO_MODE);
    }

    public boolean isDemoFaceMode() {
        return isEnabled() && getBoolean(Config.DEMO_FACE_MODE);
    }

    public boolean isLandscape() {
        return isEnabled() && getBoolean(Config.LANDSCAPE);
    }

    public boolean isShowFps() {
        return isEnabled() && getBoolean(Config.SHOW_FPS);
    }

    public boolean isFpsVisible() {
        return isShowFps();
    }

    public boolean isFpsLogEnabled() {
        return isEnabled() && getBoolean(Config.FPS_LOG);
    }

    public boolean isDebugEnabled() {
        return isEnabled() && getBoolean(Config.DEBUG);
    }

    public boolean isFocusModeEnabled() {
        return isEnabled() && getBoolean(Config.FOCUS_MODE);
    }

    public boolean isContinuousFocusEnabled() {
        return isEnabled() && getBoolean(Config.CONTINUOUS_FOCUS);
    }

    public boolean isFocusControlEnabled() {
        return isEnabled() && getBoolean(Config.FOCUS_CONTROL);
    }

    /**
     * Unlike the boolean getters, the two int getters are not gated by isEnabled(), so they return
     * the file's value even while the demo is off.
     */
    public int getZoomLevel() {
        return getInt(Config.ZOOM_LEVEL);
    }

    public boolean isFilterConfigEnabled() {
        // An empty filter string counts as off, and an absent key reads as its empty default.
        return isEnabled() && !getFilterConfig().isEmpty();
    }

    public String getFilterConfig() {
        return readString(Config.FILTER_CONFIG, Config.FILTER_CONFIG.defaultValue);
    }

    public String getFilterParam() {
        return readString(Config.FILTER_PARAM, Config.FILTER_PARAM.defaultValue);
    }

    public int getFilterIntensity() {
        return getInt(Config.FILTER_INTENSITY);
    }

    public boolean isCustomFilterEnabled() {
        return isEnabled() && !getCustomFilterValue().isEmpty();
    }

    public String getCustomFilterValue() {
        return readString(Config.CUSTOM_FILTER_VALUE, Config.CUSTOM_FILTER_VALUE.defaultValue);
    }

    public boolean isCustomParamEnabled() {
        return isEnabled() && !getCustomParam().isEmpty();
    }

    public String getCustomParam() {
        return readString(Config.CUSTOM_PARAM, Config.CUSTOM_PARAM.defaultValue);
    }

    /**
     * Each constant's name is its key in the file, and its default string is what reset() stores
     * for it.
     */
    public enum Config {
        ENABLED(Boolean.toString(false)),
        DEMO_MODE(Boolean.toString(false)),
        DEMO_FACE_MODE(Boolean.toString(false)),
        LANDSCAPE(Boolean.toString(false)),
        SHOW_FPS(Boolean.toString(false)),
        FPS_LOG(Boolean.toString(false)),
        DEBUG(Boolean.toString(false)),
        FOCUS_MODE(Boolean.toString(false)),
        CONTINUOUS_FOCUS(Boolean.toString(false)),
        FOCUS_CONTROL(Boolean.toString(false)),
        ZOOM_LEVEL(Integer.toString(0)),
        FILTER_CONFIG(""),
        FILTER_PARAM(""),
        FILTER_INTENSITY(Integer.toString(50)),
        CUSTOM_FILTER_VALUE(""),
        CUSTOM_PARAM("");

        final String defaultValue;

        Config(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
