package reactive;

import io.reactivex.Observer;

/**
 * An observer of a stream of results that takes each one as a success (SkuRequester's SKU download
 * listener): every item handed on goes to onSuccess.
 */
public abstract class VisibilityListener<T> implements Observer<T> {
    @Override
    public void onNext(T value) {
        onSuccess(value);
    }

    public abstract void onSuccess(T value);
}
