package com.torletro.beautycircle.controller.clflurry;

/** How the user entered Beauty Circle (e.g. "in_app"), reported with the next Beauty Circle event. */
public final class BcEntrySource {
    public static String source;

    private BcEntrySource() {
    }
}
