/*
 * Carries calls between the Dart side and Java over named binary channels, one channel per method,
 * each named dev.flutter.pigeon.pf_flutter_common.<Api>.<method> plus an optional suffix. An
 * incoming call is decoded by AiClothingCodec, which rebuilds the five data classes from their
 * tagged field lists. The lambda registered for that method then takes its arguments from the
 * message list by position and calls the bound AiClothingApi. It replies with a one-entry list
 * holding the result, or with the three-entry list from wrapError. Methods that take a callback
 * instead hand the list and the reply to a result object and return without replying, while
 * AiClothingApiHost runs the other way, sending one notification to Dart and waiting for its
 * answer.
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
 * Message classes, codec and channel setup of the AI clothing Flutter module: AiClothingApi answers
 * the Dart side's calls, AiClothingApiHost calls the Dart side. Field order in every toList and
 * fromList pair is the wire format.
 */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class PigeonAIClothing {

  /** Error whose code, message and details are passed to Dart as they are. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public final Object details;

    /**
     * The message goes to RuntimeException, so getMessage returns it and wrapError puts it in the
     * second slot; code and details are kept in public final fields and are never changed after
     * construction.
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
    // Capacity 3 matches the three entries both branches add, in the order code, message, details.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // A FlutterError passes its own three values through unchanged, so a handler that wants Dart
    // to see a chosen code and details throws this type rather than any other exception.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For any other Throwable the slots are filled differently: an IllegalStateException with
      // message "no face" gives "java.lang.IllegalStateException: no face" as the first entry and
      // "IllegalStateException" as the second, so the code slot holds the full toString and the
      // message slot holds only the class name.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // String concatenation prints an absent cause as "null", so the details are always a
      // non-empty string here; Log.getStackTraceString is the Android helper that renders the
      // whole trace as text.
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    // The returned list replaces the reply list in every catch block of setUp, so an error reply
    // always has three entries where a success reply has one.
    return errorList;
  }

  @NonNull
  protected static FlutterError createConnectionError(@NonNull String channelName) {
    // For a channel named "ch" the message reads "Unable to establish connection on channel: ch.";
    // the code is always "channel-error" and the details are an empty string, not null.
    return new FlutterError("channel-error",  "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /** Marks builder setters whose return value may be ignored. */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class Point {
    /**
     * Both coordinates are nullable boxed doubles and nothing in Point checks them, so a Point may
     * carry null for either axis.
     */
    public @Nullable Double x;

    public void setX(@Nullable Double setterArg) {
      this.x = setterArg;
    }

    /**
     * y follows x in every toList and fromList pair, so it travels at index 1.
     */
    public @Nullable Double y;

    public void setY(@Nullable Double setterArg) {
      this.y = setterArg;
    }

    /**
     * The builder keeps its own copies of the fields and only copies them into a Point when build
     * runs; calling build twice gives two separate Points with the same values.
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
      public @NonNull Point build() {
        // Neither Point setter checks its argument, so this build cannot fail: an unset coordinate
        // simply stays null on the result.
        Point pigeonReturn = new Point();
        pigeonReturn.setX(x);
        pigeonReturn.setY(y);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // A Point with x 1.5 and y 2.0 becomes the list [1.5, 2.0], which AiClothingCodec writes
      // after tag 129.
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(x);
      toListResult.add(y);
      return toListResult;
    }

    /**
     * Each entry is cast to Double, so a list with fewer than two entries throws
     * IndexOutOfBoundsException and an entry of another type throws ClassCastException, both while
     * the codec is still decoding the message.
     */
    static @NonNull Point fromList(@NonNull ArrayList<Object> list) {
      Point pigeonResult = new Point();
      Object x = list.get(0);
      pigeonResult.setX((Double) x);
      Object y = list.get(1);
      pigeonResult.setY((Double) y);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class FaceData {
    /**
     * The ten fields from left to hasMask are all nullable and set without checks; only
     * extraPoints, declared last, carries a null check.
     */
    public @Nullable Double left;

    public void setLeft(@Nullable Double setterArg) {
      this.left = setterArg;
    }

    public @Nullable Double top;

    public void setTop(@Nullable Double setterArg) {
      this.top = setterArg;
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
     * The element type is not checked at runtime: fromList casts the decoded list unchecked, so a
     * wrong element would only fail when read as a Point.
     */
    public @Nullable List<Point> landmarks;

    public void setLandmarks(@Nullable List<Point> setterArg) {
      this.landmarks = setterArg;
    }

    public @Nullable String label;

    public void setLabel(@Nullable String setterArg) {
      this.label = setterArg;
    }

    public @Nullable Double yaw;

    public void setYaw(@Nullable Double setterArg) {
      this.yaw = setterArg;
    }

    public @Nullable Double pitch;

    public void setPitch(@Nullable Double setterArg) {
      this.pitch = setterArg;
    }

    public @Nullable Double roll;

    public void setRoll(@Nullable Double setterArg) {
      this.roll = setterArg;
    }

    public @Nullable Boolean hasMask;

    public void setHasMask(@Nullable Boolean setterArg) {
      this.hasMask = setterArg;
    }

    /**
     * extraPoints is the only field declared non-null in all five data classes, and it is the only
     * one whose setter refuses null.
     */
    public @NonNull Map<String, Point> extraPoints;

    public void setExtraPoints(@NonNull Map<String, Point> setterArg) {
      // Both Builder.build and fromList go through this setter, so a FaceData built without
      // extraPoints, or decoded with null at index 10, fails with IllegalStateException rather
      // than holding a null map.
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"extraPoints\" is null.");
      }
      this.extraPoints = setterArg;
    }

    /** Constructor is non-public to enforce null safety; use Builder. */
    FaceData() {}

    /**
     * Unlike the FaceData it builds, this builder lets extraPoints stay null until build, where
     * the check on the FaceData setter finally applies.
     */
    public static final class Builder {
      private @Nullable Double left;

      @CanIgnoreReturnValue
      public @NonNull Builder setLeft(@Nullable Double setterArg) {
        this.left = setterArg;
        return this;
      }

      private @Nullable Double top;

      @CanIgnoreReturnValue
      public @NonNull Builder setTop(@Nullable Double setterArg) {
        this.top = setterArg;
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

      private @Nullable List<Point> landmarks;

      @CanIgnoreReturnValue
      public @NonNull Builder setLandmarks(@Nullable List<Point> setterArg) {
        this.landmarks = setterArg;
        return this;
      }

      private @Nullable String label;

      @CanIgnoreReturnValue
      public @NonNull Builder setLabel(@Nullable String setterArg) {
        this.label = setterArg;
        return this;
      }

      private @Nullable Double yaw;

      @CanIgnoreReturnValue
      public @NonNull Builder setYaw(@Nullable Double setterArg) {
        this.yaw = setterArg;
        return this;
      }

      private @Nullable Double pitch;

      @CanIgnoreReturnValue
      public @NonNull Builder setPitch(@Nullable Double setterArg) {
        this.pitch = setterArg;
        return this;
      }

      private @Nullable Double roll;

      @CanIgnoreReturnValue
      public @NonNull Builder setRoll(@Nullable Double setterArg) {
        this.roll = setterArg;
        return this;
      }

      private @Nullable Boolean hasMask;

      @CanIgnoreReturnValue
      public @NonNull Builder setHasMask(@Nullable Boolean setterArg) {
        this.hasMask = setterArg;
        return this;
      }

      /**
       * setExtraPoints on the builder stores whatever it gets without a check, so passing null
       * here is accepted until build.
       */
      private @Nullable Map<String, Point> extraPoints;

      @CanIgnoreReturnValue
      public @NonNull Builder setExtraPoints(@NonNull Map<String, Point> setterArg) {
        this.extraPoints = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull FaceData build() {
        // The setters run in field order, so when extraPoints was never set the first ten values
        // are copied before setExtraPoints throws and the half-filled object is discarded.
        FaceData pigeonReturn = new FaceData();
        pigeonReturn.setLeft(left);
        pigeonReturn.setTop(top);
        pigeonReturn.setWidth(width);
        pigeonReturn.setHeight(height);
        pigeonReturn.setLandmarks(landmarks);
        pigeonReturn.setLabel(label);
        pigeonReturn.setYaw(yaw);
        pigeonReturn.setPitch(pitch);
        pigeonReturn.setRoll(roll);
        pigeonReturn.setHasMask(hasMask);
        pigeonReturn.setExtraPoints(extraPoints);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // Eleven entries: left 0, top 1, width 2, height 3, landmarks 4, label 5, yaw 6, pitch 7,
      // roll 8, hasMask 9, extraPoints 10; a new field must be appended at the same index here and
      // in fromList.
      ArrayList<Object> toListResult = new ArrayList<Object>(11);
      toListResult.add(left);
      toListResult.add(top);
      toListResult.add(width);
      toListResult.add(height);
      toListResult.add(landmarks);
      toListResult.add(label);
      toListResult.add(yaw);
      toListResult.add(pitch);
      toListResult.add(roll);
      toListResult.add(hasMask);
      toListResult.add(extraPoints);
      return toListResult;
    }

    /**
     * Reads back the same eleven indexes; a list shorter than eleven entries throws
     * IndexOutOfBoundsException before any check on extraPoints runs.
     */
    static @NonNull FaceData fromList(@NonNull ArrayList<Object> list) {
      FaceData pigeonResult = new FaceData();
      Object left = list.get(0);
      pigeonResult.setLeft((Double) left);
      Object top = list.get(1);
      pigeonResult.setTop((Double) top);
      Object width = list.get(2);
      pigeonResult.setWidth((Double) width);
      Object height = list.get(3);
      pigeonResult.setHeight((Double) height);
      Object landmarks = list.get(4);
      // The landmarks list arrives already decoded, so its Points were rebuilt by the codec under
      // tag 129 before this cast; the generic cast itself checks only that the value is a List.
      pigeonResult.setLandmarks((List<Point>) landmarks);
      Object label = list.get(5);
      pigeonResult.setLabel((String) label);
      Object yaw = list.get(6);
      pigeonResult.setYaw((Double) yaw);
      Object pitch = list.get(7);
      pigeonResult.setPitch((Double) pitch);
      Object roll = list.get(8);
      pigeonResult.setRoll((Double) roll);
      Object hasMask = list.get(9);
      pigeonResult.setHasMask((Boolean) hasMask);
      Object extraPoints = list.get(10);
      // Unchecked cast: it checks only that the value is a Map, and the following setter then
      // rejects null with IllegalStateException.
      pigeonResult.setExtraPoints((Map<String, Point>) extraPoints);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class FaceDetectionResult {
    /**
     * id and path are nullable strings with no checks, sent at indexes 0 and 1.
     */
    public @Nullable String id;

    public void setId(@Nullable String setterArg) {
      this.id = setterArg;
    }

    public @Nullable String path;

    public void setPath(@Nullable String setterArg) {
      this.path = setterArg;
    }

    /**
     * A null list and an empty list are kept apart on the wire, since toList sends whichever value
     * the field holds.
     */
    public @Nullable List<FaceData> faceDataList;

    public void setFaceDataList(@Nullable List<FaceData> setterArg) {
      this.faceDataList = setterArg;
    }

    public static final class Builder {
      private @Nullable String id;

      @CanIgnoreReturnValue
      public @NonNull Builder setId(@Nullable String setterArg) {
        this.id = setterArg;
        return this;
      }

      private @Nullable String path;

      @CanIgnoreReturnValue
      public @NonNull Builder setPath(@Nullable String setterArg) {
        this.path = setterArg;
        return this;
      }

      private @Nullable List<FaceData> faceDataList;

      @CanIgnoreReturnValue
      public @NonNull Builder setFaceDataList(@Nullable List<FaceData> setterArg) {
        this.faceDataList = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull FaceDetectionResult build() {
        // None of the three setters checks its argument, so this build never fails.
        FaceDetectionResult pigeonReturn = new FaceDetectionResult();
        pigeonReturn.setId(id);
        pigeonReturn.setPath(path);
        pigeonReturn.setFaceDataList(faceDataList);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // Three entries in the order id, path, faceDataList; the FaceData elements inside are
      // written under their own tag 130 when the list is encoded.
      ArrayList<Object> toListResult = new ArrayList<Object>(3);
      toListResult.add(id);
      toListResult.add(path);
      toListResult.add(faceDataList);
      return toListResult;
    }

    /**
     * Used by the codec for tag 131, and again for the argument of onFaceDetection, which arrives
     * already as a FaceDetectionResult.
     */
    static @NonNull FaceDetectionResult fromList(@NonNull ArrayList<Object> list) {
      FaceDetectionResult pigeonResult = new FaceDetectionResult();
      Object id = list.get(0);
      pigeonResult.setId((String) id);
      Object path = list.get(1);
      pigeonResult.setPath((String) path);
      Object faceDataList = list.get(2);
      pigeonResult.setFaceDataList((List<FaceData>) faceDataList);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class SubscribeCreditInfo {
    /**
     * A Long rather than an Integer, matching the Long cast in fromList; any other boxed number at
     * index 0 would fail that cast.
     */
    public @Nullable Long creditRenewAmount;

    public void setCreditRenewAmount(@Nullable Long setterArg) {
      this.creditRenewAmount = setterArg;
    }

    public static final class Builder {
      private @Nullable Long creditRenewAmount;

      @CanIgnoreReturnValue
      public @NonNull Builder setCreditRenewAmount(@Nullable Long setterArg) {
        this.creditRenewAmount = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull SubscribeCreditInfo build() {
        // With no checking setter, an unset creditRenewAmount stays null in the result.
        SubscribeCreditInfo pigeonReturn = new SubscribeCreditInfo();
        pigeonReturn.setCreditRenewAmount(creditRenewAmount);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // A single-entry list, so SubscribeCreditInfo under tag 132 is one tag byte followed by a
      // one-element list.
      ArrayList<Object> toListResult = new ArrayList<Object>(1);
      toListResult.add(creditRenewAmount);
      return toListResult;
    }

    /**
     * The value at index 0 must already be a Long or null; the cast does not convert other number
     * types.
     */
    static @NonNull SubscribeCreditInfo fromList(@NonNull ArrayList<Object> list) {
      SubscribeCreditInfo pigeonResult = new SubscribeCreditInfo();
      Object creditRenewAmount = list.get(0);
      pigeonResult.setCreditRenewAmount((Long) creditRenewAmount);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class EnvParam {
    /**
     * EnvParam holds 27 nullable fields: strings, three lists of strings, one Long and several
     * Booleans, with no setter checking for null.
     */
    public @Nullable String region;

    public void setRegion(@Nullable String setterArg) {
      this.region = setterArg;
    }

    public @Nullable String deviceId;

    public void setDeviceId(@Nullable String setterArg) {
      this.deviceId = setterArg;
    }

    public @Nullable String apiUrl;

    public void setApiUrl(@Nullable String setterArg) {
      this.apiUrl = setterArg;
    }

    public @Nullable String webUrl;

    public void setWebUrl(@Nullable String setterArg) {
      this.webUrl = setterArg;
    }

    public @Nullable String environment;

    public void setEnvironment(@Nullable String setterArg) {
      this.environment = setterArg;
    }

    public @Nullable String appNameSuffix;

    public void setAppNameSuffix(@Nullable String setterArg) {
      this.appNameSuffix = setterArg;
    }

    public @Nullable String appName;

    public void setAppName(@Nullable String setterArg) {
      this.appName = setterArg;
    }

    public @Nullable String country;

    public void setCountry(@Nullable String setterArg) {
      this.country = setterArg;
    }

    public @Nullable String appVersion;

    public void setAppVersion(@Nullable String setterArg) {
      this.appVersion = setterArg;
    }

    public @Nullable String entrySource;

    public void setEntrySource(@Nullable String setterArg) {
      this.entrySource = setterArg;
    }

    public @Nullable String saveFolder;

    public void setSaveFolder(@Nullable String setterArg) {
      this.saveFolder = setterArg;
    }

    public @Nullable String language;

    public void setLanguage(@Nullable String setterArg) {
      this.language = setterArg;
    }

    public @Nullable String deviceInfo;

    public void setDeviceInfo(@Nullable String setterArg) {
      this.deviceInfo = setterArg;
    }

    /**
     * photoQuality is the only Long in EnvParam; it is cast as Long at index 13 in fromList.
     */
    public @Nullable Long photoQuality;

    public void setPhotoQuality(@Nullable Long setterArg) {
      this.photoQuality = setterArg;
    }

    public @Nullable Boolean isDebug;

    public void setIsDebug(@Nullable Boolean setterArg) {
      this.isDebug = setterArg;
    }

    public @Nullable String userId;

    public void setUserId(@Nullable String setterArg) {
      this.userId = setterArg;
    }

    public @Nullable String abTestGroup;

    public void setAbTestGroup(@Nullable String setterArg) {
      this.abTestGroup = setterArg;
    }

    public @Nullable Boolean isPlusUser;

    public void setIsPlusUser(@Nullable Boolean setterArg) {
      this.isPlusUser = setterArg;
    }

    public @Nullable Boolean hasPromotion;

    public void setHasPromotion(@Nullable Boolean setterArg) {
      this.hasPromotion = setterArg;
    }

    public @Nullable Boolean isAlreadyTrial;

    public void setIsAlreadyTrial(@Nullable Boolean setterArg) {
      this.isAlreadyTrial = setterArg;
    }

    public @Nullable String accountToken;

    public void setAccountToken(@Nullable String setterArg) {
      this.accountToken = setterArg;
    }

    public @Nullable String deeplink;

    public void setDeeplink(@Nullable String setterArg) {
      this.deeplink = setterArg;
    }

    /**
     * supportedFeatures and the list at index 24 are the two list fields; both are cast unchecked,
     * so element types are not verified on decode.
     */
    public @Nullable List<String> supportedFeatures;

    public void setSupportedFeatures(@Nullable List<String> setterArg) {
      this.supportedFeatures = setterArg;
    }

    public @Nullable String sessionId;

    public void setSessionId(@Nullable String setterArg) {
      this.sessionId = setterArg;
    }

    public @Nullable List<String> iCloudIds;

    public void setICloudIds(@Nullable List<String> setterArg) {
      this.iCloudIds = setterArg;
    }

    public @Nullable Boolean isTestServer;

    public void setIsTestServer(@Nullable Boolean setterArg) {
      this.isTestServer = setterArg;
    }

    public @Nullable Boolean isFaceDataReady;

    public void setIsFaceDataReady(@Nullable Boolean setterArg) {
      this.isFaceDataReady = setterArg;
    }

    /**
     * The builder mirrors all 27 fields, so a new EnvParam field needs a builder field, a builder
     * setter, a line in build and entries in toList and fromList.
     */
    public static final class Builder {
      private @Nullable String region;

      @CanIgnoreReturnValue
      public @NonNull Builder setRegion(@Nullable String setterArg) {
        this.region = setterArg;
        return this;
      }

      private @Nullable String deviceId;

      @CanIgnoreReturnValue
      public @NonNull Builder setDeviceId(@Nullable String setterArg) {
        this.deviceId = setterArg;
        return this;
      }

      private @Nullable String apiUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setApiUrl(@Nullable String setterArg) {
        this.apiUrl = setterArg;
        return this;
      }

      private @Nullable String webUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setWebUrl(@Nullable String setterArg) {
        this.webUrl = setterArg;
        return this;
      }

      private @Nullable String environment;

      @CanIgnoreReturnValue
      public @NonNull Builder setEnvironment(@Nullable String setterArg) {
        this.environment = setterArg;
        return this;
      }

      private @Nullable String appNameSuffix;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppNameSuffix(@Nullable String setterArg) {
        this.appNameSuffix = setterArg;
        return this;
      }

      private @Nullable String appName;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppName(@Nullable String setterArg) {
        this.appName = setterArg;
        return this;
      }

      private @Nullable String country;

      @CanIgnoreReturnValue
      public @NonNull Builder setCountry(@Nullable String setterArg) {
        this.country = setterArg;
        return this;
      }

      private @Nullable String appVersion;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppVersion(@Nullable String setterArg) {
        this.appVersion = setterArg;
        return this;
      }

      private @Nullable String entrySource;

      @CanIgnoreReturnValue
      public @NonNull Builder setEntrySource(@Nullable String setterArg) {
        this.entrySource = setterArg;
        return this;
      }

      private @Nullable String saveFolder;

      @CanIgnoreReturnValue
      public @NonNull Builder setSaveFolder(@Nullable String setterArg) {
        this.saveFolder = setterArg;
        return this;
      }

      private @Nullable String language;

      @CanIgnoreReturnValue
      public @NonNull Builder setLanguage(@Nullable String setterArg) {
        this.language = setterArg;
        return this;
      }

      private @Nullable String deviceInfo;

      @CanIgnoreReturnValue
      public @NonNull Builder setDeviceInfo(@Nullable String setterArg) {
        this.deviceInfo = setterArg;
        return this;
      }

      private @Nullable Long photoQuality;

      @CanIgnoreReturnValue
      public @NonNull Builder setPhotoQuality(@Nullable Long setterArg) {
        this.photoQuality = setterArg;
        return this;
      }

      private @Nullable Boolean isDebug;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsDebug(@Nullable Boolean setterArg) {
        this.isDebug = setterArg;
        return this;
      }

      private @Nullable String userId;

      @CanIgnoreReturnValue
      public @NonNull Builder setUserId(@Nullable String setterArg) {
        this.userId = setterArg;
        return this;
      }

      private @Nullable String abTestGroup;

      @CanIgnoreReturnValue
      public @NonNull Builder setAbTestGroup(@Nullable String setterArg) {
        this.abTestGroup = setterArg;
        return this;
      }

      private @Nullable Boolean isPlusUser;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsPlusUser(@Nullable Boolean setterArg) {
        this.isPlusUser = setterArg;
        return this;
      }

      private @Nullable Boolean hasPromotion;

      @CanIgnoreReturnValue
      public @NonNull Builder setHasPromotion(@Nullable Boolean setterArg) {
        this.hasPromotion = setterArg;
        return this;
      }

      private @Nullable Boolean isAlreadyTrial;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsAlreadyTrial(@Nullable Boolean setterArg) {
        this.isAlreadyTrial = setterArg;
        return this;
      }

      private @Nullable String accountToken;

      @CanIgnoreReturnValue
      public @NonNull Builder setAccountToken(@Nullable String setterArg) {
        this.accountToken = setterArg;
        return this;
      }

      private @Nullable String deeplink;

      @CanIgnoreReturnValue
      public @NonNull Builder setDeeplink(@Nullable String setterArg) {
        this.deeplink = setterArg;
        return this;
      }

      private @Nullable List<String> supportedFeatures;

      @CanIgnoreReturnValue
      public @NonNull Builder setSupportedFeatures(@Nullable List<String> setterArg) {
        this.supportedFeatures = setterArg;
        return this;
      }

      private @Nullable String sessionId;

      @CanIgnoreReturnValue
      public @NonNull Builder setSessionId(@Nullable String setterArg) {
        this.sessionId = setterArg;
        return this;
      }

      private @Nullable List<String> iCloudIds;

      @CanIgnoreReturnValue
      public @NonNull Builder setICloudIds(@Nullable List<String> setterArg) {
        this.iCloudIds = setterArg;
        return this;
      }

      private @Nullable Boolean isTestServer;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsTestServer(@Nullable Boolean setterArg) {
        this.isTestServer = setterArg;
        return this;
      }

      private @Nullable Boolean isFaceDataReady;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsFaceDataReady(@Nullable Boolean setterArg) {
        this.isFaceDataReady = setterArg;
        return this;
      }

      /** Goes through the checking setters, so a missing required value fails here. */
      public @NonNull EnvParam build() {
        // All 27 setters accept null, so build never throws; any field left unset reaches Dart as
        // null.
        EnvParam pigeonReturn = new EnvParam();
        pigeonReturn.setRegion(region);
        pigeonReturn.setDeviceId(deviceId);
        pigeonReturn.setApiUrl(apiUrl);
        pigeonReturn.setWebUrl(webUrl);
        pigeonReturn.setEnvironment(environment);
        pigeonReturn.setAppNameSuffix(appNameSuffix);
        pigeonReturn.setAppName(appName);
        pigeonReturn.setCountry(country);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setEntrySource(entrySource);
        pigeonReturn.setSaveFolder(saveFolder);
        pigeonReturn.setLanguage(language);
        pigeonReturn.setDeviceInfo(deviceInfo);
        pigeonReturn.setPhotoQuality(photoQuality);
        pigeonReturn.setIsDebug(isDebug);
        pigeonReturn.setUserId(userId);
        pigeonReturn.setAbTestGroup(abTestGroup);
        pigeonReturn.setIsPlusUser(isPlusUser);
        pigeonReturn.setHasPromotion(hasPromotion);
        pigeonReturn.setIsAlreadyTrial(isAlreadyTrial);
        pigeonReturn.setAccountToken(accountToken);
        pigeonReturn.setDeeplink(deeplink);
        pigeonReturn.setSupportedFeatures(supportedFeatures);
        pigeonReturn.setSessionId(sessionId);
        pigeonReturn.setICloudIds(iCloudIds);
        pigeonReturn.setIsTestServer(isTestServer);
        pigeonReturn.setIsFaceDataReady(isFaceDataReady);
        return pigeonReturn;
      }
    }

    /** The list order is the wire format; fromList reads the same indexes. */
    @NonNull
    ArrayList<Object> toList() {
      // Capacity 27 matches the entries added; for example photoQuality sits at index 13, isDebug
      // at 14 and isFaceDataReady at 26, the last.
      ArrayList<Object> toListResult = new ArrayList<Object>(27);
      toListResult.add(region);
      toListResult.add(deviceId);
      toListResult.add(apiUrl);
      toListResult.add(webUrl);
      toListResult.add(environment);
      toListResult.add(appNameSuffix);
      toListResult.add(appName);
      toListResult.add(country);
      toListResult.add(appVersion);
      toListResult.add(entrySource);
      toListResult.add(saveFolder);
      toListResult.add(language);
      toListResult.add(deviceInfo);
      toListResult.add(photoQuality);
      toListResult.add(isDebug);
      toListResult.add(userId);
      toListResult.add(abTestGroup);
      toListResult.add(isPlusUser);
      toListResult.add(hasPromotion);
      toListResult.add(isAlreadyTrial);
      toListResult.add(accountToken);
      toListResult.add(deeplink);
      toListResult.add(supportedFeatures);
      toListResult.add(sessionId);
      toListResult.add(iCloudIds);
      toListResult.add(isTestServer);
      toListResult.add(isFaceDataReady);
      return toListResult;
    }

    /**
     * Reads indexes 0 through 26 in the same order as toList; a list of 26 entries would throw
     * IndexOutOfBoundsException at index 26.
     */
    static @NonNull EnvParam fromList(@NonNull ArrayList<Object> list) {
      EnvParam pigeonResult = new EnvParam();
      Object region = list.get(0);
      pigeonResult.setRegion((String) region);
      Object deviceId = list.get(1);
      pigeonResult.setDeviceId((String) deviceId);
      Object apiUrl = list.get(2);
      pigeonResult.setApiUrl((String) apiUrl);
      Object webUrl = list.get(3);
      pigeonResult.setWebUrl((String) webUrl);
      Object environment = list.get(4);
      pigeonResult.setEnvironment((String) environment);
      Object appNameSuffix = list.get(5);
      pigeonResult.setAppNameSuffix((String) appNameSuffix);
      Object appName = list.get(6);
      pigeonResult.setAppName((String) appName);
      Object country = list.get(7);
      pigeonResult.setCountry((String) country);
      Object appVersion = list.get(8);
      pigeonResult.setAppVersion((String) appVersion);
      Object entrySource = list.get(9);
      pigeonResult.setEntrySource((String) entrySource);
      Object saveFolder = list.get(10);
      pigeonResult.setSaveFolder((String) saveFolder);
      Object language = list.get(11);
      pigeonResult.setLanguage((String) language);
      Object deviceInfo = list.get(12);
      pigeonResult.setDeviceInfo((String) deviceInfo);
      Object photoQuality = list.get(13);
      pigeonResult.setPhotoQuality((Long) photoQuality);
      Object isDebug = list.get(14);
      pigeonResult.setIsDebug((Boolean) isDebug);
      Object userId = list.get(15);
      pigeonResult.setUserId((String) userId);
      Object abTestGroup = list.get(16);
      pigeonResult.setAbTestGroup((String) abTestGroup);
      Object isPlusUser = list.get(17);
      pigeonResult.setIsPlusUser((Boolean) isPlusUser);
      Object hasPromotion = list.get(18);
      pigeonResult.setHasPromotion((Boolean) hasPromotion);
      Object isAlreadyTrial = list.get(19);
      pigeonResult.setIsAlreadyTrial((Boolean) isAlreadyTrial);
      Object accountToken = list.get(20);
      pigeonResult.setAccountToken((String) accountToken);
      Object deeplink = list.get(21);
      pigeonResult.setDeeplink((String) deeplink);
      Object supportedFeatures = list.get(22);
      pigeonResult.setSupportedFeatures((List<String>) supportedFeatures);
      Object sessionId = list.get(23);
      pigeonResult.setSessionId((String) sessionId);
      Object iCloudIds = list.get(24);
      pigeonResult.setICloudIds((List<String>) iCloudIds);
      Object isTestServer = list.get(25);
      pigeonResult.setIsTestServer((Boolean) isTestServer);
      Object isFaceDataReady = list.get(26);
      pigeonResult.setIsFaceDataReady((Boolean) isFaceDataReady);
      return pigeonResult;
    }
  }

  /**
   * Adds type tags 129, 130, 131, 132, 133 for the message classes on top of the standard codec; a tag written in
   * writeValue is read back by the same case in readValueOfType.
   */
  public static class AiClothingCodec extends StandardMessageCodec {
    /**
     * One shared instance, reachable only through this field because the constructor is private;
     * both AiClothingApi and AiClothingApiHost return it as their codec.
     */
    public static final AiClothingCodec INSTANCE = new AiClothingCodec();

    private AiClothingCodec() {}

    /**
     * Maps a tag back to its class by rebuilding the object from the list that follows the tag;
     * tags this codec does not own go to the base codec.
     */
    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        // In Java's signed byte, (byte) 129 is 129 minus 256, that is -127, which is the same byte
        // that writeValue puts on the stream for 129.
        case (byte) 129:
          return Point.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130:
          return FaceData.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          return FaceDetectionResult.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 132:
          return SubscribeCreditInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 133:
          return EnvParam.fromList((ArrayList<Object>) readValue(buffer));
        default:
          // Any tag other than 129 to 133, including those of plain values such as strings, lists
          // and maps, is decoded by the standard codec.
          return super.readValueOfType(type, buffer);
      }
    }

    /**
     * Each data class is written as its tag byte followed by its toList list, so reading the tag
     * and then one value in readValueOfType recovers it.
     */
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof Point) {
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so 129 goes out as the
        // single byte that readValueOfType matches as (byte) 129.
        stream.write(129);
        // The recursive call receives a plain ArrayList, which matches none of the five checks and
        // so falls through to the base codec.
        writeValue(stream, ((Point) value).toList());
      } else
      if (value instanceof FaceData) {
        stream.write(130);
        writeValue(stream, ((FaceData) value).toList());
      } else
      if (value instanceof FaceDetectionResult) {
        stream.write(131);
        writeValue(stream, ((FaceDetectionResult) value).toList());
      } else
      if (value instanceof SubscribeCreditInfo) {
        stream.write(132);
        writeValue(stream, ((SubscribeCreditInfo) value).toList());
      } else
      if (value instanceof EnvParam) {
        stream.write(133);
        writeValue(stream, ((EnvParam) value).toList());
      } else
      {
        // Everything that is not one of the five data classes, including the lists produced by
        // toList, is written by the standard codec.
        super.writeValue(stream, value);
      }
    }
  }

  /** Asynchronous non-null return; the handler calls onSuccess or onError exactly once. */
  public interface Result<T> {
    void onSuccess(@NonNull T result);

    void onError(@NonNull Throwable error);
  }

  /** Asynchronous nullable return; the handler calls onSuccess or onError exactly once. */
  public interface NullableResult<T> {
    /**
     * Used where Dart may receive null, as for getSubscriptionId and getUserAuthRawResponse.
     */
    void onSuccess(@Nullable T result);

    void onError(@NonNull Throwable error);
  }

  /** Asynchronous void return; the handler calls onSuccess or onError exactly once. */
  public interface VoidResult {
    /**
     * Used by methods that report only completion, such as updateSourceImage, setSubscribe and
     * customSaveImage.
     */
    void onSuccess();

    void onError(@NonNull Throwable error);
  }

  /** Reply of a call to Flutter. */
  public interface Reply<T> {
    /**
     * The callback type of AiClothingApiHost; notifyModelDownloaded always passes null to it.
     */
    void reply(T reply);
  }

  /** Calls from Java to Flutter. */
  public static class AiClothingApiHost {
    /**
     * Both fields are final, so a host is bound to one messenger and one suffix for its whole
     * life.
     */
    private final @NonNull BinaryMessenger binaryMessenger;
    private final String messageChannelSuffix;

    public AiClothingApiHost(@NonNull BinaryMessenger argBinaryMessenger) {
      this(argBinaryMessenger, "");
    }

    public AiClothingApiHost(@NonNull BinaryMessenger argBinaryMessenger, @NonNull String messageChannelSuffix) {
      this.binaryMessenger = argBinaryMessenger;
      // The dot is added once here: a suffix "beta" is stored as ".beta" and makes the channel
      // name end in "notifyModelDownloaded.beta", while an empty suffix leaves names unchanged.
      this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
    }

    /** The codec used by AiClothingApiHost. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Returns the same codec that AiClothingApi uses, so data classes crossing in either
      // direction carry the same tags.
      return AiClothingCodec.INSTANCE;
    }

    /**
     * Sends null as the message, so the call carries no arguments.
     */
    public void notifyModelDownloaded(@NonNull Reply<Void> callback) {
      // The channel name is built on each call from the fixed prefix and the stored suffix; the
      // Dart side must listen on exactly this name.
      final String channelName = "dev.flutter.pigeon.pf_flutter_common.AiClothingApiHost.notifyModelDownloaded" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // The callback runs once the Flutter side has answered, whatever the answer.
      channel.send(null, channelReply -> callback.reply(null));
    }
  }

  /** Handler of messages from Flutter. */
  public interface AiClothingApi {

    /**
     * Methods with no callback parameter are answered synchronously by setUp: their return value,
     * or null for void, goes back as the single reply entry.
     */
    void onBack();

    /**
     * The returned EnvParam is written under tag 133, as one tag byte followed by its 27-entry
     * list.
     */
    @NonNull
    EnvParam getEnvParam();

    void logEvent(@NonNull String key, @NonNull Map<String, Object> params);

    void logFirebaseEvent(@NonNull String key, @NonNull Map<String, Object> params);

    void logFirebaseNonFatal(@NonNull String key, @NonNull Map<String, Object> params);

    /**
     * The five arguments arrive at indexes 0 to 4 of the message list; the three Long values are
     * cast straight from the decoded message.
     */
    void logHttpRequest(@NonNull String request, @NonNull Long requestDate, @NonNull Long finishDate, @NonNull Long statusCode, @NonNull String response);

    /**
     * Methods taking a callback are asynchronous: the channel handler itself never replies for
     * them, so Dart's answer depends on the callback being used.
     */
    void hasModelDownloaded(@NonNull Result<Boolean> callback);

    /**
     * The FaceDetectionResult argument arrives already decoded under tag 131, and the value handed
     * to the callback is of the same type.
     */
    void onFaceDetection(@NonNull FaceDetectionResult data, @NonNull Result<FaceDetectionResult> callback);

    void isNoFace(@NonNull String imagePath, @NonNull Result<Boolean> callback);

    void isAlreadyTrial(@NonNull Result<Boolean> callback);

    @NonNull
    Boolean canShowInfoButton();

    void openInfoButton();

    @NonNull
    Boolean getPreventScreenShotStatus();

    void setScreenShot(@NonNull Boolean enable);

    @NonNull
    String sourceImage();

    /**
     * updateSourceImage reports only completion through its VoidResult, unlike sourceImage, which
     * returns the path synchronously.
     */
    void updateSourceImage(@NonNull String imagePath, @NonNull VoidResult callback);

    void onEffectSelected(@NonNull String effect);

    void getSubscriptionLatestTransaction(@NonNull NullableResult<String> callback);

    void getSubscriptionId(@NonNull Boolean forceRefresh, @NonNull NullableResult<String> callback);

    void getUserAuthRawResponse(@NonNull Boolean forceRefresh, @NonNull NullableResult<String> callback);

    /**
     * productId is the only nullable parameter among the subscription methods; it arrives at index
     * 1 of the message list.
     */
    void setSubscribe(@NonNull Boolean isSubscribed, @Nullable String productId, @NonNull VoidResult callback);

    void getCurrentPlan(@NonNull Result<String> callback);

    void getPreviewLimits(@NonNull String category, @NonNull Result<Map<String, Long>> callback);

    void getExportLimits(@NonNull String category, @NonNull String function, @NonNull Result<Map<String, Long>> callback);

    void getExportCount(@NonNull String category, @NonNull String function, @NonNull Result<Long> callback);

    void getExportLimit(@NonNull String category, @NonNull String function, @NonNull Result<Long> callback);

    void addExportCount(@NonNull String category, @NonNull String function, @NonNull VoidResult callback);

    void customSaveImage(@NonNull String src, @NonNull VoidResult callback);

    void onSave(@NonNull String imagePath, @NonNull Map<String, Object> params);

    /**
     * The image arrives as a raw byte array at index 0, with the source string at index 1.
     */
    void onClickSinglePhotoInPack(@NonNull byte[] imageBytes, @NonNull String src);

    @NonNull
    Boolean isPlusProSubscription();

    void getUserTotalCredit(@NonNull Result<Long> callback);

    void refreshUserTotalCredit(@NonNull Boolean failedBind);

    void getCreditConsumeRule(@NonNull Result<Map<String, Object>> callback);

    /**
     * A synchronous method that returns a data class; its reply entry is written under tag 132.
     */
    @NonNull
    SubscribeCreditInfo getSubscribeCreditInfo(@NonNull String featureName);

    /**
     * dic may be null; its value is passed on as is, without a check in setUp.
     */
    void goCreditsIapWebPage(@Nullable Map<String, Object> dic);

    void onCloseIapPage();

    void openHistoryPage(@Nullable String feature);

    void openImageToVideoFeatureRoom(@Nullable String filePath, @Nullable String fromSource);

    void getICloudIds(@NonNull Result<List<String>> callback);

    void setICloudId(@NonNull String id);

    void deleteICloudId(@NonNull String id);

    /**
     * May return null, so a reply holding [null] can mean either an empty answer here or a void
     * method completing elsewhere.
     */
    @Nullable
    String getUnseenOrderIds();

    /** The codec used by AiClothingApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // The same shared AiClothingCodec instance as the host side, so both directions agree on
      // tags 129 to 133.
      return AiClothingCodec.INSTANCE;
    }

    /** Sets up an instance of `AiClothingApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AiClothingApi api) {
      // Same as calling the three-argument form with an empty suffix, so channel names get no
      // suffix.
      setUp(binaryMessenger, "", api);
    }

    /**
     * Registers one channel per interface method, each with its own handler lambda; calling it
     * again on the same messenger replaces the handlers on the same names.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable AiClothingApi api) {
      // An empty suffix leaves the channel names unchanged; any other is appended after a dot.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each block creates its own BasicMessageChannel on the same messenger and codec; only the
        // method name at the end of the channel name differs.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.onBack" + messageChannelSuffix, getCodec());
        // A null api clears the handler on every channel, which unregisters this API.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // A fresh reply list is made on every incoming message, so replies from two calls
                // never share state.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // A synchronous call replies once: [result] (null for void), or the
                // three-element error list when it throws.
                try {
                  // Exceptions from the api call are caught as Throwable, so even an Error is
                  // turned into an error reply rather than escaping the handler.
                  api.onBack();
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                // The reply is sent on every path, once: either the [null] success list or the
                // list from wrapError.
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getEnvParam" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // getEnvParam takes no arguments, so the incoming message is not read at all.
                  EnvParam output = api.getEnvParam();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.logEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Arguments arrive as one list in declaration order; this cast and the casts below
                // run outside the try, so a mistyped argument throws before any error reply is
                // built.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // An unchecked cast: only the Map type itself is checked, not its key and value
                // types.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.logFirebaseEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // Same layout as logEvent: key at index 0, params map at index 1, with the same
                // synchronous try and reply.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.logFirebaseNonFatal" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // This third logging channel also takes the key and params at indexes 0 and 1 and
                // replies [null] on success.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.logHttpRequest" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String requestArg = (String) args.get(0);
                // requestDate, finishDate and statusCode are cast to Long, so the decoded values
                // must already be Longs or null.
                Long requestDateArg = (Long) args.get(1);
                Long finishDateArg = (Long) args.get(2);
                Long statusCodeArg = (Long) args.get(3);
                String responseArg = (String) args.get(4);
                try {
                  // On success Dart receives [null]; a Throwable from the call gives the
                  // three-entry wrapError list instead.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.hasModelDownloaded" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The reply list and the reply are both handed to the result object and nothing is
                // sent here, so Dart's answer waits for the implementation to use the callback.
                Result<Boolean> resultCallback = new ClothingFlagResult(wrapped, reply);
                // No try surrounds this call, so a Throwable thrown directly by hasModelDownloaded
                // leaves the lambda instead of being wrapped as an error reply.
                api.hasModelDownloaded(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.onFaceDetection" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The codec has already rebuilt this argument from tag 131, so it is cast straight
                // to FaceDetectionResult.
                FaceDetectionResult dataArg = (FaceDetectionResult) args.get(0);
                Result<FaceDetectionResult> resultCallback = new ClothingRecordResult(wrapped, reply);
                api.onFaceDetection(dataArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.isNoFace" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String imagePathArg = (String) args.get(0);
                // The image path at index 0 is the only argument; the Boolean answer comes back
                // later through the result object.
                Result<Boolean> resultCallback = new ClothingFlagValueResult(wrapped, reply);
                api.isNoFace(imagePathArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.isAlreadyTrial" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Takes no arguments and, like the other callback methods, leaves the reply to the
                // result object.
                Result<Boolean> resultCallback = new ClothingToggleResult(wrapped, reply);
                api.isAlreadyTrial(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.canShowInfoButton" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The Boolean is sent back as the single reply entry; being declared @NonNull,
                  // it is not checked for null here.
                  Boolean output = api.canShowInfoButton();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.openInfoButton" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // A void call: on success the reply is [null], after openInfoButton has
                  // returned.
                  api.openInfoButton();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getPreventScreenShotStatus" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The status is read synchronously and sent as the single reply entry.
                  Boolean output = api.getPreventScreenShotStatus();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.setScreenShot" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The Boolean flag at index 0 is passed on as is, so a null from Dart reaches
                // setScreenShot as null.
                Boolean enableArg = (Boolean) args.get(0);
                try {
                  api.setScreenShot(enableArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.sourceImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // A synchronous string result; on a Throwable Dart receives the wrapError list
                  // instead.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.updateSourceImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String imagePathArg = (String) args.get(0);
                // updateSourceImage uses a VoidResult, so completion is reported later through the
                // result object with no value.
                VoidResult resultCallback = new ClothingVoidResult(wrapped, reply);
                api.updateSourceImage(imagePathArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.onEffectSelected" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String effectArg = (String) args.get(0);
                try {
                  // The effect string at index 0 is the only argument; the reply is [null] once
                  // onEffectSelected returns.
                  api.onEffectSelected(effectArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getSubscriptionLatestTransaction" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // A NullableResult, so the implementation may answer with null; the message itself
                // carries no arguments.
                NullableResult<String> resultCallback = new ClothingLabelResult(wrapped, reply);
                api.getSubscriptionLatestTransaction(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getSubscriptionId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // forceRefresh at index 0 is passed to the implementation, which answers later
                // through the nullable result.
                Boolean forceRefreshArg = (Boolean) args.get(0);
                NullableResult<String> resultCallback = new ClothingNameResult(wrapped, reply);
                api.getSubscriptionId(forceRefreshArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getUserAuthRawResponse" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Boolean forceRefreshArg = (Boolean) args.get(0);
                // Same shape as getSubscriptionId: one Boolean argument and a nullable string
                // answered through the result object.
                NullableResult<String> resultCallback = new ClothingTextResult(wrapped, reply);
                api.getUserAuthRawResponse(forceRefreshArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.setSubscribe" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Boolean isSubscribedArg = (Boolean) args.get(0);
                // productId may be null; both arguments are read before the call and completion
                // comes back through a VoidResult.
                String productIdArg = (String) args.get(1);
                VoidResult resultCallback = new ClothingSignalResult(wrapped, reply);
                api.setSubscribe(isSubscribedArg, productIdArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getCurrentPlan" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // No arguments; the plan string comes back later through a non-null Result.
                Result<String> resultCallback = new ClothingTitleResult(wrapped, reply);
                api.getCurrentPlan(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getPreviewLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                // The category at index 0 is the only argument; the answer is a map of string keys
                // to Long values.
                Result<Map<String, Long>> resultCallback = new ClothingCountMapResult(wrapped, reply);
                api.getPreviewLimits(categoryArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getExportLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // category at index 0 and function at index 1, answered later with a map of string
                // keys to Long values.
                Result<Map<String, Long>> resultCallback = new ClothingCountMapValueResult(wrapped, reply);
                api.getExportLimits(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // Takes the same two arguments as getExportLimits but answers with a single Long.
                Result<Long> resultCallback = new ClothingLongResult(wrapped, reply);
                api.getExportCount(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getExportLimit" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // Same arguments as getExportCount; the single Long answer goes through its own
                // result object.
                Result<Long> resultCallback = new ClothingLongValueResult(wrapped, reply);
                api.getExportLimit(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.addExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String categoryArg = (String) args.get(0);
                String functionArg = (String) args.get(1);
                // The two strings identify the count to add to; completion is reported through a
                // VoidResult with no value.
                VoidResult resultCallback = new ClothingEmptyResult(wrapped, reply);
                api.addExportCount(categoryArg, functionArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.customSaveImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String srcArg = (String) args.get(0);
                // The src string at index 0 is passed on, and completion comes back later through
                // a VoidResult.
                VoidResult resultCallback = new ClothingTickResult(wrapped, reply);
                api.customSaveImage(srcArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.onSave" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String imagePathArg = (String) args.get(0);
                // A synchronous void call taking a path and a params map; the reply is [null] once
                // onSave returns.
                Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
                try {
                  api.onSave(imagePathArg, paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.onClickSinglePhotoInPack" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The image arrives as a byte array at index 0; the cast only checks the array
                // type, not its length.
                byte[] imageBytesArg = (byte[]) args.get(0);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.isPlusProSubscription" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The Boolean is returned synchronously and sent as the single reply entry.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getUserTotalCredit" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The credit total is answered later as a Long through the result object; the
                // message carries no arguments.
                Result<Long> resultCallback = new ClothingNumberResult(wrapped, reply);
                api.getUserTotalCredit(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.refreshUserTotalCredit" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The Boolean at index 0 is the only argument, and the call replies [null]
                // synchronously once it returns.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getCreditConsumeRule" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The rule map has string keys and values of any codec-supported type, answered
                // later through the result object.
                Result<Map<String, Object>> resultCallback = new ClothingObjectMapResult(wrapped, reply);
                api.getCreditConsumeRule(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getSubscribeCreditInfo" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String featureNameArg = (String) args.get(0);
                try {
                  // The returned SubscribeCreditInfo is encoded under tag 132 when the reply list
                  // is written.
                  SubscribeCreditInfo output = api.getSubscribeCreditInfo(featureNameArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.goCreditsIapWebPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The map may be null, which goes through to goCreditsIapWebPage unchanged.
                Map<String, Object> dicArg = (Map<String, Object>) args.get(0);
                try {
                  api.goCreditsIapWebPage(dicArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.onCloseIapPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // Takes no arguments; the reply is [null] once onCloseIapPage returns.
                  api.onCloseIapPage();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.openHistoryPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // feature may be null and is passed on as is.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.openImageToVideoFeatureRoom" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String filePathArg = (String) args.get(0);
                // Both filePath and fromSource may be null; they arrive at indexes 0 and 1.
                String fromSourceArg = (String) args.get(1);
                try {
                  api.openImageToVideoFeatureRoom(filePathArg, fromSourceArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getICloudIds" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The id list is answered later through the result object as a list of strings.
                Result<List<String>> resultCallback = new ClothingTextListResult(wrapped, reply);
                api.getICloudIds(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.setICloudId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String idArg = (String) args.get(0);
                try {
                  // The id at index 0 is the only argument; the reply is [null] on success.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.deleteICloudId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String idArg = (String) args.get(0);
                try {
                  // Same shape as setICloudId: one string at index 0 and a synchronous [null]
                  // reply.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiClothingApi.getUnseenOrderIds" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The result may be null, and a null is sent as [null] in the same way as a
                  // non-null string.
                  String output = api.getUnseenOrderIds();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          // This is the last channel that setUp binds or clears, so a null api leaves none of the
          // channels in this method with a handler.
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
