package featureflags;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.context.PfCommon;

/**
 * The app's feature switches. Named flags are kept in the "feature_flags" preferences file (off
 * unless set there) and read from the copy that {@link #init()} loads; the rest follow the
 * Android version the app runs on.
 */
public final class FeatureFlags {

    private static final String PREFS_NAME = "feature_flags";
    private static final String REMOVAL = "removal";
    private static final String SLIDER_VALUE_TEXT = "slider_value_text";
    private static final String SLIDER_COMPACT = "slider_compact";
    private static final String SLIDER_HIDDEN = "slider_hidden";

    private static volatile FeatureFlags instance;

    private volatile Map<String, ?> values;

    private FeatureFlags() {
        reload();
    }

    public static FeatureFlags getInstance() {
        if (instance == null) {
            synchronized (FeatureFlags.class) {
                if (instance == null) {
                    instance = new FeatureFlags();
                }
            }
        }
        return instance;
    }

    /** Loads the stored flags again; the screens read this copy until the next call. */
    public static void init() {
        getInstance().reload();
    }

    private void reload() {
        SharedPreferences prefs = PfCommon.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        values = new HashMap<>(prefs.getAll());
    }

    /** Whether the flag of this name is set on; an unknown or non-boolean flag is off. */
    public boolean isEnabled(String name) {
        Object value = values.get(name);
        return value instanceof Boolean && (Boolean) value;
    }

    /** The object-removal feature's flag. */
    public static boolean isRemovalFlagOn() {
        return getInstance().isEnabled(REMOVAL);
    }

    /** Same as {@link #isRemovalFlagOn()}. */
    public static boolean isRemovalEnabled() {
        return isRemovalFlagOn();
    }

    /** Files handed to other apps go as content URIs from Android 7 on (file URIs are refused there). */
    public static boolean shouldConvertUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** Android 10 and later keep other apps' files and media paths out of reach (scoped storage). */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** The app's preference folder (shared_prefs), whose files getSharedPreferenceFiles lists. */
    public static File getPrefDirectory() {
        return new File(PfCommon.getContext().getApplicationInfo().dataDir, "shared_prefs");
    }

    /** The app's preference files (the shared_prefs folder), or null when it can't be listed. */
    @Nullable
    public static File[] getSharedPreferenceFiles() {
        File dir = new File(PfCommon.getContext().getApplicationInfo().dataDir, "shared_prefs");
        return dir.listFiles();
    }

    /**
     * Switches that CacheDatabases reads. Nothing in the app turns the database setup off, so the
     * cache database's PRAGMAs and table check always run on open.
     */
    public static boolean shouldSkipDatabaseSetup() {
        return false;
    }

    /** Switches of the sliders in the panels. */
    public static final class Slider {
        private Slider() {
        }

        /** Whether sliders show their value as text. */
        public static boolean showsValueText() {
            return getInstance().isEnabled(SLIDER_VALUE_TEXT);
        }

        /** Whether the panels show their sliders in the compact (collapsed) layout. */
        public static boolean isCompact() {
            return getInstance().isEnabled(SLIDER_COMPACT);
        }

        /** Whether the panels hide their intensity slider. */
        public static boolean isHidden() {
            return getInstance().isEnabled(SLIDER_HIDDEN);
        }
    }
}
