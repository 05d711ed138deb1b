/*
 * Receives metrics calls sent over named message channels and forwards them to a
 * MetricsUtilsCallbackApi implementation. setUp or setUpWithSuffix registers one handler per
 * method. Each handler unpacks the argument list, calls the api, and replies with a one-element
 * list holding null on success, or with wrapError's three-element list if the api throws. The
 * codec adds no types, so only values the standard codec handles travel here.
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
import java.util.Map;

/** Generated class from Pigeon that represents Flutter messages that can be called from Java.*/
public class PigeonMetricsUtilsApi {
  /**
   * Uses the same error layout as the launcher panel bridge. A FlutterError gives code, message
   * and details; any other throwable gives its toString text, its simple class name, and its cause
   * plus stack trace.
   */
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
      errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }


  /**
   * Lets an implementation pick the code and details that wrapError reports. With no declared
   * constructor, the message and both fields start null.
   */
  public static class FlutterError extends RuntimeException {
  
    /** The error code. */
    public String code;
  
    /** The error details. Must be a datatype supported by the api codec. */
    public Object details;

  }

  /**
   * Declares no custom types: reading and writing defer entirely to StandardMessageCodec, which
   * must handle the strings and maps passed here.
   */
  public static class MetricsUtilsCodec extends StandardMessageCodec {
  public static final MetricsUtilsCodec INSTANCE = new MetricsUtilsCodec();


    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        default:        return super.readValueOfType(type, buffer);
      }
    }
  @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value)   {
      {super.writeValue(stream, value);}
  }
  }

  /** 
   * Generated interface from Pigeon that represents a handler of messages from Flutter.
   */
  public interface MetricsUtilsCallbackApi {

    /**
     * eventAttributes may be null; the handler passes it straight through without copying or
     * checking it.
     */
    void startMetrics(@NonNull String eventName, @Nullable Map<String, String> eventAttributes);

    /**
     * The handler passes element 1 through without a null check, despite the annotation on
     * commonEventAttributes.
     */
    void stopMetrics(@NonNull String eventName, @NonNull Map<String, String> commonEventAttributes, @Nullable Map<String, String> extraEventAttributes);

    void removeAttribute(@NonNull String eventName, @NonNull String attributeKey);

    /** The codec used by MetricsUtilsCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return MetricsUtilsCodec.INSTANCE;
    }
    /** 
     * Sets up an instance of `MetricsUtilsCallbackApi` to handle messages from the
     * `binaryMessenger`.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable MetricsUtilsCallbackApi api) {
      setUpWithSuffix(binaryMessenger, "", api);
    }
    /**
     * Suffix handling matches setUp's other callers: suffix "2" makes the startMetrics channel
     * name end in ".startMetrics.2". With a null api, all three channels get a null handler.
     */
    static void setUpWithSuffix(@NonNull BinaryMessenger binaryMessenger, @NonNull String suffixDotChannelName, @Nullable MetricsUtilsCallbackApi api) {
      suffixDotChannelName = suffixDotChannelName.isEmpty() ? "" : "." + suffixDotChannelName;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.MetricsUtilsApi.startMetrics" + suffixDotChannelName, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventNameArg = (String) args.get(0);
            // Generic erasure makes this cast unchecked: only the Map type is tested. A map
            // holding non-string values therefore passes here and fails later, where the api reads
            // those values.
            Map<String, String> eventAttributesArg = (Map<String, String>) args.get(1);
            try {
              api.startMetrics(eventNameArg, eventAttributesArg);
              wrapped.add(0, null);
            }
            catch (Throwable t) {
              wrapped = PigeonMetricsUtilsApi.wrapError(t);
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.MetricsUtilsApi.stopMetrics" + suffixDotChannelName, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventNameArg = (String) args.get(0);
            Map<String, String> commonEventAttributesArg = (Map<String, String>) args.get(1);
            // stopMetrics needs three list elements. Reading index 2 of a shorter list throws
            // before the try, so no error reply is built for that case.
            Map<String, String> extraEventAttributesArg = (Map<String, String>) args.get(2);
            try {
              api.stopMetrics(eventNameArg, commonEventAttributesArg, extraEventAttributesArg);
              wrapped.add(0, null);
            }
            catch (Throwable t) {
              wrapped = PigeonMetricsUtilsApi.wrapError(t);
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.MetricsUtilsApi.removeAttribute" + suffixDotChannelName, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventNameArg = (String) args.get(0);
            String attributeKeyArg = (String) args.get(1);
            try {
              api.removeAttribute(eventNameArg, attributeKeyArg);
              wrapped.add(0, null);
            }
            catch (Throwable t) {
              wrapped = PigeonMetricsUtilsApi.wrapError(t);
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
