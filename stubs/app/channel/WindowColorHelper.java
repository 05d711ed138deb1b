// Stand-in for the Flutter engine's StringCodec (UTF-8 text messages), under the name the app's JSON codec calls: not served by a registry.
package app.channel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class WindowColorHelper {
    public static final WindowColorHelper stringCodec = new WindowColorHelper();

    public ByteBuffer encode(String message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.flip();
        return buffer;
    }

    public String decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
