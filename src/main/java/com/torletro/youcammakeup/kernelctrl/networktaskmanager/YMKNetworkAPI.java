package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

/**
 * The app's server API: the status a response carries.
 */
public final class YMKNetworkAPI {

    /**
     * The "status" field of a server response, matched by its upper-cased name.
     */
    public enum ResponseStatus {
        OK, ERROR, INVALIDFACE, NOTFOUND, EXPIRED, EXCEEDLIMITATION, NOTALLOWED, UNKNOWN_STATUS
    }
}
