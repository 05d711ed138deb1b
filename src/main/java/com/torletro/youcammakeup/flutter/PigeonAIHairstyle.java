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
 * Message classes, codec and channel setup of the AI hairstyle Flutter module: AIHairstyleHostApi
 * answers the Dart side's calls (utility.AIHairStyleHelper implements it). Its asynchronous answers
 * go through the Hairstyle*Reply classes of this package. Field order in every toList and fromList
 * pair is the wire format; the channel names follow the other pf_flutter_common modules.
 */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class PigeonAIHairstyle {

  /** Error whose code, message and details are passed to Dart as they are. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public final Object details;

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

  /** Marks builder setters whose return value may be ignored. */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  /** A landmark of a face, in the coordinates of the image Dart shows. */
  public static final class Point {
    public @Nullable Double x;

    public void setX(@Nullable Double setterArg) {
      this.x = setterArg;
    }

    public @Nullable Double y;

    public void setY(@Nullable Double setterArg) {
      this.y = setterArg;
    }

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

      public @NonNull Point build() {
        Point pigeonReturn = new Point();
        pigeonReturn.setX(x);
        pigeonReturn.setY(y);
        return pigeonReturn;
      }
    }

    @NonNull
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(x);
      toListResult.add(y);
      return toListResult;
    }

    static @NonNull Point fromList(@NonNull ArrayList<Object> list) {
      Point pigeonResult = new Point();
      pigeonResult.setX((Double) list.get(0));
      pigeonResult.setY((Double) list.get(1));
      return pigeonResult;
    }
  }

  /** One face found in the image: its box, kind, landmarks and head pose. */
  public static final class FaceInfo {
    public @Nullable Double left;

    public void setLeft(@Nullable Double setterArg) {
      this.left = setterArg;
    }

    public @Nullable Double top;

    public void setTop(@Nullable Double setterArg) {
      this.top = setterArg;
    }

    public @Nullable Double right;

    public void setRight(@Nullable Double setterArg) {
      this.right = setterArg;
    }

    public @Nullable Double bottom;

    public void setBottom(@Nullable Double setterArg) {
      this.bottom = setterArg;
    }

    public @Nullable String type;

    public void setType(@Nullable String setterArg) {
      this.type = setterArg;
    }

    public @Nullable List<Point> landmarks;

    public void setLandmarks(@Nullable List<Point> setterArg) {
      this.landmarks = setterArg;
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

      private @Nullable Double right;

      @CanIgnoreReturnValue
      public @NonNull Builder setRight(@Nullable Double setterArg) {
        this.right = setterArg;
        return this;
      }

      private @Nullable Double bottom;

      @CanIgnoreReturnValue
      public @NonNull Builder setBottom(@Nullable Double setterArg) {
        this.bottom = setterArg;
        return this;
      }

      private @Nullable String type;

      @CanIgnoreReturnValue
      public @NonNull Builder setType(@Nullable String setterArg) {
        this.type = setterArg;
        return this;
      }

      private @Nullable List<Point> landmarks;

      @CanIgnoreReturnValue
      public @NonNull Builder setLandmarks(@Nullable List<Point> setterArg) {
        this.landmarks = setterArg;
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

      public @NonNull FaceInfo build() {
        FaceInfo pigeonReturn = new FaceInfo();
        pigeonReturn.setLeft(left);
        pigeonReturn.setTop(top);
        pigeonReturn.setRight(right);
        pigeonReturn.setBottom(bottom);
        pigeonReturn.setType(type);
        pigeonReturn.setLandmarks(landmarks);
        pigeonReturn.setYaw(yaw);
        pigeonReturn.setPitch(pitch);
        pigeonReturn.setRoll(roll);
        return pigeonReturn;
      }
    }

    @NonNull
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(9);
      toListResult.add(left);
      toListResult.add(top);
      toListResult.add(right);
      toListResult.add(bottom);
      toListResult.add(type);
      toListResult.add(landmarks);
      toListResult.add(yaw);
      toListResult.add(pitch);
      toListResult.add(roll);
      return toListResult;
    }

    static @NonNull FaceInfo fromList(@NonNull ArrayList<Object> list) {
      FaceInfo pigeonResult = new FaceInfo();
      pigeonResult.setLeft((Double) list.get(0));
      pigeonResult.setTop((Double) list.get(1));
      pigeonResult.setRight((Double) list.get(2));
      pigeonResult.setBottom((Double) list.get(3));
      pigeonResult.setType((String) list.get(4));
      pigeonResult.setLandmarks((List<Point>) list.get(5));
      pigeonResult.setYaw((Double) list.get(6));
      pigeonResult.setPitch((Double) list.get(7));
      pigeonResult.setRoll((Double) list.get(8));
      return pigeonResult;
    }
  }

  /**
   * A face detection request and its answer: Dart sends the size of the image it shows, the host
   * answers with the same size, the faces and its platform data.
   */
  public static final class FaceDetectionResult {
    public @Nullable Long imageWidth;

    public void setImageWidth(@Nullable Long setterArg) {
      this.imageWidth = setterArg;
    }

    public @Nullable Long imageHeight;

    public void setImageHeight(@Nullable Long setterArg) {
      this.imageHeight = setterArg;
    }

    public @Nullable Map<String, Object> platformData;

    public void setPlatformData(@Nullable Map<String, Object> setterArg) {
      this.platformData = setterArg;
    }

    public @Nullable List<FaceInfo> faces;

    public void setFaces(@Nullable List<FaceInfo> setterArg) {
      this.faces = setterArg;
    }

    public static final class Builder {
      private @Nullable Long imageWidth;

      @CanIgnoreReturnValue
      public @NonNull Builder setImageWidth(@Nullable Long setterArg) {
        this.imageWidth = setterArg;
        return this;
      }

      private @Nullable Long imageHeight;

      @CanIgnoreReturnValue
      public @NonNull Builder setImageHeight(@Nullable Long setterArg) {
        this.imageHeight = setterArg;
        return this;
      }

      private @Nullable Map<String, Object> platformData;

      @CanIgnoreReturnValue
      public @NonNull Builder setPlatformData(@Nullable Map<String, Object> setterArg) {
        this.platformData = setterArg;
        return this;
      }

      private @Nullable List<FaceInfo> faces;

      @CanIgnoreReturnValue
      public @NonNull Builder setFaces(@Nullable List<FaceInfo> setterArg) {
        this.faces = setterArg;
        return this;
      }

      public @NonNull FaceDetectionResult build() {
        FaceDetectionResult pigeonReturn = new FaceDetectionResult();
        pigeonReturn.setImageWidth(imageWidth);
        pigeonReturn.setImageHeight(imageHeight);
        pigeonReturn.setPlatformData(platformData);
        pigeonReturn.setFaces(faces);
        return pigeonReturn;
      }
    }

    @NonNull
    ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(4);
      toListResult.add(imageWidth);
      toListResult.add(imageHeight);
      toListResult.add(platformData);
      toListResult.add(faces);
      return toListResult;
    }

    static @NonNull FaceDetectionResult fromList(@NonNull ArrayList<Object> list) {
      FaceDetectionResult pigeonResult = new FaceDetectionResult();
      Object imageWidth = list.get(0);
      pigeonResult.setImageWidth(imageWidth == null ? null : ((Number) imageWidth).longValue());
      Object imageHeight = list.get(1);
      pigeonResult.setImageHeight(imageHeight == null ? null : ((Number) imageHeight).longValue());
      pigeonResult.setPlatformData((Map<String, Object>) list.get(2));
      pigeonResult.setFaces((List<FaceInfo>) list.get(3));
      return pigeonResult;
    }
  }

  /** Adds type tags 129 to 131 for the message classes on top of the standard codec. */
  public static class AIHairstyleCodec extends StandardMessageCodec {
    public static final AIHairstyleCodec INSTANCE = new AIHairstyleCodec();

    private AIHairstyleCodec() {}

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        case (byte) 129:
          return Point.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130:
          return FaceInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          return FaceDetectionResult.fromList((ArrayList<Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof Point) {
        stream.write(129);
        writeValue(stream, ((Point) value).toList());
      } else if (value instanceof FaceInfo) {
        stream.write(130);
        writeValue(stream, ((FaceInfo) value).toList());
      } else if (value instanceof FaceDetectionResult) {
        stream.write(131);
        writeValue(stream, ((FaceDetectionResult) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Asynchronous non-null return; the handler calls onSuccess or onError exactly once. */
  public interface HairstyleCallback<T> {
    void onSuccess(@NonNull T result);

    void onError(@NonNull Throwable error);
  }

  /** Asynchronous nullable return; the handler calls onSuccess or onError exactly once. */
  public interface HairstyleCallbackAlt<T> {
    void onSuccess(@Nullable T result);

    void onError(@NonNull Throwable error);
  }

  /** Asynchronous void return; the handler calls onSuccess or onError exactly once. */
  public interface HairstyleVoidCallback {
    void onSuccess();

    void onError(@NonNull Throwable error);
  }

  /** Handler of messages from Flutter. */
  public interface AIHairstyleHostApi {

    /** Leaves the room; with isMoreColorsOption the user goes on to the hair colours instead. */
    void onBack(@NonNull Boolean isMoreColorsOption);

    /** The user applies the hairstyle result at imagePath; params hold the chosen style. */
    void onApply(@NonNull String imagePath, @NonNull Boolean enableWatermark, @NonNull Map<String, Object> params,
                 @NonNull Boolean isMoreColorsOption);

    void openImageToVideoFeatureRoom(@Nullable String filePath, @Nullable String fromSource);

    void openHistoryPage(@Nullable String feature);

    /** The store page for a feature (credits or subscription). */
    void goIapWebPage(@NonNull String feature, @Nullable String guid, @Nullable Map<String, Object> dic);

    void onTaskCompleted(@NonNull String feature, @NonNull String guid, @NonNull Map<String, Object> dic);

    /** Reloads the user's credits; the outcome goes to the room (utility.TokenRefreshCallback). */
    void refreshUserTotalCredit(@NonNull Boolean failedBind);

    /** The path of the source image file ("" without one). */
    @NonNull
    String sourceImage();

    /** face_count, face_index, pre_selected_guid and entry_source the room was opened with. */
    @NonNull
    Map<String, Object> getLaunchInfo();

    /** The faces of the source image, scaled to the image size in data. */
    void onFaceDetection(@NonNull FaceDetectionResult data, @NonNull HairstyleCallback<FaceDetectionResult> result);

    /** True when the image at imagePath has no face, or when every face passes the face check. */
    void checkFace(@NonNull String imagePath, @NonNull HairstyleCallback<Boolean> result);

    /** The codec used by AIHairstyleHostApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return AIHairstyleCodec.INSTANCE;
    }

    /** Sets up an instance of `AIHairstyleHostApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AIHairstyleHostApi api) {
      setUp(binaryMessenger, "", api);
    }

    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable AIHairstyleHostApi api) {
      // An empty suffix leaves the channel names unchanged; any other is appended after a dot.
      String suffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      // A null api clears the handler on every channel, which unregisters this API.
      handle(binaryMessenger, "onBack", suffix, api == null ? null : args -> {
        api.onBack((Boolean) args.get(0));
        return null;
      });
      handle(binaryMessenger, "onApply", suffix, api == null ? null : args -> {
        api.onApply((String) args.get(0), (Boolean) args.get(1), (Map<String, Object>) args.get(2), (Boolean) args.get(3));
        return null;
      });
      handle(binaryMessenger, "openImageToVideoFeatureRoom", suffix, api == null ? null : args -> {
        api.openImageToVideoFeatureRoom((String) args.get(0), (String) args.get(1));
        return null;
      });
      handle(binaryMessenger, "openHistoryPage", suffix, api == null ? null : args -> {
        api.openHistoryPage((String) args.get(0));
        return null;
      });
      handle(binaryMessenger, "goIapWebPage", suffix, api == null ? null : args -> {
        api.goIapWebPage((String) args.get(0), (String) args.get(1), (Map<String, Object>) args.get(2));
        return null;
      });
      handle(binaryMessenger, "onTaskCompleted", suffix, api == null ? null : args -> {
        api.onTaskCompleted((String) args.get(0), (String) args.get(1), (Map<String, Object>) args.get(2));
        return null;
      });
      handle(binaryMessenger, "refreshUserTotalCredit", suffix, api == null ? null : args -> {
        api.refreshUserTotalCredit((Boolean) args.get(0));
        return null;
      });
      handle(binaryMessenger, "sourceImage", suffix, api == null ? null : args -> api.sourceImage());
      handle(binaryMessenger, "getLaunchInfo", suffix, api == null ? null : args -> api.getLaunchInfo());
      {
        BasicMessageChannel<Object> channel = channel(binaryMessenger, "onFaceDetection", suffix);
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                FaceDetectionResult dataArg = (FaceDetectionResult) args.get(0);
                HairstyleCallback<FaceDetectionResult> resultCallback = new HairstyleEditReply(wrapped, reply);
                api.onFaceDetection(dataArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = channel(binaryMessenger, "checkFace", suffix);
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String imagePathArg = (String) args.get(0);
                HairstyleCallback<Boolean> resultCallback = new HairstyleBooleanReply(wrapped, reply);
                api.checkFace(imagePathArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }

    /** The channel of one host method. */
    private static @NonNull BasicMessageChannel<Object> channel(@NonNull BinaryMessenger binaryMessenger, @NonNull String method, @NonNull String suffix) {
      return new BasicMessageChannel<>(
          binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIHairstyleHostApi." + method + suffix, getCodec());
    }

    /**
     * Registers a synchronous host method: it replies once, with [result] (null for void) or the
     * three-element error list when it throws; a null call clears the channel's handler.
     */
    private static void handle(@NonNull BinaryMessenger binaryMessenger, @NonNull String method, @NonNull String suffix,
                       @Nullable SyncCall call) {
      BasicMessageChannel<Object> channel = channel(binaryMessenger, method, suffix);
      if (call == null) {
        channel.setMessageHandler(null);
        return;
      }
      channel.setMessageHandler(
          (message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              ArrayList<Object> args = message == null ? new ArrayList<Object>() : (ArrayList<Object>) message;
              wrapped.add(0, call.invoke(args));
            } catch (Throwable exception) {
              wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
          });
    }
  }

  /** One synchronous host method: its arguments in, its result (null for void) out. */
  interface SyncCall {
    @Nullable
    Object invoke(@NonNull ArrayList<Object> args);
  }
}
