package com.renvivel.rulenotification;

import com.pf.common.utility.NamedPreferences;

/**
 * The user's switch for the rule-based notifications (the settings screen's push switch turns it
 * with the other push settings).
 */
public final class RuleNotificationSettings {
    private static final NamedPreferences PREFS = new NamedPreferences("RuleNotificationSettings");
    private static final String KEY_DISABLED = "disabled";

    private RuleNotificationSettings() {
    }

    public static void setDisabled(boolean disabled) {
        PREFS.edit().putBoolean(KEY_DISABLED, disabled).apply();
    }

    public static boolean isDisabled() {
        return PREFS.getBoolean(KEY_DISABLED, false);
    }
}
