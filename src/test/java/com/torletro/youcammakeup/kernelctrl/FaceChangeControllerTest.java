/*
 * Checks that FaceChangeController's source stream gives an observer only the sources published
 * after it subscribed, and completes once stop is called.
 */
package com.torletro.youcammakeup.kernelctrl;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

public class FaceChangeControllerTest {

    @Test
    public void observerGetsLaterSourcesUntilStop() {
        FaceChangeController controller = new FaceChangeController();
        // Published before anyone subscribes, so assertValues must see only the later value.
        controller.publish(FaceChangeController.Source.SWITCH_FACE_BUTTON);
        TestObserver<FaceChangeController.Source> observer = controller.observeSource().test();
        controller.publish(FaceChangeController.Source.SWITCH_FACE_BUTTON);
        controller.stop();
        observer.assertValues(FaceChangeController.Source.SWITCH_FACE_BUTTON).assertComplete();
    }
}
