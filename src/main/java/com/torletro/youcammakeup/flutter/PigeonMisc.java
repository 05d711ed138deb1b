/*
 * Answers two parameterless queries arriving over message channels by calling a MiscCallbackApi
 * implementation. One query returns the forbidden-words data as a JSON string, and the other
 * returns a flag for skipping the forbidden-word check. setUp registers one handler per query.
 * Each replies with a one-element list holding the api's result, or with wrapError's three-element
 * list if the api throws.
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

/** Generated class from Pigeon that represents Flutter messages that can be called from Java.*/
public class PigeonMisc {
  /**
   * A FlutterError is reported as its code, message and details; any other throwable as its
   * toString text, its simple class name, and its cause plus stack trace.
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
   * With no declared constructor, the message, code and details all start null until assigned.
   */
  public static class FlutterError extends RuntimeException {
  
    /** The error code. */
    public String code;
  
    /** The error details. Must be a datatype supported by the api codec. */
    public Object details;

  }

  /**
   * Adds no custom types, since both results are a String or a Boolean, which the standard codec
   * already handles.
   */
  public static class MiscCodec extends StandardMessageCodec {
  public static final MiscCodec INSTANCE = new MiscCodec();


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
  public interface MiscCallbackApi {

    /**
     * May return null; the handler then replies with a one-element list holding null, which is not
     * an error reply.
     */
    @Nullable
    String getJsonStringOfForbiddenWords();

    @NonNull
    Boolean getIsSkipCheckingAppForbiddenWords();

    /** The codec used by MiscCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return MiscCodec.INSTANCE;
    }
    /** 
     * Sets up an instance of `MiscCallbackApi` to handle messages from the
     * `binaryMessenger`.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable MiscCallbackApi api) {
      setUpWithSuffix(binaryMessenger, "", api);
    }
    /**
     * A non-empty suffix is appended after a dot to both channel names. A null api installs a null
     * handler on both channels.
     */
    static void setUpWithSuffix(@NonNull BinaryMessenger binaryMessenger, @NonNull String suffixDotChannelName, @Nullable MiscCallbackApi api) {
      suffixDotChannelName = suffixDotChannelName.isEmpty() ? "" : "." + suffixDotChannelName;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.MiscApi.getJsonStringOfForbiddenWords" + suffixDotChannelName, getCodec());
        if (api != null) {
          // The message carries no arguments and is never read.
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              String output = api.getJsonStringOfForbiddenWords();
              wrapped.add(0, output);
            }
            catch (Throwable t) {
              wrapped = PigeonMisc.wrapError(t);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.MiscApi.getIsSkipCheckingAppForbiddenWords" + suffixDotChannelName, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              Boolean output = api.getIsSkipCheckingAppForbiddenWords();
              wrapped.add(0, output);
            }
            catch (Throwable t) {
              wrapped = PigeonMisc.wrapError(t);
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
