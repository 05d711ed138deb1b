package app.launcher3;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import media.MediaItem;

/**
 * Answers the library screens, the viewer and the camera about media store photos. A library
 * photo's app image id is its media id (see ImageIdValidator), so the two map onto each other;
 * an id of no library photo maps to -1.
 */
public class QueryHelper {

    /** Records the editor has updated (updateRecord), by image id; they answer before the media store. */
    private static final Map<Long, PhotoRecord> updatedRecords = new ConcurrentHashMap<>();

    /** Takes the reason a query found no record. */
    public static final class ErrorHolder {
        public String message;
    }

    /** The media id of an app image id, or -1 for an image the media store doesn't hold. */
    public long toMediaId(long imageId) {
        return ImageIdValidator.isValid(imageId) ? imageId : -1L;
    }

    /** The image id whose thumbnail shows a media file: the file's own. */
    public long getThumbnailId(long mediaId) {
        return getImageId(mediaId);
    }

    /** The app image id of a media id, or -1 for an id of no library photo. */
    public long getImageId(long mediaId) {
        return ImageIdValidator.isValid(mediaId) ? mediaId : -1L;
    }

    @Nullable
    public PhotoRecord getRecord(long imageId) {
        return CursorUtils.getPhotoRecord(toMediaId(imageId));
    }

    /** The photo stored at the path, or null when the media store holds none there. */
    @Nullable
    public PhotoRecord findRecord(@Nullable String path) {
        if (path == null) {
            return null;
        }
        return CursorUtils.toPhotoRecord(PhotoRecord.query(PhotoRecord.COLUMNS[1] + "=?", path));
    }

    /** As getRecord; when there is none, the holder gets the reason. */
    @Nullable
    public PhotoRecord queryRecord(long imageId, ErrorHolder errorHolder) {
        final PhotoRecord record = getRecord(imageId);
        if (record == null) {
            errorHolder.message = "No media record for image " + imageId;
        }
        return record;
    }

    /** The file path of an image id, or null when the media store holds no such photo. */
    @Nullable
    public String queryPath(long imageId) {
        final PhotoRecord record = getRecord(imageId);
        return record != null ? record.getPath() : null;
    }

    @Nullable
    public String getFilePath(long imageId) {
        return queryPath(imageId);
    }

    /** The stored size and orientation of an image id's photo, or null when there is none. */
    @Nullable
    public MediaItem getMediaItem(long imageId) {
        final PhotoRecord record = getRecord(imageId);
        return record != null ? new MediaItem(record.getWidth(), record.getHeight(), record.getOrientation()) : null;
    }

    /**
     * The record of one of the app's own images (a reserved id): the one updateRecord kept, else
     * one of the id with the file and size of the library photo mediaId (-1 for none), else one of
     * the id with no file and no size yet.
     */
    public PhotoRecord getRecord(long imageId, long mediaId) {
        final PhotoRecord kept = updatedRecords.get(imageId);
        if (kept != null) {
            return kept;
        }
        final PhotoRecord record = ImageIdValidator.isValid(mediaId) ? getRecord(mediaId) : null;
        return record != null
                ? new PhotoRecord(imageId, record.getPath(), record.getWidth(), record.getHeight(), record.getOrientation())
                : new PhotoRecord(imageId, "", 0, 0, UIImageOrientation.ImageRotate0);
    }

    /** The record of a library photo: the one updateRecord kept, else the media store's, else an empty one of the id. */
    public PhotoRecord getRecordById(long imageId) {
        final PhotoRecord kept = updatedRecords.get(imageId);
        if (kept != null) {
            return kept;
        }
        final PhotoRecord record = getRecord(imageId);
        return record != null ? record : new PhotoRecord(imageId, "", 0, 0, UIImageOrientation.ImageRotate0);
    }

    /** Keeps the record (with the size the editor set) for its image id. */
    public void updateRecord(PhotoRecord record) {
        updatedRecords.put(record.getImageId(), record);
    }
}
