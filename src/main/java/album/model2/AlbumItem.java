package album.model2;

import app.launcher3.ItemInfo;

import com.torletro.youcammakeup.pages.libraryview.ItemViewTag;

/**
 * One row of the library picker's album list: a media store album, the sample album or a promoted
 * photo source. Its cover file is the tag's file, which the thumbnail loader reads.
 */
public class AlbumItem extends ItemViewTag {
    public final long albumId;
    public final String name;
    private final ItemInfo info;

    public AlbumItem(ItemInfo info) {
        super(info.getId(), info.getCover());
        this.info = info;
        this.albumId = info.getId();
        this.name = info.getName();
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getDisplayName() {
        return name;
    }

    public int getPhotoCount() {
        return info.getCount();
    }

    /** The placeholder sample album, which has no cover file of its own. */
    public boolean isSample() {
        return info.isPlaceholder();
    }

    /** A promoted photo source; its album id is the source's id. */
    public boolean isPromoteItem() {
        return info.isPromote();
    }

    /** The album list's camera entry; none of the list's sources (media store, sample, promoted) is one. */
    public boolean isCameraItem() {
        return false;
    }

    public long getStableId() {
        return albumId;
    }

    /** Two items with the same album key and cover key show the same thumbnail. */
    public long getAlbumKey() {
        return albumId;
    }

    public long getCoverKey() {
        return getFileId();
    }

    public ItemInfo toItemInfo() {
        return info;
    }
}
