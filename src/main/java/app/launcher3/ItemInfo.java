package app.launcher3;

import com.torletro.youcammakeup.database.FileInfo;

/**
 * An album of the photo library: a media store bucket with its file count and cover file, the
 * sample album (a placeholder while its files are not set up), or a promoted photo source shown
 * among the albums. The three values after the cover are -1, null and 0 at every caller and
 * nothing reads them, so they are not kept.
 */
public final class ItemInfo {
    private final long id;
    private final String name;
    private final int count;
    private final FileInfo cover;
    private final boolean placeholder;
    private final boolean promote;

    public ItemInfo(long id, String name, int count, FileInfo cover, int index, Object tag, int flags,
            boolean placeholder) {
        this(id, name, count, cover, index, tag, flags, placeholder, false);
    }

    public ItemInfo(long id, String name, int count, FileInfo cover, int index, Object tag, int flags,
            boolean placeholder, boolean promote) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.cover = cover;
        this.placeholder = placeholder;
        this.promote = promote;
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

    /** The number of files in the album. */
    public int getCount() {
        return count;
    }

    /** The file whose thumbnail stands for the album. */
    public FileInfo getCover() {
        return cover;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public boolean isPromote() {
        return promote;
    }
}
