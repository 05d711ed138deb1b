package app.launcher3;

import com.torletro.youcammakeup.database.FileInfo;

/**
 * An album of the photo library: a media store bucket, the sample album, or a promoted photo
 * source shown among the albums. Its readers take the id and the name; the album list's other
 * values (file count, cover file, the sample placeholder and promote flags, and three values that
 * are -1, null and 0 at every caller) have no reader in this version and are not kept.
 */
public final class ItemInfo {
    private final long id;
    private final String name;

    public ItemInfo(long id, String name, int count, FileInfo cover, int index, Object tag, int flags,
            boolean placeholder) {
        this.id = id;
        this.name = name;
    }

    public ItemInfo(long id, String name, int count, FileInfo cover, int index, Object tag, int flags,
            boolean placeholder, boolean promote) {
        this(id, name, count, cover, index, tag, flags, placeholder);
    }

    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }
}
