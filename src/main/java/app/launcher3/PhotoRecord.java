package app.launcher3;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/**
 * A photo of the device's media store as the library screens and the view engine read it: its
 * media id, which is also the app's image id of a library photo (see ImageIdValidator), its file,
 * pixel size and orientation. The photo's rectangle runs from (0, 0) to (width, height).
 * EMPTY stands for no sample photo; USER_PHOTO is the same record, under the name the editor's scan reads for
 * the user's own photo (findSkuById answers EMPTY for a photo that is no camera sample).
 */
public final class PhotoRecord {
    /** The media store columns a record is read from, in this order. */
    public static final String[] COLUMNS = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Images.ImageColumns.ORIENTATION
    };

    public static final PhotoRecord EMPTY = new PhotoRecord(-1L, "", 0, 0, UIImageOrientation.ImageRotate0);
    public static final PhotoRecord USER_PHOTO = EMPTY;

    private final long id;
    private final String path;
    private int width;
    private int height;
    private final UIImageOrientation orientation;

    public PhotoRecord(long id, String path, int width, int height, UIImageOrientation orientation) {
        this.id = id;
        this.path = path;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    /** The media store rows (files of any type) that match, with COLUMNS; null without a store. */
    @Nullable
    public static Cursor query(String selection, String... selectionArgs) {
        return Globals.getInstance().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                COLUMNS, selection, selectionArgs, null);
    }

    /** The orientation of a media row's rotation in degrees; other values count as upright. */
    public static UIImageOrientation toOrientation(int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return UIImageOrientation.ImageRotate90;
            case 180:
                return UIImageOrientation.ImageRotate180;
            case 270:
                return UIImageOrientation.ImageRotate270;
            default:
                return UIImageOrientation.ImageRotate0;
        }
    }

    /** A library photo's image id is its media id. */
    public long getImageId() {
        return id;
    }

    /** The key the settings store knows the photo by: its media id. */
    public long getStoreKey() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /** The photo's file type: the extension of its path ("" when the path has none). */
    public String getFileType() {
        final int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The pixel size as the editor shows the photo (QueryHelper.updateRecord keeps it). */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public UIImageOrientation getOrientation() {
        return orientation;
    }

    public long getFirstX() {
        return 0L;
    }

    public long getFirstY() {
        return 0L;
    }

    public long getSecondX() {
        return width;
    }

    public long getSecondY() {
        return height;
    }
}
