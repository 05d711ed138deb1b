package com.torletro.youcammakeup.utility;

import com.torletro.beautycircle.utility.AccountManager;

/**
 * Steps after the Beauty Circle register screen's login returned signed in.
 */
public final class BCRegistrationUtils {

    private BCRegistrationUtils() {
    }

    /** The account changed: the screens that listen for it get the account now held. */
    public static void handleRegistrationResult() {
        AccountManager.dispatchAccountInfo();
    }
}
