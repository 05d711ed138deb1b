/*
 * Connects an event-recording API between Dart and Android over five message channels.
 * EventUtilsSetup.setUp registers one handler per channel; each handler unpacks the argument list,
 * calls the matching interface method, and replies with either a one-element list holding the
 * result or the three-element list from wrapError. EventDataCodec carries EventData across the
 * channels by writing a type tag followed by the object's toList form, and fromList rebuilds the
 * object on the receiving side. Calling setUp with a null api removes the handlers.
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
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

/** Generated class from Pigeon. */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class PigeonEventUtils {

  /** Error whose code, message and details are passed to Dart as they are. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public String code;

    /** The error details. */
    public Object details;
  }

  // Builds a three-element error reply. A FlutterError contributes its own code, message and
  // details. Any other Throwable contributes its toString, its simple class name, and its cause
  // followed by its stack trace. For example, new IllegalStateException("bad") with no cause gives
  // ["java.lang.IllegalStateException: bad", "IllegalStateException", "Cause: null, Stacktrace:
  // ..."].
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  // Adds one extra type to the standard codec so EventData can cross the channels; every other
  // value falls through to StandardMessageCodec.
  public static class EventDataCodec extends StandardMessageCodec {
    public static final EventDataCodec INSTANCE = new EventDataCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        // This tag must match the one written in writeValue. The payload after it is the
        // two-element list from EventData.toList.
        case (byte) 129:
          return EventData.fromList((ArrayList<Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof EventData) {
        // Writes the tag, then encodes the field list recursively, so the name and the map use the
        // standard encodings.
        stream.write(129);
        writeValue(stream, ((EventData) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  @SuppressWarnings("UnusedVariable")
  public interface EventUtilsSetup {

    /**
     * The codec used by EventUtilsSetup.
     */
    @NonNull
    static MessageCodec<Object> getCodec() {
      // Every channel in setUp uses this one shared instance, so EventData arguments decode on
      // each of them.
      return EventDataCodec.INSTANCE;
    }

    /** Sets up an instance of `EventUtilsSetup` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable EventUtilsSetup api) {
      setUp(binaryMessenger, "", api);
    }

    /** Sets up an instance of `EventUtilsSetup` to handle messages through the `binaryMessenger`. */
    @SuppressWarnings("ConstantConditions")
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable EventUtilsSetup api) {
      // A non-empty suffix gets a leading dot, which gives each suffix its own set of channel
      // names. For example, "main" turns the recordEvent channel into
      // "...EventUtilsApi.recordEvent.main", while "" adds nothing.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      BasicMessageChannel<Object> recordEventChannel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.pf_flutter_common.EventUtilsApi.recordEvent" + messageChannelSuffix,
              getCodec());
      // All five channels follow this pattern. With an api, the handler reads argument 0 from the
      // incoming list and replies. With a null api, the channel's handler is removed.
      if (api != null) {
        recordEventChannel.setMessageHandler(
            (message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<Object>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              EventData dataArg = (EventData) args.get(0);
              try {
                api.recordEvent(dataArg);
                // Success is a single null element, because recordEvent returns nothing.
                wrapped.add(0, null);
              } catch (Throwable exception) {
                // Any Throwable from the api call, Errors included, becomes an error reply, so
                // reply is still called.
                wrapped = wrapError(exception);
              }
              reply.reply(wrapped);
            });
      } else {
        recordEventChannel.setMessageHandler(null);
      }
      BasicMessageChannel<Object> initServerUrlChannel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.pf_flutter_common.EventUtilsApi.initServerUrl" + messageChannelSuffix,
              getCodec());
      if (api != null) {
        initServerUrlChannel.setMessageHandler(
            (message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<Object>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String urlArg = (String) args.get(0);
              try {
                api.initServerUrl(urlArg);
                wrapped.add(0, null);
              } catch (Throwable exception) {
                wrapped = wrapError(exception);
              }
              reply.reply(wrapped);
            });
      } else {
        initServerUrlChannel.setMessageHandler(null);
      }
      BasicMessageChannel<Object> setInitialSourceChannel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.pf_flutter_common.EventUtilsApi.setInitialSource" + messageChannelSuffix,
              getCodec());
      if (api != null) {
        setInitialSourceChannel.setMessageHandler(
            (message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<Object>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String sourceArg = (String) args.get(0);
              try {
                api.setInitialSource(sourceArg);
                wrapped.add(0, null);
              } catch (Throwable exception) {
                wrapped = wrapError(exception);
              }
              reply.reply(wrapped);
            });
      } else {
        setInitialSourceChannel.setMessageHandler(null);
      }
      BasicMessageChannel<Object> setInitialIdChannel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.pf_flutter_common.EventUtilsApi.setInitialId" + messageChannelSuffix,
              getCodec());
      if (api != null) {
        setInitialIdChannel.setMessageHandler(
            (message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<Object>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String idArg = (String) args.get(0);
              try {
                api.setInitialId(idArg);
                wrapped.add(0, null);
              } catch (Throwable exception) {
                wrapped = wrapError(exception);
              }
              reply.reply(wrapped);
            });
      } else {
        setInitialIdChannel.setMessageHandler(null);
      }
      BasicMessageChannel<Object> getUMAUniqueIDChannel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.pf_flutter_common.EventUtilsApi.getUMAUniqueID" + messageChannelSuffix,
              getCodec());
      if (api != null) {
        getUMAUniqueIDChannel.setMessageHandler(
            (message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<Object>();
              try {
                // This channel reads no arguments; the returned id becomes the only element of the
                // reply.
                wrapped.add(0, api.getUMAUniqueID());
              } catch (Throwable exception) {
                wrapped = wrapError(exception);
              }
              reply.reply(wrapped);
            });
      } else {
        getUMAUniqueIDChannel.setMessageHandler(null);
      }
    }

    void recordEvent(@NonNull EventData data);

    void initServerUrl(@NonNull String url);

    void setInitialSource(@NonNull String source);

    void setInitialId(@NonNull String id);

    @NonNull
    String getUMAUniqueID();
  }

  // The annotation is kept in class files but is not visible through runtime reflection, and it
  // applies only to methods.
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  /** Data sent in event messages. */
  public static final class EventData {
    /**
     * Both fields may be null and are sent as they are; fromList restores them to the same
     * positions.
     */
    public @Nullable String name;

    public @Nullable String getName() {
      return name;
    }

    public void setName(@Nullable String setterArg) {
      this.name = setterArg;
    }

    public @Nullable Map<Object, Object> parameters;

    public @Nullable Map<Object, Object> getParameters() {
      return parameters;
    }

    public void setParameters(@Nullable Map<Object, Object> setterArg) {
      this.parameters = setterArg;
    }

    /**
     * Two instances are equal only when they have the same class and both name and parameters
     * match under Objects.equals, so two null fields count as equal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      EventData other = (EventData) o;
      return Objects.equals(name, other.name)
          && Objects.equals(parameters, other.parameters);
    }

    @Override
    public int hashCode() {
      // Hashes the same two fields that equals compares, so equal instances get equal hash codes.
      return Objects.hash(name, parameters);
    }

    /**
     * The order name-then-parameters is the wire layout that fromList reads back by index, so the
     * two methods must change together.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(name);
      toListResult.add(parameters);
      return toListResult;
    }

    /**
     * Requires at least two elements. A shorter list throws IndexOutOfBoundsException, and a
     * non-String first element throws ClassCastException.
     */
    @NonNull
    public static EventData fromList(@NonNull ArrayList<Object> list) {
      EventData pigeonResult = new EventData();
      pigeonResult.setName((String) list.get(0));
      pigeonResult.setParameters((Map<Object, Object>) list.get(1));
      return pigeonResult;
    }
  }
}
