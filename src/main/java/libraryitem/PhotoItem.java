package libraryitem;

import com.torletro.youcammakeup.database.FileInfo;

import com.torletro.youcammakeup.pages.libraryview.ItemViewTag;

public class PhotoItem extends ItemViewTag {

    public PhotoItem(long addTime, FileInfo fileInfo) {
        super(addTime, fileInfo);
    }

    /**
     * Both placeholders are built the same way with addTime -1. They are separate instances, so
     * only identity tells them apart.
     */
    public static final PhotoItem EMPTY_PHOTO = new PhotoItem(-1, new FileInfo());

    public static final PhotoItem EMPTY_VIDEO = new PhotoItem(-1, new FileInfo());

    /** The empty item a list hands out when it holds nothing (the photo placeholder). */
    public static final PhotoItem EMPTY_ITEM = EMPTY_PHOTO;

    /** The native ad's row in the photo grid; like the placeholders, told apart by identity. */
    public static final PhotoItem AD_ITEM = new PhotoItem(-1, new FileInfo());

    public boolean isAd() {
        return this == AD_ITEM;
    }
}
