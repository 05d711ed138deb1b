/*
 * Defines the message protocol between the Flutter side and this host for the text-to-image
 * feature: data classes, a codec that tags them, and handlers that answer each named channel.
 * setUp binds one BasicMessageChannel per API method to a static handler, and all of these
 * channels share the TextToImageCodec singleton. Each handler unpacks the argument list by
 * position and calls the TextToImageCallbackApi implementation. It then replies with a list whose
 * first element is the result, or with the three-element list from wrapError. Data classes travel
 * as positional lists through toList and fromList, so the index order in those two methods is the
 * wire format. Asynchronous methods receive a callback object that holds the reply and answers
 * later.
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
import java.util.Objects;

/**
 *  AI Text-to-Image 专用 Pigeon 协议
 */
public class PigeonAITextToImage {
  /**
   * Builds the error reply shape used by the synchronous handlers and the callback adapters: a
   * list of code, message and details. A FlutterError keeps its own three fields; any other
   * throwable becomes its toString(), its simple class name, and a text made from its cause and
   * stack trace. For example new IllegalStateException("bad") gives
   * ["java.lang.IllegalStateException: bad", "IllegalStateException", "Cause: null, Stacktrace:
   * ..."].
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    // Capacity 3 matches the fixed size of the error reply, which differs from the one-element
    // lists used for successful replies.
    ArrayList<Object> errorList = new ArrayList<>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // getCause() is concatenated directly, so a throwable without a cause prints "Cause: null"
      // ahead of the stack trace text.
      errorList.add(
        "Cause: "
          + exception.getCause()
          + ", Stacktrace: "
          + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Error class for passing custom error details to Flutter.
   */
  public static class FlutterError extends RuntimeException {

    /**
     * The error code.
     */
    public final String code;

    /**
     * The error details.
     */
    public final Object details;

    /**
     * The message goes to RuntimeException so getMessage() returns it for wrapError; code and
     * details are stored as given, and details is sent as the third reply element, so it has to be
     * something the codec can write.
     */
    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /**
   * The codec used by TextToImageCallbackApi.
   */
  public static class TextToImageCodec extends StandardMessageCodec {
    /**
     * The codec has no per-instance fields, so this one instance is shared by every channel that
     * setUp creates, through getCodec.
     */
    public static final TextToImageCodec INSTANCE = new TextToImageCodec();

