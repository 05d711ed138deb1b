package com.pf.common.rx.hangup;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

public class RxHangUpObservableTest {

    @Test
    public void hangsUpOnceTheConditionLapses() {
        final boolean[] active = {true};
        PublishSubject<Integer> source = PublishSubject.create();
        TestObserver<Integer> observer = source
                .compose(RxHangUpObservable.<Integer>hangUp(() -> active[0]))
                .test();

        source.onNext(1);
        active[0] = false;
        source.onNext(2);
        active[0] = true;
        source.onNext(3);
        source.onComplete();

        // The first inactive check disposes upstream for good: nothing after it, no terminal event.
        observer.assertValues(1).assertNotComplete().assertNoErrors();
        assertFalse(source.hasObservers());
    }
}
