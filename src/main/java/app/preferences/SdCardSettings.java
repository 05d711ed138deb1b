/*
 * Wraps a ModelPathDecoders opened under the name SDCardPreferences as one shared instance held by
 * InstanceHolder, and reads the stored SD-card root URI, which is empty when none is stored.
 */
package app.preferences;

import com.pf.common.utility.ModelPathDecoders;

public final class SdCardSettings extends ModelPathDecoders {
    private SdCardSettings() {
        super("SDCardPreferences");
    }

    public static SdCardSettings getInstance() {
        return InstanceHolder.getInstance();
    }

    public String getSdCardRootUri() {
        return getString("SD_CARD_ROOT_URI", "");
    }

    public static final class InstanceHolder {
        public static final SdCardSettings INSTANCE = new SdCardSettings();

        public static SdCardSettings getInstance() {
            return INSTANCE;
        }
    }
}
