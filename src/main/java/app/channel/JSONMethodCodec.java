/*
 * Encodes method calls as a JSON object with "method" and "args" keys, and results as JSON arrays.
 * A success uses one element, an error three, and an error with a stack trace four. All encoding
 * and decoding goes through JSONMessageCodec, and both decoders check the shape before returning.
 * decodeEnvelope returns the value of a one-element array and throws FlutterException for a
 * well-formed three-element error. It reports any other shape, and any JSON error, as
 * IllegalArgumentException.
 */
package app.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.JSONUtil;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link MethodCodec} that encodes method calls and result envelopes as JSON, using
 * {@link JSONMessageCodec}.
 */
public final class JSONMethodCodec implements MethodCodec {

    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    // JSONObject.NULL を Java null に戻す
    public Object unwrapNull(Object value) {
        return (value == JSONObject.NULL) ? null : value;
    }

    @Override
    @NonNull
    public ByteBuffer encodeMethodCall(@NonNull MethodCall methodCall) {
        try {
            JSONObject map = new JSONObject();
            map.put("method", methodCall.method);
            // Example: method "ping" with argument 1 becomes an object whose "method" is "ping"
            // and whose "args" is 1.
            map.put("args", JSONUtil.wrap(methodCall.arguments));
            return JSONMessageCodec.INSTANCE.encodeMessage(map);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    @NonNull
    public MethodCall decodeMethodCall(@NonNull ByteBuffer methodCall) {
        try {
            Object message = JSONMessageCodec.INSTANCE.decodeMessage(methodCall);
            if (message instanceof JSONObject) {
                JSONObject json = (JSONObject) message;
                // get throws JSONException when "method" is absent, which surfaces as "Invalid
                // JSON". opt gives null for an absent "args", so a call without arguments decodes
                // with null arguments.
                Object methodName = json.get("method");
                Object args = unwrapNull(json.opt("args"));
                if (methodName instanceof String) {
                    return new MethodCall((String) methodName, args);
                }
            }
            // Reached when the decoded message is not an object or its "method" is not a string.
            throw new IllegalArgumentException("Invalid method call: " + message);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    @NonNull
    public ByteBuffer encodeSuccessEnvelope(@Nullable Object result) {
        // Example: result 5 is sent as the text [5], which decodeEnvelope turns back into 5.
        return JSONMessageCodec.INSTANCE.encodeMessage(new JSONArray().put(JSONUtil.wrap(result)));
    }

    @Override
    @NonNull
    public ByteBuffer encodeErrorEnvelope(
            @NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        // Example: code E1, message bad and details 7 are sent as ["E1","bad",7].
        return JSONMessageCodec.INSTANCE.encodeMessage(new JSONArray().put(errorCode).put(JSONUtil.wrap(errorMessage)).put(JSONUtil.wrap(errorDetails)));
    }

    @Override
    @NonNull
    public ByteBuffer encodeErrorEnvelopeWithStacktrace(
            @NonNull String errorCode,
            @Nullable String errorMessage,
            @Nullable Object errorDetails,
            @Nullable String errorStacktrace) {
        return JSONMessageCodec.INSTANCE.encodeMessage(new JSONArray().put(errorCode).put(JSONUtil.wrap(errorMessage)).put(JSONUtil.wrap(errorDetails)).put(JSONUtil.wrap(errorStacktrace)));
    }

    @Override
    @NonNull
    public Object decodeEnvelope(@NonNull ByteBuffer envelope) {
        try {
            Object message = JSONMessageCodec.INSTANCE.decodeMessage(envelope);
            if (message instanceof JSONArray) {
                JSONArray json = (JSONArray) message;
                // Success
                if (json.length() == 1) {
                    // Unwrapping makes a JSON null result come back as Java null.
                    return unwrapNull(json.opt(0));
                }
                // Error
                if (json.length() == 3) {
                    Object code = json.get(0);
                    Object msg = unwrapNull(json.opt(1));
                    Object details = unwrapNull(json.opt(2));
                    // details is not type-checked. A non-string code or message falls through to
                    // the invalid-envelope error below.
                    if (code instanceof String && (msg == null || msg instanceof String)) {
                        throw new FlutterException((String) code, (String) msg, details);
                    }
                }
            }
            throw new IllegalArgumentException("Invalid envelope: " + message);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }
}
