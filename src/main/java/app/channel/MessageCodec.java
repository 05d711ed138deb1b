package app.channel;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * A message encoding/decoding mechanism.
 */
public interface MessageCodec<T> {
    /**
     * Encodes the specified message into binary.
     *
     * @param message the message
     * @return the binary encoding of the message, possibly null
     */
    @Nullable
    ByteBuffer encodeMessage(@Nullable T message);

    /**
     * Decodes the specified message from binary.
     *
     * @param message the binary message
     * @return the decoded message, possibly null
     */
    @Nullable
    T decodeMessage(@Nullable ByteBuffer message);
}
