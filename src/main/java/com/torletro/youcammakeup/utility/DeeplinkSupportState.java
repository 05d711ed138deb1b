package com.torletro.youcammakeup.utility;

import com.pf.common.utility.StringUtils;
import com.torletro.youcammakeup.abtest.ABTestController;

/** What ActionUrlHelper knows about the links this build supports. */
public final class DeeplinkSupportState {
    /** Coming-soon mode: every unsupported link only shows the unsupported dialog. Nothing turns it on here. */
    private static boolean comingSoonMode = false;

    private DeeplinkSupportState() {
    }

    /** Whether the remote list of unsupported features has been loaded (it is empty until then). */
    public static boolean isFeatureListLoaded() {
        return !StringUtils.isEmpty(ABTestController.getNotSupportFeatureList());
    }

    public static boolean isComingSoonMode() {
        return comingSoonMode;
    }
}
