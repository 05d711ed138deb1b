/*
 * Fixed network defaults: a ten-second timeout and a retry limit of two.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

public final class NetworkDefaults {

    public static int getTimeoutSeconds() {
        return 10;
    }

    public static int getRetryLimit() {
        return 2;
    }
}
