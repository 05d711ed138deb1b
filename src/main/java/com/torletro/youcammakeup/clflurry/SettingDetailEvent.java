/*
 * Records app settings: photo quality as its enum name and the location flag as "true" or "false".
 * The builder's own settings map is handed directly to finalizeParams, and send dispatches the
 * event with sendImmediately rather than send.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.setting.PhotoQuality;

import java.util.HashMap;
import java.util.Map;

public class SettingDetailEvent extends FlurryBaseEvent {
    public SettingDetailEvent(@NonNull SettingDetailEvent.SettingDetailBuilder builder) {
        super("Setting_Detail");
        Map<String, String> params = builder.getSettings();
        finalizeParams(params);
    }

    public static final class SettingDetailBuilder {
        public Map<String, String> settings;

        public SettingDetailBuilder(PhotoQuality photoQuality, boolean location) {
            settings = new HashMap<>();
            settings.put("photoQuality", photoQuality.name());
            // String.valueOf turns the boolean into "true" or "false".
            settings.put("gpsOnOff", String.valueOf(location));
        }

        public Map<String, String> getSettings() {
            return settings;
        }

        public void send() {
            new SettingDetailEvent(this).sendImmediately();
        }
    }
}