    /**
     * Each tag from 129 to 136 is followed by one encoded list that is handed to the matching
     * fromList; any other tag falls back to the standard types. The numbers must stay paired with
     * those in writeValue, since a value written under 131 is read back only by the 131 case.
     */
    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        case (byte) 129:
          // The unchecked cast assumes the value after the tag decodes to a list; fromList then
          // reads its elements by index and fails on a list that is too short.
          return Landmark.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130:
          return HeadPose.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          // A Face list holds nested Landmark and HeadPose values that Face.fromList casts
          // directly, so those must already have been decoded through their own tags 129 and 130.
          return Face.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 132:
          return FaceDetection.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 133:
          return AppConfig.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 134:
          return UsageStats.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 135:
          return ImageRequest.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 136:
          return ImageGroup.fromList((ArrayList<Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);

      }
    }
    /**
     * Checks the eight data classes in turn; a match writes its tag byte and then passes the
     * object's toList back through writeValue, so the list's elements can in turn be dispatched
     * here. Anything else, including null, goes to the standard encoder.
     */
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof Landmark) {
        // ByteArrayOutputStream.write(int) keeps only the low byte, so 129 lands as the same byte
        // that (byte) 129 matches in readValueOfType.
        stream.write(129);
        writeValue(stream, ((Landmark) value).toList());
      } else 
      if (value instanceof HeadPose) {
        stream.write(130);
        writeValue(stream, ((HeadPose) value).toList());
      } else 
      if (value instanceof Face) {
        stream.write(131);
        writeValue(stream, ((Face) value).toList());
      } else 
      if (value instanceof FaceDetection) {
        stream.write(132);
        writeValue(stream, ((FaceDetection) value).toList());
      } else 
      if (value instanceof AppConfig) {
        stream.write(133);
        writeValue(stream, ((AppConfig) value).toList());
      } else 
      if (value instanceof UsageStats) {
        stream.write(134);
        writeValue(stream, ((UsageStats) value).toList());
      } else 
      if (value instanceof ImageRequest) {
        stream.write(135);
        writeValue(stream, ((ImageRequest) value).toList());
      } else 
      if (value instanceof ImageGroup) {
        stream.write(136);
        writeValue(stream, ((ImageGroup) value).toList());
      } else 
      {
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Marks builder setters whose returned Builder may be dropped, so a call such as
   * builder.setApp(x); without chaining is intended use. CLASS retention keeps it in the class
   * file but not at run time, and it changes no behavior.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.METHOD})
  public @interface CanIgnoreReturnValue {
  }
  /**
   *  应用配置
   */
  public static final class AppConfig {
    /**
     *  APNs Token
     */
    public @NonNull String apnsToken;

    /**
     * Each required field's setter throws IllegalStateException on null. Because build and
     * fromList go through these setters, an AppConfig they return has no null required field.
     */
    public void setApnsToken(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"apnsToken\" is null.");
      }
      this.apnsToken = setterArg;
    }

    /**
     *  应用标识
     */
    public @NonNull String app;

    public void setApp(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"app\" is null.");
      }
      this.app = setterArg;
    }

    /**
     *  UMA ID
     */
    public @NonNull String umaId;

    /**
     * Required and stored at index 2 of the list form; a null there makes fromList throw before
     * later fields are read.
     */
    public void setUmaId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"umaId\" is null.");
      }
      this.umaId = setterArg;
    }

    /**
     *  版本类型
     */
    public @NonNull String versionType;

    public void setVersionType(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"versionType\" is null.");
      }
      this.versionType = setterArg;
    }

    /**
     *  产品标识
     */
    public @NonNull String product;

    public void setProduct(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"product\" is null.");
      }
      this.product = setterArg;
    }

    /**
     *  应用版本号
     */
    public @NonNull String appVersion;

    public void setAppVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appVersion\" is null.");
      }
      this.appVersion = setterArg;
    }

    /**
     *  订阅 ID
     */
    public @NonNull String subscriptionId;

    public void setSubscriptionId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"subscriptionId\" is null.");
      }
      this.subscriptionId = setterArg;
    }

    /**
     *  入口来源
     */
    public @NonNull String entrySource;

    public void setEntrySource(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"entrySource\" is null.");
      }
      this.entrySource = setterArg;
    }

    /**
     *  隐私政策 URL
     */
    public @NonNull String privacyUrl;

    public void setPrivacyUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"privacyUrl\" is null.");
      }
      this.privacyUrl = setterArg;
    }

    /**
     *  服务条款 URL
     */
    public @NonNull String tosUrl;

    public void setTosUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"tosUrl\" is null.");
      }
      this.tosUrl = setterArg;
    }

    /**
     * Stored at index 10 of toList and fromList, between tosUrl and yceApiUrl; required, so a null
     * at that index makes fromList throw.
     */
    public @NonNull String apiUrl;

    public void setApiUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"apiUrl\" is null.");
      }
      this.apiUrl = setterArg;
    }

    /**
     *  YCE API 根地址
     */
    public @NonNull String yceApiUrl;

    public void setYceApiUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"yceApiUrl\" is null.");
      }
      this.yceApiUrl = setterArg;
    }

    /**
     *  照片保存路径
     */
    public @NonNull String photoSavePath;

    public void setPhotoSavePath(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"photoSavePath\" is null.");
      }
      this.photoSavePath = setterArg;
    }

    /**
     *  图片最大尺寸
     */
    public @NonNull Long maxImageSize;

    /**
     * Index 13 must decode as a Long; a value of another boxed numeric type fails the cast in
     * fromList with ClassCastException before this null check runs.
     */
    public void setMaxImageSize(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"maxImageSize\" is null.");
      }
      this.maxImageSize = setterArg;
    }

    /**
     *  是否为 Beta 版本
     */
    public @NonNull Boolean isBeta;

    /**
     * The setter name drops the "is" prefix of the isBeta field; the list form keeps the value at
     * index 14.
     */
    public void setBeta(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isBeta\" is null.");
      }
      this.isBeta = setterArg;
    }

    /**
     *  首次启动时间
     */
    public @Nullable Long firstLaunchTime;

    /**
     * Optional field with no null check; equals compares it with Objects.equals, so two configs
     * with null here still match.
     */
    public void setFirstLaunchTime(@Nullable Long setterArg) {
      this.firstLaunchTime = setterArg;
    }

    /**
     *  是否开启调试模式
     */
    public @Nullable Boolean isDebug;

    /**
     * Optional; a null here is written by toList as a null entry at index 16, which keeps every
     * later index in place.
     */
    public void setDebug(@Nullable Boolean setterArg) {
      this.isDebug = setterArg;
    }

    /**
     *  VIP UMA ID
     */
    public @NonNull String vipUmaId;

    public void setVipUmaId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"vipUmaId\" is null.");
      }
      this.vipUmaId = setterArg;
    }

    /**
     *  额外标签
     */
    public @Nullable List<String> extraTags;

    /**
     * Stores the caller's list reference, so later changes to that list show up in this object, in
     * equals and in hashCode.
     */
    public void setExtraTags(@Nullable List<String> setterArg) {
      this.extraTags = setterArg;
    }

    /**
     *  语言区域
     */
    public @Nullable String locale;

    public void setLocale(@Nullable String setterArg) {
      this.locale = setterArg;
    }

    /**
     *  是否正在审核中
     */
    public @NonNull Boolean isAppReviewing;

    /**
     * Required, index 20; a Boolean null is rejected here even though a primitive default would
     * have been false.
     */
    public void setAppReviewing(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isAppReviewing\" is null.");
      }
      this.isAppReviewing = setterArg;
    }

    /**
     *  使用 Test API server
     */
    public @NonNull Boolean useTestServer;

    /**
     * Required, index 21, rejected on null like the other Boolean flags.
     */
    public void setUseTestServer(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"useTestServer\" is null.");
      }
      this.useTestServer = setterArg;
    }

    /**
     *  设备唯一标识
     */
    public @Nullable String deviceId;

    /**
     * Optional and last, at index 22, so a 22-element list makes fromList throw
     * IndexOutOfBoundsException on get(22) even though the value itself may be null.
     */
    public void setDeviceId(@Nullable String setterArg) {
      this.deviceId = setterArg;
    }

    /**
     * Collects values in nullable fields with no checks; validation happens only in build, through
     * the AppConfig setters.
     */
    public static final class Builder {

      public @Nullable String apnsToken;

      /**
       * Returns this so calls chain; a null argument is accepted here and only fails later, in
       * build.
       */
      @CanIgnoreReturnValue
      public @NonNull Builder setApnsToken(@NonNull String setterArg) {
        this.apnsToken = setterArg;
        return this;
      }

      public @Nullable String app;

      @CanIgnoreReturnValue
      public @NonNull Builder setApp(@NonNull String setterArg) {
        this.app = setterArg;
        return this;
      }

      public @Nullable String umaId;

      @CanIgnoreReturnValue
      public @NonNull Builder setUmaId(@NonNull String setterArg) {
        this.umaId = setterArg;
        return this;
      }

      public @Nullable String versionType;

      @CanIgnoreReturnValue
      public @NonNull Builder setVersionType(@NonNull String setterArg) {
        this.versionType = setterArg;
        return this;
      }

      public @Nullable String product;

      @CanIgnoreReturnValue
      public @NonNull Builder setProduct(@NonNull String setterArg) {
        this.product = setterArg;
        return this;
      }

      public @Nullable String appVersion;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppVersion(@NonNull String setterArg) {
        this.appVersion = setterArg;
        return this;
      }

      public @Nullable String subscriptionId;

      @CanIgnoreReturnValue
      public @NonNull Builder setSubscriptionId(@NonNull String setterArg) {
        this.subscriptionId = setterArg;
        return this;
      }

      public @Nullable String entrySource;

      @CanIgnoreReturnValue
      public @NonNull Builder setEntrySource(@NonNull String setterArg) {
        this.entrySource = setterArg;
        return this;
      }

      public @Nullable String privacyUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setPrivacyUrl(@NonNull String setterArg) {
        this.privacyUrl = setterArg;
        return this;
      }

      public @Nullable String tosUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setTosUrl(@NonNull String setterArg) {
        this.tosUrl = setterArg;
        return this;
      }

      public @Nullable String apiUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setApiUrl(@NonNull String setterArg) {
        this.apiUrl = setterArg;
        return this;
      }

      public @Nullable String yceApiUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setYceApiUrl(@NonNull String setterArg) {
        this.yceApiUrl = setterArg;
        return this;
      }

      public @Nullable String photoSavePath;

      @CanIgnoreReturnValue
      public @NonNull Builder setPhotoSavePath(@NonNull String setterArg) {
        this.photoSavePath = setterArg;
        return this;
      }

      public @Nullable Long maxImageSize;

      @CanIgnoreReturnValue
      public @NonNull Builder setMaxImageSize(@NonNull Long setterArg) {
        this.maxImageSize = setterArg;
        return this;
      }

      public @Nullable Boolean isBeta;

      @CanIgnoreReturnValue
      public @NonNull Builder setBeta(@NonNull Boolean setterArg) {
        this.isBeta = setterArg;
        return this;
      }

      public @Nullable Long firstLaunchTime;

      @CanIgnoreReturnValue
      public @NonNull Builder setFirstLaunchTime(@Nullable Long setterArg) {
        this.firstLaunchTime = setterArg;
        return this;
      }

      /**
       * Filled by assigning the public field; build copies it through setDebug, where null is
       * allowed.
       */
      public @Nullable Boolean isDebug;

      public @Nullable String vipUmaId;

      @CanIgnoreReturnValue
      public @NonNull Builder setVipUmaId(@NonNull String setterArg) {
        this.vipUmaId = setterArg;
        return this;
      }

      public @Nullable List<String> extraTags;

      @CanIgnoreReturnValue
      public @NonNull Builder setExtraTags(@Nullable List<String> setterArg) {
        this.extraTags = setterArg;
        return this;
      }

      public @Nullable String locale;

      @CanIgnoreReturnValue
      public @NonNull Builder setLocale(@Nullable String setterArg) {
        this.locale = setterArg;
        return this;
      }

      public @Nullable Boolean isAppReviewing;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppReviewing(@NonNull Boolean setterArg) {
        this.isAppReviewing = setterArg;
        return this;
      }

      public @Nullable Boolean useTestServer;

      @CanIgnoreReturnValue
      public @NonNull Builder setUseTestServer(@NonNull Boolean setterArg) {
        this.useTestServer = setterArg;
        return this;
      }

      public @Nullable String deviceId;

      @CanIgnoreReturnValue
      public @NonNull Builder setDeviceId(@Nullable String setterArg) {
        this.deviceId = setterArg;
        return this;
      }

      /**
       * Copies each field through the validating setters in declaration order, so the first unset
       * required field stops the build. With apnsToken set but app left null, setApp throws
       * IllegalStateException with the message Nonnull field "app" is null., and no AppConfig is
       * returned.
       */
      public @NonNull AppConfig build() {
        AppConfig pigeonReturn = new AppConfig();
        pigeonReturn.setApnsToken(apnsToken);
        pigeonReturn.setApp(app);
        pigeonReturn.setUmaId(umaId);
        pigeonReturn.setVersionType(versionType);
        pigeonReturn.setProduct(product);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setSubscriptionId(subscriptionId);
        pigeonReturn.setEntrySource(entrySource);
        pigeonReturn.setPrivacyUrl(privacyUrl);
        pigeonReturn.setTosUrl(tosUrl);
        pigeonReturn.setApiUrl(apiUrl);
        pigeonReturn.setYceApiUrl(yceApiUrl);
        pigeonReturn.setPhotoSavePath(photoSavePath);
        pigeonReturn.setMaxImageSize(maxImageSize);
        pigeonReturn.setBeta(isBeta);
        pigeonReturn.setFirstLaunchTime(firstLaunchTime);
        pigeonReturn.setDebug(isDebug);
        pigeonReturn.setVipUmaId(vipUmaId);
        pigeonReturn.setExtraTags(extraTags);
        pigeonReturn.setLocale(locale);
        pigeonReturn.setAppReviewing(isAppReviewing);
        pigeonReturn.setUseTestServer(useTestServer);
        pigeonReturn.setDeviceId(deviceId);
        return pigeonReturn;
      }
    }

    /**
     * Positions 0 to 22 are the wire layout that fromList reads back at the same indices;
     * reordering one side without the other shifts every later field. Null values are added too,
     * so each position stays filled.
     */
    @NonNull
    public ArrayList<Object> toList() {
      // Capacity 23 is one slot per field.
      ArrayList<Object> toListResult = new ArrayList<>(23);
      toListResult.add(apnsToken);
      toListResult.add(app);
      toListResult.add(umaId);
      toListResult.add(versionType);
      toListResult.add(product);
      toListResult.add(appVersion);
      toListResult.add(subscriptionId);
      toListResult.add(entrySource);
      toListResult.add(privacyUrl);
      toListResult.add(tosUrl);
      toListResult.add(apiUrl);
      toListResult.add(yceApiUrl);
      toListResult.add(photoSavePath);
      toListResult.add(maxImageSize);
      toListResult.add(isBeta);
      toListResult.add(firstLaunchTime);
      toListResult.add(isDebug);
      toListResult.add(vipUmaId);
      toListResult.add(extraTags);
      toListResult.add(locale);
      toListResult.add(isAppReviewing);
      toListResult.add(useTestServer);
      toListResult.add(deviceId);
      return toListResult;
    }

    /**
     * Reads each index with an unchecked cast and passes it to a setter, so a missing required
     * value raises IllegalStateException and a wrongly typed one raises ClassCastException. The
     * list needs at least 23 elements.
     */
    public static @NonNull AppConfig fromList(@NonNull ArrayList<Object> list) {
      AppConfig pigeonResult = new AppConfig();
      pigeonResult.setApnsToken((String) list.get(0));
      pigeonResult.setApp((String) list.get(1));
      pigeonResult.setUmaId((String) list.get(2));
      pigeonResult.setVersionType((String) list.get(3));
      pigeonResult.setProduct((String) list.get(4));
      pigeonResult.setAppVersion((String) list.get(5));
      pigeonResult.setSubscriptionId((String) list.get(6));
      pigeonResult.setEntrySource((String) list.get(7));
      pigeonResult.setPrivacyUrl((String) list.get(8));
      pigeonResult.setTosUrl((String) list.get(9));
      pigeonResult.setApiUrl((String) list.get(10));
      pigeonResult.setYceApiUrl((String) list.get(11));
      pigeonResult.setPhotoSavePath((String) list.get(12));
      pigeonResult.setMaxImageSize((Long) list.get(13));
      pigeonResult.setBeta((Boolean) list.get(14));
      pigeonResult.setFirstLaunchTime((Long) list.get(15));
      pigeonResult.setDebug((Boolean) list.get(16));
      pigeonResult.setVipUmaId((String) list.get(17));
      // The generic cast is unchecked: any list is accepted here, and a non-String element only
      // fails later, when it is read as a String.
      pigeonResult.setExtraTags((List<String>) list.get(18));
      pigeonResult.setLocale((String) list.get(19));
      pigeonResult.setAppReviewing((Boolean) list.get(20));
      pigeonResult.setUseTestServer((Boolean) list.get(21));
      pigeonResult.setDeviceId((String) list.get(22));
      return pigeonResult;
    }
    /**
     * Requires an exact class match, then compares field by field. Required fields call equals
     * directly, which relies on them being set, as build and fromList guarantee; an AppConfig made
     * with new and left empty throws NullPointerException here. Optional fields use
     * Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || o.getClass() != AppConfig.class) {
        return false;
      }
      AppConfig other = (AppConfig)o;
      return apnsToken.equals(other.apnsToken)
        && app.equals(other.app)
        && umaId.equals(other.umaId)
        && versionType.equals(other.versionType)
        && product.equals(other.product)
        && appVersion.equals(other.appVersion)
        && subscriptionId.equals(other.subscriptionId)
        && entrySource.equals(other.entrySource)
        && privacyUrl.equals(other.privacyUrl)
        && tosUrl.equals(other.tosUrl)
        && apiUrl.equals(other.apiUrl)
        && yceApiUrl.equals(other.yceApiUrl)
        && photoSavePath.equals(other.photoSavePath)
        && maxImageSize.equals(other.maxImageSize)
        && isBeta.equals(other.isBeta)
        && Objects.equals(firstLaunchTime, other.firstLaunchTime)
        && Objects.equals(isDebug, other.isDebug)
        && vipUmaId.equals(other.vipUmaId)
        && Objects.equals(extraTags, other.extraTags)
        && Objects.equals(locale, other.locale)
        && isAppReviewing.equals(other.isAppReviewing)
        && useTestServer.equals(other.useTestServer)
        && Objects.equals(deviceId, other.deviceId);
    }

    /**
     * Hashes the same 23 fields that equals compares, so equal configs give equal hashes;
     * Objects.hash accepts the null optional fields.
     */
    @Override
    public int hashCode() {
      return Objects.hash(
        apnsToken,
        app,
        umaId,
        versionType,
        product,
        appVersion,
        subscriptionId,
        entrySource,
        privacyUrl,
        tosUrl,
        apiUrl,
        yceApiUrl,
        photoSavePath,
        maxImageSize,
        isBeta,
        firstLaunchTime,
        isDebug,
        vipUmaId,
        extraTags,
        locale,
        isAppReviewing,
        useTestServer,
        deviceId);
    }
  }

  /**
   *  人脸数据
   */
  public static final class Face {
    /**
     *  人脸框左边界
     */
    public @NonNull Double left;

    /**
     * The four box values go at indices 0 to 3 of the list form, all as Double, and each is
     * rejected on null.
     */
    public void setLeft(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"left\" is null.");
      }
      this.left = setterArg;
    }

    /**
     *  人脸框上边界
     */
    public @NonNull Double top;

    public void setTop(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"top\" is null.");
      }
      this.top = setterArg;
    }

    /**
     *  人脸框宽度
     */
    public @NonNull Double width;

    public void setWidth(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"width\" is null.");
      }
      this.width = setterArg;
    }

    /**
     *  人脸框高度
     */
    public @NonNull Double height;

    public void setHeight(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"height\" is null.");
      }
      this.height = setterArg;
    }

    /**
     *  人脸标识标签
     */
    public @NonNull String label;

    /**
     * Required, index 4; an empty string passes the check, only null is rejected.
     */
    public void setLabel(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"label\" is null.");
      }
      this.label = setterArg;
    }

    /**
     *  人脸关键点列表
     */
    public @NonNull List<Landmark> landmarks;

    /**
     * Keeps the caller's list reference; an empty list passes the null check.
     */
    public void setLandmarks(@NonNull List<Landmark> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"landmarks\" is null.");
      }
      this.landmarks = setterArg;
    }

    /**
     *  头部姿态信息
     */
    public @Nullable HeadPose pose;

    /**
     * The only optional Face field. equals compares it with Objects.equals, and toList writes null
     * at index 6 when it is absent.
     */
    public void setPose(@Nullable HeadPose setterArg) {
      this.pose = setterArg;
    }

    /**
     *  额外特征点（名称 → 坐标）
     */
    public @NonNull Map<String, Landmark> extraPoints;

    /**
     * Returns the stored map itself, so changes made through it alter this Face and its hash.
     */
    public @NonNull Map<String, Landmark> getExtraPoints() {
      return extraPoints;
    }

    public void setExtraPoints(@NonNull Map<String, Landmark> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"extraPoints\" is null.");
      }
      this.extraPoints = setterArg;
    }

    /**
     * Same pattern as AppConfig.Builder: values are stored unchecked and validated in build.
     */
    public static final class Builder {

      public @Nullable Double left;

      @CanIgnoreReturnValue
      public @NonNull Builder setLeft(@NonNull Double setterArg) {
        this.left = setterArg;
        return this;
      }

      public @Nullable Double top;

      @CanIgnoreReturnValue
      public @NonNull Builder setTop(@NonNull Double setterArg) {
        this.top = setterArg;
        return this;
      }

      public @Nullable Double width;

      @CanIgnoreReturnValue
      public @NonNull Builder setWidth(@NonNull Double setterArg) {
        this.width = setterArg;
        return this;
      }

      public @Nullable Double height;

      @CanIgnoreReturnValue
      public @NonNull Builder setHeight(@NonNull Double setterArg) {
        this.height = setterArg;
        return this;
      }

      public @Nullable String label;

      @CanIgnoreReturnValue
      public @NonNull Builder setLabel(@NonNull String setterArg) {
        this.label = setterArg;
        return this;
      }

      public @Nullable List<Landmark> landmarks;

      @CanIgnoreReturnValue
      public @NonNull Builder setLandmarks(@NonNull List<Landmark> setterArg) {
        this.landmarks = setterArg;
        return this;
      }

      public @Nullable HeadPose pose;

      @CanIgnoreReturnValue
      public @NonNull Builder setPose(@Nullable HeadPose setterArg) {
        this.pose = setterArg;
        return this;
      }

      public @Nullable Map<String, Landmark> extraPoints;

      @CanIgnoreReturnValue
      public @NonNull Builder setExtraPoints(@NonNull Map<String, Landmark> setterArg) {
        this.extraPoints = setterArg;
        return this;
      }

      /**
       * Calls the setters in field order; an unset left, top, width, height, label, landmarks or
       * extraPoints throws IllegalStateException, while pose may stay null.
       */
      public @NonNull Face build() {
        Face pigeonReturn = new Face();
        pigeonReturn.setLeft(left);
        pigeonReturn.setTop(top);
        pigeonReturn.setWidth(width);
        pigeonReturn.setHeight(height);
        pigeonReturn.setLabel(label);
        pigeonReturn.setLandmarks(landmarks);
        pigeonReturn.setPose(pose);
        pigeonReturn.setExtraPoints(extraPoints);
        return pigeonReturn;
      }
    }

    /**
     * Indices are 0 left, 1 top, 2 width, 3 height, 4 label, 5 landmarks, 6 pose, 7 extraPoints;
     * the Landmark and HeadPose objects go in as they are and are left for the codec to tag.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(8);
      toListResult.add(left);
      toListResult.add(top);
      toListResult.add(width);
      toListResult.add(height);
      toListResult.add(label);
      toListResult.add(landmarks);
      toListResult.add(pose);
      toListResult.add(extraPoints);
      return toListResult;
    }

    /**
     * Needs eight elements. Indices 5 and 7 are cast unchecked, so their Landmark contents are not
     * verified here, and index 6 must be a HeadPose or null.
     */
    public static @NonNull Face fromList(@NonNull ArrayList<Object> list) {
      Face pigeonResult = new Face();
      pigeonResult.setLeft((Double) list.get(0));
      pigeonResult.setTop((Double) list.get(1));
      pigeonResult.setWidth((Double) list.get(2));
      pigeonResult.setHeight((Double) list.get(3));
      pigeonResult.setLabel((String) list.get(4));
      pigeonResult.setLandmarks((List<Landmark>) list.get(5));
      pigeonResult.setPose((HeadPose) list.get(6));
      pigeonResult.setExtraPoints((Map<String, Landmark>) list.get(7));
      return pigeonResult;
    }
    /**
     * Double.equals compares bit patterns, so 0.0 and -0.0 differ and NaN equals NaN for left,
     * top, width and height.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || o.getClass() != Face.class) {
        return false;
      }
      Face other = (Face)o;
      return left.equals(other.left)
        && top.equals(other.top)
        && width.equals(other.width)
        && height.equals(other.height)
        && label.equals(other.label)
        && landmarks.equals(other.landmarks)
        && Objects.equals(pose, other.pose)
        && extraPoints.equals(other.extraPoints);
    }

    /**
     * Uses the same eight fields as equals; a null pose hashes without error.
     */
    @Override
    public int hashCode() {
      return Objects.hash(
        left,
        top,
        width,
        height,
        label,
        landmarks,
        pose,
        extraPoints);
    }
  }

  /**
   *  人脸关键点坐标
   */
  public static final class Landmark {
    /**
     *  X坐标
     */
    public @NonNull Double x;

    /**
     * Required; both coordinates are rejected on null, so a Landmark from build or fromList always
     * has a point.
     */
    public void setX(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"x\" is null.");
      }
      this.x = setterArg;
    }

    /**
     *  Y坐标
     */
    public @NonNull Double y;

    public void setY(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"y\" is null.");
      }
      this.y = setterArg;
    }

    /**
     * Stores x and y unchecked; build is where a missing coordinate fails.
     */
    public static final class Builder {

      public @Nullable Double x;

      @CanIgnoreReturnValue
      public @NonNull Builder setX(@NonNull Double setterArg) {
        this.x = setterArg;
        return this;
      }

      public @Nullable Double y;

      @CanIgnoreReturnValue
      public @NonNull Builder setY(@NonNull Double setterArg) {
        this.y = setterArg;
        return this;
      }

      /**
       * Throws IllegalStateException from setX if x was never set, before y is looked at.
       */
      public @NonNull Landmark build() {
        Landmark pigeonReturn = new Landmark();
        pigeonReturn.setX(x);
        pigeonReturn.setY(y);
        return pigeonReturn;
      }
    }

    /**
     * Produces [x, y]; a point at 12.5, 40.0 becomes [12.5, 40.0], the shape that readValueOfType
     * hands to fromList after tag 129.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(2);
      toListResult.add(x);
      toListResult.add(y);
      return toListResult;
    }

    /**
     * Needs two Double elements; a shorter list throws IndexOutOfBoundsException.
     */
    public static @NonNull Landmark fromList(@NonNull ArrayList<Object> list) {
      Landmark pigeonResult = new Landmark();
      pigeonResult.setX((Double) list.get(0));
      pigeonResult.setY((Double) list.get(1));
      return pigeonResult;
    }
    /**
     * Two landmarks match only when both coordinates are Double-equal; 1.0 and 1.0000001 differ,
     * since no tolerance is applied.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || o.getClass() != Landmark.class) {
        return false;
      }
      Landmark other = (Landmark)o;
      return x.equals(other.x)
        && y.equals(other.y);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
        x,
        y);
    }
  }

  /**
   *  头部姿态信息
   */
  public static final class HeadPose {
    /**
     *  俯仰角
     */
    public @NonNull Double pitch;

    /**
     * Required like yaw and roll; all three angles must be present for a HeadPose to be built or
     * decoded.
     */
    public void setPitch(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"pitch\" is null.");
      }
      this.pitch = setterArg;
    }

    /**
     *  偏航角
     */
    public @NonNull Double yaw;

    public void setYaw(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"yaw\" is null.");
      }
      this.yaw = setterArg;
    }

    /**
     *  翻滚角
     */
    public @NonNull Double roll;

    public void setRoll(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"roll\" is null.");
      }
      this.roll = setterArg;
    }

    public static final class Builder {

      public @Nullable Double pitch;

      @CanIgnoreReturnValue
      public @NonNull Builder setPitch(@NonNull Double setterArg) {
        this.pitch = setterArg;
        return this;
      }

      public @Nullable Double yaw;

      @CanIgnoreReturnValue
      public @NonNull Builder setYaw(@NonNull Double setterArg) {
        this.yaw = setterArg;
        return this;
      }

      public @Nullable Double roll;

      @CanIgnoreReturnValue
      public @NonNull Builder setRoll(@NonNull Double setterArg) {
        this.roll = setterArg;
        return this;
      }

      /**
       * Fails on the first unset angle, checked in the order pitch, yaw, roll.
       */
      public @NonNull HeadPose build() {
        HeadPose pigeonReturn = new HeadPose();
        pigeonReturn.setPitch(pitch);
        pigeonReturn.setYaw(yaw);
        pigeonReturn.setRoll(roll);
        return pigeonReturn;
      }
    }

    /**
     * Order is pitch, yaw, roll, and fromList reads the same three indices.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(3);
      toListResult.add(pitch);
      toListResult.add(yaw);
      toListResult.add(roll);
      return toListResult;
    }

    public static @NonNull HeadPose fromList(@NonNull ArrayList<Object> list) {
      HeadPose pigeonResult = new HeadPose();
      pigeonResult.setPitch((Double) list.get(0));
      pigeonResult.setYaw((Double) list.get(1));
      pigeonResult.setRoll((Double) list.get(2));
      return pigeonResult;
    }
    /**
     * Exact Double comparison of all three angles, with the same 0.0 and NaN rules as Landmark.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || o.getClass() != HeadPose.class) {
        return false;
      }
      HeadPose other = (HeadPose)o;
      return pitch.equals(other.pitch)
        && yaw.equals(other.yaw)
        && roll.equals(other.roll);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
        pitch,
        yaw,
        roll);
    }
  }

  /**
   *  人脸检测结果
   */
  public static final class FaceDetection {
    /**
     *  人脸标识 ID
     */
    public @Nullable String faceId;

    public @Nullable String getFaceId() {
      return faceId;
    }

    /**
     * All FaceDetection fields are optional and set without checks, so an all-null instance is
     * valid and round-trips as a list of eight nulls.
     */
    public void setFaceId(@Nullable String setterArg) {
      this.faceId = setterArg;
    }

    /**
     *  人脸属性
     */
    public @Nullable Map<String, Object> attributes;

    public @Nullable Map<String, Object> getAttributes() {
      return attributes;
    }

    public void setAttributes(@Nullable Map<String, Object> setterArg) {
      this.attributes = setterArg;
    }

    /**
     *  原图 ID
     */
    public @Nullable String sourceId;

    public @Nullable String getSourceId() {
      return sourceId;
    }

    public void setSourceId(@Nullable String setterArg) {
      this.sourceId = setterArg;
    }

    /**
     *  时间戳
     */
    public @Nullable Long timestamp;

    public void setTimestamp(@Nullable Long setterArg) {
      this.timestamp = setterArg;
    }

    /**
     *  人脸框数据
     */
    public @Nullable List<Face> faces;

    /**
     * Stores the caller's list reference; its elements are Face objects that the codec writes
     * under tag 131.
     */
    public void setFaces(@Nullable List<Face> setterArg) {
      this.faces = setterArg;
    }

    /**
     *  检测状态
     */
    public @Nullable String status;

    public void setStatus(@Nullable String setterArg) {
      this.status = setterArg;
    }

    /**
     *  置信度
     */
    public @Nullable Double confidence;

    public void setConfidence(@Nullable Double setterArg) {
      this.confidence = setterArg;
    }

    /**
     *  评分
     */
    public @Nullable Double score;

    public void setScore(@Nullable Double setterArg) {
      this.score = setterArg;
    }

    /**
     * Only faceId, sourceId and faces have chaining setters; the other fields are public and are
     * assigned directly before build.
     */
    public static final class Builder {

      public @Nullable String faceId;

      @CanIgnoreReturnValue
      public @NonNull Builder setFaceId(@Nullable String setterArg) {
        this.faceId = setterArg;
        return this;
      }

      public @Nullable String sourceId;

      @CanIgnoreReturnValue
      public @NonNull Builder setSourceId(@Nullable String setterArg) {
        this.sourceId = setterArg;
        return this;
      }

      public @Nullable Map<String, Object> attributes;

      public @Nullable Long timestamp;

      public @Nullable List<Face> faces;

      @CanIgnoreReturnValue
      public @NonNull Builder setFaces(@Nullable List<Face> setterArg) {
        this.faces = setterArg;
        return this;
      }

      public @Nullable String status;

      public @Nullable Double confidence;

      public @Nullable Double score;

      /**
       * Cannot fail on missing values, since none of the setters it calls check for null.
       */
      public @NonNull FaceDetection build() {
        FaceDetection pigeonReturn = new FaceDetection();
        pigeonReturn.setFaceId(faceId);
        pigeonReturn.setSourceId(sourceId);
        pigeonReturn.setAttributes(attributes);
        pigeonReturn.setTimestamp(timestamp);
        pigeonReturn.setFaces(faces);
        pigeonReturn.setStatus(status);
        pigeonReturn.setConfidence(confidence);
        pigeonReturn.setScore(score);
        return pigeonReturn;
      }
    }

    /**
     * Layout is 0 faceId, 1 sourceId, 2 attributes, 3 timestamp, 4 faces, 5 status, 6 confidence,
     * 7 score; sourceId comes before attributes even though it is declared after them.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(8);
      toListResult.add(faceId);
      toListResult.add(sourceId);
      toListResult.add(attributes);
      toListResult.add(timestamp);
      toListResult.add(faces);
      toListResult.add(status);
      toListResult.add(confidence);
      toListResult.add(score);
      return toListResult;
    }

    /**
     * Mirrors the toList layout index by index; it still needs all eight positions even when they
     * hold null.
     */
    public static @NonNull FaceDetection fromList(@NonNull ArrayList<Object> list) {
      FaceDetection pigeonResult = new FaceDetection();
      pigeonResult.setFaceId((String) list.get(0));
      pigeonResult.setSourceId((String) list.get(1));
      pigeonResult.setAttributes((Map<String, Object>) list.get(2));
      pigeonResult.setTimestamp((Long) list.get(3));
      pigeonResult.setFaces((List<Face>) list.get(4));
      pigeonResult.setStatus((String) list.get(5));
      pigeonResult.setConfidence((Double) list.get(6));
      pigeonResult.setScore((Double) list.get(7));
      return pigeonResult;
    }
    /**
     * Uses Objects.equals for each field since any may be null; two empty detections are equal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || o.getClass() != FaceDetection.class) {
        return false;
      }
      FaceDetection other = (FaceDetection)o;
      return Objects.equals(faceId, other.faceId)
        && Objects.equals(sourceId, other.sourceId)
        && Objects.equals(attributes, other.attributes)
        && Objects.equals(timestamp, other.timestamp)
        && Objects.equals(faces, other.faces)
        && Objects.equals(status, other.status)
        && Objects.equals(confidence, other.confidence)
        && Objects.equals(score, other.score);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
        faceId,
        sourceId,
        attributes,
        timestamp,
        faces,
        status,
        confidence,
        score);
    }
  }

  /**
   *  图片输入请求
   */
  public static final class ImageRequest {
    /**
     *  图片文件路径
     */
    public @Nullable String path;

    /**
     * ImageRequest fields are all optional and unchecked; this class has no Builder and is filled
     * through these setters.
     */
    public void setPath(@Nullable String setterArg) {
      this.path = setterArg;
    }

    /**
     *  ID 列表
     */
    public @Nullable List<String> ids;

    public void setIds(@Nullable List<String> setterArg) {
      this.ids = setterArg;
    }

    /**
     *  图片选项（键值对）
     */
    public @Nullable Map<String, String> options;

    public void setOptions(@Nullable Map<String, String> setterArg) {
      this.options = setterArg;
    }

    /**
     *  模式
     */
    public @Nullable String mode;

    public void setMode(@Nullable String setterArg) {
      this.mode = setterArg;
    }

    /**
     * Free-form values sent at index 4; their entries must be types the codec can write when the
     * request is encoded.
     */
    public @Nullable Map<String, Object> params;

    public void setParams(@Nullable Map<String, Object> setterArg) {
      this.params = setterArg;
    }

    /**
     * Wire order is path, mode, ids, options, params, which differs from declaration order;
     * fromList reads mode from index 1 to match.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(5);
      toListResult.add(path);
      toListResult.add(mode);
      toListResult.add(ids);
      toListResult.add(options);
      toListResult.add(params);
      return toListResult;
    }

    /**
     * Reads the five positions in the toList order; the map and list casts are unchecked.
     */
    public static @NonNull ImageRequest fromList(@NonNull ArrayList<Object> list) {
      ImageRequest pigeonResult = new ImageRequest();
      pigeonResult.setPath((String) list.get(0));
      pigeonResult.setMode((String) list.get(1));
      pigeonResult.setIds((List<String>) list.get(2));
      pigeonResult.setOptions((Map<String, String>) list.get(3));
      pigeonResult.setParams((Map<String, Object>) list.get(4));
      return pigeonResult;
    }
    /**
     * Null-tolerant comparison of all five fields.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || o.getClass() != ImageRequest.class) {
        return false;
      }
      ImageRequest other = (ImageRequest)o;
      return Objects.equals(path, other.path)
        && Objects.equals(mode, other.mode)
        && Objects.equals(ids, other.ids)
        && Objects.equals(options, other.options)
        && Objects.equals(params, other.params);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
        path,
        mode,
        ids,
        options,
        params);
    }
  }

  /**
   *  图片组
   */
  public static final class ImageGroup {
    /**
     * Optional group name at index 0 of the list form.
     */
    public @Nullable String name;

    public void setName(@Nullable String setterArg) {
      this.name = setterArg;
    }

    /**
     * Each element is expected to be an ImageRequest; fromList casts the list without checking
     * element types.
     */
    public @Nullable List<ImageRequest> images;

    public void setImages(@Nullable List<ImageRequest> setterArg) {
      this.images = setterArg;
    }

    /**
     * Two positions, name then images; a group with no images is sent as [name, null].
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(2);
      toListResult.add(name);
      toListResult.add(images);
      return toListResult;
    }

    /**
     * Reads name from index 0 and images from index 1.
     */
    public static @NonNull ImageGroup fromList(@NonNull ArrayList<Object> list) {
      ImageGroup pigeonResult = new ImageGroup();
      pigeonResult.setName((String) list.get(0));
      pigeonResult.setImages((List<ImageRequest>) list.get(1));
      return pigeonResult;
    }
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || o.getClass() != ImageGroup.class) {
        return false;
      }
      ImageGroup other = (ImageGroup)o;
      return Objects.equals(name, other.name)
        && Objects.equals(images, other.images);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
        name,
        images);
    }
  }


  /**
   *  用户使用量统计
   */
  public static final class UsageStats {
    /**
     * All UsageStats fields are optional Longs except key; remaining is stored as given and is not
     * computed from limit and count.
     */
    public @Nullable String key;

    public void setKey(@Nullable String setterArg) {
      this.key = setterArg;
    }

    public @Nullable Long count;

    public void setCount(@Nullable Long setterArg) {
      this.count = setterArg;
    }

    public @Nullable Long limit;

    public void setLimit(@Nullable Long setterArg) {
      this.limit = setterArg;
    }

    public @Nullable Long total;

    public void setTotal(@Nullable Long setterArg) {
      this.total = setterArg;
    }

    public @Nullable Long remaining;

    public void setRemaining(@Nullable Long setterArg) {
      this.remaining = setterArg;
    }

    /**
     * Only count has a chaining setter; key, limit, total and remaining are assigned as public
     * fields.
     */
    public static final class Builder {

      public @Nullable String key;

      public @Nullable Long count;

      @CanIgnoreReturnValue
      public @NonNull Builder setCount(@Nullable Long setterArg) {
        this.count = setterArg;
        return this;
      }

      public @Nullable Long limit;

      public @Nullable Long total;

      public @Nullable Long remaining;

      /**
       * No field is checked, so build succeeds with any combination of nulls.
       */
      public @NonNull UsageStats build() {
        UsageStats pigeonReturn = new UsageStats();
        pigeonReturn.setKey(key);
        pigeonReturn.setCount(count);
        pigeonReturn.setLimit(limit);
        pigeonReturn.setTotal(total);
        pigeonReturn.setRemaining(remaining);
        return pigeonReturn;
      }
    }

    /**
     * Order is key, count, limit, total, remaining; with key "daily", count 3 and limit 10 set,
     * the list is ["daily", 3, 10, null, null].
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(5);
      toListResult.add(key);
      toListResult.add(count);
      toListResult.add(limit);
      toListResult.add(total);
      toListResult.add(remaining);
      return toListResult;
    }

    public static @NonNull UsageStats fromList(@NonNull ArrayList<Object> list) {
      UsageStats pigeonResult = new UsageStats();
      pigeonResult.setKey((String) list.get(0));
      pigeonResult.setCount((Long) list.get(1));
      pigeonResult.setLimit((Long) list.get(2));
      pigeonResult.setTotal((Long) list.get(3));
      pigeonResult.setRemaining((Long) list.get(4));
      return pigeonResult;
    }
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || o.getClass() != UsageStats.class) {
        return false;
      }
      // Null-tolerant comparison of all five fields, matching hashCode.
      UsageStats other = (UsageStats)o;
      return Objects.equals(key, other.key)
        && Objects.equals(count, other.count)
        && Objects.equals(limit, other.limit)
        && Objects.equals(total, other.total)
        && Objects.equals(remaining, other.remaining);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
        key,
        count,
        limit,
        total,
        remaining);
    }
  }
  /**
   *  Flutter 调用 Host 的 API（通过 Pigeon 消息通道注册）
   */
  public interface TextToImageCallbackApi {

    /**
     * Ignores the message because getCurrentPlan takes no arguments; the empty list and the reply
     * go into a callback object, and nothing is sent until the implementation completes it.
     */
    static void handleGetCurrentPlan(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.getCurrentPlan(new TextToImageCurrentPlanCallback(wrapped, reply));
    }

    /**
     * Element 0 of the argument list must be a byte array; it is passed on unchanged, and the
     * rotated bytes come back through RotateCallback.
     */
    static void handleHandleRotate(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.handleRotate((byte[]) ((ArrayList<Object>) message).get(0), new RotateCallback(wrapped, reply));
    }

    /** Registers a handler for every channel of this API; a null api clears them. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable TextToImageCallbackApi api) {
      // An empty suffix leaves names unchanged; a suffix of main yields names ending in
      // "getEnvParam.main", so several API instances can share one messenger under distinct names.
      String suffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each block creates a channel for one method name with the shared codec; the name must
        // match the one the Flutter side sends on.
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getEnvParam" + suffix, getCodec());
        if (api != null) {
          // The lambda captures api, so the handler calls whichever implementation was passed to
          // this setUp call.
          channel.setMessageHandler((message, reply) -> handleGetEnvParam(api, message, reply));
        } else {
          // Setting a null handler removes any handler earlier registered under this name.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.onBack" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOnBack(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.onSave" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOnSave(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.customSaveImage" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleCustomSaveImage(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.logEvent" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleLogEvent(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getSubscriptionId" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetSubscriptionId(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.goIapWebPage" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGoIapWebPage(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.goCreditsIapWebPage" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGoCreditsIapWebPage(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getCreditConsumeRule" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetCreditConsumeRule(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getSubscribeCreditInfo" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetSubscribeCreditInfo(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getUserTotalCredit" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetUserTotalCredit(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getUserAuthRawResponse" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetUserAuthRawResponse(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.openHistoryPage" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOpenHistoryPage(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.openImageToVideo" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOpenImageToVideo(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.logFirebaseEvent" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleLogFirebaseEvent(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.logHttpRequest" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleLogHttpRequest(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.refreshUserTotalCredit" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleRefreshUserTotalCredit(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.updateScreenShotStatus" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleUpdateScreenShotStatus(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.onFaceDetection" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOnFaceDetection(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.sourceImage" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleSourceImage(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getCurrentPlan" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetCurrentPlan(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.handleRotate" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleHandleRotate(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.isNeedShowSignInBanner" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleIsNeedShowSignInBanner(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.openSignInPage" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOpenSignInPage(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.openCreditTutorialPage" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOpenCreditTutorialPage(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getExportCount" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetExportCount(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getExportLimit" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetExportLimit(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getExportLimits" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetExportLimits(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.addExportCount" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleAddExportCount(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.getPreviewLimits" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetPreviewLimits(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.openPhotoPicker" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOpenPhotoPicker(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.enhancePromptLocal" + suffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleEnhancePromptLocal(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
    }

    /**
     * Asynchronous: element 0 is the prompt, and EnhancePromptCallback sends the reply when the
     * implementation calls onSuccess or onError.
     */
    static void handleEnhancePromptLocal(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.enhancePromptLocal((String) ((ArrayList<Object>) message).get(0), new EnhancePromptCallback(wrapped, reply));
    }

    /**
     * Element 0 is the key passed to getCreditConsumeRule; the reply waits for
     * CreditConsumeRuleCallback.
     */
    static void handleGetCreditConsumeRule(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.getCreditConsumeRule((String) ((ArrayList<Object>) message).get(0), new CreditConsumeRuleCallback(wrapped, reply));
    }

    /**
     * Synchronous pattern: arguments are read by position, the call runs inside try, and the reply
     * is [null] on return or the wrapError list if it throws.
     */
    static void handleLogEvent(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      // The casts run before the try, so a wrongly typed argument throws out of the handler
      // instead of becoming an error reply.
      String eventName = (String) args.get(0);
      Map<String, Object> params = (Map<String, Object>) args.get(1);
      try {
        api.logEvent(eventName, params);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        // Replacing wrapped discards the empty success list, so the reply holds exactly the three
        // error elements.
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * Element 0 is the key; a map of Long limits comes back through
     * TextToImagePreviewLimitsCallback.
     */
    static void handleGetPreviewLimits(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.getPreviewLimits((String) ((ArrayList<Object>) message).get(0), new TextToImagePreviewLimitsCallback(wrapped, reply));
    }

    /**
     * sourceImage may return null, which is still sent as the one-element list [null].
     */
    static void handleSourceImage(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      try {
        wrapped.add(0, api.sourceImage());
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * Five positional arguments: url, three Long values, and a detail string at index 4; the
     * sender must use this exact order.
     */
    static void handleLogHttpRequest(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      String url = (String) args.get(0);
      Long first = (Long) args.get(1);
      Long second = (Long) args.get(2);
      Long third = (Long) args.get(3);
      String detail = (String) args.get(4);
      try {
        api.logHttpRequest(url, first, second, third, detail);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * The returned AppConfig becomes the sole reply element and is written by the codec's
     * AppConfig branch, tag 133.
     */
    static void handleGetEnvParam(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      try {
        wrapped.add(0, api.getEnvParam());
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * The Boolean result is sent as [true] or [false]; an exception becomes the error list.
     */
    static void handleIsNeedShowSignInBanner(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      try {
        wrapped.add(0, api.isNeedShowSignInBanner());
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * Element 0 is the status flag; the reply [null] only confirms that the call returned.
     */
    static void handleUpdateScreenShotStatus(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      Boolean status = (Boolean) ((ArrayList<Object>) message).get(0);
      try {
        api.updateScreenShotStatus(status);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * The flag is passed straight through; the reply [null] confirms only that the call returned,
     * not any change in credit.
     */
    static void handleRefreshUserTotalCredit(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      Boolean flag = (Boolean) ((ArrayList<Object>) message).get(0);
      try {
        api.refreshUserTotalCredit(flag);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * extra and params at indices 1 and 2 may be null per the interface; only source is declared
     * non-null.
     */
    static void handleGoIapWebPage(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      String source = (String) args.get(0);
      String extra = (String) args.get(1);
      Map<String, Object> params = (Map<String, Object>) args.get(2);
      try {
        api.goIapWebPage(source, extra, params);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * No arguments are read; OpenCreditTutorialCallback answers [null] once the implementation
     * reports success.
     */
    static void handleOpenCreditTutorialPage(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.openCreditTutorialPage(new OpenCreditTutorialCallback(wrapped, reply));
    }

    /**
     * No arguments are read; the picked string comes back through PhotoPickerCallback.
     */
    static void handleOpenPhotoPicker(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.openPhotoPicker(new PhotoPickerCallback(wrapped, reply));
    }

    /**
     * Two string arguments at indices 0 and 1; the count comes back later as a Long through its
     * callback.
     */
    static void handleGetExportCount(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      api.getExportCount((String) args.get(0), (String) args.get(1), new TextToImageExportCountCallback(wrapped, reply));
    }

    /**
     * Same two-string argument shape as getExportCount; the implementation completes a
     * VoidCallback.
     */
    static void handleAddExportCount(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      api.addExportCount((String) args.get(0), (String) args.get(1), new TextToImageAddExportCountCallback(wrapped, reply));
    }

    /**
     * The Boolean sign-in outcome arrives later through SignInPageCallback.
     */
    static void handleOpenSignInPage(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.openSignInPage(new SignInPageCallback(wrapped, reply));
    }

    /**
     * Element 0 is the image path; the reply waits for the save to finish through its callback.
     */
    static void handleCustomSaveImage(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.customSaveImage((String) ((ArrayList<Object>) message).get(0), new TextToImageCustomSaveImageCallback(wrapped, reply));
    }

    /**
     * All channels created in setUp get this same codec, so each data class is tagged identically
     * on every method.
     */
    @NonNull
    static MessageCodec<Object> getCodec() {
      return TextToImageCodec.INSTANCE;
    }

    /**
     * Uses the empty suffix, so channel names end at the method name.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable TextToImageCallbackApi api) {
      setUp(binaryMessenger, "", api);
    }

    /**
     * The UsageStats result is sent as one reply element and written under tag 134.
     */
    static void handleGetSubscribeCreditInfo(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      try {
        wrapped.add(0, api.getSubscribeCreditInfo());
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * The Long total comes back through UserTotalCreditCallback.
     */
    static void handleGetUserTotalCredit(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.getUserTotalCredit(new UserTotalCreditCallback(wrapped, reply));
    }

    /**
     * onBack takes no arguments; the reply [null] goes out after it returns.
     */
    static void handleOnBack(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      try {
        api.onBack();
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * source at index 0 may be null, as the interface allows.
     */
    static void handleOpenHistoryPage(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      String source = (String) ((ArrayList<Object>) message).get(0);
      try {
        api.openHistoryPage(source);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * Same argument shape as goIapWebPage: source, optional extra, optional params.
     */
    static void handleGoCreditsIapWebPage(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      String source = (String) args.get(0);
      String extra = (String) args.get(1);
      Map<String, Object> params = (Map<String, Object>) args.get(2);
      try {
        api.goCreditsIapWebPage(source, extra, params);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * Two string arguments; a map of Long limits is returned later through its callback.
     */
    static void handleGetExportLimits(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      api.getExportLimits((String) args.get(0), (String) args.get(1), new TextToImageExportLimitsCallback(wrapped, reply));
    }

    /**
     * Element 0 arrives already decoded as a FaceDetection through tag 132; the implementation
     * returns a FaceDetection through the callback.
     */
    static void handleOnFaceDetection(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.onFaceDetection((FaceDetection) ((ArrayList<Object>) message).get(0), new TextToImageFaceDetectionCallback(wrapped, reply));
    }

    /**
     * Two string arguments; a single Long limit comes back through its callback.
     */
    static void handleGetExportLimit(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      api.getExportLimit((String) args.get(0), (String) args.get(1), new TextToImageExportLimitCallback(wrapped, reply));
    }

    /**
     * Both strings may be null; the reply [null] goes out once openImageToVideo returns.
     */
    static void handleOpenImageToVideo(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      String first = (String) args.get(0);
      String second = (String) args.get(1);
      try {
        api.openImageToVideo(first, second);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * Uses a nullable-result callback, so a missing id can be answered with [null] instead of an
     * error.
     */
    static void handleGetSubscriptionId(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.getSubscriptionId((Boolean) ((ArrayList<Object>) message).get(0), new TextToImageSubscriptionIdCallback(wrapped, reply));
    }

    /**
     * Same two-argument shape as logEvent: event name at 0, parameter map at 1.
     */
    static void handleLogFirebaseEvent(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      String eventName = (String) args.get(0);
      Map<String, Object> params = (Map<String, Object>) args.get(1);
      try {
        api.logFirebaseEvent(eventName, params);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * path at 0 and an optional parameter map at 1; the reply confirms only that onSave returned.
     */
    static void handleOnSave(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      String path = (String) args.get(0);
      Map<String, Object> params = (Map<String, Object>) args.get(1);
      try {
        api.onSave(path, params);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * Element 0 is the Boolean flag; a null string result is allowed and sent as [null].
     */
    static void handleGetUserAuthRawResponse(TextToImageCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      api.getUserAuthRawResponse((Boolean) ((ArrayList<Object>) message).get(0), new UserAuthRawResponseCallback(wrapped, reply));
    }

    /**
     * The channel gets no reply until result.onSuccess or result.onError is called.
     */
    void openPhotoPicker(@NonNull ResultCallback<String> result);

    void customSaveImage(@NonNull String path, @NonNull VoidCallback result);

    void addExportCount(@NonNull String first, @NonNull String second, @NonNull VoidCallback result);

    /**
     * The nullable callback lets the implementation report "no id" as a successful null.
     */
    void getSubscriptionId(@NonNull Boolean flag, @NonNull NullableResultCallback<String> result);

    /**
     * Receives the decoded detection and answers with a FaceDetection, which the codec writes
     * under tag 132.
     */
    void onFaceDetection(@NonNull FaceDetection faceData, @NonNull ResultCallback<FaceDetection> result);

    void getCreditConsumeRule(@NonNull String key, @NonNull ResultCallback<Map<String, Object>> result);

    void enhancePromptLocal(@NonNull String prompt, @NonNull ResultCallback<String> result);

    /**
     * The Long is delivered through the callback rather than returned, so the implementation may
     * finish later.
     */
    void getUserTotalCredit(@NonNull ResultCallback<Long> result);

    void getUserAuthRawResponse(@NonNull Boolean flag, @NonNull NullableResultCallback<String> result);

    /**
     * Takes and returns raw image bytes; no conversion is applied by the handler in between.
     */
    void handleRotate(@NonNull byte[] image, @NonNull ResultCallback<byte[]> result);

    void getExportLimit(@NonNull String first, @NonNull String second, @NonNull ResultCallback<Long> result);

    /**
     * Runs on the handler's thread and must return before the reply is sent; a thrown exception
     * becomes the error reply.
     */
    void onBack();

    /**
     * Returned synchronously; the handler sends it as the sole reply element.
     */
    @NonNull
    AppConfig getEnvParam();

    void logEvent(@NonNull String eventName, @NonNull Map<String, Object> params);

    /**
     * Argument order matches the five list positions that handleLogHttpRequest reads.
     */
    void logHttpRequest(@NonNull String url, @NonNull Long first, @NonNull Long second, @NonNull Long third, @NonNull String detail);

    void logFirebaseEvent(@NonNull String eventName, @NonNull Map<String, Object> params);

    void openHistoryPage(@Nullable String source);

    /**
     * A null return is a valid success and is sent as [null].
     */
    @Nullable
    String sourceImage();

    void getPreviewLimits(@NonNull String key, @NonNull ResultCallback<Map<String, Long>> result);

    /**
     * Only source is required; extra and params arrive as null when the sender leaves them out.
     */
    void goCreditsIapWebPage(@NonNull String source, @Nullable String extra, @Nullable Map<String, Object> params);

    void openSignInPage(@NonNull ResultCallback<Boolean> result);

    void updateScreenShotStatus(@NonNull Boolean status);

    void goIapWebPage(@NonNull String source, @Nullable String extra, @Nullable Map<String, Object> params);

    void refreshUserTotalCredit(@NonNull Boolean flag);

    void onSave(@NonNull String path, @Nullable Map<String, Object> params);

    void openImageToVideo(@Nullable String first, @Nullable String second);

    void getExportCount(@NonNull String first, @NonNull String second, @NonNull ResultCallback<Long> result);

    void getCurrentPlan(@NonNull ResultCallback<String> result);

    void openCreditTutorialPage(@NonNull VoidCallback result);

    void getExportLimits(@NonNull String first, @NonNull String second, @NonNull ResultCallback<Map<String, Long>> result);

    /**
     * Answered synchronously; a null return would still be placed in the reply list.
     */
    @NonNull
    Boolean isNeedShowSignInBanner();

    /**
     * Returned synchronously and sent under tag 134.
     */
    @NonNull
    UsageStats getSubscribeCreditInfo();
  }

  /**
   *  普通回调接口（无返回值）
   */
  public interface VoidCallback {
    /**
     * The adapters respond to onError with the wrapError list in place of their success list.
     */
    void onError(@NonNull Throwable error);

    /**
     * The adapters answer this with [null].
     */
    void onSuccess();
  }
  /**
   * Differs from ResultCallback only in allowing a null result, which the adapter sends as [null].
   */
  public interface NullableResultCallback<T> {
    void onError(@NonNull Throwable error);

    void onSuccess(@Nullable T result);
  }
  /**
   * The result is marked non-null, but the adapters send whatever they receive at index 0 without
   * checking.
   */
  public interface ResultCallback<T> {
    void onError(@NonNull Throwable error);

    void onSuccess(@NonNull T result);
  }
}
