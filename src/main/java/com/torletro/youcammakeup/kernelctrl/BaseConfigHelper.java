package com.torletro.youcammakeup.kernelctrl;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A set of settings kept in a properties file in the app's storage folder, one entry per constant
 * of the key enum. A value that is missing or does not parse reads as the caller's default. Every
 * write is saved at once, so a tester can also edit the file by hand between runs.
 */
public abstract class BaseConfigHelper<E extends Enum<E>> {
    private static final String TAG = "BaseConfigHelper";

    private final Object lock = new Object();
    private Properties values;

    /** Name of the file in the storage folder. */
    public abstract String getConfigFileName();

    public abstract Class<E> getConfigClass();

    /** The value a key has after reset(). */
    public abstract String getDefaultValue(E config);

    public final File getConfigFile() {
        return new File(Globals.getStoragePath(), getConfigFileName());
    }

    private Properties values() {
        if (values == null) {
            values = new Properties();
            File file = getConfigFile();
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    values.load(in);
                } catch (IOException e) {
                    Log.errorWithThrowable(TAG, "cannot read " + file, e);
                }
            }
        }
        return values;
    }

    public final String readString(@NonNull E config, String defaultValue) {
        synchronized (lock) {
            return values().getProperty(config.name(), defaultValue);
        }
    }

    public final boolean readBoolean(@NonNull E config, boolean defaultValue) {
        String value = readString(config, null);
        // Only "true" and "false" count; anything else is treated as unset.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public final int readInt(@NonNull E config, int defaultValue) {
        String value = readString(config, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public final void writeString(@NonNull E config, String value) {
        synchronized (lock) {
            if (value == null) {
                values().remove(config.name());
            } else {
                values().setProperty(config.name(), value);
            }
            save();
        }
    }

    public final void writeBoolean(@NonNull E config, boolean value) {
        writeString(config, Boolean.toString(value));
    }

    public final void writeInt(@NonNull E config, int value) {
        writeString(config, Integer.toString(value));
    }

    /** Gives every key its default value; save() writes them. */
    public final void reset() {
        synchronized (lock) {
            Properties defaults = new Properties();
            for (E config : getConfigClass().getEnumConstants()) {
                String value = getDefaultValue(config);
                if (value != null) {
                    defaults.setProperty(config.name(), value);
                }
            }
            values = defaults;
        }
    }

    /** Writes the values to the config file. */
    public final void save() {
        synchronized (lock) {
            File file = getConfigFile();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                values().store(out, null);
            } catch (IOException e) {
                Log.errorWithThrowable(TAG, "cannot write " + file, e);
            }
        }
    }

    /** Drops the values read so far: the next read loads the config file again. */
    public final void reload() {
        synchronized (lock) {
            values = null;
        }
    }

    public final boolean hasConfigFile() {
        return getConfigFile().isFile();
    }

    /** Deletes the config file; every key reads its default value afterwards. */
    public final void deleteConfigFile() {
        synchronized (lock) {
            if (!getConfigFile().delete()) {
                Log.w(TAG, "cannot delete " + getConfigFile());
            }
            values = null;
        }
    }
}
