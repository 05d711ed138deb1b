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
}
