/*
 * Connects the Dart side's trace, metric, log, event and attribute calls to a TraceUtilsApi
 * implementation, with one message channel per method. setUp or setUpWithSuffix hands setHandler a
 * small Call for each method; that Call casts the incoming argument list, turns numbers into Long
 * with toLong and calls the api. setHandler wraps the result in a one-element reply list, or turns
 * any throw into wrapError's list. TraceUtilsCodec carries StackFrame values for logError by
 * round-tripping them through toList and fromList. Passing a null api clears every one of these
 * channels.
 */
package com.torletro.youcammakeup.flutter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;
import app.channel.BinaryMessenger;
import app.channel.MessageCodec;
import app.channel.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Pigeon messages of the Flutter side's traces, metrics, logs and analytics events. */
public class PigeonTraceUtils {

  /** Error class for passing custom error details to Flutter. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public final Object details;

    /**
     * The message goes to RuntimeException, so getMessage returns it and wrapError sends it as the
     * second entry.
     */
    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /** The three-element error reply: code, message, details. A FlutterError keeps its own. */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For any other Throwable, an IllegalStateException("boom") gives the entries
      // "java.lang.IllegalStateException: boom", then "IllegalStateException", then the cause and
      // stack trace text.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /** One frame of a Dart stack trace sent with logError. */
  public static final class StackFrame {
    /**
     * Every field may be null, and toString prints a missing one as "null".
     */
    public @Nullable String className;
    public @Nullable String methodName;
    public @Nullable String fileName;
    public @Nullable Long lineNumber;

    /** The field order here is the wire format; fromList reads the same order. */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(4);
      toListResult.add(className);
      toListResult.add(methodName);
      toListResult.add(fileName);
      toListResult.add(lineNumber);
      return toListResult;
    }

