package com.torletro.youcammakeup.flutter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.channel.a_2;
import app.channel.b_2;
import app.channel.g_2;
import app.channel.o_2;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Generated class from Pigeon that represents Flutter messages that can be called from Java.*/
public class PigeonMisc {
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    // The error reply always has three elements. A FlutterError supplies its own code, message and
    // details.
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


  public static class FlutterError extends RuntimeException {
  
    /** The error code. */
    public String code;
  
    /** The error details. Must be a datatype supported by the api codec. */
    public Object details;

  }

  /**
   * Declares no custom tags. Both replies are a String or a Boolean, so all encoding is left to
   * the superclass.
   */
  public static class MiscCodec extends o_2 {
  public static final MiscCodec INSTANCE = new MiscCodec();


    @Override
    public Object g(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        default:        return super.g(type, buffer);
      }
    }
  @Override
    public void p(@NonNull ByteArrayOutputStream stream, Object value)   {
      {super.p(stream, value);}
  }
  }

  /** 
   * Generated interface from Pigeon that represents a handler of messages from Flutter.
   */
  public interface MiscCallbackApi {

    @Nullable
    String getJsonStringOfForbiddenWords();

    @NonNull
    Boolean getIsSkipCheckingAppForbiddenWords();

    /** The codec used by MiscCallbackApi. */
    static @NonNull g_2<Object> getCodec() {
      return MiscCodec.INSTANCE;
    }
    /** 
     * Sets up an instance of `MiscCallbackApi` to handle messages from the
     * `binaryMessenger`.
     */
    static void setUp(@NonNull b_2 binaryMessenger, @Nullable MiscCallbackApi api) {
      setUpWithSuffix(binaryMessenger, "", api);
    }
    static void setUpWithSuffix(@NonNull b_2 binaryMessenger, @NonNull String suffixDotChannelName, @Nullable MiscCallbackApi api) {
      // An empty suffix means the base names. The suffix "x" gives
      // ...MiscApi.getJsonStringOfForbiddenWords.x.
      suffixDotChannelName = suffixDotChannelName.isEmpty() ? "" : "." + suffixDotChannelName;
      {
        a_2<Object> channel =
            new a_2<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.MiscApi.getJsonStringOfForbiddenWords" + suffixDotChannelName, getCodec());
        if (api != null) {
          channel.e((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              String output = api.getJsonStringOfForbiddenWords();
              // A null result is still sent as a one-element list holding null, the same shape as
              // a void reply.
              wrapped.add(0, output);
            }
            catch (Throwable t) {
              wrapped = PigeonMisc.wrapError(t);
            }
            reply.a(wrapped);
          });
        } else {
          channel.e(null);
        }
      }
      {
        a_2<Object> channel =
            new a_2<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.MiscApi.getIsSkipCheckingAppForbiddenWords" + suffixDotChannelName, getCodec());
        if (api != null) {
          channel.e((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              // The reply has the same shape as the other call: one element on success, three from
              // wrapError on failure.
              Boolean output = api.getIsSkipCheckingAppForbiddenWords();
              wrapped.add(0, output);
            }
            catch (Throwable t) {
              wrapped = PigeonMisc.wrapError(t);
            }
            reply.a(wrapped);
          });
        } else {
          channel.e(null);
        }
      }
    }
  }
}
