/*
 * Keeps five one-way flags in AppSettings, one per named update, each read with a default of false
 * and set only to true.
 */
package app.preferences;

public final class UpdateFlags {
    /**
     * These strings are the AppSettings keys; renaming one makes its update read as not yet run.
     */
    private static final String HAS_RUN_4_6_UPDATE = "HAS_RUN_4_6_UPDATE";
    private static final String HAS_RUN_4_8_UPDATE = "HAS_RUN_4_8_UPDATE";
    private static final String HAS_RUN_4_11_UPDATE = "HAS_RUN_4_11_UPDATE";
    private static final String HAS_RUN_4_14_UPDATE = "HAS_RUN_4_14_UPDATE";
    private static final String HAS_RUN_5_1_UPDATE = "HAS_RUN_5_1_UPDATE";


    /**
     * Returns false until the matching mark method has run, since the default is false.
     */
    public static boolean hasRanUpdate4_6() {
        return AppSettings.getBoolean(HAS_RUN_4_6_UPDATE, false);
    }


    public static boolean hasRanUpdate4_8() {
        return AppSettings.getBoolean(HAS_RUN_4_8_UPDATE, false);
    }


    public static boolean hasRanUpdate4_11() {
        return AppSettings.getBoolean(HAS_RUN_4_11_UPDATE, false);
    }


    public static boolean hasRanUpdate4_14() {
        return AppSettings.getBoolean(HAS_RUN_4_14_UPDATE, false);
    }

    public static boolean hasRanUpdate5_1() {
        return AppSettings.getBoolean(HAS_RUN_5_1_UPDATE, false);
    }


    /**
     * No method here writes false, so these flags can only move from false to true.
     */
    public static void markRanUpdate4_6() {
        AppSettings.putBoolean(HAS_RUN_4_6_UPDATE, true);
    }


    public static void markRanUpdate4_8() {
        AppSettings.putBoolean(HAS_RUN_4_8_UPDATE, true);
    }


    public static void markRanUpdate4_11() {
        AppSettings.putBoolean(HAS_RUN_4_11_UPDATE, true);
    }


    public static void markRanUpdate4_14() {
        AppSettings.putBoolean(HAS_RUN_4_14_UPDATE, true);
    }

    public static void markRanUpdate5_1() {
        AppSettings.putBoolean(HAS_RUN_5_1_UPDATE, true);
    }
}
