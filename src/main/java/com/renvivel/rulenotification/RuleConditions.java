package com.renvivel.rulenotification;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.context.PfCommon;

/**
 * What a campaign's rules test: its dates, the device's Wi-Fi and screen state, and its version.
 */
public final class RuleConditions {
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private RuleConditions() {
    }

    /**
     * A campaign date ("yyyy-MM-dd HH:mm:ss", with 'T' between date and time, or a day alone), read
     * in UTC or in the device's time zone. Null when empty or unreadable.
     */
    public static Date parseDate(String text, boolean utc) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            if (utc) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format.parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) PfCommon.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The screen is on and no keyguard shows. */
    public static boolean isScreenUnlocked() {
        Context context = PfCommon.getContext();
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return power != null && power.isInteractive() && (keyguard == null || !keyguard.isKeyguardLocked());
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"; missing parts count as 0).
     * Below 0 when a is lower, 0 when equal, above 0 when higher. A null, empty or non-numeric
     * version counts as higher than any other, so it is never supported.
     */
    public static int compareVersions(String a, String b) {
        int[] va = parseVersion(a);
        int[] vb = parseVersion(b);
        if (va == null || vb == null) {
            return va == vb ? 0 : (va == null ? 1 : -1);
        }
        for (int i = 0; i < Math.max(va.length, vb.length); i++) {
            int x = i < va.length ? va[i] : 0;
            int y = i < vb.length ? vb[i] : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int[] parseVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        String[] parts = version.trim().split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }
}
