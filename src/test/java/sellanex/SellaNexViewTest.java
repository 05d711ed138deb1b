/*
 * Drives SellaNexView through its Flutter method-call handler with a Result that records each
 * reply in arrival order: the success value, the error code, or "notImplemented". Replies may
 * arrive later through the main looper, so each test polls. It sleeps 10 ms and idles the main
 * looper, up to 200 times (about two seconds), until enough replies are in. One test checks that a
 * call sent before init is answered false and that init is answered true. The other inits two
 * views, disposes one, and checks that the survivor still returns its mask as bytes.
 */
package sellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SellaNexViewTest {

    /** Flutter awaits each call: a clear sent before init is answered false, and init is answered once it has run. */
    @Test
    public void aClearBeforeInitAndInitItselfAreAnswered() throws Exception {
        // Views are disposed in finally, so disposal happens even when an assertion fails.
        SellaNexView view = new SellaNexView(RuntimeEnvironment.getApplication(), new DartExecutor(), 1);
        List<Object> replies = new ArrayList<>();
        // Errors and notImplemented go into the same list as successes, so a failure shows up as a
        // wrong element in the equality check below instead of a missing reply.
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override public void success(Object reply) { replies.add(reply); }
            @Override public void error(String code, String message, Object details) { replies.add(code); }
            @Override public void notImplemented() { replies.add("notImplemented"); }
        };
        try {
            // This call comes before any init, so the view must still answer it.
            view.onMethodCall(new MethodCall("sellaNex", Arrays.asList((Object) null)), result);
            view.onMethodCall(new MethodCall("init", Arrays.asList(null, 8, 8)), result);
            // Each round sleeps 10 ms and then runs whatever the main looper has queued. The loop
            // stops as soon as two replies are in, or after 200 rounds.
            for (int i = 0; i < 200 && replies.size() < 2; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Order matters: false answers the early call and true answers init.
            assertEquals(Arrays.asList(false, true), replies);
        } finally {
            view.dispose();
        }
    }

    /** Two paint views at once: closing one leaves the other's mask to export. */
    @Test
    public void closingOneViewLeavesTheOthersMask() throws Exception {
        SellaNexView first = new SellaNexView(RuntimeEnvironment.getApplication(), new DartExecutor(), 1);
        SellaNexView second = new SellaNexView(RuntimeEnvironment.getApplication(), new DartExecutor(), 2);
        List<Object> replies = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override public void success(Object reply) { replies.add(reply); }
            @Override public void error(String code, String message, Object details) { replies.add(code); }
            @Override public void notImplemented() { replies.add("notImplemented"); }
        };
        try {
            // Both inits must be answered before the dispose, so replies 0 and 1 are theirs.
            first.onMethodCall(new MethodCall("init", Arrays.asList(null, 8, 8)), result);
            second.onMethodCall(new MethodCall("init", Arrays.asList(null, 8, 8)), result);
            for (int i = 0; i < 200 && replies.size() < 2; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Disposing the second view first tests that its teardown leaves the first view's mask
            // intact.
            second.dispose();
            first.onMethodCall(new MethodCall("getMaskFromPlatformView", Arrays.asList(8, 8)), result);
            // Index 2 is the reply to the mask request, which comes after the two init replies. A
            // byte[] means it succeeded with data rather than with an error code.
            assertTrue(replies.get(2) instanceof byte[]);
        } finally {
            first.dispose();
            second.dispose();
        }
    }
}
