package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import java.net.URI;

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

    /**
     * A thumbnail of an item to fetch: its address, the category and item it belongs to, and a
     * folder name that replaces the item's id when it is not null.
     */
    public static class ThumbnailRequest {
        private final String id;
        private final String category;
        private final URI uri;
        private final String customId;

        public ThumbnailRequest(String id, String category, URI uri, String customId) {
            this.id = id;
            this.category = category;
            this.uri = uri;
            this.customId = customId;
        }

        public String getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public URI getUri() {
            return uri;
        }

        public String getCustomId() {
            return customId;
        }
    }

    /** A thumbnail of an item that is kept in the cache folders once fetched. */
    public static class CachedThumbnailRequest {
        private final String id;
        private final String category;
        private final URI uri;

        public CachedThumbnailRequest(String id, String category, URI uri) {
            this.id = id;
            this.category = category;
            this.uri = uri;
        }

        public String getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public URI getUri() {
            return uri;
        }
    }
}
