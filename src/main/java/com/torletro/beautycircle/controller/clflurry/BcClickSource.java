package com.torletro.beautycircle.controller.clflurry;

/** Where the last Beauty Circle click came from (e.g. "bc_discover"), reported with the next Beauty Circle event. */
public final class BcClickSource {
    public static String source;

    private BcClickSource() {
    }
}
