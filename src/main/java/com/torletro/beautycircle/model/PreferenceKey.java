/*
 * Gathers preference key names, and one default value, as constants on a subclass of
 * PelneVelRepository; it adds no methods or state.
 */
package com.torletro.beautycircle.model;

import com.torletro.youcammakeup.unit.pelnevel.PelneVelRepository;

public class PreferenceKey extends PelneVelRepository{
    public static final String BEAUTY_CIRCLE           = "BeautyCircle";
    public static final String PREF_KEY_ALERT_USER_ID  = "AlertUserID";
    public static final String PREF_KEY_ALERT_BEAUTY_PROFILE = "AlertBeautyProfile";
    public static final String PREF_KEY_NUM_OF_LAUNCH = "NumOfLaunch";
    public static final String PREF_KEY_LAST_DAILY_HORO_CLICK_DATE = "LastDailyHoroscopeClickDate";
    public static final String PREF_KEY_LEGACY_CACHE_CLEARED = "LegacyCacheCleared";
    /**
     * Unlike the other keys, this key's string is the same as its constant's name.
     */
    public static final String PREF_KEY_DISABLE_SCREEN_PROTECT = "PREF_KEY_DISABLE_SCREEN_PROTECT";
    /**
     * Default value to use for PREF_KEY_DISABLE_SCREEN_PROTECT when it has not been stored.
     */
    public static final boolean DEFAULT_PREF_KEY_DISABLE_SCREEN_PROTECT = false;
    public static final String KEY_BC_SERVER_MODE = "BC_Server_Mode";
    public static final String VERSION_UPGRADE_HISTORY = "VERSION_UPGRADE_HISTORY";
}
