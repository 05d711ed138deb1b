package futures;

import com.google.common.util.concurrent.FutureCallback;

/** A future callback that needs only the value: a failure is ignored unless onFailure is overridden. */
public abstract class SuccessCallback<V> implements FutureCallback<V> {
    @Override
    public void onFailure(Throwable t) {
    }
}
