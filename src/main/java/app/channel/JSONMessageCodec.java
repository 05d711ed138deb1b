/*
 * Converts values to JSON text and back, leaving the conversion between text and bytes to
 * StringCodec.
 */
package app.channel;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.JSONUtil;
import io.flutter.plugin.common.StringCodec;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A {@link MessageCodec} that encodes messages as JSON text.
 */
public final class JSONMessageCodec implements MessageCodec<Object> {
    public static final JSONMessageCodec INSTANCE = new JSONMessageCodec();

    @Nullable
    @Override
    public ByteBuffer encodeMessage(@Nullable Object message) {
        // A null message becomes a null buffer, not the text null.
        if (message == null) return null;

        final Object wrapped = JSONUtil.wrap(message);
        // A plain string must be quoted to be valid JSON, so hi is sent as "hi" with quotes. Other
        // wrapped values rely on their own toString.
        if (wrapped instanceof String) {
            return StringCodec.INSTANCE.encodeMessage(JSONObject.quote((String) wrapped));
        }
        return StringCodec.INSTANCE.encodeMessage(wrapped.toString());
    }

    @Nullable
    @Override
    public Object decodeMessage(@Nullable ByteBuffer message) {
        // A null buffer decodes to null, mirroring encodeMessage.
        if (message == null) return null;
        try {
            String json = StringCodec.INSTANCE.decodeMessage(message);
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            // Trailing content after the first value is rejected.
            if (tokener.more()) {
                throw new IllegalArgumentException("Invalid JSON");
            }
            return value;
        } catch (JSONException e) {
            // Parse errors surface as IllegalArgumentException, the same type used for trailing
            // content.
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }
}
