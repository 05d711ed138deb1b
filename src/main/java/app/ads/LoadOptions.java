/*
 * Mutable, chainable bag of ad load settings and view ids; every setter returns this, and each has
 * check treats zero as not set, so a setting cannot be requested as zero.
 */
package app.ads;

public class LoadOptions {
    public int maxWidth = 0;
    public int maxHeight = 0;
    public int quality = 0;
    public int retryCount = 0;
    public int priority = 0;
    public int timeout = 0;
    /**
     * timeout, threads, version and depth have setters but no has check; readers see the raw
     * value, 0 by default.
     */
    public int threads = 0;
    public int version = 0;
    public int count = 0;
    /**
     * mode alone defaults to 1; every other field starts at 0.
     */
    public int mode = 1;
    public int flags = 0;
    public int depth = 0;

    /**
     * Setters do no range checks; negative values are stored as given.
     */
    public LoadOptions setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * Zero is the unset marker, e.g. setQuality(0) makes this false again.
     */
    public boolean hasQuality() {
        return quality != 0;
    }

    public LoadOptions setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public LoadOptions setThreads(int threads) {
        this.threads = threads;
        return this;
    }

    public LoadOptions setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * Same rule: a retry count of 0 reads as no retry count.
     */
    public boolean hasRetryCount() {
        return retryCount != 0;
    }

    public LoadOptions setMaxWidth(int width) {
        this.maxWidth = width;
        return this;
    }

    /**
     * Width and height are checked separately, so one can be set without the other.
     */
    public boolean hasMaxWidth() {
        return maxWidth != 0;
    }

    public LoadOptions setCount(int count) {
        this.count = count;
        return this;
    }

    public boolean hasCount() {
        return count != 0;
    }

    public LoadOptions setMaxHeight(int height) {
        this.maxHeight = height;
        return this;
    }

    public boolean hasMaxHeight() {
        return maxHeight != 0;
    }

    public LoadOptions setDepth(int depth) {
        this.depth = depth;
        return this;
    }

    public LoadOptions setVersion(int version) {
        this.version = version;
        return this;
    }

    /**
     * A native ad's view binder (AdConfig): the NativeAdView's id is kept in version, which
     * NativeAdMediateAdapter reads, and the media container's id in depth, the holder that
     * BannerMediateAdapter puts the banner in. The other view ids are kept as given.
     */
    public int iconId = 0;
    /**
     * The view id fields have no has check; zero is simply their default.
     */
    public int titleId = 0;
    public int bodyId = 0;
    public int imageId = 0;
    public int callToActionId = 0;
    public int adChoicesId = 0;
    public int videoId = 0;

    public LoadOptions setIconId(int id) {
        this.iconId = id;
        return this;
    }

    public LoadOptions setTitleId(int id) {
        this.titleId = id;
        return this;
    }

    public LoadOptions setBodyId(int id) {
        this.bodyId = id;
        return this;
    }

    public LoadOptions setImageId(int id) {
        this.imageId = id;
        return this;
    }

    public LoadOptions setCallToActionId(int id) {
        this.callToActionId = id;
        return this;
    }

    public LoadOptions setAdChoicesId(int id) {
        this.adChoicesId = id;
        return this;
    }

    public LoadOptions setVideoId(int id) {
        this.videoId = id;
        return this;
    }
}
