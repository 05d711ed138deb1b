package futures;

import com.google.common.util.concurrent.FutureCallback;

/**
 * A future callback whose three steps may each be left out: it overrides only the ones it needs.
 * FutureUtils calls onComplete after onSuccess or onFailure.
 */
public abstract class TaskCallback<V> implements ActionFutureCallback<V> {

    @Override
    public void onSuccess(V result) {
    }

    @Override
    public void onFailure(Throwable t) {
    }

    @Override
    public void onComplete() {
    }

    /** This callback as a plain FutureCallback that also runs onComplete after onSuccess or onFailure. */
    public final FutureCallback<V> asFutureCallback() {
        return FutureUtils.withOnComplete(this, this);
    }

    public final FutureCallback<V> asCallback() {
        return asFutureCallback();
    }
}
