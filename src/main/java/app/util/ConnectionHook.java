/*
 * Callback contract for a URL connection: onConnected receives a protocol version string and the
 * connection, and the other methods supply a tag, a version, timestamp text, an encoding and a
 * path. NO_OP does nothing on connect and returns "" from every other method.
 */
package app.util;

import java.net.URLConnection;

public interface ConnectionHook {
    void onConnected(String aeProtocolVer, URLConnection conn);

    String getTag();

    String getVersion();

    String formatTimestamp(long timeMillis);

    String getEncoding();

    String getPath();

    /**
     * A single shared instance with no state, for places that need a hook but where nothing should
     * happen.
     */
    ConnectionHook NO_OP = new NoOpConnectionHook();

    public static class NoOpConnectionHook
            implements ConnectionHook {
        @Override
        public void onConnected(String unused, URLConnection unused2) {
        }

        @Override
        public String getTag() {
            return "";
        }

        @Override
        public String getVersion() {
            return "";
        }

        @Override
        public String formatTimestamp(long timeMillis) {
            return "";
        }

        @Override
        public String getEncoding() {
            return "";
        }

        @Override
        public String getPath() {
            return "";
        }
    }
}
