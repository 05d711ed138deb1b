package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

/**
 * Where a feature notice (the "new feature" promote dialog built from the ad server's posts) is
 * shown: in the photo editor or in the live camera. FeatureNoticeRepository keeps a separate last
 * show time and post index per mode (PHOTO has its own keys, every other mode uses the live ones)
 * and keeps only the posts whose "appearsIn" list names {@link #key}.
 *
 * <p>The key values are the lower-case mode names; no caller or stored data names
 * the server's spelling, so they are an assumption to check against a real ad response.
 */
public enum FeatureNoticeMode {
    PHOTO("photo"),
    LIVE("live");

    /** Value of the post's "appearsIn" entries that selects this mode. */
    public final String key;

    FeatureNoticeMode(String key) {
        this.key = key;
    }
}