    /**
     * Indexes 0 to 3 must match the order written by toList, and a list shorter than four entries
     * throws.
     */
    public static @NonNull StackFrame fromList(@NonNull ArrayList<Object> list) {
      StackFrame pigeonResult = new StackFrame();
      pigeonResult.className = (String) list.get(0);
      pigeonResult.methodName = (String) list.get(1);
      pigeonResult.fileName = (String) list.get(2);
      Object lineNumber = list.get(3);
      // Any Number is accepted here, so an Integer 42 is stored as 42L.
      pigeonResult.lineNumber = lineNumber == null ? null : ((Number) lineNumber).longValue();
      return pigeonResult;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof StackFrame)) {
        return false;
      }
      StackFrame that = (StackFrame) o;
      // Null-safe equality over all four fields, using the same fields that hashCode hashes, so
      // equal frames hash alike.
      return Objects.equals(className, that.className) && Objects.equals(methodName, that.methodName)
          && Objects.equals(fileName, that.fileName) && Objects.equals(lineNumber, that.lineNumber);
    }

    @Override
    public int hashCode() {
      return Objects.hash(className, methodName, fileName, lineNumber);
    }

    @Override
    public String toString() {
      // A frame with "Foo", "bar", "foo.dart" and 12 prints as "Foo.bar(foo.dart:12)".
      return className + "." + methodName + "(" + fileName + ":" + lineNumber + ")";
    }
  }

  /** Adds tag 129 for StackFrame to the standard codec. */
  public static class TraceUtilsCodec extends StandardMessageCodec {
    /**
     * A single shared instance, returned by getCodec for every TraceUtilsApi channel.
     */
    public static final TraceUtilsCodec INSTANCE = new TraceUtilsCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      if (type == (byte) 129) {
        // The tag is followed by an encoded list, which is read with readValue and then rebuilt by
        // fromList.
        return StackFrame.fromList((ArrayList<Object>) readValue(buffer));
      }
      return super.readValueOfType(type, buffer);
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof StackFrame) {
        // First the tag byte, then the four-field list written as an ordinary value, which is the
        // layout readValueOfType expects.
        stream.write(129);
        writeValue(stream, ((StackFrame) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Handler of the trace messages from Flutter. Every method replies synchronously. */
  public interface TraceUtilsApi {
    void start(@NonNull String name);

    void stop(@NonNull String name);

    void setMetric(@NonNull String name, @NonNull String metricName, @NonNull Long metricValue);

    void incrementMetric(@NonNull String name, @NonNull String metricName, @NonNull Long v);

    void startHttpMetric(@NonNull String metricId, @NonNull String url, @NonNull String httpMethod);

    /**
     * Every Long and the content type may be null, and toLong passes a null through unchanged.
     */
    void stopHttpMetric(
        @NonNull String metricId,
        @Nullable Long httpResponseCode,
        @Nullable Long requestPayloadSize,
        @Nullable Long responsePayloadSize,
        @Nullable String responseContentType);

    void log(@NonNull String message);

    /**
     * The list elements are StackFrame objects only when the sender wrote each one under tag 129.
     */
    void logError(@NonNull String name, @NonNull String reason, @NonNull List<StackFrame> stackTrace);

    void sentEvent(@NonNull String name, @NonNull Map<String, Object> params);

    void putAttribute(@NonNull String name, @NonNull String key, @NonNull String value);

    @NonNull
    Map<String, String> getAttributes(@NonNull String name);

    void removeAttribute(@NonNull String name, @NonNull String key);

    /** The codec used by TraceUtilsApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return TraceUtilsCodec.INSTANCE;
    }

    /** Sets up `api` to handle the messages from `binaryMessenger`; a null api clears the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable TraceUtilsApi api) {
      setUpWithSuffix(binaryMessenger, "", api);
    }

    static void setUpWithSuffix(
        @NonNull BinaryMessenger binaryMessenger,
        @NonNull String messageChannelSuffix,
        @Nullable TraceUtilsApi api) {
      // A suffix of "beta" becomes ".beta", so the start channel is named
      // "dev.flutter.pigeon.pf_flutter_common.TraceUtilsApi.start.beta".
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      // Each void method returns null from its Call, so its success reply is [null].
      setHandler(binaryMessenger, "start", messageChannelSuffix, api == null ? null : args -> {
        api.start((String) args.get(0));
        return null;
      });
      setHandler(binaryMessenger, "stop", messageChannelSuffix, api == null ? null : args -> {
        api.stop((String) args.get(0));
        return null;
      });
      setHandler(binaryMessenger, "setMetric", messageChannelSuffix, api == null ? null : args -> {
        // toLong accepts whichever Number type the codec decoded the metric value as.
        api.setMetric((String) args.get(0), (String) args.get(1), toLong(args.get(2)));
        return null;
      });
      setHandler(binaryMessenger, "incrementMetric", messageChannelSuffix, api == null ? null : args -> {
        api.incrementMetric((String) args.get(0), (String) args.get(1), toLong(args.get(2)));
        return null;
      });
      setHandler(binaryMessenger, "startHttpMetric", messageChannelSuffix, api == null ? null : args -> {
        api.startHttpMetric((String) args.get(0), (String) args.get(1), (String) args.get(2));
        return null;
      });
      setHandler(binaryMessenger, "stopHttpMetric", messageChannelSuffix, api == null ? null : args -> {
        api.stopHttpMetric((String) args.get(0), toLong(args.get(1)), toLong(args.get(2)),
            toLong(args.get(3)), (String) args.get(4));
        return null;
      });
      setHandler(binaryMessenger, "log", messageChannelSuffix, api == null ? null : args -> {
        api.log((String) args.get(0));
        return null;
      });
      setHandler(binaryMessenger, "logError", messageChannelSuffix, api == null ? null : args -> {
        // This cast is unchecked, so a wrong element type shows up only when the implementation
        // reads the list.
        api.logError((String) args.get(0), (String) args.get(1), (List<StackFrame>) args.get(2));
        return null;
      });
      setHandler(binaryMessenger, "sentEvent", messageChannelSuffix, api == null ? null : args -> {
        api.sentEvent((String) args.get(0), (Map<String, Object>) args.get(1));
        return null;
      });
      setHandler(binaryMessenger, "putAttribute", messageChannelSuffix, api == null ? null : args -> {
        api.putAttribute((String) args.get(0), (String) args.get(1), (String) args.get(2));
        return null;
      });
      // Here the api's map itself is the reply value, so it becomes the reply's only entry.
      setHandler(binaryMessenger, "getAttributes", messageChannelSuffix, api == null ? null : args ->
          api.getAttributes((String) args.get(0)));
      setHandler(binaryMessenger, "removeAttribute", messageChannelSuffix, api == null ? null : args -> {
        api.removeAttribute((String) args.get(0), (String) args.get(1));
        return null;
      });
    }
  }

  /** One host method: takes the argument list, returns the reply value (null for void). */
  private interface Call {
    Object call(@NonNull ArrayList<Object> args);
  }

  /**
   * A null value stays null, and a non-Number throws ClassCastException, which the handler turns
   * into an error reply.
   */
  private static Long toLong(Object value) {
    return value == null ? null : ((Number) value).longValue();
  }

  /**
   * A success reply is a one-element list holding the value; a throw becomes the three-element list
   * from wrapError.
   */
  private static void setHandler(
      @NonNull BinaryMessenger binaryMessenger,
      @NonNull String method,
      @NonNull String messageChannelSuffix,
      @Nullable Call call) {
    // The channel name is the fixed prefix, then the method name, then the suffix that was already
    // dotted or empty.
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(
            binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TraceUtilsApi." + method + messageChannelSuffix,
            TraceUtilsApi.getCodec());
    // Clearing the handler unregisters the method, so nothing answers messages on this channel.
    if (call == null) {
      channel.setMessageHandler(null);
      return;
    }
    channel.setMessageHandler(
        (message, reply) -> {
          ArrayList<Object> wrapped = new ArrayList<Object>();
          try {
            // Cast failures and exceptions from the api are both caught here, so a failure still
            // produces a reply.
            wrapped.add(0, call.call((ArrayList<Object>) message));
          } catch (Throwable exception) {
            wrapped = wrapError(exception);
          }
          // Exactly one reply is sent per message, either [value] or the three-element error list.
          reply.reply(wrapped);
        });
  }
}
