/*
 * Wraps a PhotoRecord and an ImageInfo as a PhotoItem. The item is keyed by the record's image id
 * and carries a FileInfo that points at the request's path. Both inputs stay exposed as fields.
 */
package app.fileload;

import app.launcher3.ImageInfo;
import app.launcher3.PhotoRecord;
import libraryitem.PhotoItem;

import com.torletro.youcammakeup.database.FileInfo;

public final class FileLoadTask extends PhotoItem {
    public final PhotoRecord source;
    public final ImageInfo request;

    public FileLoadTask(PhotoRecord source, ImageInfo request) {
        super(source.getImageId(), new FileInfo(source.getImageId(), false, request.getPath()));
        this.source = source;
        this.request = request;
    }
}
