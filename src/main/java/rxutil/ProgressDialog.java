package rxutil;

import com.pf.common.rx.ErrorHandler;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.ConsumerSingleObserver;

/** wrap(onSuccess): an observer that hands the value on and logs an error (ErrorHandler.DEFAULT) rather than letting it reach the global handler. */
public final class ProgressDialog {

    private ProgressDialog() {
    }

    public static <T> SingleObserver<T> wrap(Consumer<? super T> onSuccess) {
        return new ConsumerSingleObserver<>(onSuccess, ErrorHandler.DEFAULT);
    }
}
