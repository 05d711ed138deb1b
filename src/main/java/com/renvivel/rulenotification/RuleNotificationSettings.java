package com.renvivel.rulenotification;

import com.pf.common.utility.NamedPreferences;

/**
 * The user's switch for the rule-based notifications (the settings screen's push switch turns it
 * with the other push settings).
 */
public final class RuleNotificationSettings {
    private static final String PREFS_NAME = "RuleNotificationSettings";
    private static final String KEY_DISABLED = "disabled";

    private RuleNotificationSettings() {
    }

    public static void setDisabled(boolean disabled) {
        new NamedPreferences(PREFS_NAME).edit().putBoolean(KEY_DISABLED, disabled).apply();
    }

    public static boolean isDisabled() {
        return new NamedPreferences(PREFS_NAME).getBoolean(KEY_DISABLED, false);
    }
}
