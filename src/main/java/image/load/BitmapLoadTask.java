/*
 * Loads a bitmap for a media-store image ID off the UI thread and shows it in a TouchImageView
 * only if the view still carries that ID. doInBackground resolves the ID to a file path and
 * decodes it into the shared bitmap field, which onPostExecute reads afterwards. The callback
 * hears onSuccess, onFailure or cancel depending on the outcome.
 */
package image.load;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torletro.youcammakeup.widgetpool.touchview.TouchImageView;

import app.launcher3.QueryHelper;
import app.multilayer.MediaStoreHelper;
import app.multilayer.ProgressCallback;

public class BitmapLoadTask extends AsyncTask<Void, Void, Boolean> {

    public final static QueryHelper store = MediaStoreHelper.getQueryHelper();
    public final TouchImageView imageView;
    public final long imageId;
    public final ProgressCallback callback;
    /**
     * Written on the background thread and read in onPostExecute; stays null when no path is found
     * or decoding yields nothing.
     */
    public Bitmap bitmap;

    public BitmapLoadTask(final TouchImageView imageView, long imageId) {
        // Passes a callback whose methods do nothing, so the other constructor and every later
        // callback call never see a null callback.
        this(imageView, imageId, new ProgressCallback() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void cancel() {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    public BitmapLoadTask(final TouchImageView imageView, long imageId, final ProgressCallback callback) {
        this.imageView = imageView;
        this.imageId = imageId;
        this.callback = callback;
    }

    @Override
    public Boolean doInBackground(Void... params) {

        // A task cancelled before it starts skips the path lookup and decode entirely.
        if (isCancelled()) return false;

        final long id = imageId;
        final String path = MediaStoreHelper.getQueryHelper().queryPath(id);
        if (path != null) {
            bitmap = BitmapDecoder.decode(path, false);
        }

        return bitmap != null;
    }

    @Override
    public void onPostExecute(Boolean success) {

        // The view may have been bound to another image while loading
        final long currentId = imageView.getImageId();
        // A stale result counts as a failure, so the bitmap is never put into a view now showing
        // another image.
        if (imageId != currentId) {
            callback.onFailure();
            return;
        }
        if (!success) {
            callback.onFailure();
            return;
        }
        imageView.setImageBitmap(bitmap);
        callback.onSuccess();
    }

    @Override
    public void onCancelled() {
        callback.cancel();
    }

}
