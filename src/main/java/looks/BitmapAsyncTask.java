/*
 * Base AsyncTask yielding a Bitmap; subclasses must override doInBackground, which otherwise
 * throws AbstractMethodError.
 */
package looks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class BitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    protected Bitmap doInBackground(Void... params) {
        throw new AbstractMethodError();
    }
}
