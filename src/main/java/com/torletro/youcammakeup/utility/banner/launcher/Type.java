/*
 * Lists the seven banner kinds; allTypes builds a new array of all seven in declaration order on
 * each call, so callers may change it.
 */
package com.torletro.youcammakeup.utility.banner.launcher;

import proguard.annotation.KeepPublicClassMemberNames;

@KeepPublicClassMemberNames
public enum Type{
    CONSULTATION_BANNER,
    EVENT_BANNER,
    VIDEO_BANNER,
    FEATURE_BANNER,
    LIVE_BANNER,
    AD_BANNER,
    MODEL;

    public static Type[] allTypes(){
        return new Type[]{CONSULTATION_BANNER, EVENT_BANNER, VIDEO_BANNER, FEATURE_BANNER, LIVE_BANNER, AD_BANNER, MODEL};
    }
}
