package app.multilayer;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.database.FileInfo;

import java.util.Arrays;
import java.util.List;

import album.model2.AlbumItem;
import app.launcher3.ImageInfo;
import app.launcher3.ItemInfo;
import app.launcher3.PhotoRecord;

/**
 * The media library's shared helpers (query helper, settings store, album and thumbnail caches,
 * MediaStore columns and URIs) under the name the library screens use; they are QueryConstants'.
 * Some callers ask the one instance instead; it hands on to the same helpers.
 */
public class MediaStoreHelper extends QueryConstants {
    private static final MediaStoreHelper INSTANCE = new MediaStoreHelper();

    public static MediaStoreHelper getInstance() {
        return INSTANCE;
    }

    public long getImageId(long mediaId) {
        return getQueryHelper().getImageId(mediaId);
    }

    @Nullable
    public ImageInfo getImageInfo(long imageId) {
        return getSettingsStore().getImageInfo(getQueryHelper().toMediaId(imageId));
    }

    @Nullable
    public PhotoRecord getPhoto(long imageId) {
        return getQueryHelper().getRecord(imageId);
    }

    public List<FileInfo> queryFiles(long albumId, LibraryPickerActivity.QueryType queryType) {
        return Arrays.asList(getAlbumCache().getFileInfos(albumId, queryType));
    }

    public FileInfo[] queryMedia(long albumId, LibraryPickerActivity.QueryType queryType) {
        return getAlbumCache().getFileInfos(albumId, queryType);
    }

    /** The media store album of the bucket id (its name for the library title), or null. */
    @Nullable
    public AlbumItem getAlbum(long albumId) {
        for (ItemInfo info : getAlbumCache().queryAlbums(false, LibraryPickerActivity.QueryType.BOTH)) {
            if (info.getId() == albumId) {
                return new AlbumItem(info);
            }
        }
        return null;
    }
}
