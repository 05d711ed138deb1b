/*
 * Holds one enum instance whose recordAction takes an action kind, a post id and a done flag.
 */
package com.torletro.beautycircle.utility;

public enum PointHelper {
    INSTANCE;

    public void recordAction(PointActionSetting actionName, Long postId, boolean done) {
        //empty
    }
}
