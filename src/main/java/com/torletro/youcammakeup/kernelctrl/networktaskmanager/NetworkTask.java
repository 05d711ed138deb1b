package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import java.net.URI;

/**
 * The app's download tasks for items of its server.
 */
public final class NetworkTask {

    /**
     * An item to download: its id and version, the category folder it goes to, and its address.
     */
    public static class DownloadRequest {
        private final String id;
        private final String category;
        private final URI uri;
        private final String version;

        public DownloadRequest(String id, String category, URI uri, String version) {
            this.id = id;
            this.category = category;
            this.uri = uri;
            this.version = version;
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

        public String getVersion() {
            return version;
        }
    }
}
