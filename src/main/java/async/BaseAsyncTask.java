/*
 * AsyncTask base class that gives every task instance its own CancellableDecode worker in a public
 * field.
 */
package async;

import android.os.AsyncTask;

import app.imagecodec.CancellableDecode;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public CancellableDecode worker = new CancellableDecode();
}
