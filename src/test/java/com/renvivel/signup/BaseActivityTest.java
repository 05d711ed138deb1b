/*
 * Checks that BaseActivity calls the listener held in AuthStateNotifier.listener, once on start
 * and once on stop, in that order.
 */
package com.renvivel.signup;

import static org.junit.Assert.assertEquals;

import com.renvivel.utils.AuthStateListener;
import com.renvivel.utils.AuthStateNotifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void startAndStopNotifyTheAuthStateListener() {
        // Records each callback in call order, so the final string shows both which callbacks came
        // and their sequence.
        final List<String> events = new ArrayList<>();
        AuthStateListener listener = new AuthStateListener() {
            @Override
            public void onSignedIn() {
                events.add("in");
            }

            @Override
            public void onSignedOut() {
                events.add("out");
            }
        };
        // The notifier holds only a weak reference. The local variable keeps the listener
        // reachable for the whole test.
        AuthStateNotifier.listener = new WeakReference<>(listener);

        // create().start() followed by stop() must produce exactly "[in, out]".
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).create().start();
        controller.stop();

        assertEquals("[in, out]", events.toString());
    }
}
