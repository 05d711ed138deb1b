/*
 * Checks when ErrorStateHandler and ByteStreamHandler pass data on to a Flutter event sink. The
 * sink records each success value, each error as its code and message, and an end of stream as
 * "end". The events list therefore shows what reached the sink and in what order.
 */
package app.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamHandlersTest {
    private final List<Object> events = new ArrayList<>();

    private final EventChannel.EventSink sink = new EventChannel.EventSink() {
        @Override
        public void success(Object event) {
            events.add(event);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            events.add(errorCode + " " + errorMessage);
        }

        @Override
        public void endOfStream() {
            events.add("end");
        }
    };

    @Test
    public void statesAndErrorsReachTheListenerOnlyWithAnActivity() {
        ErrorStateHandler handler = new ErrorStateHandler();
        // A listener is attached but no activity is set yet, so state 1 is not delivered.
        handler.onListen(null, sink);
        handler.sendState(1);

        handler.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        handler.sendState(2);
        // An exception reaches the sink as an error with code "-1" and the exception's message.
        handler.sendError(new IllegalStateException("codec"));
        handler.onCancel(null);
        // After onCancel the listener is gone, so state 3 is dropped, and no end of stream is
        // recorded.
        handler.sendState(3);

        assertEquals(Arrays.asList(2, "-1 codec"), events);
    }

    @Test
    public void bytesAreDroppedWithoutListener() {
        ByteStreamHandler handler = new ByteStreamHandler();
        handler.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        byte[] frame = {1, 2};
        // There is no listener yet, so this first frame is lost rather than held for later.
        handler.send(frame);
        handler.onListen(null, sink);
        handler.send(frame);

        // Only the second send arrives. Array equality is identity, so this also shows the same
        // array instance was passed through.
        assertEquals(Arrays.asList((Object) frame), events);
    }
}
