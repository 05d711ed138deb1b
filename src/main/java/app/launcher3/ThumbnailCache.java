package app.launcher3;

/**
 * The library's thumbnail cache, one per process (QueryConstants.getThumbnailCache). Thumbnails
 * are loaded by Glide and the media store, so nothing is held here.
 */
public class ThumbnailCache {
}
