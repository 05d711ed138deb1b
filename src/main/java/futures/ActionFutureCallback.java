package futures;

import com.google.common.util.concurrent.FutureCallback;

/**
 * A future callback that also hears when the work is complete, whatever its outcome.
 */
public interface ActionFutureCallback<V> extends FutureCallback<V> {
    void onComplete();
}
