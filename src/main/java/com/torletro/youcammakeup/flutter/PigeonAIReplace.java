/*
 * Carries the AI replace module's calls from Flutter to the host over 37 named message channels.
 * AIReplaceApi.setUp opens one channel per method, named after the method plus an optional suffix,
 * and gives each a handler, or clears each handler when the api is null. Every channel uses
 * AIReplaceCodec. It writes AppConfig as tag 129 followed by its 23-element field list and reads
 * it back through AppConfig.fromList. Each handler unpacks the argument list by position, calls
 * the api, and replies with a list. The first 20 methods answer at once. The other 17 answer later
 * through ResultCallback, NullableResultCallback or VoidCallback, and every failure comes back as
 * wrapError's three-element list.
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
 * Message classes, codec and channel setup of the AI replace Flutter module: AIReplaceApi answers the
 * Dart side's calls. Field order in every toList and fromList pair is the wire format.
 */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class PigeonAIReplace {

  /** Error whose code, message and details are passed to Dart as they are. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public final Object details;

    /**
     * The message goes to RuntimeException, so getMessage returns it, and wrapError sends it as
     * the second element of the error list. Code and details are kept only in the final fields.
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
    // The capacity of three matches the fixed error layout that both branches fill: code, message,
    // details.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // A FlutterError keeps the values the host chose. Any other throwable is described from its
    // class and stack trace.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For new IllegalStateException("bad") the three entries are
      // "java.lang.IllegalStateException: bad", "IllegalStateException", and a "Cause: null,
      // Stacktrace: ..." string.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // Log.getStackTraceString renders the full trace as one string. The cause is concatenated as
      // text, so a null cause prints as "null".
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    // A fresh list is returned on each call, so a handler can pass it straight to reply without
    // sharing it.
    return errorList;
  }

  /** Marks builder setters whose return value may be ignored. */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class AppConfig {
    /**
     * All 23 fields are public and nullable. A new AppConfig has every value null until a setter,
     * the builder or fromList fills it.
     */
    public @Nullable String apnsToken;

    /**
     * The setters are plain assignments with no null or range check, so AppConfig accepts any
     * combination of values.
     */
    public void setApnsToken(@Nullable String setterArg) {
      this.apnsToken = setterArg;
    }

    public @Nullable String app;

    public void setApp(@Nullable String setterArg) {
      this.app = setterArg;
    }

    /**
     * Boxed Boolean, so three states travel: true, false, or null when unset.
     */
    public @Nullable Boolean isBeta;

    public void setIsBeta(@Nullable Boolean setterArg) {
      this.isBeta = setterArg;
    }

    public @Nullable String apiUrl;

    public void setApiUrl(@Nullable String setterArg) {
      this.apiUrl = setterArg;
    }

    public @Nullable String yceApiUrl;

    public void setYceApiUrl(@Nullable String setterArg) {
      this.yceApiUrl = setterArg;
    }

    public @Nullable String umaId;

    public void setUmaId(@Nullable String setterArg) {
      this.umaId = setterArg;
    }

    public @Nullable String versionType;

    public void setVersionType(@Nullable String setterArg) {
      this.versionType = setterArg;
    }

    public @Nullable String product;

    public void setProduct(@Nullable String setterArg) {
      this.product = setterArg;
    }

    public @Nullable String sessionId;

    public void setSessionId(@Nullable String setterArg) {
      this.sessionId = setterArg;
    }

    public @Nullable String privacyUrl;

    public void setPrivacyUrl(@Nullable String setterArg) {
      this.privacyUrl = setterArg;
    }

    public @Nullable String bundleId;

    public void setBundleId(@Nullable String setterArg) {
      this.bundleId = setterArg;
    }

    public @Nullable String tosUrl;

    public void setTosUrl(@Nullable String setterArg) {
      this.tosUrl = setterArg;
    }

    /**
     * Boxed like the other flags. toList places it at index 12.
     */
    public @Nullable Boolean enableStoreKit2;

    public void setEnableStoreKit2(@Nullable Boolean setterArg) {
      this.enableStoreKit2 = setterArg;
    }

    public @Nullable String referrer;

    public void setReferrer(@Nullable String setterArg) {
      this.referrer = setterArg;
    }

    public @Nullable String subscriptionId;

    public void setSubscriptionId(@Nullable String setterArg) {
      this.subscriptionId = setterArg;
    }

    /**
     * Kept as Long. fromList casts index 15 to Long, so the decoded element has to be a Long or
     * null.
     */
    public @Nullable Long maxImageSize;

    public void setMaxImageSize(@Nullable Long setterArg) {
      this.maxImageSize = setterArg;
    }

    public @Nullable Boolean useTestServer;

    public void setUseTestServer(@Nullable Boolean setterArg) {
      this.useTestServer = setterArg;
    }

    public @Nullable String appVersion;

    public void setAppVersion(@Nullable String setterArg) {
      this.appVersion = setterArg;
    }

    /**
     * Kept as Double. fromList casts index 18 to Double.
     */
    public @Nullable Double discountRate;

    public void setDiscountRate(@Nullable Double setterArg) {
      this.discountRate = setterArg;
    }

    public @Nullable String entrySource;

    public void setEntrySource(@Nullable String setterArg) {
      this.entrySource = setterArg;
    }

    /**
     * The setter stores the list reference it is given. Later changes to that list are visible
     * through this field and go out in the next toList.
     */
    public @Nullable List<String> iCloudIds;

    /**
     * The stored list becomes index 20 of the wire list, and the codec encodes its elements.
     */
    public void setICloudIds(@Nullable List<String> setterArg) {
      this.iCloudIds = setterArg;
    }

    public @Nullable String photoSavePath;

    public void setPhotoSavePath(@Nullable String setterArg) {
      this.photoSavePath = setterArg;
    }

    public @Nullable String purchasePageABGroup;

    public void setPurchasePageABGroup(@Nullable String setterArg) {
      this.purchasePageABGroup = setterArg;
    }

    /**
     * Mirrors AppConfig's 23 fields privately. Setters return this so calls chain, as in new
     * AppConfigBuilder().setApp(a).setIsBeta(true).build().
     */
    public static final class AppConfigBuilder {
      /**
       * Builder fields start null. Any value not set before build stays null in the result.
       */
      private @Nullable String apnsToken;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setApnsToken(@Nullable String setterArg) {
        // Setting the same field twice keeps only the last value.
        this.apnsToken = setterArg;
        return this;
      }

      private @Nullable String app;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setApp(@Nullable String setterArg) {
        this.app = setterArg;
        return this;
      }

      private @Nullable Boolean isBeta;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setIsBeta(@Nullable Boolean setterArg) {
        this.isBeta = setterArg;
        return this;
      }

      private @Nullable String apiUrl;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setApiUrl(@Nullable String setterArg) {
        this.apiUrl = setterArg;
        return this;
      }

      private @Nullable String yceApiUrl;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setYceApiUrl(@Nullable String setterArg) {
        this.yceApiUrl = setterArg;
        return this;
      }

      private @Nullable String umaId;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setUmaId(@Nullable String setterArg) {
        this.umaId = setterArg;
        return this;
      }

      private @Nullable String versionType;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setVersionType(@Nullable String setterArg) {
        this.versionType = setterArg;
        return this;
      }

      private @Nullable String product;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setProduct(@Nullable String setterArg) {
        this.product = setterArg;
        return this;
      }

      private @Nullable String sessionId;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setSessionId(@Nullable String setterArg) {
        this.sessionId = setterArg;
        return this;
      }

      private @Nullable String privacyUrl;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setPrivacyUrl(@Nullable String setterArg) {
        this.privacyUrl = setterArg;
        return this;
      }

      private @Nullable String bundleId;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setBundleId(@Nullable String setterArg) {
        this.bundleId = setterArg;
        return this;
      }

      private @Nullable String tosUrl;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setTosUrl(@Nullable String setterArg) {
        this.tosUrl = setterArg;
        return this;
      }

      private @Nullable Boolean enableStoreKit2;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setEnableStoreKit2(@Nullable Boolean setterArg) {
        this.enableStoreKit2 = setterArg;
        return this;
      }

      private @Nullable String referrer;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setReferrer(@Nullable String setterArg) {
        this.referrer = setterArg;
        return this;
      }

      private @Nullable String subscriptionId;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setSubscriptionId(@Nullable String setterArg) {
        this.subscriptionId = setterArg;
        return this;
      }

      /**
       * Boxed Long, copied into AppConfig.maxImageSize by build.
       */
      private @Nullable Long maxImageSize;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setMaxImageSize(@Nullable Long setterArg) {
        this.maxImageSize = setterArg;
        return this;
      }

      private @Nullable Boolean useTestServer;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setUseTestServer(@Nullable Boolean setterArg) {
        this.useTestServer = setterArg;
        return this;
      }

      private @Nullable String appVersion;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setAppVersion(@Nullable String setterArg) {
        this.appVersion = setterArg;
        return this;
      }

      private @Nullable Double discountRate;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setDiscountRate(@Nullable Double setterArg) {
        this.discountRate = setterArg;
        return this;
      }

      private @Nullable String entrySource;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setEntrySource(@Nullable String setterArg) {
        this.entrySource = setterArg;
        return this;
      }

      /**
       * build hands this same list reference to AppConfig, so the builder and the built object
       * share one list instance.
       */
      private @Nullable List<String> iCloudIds;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setICloudIds(@Nullable List<String> setterArg) {
        this.iCloudIds = setterArg;
        return this;
      }

      private @Nullable String photoSavePath;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setPhotoSavePath(@Nullable String setterArg) {
        this.photoSavePath = setterArg;
        return this;
      }

      private @Nullable String purchasePageABGroup;

      @CanIgnoreReturnValue
      public @NonNull AppConfigBuilder setPurchasePageABGroup(@Nullable String setterArg) {
        this.purchasePageABGroup = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull AppConfig build() {
        // Each build call makes a new AppConfig, so one builder can produce several objects. Only
        // reference values such as iCloudIds are shared between them.
        AppConfig pigeonReturn = new AppConfig();
        // Fields are copied in the same order as toList, which keeps the copy easy to compare with
        // the wire layout.
        pigeonReturn.setApnsToken(apnsToken);
        pigeonReturn.setApp(app);
        pigeonReturn.setIsBeta(isBeta);
        pigeonReturn.setApiUrl(apiUrl);
        pigeonReturn.setYceApiUrl(yceApiUrl);
        pigeonReturn.setUmaId(umaId);
        pigeonReturn.setVersionType(versionType);
        pigeonReturn.setProduct(product);
        pigeonReturn.setSessionId(sessionId);
        pigeonReturn.setPrivacyUrl(privacyUrl);
        pigeonReturn.setBundleId(bundleId);
        pigeonReturn.setTosUrl(tosUrl);
        pigeonReturn.setEnableStoreKit2(enableStoreKit2);
        pigeonReturn.setReferrer(referrer);
        pigeonReturn.setSubscriptionId(subscriptionId);
        pigeonReturn.setMaxImageSize(maxImageSize);
        pigeonReturn.setUseTestServer(useTestServer);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setDiscountRate(discountRate);
        pigeonReturn.setEntrySource(entrySource);
        pigeonReturn.setICloudIds(iCloudIds);
        pigeonReturn.setPhotoSavePath(photoSavePath);
        pigeonReturn.setPurchasePageABGroup(purchasePageABGroup);
        // The builder is left unchanged, so later setter calls on it don't touch this result.
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // Capacity 23, one slot per field. Null fields are still added, so every index keeps its
      // position.
      ArrayList<Object> toListResult = new ArrayList<Object>(23);
      // Index 0. A field added later has to go at the same index here, in fromList and on the Dart
      // side, or every later field shifts.
      toListResult.add(apnsToken);
      toListResult.add(app);
      toListResult.add(isBeta);
      toListResult.add(apiUrl);
      toListResult.add(yceApiUrl);
      toListResult.add(umaId);
      toListResult.add(versionType);
      toListResult.add(product);
      toListResult.add(sessionId);
      toListResult.add(privacyUrl);
      toListResult.add(bundleId);
      toListResult.add(tosUrl);
      // Index 12, between tosUrl at 11 and referrer at 13.
      toListResult.add(enableStoreKit2);
      toListResult.add(referrer);
      toListResult.add(subscriptionId);
      // Index 15. fromList reads it back with list.get(15).
      toListResult.add(maxImageSize);
      toListResult.add(useTestServer);
      toListResult.add(appVersion);
      toListResult.add(discountRate);
      toListResult.add(entrySource);
      // Index 20. The list itself is nested inside this list, and the codec writes it as one
      // element.
      toListResult.add(iCloudIds);
      toListResult.add(photoSavePath);
      // Index 22, the last slot, so a full list has size 23.
      toListResult.add(purchasePageABGroup);
      // Returns a new list that the codec writes after tag 129.
      return toListResult;
    }

    /**
     * Reads elements 0 to 22 by position. A list shorter than 23 throws IndexOutOfBoundsException,
     * and an element of the wrong type throws ClassCastException.
     */
    static @NonNull AppConfig fromList(@NonNull ArrayList<Object> list) {
      // Fills a new AppConfig through its setters, so a null element leaves that field null.
      AppConfig pigeonResult = new AppConfig();
      // Index 0 pairs with the first add in toList.
      Object apnsToken = list.get(0);
      pigeonResult.setApnsToken((String) apnsToken);
      Object app = list.get(1);
      pigeonResult.setApp((String) app);
      Object isBeta = list.get(2);
      pigeonResult.setIsBeta((Boolean) isBeta);
      Object apiUrl = list.get(3);
      pigeonResult.setApiUrl((String) apiUrl);
      Object yceApiUrl = list.get(4);
      pigeonResult.setYceApiUrl((String) yceApiUrl);
      Object umaId = list.get(5);
      pigeonResult.setUmaId((String) umaId);
      Object versionType = list.get(6);
      pigeonResult.setVersionType((String) versionType);
      Object product = list.get(7);
      pigeonResult.setProduct((String) product);
      Object sessionId = list.get(8);
      pigeonResult.setSessionId((String) sessionId);
      Object privacyUrl = list.get(9);
      pigeonResult.setPrivacyUrl((String) privacyUrl);
      Object bundleId = list.get(10);
      pigeonResult.setBundleId((String) bundleId);
      Object tosUrl = list.get(11);
      pigeonResult.setTosUrl((String) tosUrl);
      Object enableStoreKit2 = list.get(12);
      pigeonResult.setEnableStoreKit2((Boolean) enableStoreKit2);
      Object referrer = list.get(13);
      pigeonResult.setReferrer((String) referrer);
      Object subscriptionId = list.get(14);
      pigeonResult.setSubscriptionId((String) subscriptionId);
      Object maxImageSize = list.get(15);
      // Cast to Long here. An element of another numeric class would throw ClassCastException
      // rather than be converted.
      pigeonResult.setMaxImageSize((Long) maxImageSize);
      Object useTestServer = list.get(16);
      pigeonResult.setUseTestServer((Boolean) useTestServer);
      Object appVersion = list.get(17);
      pigeonResult.setAppVersion((String) appVersion);
      Object discountRate = list.get(18);
      // Cast to Double, pairing with index 18 in toList.
      pigeonResult.setDiscountRate((Double) discountRate);
      Object entrySource = list.get(19);
      pigeonResult.setEntrySource((String) entrySource);
      Object iCloudIds = list.get(20);
      // An unchecked cast. The element types of the list are not checked here, only that the
      // object is a List.
      pigeonResult.setICloudIds((List<String>) iCloudIds);
      Object photoSavePath = list.get(21);
      pigeonResult.setPhotoSavePath((String) photoSavePath);
      Object purchasePageABGroup = list.get(22);
      // Index 22 closes the list, and the object is returned with all 23 fields read.
      pigeonResult.setPurchasePageABGroup((String) purchasePageABGroup);
      return pigeonResult;
    }
  }

  /**
   * Adds type tags 129 for the message classes on top of the standard codec; a tag written in
   * writeValue is read back by the same case in readValueOfType.
   */
  public static class AIReplaceCodec extends StandardMessageCodec {
    /**
     * One shared instance. getCodec returns it for all 37 channels.
     */
    public static final AIReplaceCodec INSTANCE = new AIReplaceCodec();

    /**
     * Private, so INSTANCE is the only AIReplaceCodec.
     */
    private AIReplaceCodec() {}

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // The tag arrives as a signed byte. 129 is 0x81, which Java holds as -127, so the case is
      // written as (byte) 129 to match it.
      switch (type) {
        case (byte) 129:
          // The value after the tag is read as a list and turned back into an AppConfig by
          // position.
          return AppConfig.fromList((ArrayList<Object>) readValue(buffer));
        default:
          // Every other tag is left to the standard codec.
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      // Only AppConfig gets the custom tag. Strings, numbers, maps, lists and byte arrays go to
      // the superclass.
      if (value instanceof AppConfig) {
        // ByteArrayOutputStream.write keeps the low eight bits, so 129 goes out as the single byte
        // 0x81.
        stream.write(129);
        // This recursive call sees an ArrayList, not an AppConfig, so the field list is written by
        // the superclass right after the tag.
        writeValue(stream, ((AppConfig) value).toList());
      } else
      {
        // A value the superclass can't encode fails inside super.writeValue.
        super.writeValue(stream, value);
      }
    }
  }

  /** Asynchronous non-null return; the handler calls onSuccess or onError exactly once. */
  public interface ResultCallback<T> {
    /**
     * Its result goes into element 0 of the reply. The annotation asks for non-null, but the
     * handlers pass along whatever they get.
     */
    void onSuccess(@NonNull T result);

    /**
     * The error is turned into wrapError's three-element list before it is sent.
     */
    void onError(@NonNull Throwable error);
  }

  /** Asynchronous nullable return; the handler calls onSuccess or onError exactly once. */
  public interface NullableResultCallback<T> {
    /**
     * A null result is a normal answer here and is sent as a list holding null.
     */
    void onSuccess(@Nullable T result);

    void onError(@NonNull Throwable error);
  }

  /** Asynchronous void return; the handler calls onSuccess or onError exactly once. */
  public interface VoidCallback {
    /**
     * Sends a list holding a single null, the same shape as a synchronous void method.
     */
    void onSuccess();

    /**
     * Takes the same error path as the other two callback types.
     */
    void onError(@NonNull Throwable error);
  }

  /** Handler of messages from Flutter. */
  public interface AIReplaceApi {

    /**
     * Answered on the handler's call, with no argument read. The returned AppConfig is encoded
     * with tag 129.
     */
    @NonNull
    AppConfig getEnvParam();

    /**
     * Synchronous, and no argument is read. The returned String goes back as element 0.
     */
    @NonNull
    String sourceImage();

    /**
     * Nullable, so a null result replies with a list holding null.
     */
    @Nullable
    Boolean isPlusProSubscription();

    /**
     * Synchronous like isPlusProSubscription, and null is an allowed answer.
     */
    @Nullable
    Boolean canShowHelpButton();

    /**
     * Void and synchronous. A normal return replies with a list holding null.
     */
    void onCancel();

    void openHelpPage();

    /**
     * Gets the String at index 0 of the argument list.
     */
    void onSave(@NonNull String imagePath);

    /**
     * Gets index 0 as a byte array and index 1 as a String.
     */
    void onClickSinglePhotoInPack(@NonNull byte[] imageBytes, @NonNull String src);

    /**
     * The feature argument may be null, and it is passed on as it is.
     */
    void openHistoryPage(@Nullable String feature);

    void openImageToVideo(@Nullable String filePath, @Nullable String fromSource);

    /**
     * Gets a String, a nullable String and a nullable map, from indexes 0 to 2.
     */
    void goCreditsIapWebPage(@NonNull String feature, @Nullable String guid, @Nullable Map<String, Object> dic);

    /**
     * Has no nullness annotation. The decoded element is passed as it is, so a null element
     * arrives here as null.
     */
    void updateScreenShotStatus(Boolean shouldBlock);

    /**
     * Has no nullness annotation, and the Boolean at index 0 is passed unchanged.
     */
    void refreshUserTotalCredit(Boolean failedBind);

    void setICloudId(@NonNull String id);

    void deleteICloudId(@NonNull String id);

    /**
     * The map comes from index 0 with an unchecked cast, so its value types are whatever the codec
     * decoded.
     */
    void sendTryoutEvent(@NonNull Map<String, Object> params);

    /**
     * The key is at index 0 and the map at index 1. logFirebaseEvent and logFirebaseNonFatal read
     * the same layout.
     */
    void logEvent(@NonNull String key, @NonNull Map<String, Object> params);

    void logFirebaseEvent(@NonNull String key, @NonNull Map<String, Object> params);

    void logFirebaseNonFatal(@NonNull String key, @NonNull Map<String, Object> params);

    /**
     * Five positional arguments: request, the two dates and the status code as Long, then the
     * response. None carries a nullness annotation.
     */
    void logHttpRequest(String request, Long requestDate, Long finishDate, Long statusCode, String response);

    /**
     * Asynchronous. Flutter gets no reply until the implementation calls the callback.
     */
    void getICloudIds(@NonNull ResultCallback<List<String>> callback);

    void getCurrentPlan(@NonNull ResultCallback<String> callback);

    void isAlreadyTrial(@NonNull ResultCallback<Boolean> callback);

    void getUserTotalCredit(@NonNull ResultCallback<Long> callback);

    /**
     * The action String is at index 0. The callback's map becomes element 0 of the reply.
     */
    void getCreditConsumeRule(@NonNull String action, @NonNull ResultCallback<Map<String, Object>> callback);

    /**
     * Category at index 0 and function at index 1. getExportLimit, getExportLimits and
     * addExportCount take the same pair.
     */
    void getExportCount(@NonNull String category, @NonNull String function, @NonNull ResultCallback<Long> callback);

    void getExportLimit(@NonNull String category, @NonNull String function, @NonNull ResultCallback<Long> callback);

    void getExportLimits(@NonNull String category, @NonNull String function, @NonNull ResultCallback<Map<String, Long>> callback);

    /**
     * Reads only the category at index 0.
     */
    void getPreviewLimits(@NonNull String category, @NonNull ResultCallback<Map<String, Long>> callback);

    /**
     * Bytes at index 0 and a Boolean at index 1. The Double result replies as a list holding one
     * number.
     */
    void getMaskRatio(byte[] imageBytes, Boolean isOpaque, ResultCallback<Double> callback);

    /**
     * Uses VoidCallback, so success sends a list holding null.
     */
    void addExportCount(@NonNull String category, @NonNull String function, @NonNull VoidCallback callback);

    void customSaveImage(@NonNull String src, @NonNull VoidCallback callback);

    /**
     * Both arguments are taken unchanged from indexes 0 and 1, then the VoidCallback is attached.
     */
    void setSubscribe(Boolean isSubscribed, String productId, VoidCallback callback);

    /**
     * NullableResultCallback, so the implementation may answer with null.
     */
    void getSubscriptionId(Boolean forceRefresh, NullableResultCallback<String> callback);

    void getUserAuthRawResponse(Boolean forceRefresh, NullableResultCallback<String> callback);

    /**
     * Reads no arguments. The nullable String result goes back as element 0.
     */
    void getSubscriptionLatestTransaction(@NonNull NullableResultCallback<String> callback);

    void getUnseenOrderIds(@NonNull NullableResultCallback<String> callback);

    /** The codec used by AIReplaceApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Always the single AIReplaceCodec, so channels on both sides must agree on tag 129.
      return AIReplaceCodec.INSTANCE;
    }

    /** Sets up an instance of `AIReplaceApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AIReplaceApi api) {
      // The empty suffix keeps the plain channel names.
      setUp(binaryMessenger, "", api);
    }

    /**
     * Calling this again with the same messenger and suffix replaces each handler, and a null api
     * clears all 37. With suffix "b" the first channel becomes
     * "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getEnvParam.b".
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable AIReplaceApi api) {
      // An empty suffix leaves the channel names unchanged; any other is appended after a dot.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // The channel name is the fixed prefix, the method name and the suffix. Dart must use
        // exactly the same string, or its messages find no handler.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getEnvParam" + messageChannelSuffix, getCodec());
        // A null api clears the handler on every channel, which unregisters this API.
        if (api != null) {
          // The lambda captures api, so the object passed to setUp is the one that answers for as
          // long as the handler stays registered.
          channel.setMessageHandler(
              (message, reply) -> {
                // A new list for each message, so replies never share state between calls.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // A synchronous call replies once: [result] (null for void), or the
                // three-element error list when it throws.
                try {
                  // Runs on whatever thread delivers the message. It replies only after
                  // getEnvParam returns, and the value is encoded with tag 129.
                  AppConfig output = api.getEnvParam();
                  // Index 0 of an empty list, so the reply is the one-element list [output].
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          // Clearing the handler removes this method only. The same pattern in each block clears
          // all 37.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.sourceImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The message is never read, because sourceImage takes no arguments.
                  String output = api.sourceImage();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.isPlusProSubscription" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // A null from the api still replies as [null], not as an error.
                  Boolean output = api.isPlusProSubscription();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.canShowHelpButton" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.canShowHelpButton();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.onCancel" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The void call is inside the try, so any throw from onCancel becomes the error
                  // list.
                  api.onCancel();
                  // A void method replies [null] on success, so Dart can tell completion from
                  // failure.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.openHelpPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.openHelpPage();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.onSave" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Argument unpacking sits before the try. Only exceptions thrown by the api call
                // itself are turned into an error reply here.
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Index 0 of the argument list is the only value read, for example ["/path/x.png"]
                // gives imagePathArg "/path/x.png".
                String imagePathArg = (String) args.get(0);
                try {
                  api.onSave(imagePathArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.onClickSinglePhotoInPack" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The first element must already be a byte array; the cast doesn't convert from
                // other list types.
                byte[] imageBytesArg = (byte[]) args.get(0);
                // Index 1 holds the source String, after the bytes.
                String srcArg = (String) args.get(1);
                try {
                  api.onClickSinglePhotoInPack(imageBytesArg, srcArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.openHistoryPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The nullable feature may be null here and is passed on unchanged.
                String featureArg = (String) args.get(0);
                try {
                  api.openHistoryPage(featureArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.openImageToVideo" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Both path and source are nullable, and a null at either index is passed as null.
                String filePathArg = (String) args.get(0);
                String fromSourceArg = (String) args.get(1);
                try {
                  api.openImageToVideo(filePathArg, fromSourceArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.goCreditsIapWebPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String featureArg = (String) args.get(0);
                String guidArg = (String) args.get(1);
                // An unchecked cast. Only the outer Map type is checked, not its keys or values.
                Map<String, Object> dicArg = (Map<String, Object>) args.get(2);
                try {
                  api.goCreditsIapWebPage(featureArg, guidArg, dicArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.updateScreenShotStatus" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // A Boolean element is passed on boxed. A null element is passed as null.
                Boolean shouldBlockArg = (Boolean) args.get(0);
                try {
                  api.updateScreenShotStatus(shouldBlockArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.refreshUserTotalCredit" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Same shape as updateScreenShotStatus: one Boolean at index 0.
                Boolean failedBindArg = (Boolean) args.get(0);
                try {
                  api.refreshUserTotalCredit(failedBindArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.setICloudId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The id String is at index 0. deleteICloudId reads the same layout.
                String idArg = (String) args.get(0);
                try {
                  api.setICloudId(idArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.deleteICloudId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String idArg = (String) args.get(0);
                try {
                  api.deleteICloudId(idArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.sendTryoutEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The whole params map is index 0, with no key argument.
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(0);
                try {
                  api.sendTryoutEvent(paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.logEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The key is at index 0 and the params at index 1, for example ["tap", {...}].
                String keyArg = (String) args.get(0);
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.logFirebaseEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  api.logFirebaseEvent(keyArg, paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.logFirebaseNonFatal" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  api.logFirebaseNonFatal(keyArg, paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.logHttpRequest" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String requestArg = (String) args.get(0);
                // Index 1 and 2 are the two dates as Long, and index 3 is the status code, also
                // Long.
                Long requestDateArg = (Long) args.get(1);
                Long finishDateArg = (Long) args.get(2);
                Long statusCodeArg = (Long) args.get(3);
                // The response String is the fifth element, index 4.
                String responseArg = (String) args.get(4);
                try {
                  api.logHttpRequest(requestArg, requestDateArg, finishDateArg, statusCodeArg, responseArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getICloudIds" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The callback captures wrapped and reply, so the answer can come from any later
                // point or thread.
                ResultCallback<List<String>> resultCallback =
                    new ResultCallback<List<String>>() {
                      // Puts the result at index 0 and sends [result]. Nothing is sent until this
                      // or onError runs.
                      public void onSuccess(List<String> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      // Builds a new error list instead of reusing wrapped, so an error reply
                      // never carries a leftover result.
                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The api call is not inside a try here. Only errors passed to onError become the
                // three-element reply.
                api.getICloudIds(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getCurrentPlan" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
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
                api.getCurrentPlan(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.isAlreadyTrial" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ResultCallback<Boolean> resultCallback =
                    new ResultCallback<Boolean>() {
                      public void onSuccess(Boolean result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                api.isAlreadyTrial(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getUserTotalCredit" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ResultCallback<Long> resultCallback =
                    new ResultCallback<Long>() {
                      public void onSuccess(Long result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                api.getUserTotalCredit(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getCreditConsumeRule" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The arguments are read right away, before the api starts its work, and stay
                // fixed for that callback.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String actionArg = (String) args.get(0);
                ResultCallback<Map<String, Object>> resultCallback =
                    new ResultCallback<Map<String, Object>>() {
                      public void onSuccess(Map<String, Object> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The action goes first, and the callback is always the last parameter.
                api.getCreditConsumeRule(actionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                ResultCallback<Long> resultCallback =
                    new ResultCallback<Long>() {
                      public void onSuccess(Long result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // Category and function are passed in list order, then the callback. Example args
                // ["a","b"] give getExportCount("a","b",cb).
                api.getExportCount(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getExportLimit" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                ResultCallback<Long> resultCallback =
                    new ResultCallback<Long>() {
                      public void onSuccess(Long result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                api.getExportLimit(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getExportLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                ResultCallback<Map<String, Long>> resultCallback =
                    new ResultCallback<Map<String, Long>>() {
                      public void onSuccess(Map<String, Long> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The result map of Long values goes back as element 0.
                api.getExportLimits(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getPreviewLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                ResultCallback<Map<String, Long>> resultCallback =
                    new ResultCallback<Map<String, Long>>() {
                      public void onSuccess(Map<String, Long> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // Only the category is passed, with no function argument.
                api.getPreviewLimits(categoryArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getMaskRatio" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Index 0 is the image as raw bytes and index 1 the isOpaque flag, for example
                // [bytes, true] answered with [0.25].
                byte[] imageBytesArg = (byte[]) args.get(0);
                Boolean isOpaqueArg = (Boolean) args.get(1);
                ResultCallback<Double> resultCallback =
                    new ResultCallback<Double>() {
                      public void onSuccess(Double result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The Double reaches Dart only through onSuccess, so a path that never calls the
                // callback leaves the call waiting.
                api.getMaskRatio(imageBytesArg, isOpaqueArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.addExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // A void result still needs a callback, because the answer arrives later.
                VoidCallback resultCallback =
                    new VoidCallback() {
                      public void onSuccess() {
                        // Replies [null], the same shape as the synchronous void methods.
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                api.addExportCount(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.customSaveImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String srcArg = (String) args.get(0);
                VoidCallback resultCallback =
                    new VoidCallback() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // Only the source String is read before the callback is attached.
                api.customSaveImage(srcArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.setSubscribe" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Boolean isSubscribedArg = (Boolean) args.get(0);
                String productIdArg = (String) args.get(1);
                VoidCallback resultCallback =
                    new VoidCallback() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The flag and productId are passed unchanged from indexes 0 and 1.
                api.setSubscribe(isSubscribedArg, productIdArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getSubscriptionId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Boolean forceRefreshArg = (Boolean) args.get(0);
                // Nullable, so onSuccess(null) is a normal answer and replies [null].
                NullableResultCallback<String> resultCallback =
                    new NullableResultCallback<String>() {
                      public void onSuccess(String result) {
                        // The result is placed at index 0 even when it is null, so the list always
                        // has one element.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                api.getSubscriptionId(forceRefreshArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getUserAuthRawResponse" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Boolean forceRefreshArg = (Boolean) args.get(0);
                NullableResultCallback<String> resultCallback =
                    new NullableResultCallback<String>() {
                      public void onSuccess(String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // Takes the same forceRefresh Boolean at index 0 as getSubscriptionId.
                api.getUserAuthRawResponse(forceRefreshArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getSubscriptionLatestTransaction" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Reads no arguments. The message is ignored and only the callback is passed.
                NullableResultCallback<String> resultCallback =
                    new NullableResultCallback<String>() {
                      public void onSuccess(String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                api.getSubscriptionLatestTransaction(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi.getUnseenOrderIds" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                NullableResultCallback<String> resultCallback =
                    new NullableResultCallback<String>() {
                      public void onSuccess(String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The last channel. After it, every one of the 37 methods has a handler, or none
                // does when api was null.
                api.getUnseenOrderIds(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
