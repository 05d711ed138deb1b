package com.torletro.beautycircle.controller.clflurry;

/** Where the next Beauty Circle post is created from (e.g. "create_post_ymk"), reported with the post's event. */
public final class CreatePostEvent {
    public static String referrer;

    private CreatePostEvent() {
    }
}
