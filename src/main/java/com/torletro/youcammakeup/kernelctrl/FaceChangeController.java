/*
 * Relays face-switch triggers from publishers to observers through one serialized PublishSubject.
 * Subscribers get only sources published after they subscribe, and stop ends the stream for all of
 * them.
 */
package com.torletro.youcammakeup.kernelctrl;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class FaceChangeController {
    /**
     * Serialized, so publish may be called from several threads at once.
     */
    private final Subject<Source> sourceSubject = PublishSubject.<Source>create().toSerialized();

    public void publish(final Source source) {
        sourceSubject.onNext(source);
    }

    /**
     * hide stops subscribers from casting back to the subject and emitting.
     */
    public Observable<Source> observeSource() {
        return sourceSubject.hide();
    }

    /**
     * Once completed, later publish calls reach no observer.
     */
    public final void stop() {
        sourceSubject.onComplete();
    }

    public enum Source {
        SWITCH_FACE_BUTTON,
    }
}
