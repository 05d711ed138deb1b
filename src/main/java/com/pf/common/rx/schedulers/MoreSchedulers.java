package com.pf.common.rx.schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public enum MoreSchedulers {
    ;

    // Subscribes on the io scheduler and observes on the main thread.
    public static final ObservableTransformer ioToMainTransformer = new ObservableTransformer() {

        // Subscription runs on Schedulers.io(); observation runs on the scheduler returned by AndroidSchedulers.mainThread().
        @Override
        public ObservableSource apply(final Observable observable) {

            return observable
                    .subscribeOn(Schedulers.io())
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
