package com.torletro.beautycircle.controller.clflurry;

/** Which page the next Beauty Circle post comes from ("contest", "result_page"), reported with the post's event. */
public final class BC_CreatePost_From_UsageEvent {
    public static String from;

    private BC_CreatePost_From_UsageEvent() {
    }
}
