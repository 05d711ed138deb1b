package reactive;

import io.reactivex.CompletableEmitter;

/**
 * The emitter an EmitterAction finishes: an RxJava CompletableEmitter, with complete() for onComplete().
 */
public interface BitmapEmitter extends CompletableEmitter {
    default void complete() {
        onComplete();
    }
}
