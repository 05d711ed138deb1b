/*
 * Round-trip tests of JSONMethodCodec.INSTANCE. A method call keeps its name and arguments, and a
 * success envelope gives back its value, null included. An error envelope is not returned on
 * decode but thrown as a FlutterException carrying its code and message.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONMethodCodecTest {
    private final JSONMethodCodec codec = JSONMethodCodec.INSTANCE;

    @Test
    public void methodCallKeepsNameAndArguments() {
        // Encoded and decoded again; the path entry of the argument map reads back unchanged.
        MethodCall call = codec.decodeMethodCall(
                codec.encodeMethodCall(new MethodCall("open", Collections.singletonMap("path", "a/b.png"))));
        assertEquals("open", call.method);
        assertEquals("a/b.png", call.argument("path"));
    }

    @Test
    public void successEnvelopeUnwrapsNull() {
        // A null result decodes back to null, and 42 comes back equal to an Integer 42.
        assertNull(codec.decodeEnvelope(codec.encodeSuccessEnvelope(null)));
        assertEquals(42, codec.decodeEnvelope(codec.encodeSuccessEnvelope(42)));
    }

    @Test
    public void errorEnvelopeIsThrownWithItsCode() {
        try {
            // The error envelope's details are null; decodeEnvelope throws, and the code and
            // message survive the trip.
            codec.decodeEnvelope(codec.encodeErrorEnvelope("E_BUSY", "busy", null));
            fail();
        } catch (FlutterException e) {
            assertEquals("E_BUSY", e.code);
            assertEquals("busy", e.getMessage());
        }
    }
}
