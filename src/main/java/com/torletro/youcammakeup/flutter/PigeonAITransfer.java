/*
 * Carries data and calls between Dart and Android over named message channels. Four message
 * classes are flattened to positional lists, and AiTransferCodec writes each one behind its own
 * type tag so it can be rebuilt on decode. setUp registers one BasicMessageChannel per
 * AiTransferApi method. Each handler casts the decoded argument list by index and calls the api. A
 * synchronous method is answered at once with a one-element list or the three-element list from
 * wrapError; an asynchronous one gets a callback object that holds the reply. Every channel name
 * ends with the same optional suffix, so both sides must agree on it.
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
 * Message classes, codec and channel setup of the AI transfer Flutter module: AiTransferApi answers
 * the Dart side's calls. Field order in every toList and fromList pair is the wire format.
 */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class PigeonAITransfer {

  /** Error whose code, message and details are passed to Dart as they are. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public final Object details;

    /**
     * The message goes to RuntimeException, so getMessage returns it; wrapError later reads code,
     * getMessage() and details in that order to fill the three slots of the error reply.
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
    // The slots keep a fixed meaning for both branches: index 0 is the code, index 1 the message
    // and index 2 the details. The reply handlers in setUp send this list unchanged in place of
    // the one-element success list.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // Only a FlutterError supplies its own code. Its message and details may be null, and they are
    // placed in slots 1 and 2 as they are, with no default filled in.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For any other throwable, slot 0 holds its toString. For example, an IllegalStateException
      // with message "busy" gives "java.lang.IllegalStateException: busy" as the code and
      // "IllegalStateException" as the message.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // getCause may be null, which gives the text "Cause: null". The stack trace text comes from
      // Log.getStackTraceString, so these details are one plain string rather than a structured
      // value.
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
  public static final class FacePoint {
    /**
     * A boxed Double lets an absent coordinate travel as null. No range or unit is enforced on x
     * or y, here or in fromList.
     */
    public @Nullable Double x;

    /**
     * This is a plain assignment with no check, so null and any double value, including NaN, are
     * stored as given.
     */
    public void setX(@Nullable Double setterArg) {
      this.x = setterArg;
    }

    public @Nullable Double y;

    public void setY(@Nullable Double setterArg) {
      this.y = setterArg;
    }

    /**
     * The builder keeps its own copies of the field references. Setter calls made after build
     * change only the builder, not a FacePoint it has already produced.
     */
    public static final class Builder {
      private @Nullable Double x;

      @CanIgnoreReturnValue
      public @NonNull Builder setX(@Nullable Double setterArg) {
        this.x = setterArg;
        return this;
      }

      private @Nullable Double y;

      @CanIgnoreReturnValue
      public @NonNull Builder setY(@Nullable Double setterArg) {
        this.y = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull FacePoint build() {
        // Each call makes a new FacePoint, so one builder can produce several separate instances.
        // No value is checked, so a coordinate that was never set stays null in the result.
        FacePoint pigeonReturn = new FacePoint();
        pigeonReturn.setX(x);
        pigeonReturn.setY(y);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // Index 0 is x and index 1 is y. Reordering these lines without changing fromList would swap
      // the coordinates once they cross the channel.
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(x);
      toListResult.add(y);
      return toListResult;
    }

    static @NonNull FacePoint fromList(@NonNull ArrayList<Object> list) {
      FacePoint pigeonResult = new FacePoint();
      // A list with fewer than two elements makes get throw IndexOutOfBoundsException. An element
      // that is not a Double makes the cast throw ClassCastException, and a null element passes
      // the cast and is stored as null.
      Object x = list.get(0);
      pigeonResult.setX((Double) x);
      Object y = list.get(1);
      pigeonResult.setY((Double) y);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class FaceInfo {
    /**
     * x, y, width and height are four independent Doubles. Nothing here ties them together or
     * checks, for example, that width and height are non-negative.
     */
    public @Nullable Double x;

    public void setX(@Nullable Double setterArg) {
      this.x = setterArg;
    }

    public @Nullable Double y;

    public void setY(@Nullable Double setterArg) {
      this.y = setterArg;
    }

    public @Nullable Double width;

    public void setWidth(@Nullable Double setterArg) {
      this.width = setterArg;
    }

    public @Nullable Double height;

    public void setHeight(@Nullable Double setterArg) {
      this.height = setterArg;
    }

    /**
     * The label is free text. It is carried in slot 4 unchanged, and null is allowed.
     */
    public @Nullable String label;

    public void setLabel(@Nullable String setterArg) {
      this.label = setterArg;
    }

    /**
     * When the codec writes the list, each element goes back through the overridden writeValue, so
     * every FacePoint is tagged 129 inside the FaceInfo's own tagged payload.
     */
    public @Nullable List<FacePoint> landmarks;

    public void setLandmarks(@Nullable List<FacePoint> setterArg) {
      this.landmarks = setterArg;
    }

    /**
     * roll, pitch and yaw are stored and sent as given. This code applies no unit, range or
     * normalisation to them.
     */
    public @Nullable Double roll;

    public void setRoll(@Nullable Double setterArg) {
      this.roll = setterArg;
    }

    public @Nullable Double pitch;

    public void setPitch(@Nullable Double setterArg) {
      this.pitch = setterArg;
    }

    public @Nullable Double yaw;

    public void setYaw(@Nullable Double setterArg) {
      this.yaw = setterArg;
    }

    /**
     * A boxed Boolean has three states: true, false and null. Code that unboxes isMaskDetected or
     * isSelected directly throws NullPointerException when the value is null.
     */
    public @Nullable Boolean isMaskDetected;

    public void setIsMaskDetected(@Nullable Boolean setterArg) {
      this.isMaskDetected = setterArg;
    }

    public @Nullable Boolean isSelected;

    public void setIsSelected(@Nullable Boolean setterArg) {
      this.isSelected = setterArg;
    }

    /**
     * The builder mirrors all eleven FaceInfo fields with chainable setters. Each setter returns
     * this, so calls can be strung together and the return value ignored.
     */
    public static final class Builder {
      private @Nullable Double x;

      @CanIgnoreReturnValue
      public @NonNull Builder setX(@Nullable Double setterArg) {
        this.x = setterArg;
        return this;
      }

      private @Nullable Double y;

      @CanIgnoreReturnValue
      public @NonNull Builder setY(@Nullable Double setterArg) {
        this.y = setterArg;
        return this;
      }

      private @Nullable Double width;

      @CanIgnoreReturnValue
      public @NonNull Builder setWidth(@Nullable Double setterArg) {
        this.width = setterArg;
        return this;
      }

      private @Nullable Double height;

      @CanIgnoreReturnValue
      public @NonNull Builder setHeight(@Nullable Double setterArg) {
        this.height = setterArg;
        return this;
      }

      private @Nullable String label;

      @CanIgnoreReturnValue
      public @NonNull Builder setLabel(@Nullable String setterArg) {
        this.label = setterArg;
        return this;
      }

      private @Nullable List<FacePoint> landmarks;

      @CanIgnoreReturnValue
      public @NonNull Builder setLandmarks(@Nullable List<FacePoint> setterArg) {
        this.landmarks = setterArg;
        return this;
      }

      private @Nullable Double roll;

      @CanIgnoreReturnValue
      public @NonNull Builder setRoll(@Nullable Double setterArg) {
        this.roll = setterArg;
        return this;
      }

      private @Nullable Double pitch;

      @CanIgnoreReturnValue
      public @NonNull Builder setPitch(@Nullable Double setterArg) {
        this.pitch = setterArg;
        return this;
      }

      private @Nullable Double yaw;

      @CanIgnoreReturnValue
      public @NonNull Builder setYaw(@Nullable Double setterArg) {
        this.yaw = setterArg;
        return this;
      }

      private @Nullable Boolean isMaskDetected;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsMaskDetected(@Nullable Boolean setterArg) {
        this.isMaskDetected = setterArg;
        return this;
      }

      private @Nullable Boolean isSelected;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsSelected(@Nullable Boolean setterArg) {
        this.isSelected = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull FaceInfo build() {
        // All eleven builder fields are copied into a fresh FaceInfo. The landmarks list is passed
        // by reference, so later changes to that list are seen through both the builder and the
        // built object.
        FaceInfo pigeonReturn = new FaceInfo();
        pigeonReturn.setX(x);
        pigeonReturn.setY(y);
        pigeonReturn.setWidth(width);
        pigeonReturn.setHeight(height);
        pigeonReturn.setLabel(label);
        pigeonReturn.setLandmarks(landmarks);
        pigeonReturn.setRoll(roll);
        pigeonReturn.setPitch(pitch);
        pigeonReturn.setYaw(yaw);
        pigeonReturn.setIsMaskDetected(isMaskDetected);
        pigeonReturn.setIsSelected(isSelected);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // The eleven slots are: 0 x, 1 y, 2 width, 3 height, 4 label, 5 landmarks, 6 roll, 7 pitch,
      // 8 yaw, 9 isMaskDetected, 10 isSelected. A new field must be appended here and read at the
      // same index in fromList.
      ArrayList<Object> toListResult = new ArrayList<Object>(11);
      toListResult.add(x);
      toListResult.add(y);
      toListResult.add(width);
      toListResult.add(height);
      toListResult.add(label);
      toListResult.add(landmarks);
      toListResult.add(roll);
      toListResult.add(pitch);
      toListResult.add(yaw);
      toListResult.add(isMaskDetected);
      toListResult.add(isSelected);
      return toListResult;
    }

    static @NonNull FaceInfo fromList(@NonNull ArrayList<Object> list) {
      FaceInfo pigeonResult = new FaceInfo();
      Object x = list.get(0);
      pigeonResult.setX((Double) x);
      Object y = list.get(1);
      pigeonResult.setY((Double) y);
      Object width = list.get(2);
      pigeonResult.setWidth((Double) width);
      Object height = list.get(3);
      pigeonResult.setHeight((Double) height);
      Object label = list.get(4);
      pigeonResult.setLabel((String) label);
      // The cast to List<FacePoint> is unchecked. The elements are FacePoint objects only because
      // the codec decoded tag 129 inside the list; an element of another type surfaces only when
      // that element is used.
      Object landmarks = list.get(5);
      pigeonResult.setLandmarks((List<FacePoint>) landmarks);
      Object roll = list.get(6);
      pigeonResult.setRoll((Double) roll);
      Object pitch = list.get(7);
      pigeonResult.setPitch((Double) pitch);
      Object yaw = list.get(8);
      pigeonResult.setYaw((Double) yaw);
      Object isMaskDetected = list.get(9);
      pigeonResult.setIsMaskDetected((Boolean) isMaskDetected);
      Object isSelected = list.get(10);
      pigeonResult.setIsSelected((Boolean) isSelected);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class FaceDetectionData {
    /**
     * imageId and imagePath are separate strings. Nothing here checks that either one is present
     * or that they refer to the same image.
     */
    public @Nullable String imageId;

    public void setImageId(@Nullable String setterArg) {
      this.imageId = setterArg;
    }

    public @Nullable String imagePath;

    public void setImagePath(@Nullable String setterArg) {
      this.imagePath = setterArg;
    }

    /**
     * Each FaceInfo carries its own landmarks, so one FaceDetectionData can hold three levels of
     * tagged values: 131 outside, 130 for faces and 129 for points.
     */
    public @Nullable List<FaceInfo> faces;

    public void setFaces(@Nullable List<FaceInfo> setterArg) {
      this.faces = setterArg;
    }

    public static final class Builder {
      private @Nullable String imageId;

      @CanIgnoreReturnValue
      public @NonNull Builder setImageId(@Nullable String setterArg) {
        this.imageId = setterArg;
        return this;
      }

      private @Nullable String imagePath;

      @CanIgnoreReturnValue
      public @NonNull Builder setImagePath(@Nullable String setterArg) {
        this.imagePath = setterArg;
        return this;
      }

      private @Nullable List<FaceInfo> faces;

      @CanIgnoreReturnValue
      public @NonNull Builder setFaces(@Nullable List<FaceInfo> setterArg) {
        this.faces = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull FaceDetectionData build() {
        // build copies the three references into a new object. The faces list is shared with the
        // builder, not copied.
        FaceDetectionData pigeonReturn = new FaceDetectionData();
        pigeonReturn.setImageId(imageId);
        pigeonReturn.setImagePath(imagePath);
        pigeonReturn.setFaces(faces);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // The slots are 0 imageId, 1 imagePath and 2 faces. This order must match fromList and the
      // other side of the channel.
      ArrayList<Object> toListResult = new ArrayList<Object>(3);
      toListResult.add(imageId);
      toListResult.add(imagePath);
      toListResult.add(faces);
      return toListResult;
    }

    static @NonNull FaceDetectionData fromList(@NonNull ArrayList<Object> list) {
      FaceDetectionData pigeonResult = new FaceDetectionData();
      Object imageId = list.get(0);
      pigeonResult.setImageId((String) imageId);
      Object imagePath = list.get(1);
      pigeonResult.setImagePath((String) imagePath);
      Object faces = list.get(2);
      // This generic cast is unchecked, as it is for landmarks. A null at index 2 leaves faces
      // null rather than an empty list.
      pigeonResult.setFaces((List<FaceInfo>) faces);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class EnvParam {
    /**
     * Like every EnvParam field, the token strings are carried as given. A null is sent as null,
     * and no trimming or validation is done.
     */
    public @Nullable String pushToken;

    public void setPushToken(@Nullable String setterArg) {
      this.pushToken = setterArg;
    }

    public @Nullable String sessionToken;

    public void setSessionToken(@Nullable String setterArg) {
      this.sessionToken = setterArg;
    }

    public @Nullable String region;

    public void setRegion(@Nullable String setterArg) {
      this.region = setterArg;
    }

    public @Nullable String language;

    public void setLanguage(@Nullable String setterArg) {
      this.language = setterArg;
    }

    public @Nullable String country;

    public void setCountry(@Nullable String setterArg) {
      this.country = setterArg;
    }

    public @Nullable String platform;

    public void setPlatform(@Nullable String setterArg) {
      this.platform = setterArg;
    }

    public @Nullable String appName;

    public void setAppName(@Nullable String setterArg) {
      this.appName = setterArg;
    }

    public @Nullable String deviceModel;

    public void setDeviceModel(@Nullable String setterArg) {
      this.deviceModel = setterArg;
    }

    public @Nullable String appVersion;

    public void setAppVersion(@Nullable String setterArg) {
      this.appVersion = setterArg;
    }

    public @Nullable String locale;

    public void setLocale(@Nullable String setterArg) {
      this.locale = setterArg;
    }

    public @Nullable String storeDir;

    public void setStoreDir(@Nullable String setterArg) {
      this.storeDir = setterArg;
    }

    public @Nullable String buildNumber;

    public void setBuildNumber(@Nullable String setterArg) {
      this.buildNumber = setterArg;
    }

    public @Nullable String photoQuality;

    public void setPhotoQuality(@Nullable String setterArg) {
      this.photoQuality = setterArg;
    }

    /**
     * Whole numbers such as quality and curFaceIndex are held as boxed Long. In fromList they are
     * cast straight from the decoded element with no conversion.
     */
    public @Nullable Long quality;

    public void setQuality(@Nullable Long setterArg) {
      this.quality = setterArg;
    }

    /**
     * Every Boolean field here (flag, debugMode, noFaceFlag, trialFlag and deviceSupport) can be
     * null as well as true or false, and none has a default.
     */
    public @Nullable Boolean flag;

    public void setFlag(@Nullable Boolean setterArg) {
      this.flag = setterArg;
    }

    public @Nullable String timeZone;

    public void setTimeZone(@Nullable String setterArg) {
      this.timeZone = setterArg;
    }

    public @Nullable Boolean debugMode;

    public void setDebugMode(@Nullable Boolean setterArg) {
      this.debugMode = setterArg;
    }

    /**
     * No bound is checked here. Nothing ties curFaceIndex to the size of any faces list, so a
     * reader of it has to range-check it before indexing.
     */
    public @Nullable Long curFaceIndex;

    public void setCurFaceIndex(@Nullable Long setterArg) {
      this.curFaceIndex = setterArg;
    }

    public @Nullable String tempImagePath;

    public void setTempImagePath(@Nullable String setterArg) {
      this.tempImagePath = setterArg;
    }

    public @Nullable Boolean noFaceFlag;

    public void setNoFaceFlag(@Nullable Boolean setterArg) {
      this.noFaceFlag = setterArg;
    }

    public @Nullable String countryCode;

    public void setCountryCode(@Nullable String setterArg) {
      this.countryCode = setterArg;
    }

    public @Nullable Boolean trialFlag;

    public void setTrialFlag(@Nullable Boolean setterArg) {
      this.trialFlag = setterArg;
    }

    public @Nullable String aiUserId;

    public void setAiUserId(@Nullable String setterArg) {
      this.aiUserId = setterArg;
    }

    public @Nullable String deeplink;

    public void setDeeplink(@Nullable String setterArg) {
      this.deeplink = setterArg;
    }

    public @Nullable String accountId;

    public void setAccountId(@Nullable String setterArg) {
      this.accountId = setterArg;
    }

    public @Nullable String subscriptionId;

    public void setSubscriptionId(@Nullable String setterArg) {
      this.subscriptionId = setterArg;
    }

    public @Nullable Boolean deviceSupport;

    public void setDeviceSupport(@Nullable Boolean setterArg) {
      this.deviceSupport = setterArg;
    }

    /**
     * The builder mirrors all 27 EnvParam fields. Each setter only stores its value and returns
     * this, so values can be set in any order, and setting one twice keeps the last.
     */
    public static final class Builder {
      private @Nullable String pushToken;

      @CanIgnoreReturnValue
      public @NonNull Builder setPushToken(@Nullable String setterArg) {
        this.pushToken = setterArg;
        return this;
      }

      private @Nullable String sessionToken;

      @CanIgnoreReturnValue
      public @NonNull Builder setSessionToken(@Nullable String setterArg) {
        this.sessionToken = setterArg;
        return this;
      }

      private @Nullable String region;

      @CanIgnoreReturnValue
      public @NonNull Builder setRegion(@Nullable String setterArg) {
        this.region = setterArg;
        return this;
      }

      private @Nullable String language;

      @CanIgnoreReturnValue
      public @NonNull Builder setLanguage(@Nullable String setterArg) {
        this.language = setterArg;
        return this;
      }

      private @Nullable String country;

      @CanIgnoreReturnValue
      public @NonNull Builder setCountry(@Nullable String setterArg) {
        this.country = setterArg;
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

      private @Nullable String deviceModel;

      @CanIgnoreReturnValue
      public @NonNull Builder setDeviceModel(@Nullable String setterArg) {
        this.deviceModel = setterArg;
        return this;
      }

      private @Nullable String appVersion;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppVersion(@Nullable String setterArg) {
        this.appVersion = setterArg;
        return this;
      }

      private @Nullable String locale;

      @CanIgnoreReturnValue
      public @NonNull Builder setLocale(@Nullable String setterArg) {
        this.locale = setterArg;
        return this;
      }

      private @Nullable String storeDir;

      @CanIgnoreReturnValue
      public @NonNull Builder setStoreDir(@Nullable String setterArg) {
        this.storeDir = setterArg;
        return this;
      }

      private @Nullable String buildNumber;

      @CanIgnoreReturnValue
      public @NonNull Builder setBuildNumber(@Nullable String setterArg) {
        this.buildNumber = setterArg;
        return this;
      }

      private @Nullable String photoQuality;

      @CanIgnoreReturnValue
      public @NonNull Builder setPhotoQuality(@Nullable String setterArg) {
        this.photoQuality = setterArg;
        return this;
      }

      private @Nullable Long quality;

      @CanIgnoreReturnValue
      public @NonNull Builder setQuality(@Nullable Long setterArg) {
        this.quality = setterArg;
        return this;
      }

      private @Nullable Boolean flag;

      @CanIgnoreReturnValue
      public @NonNull Builder setFlag(@Nullable Boolean setterArg) {
        this.flag = setterArg;
        return this;
      }

      private @Nullable String timeZone;

      @CanIgnoreReturnValue
      public @NonNull Builder setTimeZone(@Nullable String setterArg) {
        this.timeZone = setterArg;
        return this;
      }

      private @Nullable Boolean debugMode;

      @CanIgnoreReturnValue
      public @NonNull Builder setDebugMode(@Nullable Boolean setterArg) {
        this.debugMode = setterArg;
        return this;
      }

      private @Nullable Long curFaceIndex;

      @CanIgnoreReturnValue
      public @NonNull Builder setCurFaceIndex(@Nullable Long setterArg) {
        this.curFaceIndex = setterArg;
        return this;
      }

      private @Nullable String tempImagePath;

      @CanIgnoreReturnValue
      public @NonNull Builder setTempImagePath(@Nullable String setterArg) {
        this.tempImagePath = setterArg;
        return this;
      }

      private @Nullable Boolean noFaceFlag;

      @CanIgnoreReturnValue
      public @NonNull Builder setNoFaceFlag(@Nullable Boolean setterArg) {
        this.noFaceFlag = setterArg;
        return this;
      }

      private @Nullable String countryCode;

      @CanIgnoreReturnValue
      public @NonNull Builder setCountryCode(@Nullable String setterArg) {
        this.countryCode = setterArg;
        return this;
      }

      private @Nullable Boolean trialFlag;

      @CanIgnoreReturnValue
      public @NonNull Builder setTrialFlag(@Nullable Boolean setterArg) {
        this.trialFlag = setterArg;
        return this;
      }

      private @Nullable String aiUserId;

      @CanIgnoreReturnValue
      public @NonNull Builder setAiUserId(@Nullable String setterArg) {
        this.aiUserId = setterArg;
        return this;
      }

      private @Nullable String deeplink;

      @CanIgnoreReturnValue
      public @NonNull Builder setDeeplink(@Nullable String setterArg) {
        this.deeplink = setterArg;
        return this;
      }

      private @Nullable String accountId;

      @CanIgnoreReturnValue
      public @NonNull Builder setAccountId(@Nullable String setterArg) {
        this.accountId = setterArg;
        return this;
      }

      private @Nullable String subscriptionId;

      @CanIgnoreReturnValue
      public @NonNull Builder setSubscriptionId(@Nullable String setterArg) {
        this.subscriptionId = setterArg;
        return this;
      }

      private @Nullable Boolean deviceSupport;

      @CanIgnoreReturnValue
      public @NonNull Builder setDeviceSupport(@Nullable Boolean setterArg) {
        this.deviceSupport = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull EnvParam build() {
        // All 27 fields are set in one pass. Any builder field that was never set reaches the
        // EnvParam as null, because no setter applies a default.
        EnvParam pigeonReturn = new EnvParam();
        pigeonReturn.setPushToken(pushToken);
        pigeonReturn.setSessionToken(sessionToken);
        pigeonReturn.setRegion(region);
        pigeonReturn.setLanguage(language);
        pigeonReturn.setCountry(country);
        pigeonReturn.setPlatform(platform);
        pigeonReturn.setAppName(appName);
        pigeonReturn.setDeviceModel(deviceModel);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setLocale(locale);
        pigeonReturn.setStoreDir(storeDir);
        pigeonReturn.setBuildNumber(buildNumber);
        pigeonReturn.setPhotoQuality(photoQuality);
        pigeonReturn.setQuality(quality);
        pigeonReturn.setFlag(flag);
        pigeonReturn.setTimeZone(timeZone);
        pigeonReturn.setDebugMode(debugMode);
        pigeonReturn.setCurFaceIndex(curFaceIndex);
        pigeonReturn.setTempImagePath(tempImagePath);
        pigeonReturn.setNoFaceFlag(noFaceFlag);
        pigeonReturn.setCountryCode(countryCode);
        pigeonReturn.setTrialFlag(trialFlag);
        pigeonReturn.setAiUserId(aiUserId);
        pigeonReturn.setDeeplink(deeplink);
        pigeonReturn.setAccountId(accountId);
        pigeonReturn.setSubscriptionId(subscriptionId);
        pigeonReturn.setDeviceSupport(deviceSupport);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // The capacity of 27 equals the number of fields written. Position i here is read by
      // list.get(i) in fromList; for example, quality is at 13, curFaceIndex at 17 and
      // deviceSupport at 26.
      ArrayList<Object> toListResult = new ArrayList<Object>(27);
      toListResult.add(pushToken);
      toListResult.add(sessionToken);
      toListResult.add(region);
      toListResult.add(language);
      toListResult.add(country);
      toListResult.add(platform);
      toListResult.add(appName);
      toListResult.add(deviceModel);
      toListResult.add(appVersion);
      toListResult.add(locale);
      toListResult.add(storeDir);
      toListResult.add(buildNumber);
      toListResult.add(photoQuality);
      toListResult.add(quality);
      toListResult.add(flag);
      toListResult.add(timeZone);
      toListResult.add(debugMode);
      toListResult.add(curFaceIndex);
      toListResult.add(tempImagePath);
      toListResult.add(noFaceFlag);
      toListResult.add(countryCode);
      toListResult.add(trialFlag);
      toListResult.add(aiUserId);
      toListResult.add(deeplink);
      toListResult.add(accountId);
      toListResult.add(subscriptionId);
      toListResult.add(deviceSupport);
      return toListResult;
    }

    /**
     * Reads positions 0 through 26. A shorter list fails with IndexOutOfBoundsException at the
     * first missing index, and any extra trailing elements are ignored.
     */
    static @NonNull EnvParam fromList(@NonNull ArrayList<Object> list) {
      EnvParam pigeonResult = new EnvParam();
      Object pushToken = list.get(0);
      pigeonResult.setPushToken((String) pushToken);
      Object sessionToken = list.get(1);
      pigeonResult.setSessionToken((String) sessionToken);
      Object region = list.get(2);
      pigeonResult.setRegion((String) region);
      Object language = list.get(3);
      pigeonResult.setLanguage((String) language);
      Object country = list.get(4);
      pigeonResult.setCountry((String) country);
      Object platform = list.get(5);
      pigeonResult.setPlatform((String) platform);
      Object appName = list.get(6);
      pigeonResult.setAppName((String) appName);
      Object deviceModel = list.get(7);
      pigeonResult.setDeviceModel((String) deviceModel);
      Object appVersion = list.get(8);
      pigeonResult.setAppVersion((String) appVersion);
      Object locale = list.get(9);
      pigeonResult.setLocale((String) locale);
      Object storeDir = list.get(10);
      pigeonResult.setStoreDir((String) storeDir);
      Object buildNumber = list.get(11);
      pigeonResult.setBuildNumber((String) buildNumber);
      Object photoQuality = list.get(12);
      pigeonResult.setPhotoQuality((String) photoQuality);
      // The element is cast directly to Long. A decoded value of any other boxed type throws
      // ClassCastException here, and a null is kept as null.
      Object quality = list.get(13);
      pigeonResult.setQuality((Long) quality);
      Object flag = list.get(14);
      pigeonResult.setFlag((Boolean) flag);
      Object timeZone = list.get(15);
      pigeonResult.setTimeZone((String) timeZone);
      Object debugMode = list.get(16);
      pigeonResult.setDebugMode((Boolean) debugMode);
      Object curFaceIndex = list.get(17);
      pigeonResult.setCurFaceIndex((Long) curFaceIndex);
      Object tempImagePath = list.get(18);
      pigeonResult.setTempImagePath((String) tempImagePath);
      Object noFaceFlag = list.get(19);
      pigeonResult.setNoFaceFlag((Boolean) noFaceFlag);
      Object countryCode = list.get(20);
      pigeonResult.setCountryCode((String) countryCode);
      Object trialFlag = list.get(21);
      pigeonResult.setTrialFlag((Boolean) trialFlag);
      Object aiUserId = list.get(22);
      pigeonResult.setAiUserId((String) aiUserId);
      Object deeplink = list.get(23);
      pigeonResult.setDeeplink((String) deeplink);
      Object accountId = list.get(24);
      pigeonResult.setAccountId((String) accountId);
      Object subscriptionId = list.get(25);
      pigeonResult.setSubscriptionId((String) subscriptionId);
      Object deviceSupport = list.get(26);
      pigeonResult.setDeviceSupport((Boolean) deviceSupport);
      return pigeonResult;
    }
  }

  /**
   * Adds type tags 129, 130, 131, 132 for the message classes on top of the standard codec; a tag written in
   * writeValue is read back by the same case in readValueOfType.
   */
  public static class AiTransferCodec extends StandardMessageCodec {
    /**
     * The single shared instance is the one that getCodec hands to every channel built in setUp.
     * The private constructor means no second instance can come from outside the class.
     */
    public static final AiTransferCodec INSTANCE = new AiTransferCodec();

    private AiTransferCodec() {}

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // Java bytes are signed, so tag 129 arrives as -127. The (byte) casts give the case labels
      // that same value; without them the labels would be ints that never match.
      switch (type) {
        case (byte) 129:
          // After the tag, the payload is a standard-codec list. It is read with readValue and
          // rebuilt by position through fromList, so its nested tagged values come back through
          // this method recursively.
          return FacePoint.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130:
          return FaceInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          return FaceDetectionData.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 132:
          return EnvParam.fromList((ArrayList<Object>) readValue(buffer));
        // Any other tag, including those of the standard codec's own types such as lists, maps and
        // strings, is decoded by StandardMessageCodec.
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      // These checks run before the super call, so the four message classes never reach
      // StandardMessageCodec, which rejects values of types it does not know.
      if (value instanceof FacePoint) {
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so 129 is written as the
        // single byte 0x81, and readValueOfType receives it as (byte) 129.
        stream.write(129);
        // Calling writeValue on the toList result writes a standard list whose elements pass
        // through this method again. That is how a FaceInfo's landmarks get their own tags.
        writeValue(stream, ((FacePoint) value).toList());
      } else
      if (value instanceof FaceInfo) {
        stream.write(130);
        writeValue(stream, ((FaceInfo) value).toList());
      } else
      if (value instanceof FaceDetectionData) {
        stream.write(131);
        writeValue(stream, ((FaceDetectionData) value).toList());
      } else
      if (value instanceof EnvParam) {
        stream.write(132);
        writeValue(stream, ((EnvParam) value).toList());
      } else
      {
        // Everything that is not one of the four message classes, including the argument lists and
        // the reply lists, is encoded by the standard codec.
        super.writeValue(stream, value);
      }
    }
  }

  /** Asynchronous non-null return; the handler calls onSuccess or onError exactly once. */
  public interface TransferCallback<T> {
    void onSuccess(@NonNull T result);

    /**
     * This gives an asynchronous method a failure path other than throwing from the api call
     * itself, which setUp does not catch for asynchronous channels.
     */
    void onError(@NonNull Throwable error);
  }

  /** Asynchronous nullable return; the handler calls onSuccess exactly once. */
  public interface TransferSuccessCallback<T> {
    /**
     * Unlike TransferCallback, this interface has no onError, so a method given this type has no
     * way to report failure through its callback.
     */
    void onSuccess(@Nullable T result);
  }

  /** Asynchronous void return; the handler calls onSuccess exactly once. */
  public interface TransferVoidCallback {
    /**
     * It carries no value, for methods whose completion is all that is reported back.
     */
    void onSuccess();
  }

  /** Handler of messages from Flutter. */
  public interface AiTransferApi {

    /**
     * This call is synchronous: setUp places the returned EnvParam, which the codec tags 132,
     * straight into the one-element reply.
     */
    @NonNull
    EnvParam getEnvParam();

    /**
     * setUp sends the returned Boolean as is in slot 0 of the reply. A thrown exception is turned
     * into the three-element error list instead.
     */
    @NonNull
    Boolean isDisabled();

    /**
     * logEvent, logEventWithMap and logEventSafe take the same key and map and are dispatched the
     * same way by setUp; only the implementation tells them apart.
     */
    void logEvent(@NonNull String key, @NonNull Map<String, Object> params);

    void logEventWithMap(@NonNull String key, @NonNull Map<String, Object> params);

    void logEventSafe(@NonNull String key, @NonNull Map<String, Object> params);

    /**
     * The three Long values arrive at argument positions 1 to 3 and reach this method without
     * conversion.
     */
    void onRequestResult(@NonNull String request, @NonNull Long requestDate, @NonNull Long finishDate, @NonNull Long statusCode, @NonNull String response);

    /**
     * This method is asynchronous. setUp's handler never replies by itself, so the Dart call stays
     * waiting until the implementation uses the callback it is given.
     */
    void getCategoryCounts(@NonNull String category, @NonNull TransferCallback<Map<String, Long>> callback);

    void getTierCounts(@NonNull String category, @NonNull String function, @NonNull TransferCallback<Map<String, Long>> callback);

    void getUsageCount(@NonNull String category, @NonNull String function, @NonNull TransferCallback<Long> callback);

    void getUsageCountById(@NonNull String category, @NonNull String function, @NonNull TransferCallback<Long> callback);

    void getAccessTier(@NonNull TransferCallback<String> callback);

    /**
     * Dart sends no argument here. The String result, which may be null, goes back through a
     * TransferSuccessCallback, which has no error method.
     */
    void setCacheEnabled(@NonNull TransferSuccessCallback<String> callback);

    /**
     * forceRefresh is read from argument position 0. Like setCacheEnabled, this method can only
     * report a possibly null result, not a failure, through its callback.
     */
    void requestSubscriptionId(@NonNull Boolean forceRefresh, @NonNull TransferSuccessCallback<String> callback);

    void runFunction(@NonNull String category, @NonNull String function, @NonNull TransferVoidCallback callback);

    void saveToGallery(@NonNull String src, @NonNull TransferVoidCallback callback);

    void setSubscription(@NonNull Boolean isSubscribed, @Nullable String productId, @NonNull TransferVoidCallback callback);

    void dismiss(@NonNull TransferVoidCallback callback);

    /**
     * setBlocking is synchronous with no result: setUp replies [null] once it returns, or sends
     * the error list if it throws.
     */
    void setBlocking(@NonNull Boolean shouldBlock);

    /**
     * param arrives already decoded as a FaceDetectionData, with nested FaceInfo and FacePoint
     * objects, because the codec rebuilds tags 131, 130 and 129 while reading the message.
     */
    void runFaceDetection(@NonNull FaceDetectionData param, @NonNull Boolean isSrcImage, @NonNull TransferCallback<FaceDetectionData> callback);

    void onCheckNoFace(@NonNull String imagePath, @NonNull TransferCallback<Boolean> callback);

    void isTrialExhausted(@NonNull TransferCallback<Boolean> callback);

    /**
     * This call is synchronous even though it takes an image path. Whatever work it does finishes
     * before setUp sends the [null] reply.
     */
    void onSaveImage(@NonNull String imagePath, @NonNull Boolean enableWaterMark, @NonNull Map<String, Object> params);

    /**
     * onDone and onRetake take no arguments. setUp ignores the incoming message for them and
     * replies [null] or the error list.
     */
    void onDone();

    void onRetake();

    /** The codec used by AiTransferApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Every channel built in setUp uses this codec, so changing it changes the encoding on all
      // 24 channels at once.
      return AiTransferCodec.INSTANCE;
    }

    /** Sets up an instance of `AiTransferApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AiTransferApi api) {
      // Delegates with an empty suffix, which leaves every channel name with no suffix.
      setUp(binaryMessenger, "", api);
    }

    /**
     * Registers one channel for each of the 24 api methods, in the order they are declared.
     * Passing the same messenger and suffix with a null api later removes all of those handlers.
     * With suffix "b", the first channel name ends in "AiTransferApi.getEnvParam.b".
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable AiTransferApi api) {
      // An empty suffix leaves the channel names unchanged; any other is appended after a dot.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each registration sits in its own braces, so the local name channel can be reused. The
        // channel name is the method name followed by the suffix built above.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.getEnvParam" + messageChannelSuffix, getCodec());
        // A null api clears the handler on every channel, which unregisters this API.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // wrapped starts empty and ends up either as [result] or replaced by the
                // three-element error list.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // A synchronous call replies once: [result] (null for void), or the
                // three-element error list when it throws.
                try {
                  // getEnvParam takes no arguments, so message is never read. Any exception it
                  // throws is caught below rather than leaving the handler.
                  EnvParam output = api.getEnvParam();
                  // add(0, ...) on an empty list puts the value at index 0, giving the one-element
                  // reply [output] even when output is null.
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  // Replacing wrapped with the error list gives the reply three elements instead
                  // of one, and the same reply call below sends it.
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          // Clearing the handler drops whatever api was registered on this name with the same
          // messenger before.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.isDisabled" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // Same pattern as getEnvParam: no arguments are read, and the Boolean result or
                  // the error list becomes the reply.
                  Boolean output = api.isDisabled();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.logEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The message is the argument list in declaration order, here 0 key and 1 params.
                // These casts run outside the try, so a message of another shape throws from the
                // handler instead of becoming an error reply.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  api.logEvent(keyArg, paramsArg);
                  // A void method still replies with one element, null, so a success reply always
                  // has one element and a failure reply three.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.logEventWithMap" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  // Same argument layout and reply as logEvent; only the api method called
                  // differs.
                  api.logEventWithMap(keyArg, paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.logEventSafe" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  // The third logging channel repeats the same layout: key at 0, map at 1, and
                  // [null] or the error list as the reply.
                  api.logEventSafe(keyArg, paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.onRequestResult" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String requestArg = (String) args.get(0);
                // requestDate, finishDate and statusCode sit at indexes 1, 2 and 3 and are cast
                // straight to Long. The response string follows at index 4.
                Long requestDateArg = (Long) args.get(1);
                Long finishDateArg = (Long) args.get(2);
                Long statusCodeArg = (Long) args.get(3);
                String responseArg = (String) args.get(4);
                try {
                  // The api receives all five arguments in message order. A throw from it is
                  // caught and sent back as the error list.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.getCategoryCounts" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // wrapped is created empty here but filled only by the callback object it is
                // handed to, not by this handler.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                // There is no try block here. wrapped and reply are handed to the callback object,
                // and this handler never calls reply itself, so the answer to Dart is sent only
                // through that object.
                TransferCallback<Map<String, Long>> resultCallback = new TransferLongMapReply(wrapped, reply);
                // The handler returns as soon as getCategoryCounts returns, which may be before
                // the result exists. An exception thrown by the call itself leaves the handler
                // unwrapped.
                api.getCategoryCounts(categoryArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.getTierCounts" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // The arguments are 0 category and 1 function. The callback here is built from a
                // different class than the one for getCategoryCounts, though both are typed
                // TransferCallback<Map<String, Long>>.
                TransferCallback<Map<String, Long>> resultCallback = new TransferMapReplyAlt(wrapped, reply);
                api.getTierCounts(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.getUsageCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // The same two arguments as getTierCounts are read, and the result is a single
                // Long delivered through the callback object.
                TransferCallback<Long> resultCallback = new TransferLongReply(wrapped, reply);
                api.getUsageCount(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.getUsageCountById" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // Same layout as getUsageCount, with a callback of a different class and the same
                // TransferCallback<Long> type.
                TransferCallback<Long> resultCallback = new TransferLongReplyAlt(wrapped, reply);
                api.getUsageCountById(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.getAccessTier" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // No arguments are read, so the content of the message is ignored. Only the
                // callback object carries the reply.
                TransferCallback<String> resultCallback = new TransferStringReply(wrapped, reply);
                api.getAccessTier(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.setCacheEnabled" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The callback is typed TransferSuccessCallback, which has no onError, so the api
                // gets no callback route for failure on this channel.
                TransferSuccessCallback<String> resultCallback = new TransferStringSuccessReply(wrapped, reply);
                api.setCacheEnabled(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.requestSubscriptionId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The single argument at index 0 is cast to Boolean. A null passes the cast and
                // reaches the api as null.
                Boolean forceRefreshArg = (Boolean) args.get(0);
                TransferSuccessCallback<String> resultCallback = new TransferStringSuccessReplyAlt(wrapped, reply);
                api.requestSubscriptionId(forceRefreshArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.runFunction" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // The callback is a TransferVoidCallback, so completion is reported back with no
                // value.
                TransferVoidCallback resultCallback = new TransferVoidReply(wrapped, reply);
                api.runFunction(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.saveToGallery" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String srcArg = (String) args.get(0);
                // The source path at index 0 is passed through unchanged. This handler never
                // checks whether the path exists.
                TransferVoidCallback resultCallback = new TransferVoidReplyAlt(wrapped, reply);
                api.saveToGallery(srcArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.setSubscription" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Boolean isSubscribedArg = (Boolean) args.get(0);
                // productId at index 1 may be null, and the cast keeps it null; isSubscribed at
                // index 0 comes before it.
                String productIdArg = (String) args.get(1);
                TransferVoidCallback resultCallback = new TransferVoidReplyB(wrapped, reply);
                api.setSubscription(isSubscribedArg, productIdArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.dismiss" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // dismiss takes no arguments. Its reply depends entirely on the
                // TransferVoidCallback built here.
                TransferVoidCallback resultCallback = new TransferVoidSuccessReply(wrapped, reply);
                api.dismiss(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.setBlocking" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Unlike the other methods that take a single flag, setBlocking is synchronous, so
                // its reply is sent before this handler returns.
                Boolean shouldBlockArg = (Boolean) args.get(0);
                try {
                  api.setBlocking(shouldBlockArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.runFaceDetection" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The element is already a FaceDetectionData, because the codec rebuilt it from
                // tag 131 while decoding the argument list.
                FaceDetectionData paramArg = (FaceDetectionData) args.get(0);
                Boolean isSrcImageArg = (Boolean) args.get(1);
                // The result, also a FaceDetectionData, is encoded back through tag 131 when the
                // callback object sends it.
                TransferCallback<FaceDetectionData> resultCallback = new TransferResultReply(wrapped, reply);
                api.runFaceDetection(paramArg, isSrcImageArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.onCheckNoFace" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String imagePathArg = (String) args.get(0);
                // The single path argument goes to the api. A Boolean result is expected back
                // through the callback object.
                TransferCallback<Boolean> resultCallback = new TransferBooleanReply(wrapped, reply);
                api.onCheckNoFace(imagePathArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.isTrialExhausted" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Like getAccessTier, this reads no arguments and leaves the reply to the callback
                // object.
                TransferCallback<Boolean> resultCallback = new TransferBooleanReplyAlt(wrapped, reply);
                api.isTrialExhausted(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.onSaveImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String imagePathArg = (String) args.get(0);
                Boolean enableWaterMarkArg = (Boolean) args.get(1);
                // There are three arguments: 0 imagePath, 1 enableWaterMark and 2 params. The map
                // cast is unchecked, so its value types are not verified here.
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(2);
                try {
                  // onSaveImage is called synchronously, so the [null] reply waits until it
                  // returns.
                  api.onSaveImage(imagePathArg, enableWaterMarkArg, paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.onDone" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // No arguments are read. A normal return gives [null], and a throw gives the
                  // error list.
                  api.onDone();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiTransferApi.onRetake" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // onRetake has the same shape as onDone: no arguments, with [null] or the error
                  // list as the reply.
                  api.onRetake();
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          // When api is null, this last branch clears the final channel, completing the teardown
          // of all 24 handlers.
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
