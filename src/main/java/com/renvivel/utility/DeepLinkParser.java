package com.renvivel.utility;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Splits a deep link (scheme://host/path/...) into the parts a screen dispatches on.
 */
public final class DeepLinkParser {

    /** A link's host, its first path segment and its last one (the id of a post or a show). */
    public static final class DeepLinkData {
        /** The host; "" when the link has none, so callers compare it without a null check. */
        @NonNull
        public final String host;
        /** The first path segment (an action link's action); null when the link has no path. */
        public final String path;
        /** The last path segment (post/ID, live/ID); null when the link has no path. */
        public final String id;

        DeepLinkData(@NonNull String host, String path, String id) {
            this.host = host;
            this.path = path;
            this.id = id;
        }
    }

    private DeepLinkParser() {
    }

    @NonNull
    public static DeepLinkData parse(@NonNull Uri uri) {
        String host = uri.getHost();
        List<String> segments = uri.getPathSegments();
        String path = segments.isEmpty() ? null : segments.get(0);
        String id = segments.isEmpty() ? null : segments.get(segments.size() - 1);
        return new DeepLinkData(host == null ? "" : host, path, id);
    }
}
