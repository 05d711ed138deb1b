/*
 * Carries typed messages between this Java code and Dart code over named message channels. Each
 * message class flattens its fields into a positional list with toList and rebuilds itself from
 * that list with fromList. AIEnhanceCodec puts a one-byte tag in front of each such list so the
 * receiving side knows which fromList to call. AIEnhanceEventApi sends one outbound call and turns
 * the reply list into a VoidCallback result. AIEnhanceEventCallbackApi.setUp registers one handler
 * per interface method; each handler unpacks positional arguments, calls the implementation, and
 * replies with either a one-element result list or the three-element list from wrapError. Both
 * APIs share the single codec instance, and the channel suffix must match on both ends.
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
 * Message classes, codec and channel setup of the AI enhance Flutter module: AIEnhanceEventCallbackApi
 * answers the Dart side's calls, AIEnhanceEventApi calls Dart. Field order in every toList and fromList
 * pair is the wire format.
 */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class PigeonAIEnhance {

  /** Error whose code, message and details are passed to Dart as they are. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public final Object details;

    /**
     * Both AIEnhanceEventApi (on a Dart error reply) and implementations of
     * AIEnhanceEventCallbackApi build this error; wrapError later reads code, getMessage() and
     * details, in that order.
     */
    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      // Passing the message up to RuntimeException is what makes getMessage() return it, and
      // wrapError puts that value in the second slot.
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
    // The capacity of three matches the error shape read back in updatePredictionResult: index 0
    // code, index 1 message, index 2 details.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // Only a FlutterError keeps a code chosen by the caller; every other Throwable takes the
    // fallback branch below.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For other throwables the code slot holds toString(). For example, new
      // IllegalStateException("bad") gives "java.lang.IllegalStateException: bad" as the code and
      // "IllegalStateException" as the message.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // The details slot is a single String. When there is no cause it reads "Cause: null,
      // Stacktrace: " followed by the trace text from android.util.Log.
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  // Used only by updatePredictionResult, when the reply is not a List, for example null because
  // nothing answered on the channel.
  @NonNull
  protected static FlutterError createConnectionError(@NonNull String channelName) {
    // The message names the channel, so a channel name that includes a suffix such as ".main"
    // shows up in the error text, which helps find a suffix mismatch.
    return new FlutterError("channel-error",  "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /** Marks builder setters whose return value may be ignored. */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class DetectedBox {
    /**
     * Every field is public and nullable. Each setter stores its argument as given, null included,
     * so a box may have any subset of its five values set.
     */
    public @Nullable Double left;

    /**
     * Assigns without any range or null check; fromList and the builder both go through these
     * setters.
     */
    public void setLeft(@Nullable Double setterArg) {
      this.left = setterArg;
    }

    /**
     * Index 1 in the list form.
     */
    public @Nullable Double top;

    public void setTop(@Nullable Double setterArg) {
      this.top = setterArg;
    }

    /**
     * Index 2 in the list form. Neither this setter nor height checks for a negative or non-finite
     * value.
     */
    public @Nullable Double width;

    public void setWidth(@Nullable Double setterArg) {
      this.width = setterArg;
    }

    /**
     * Index 3 in the list form.
     */
    public @Nullable Double height;

    public void setHeight(@Nullable Double setterArg) {
      this.height = setterArg;
    }

    /**
     * Index 4, the last slot. fromList casts it to String.
     */
    public @Nullable String label;

    public void setLabel(@Nullable String setterArg) {
      this.label = setterArg;
    }

    /**
     * A mutable staging object. Each setter returns this so calls can be chained, and build copies
     * the five references into a fresh DetectedBox. Reassigning a builder field after build
     * therefore does not change a box that was already built.
     */
    public static final class DetectedBoxBuilder {
      private @Nullable Double left;

      /**
       * Returning the builder itself is what allows chained calls such as
       * setLeft(0.0).setTop(0.0).build().
       */
      @CanIgnoreReturnValue
      public @NonNull DetectedBoxBuilder setLeft(@Nullable Double setterArg) {
        this.left = setterArg;
        return this;
      }

      private @Nullable Double top;

      @CanIgnoreReturnValue
      public @NonNull DetectedBoxBuilder setTop(@Nullable Double setterArg) {
        this.top = setterArg;
        return this;
      }

      private @Nullable Double width;

      @CanIgnoreReturnValue
      public @NonNull DetectedBoxBuilder setWidth(@Nullable Double setterArg) {
        this.width = setterArg;
        return this;
      }

      private @Nullable Double height;

      @CanIgnoreReturnValue
      public @NonNull DetectedBoxBuilder setHeight(@Nullable Double setterArg) {
        this.height = setterArg;
        return this;
      }

      private @Nullable String label;

      @CanIgnoreReturnValue
      public @NonNull DetectedBoxBuilder setLabel(@Nullable String setterArg) {
        this.label = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull DetectedBox build() {
        // A new instance is made on every call, so one builder can produce several independent
        // boxes.
        DetectedBox pigeonReturn = new DetectedBox();
        // Unset builder fields are still null here, and the setter stores that null.
        pigeonReturn.setLeft(left);
        pigeonReturn.setTop(top);
        pigeonReturn.setWidth(width);
        pigeonReturn.setHeight(height);
        pigeonReturn.setLabel(label);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // The capacity of five equals the field count. Adding a field means adding it here and at
      // the same index in fromList, or the two ends will read shifted values.
      ArrayList<Object> toListResult = new ArrayList<Object>(5);
      toListResult.add(left);
      toListResult.add(top);
      toListResult.add(width);
      toListResult.add(height);
      toListResult.add(label);
      return toListResult;
    }

    /**
     * Needs a list of at least five entries; a shorter list throws IndexOutOfBoundsException from
     * list.get. A null element passes its cast and leaves that field null.
     */
    static @NonNull DetectedBox fromList(@NonNull ArrayList<Object> list) {
      DetectedBox pigeonResult = new DetectedBox();
      Object left = list.get(0);
      // The cast fails with ClassCastException if index 0 holds any non-Double, for example an
      // Integer.
      pigeonResult.setLeft((Double) left);
      Object top = list.get(1);
      pigeonResult.setTop((Double) top);
      Object width = list.get(2);
      pigeonResult.setWidth((Double) width);
      Object height = list.get(3);
      pigeonResult.setHeight((Double) height);
      Object label = list.get(4);
      // Index 4 must be a String or null.
      pigeonResult.setLabel((String) label);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class FaceDetectionResult {
    /**
     * Index 0 in the list form.
     */
    public @Nullable String sessionId;

    public void setSessionId(@Nullable String setterArg) {
      this.sessionId = setterArg;
    }

    /**
     * Index 1 in the list form.
     */
    public @Nullable String imagePath;

    public void setImagePath(@Nullable String setterArg) {
      this.imagePath = setterArg;
    }

    /**
     * Index 2 in the list form. Unlike sessionId and imagePath it has no getter, so callers read
     * the public field directly.
     */
    public @Nullable String imageId;

    public void setImageId(@Nullable String setterArg) {
      this.imageId = setterArg;
    }

    /**
     * Index 3. When this class comes in through AIEnhanceCodec, each element arrives as a
     * DetectedBox because every box on the wire carries its own tag 129.
     */
    public @Nullable List<DetectedBox> objects;

    /**
     * The list reference is stored, not copied, so later changes to the caller's list show through
     * this field.
     */
    public void setObjects(@Nullable List<DetectedBox> setterArg) {
      this.objects = setterArg;
    }

    /**
     * Returns the public field as is, null included.
     */
    public @Nullable String getSessionId() {
      return sessionId;
    }

    public @Nullable String getImagePath() {
      return imagePath;
    }

    /**
     * Builds a FaceDetectionResult by copying its four staged references in build.
     */
    public static final class FaceDetectionResultBuilder {
      private @Nullable String sessionId;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setSessionId(@Nullable String setterArg) {
        this.sessionId = setterArg;
        return this;
      }

      private @Nullable String imagePath;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setImagePath(@Nullable String setterArg) {
        this.imagePath = setterArg;
        return this;
      }

      private @Nullable String imageId;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setImageId(@Nullable String setterArg) {
        this.imageId = setterArg;
        return this;
      }

      /**
       * The list is held by reference until build hands that same reference to the result.
       */
      private @Nullable List<DetectedBox> objects;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setObjects(@Nullable List<DetectedBox> setterArg) {
        this.objects = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull FaceDetectionResult build() {
        // Each call creates a separate result object, but the objects list reference is shared
        // with the builder.
        FaceDetectionResult pigeonReturn = new FaceDetectionResult();
        pigeonReturn.setSessionId(sessionId);
        pigeonReturn.setImagePath(imagePath);
        pigeonReturn.setImageId(imageId);
        pigeonReturn.setObjects(objects);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // The capacity of four equals the field count; the objects list is added as one element, and
      // the codec then writes its DetectedBox entries one by one.
      ArrayList<Object> toListResult = new ArrayList<Object>(4);
      toListResult.add(sessionId);
      toListResult.add(imagePath);
      toListResult.add(imageId);
      // Each DetectedBox in this list is encoded by AIEnhanceCodec.writeValue with its own tag,
      // because that method recurses into list elements.
      toListResult.add(objects);
      return toListResult;
    }

    /**
     * Needs at least four entries. Indexes 0 to 2 must be String or null, and index 3 must be a
     * List or null.
     */
    static @NonNull FaceDetectionResult fromList(@NonNull ArrayList<Object> list) {
      FaceDetectionResult pigeonResult = new FaceDetectionResult();
      Object sessionId = list.get(0);
      pigeonResult.setSessionId((String) sessionId);
      Object imagePath = list.get(1);
      pigeonResult.setImagePath((String) imagePath);
      Object imageId = list.get(2);
      pigeonResult.setImageId((String) imageId);
      Object objects = list.get(3);
      // The cast to List<DetectedBox> is unchecked, so the element types are not verified here; a
      // wrong element type only fails later where an element is read as DetectedBox.
      pigeonResult.setObjects((List<DetectedBox>) objects);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class EnhanceConfig {
    /**
     * EnhanceConfig has 27 nullable public fields, each at a fixed list index from 0 (apiUrl) to
     * 26 (subscriptionId). This one is index 0.
     */
    public @Nullable String apiUrl;

    public void setApiUrl(@Nullable String setterArg) {
      this.apiUrl = setterArg;
    }

    /**
     * Index 1 in the list form.
     */
    public @Nullable String yceApiUrl;

    public void setYceApiUrl(@Nullable String setterArg) {
      this.yceApiUrl = setterArg;
    }

    /**
     * Index 2 in the list form.
     */
    public @Nullable String authResponse;

    public void setAuthResponse(@Nullable String setterArg) {
      this.authResponse = setterArg;
    }

    /**
     * Index 3 in the list form.
     */
    public @Nullable String deviceId;

    public void setDeviceId(@Nullable String setterArg) {
      this.deviceId = setterArg;
    }

    /**
     * Index 4 in the list form.
     */
    public @Nullable String product;

    public void setProduct(@Nullable String setterArg) {
      this.product = setterArg;
    }

    /**
     * Index 5 in the list form.
     */
    public @Nullable String appTitle;

    public void setAppTitle(@Nullable String setterArg) {
      this.appTitle = setterArg;
    }

    /**
     * Index 6 in the list form.
     */
    public @Nullable String tosUrl;

    public void setTosUrl(@Nullable String setterArg) {
      this.tosUrl = setterArg;
    }

    /**
     * Index 7 in the list form.
     */
    public @Nullable String privacyUrl;

    public void setPrivacyUrl(@Nullable String setterArg) {
      this.privacyUrl = setterArg;
    }

    /**
     * Index 8 in the list form.
     */
    public @Nullable String umaId;

    public void setUmaId(@Nullable String setterArg) {
      this.umaId = setterArg;
    }

    /**
     * Index 9 in the list form.
     */
    public @Nullable String apnsToken;

    public void setApnsToken(@Nullable String setterArg) {
      this.apnsToken = setterArg;
    }

    /**
     * Index 10 in the list form.
     */
    public @Nullable String app;

    public void setApp(@Nullable String setterArg) {
      this.app = setterArg;
    }

    /**
     * Index 11 in the list form.
     */
    public @Nullable String appVersion;

    public void setAppVersion(@Nullable String setterArg) {
      this.appVersion = setterArg;
    }

    /**
     * Index 12 in the list form.
     */
    public @Nullable String entrySource;

    public void setEntrySource(@Nullable String setterArg) {
      this.entrySource = setterArg;
    }

    /**
     * Index 13 in the list form.
     */
    public @Nullable String photoSavePath;

    public void setPhotoSavePath(@Nullable String setterArg) {
      this.photoSavePath = setterArg;
    }

    /**
     * Index 14 in the list form.
     */
    public @Nullable String versionType;

    public void setVersionType(@Nullable String setterArg) {
      this.versionType = setterArg;
    }

    /**
     * Index 15, the only Long field. fromList casts it to Long, so an Integer at that index throws
     * ClassCastException. No bound is checked when it is set.
     */
    public @Nullable Long maxImageSize;

    public void setMaxImageSize(@Nullable Long setterArg) {
      this.maxImageSize = setterArg;
    }

    /**
     * Index 16, the first of five Boolean fields (16, 17, 18, 24, 25). A null here means the value
     * was not sent, not false.
     */
    public @Nullable Boolean enableAnimation;

    public void setEnableAnimation(@Nullable Boolean setterArg) {
      this.enableAnimation = setterArg;
    }

    /**
     * Index 17 in the list form.
     */
    public @Nullable Boolean hideUIAfterLeave;

    public void setHideUIAfterLeave(@Nullable Boolean setterArg) {
      this.hideUIAfterLeave = setterArg;
    }

    /**
     * Index 18 in the list form.
     */
    public @Nullable Boolean isProUserOrPerpetualUser;

    public void setIsProUserOrPerpetualUser(@Nullable Boolean setterArg) {
      this.isProUserOrPerpetualUser = setterArg;
    }

    /**
     * Index 19 in the list form.
     */
    public @Nullable String experimentGroup;

    public void setExperimentGroup(@Nullable String setterArg) {
      this.experimentGroup = setterArg;
    }

    /**
     * Index 20 in the list form.
     */
    public @Nullable String purchasePageABGroup;

    public void setPurchasePageABGroup(@Nullable String setterArg) {
      this.purchasePageABGroup = setterArg;
    }

    /**
     * Index 21 in the list form.
     */
    public @Nullable String buildFlavor;

    public void setBuildFlavor(@Nullable String setterArg) {
      this.buildFlavor = setterArg;
    }

    /**
     * Index 22 in the list form.
     */
    public @Nullable String region;

    public void setRegion(@Nullable String setterArg) {
      this.region = setterArg;
    }

    /**
     * Index 23 in the list form.
     */
    public @Nullable String purchaseFlow;

    public void setPurchaseFlow(@Nullable String setterArg) {
      this.purchaseFlow = setterArg;
    }

    /**
     * Index 24 in the list form.
     */
    public @Nullable Boolean enableDebugLog;

    public void setEnableDebugLog(@Nullable Boolean setterArg) {
      this.enableDebugLog = setterArg;
    }

    /**
     * Index 25 in the list form.
     */
    public @Nullable Boolean useTestServer;

    public void setUseTestServer(@Nullable Boolean setterArg) {
      this.useTestServer = setterArg;
    }

    /**
     * Index 26, the last slot, so the list form always has 27 entries.
     */
    public @Nullable String subscriptionId;

    public void setSubscriptionId(@Nullable String setterArg) {
      this.subscriptionId = setterArg;
    }

    /**
     * Stages all 27 values, each null until set. build passes every one through the matching
     * EnhanceConfig setter, so a field left unset ends up null in the result.
     */
    public static final class EnhanceConfigBuilder {
      private @Nullable String apiUrl;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setApiUrl(@Nullable String setterArg) {
        this.apiUrl = setterArg;
        return this;
      }

      private @Nullable String yceApiUrl;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setYceApiUrl(@Nullable String setterArg) {
        this.yceApiUrl = setterArg;
        return this;
      }

      private @Nullable String authResponse;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setAuthResponse(@Nullable String setterArg) {
        this.authResponse = setterArg;
        return this;
      }

      private @Nullable String deviceId;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setDeviceId(@Nullable String setterArg) {
        this.deviceId = setterArg;
        return this;
      }

      private @Nullable String product;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setProduct(@Nullable String setterArg) {
        this.product = setterArg;
        return this;
      }

      private @Nullable String appTitle;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setAppTitle(@Nullable String setterArg) {
        this.appTitle = setterArg;
        return this;
      }

      private @Nullable String tosUrl;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setTosUrl(@Nullable String setterArg) {
        this.tosUrl = setterArg;
        return this;
      }

      private @Nullable String privacyUrl;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setPrivacyUrl(@Nullable String setterArg) {
        this.privacyUrl = setterArg;
        return this;
      }

      private @Nullable String umaId;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setUmaId(@Nullable String setterArg) {
        this.umaId = setterArg;
        return this;
      }

      private @Nullable String apnsToken;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setApnsToken(@Nullable String setterArg) {
        this.apnsToken = setterArg;
        return this;
      }

      private @Nullable String app;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setApp(@Nullable String setterArg) {
        this.app = setterArg;
        return this;
      }

      private @Nullable String appVersion;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setAppVersion(@Nullable String setterArg) {
        this.appVersion = setterArg;
        return this;
      }

      private @Nullable String entrySource;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setEntrySource(@Nullable String setterArg) {
        this.entrySource = setterArg;
        return this;
      }

      private @Nullable String photoSavePath;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setPhotoSavePath(@Nullable String setterArg) {
        this.photoSavePath = setterArg;
        return this;
      }

      private @Nullable String versionType;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setVersionType(@Nullable String setterArg) {
        this.versionType = setterArg;
        return this;
      }

      /**
       * Kept as a boxed Long so that null means unset rather than zero.
       */
      private @Nullable Long maxImageSize;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setMaxImageSize(@Nullable Long setterArg) {
        this.maxImageSize = setterArg;
        return this;
      }

      private @Nullable Boolean enableAnimation;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setEnableAnimation(@Nullable Boolean setterArg) {
        this.enableAnimation = setterArg;
        return this;
      }

      private @Nullable Boolean hideUIAfterLeave;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setHideUIAfterLeave(@Nullable Boolean setterArg) {
        this.hideUIAfterLeave = setterArg;
        return this;
      }

      private @Nullable Boolean isProUserOrPerpetualUser;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setIsProUserOrPerpetualUser(@Nullable Boolean setterArg) {
        this.isProUserOrPerpetualUser = setterArg;
        return this;
      }

      private @Nullable String experimentGroup;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setExperimentGroup(@Nullable String setterArg) {
        this.experimentGroup = setterArg;
        return this;
      }

      private @Nullable String purchasePageABGroup;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setPurchasePageABGroup(@Nullable String setterArg) {
        this.purchasePageABGroup = setterArg;
        return this;
      }

      private @Nullable String buildFlavor;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setBuildFlavor(@Nullable String setterArg) {
        this.buildFlavor = setterArg;
        return this;
      }

      private @Nullable String region;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setRegion(@Nullable String setterArg) {
        this.region = setterArg;
        return this;
      }

      private @Nullable String purchaseFlow;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setPurchaseFlow(@Nullable String setterArg) {
        this.purchaseFlow = setterArg;
        return this;
      }

      private @Nullable Boolean enableDebugLog;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setEnableDebugLog(@Nullable Boolean setterArg) {
        this.enableDebugLog = setterArg;
        return this;
      }

      private @Nullable Boolean useTestServer;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setUseTestServer(@Nullable Boolean setterArg) {
        this.useTestServer = setterArg;
        return this;
      }

      private @Nullable String subscriptionId;

      @CanIgnoreReturnValue
      public @NonNull EnhanceConfigBuilder setSubscriptionId(@Nullable String setterArg) {
        this.subscriptionId = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull EnhanceConfig build() {
        // A fresh EnhanceConfig is created on each call. The builder stays usable and keeps its
        // values for the next build.
        EnhanceConfig pigeonReturn = new EnhanceConfig();
        pigeonReturn.setApiUrl(apiUrl);
        pigeonReturn.setYceApiUrl(yceApiUrl);
        pigeonReturn.setAuthResponse(authResponse);
        pigeonReturn.setDeviceId(deviceId);
        pigeonReturn.setProduct(product);
        pigeonReturn.setAppTitle(appTitle);
        pigeonReturn.setTosUrl(tosUrl);
        pigeonReturn.setPrivacyUrl(privacyUrl);
        pigeonReturn.setUmaId(umaId);
        pigeonReturn.setApnsToken(apnsToken);
        pigeonReturn.setApp(app);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setEntrySource(entrySource);
        pigeonReturn.setPhotoSavePath(photoSavePath);
        pigeonReturn.setVersionType(versionType);
        // Copies the Long reference; a null from the builder stays null, it does not become 0.
        pigeonReturn.setMaxImageSize(maxImageSize);
        pigeonReturn.setEnableAnimation(enableAnimation);
        pigeonReturn.setHideUIAfterLeave(hideUIAfterLeave);
        pigeonReturn.setIsProUserOrPerpetualUser(isProUserOrPerpetualUser);
        pigeonReturn.setExperimentGroup(experimentGroup);
        pigeonReturn.setPurchasePageABGroup(purchasePageABGroup);
        pigeonReturn.setBuildFlavor(buildFlavor);
        pigeonReturn.setRegion(region);
        pigeonReturn.setPurchaseFlow(purchaseFlow);
        pigeonReturn.setEnableDebugLog(enableDebugLog);
        pigeonReturn.setUseTestServer(useTestServer);
        pigeonReturn.setSubscriptionId(subscriptionId);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // The capacity of 27 equals the field count. The add order below must stay in step with the
      // get indexes in fromList.
      ArrayList<Object> toListResult = new ArrayList<Object>(27);
      toListResult.add(apiUrl);
      toListResult.add(yceApiUrl);
      toListResult.add(authResponse);
      toListResult.add(deviceId);
      toListResult.add(product);
      toListResult.add(appTitle);
      toListResult.add(tosUrl);
      toListResult.add(privacyUrl);
      toListResult.add(umaId);
      toListResult.add(apnsToken);
      toListResult.add(app);
      toListResult.add(appVersion);
      toListResult.add(entrySource);
      toListResult.add(photoSavePath);
      toListResult.add(versionType);
      // Written at index 15, which is where fromList reads it back as a Long.
      toListResult.add(maxImageSize);
      toListResult.add(enableAnimation);
      toListResult.add(hideUIAfterLeave);
      toListResult.add(isProUserOrPerpetualUser);
      toListResult.add(experimentGroup);
      toListResult.add(purchasePageABGroup);
      toListResult.add(buildFlavor);
      toListResult.add(region);
      toListResult.add(purchaseFlow);
      toListResult.add(enableDebugLog);
      toListResult.add(useTestServer);
      // The 27th add, at index 26. The list is always full length, with null entries for unset
      // fields.
      toListResult.add(subscriptionId);
      return toListResult;
    }

    /**
     * Needs at least 27 entries. A shorter list throws IndexOutOfBoundsException at the first
     * missing index, and each element must match its field type or be null.
     */
    static @NonNull EnhanceConfig fromList(@NonNull ArrayList<Object> list) {
      EnhanceConfig pigeonResult = new EnhanceConfig();
      Object apiUrl = list.get(0);
      pigeonResult.setApiUrl((String) apiUrl);
      Object yceApiUrl = list.get(1);
      pigeonResult.setYceApiUrl((String) yceApiUrl);
      Object authResponse = list.get(2);
      pigeonResult.setAuthResponse((String) authResponse);
      Object deviceId = list.get(3);
      pigeonResult.setDeviceId((String) deviceId);
      Object product = list.get(4);
      pigeonResult.setProduct((String) product);
      Object appTitle = list.get(5);
      pigeonResult.setAppTitle((String) appTitle);
      Object tosUrl = list.get(6);
      pigeonResult.setTosUrl((String) tosUrl);
      Object privacyUrl = list.get(7);
      pigeonResult.setPrivacyUrl((String) privacyUrl);
      Object umaId = list.get(8);
      pigeonResult.setUmaId((String) umaId);
      Object apnsToken = list.get(9);
      pigeonResult.setApnsToken((String) apnsToken);
      Object app = list.get(10);
      pigeonResult.setApp((String) app);
      Object appVersion = list.get(11);
      pigeonResult.setAppVersion((String) appVersion);
      Object entrySource = list.get(12);
      pigeonResult.setEntrySource((String) entrySource);
      Object photoSavePath = list.get(13);
      pigeonResult.setPhotoSavePath((String) photoSavePath);
      Object versionType = list.get(14);
      pigeonResult.setVersionType((String) versionType);
      Object maxImageSize = list.get(15);
      // Index 15 is the one numeric slot; every String and Boolean cast above and below it sits at
      // a fixed index.
      pigeonResult.setMaxImageSize((Long) maxImageSize);
      Object enableAnimation = list.get(16);
      pigeonResult.setEnableAnimation((Boolean) enableAnimation);
      Object hideUIAfterLeave = list.get(17);
      pigeonResult.setHideUIAfterLeave((Boolean) hideUIAfterLeave);
      Object isProUserOrPerpetualUser = list.get(18);
      pigeonResult.setIsProUserOrPerpetualUser((Boolean) isProUserOrPerpetualUser);
      Object experimentGroup = list.get(19);
      pigeonResult.setExperimentGroup((String) experimentGroup);
      Object purchasePageABGroup = list.get(20);
      pigeonResult.setPurchasePageABGroup((String) purchasePageABGroup);
      Object buildFlavor = list.get(21);
      pigeonResult.setBuildFlavor((String) buildFlavor);
      Object region = list.get(22);
      pigeonResult.setRegion((String) region);
      Object purchaseFlow = list.get(23);
      pigeonResult.setPurchaseFlow((String) purchaseFlow);
      Object enableDebugLog = list.get(24);
      pigeonResult.setEnableDebugLog((Boolean) enableDebugLog);
      Object useTestServer = list.get(25);
      pigeonResult.setUseTestServer((Boolean) useTestServer);
      // Reading index 26 is what makes 27 entries the minimum list length.
      Object subscriptionId = list.get(26);
      pigeonResult.setSubscriptionId((String) subscriptionId);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class ProductTransaction {
    /**
     * Has no fields, so build always returns an empty instance.
     */
    public static final class ProductTransactionBuilder {
      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull ProductTransaction build() {
        ProductTransaction pigeonReturn = new ProductTransaction();
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // An empty list, so on the wire this type is just tag 132 followed by an empty list.
      ArrayList<Object> toListResult = new ArrayList<Object>(0);
      return toListResult;
    }

    /**
     * Ignores the list completely; any length, including zero, gives the same empty instance.
     */
    static @NonNull ProductTransaction fromList(@NonNull ArrayList<Object> list) {
      ProductTransaction pigeonResult = new ProductTransaction();
      return pigeonResult;
    }
  }

  /**
   * Adds type tags 129, 130, 131, 132 for the message classes on top of the standard codec; a tag written in
   * writeValue is read back by the same case in readValueOfType.
   */
  public static class AIEnhanceCodec extends StandardMessageCodec {
    /**
     * The single shared instance; both getCodec methods return it. The private constructor means
     * no other instance exists.
     */
    public static final AIEnhanceCodec INSTANCE = new AIEnhanceCodec();

    private AIEnhanceCodec() {}

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // The type byte is read from the buffer before this call. Tags 129 to 132 are handled here,
      // and every other tag goes to StandardMessageCodec.
      switch (type) {
        // The cast is needed because Java bytes only go up to 127, so tag 129 is compared in its
        // signed byte form.
        case (byte) 129:
          // readValue decodes the list that follows the tag. It recurses, so tagged values nested
          // inside the list, such as boxes inside a FaceDetectionResult, are decoded first.
          return DetectedBox.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130:
          return FaceDetectionResult.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          return EnhanceConfig.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 132:
          // Any list is accepted here, because ProductTransaction.fromList reads none of it.
          return ProductTransaction.fromList((ArrayList<Object>) readValue(buffer));
        default:
          // Hands tags it does not know back to the standard codec.
          return super.readValueOfType(type, buffer);
      }
    }

    /**
     * The four classes are final and unrelated, so at most one instanceof test can match, and the
     * order of the checks does not affect the result.
     */
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof DetectedBox) {
        // ByteArrayOutputStream.write keeps only the low 8 bits of its argument, which is the same
        // byte that the (byte) 129 case in readValueOfType compares against.
        stream.write(129);
        // Calls writeValue again on the list, so tagged values inside it, such as each DetectedBox
        // in objects, get their own tag.
        writeValue(stream, ((DetectedBox) value).toList());
      } else
      if (value instanceof FaceDetectionResult) {
        stream.write(130);
        writeValue(stream, ((FaceDetectionResult) value).toList());
      } else
      if (value instanceof EnhanceConfig) {
        stream.write(131);
        writeValue(stream, ((EnhanceConfig) value).toList());
      } else
      if (value instanceof ProductTransaction) {
        stream.write(132);
        writeValue(stream, ((ProductTransaction) value).toList());
      } else
      {
        // Values that are none of the four message classes (strings, numbers, lists, maps, null)
        // go to the standard encoding.
        super.writeValue(stream, value);
      }
    }
  }

  /** Asynchronous non-null return; the handler calls onSuccess or onError exactly once. */
  public interface ResultCallback<T> {
    /**
     * The result must not be null. The handlers in setUp put it at index 0 of the reply list.
     */
    void onSuccess(@NonNull T result);

    /**
     * The handlers in setUp pass the error through wrapError, so a FlutterError keeps its own
     * code.
     */
    void onError(@NonNull Throwable error);
  }

  /** Asynchronous nullable return; the handler calls onSuccess or onError exactly once. */
  public interface NullableResultCallback<T> {
    /**
     * A null result is allowed and is sent back as the one-element list [null].
     */
    void onSuccess(@Nullable T result);

    void onError(@NonNull Throwable error);
  }

  /** Asynchronous void return; the handler calls onSuccess or onError exactly once. */
  public interface VoidCallback {
    /**
     * The handlers in setUp reply with [null] for this.
     */
    void onSuccess();

    void onError(@NonNull Throwable error);
  }

  /** Calls from Java to Flutter. */
  public static class AIEnhanceEventApi {
    /**
     * Kept for the life of this object; every call creates its own channel on this messenger.
     */
    private final @NonNull BinaryMessenger binaryMessenger;
    /**
     * Either empty or starting with a dot, as set by the constructor.
     */
    private final String messageChannelSuffix;

    /**
     * Same as passing an empty suffix: the channel names get nothing appended.
     */
    public AIEnhanceEventApi(@NonNull BinaryMessenger argBinaryMessenger) {
      this(argBinaryMessenger, "");
    }

    public AIEnhanceEventApi(@NonNull BinaryMessenger argBinaryMessenger, @NonNull String messageChannelSuffix) {
      this.binaryMessenger = argBinaryMessenger;
      // For example, "main" becomes ".main" and is appended to the method's channel name; "" stays
      // "", so the base name is used as is.
      this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
    }

    /** The codec used by AIEnhanceEventApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // The same codec that AIEnhanceEventCallbackApi uses, so both directions share the same
      // tags.
      return AIEnhanceCodec.INSTANCE;
    }

    /**
     * Sends a single string argument and reports completion through callback exactly once:
     * onSuccess, a Dart error, or a connection error.
     */
    public void updatePredictionResult(@NonNull String predictionArg, @NonNull VoidCallback callback) {
      // The Dart side must listen on exactly this name, including the suffix; a mismatch gives a
      // reply that is not a List, which leads to the connection error below.
      final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventApi.updatePredictionResult" + messageChannelSuffix;
      // A new channel object is built for each call; nothing is cached between calls.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // A one-element list is success; a longer one is the Dart error [code, message, details];
      // anything else means no handler answered on the channel.
      channel.send(
          new ArrayList<Object>(java.util.Arrays.asList(predictionArg)),
          channelReply -> {
            // Only a List reply is taken as an answer from Dart.
            if (channelReply instanceof List) {
              List<Object> listReply = (List<Object>) channelReply;
              if (listReply.size() > 1) {
                // Index 0 is cast to the code and index 1 to the message; index 2 is passed on
                // uncast as the details.
                callback.onError(
                    new FlutterError(
                        (String) listReply.get(0),
                        (String) listReply.get(1),
                        listReply.get(2)));
              } else {
                // The list holds at most one element here, and because the call returns void that
                // element is ignored.
                callback.onSuccess();
              }
            } else {
              // Covers a null reply as well, since null is not an instance of List.
              callback.onError(createConnectionError(channelName));
            }
          });
    }
  }

  /** Handler of messages from Flutter. */
  public interface AIEnhanceEventCallbackApi {

    /**
     * Called synchronously from the handler; the returned config is encoded under tag 131 as its
     * 27-entry list.
     */
    @NonNull
    EnhanceConfig getEnvParam();

    /**
     * The returned String goes back as [result]; a throw becomes the wrapError list.
     */
    @NonNull
    String sourceImage();

    /**
     * The Boolean result is sent back without any conversion.
     */
    @NonNull
    Boolean shouldSkipAutoTone();

    /**
     * Returns nothing; the handler replies with [null] once it returns.
     */
    void cancel();

    /**
     * The handler passes index 1 of the message as params, so it is null when Dart sent null.
     */
    void save(@NonNull String imagePath, @Nullable Map<String, Object> params);

    /**
     * The argument is index 0 of the message, cast to Boolean.
     */
    void updateScreenShotStatus(@NonNull Boolean shouldBlock);

    /** The photo-repair page's store call (PhotoRepairHelper); the enhance rooms' helpers take none. */
    default void openIapPage(@Nullable Map<String, Object> dic) {
    }

    /**
     * Synchronous; the key is index 0 of the message and params is index 1.
     */
    void logEvent(@NonNull String key, @NonNull Map<String, Object> params);

    /**
     * Has the same argument layout as logEvent but is served on its own channel.
     */
    void logFirebaseEvent(@NonNull String key, @NonNull Map<String, Object> params);

    /**
     * Has the same argument layout as logEvent, on a separate channel.
     */
    void logFirebaseNonFatal(@NonNull String key, @NonNull Map<String, Object> params);

    /**
     * The three Long arguments are cast from message indexes 1 to 3, so an Integer at any of those
     * indexes throws before this method runs.
     */
    void logHttpRequest(@NonNull String request, @NonNull Long requestDate, @NonNull Long finishDate, @NonNull Long statusCode, @NonNull String response);

    /**
     * Asynchronous: the Dart call gets its reply only when callback is called, so an
     * implementation that never calls it leaves that call unanswered.
     */
    void onFaceDetection(@NonNull FaceDetectionResult param, @NonNull ResultCallback<FaceDetectionResult> callback);

    /**
     * The reply is sent when callback is invoked, not when this method returns.
     */
    void autoToneImage(@NonNull String imagePath, @NonNull ResultCallback<String> callback);

    /**
     * The Boolean result goes back as [result] through the callback.
     */
    void classifyImageUsingAutoTone(@NonNull String imagePath, @NonNull ResultCallback<Boolean> callback);

    /**
     * Takes no arguments; the incoming message is not read.
     */
    void getCurrentPlan(@NonNull ResultCallback<String> callback);

    /**
     * Takes no arguments; the result comes only through the callback.
     */
    void isAlreadyTrial(@NonNull ResultCallback<Boolean> callback);

    /**
     * Category is index 0 and function is index 1 of the message.
     */
    void getExportCount(@NonNull String category, @NonNull String function, @NonNull ResultCallback<Long> callback);

    /**
     * Has the same argument layout as getExportCount, on its own channel.
     */
    void getExportLimit(@NonNull String category, @NonNull String function, @NonNull ResultCallback<Long> callback);

    /**
     * The map result is encoded by the standard codec as a map.
     */
    void getExportLimits(@NonNull String category, @NonNull String function, @NonNull ResultCallback<Map<String, Long>> callback);

    /**
     * Takes only the category, at message index 0.
     */
    void getPreviewLimits(@NonNull String category, @NonNull ResultCallback<Map<String, Long>> callback);

    /**
     * Completes with VoidCallback; the Dart side gets [null] on success.
     */
    void addExportCount(@NonNull String category, @NonNull String function, @NonNull VoidCallback callback);

    /**
     * productId may be null; the handler passes message index 1 through uncast for null.
     */
    void setSubscribe(@NonNull Boolean isSubscribed, @Nullable String productId, @NonNull VoidCallback callback);

    /**
     * The result may be null and is then sent as [null].
     */
    void getSubscriptionId(@NonNull Boolean forceRefresh, @NonNull NullableResultCallback<String> callback);

    /**
     * forceRefresh is message index 0; a null result is allowed.
     */
    void getUserAuthRawResponse(@NonNull Boolean forceRefresh, @NonNull NullableResultCallback<String> callback);

    /**
     * Takes no arguments; a null result is sent as [null].
     */
    void getSubscriptionLatestTransaction(@NonNull NullableResultCallback<String> callback);

    /**
     * A non-null result is encoded under tag 132 as an empty list.
     */
    void getProVersionTransaction(@NonNull NullableResultCallback<ProductTransaction> callback);

    /** The codec used by AIEnhanceEventCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Returns the shared instance, so handlers decode the same tags that AIEnhanceEventApi
      // encodes.
      return AIEnhanceCodec.INSTANCE;
    }

    /** Sets up an instance of `AIEnhanceEventCallbackApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AIEnhanceEventCallbackApi api) {
      // Uses the base channel names with no suffix; it must match a Dart side that also uses no
      // suffix.
      setUp(binaryMessenger, "", api);
    }

    /**
     * Registers or clears a handler for each of the 26 interface methods, each on its own channel.
     * The suffix parameter is reassigned below, but it is only used in the channel-name strings
     * built here and never inside a lambda, so it does not need to be effectively final.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable AIEnhanceEventCallbackApi api) {
      // An empty suffix leaves the channel names unchanged; any other is appended after a dot.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each block uses its own scope so that every method's channel variable can reuse the name
        // channel.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.getEnvParam" + messageChannelSuffix, getCodec());
        // A null api clears the handler on every channel, which unregisters this API.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // A new list is made for each incoming message, so concurrent messages never share
                // a reply list.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // A synchronous call replies once: [result] (null for void), or the
                // three-element error list when it throws.
                try {
                  // Any Throwable from the implementation, Errors included, is caught below and
                  // sent back as an error list instead of being thrown out of the handler.
                  EnhanceConfig output = api.getEnvParam();
                  // Adding at index 0 of an empty list is the same as appending, which gives
                  // [output].
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  // The reply list is replaced rather than added to, so an error reply has exactly
                  // three elements.
                  wrapped = wrapError(exception);
                }
                // Sent on both paths, so each message gets exactly one reply.
                reply.reply(wrapped);
              });
        } else {
          // Clears the handler on this channel, which matches the case where api is null.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.sourceImage" + messageChannelSuffix, getCodec());
        // The same check runs in every block, so a single null api clears all 26 channels.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The String result is sent as [output].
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.shouldSkipAutoTone" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The Boolean result is sent as [output].
                  Boolean output = api.shouldSkipAutoTone();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.cancel" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // A void method: when it returns normally, the reply is [null].
                  api.cancel();
                  // Slot 0 is filled with null so the reply is a one-element list, the same shape
                  // as a successful result.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.save" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The message must be a list with a String at 0 and a Map or null at 1. These
                // casts run before the try, so wrapError does not cover a failure here.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String imagePathArg = (String) args.get(0);
                // An unchecked map cast; the key and value types are not verified here, and null
                // passes through.
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  // Only the call itself is inside the try, so an exception thrown by save becomes
                  // the error reply.
                  api.save(imagePathArg, paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.openIapPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The message must be a list whose index 0 holds a Map or null.
                ArrayList<Object> args = (ArrayList<Object>) message;
                Map<String, Object> dicArg = (Map<String, Object>) args.get(0);
                try {
                  // When the implementation does not override the interface default, this call
                  // does nothing and the reply is [null].
                  api.openIapPage(dicArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.updateScreenShotStatus" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The message must hold a Boolean or null at index 0; any other type fails the
                // cast before the try.
                Boolean shouldBlockArg = (Boolean) args.get(0);
                try {
                  // The Boolean is passed to the implementation exactly as it was decoded.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.logEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The key is expected as a String at message index 0.
                String keyArg = (String) args.get(0);
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  // Logging errors thrown here come back to Dart as the three-element error list.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.logFirebaseEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Decodes its arguments in the same order as the logEvent handler: key at 0,
                // params at 1.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.logFirebaseNonFatal" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Decodes its arguments in the same order as the logEvent handler: key at 0,
                // params at 1.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.logHttpRequest" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Expects five entries: request String, three Longs, and response String, in that
                // order.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String requestArg = (String) args.get(0);
                // Each of the three numeric values must be decoded as a Long; an Integer there
                // throws ClassCastException before the try.
                Long requestDateArg = (Long) args.get(1);
                Long finishDateArg = (Long) args.get(2);
                Long statusCodeArg = (Long) args.get(3);
                String responseArg = (String) args.get(4);
                try {
                  // The five arguments are passed in message order, and the reply is [null] once
                  // this call returns.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.onFaceDetection" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The codec has already rebuilt this argument from tag 130, so the cast works
                // whenever Dart sent that type.
                FaceDetectionResult paramArg = (FaceDetectionResult) args.get(0);
                // In the asynchronous handlers the reply is sent from the callback, and wrapped is
                // never reassigned, which is what lets these anonymous classes capture it.
                ResultCallback<FaceDetectionResult> resultCallback =
                    new ResultCallback<FaceDetectionResult>() {
                      public void onSuccess(FaceDetectionResult result) {
                        // Fills slot 0 of the shared per-message list, giving a one-element
                        // success reply.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        // Builds a separate error list instead of using wrapped, so an error reply
                        // has exactly three entries.
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // This call is not inside a try, so an exception thrown directly by
                // onFaceDetection, rather than passed to onError, does not become a reply.
                api.onFaceDetection(paramArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.autoToneImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The image path is message index 0, cast to String.
                String imagePathArg = (String) args.get(0);
                ResultCallback<String> resultCallback =
                    new ResultCallback<String>() {
                      public void onSuccess(String result) {
                        // The String result fills slot 0 of the reply list.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The handler lambda returns right after this call; any reply comes later through
                // the callback.
                api.autoToneImage(imagePathArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.classifyImageUsingAutoTone" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The image path is message index 0, cast to String.
                String imagePathArg = (String) args.get(0);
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
                // The Boolean result arrives through the callback as [result], or as an error list
                // through onError.
                api.classifyImageUsingAutoTone(imagePathArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.getCurrentPlan" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // No arguments are read; the incoming message is left alone.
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
                // The plan String comes back through the callback, not as a return value.
                api.getCurrentPlan(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.isAlreadyTrial" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Like getCurrentPlan, this handler takes no arguments.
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
                // The Boolean result is delivered through the callback.
                api.isAlreadyTrial(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.getExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Category at message index 0 and function at index 1; both are cast to String
                // before the call.
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                ResultCallback<Long> resultCallback =
                    new ResultCallback<Long>() {
                      public void onSuccess(Long result) {
                        // The Long result is sent as [result].
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The reply waits until the implementation calls back.
                api.getExportCount(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.getExportLimit" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Decodes its arguments the same way as the getExportCount handler.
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
                // The Long result comes back through the callback.
                api.getExportLimit(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.getExportLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Decodes category and function just as the two handlers above do.
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                ResultCallback<Map<String, Long>> resultCallback =
                    new ResultCallback<Map<String, Long>>() {
                      public void onSuccess(Map<String, Long> result) {
                        // The map goes in slot 0 and is encoded by the standard codec.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The map result arrives through the callback.
                api.getExportLimits(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.getPreviewLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Only one argument is decoded; any further entries in the message are ignored.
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
                // The map result arrives through the callback.
                api.getPreviewLimits(categoryArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.addExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Category at index 0 and function at index 1, as in the getExportCount handler.
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                VoidCallback resultCallback =
                    new VoidCallback() {
                      public void onSuccess() {
                        // A void success fills slot 0 with null, so Dart receives [null].
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The reply waits until the implementation calls back.
                api.addExportCount(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.setSubscribe" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The Boolean is at message index 0 and the product id at index 1.
                Boolean isSubscribedArg = (Boolean) args.get(0);
                // A null product id passes the cast and is handed to the implementation as null.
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
                // Completes through a VoidCallback, so success replies with [null].
                api.setSubscribe(isSubscribedArg, productIdArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.getSubscriptionId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Only forceRefresh is decoded, from message index 0.
                Boolean forceRefreshArg = (Boolean) args.get(0);
                NullableResultCallback<String> resultCallback =
                    new NullableResultCallback<String>() {
                      public void onSuccess(String result) {
                        // A null result is allowed here and goes out as [null], a one-element list
                        // that counts as success.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The reply waits for the callback, whether the result is null or not.
                api.getSubscriptionId(forceRefreshArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.getUserAuthRawResponse" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Only forceRefresh is decoded, as in the getSubscriptionId handler.
                Boolean forceRefreshArg = (Boolean) args.get(0);
                NullableResultCallback<String> resultCallback =
                    new NullableResultCallback<String>() {
                      public void onSuccess(String result) {
                        // A null result is sent as [null].
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The reply is sent from the callback, not when this method returns.
                api.getUserAuthRawResponse(forceRefreshArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.getSubscriptionLatestTransaction" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // No arguments are read; the result may be null.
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
                // The reply waits until the implementation calls back.
                api.getSubscriptionLatestTransaction(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi.getProVersionTransaction" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The callback's type lets the implementation return a ProductTransaction or null.
                NullableResultCallback<ProductTransaction> resultCallback =
                    new NullableResultCallback<ProductTransaction>() {
                      public void onSuccess(ProductTransaction result) {
                        // A non-null result is written by the codec as tag 132 followed by an
                        // empty list; null is written as a plain null.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };
                // The last of the 26 registrations; its reply, like every async one, is sent only
                // from the callback.
                api.getProVersionTransaction(resultCallback);
              });
        } else {
          // This channel's handler is cleared along with all the others when api is null.
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
