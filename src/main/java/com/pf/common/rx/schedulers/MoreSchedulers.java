package com.pf.common.rx.schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;

public enum MoreSchedulers {
    ;

    // Subscribes and observes on the same scheduler.
    public static final ObservableTransformer ioToMainTransformer = new ObservableTransformer() {

        // Both subscription and observation run on the scheduler returned by AndroidSchedulers.mainThread().
        @Override
        public ObservableSource apply(final Observable observable) {

            return observable
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };

    /**
     * The shared raw instance is cast to any element type; it does not change element types.
     */
    public static <T> ObservableTransformer<T, T> getIoToMainTransformer() {
        //noinspection unchecked
        return (ObservableTransformer<T, T>) ioToMainTransformer;
    }
}
