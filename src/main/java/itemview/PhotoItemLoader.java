/*
 * Runs in three steps around the item's state: onPreExecute marks it Loading, doInBackground
 * builds a bitmap (a video frame, or the image decoded at a power-of-two reduction), and
 * onPostExecute marks it Loaded or Error and shows the bitmap. A cancelled task marks the item
 * Canceled instead and shows nothing.
 */
package itemview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.pages.libraryview.ItemViewTag;

import java.lang.ref.WeakReference;

/**
 * Loads the thumbnail of an item's file off the main thread and shows it in the view, if the view
 * still shows that item. The item's state tells the adapters whether a load is done or running.
 */
public class PhotoItemLoader extends AsyncTask<Void, Void, Bitmap> {
    private static final int THUMBNAIL_SIZE = 256;

    private final WeakReference<BaseItemView> viewRef;
    private final ItemViewTag item;

    public PhotoItemLoader(BaseItemView view, ItemViewTag item) {
        this.viewRef = new WeakReference<>(view);
        this.item = item;
    }

    @Override
    protected void onPreExecute() {
        item.setState(ItemViewTag.ItemState.Loading);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        final FileInfo fileInfo = item.getFileInfo();
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getFilePath())) {
            return null;
        }
        final String path = fileInfo.getFilePath();
        if (fileInfo.isVideo()) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, to read the image's size without loading its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while both halved sides stay at least 256: a 1000x800 image
        // stops at 2 (the next check gives 250 < 256), decoding about 500x400.
        while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE && options.outHeight / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Skips the full decode when the task was cancelled meanwhile.
        return isCancelled() ? null : BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        item.setState(bitmap != null ? ItemViewTag.ItemState.Loaded : ItemViewTag.ItemState.Error);
        final BaseItemView view = viewRef.get();
        // The view may have been rebound to another item during the load; only a view still
        // showing this item gets the bitmap.
        if (view != null && view.getItem() == item && view.imageView != null) {
            view.imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        item.setState(ItemViewTag.ItemState.Canceled);
    }
}
