/*
 * Lets Dart code call an Android-side AiRemovalApi implementation over one named message channel
 * per abstract api method, and carries a 24-field settings record, AppConfig, across that
 * boundary. AiRemovalCodec extends the standard codec so that an AppConfig travels as type tag 129
 * followed by its toList list, and fromList rebuilds it from the same positions. setUp builds each
 * channel with that codec; its handler reads positional arguments from the incoming list, calls
 * the api, and replies with a one-element list holding the result. When a synchronous call throws
 * or a ResultCallback reports an error, the reply is instead the three-element list from
 * wrapError, and methods that take a callback reply only when the api invokes it. setUp with a
 * non-null api installs the handlers, and setUp with null removes them again.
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
import java.util.List;
import java.util.Map;

/**
 * Message classes, codec and channel setup of the AI object removal Flutter module: AiRemovalApi
 * answers the Dart side's calls. Field order in every toList and fromList pair is the wire format.
 */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class PigeonAiRemoval {

  /** Error whose code, message and details are passed to Dart as they are. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public final Object details;

    /**
     * The message is handed to RuntimeException, so getMessage returns it later; wrapError reads
     * code, getMessage and details in that order to build the error reply.
     */
    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /**
   * Always returns three entries. A FlutterError gives its code, message and details. Any other
   * Throwable gives its toString, its simple class name, and its cause plus stack trace as the
   * details.
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    // Capacity three matches the three entries that either branch adds, so an error reply always
    // has length three, which sets it apart from the one-element success replies built in setUp.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      // Index 0 holds the code, index 1 the message and index 2 the details; message and details
      // may be null here.
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For new IllegalStateException("boom") this branch yields "java.lang.IllegalStateException:
      // boom" at index 0, "IllegalStateException" at index 1, and a details string starting
      // "Cause: null, Stacktrace: " at index 2.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // String concatenation prints a missing cause as "null"; Log.getStackTraceString supplies
      // the whole trace text, so this entry can be long.
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /** Marks builder setters whose return value may be ignored. */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class AppConfig {
    /**
     * Every AppConfig field is public, nullable and paired with a setter that stores its argument
     * as given; its position in toList and fromList, here index 0, is what counts on the wire, not
     * its name.
     */
    public @Nullable String pushToken;

    public void setPushToken(@Nullable String setterArg) {
      this.pushToken = setterArg;
    }

    public @Nullable String locale;

    public void setLocale(@Nullable String setterArg) {
      this.locale = setterArg;
    }

    public @Nullable String avatarId;

    public void setAvatarId(@Nullable String setterArg) {
      this.avatarId = setterArg;
    }

    public @Nullable String avatarName;

    public void setAvatarName(@Nullable String setterArg) {
      this.avatarName = setterArg;
    }

    public @Nullable String version;

    public void setVersion(@Nullable String setterArg) {
      this.version = setterArg;
    }

    public @Nullable String platform;

    public void setPlatform(@Nullable String setterArg) {
      this.platform = setterArg;
    }

    public @Nullable String appName;

    public void setAppName(@Nullable String setterArg) {
      this.appName = setterArg;
    }

    public @Nullable String avatarVersion;

    public void setAvatarVersion(@Nullable String setterArg) {
      this.avatarVersion = setterArg;
    }

    public @Nullable String appBuild;

    public void setAppBuild(@Nullable String setterArg) {
      this.appBuild = setterArg;
    }

    public @Nullable String entrySource;

    public void setEntrySource(@Nullable String setterArg) {
      this.entrySource = setterArg;
    }

    public @Nullable String exporter;

    public void setExporter(@Nullable String setterArg) {
      this.exporter = setterArg;
    }

    public @Nullable String avatarType;

    public void setAvatarType(@Nullable String setterArg) {
      this.avatarType = setterArg;
    }

    public @Nullable String model;

    public void setModel(@Nullable String setterArg) {
      this.model = setterArg;
    }

    /**
     * Index 13; fromList casts the decoded value to Long, so the value must decode as a Long or be
     * null.
     */
    public @Nullable Long photoQuality;

    public void setPhotoQuality(@Nullable Long setterArg) {
      this.photoQuality = setterArg;
    }

    public @Nullable String abParams;

    public void setAbParams(@Nullable String setterArg) {
      this.abParams = setterArg;
    }

    public @Nullable String optional;

    public void setOptional(@Nullable String setterArg) {
      this.optional = setterArg;
    }

    /**
     * Index 16, cast to Boolean by fromList; null means unset and stays distinct from false.
     */
    public @Nullable Boolean limited;

    public void setLimited(@Nullable Boolean setterArg) {
      this.limited = setterArg;
    }

    public @Nullable String deeplink;

    public void setDeeplink(@Nullable String setterArg) {
      this.deeplink = setterArg;
    }

    /**
     * Index 18, cast to Double by fromList.
     */
    public @Nullable Double fillRatio;

    public void setFillRatio(@Nullable Double setterArg) {
      this.fillRatio = setterArg;
    }

    public @Nullable Boolean enabled;

    public void setEnabled(@Nullable Boolean setterArg) {
      this.enabled = setterArg;
    }

    public @Nullable String account;

    public void setAccount(@Nullable String setterArg) {
      this.account = setterArg;
    }

    public @Nullable Boolean network;

    public void setNetwork(@Nullable Boolean setterArg) {
      this.network = setterArg;
    }

    /**
     * Index 22; the setter keeps the caller's list reference, so later changes made through that
     * list show in this field.
     */
    public @Nullable List<String> subscriptionIds;

    public void setSubscriptionIds(@Nullable List<String> setterArg) {
      this.subscriptionIds = setterArg;
    }

    /**
     * Index 23 is the last entry, which is why fromList needs a list of at least 24 elements.
     */
    public @Nullable String mode;

    public void setMode(@Nullable String setterArg) {
      this.mode = setterArg;
    }

    /**
     * Mutable holder that mirrors the 24 AppConfig fields; each setter returns this for chaining,
     * and build copies the current values into a new AppConfig without clearing the builder, so
     * the same builder can be reused.
     */
    public static final class Builder {
      private @Nullable String pushToken;

      /**
       * Marked CanIgnoreReturnValue because the returned builder is this same object, so a call
       * statement that drops the result loses nothing.
       */
      @CanIgnoreReturnValue
      public @NonNull Builder setPushToken(@Nullable String setterArg) {
        this.pushToken = setterArg;
        return this;
      }

      private @Nullable String locale;

      @CanIgnoreReturnValue
      public @NonNull Builder setLocale(@Nullable String setterArg) {
        this.locale = setterArg;
        return this;
      }

      private @Nullable String avatarId;

      @CanIgnoreReturnValue
      public @NonNull Builder setAvatarId(@Nullable String setterArg) {
        this.avatarId = setterArg;
        return this;
      }

      private @Nullable String avatarName;

      @CanIgnoreReturnValue
      public @NonNull Builder setAvatarName(@Nullable String setterArg) {
        this.avatarName = setterArg;
        return this;
      }

      private @Nullable String version;

      @CanIgnoreReturnValue
      public @NonNull Builder setVersion(@Nullable String setterArg) {
        this.version = setterArg;
        return this;
      }

      private @Nullable String platform;

      @CanIgnoreReturnValue
      public @NonNull Builder setPlatform(@Nullable String setterArg) {
        this.platform = setterArg;
        return this;
      }

      private @Nullable String appName;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppName(@Nullable String setterArg) {
        this.appName = setterArg;
        return this;
      }

      private @Nullable String avatarVersion;

      @CanIgnoreReturnValue
      public @NonNull Builder setAvatarVersion(@Nullable String setterArg) {
        this.avatarVersion = setterArg;
        return this;
      }

      private @Nullable String appBuild;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppBuild(@Nullable String setterArg) {
        this.appBuild = setterArg;
        return this;
      }

      private @Nullable String entrySource;

      @CanIgnoreReturnValue
      public @NonNull Builder setEntrySource(@Nullable String setterArg) {
        this.entrySource = setterArg;
        return this;
      }

      private @Nullable String exporter;

      @CanIgnoreReturnValue
      public @NonNull Builder setExporter(@Nullable String setterArg) {
        this.exporter = setterArg;
        return this;
      }

      private @Nullable String avatarType;

      @CanIgnoreReturnValue
      public @NonNull Builder setAvatarType(@Nullable String setterArg) {
        this.avatarType = setterArg;
        return this;
      }

      private @Nullable String model;

      @CanIgnoreReturnValue
      public @NonNull Builder setModel(@Nullable String setterArg) {
        this.model = setterArg;
        return this;
      }

      private @Nullable Long photoQuality;

      @CanIgnoreReturnValue
      public @NonNull Builder setPhotoQuality(@Nullable Long setterArg) {
        this.photoQuality = setterArg;
        return this;
      }

      private @Nullable String abParams;

      @CanIgnoreReturnValue
      public @NonNull Builder setAbParams(@Nullable String setterArg) {
        this.abParams = setterArg;
        return this;
      }

      private @Nullable String optional;

      @CanIgnoreReturnValue
      public @NonNull Builder setOptional(@Nullable String setterArg) {
        this.optional = setterArg;
        return this;
      }

      private @Nullable Boolean limited;

      @CanIgnoreReturnValue
      public @NonNull Builder setLimited(@Nullable Boolean setterArg) {
        this.limited = setterArg;
        return this;
      }

      private @Nullable String deeplink;

      @CanIgnoreReturnValue
      public @NonNull Builder setDeeplink(@Nullable String setterArg) {
        this.deeplink = setterArg;
        return this;
      }

      private @Nullable Double fillRatio;

      @CanIgnoreReturnValue
      public @NonNull Builder setFillRatio(@Nullable Double setterArg) {
        this.fillRatio = setterArg;
        return this;
      }

      private @Nullable Boolean enabled;

      @CanIgnoreReturnValue
      public @NonNull Builder setEnabled(@Nullable Boolean setterArg) {
        this.enabled = setterArg;
        return this;
      }

      private @Nullable String account;

      @CanIgnoreReturnValue
      public @NonNull Builder setAccount(@Nullable String setterArg) {
        this.account = setterArg;
        return this;
      }

      private @Nullable Boolean network;

      @CanIgnoreReturnValue
      public @NonNull Builder setNetwork(@Nullable Boolean setterArg) {
        this.network = setterArg;
        return this;
      }

      /**
       * Only the reference is stored; build hands this same list to every AppConfig it creates.
       */
      private @Nullable List<String> subscriptionIds;

      @CanIgnoreReturnValue
      public @NonNull Builder setSubscriptionIds(@Nullable List<String> setterArg) {
        this.subscriptionIds = setterArg;
        return this;
      }

      private @Nullable String mode;

      @CanIgnoreReturnValue
      public @NonNull Builder setMode(@Nullable String setterArg) {
        this.mode = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull AppConfig build() {
        // A fresh AppConfig on every call, so two build calls give separate objects whose scalar
        // fields are independent but whose subscriptionIds refer to one list.
        AppConfig pigeonReturn = new AppConfig();
        // AppConfig setters store their argument as given, so any builder field left unset reaches
        // the result as null.
        pigeonReturn.setPushToken(pushToken);
        pigeonReturn.setLocale(locale);
        pigeonReturn.setAvatarId(avatarId);
        pigeonReturn.setAvatarName(avatarName);
        pigeonReturn.setVersion(version);
        pigeonReturn.setPlatform(platform);
        pigeonReturn.setAppName(appName);
        pigeonReturn.setAvatarVersion(avatarVersion);
        pigeonReturn.setAppBuild(appBuild);
        pigeonReturn.setEntrySource(entrySource);
        pigeonReturn.setExporter(exporter);
        pigeonReturn.setAvatarType(avatarType);
        pigeonReturn.setModel(model);
        pigeonReturn.setPhotoQuality(photoQuality);
        pigeonReturn.setAbParams(abParams);
        pigeonReturn.setOptional(optional);
        pigeonReturn.setLimited(limited);
        pigeonReturn.setDeeplink(deeplink);
        pigeonReturn.setFillRatio(fillRatio);
        pigeonReturn.setEnabled(enabled);
        pigeonReturn.setAccount(account);
        pigeonReturn.setNetwork(network);
        pigeonReturn.setSubscriptionIds(subscriptionIds);
        pigeonReturn.setMode(mode);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // Capacity 24 equals the number of adds below, giving indexes 0 to 23 in declaration order;
      // adding a field means appending it here and reading that same index in fromList.
      ArrayList<Object> toListResult = new ArrayList<Object>(24);
      toListResult.add(pushToken);
      toListResult.add(locale);
      toListResult.add(avatarId);
      toListResult.add(avatarName);
      toListResult.add(version);
      toListResult.add(platform);
      toListResult.add(appName);
      toListResult.add(avatarVersion);
      toListResult.add(appBuild);
      toListResult.add(entrySource);
      toListResult.add(exporter);
      toListResult.add(avatarType);
      toListResult.add(model);
      // Boxed numbers and booleans go in as objects, and a null field still takes its slot, so
      // later indexes never shift when a value is unset.
      toListResult.add(photoQuality);
      toListResult.add(abParams);
      toListResult.add(optional);
      toListResult.add(limited);
      toListResult.add(deeplink);
      toListResult.add(fillRatio);
      toListResult.add(enabled);
      toListResult.add(account);
      toListResult.add(network);
      // The list is added as one element; the codec writes it as a list nested inside this one.
      toListResult.add(subscriptionIds);
      toListResult.add(mode);
      return toListResult;
    }

    /**
     * Reads indexes 0 to 23 in the toList order; a shorter list throws IndexOutOfBoundsException
     * at the first missing index, entries past 23 are ignored, a null entry stays null, and an
     * entry of the wrong type throws ClassCastException at its cast.
     */
    static @NonNull AppConfig fromList(@NonNull ArrayList<Object> list) {
      AppConfig pigeonResult = new AppConfig();
      Object pushToken = list.get(0);
      pigeonResult.setPushToken((String) pushToken);
      Object locale = list.get(1);
      pigeonResult.setLocale((String) locale);
      Object avatarId = list.get(2);
      pigeonResult.setAvatarId((String) avatarId);
      Object avatarName = list.get(3);
      pigeonResult.setAvatarName((String) avatarName);
      Object version = list.get(4);
      pigeonResult.setVersion((String) version);
      Object platform = list.get(5);
      pigeonResult.setPlatform((String) platform);
      Object appName = list.get(6);
      pigeonResult.setAppName((String) appName);
      Object avatarVersion = list.get(7);
      pigeonResult.setAvatarVersion((String) avatarVersion);
      Object appBuild = list.get(8);
      pigeonResult.setAppBuild((String) appBuild);
      Object entrySource = list.get(9);
      pigeonResult.setEntrySource((String) entrySource);
      Object exporter = list.get(10);
      pigeonResult.setExporter((String) exporter);
      Object avatarType = list.get(11);
      pigeonResult.setAvatarType((String) avatarType);
      Object model = list.get(12);
      pigeonResult.setModel((String) model);
      Object photoQuality = list.get(13);
      // Index 13 must decode as a Long; any other number class fails this cast.
      pigeonResult.setPhotoQuality((Long) photoQuality);
      Object abParams = list.get(14);
      pigeonResult.setAbParams((String) abParams);
      Object optional = list.get(15);
      pigeonResult.setOptional((String) optional);
      Object limited = list.get(16);
      pigeonResult.setLimited((Boolean) limited);
      Object deeplink = list.get(17);
      pigeonResult.setDeeplink((String) deeplink);
      Object fillRatio = list.get(18);
      // Index 18 must decode as a Double for this cast to succeed.
      pigeonResult.setFillRatio((Double) fillRatio);
      Object enabled = list.get(19);
      pigeonResult.setEnabled((Boolean) enabled);
      Object account = list.get(20);
      pigeonResult.setAccount((String) account);
      Object network = list.get(21);
      pigeonResult.setNetwork((Boolean) network);
      Object subscriptionIds = list.get(22);
      // Unchecked cast: only the outer object is checked as a List here, and each element is
      // checked as a String only when it is later read.
      pigeonResult.setSubscriptionIds((List<String>) subscriptionIds);
      Object mode = list.get(23);
      pigeonResult.setMode((String) mode);
      return pigeonResult;
    }
  }

  /**
   * Adds type tags 129 for the message classes on top of the standard codec; a tag written in
   * writeValue is read back by the same case in readValueOfType.
   */
  public static class AiRemovalCodec extends StandardMessageCodec {
    /**
     * One shared instance, reached through getCodec for every channel; the private constructor
     * keeps it the only one.
     */
    public static final AiRemovalCodec INSTANCE = new AiRemovalCodec();

    private AiRemovalCodec() {}

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // Called by the standard codec's reader with the tag byte already consumed; only tag 129 is
      // handled here.
      switch (type) {
        // 129 does not fit a signed byte, so the label is (byte) 129, which equals -127 and
        // matches the low eight bits that stream.write(129) emits.
        case (byte) 129:
          // The tag is followed by the toList list, so readValue decodes that list and fromList
          // rebuilds the AppConfig from its positions.
          return AppConfig.fromList((ArrayList<Object>) readValue(buffer));
        default:
          // Every other tag goes to the standard codec unchanged.
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      // AppConfig is tested first; any other value, including lists, maps and null, takes the
      // standard path.
      if (value instanceof AppConfig) {
        // The tag has to precede the body, since readValueOfType receives the tag and then reads
        // the next value as the list.
        stream.write(129);
        // The list is not an AppConfig, so this call reaches super.writeValue and is encoded as an
        // ordinary list, which the reading side returns as the ArrayList that fromList expects.
        writeValue(stream, ((AppConfig) value).toList());
      } else
      {
        super.writeValue(stream, value);
      }
    }
  }

  /** Asynchronous non-null return; the handler calls onSuccess exactly once. */
  public interface SuccessCallback<T> {
    /**
     * Used where the api method has no error path: the handler replies only from onSuccess, with
     * the result as the single element.
     */
    void onSuccess(@NonNull T result);
  }

  /** Asynchronous nullable return; the handler calls onSuccess or onError exactly once. */
  public interface ResultCallback<T> {
    /**
     * Replies with the result, which may be null, as the single element of the list.
     */
    void onSuccess(@Nullable T result);

    /**
     * Sends wrapError's three entries instead of a result, so a FlutterError passed here keeps its
     * own code and details.
     */
    void onError(@NonNull Throwable error);
  }

  /** Asynchronous void return; the handler calls onSuccess exactly once. */
  public interface VoidReply {
    /**
     * Once called, it replies with a list holding a single null.
     */
    void onSuccess();
  }

  /** Handler of messages from Flutter. */
  public interface AiRemovalApi {

    /**
     * Synchronous: the value returned here becomes element 0 of the reply and is encoded by
     * AiRemovalCodec under tag 129.
     */
    @NonNull
    AppConfig getAppConfig();

    @NonNull
    String getImagePath();

    @NonNull
    String getModelPath();

    /**
     * The four Boolean queries each answer their own channel with a boxed Boolean as element 0.
     */
    @NonNull
    Boolean isPremiumOnly();

    @NonNull
    Boolean isUiAvailable();

    @NonNull
    Boolean isLocked();

    @NonNull
    Boolean requiresPurchase();

    /**
     * cancel, clearSession, onPause and onResume take no arguments; each handler replies with a
     * list holding one null after the call returns.
     */
    void cancel();

    void clearSession();

    void onPause();

    void onResume();

    /**
     * Arguments arrive as a positional list: key at index 0 and params at index 1, the map passed
     * on as decoded.
     */
    void logEvent(@NonNull String key, @NonNull Map<String, Object> params);

    /**
     * The five arguments are read from indexes 0 to 4 in this parameter order, and the three
     * numbers must decode as Long.
     */
    void onRequestResult(@NonNull String request, @NonNull Long requestDate, @NonNull Long finishDate, @NonNull Long statusCode, @NonNull String response);

    /**
     * The only map parameter here marked nullable; a null element at index 0 reaches the api as
     * null.
     */
    void reportFeatureEvent(@Nullable Map<String, Object> dic);

    void saveAiResult(@NonNull String key, @NonNull Map<String, Object> params);

    void sendFeatureEvent(@NonNull String key, @NonNull Map<String, Object> params);

    void setAiRemovalAllowed(@NonNull Boolean allowed);

    void setParams(@NonNull Map<String, Object> params);

    /**
     * isSubscribed comes from index 0, and productId at index 1 may arrive as null.
     */
    void setSubscribedState(@NonNull Boolean isSubscribed, @Nullable String productId);

    void notifyImageReady(@NonNull String imagePath);

    /**
     * Asynchronous: the handler sends no reply until the api calls callback.onSuccess, which
     * replies with a single null element.
     */
    void consumeTrial(@NonNull String category, @NonNull String function, @NonNull VoidReply callback);

    /**
     * The count handed to onSuccess becomes element 0 of the reply; getFreeExportCount works the
     * same way.
     */
    void getCreditCount(@NonNull String category, @NonNull String function, @NonNull SuccessCallback<Long> callback);

    void getFreeExportCount(@NonNull String category, @NonNull String function, @NonNull SuccessCallback<Long> callback);

    /**
     * The map handed to onSuccess is sent whole as element 0; getUsageCountsByCategory does the
     * same with only a category argument.
     */
    void getUsageCounts(@NonNull String category, @NonNull String function, @NonNull SuccessCallback<Map<String, Long>> callback);

    void getUsageCountsByCategory(@NonNull String category, @NonNull SuccessCallback<Map<String, Long>> callback);

    /**
     * No arguments; the callback alone carries the reply, as with getTrialExhausted.
     */
    void getSubscriptionTier(@NonNull SuccessCallback<String> callback);

    void getTrialExhausted(@NonNull SuccessCallback<Boolean> callback);

    /**
     * ResultCallback allows a null result and an error reply through onError; getSessionKey and
     * getSubscriptionId share this shape.
     */
    void getProductInfo(@NonNull Boolean forceRefresh, @NonNull ResultCallback<String> callback);

    void getSessionKey(@NonNull ResultCallback<String> callback);

    void getSubscriptionId(@NonNull Boolean forceRefresh, @NonNull ResultCallback<String> callback);

    /** The codec used by AiRemovalApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Every channel in setUp uses this codec, so AppConfig values sent back are tagged 129.
      return AiRemovalCodec.INSTANCE;
    }

    /** Sets up an instance of `AiRemovalApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AiRemovalApi api) {
      // Passes an empty suffix, which keeps the base channel names.
      setUp(binaryMessenger, "", api);
    }

    /**
     * Builds each channel name as the fixed prefix, the method name and the suffix; with suffix
     * "second", getAppConfig listens on
     * "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getAppConfig.second". Every block tests
     * the same api reference, so one call either installs all handlers or clears all of them.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable AiRemovalApi api) {
      // An empty suffix leaves the channel names unchanged; any other is appended after a dot.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // A new channel object per block; the handler attached to it answers incoming messages,
        // and the local variable itself is not kept after the block.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getAppConfig" + messageChannelSuffix, getCodec());
        // A null api clears the handler on every channel, which unregisters this API.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // A fresh list per message, so replies to different calls share no state.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // A synchronous call replies once: [result] (null for void), or the
                // three-element error list when it throws.
                try {
                  // Any Throwable from the api, runtime exceptions and errors alike, is caught
                  // below and sent back rather than leaving the handler.
                  AppConfig output = api.getAppConfig();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  // Replaces the list wholesale, so an error reply has three entries and no result
                  // slot.
                  wrapped = wrapError(exception);
                }
                // Both the success path and the catch path reach this line, so each message here
                // gets exactly one reply.
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Same shape as getAppConfig, with a String result; the incoming message is not read.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getImagePath" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  String output = api.getImagePath();
                  // add(0, ...) on the empty list acts as a plain add, so the string becomes
                  // element 0.
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // getModelPath follows the getImagePath pattern with a String result.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getModelPath" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  String output = api.getModelPath();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // isPremiumOnly, isUiAvailable, isLocked and requiresPurchase each send their Boolean as
        // element 0; a throw still yields the three-entry error list.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.isPremiumOnly" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isPremiumOnly();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.isUiAvailable" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isUiAvailable();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.isLocked" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isLocked();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.requiresPurchase" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.requiresPurchase();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Void calls such as cancel still reply, with a list holding one null.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.cancel" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.cancel();
                  // The null placeholder keeps a successful void reply at length one.
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.clearSession" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.clearSession();
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // onPause forwards with no arguments and replies with one null once the api returns.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.onPause" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.onPause();
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.onResume" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.onResume();
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // logEvent is the first handler in this sequence that reads arguments from the message.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.logEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The message is cast to a positional ArrayList whose index order matches the api
                // parameter order.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // The map is cast without checking its key or value types; values keep whatever
                // types the codec decoded.
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  api.logEvent(keyArg, paramsArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Five positional arguments are unpacked before the call.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.onRequestResult" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String requestArg = (String) args.get(0);
                // requestDate, finishDate and statusCode are cast to Long from indexes 1 to 3.
                Long requestDateArg = (Long) args.get(1);
                Long finishDateArg = (Long) args.get(2);
                Long statusCodeArg = (Long) args.get(3);
                // response is the last argument, at index 4.
                String responseArg = (String) args.get(4);
                try {
                  api.onRequestResult(requestArg, requestDateArg, finishDateArg, statusCodeArg, responseArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.reportFeatureEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // dic may be null and is passed through as is.
                Map<String, Object> dicArg = (Map<String, Object>) args.get(0);
                try {
                  api.reportFeatureEvent(dicArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // saveAiResult reads key at index 0 and params at index 1, the same layout as logEvent.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.saveAiResult" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  api.saveAiResult(keyArg, paramsArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // sendFeatureEvent repeats that key and params layout.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.sendFeatureEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  api.sendFeatureEvent(keyArg, paramsArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.setAiRemovalAllowed" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // setAiRemovalAllowed reads a single Boolean at index 0.
                Boolean allowedArg = (Boolean) args.get(0);
                try {
                  api.setAiRemovalAllowed(allowedArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.setParams" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // setParams gets the whole map at index 0 as its only argument.
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(0);
                try {
                  api.setParams(paramsArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.setSubscribedState" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Boolean isSubscribedArg = (Boolean) args.get(0);
                // productId may be null at index 1 and is passed on unchanged.
                String productIdArg = (String) args.get(1);
                try {
                  api.setSubscribedState(isSubscribedArg, productIdArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.notifyImageReady" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // imagePath at index 0 is passed on as given.
                String imagePathArg = (String) args.get(0);
                try {
                  api.notifyImageReady(imagePathArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // From here on the handlers are asynchronous: they return before replying, and the reply
        // comes from a callback object.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.consumeTrial" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // wrapped is captured by the callback below, so it stays effectively final and is
                // filled only when the callback fires.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // The callback closes over wrapped and reply, so it can answer this message after
                // the handler has returned.
                VoidReply resultCallback =
                    new VoidReply() {
                      public void onSuccess() {
                        // A VoidReply success reply is a list holding one null, the same as a
                        // synchronous void call.
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }
                    };
                // The handler returns right after this call; until the api calls onSuccess, no
                // reply is sent for this message.
                api.consumeTrial(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getCreditCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // SuccessCallback of Long: the count passed to onSuccess is sent as element 0.
                SuccessCallback<Long> resultCallback =
                    new SuccessCallback<Long>() {
                      public void onSuccess(Long result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                    };
                api.getCreditCount(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getFreeExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // getFreeExportCount takes the same category and function pair as getCreditCount,
                // at indexes 0 and 1.
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                SuccessCallback<Long> resultCallback =
                    new SuccessCallback<Long>() {
                      public void onSuccess(Long result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                    };
                api.getFreeExportCount(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getUsageCounts" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // The map of counts is sent as a single element of the reply.
                SuccessCallback<Map<String, Long>> resultCallback =
                    new SuccessCallback<Map<String, Long>>() {
                      public void onSuccess(Map<String, Long> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                    };
                api.getUsageCounts(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getUsageCountsByCategory" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Only category is read, at index 0.
                String categoryArg = (String) args.get(0);
                SuccessCallback<Map<String, Long>> resultCallback =
                    new SuccessCallback<Map<String, Long>>() {
                      public void onSuccess(Map<String, Long> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                    };
                api.getUsageCountsByCategory(categoryArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getSubscriptionTier" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // No arguments are read; the message is ignored and only the callback matters.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                SuccessCallback<String> resultCallback =
                    new SuccessCallback<String>() {
                      public void onSuccess(String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                    };
                api.getSubscriptionTier(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getTrialExhausted" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // SuccessCallback of Boolean gives a single Boolean element.
                SuccessCallback<Boolean> resultCallback =
                    new SuccessCallback<Boolean>() {
                      public void onSuccess(Boolean result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                    };
                api.getTrialExhausted(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getProductInfo" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // forceRefresh at index 0 is passed on to the api as decoded.
                Boolean forceRefreshArg = (Boolean) args.get(0);
                // ResultCallback adds an error path: onSuccess replies through wrapped, onError
                // through a separate list from wrapError.
                ResultCallback<String> resultCallback =
                    new ResultCallback<String>() {
                      public void onSuccess(String result) {
                        // A null result is allowed and is sent as a list holding one null.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        // A new list is built rather than reusing wrapped, so the error reply has
                        // exactly three entries.
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                api.getProductInfo(forceRefreshArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getSessionKey" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // getSessionKey has the same callback shape as getProductInfo but reads no
                // arguments.
                ResultCallback<String> resultCallback =
                    new ResultCallback<String>() {
                      public void onSuccess(String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                api.getSessionKey(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi.getSubscriptionId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // forceRefresh at index 0, as in getProductInfo.
                Boolean forceRefreshArg = (Boolean) args.get(0);
                ResultCallback<String> resultCallback =
                    new ResultCallback<String>() {
                      public void onSuccess(String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        // A FlutterError passed to onError keeps its own code, message and details
                        // in this reply.
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                api.getSubscriptionId(forceRefreshArg, resultCallback);
              });
        } else {
          // With a null api this last block, like every earlier one, clears its channel's handler.
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
