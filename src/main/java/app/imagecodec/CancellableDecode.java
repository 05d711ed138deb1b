package app.imagecodec;

import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

/**
 * Manage a decoding process to support being cancelled.
 */
@SuppressWarnings({"JavaDoc", "WeakerAccess"})
public final class CancellableDecode
{
  // These fields are guarded by this object's monitor; options becomes null once cancel() has run.
  public BitmapFactory.Options options;
  public boolean cancelled;

  /**
   * Cancel the associated decoding process.
   */
  public void cancel()
  {
    BitmapFactory.Options options;
    synchronized (this) {
      if (this.cancelled) {
        return;
      }

      // The flag is set under the lock and before the options are read, so a later setOptions
      // never stores new options.
      this.cancelled = true;
      options = this.options;

      if (options == null) {
        return;
      }

      this.options = null;
    }

    // This call is made outside the lock so the decoding thread is not blocked while it is
    // cancelled.
    options.requestCancelDecode();
  }

  /**
   * Need to manually check for the cancellation status to abort early.
   * @return true on canceled
   */
  public synchronized boolean isCancelled()
  {
    return this.cancelled;
  }

  /**
   * If not cancelled, set the underlying {@link android.graphics.BitmapFactory.Options}
   */
  public void setOptions(@NonNull BitmapFactory.Options options)
  {
    synchronized (this) {
      if (!this.cancelled) {
        this.options = options;
      }
    }
  }
}
