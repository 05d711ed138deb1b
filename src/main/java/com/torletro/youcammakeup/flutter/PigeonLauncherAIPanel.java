/*
 * Defines the native side of a message bridge for a launcher AI panel: a ten-field configuration
 * record, a codec that can serialize it, and an interface whose two calls are served over named
 * message channels. setUp or setUpWithSuffix registers one handler per interface method. Each
 * handler unpacks arguments from the incoming list, calls the api implementation, and replies with
 * a one-element list holding the result or null. If the api throws, wrapError's three-element
 * error list is sent instead. The config travels as tag 129 followed by its toList form, and
 * fromList rebuilds it through the null-checking setters.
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
import java.util.Objects;

/** Generated class from Pigeon that represents Flutter messages that can be called from Java.*/
public class PigeonLauncherAIPanel {
  /**
   * Builds the three-element error reply, which differs in length from the one-element success
   * lists the handlers build. For a FlutterError the elements are its code, message and details.
   * For any other throwable they are its toString text, its simple class name, and a string with
   * its cause and full stack trace. For example, an IllegalStateException thrown by a setter
   * yields its toString text, "IllegalStateException", and "Cause: null, Stacktrace: ..." for a
   * throwable with no cause.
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
   * Carries a code and details next to the message, so an api implementation can choose the three
   * values wrapError sends back. No constructor is declared, so with the implicit one the message
   * is null, and both fields start null until assigned.
   */
  public static class FlutterError extends RuntimeException {
  
    /** The error code. */
    public String code;
  
    /** The error details. Must be a datatype supported by the api codec. */
    public Object details;

  }
  /**
   * Marks builder setters whose returned builder may be dropped. CLASS retention keeps it in class
   * files but not readable through reflection at runtime.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  /**
   * Extends the standard codec with one extra type, LauncherAIPanelConfig, and leaves every other
   * value to the base class. INSTANCE is the shared codec returned by getCodec and holds no state
   * of its own.
   */
  public static class LauncherAIPanelCodec extends StandardMessageCodec {
  public static final LauncherAIPanelCodec INSTANCE = new LauncherAIPanelCodec();


    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        // The payload after tag 129 is the list written by writeValue below, so it is cast to a list and
        // rebuilt with fromList.
        case (byte)129:     
      return LauncherAIPanelConfig.fromList((ArrayList<Object>)readValue(buffer));
    
        default:        return super.readValueOfType(type, buffer);
      }
    }
  @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value)   {
      // Writes tag 129 and then the config's ten-element list. This must stay in step with case
      // 129 in readValueOfType, or configs will not round-trip.
      if (value instanceof LauncherAIPanelConfig) {       stream.write(129);       writeValue(stream, ((LauncherAIPanelConfig) value).toList());     } 
else 
      {super.writeValue(stream, value);}
  }
  }

  /** 
   * 启动面板
   * 
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static final class LauncherAIPanelConfig {
    /**
     * 是否亚洲用户
     */
    public @NonNull Boolean isAsianUser;

    public void setIsAsianUser(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isAsianUser\" is null.");
      }
      this.isAsianUser = setterArg;
    }

    /**
     * 是否在审核
     */
    public @NonNull Boolean isAppReviewing;

    public void setIsAppReviewing(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isAppReviewing\" is null.");
      }
      this.isAppReviewing = setterArg;
    }

    /**
     * 是否显示标题
     */
    public @NonNull Boolean showTitle;

    public void setShowTitle(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"showTitle\" is null.");
      }
      this.showTitle = setterArg;
    }

    /**
     * 应用
     */
    public @NonNull String app;

    public void setApp(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"app\" is null.");
      }
      this.app = setterArg;
    }

    /**
     * 应用版本
     */
    public @NonNull String appVersion;

    public void setAppVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appVersion\" is null.");
      }
      this.appVersion = setterArg;
    }

    /**
     * AI入口位置标识
     */
    public @NonNull String entrySource;

    public void setEntrySource(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"entrySource\" is null.");
      }
      this.entrySource = setterArg;
    }

    /**
     * 平台
     */
    public @NonNull String platform;

    public void setPlatform(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"platform\" is null.");
      }
      this.platform = setterArg;
    }

    /**
     * 是否低内存设备
     */
    public @NonNull Boolean isLowMemoryDevice;

    public void setIsLowMemoryDevice(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isLowMemoryDevice\" is null.");
      }
      this.isLowMemoryDevice = setterArg;
    }

    /**
     * 是否禁用物体移除
     */
    public @NonNull Boolean disableObjectRemoval;

    public void setDisableObjectRemoval(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"disableObjectRemoval\" is null.");
      }
      this.disableObjectRemoval = setterArg;
    }

    /**
     * 最大并发视频数量
     */
    public @NonNull Long maxConcurrentVideos;

    /**
     * No range check is made: any non-null Long is stored as given, including zero or a negative
     * value.
     */
    public void setMaxConcurrentVideos(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"maxConcurrentVideos\" is null.");
      }
      this.maxConcurrentVideos = setterArg;
    }

    /**
     * Requires the exact same class and then compares all ten fields by value. It calls equals on
     * this object's fields directly, so it expects them to be non-null. That holds for objects
     * from build or fromList, but not for one made with new and left partly unset.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      LauncherAIPanelConfig that = (LauncherAIPanelConfig) o;
      return isAsianUser.equals(that.isAsianUser) && isAppReviewing.equals(that.isAppReviewing) && showTitle.equals(that.showTitle) && app.equals(that.app) && appVersion.equals(that.appVersion) && entrySource.equals(that.entrySource) && platform.equals(that.platform) && isLowMemoryDevice.equals(that.isLowMemoryDevice) && disableObjectRemoval.equals(that.disableObjectRemoval) && maxConcurrentVideos.equals(that.maxConcurrentVideos);
    }

    /**
     * Hashes the same ten fields that equals compares, so equal configs get equal hash codes;
     * Objects.hash also accepts nulls.
     */
    @Override
    public int hashCode() {
      return Objects.hash(isAsianUser, isAppReviewing, showTitle, app, appVersion, entrySource, platform, isLowMemoryDevice, disableObjectRemoval, maxConcurrentVideos);
    }

    /**
     * Collects values with no checks at all; validation is deferred to build. Each setter returns
     * the same builder, so calls can be chained.
     */
    public static final class Builder {

      public @Nullable Boolean isAsianUser;
      @CanIgnoreReturnValue
      public @NonNull Builder setIsAsianUser(@NonNull Boolean setterArg) {
        this.isAsianUser = setterArg;
        return this;
      }
      public @Nullable Boolean isAppReviewing;
      @CanIgnoreReturnValue
      public @NonNull Builder setIsAppReviewing(@NonNull Boolean setterArg) {
        this.isAppReviewing = setterArg;
        return this;
      }
      public @Nullable Boolean showTitle;
      @CanIgnoreReturnValue
      public @NonNull Builder setShowTitle(@NonNull Boolean setterArg) {
        this.showTitle = setterArg;
        return this;
      }
      public @Nullable String app;
      @CanIgnoreReturnValue
      public @NonNull Builder setApp(@NonNull String setterArg) {
        this.app = setterArg;
        return this;
      }
      public @Nullable String appVersion;
      @CanIgnoreReturnValue
      public @NonNull Builder setAppVersion(@NonNull String setterArg) {
        this.appVersion = setterArg;
        return this;
      }
      public @Nullable String entrySource;
      @CanIgnoreReturnValue
      public @NonNull Builder setEntrySource(@NonNull String setterArg) {
        this.entrySource = setterArg;
        return this;
      }
      public @Nullable String platform;
      @CanIgnoreReturnValue
      public @NonNull Builder setPlatform(@NonNull String setterArg) {
        this.platform = setterArg;
        return this;
      }
      public @Nullable Boolean isLowMemoryDevice;
      @CanIgnoreReturnValue
      public @NonNull Builder setIsLowMemoryDevice(@NonNull Boolean setterArg) {
        this.isLowMemoryDevice = setterArg;
        return this;
      }
      public @Nullable Boolean disableObjectRemoval;
      @CanIgnoreReturnValue
      public @NonNull Builder setDisableObjectRemoval(@NonNull Boolean setterArg) {
        this.disableObjectRemoval = setterArg;
        return this;
      }
      public @Nullable Long maxConcurrentVideos;
      @CanIgnoreReturnValue
      public @NonNull Builder setMaxConcurrentVideos(@NonNull Long setterArg) {
        this.maxConcurrentVideos = setterArg;
        return this;
      }

      /**
       * Copies the fields through the checked setters in declaration order, so the first unset
       * field stops the build. For example, with the three Booleans set but app missing, setApp
       * throws an IllegalStateException naming "app", and no config is returned.
       */
      public @NonNull LauncherAIPanelConfig build() {
        LauncherAIPanelConfig pigeonReturn = new LauncherAIPanelConfig();
        pigeonReturn.setIsAsianUser(isAsianUser);
        pigeonReturn.setIsAppReviewing(isAppReviewing);
        pigeonReturn.setShowTitle(showTitle);
        pigeonReturn.setApp(app);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setEntrySource(entrySource);
        pigeonReturn.setPlatform(platform);
        pigeonReturn.setIsLowMemoryDevice(isLowMemoryDevice);
        pigeonReturn.setDisableObjectRemoval(disableObjectRemoval);
        pigeonReturn.setMaxConcurrentVideos(maxConcurrentVideos);
        return pigeonReturn;
      }
    }
    /**
     * The index order here, 0 for isAsianUser through 9 for maxConcurrentVideos, is the wire
     * layout. fromList reads the same indices, and the codec writes this list right after tag 129.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(10);
      toListResult.add(isAsianUser);
      toListResult.add(isAppReviewing);
      toListResult.add(showTitle);
      toListResult.add(app);
      toListResult.add(appVersion);
      toListResult.add(entrySource);
      toListResult.add(platform);
      toListResult.add(isLowMemoryDevice);
      toListResult.add(disableObjectRemoval);
      toListResult.add(maxConcurrentVideos);
      return toListResult;
    }
    /**
     * Reads indices 0 to 9 and casts each value to its field type before passing it to the checked
     * setter. A list shorter than ten throws IndexOutOfBoundsException, a wrong type throws
     * ClassCastException, and a null element throws IllegalStateException. Elements past index 9
     * are ignored.
     */
    public static @NonNull LauncherAIPanelConfig fromList(@NonNull ArrayList<Object> list) {
      LauncherAIPanelConfig pigeonResult = new LauncherAIPanelConfig();
      Object isAsianUser = list.get(0);
      pigeonResult.setIsAsianUser((Boolean)isAsianUser);
      Object isAppReviewing = list.get(1);
      pigeonResult.setIsAppReviewing((Boolean)isAppReviewing);
      Object showTitle = list.get(2);
      pigeonResult.setShowTitle((Boolean)showTitle);
      Object app = list.get(3);
      pigeonResult.setApp((String)app);
      Object appVersion = list.get(4);
      pigeonResult.setAppVersion((String)appVersion);
      Object entrySource = list.get(5);
      pigeonResult.setEntrySource((String)entrySource);
      Object platform = list.get(6);
      pigeonResult.setPlatform((String)platform);
      Object isLowMemoryDevice = list.get(7);
      pigeonResult.setIsLowMemoryDevice((Boolean)isLowMemoryDevice);
      Object disableObjectRemoval = list.get(8);
      pigeonResult.setDisableObjectRemoval((Boolean)disableObjectRemoval);
      Object maxConcurrentVideos = list.get(9);
      pigeonResult.setMaxConcurrentVideos((Long)maxConcurrentVideos);
      return pigeonResult;
    }
  }
  /** 
   * AI面板回调接口
   * 
   * 由Flutter调用Native
   */
  public interface PigeonLauncherAIPanelSetup {
    /** 初始化参数 (Flutter -> Native) */
    @NonNull
    LauncherAIPanelConfig getEnvParam();
    /** 点击tile入口 */
    void handleTileTap(@NonNull Long tileId, @NonNull Long subTileId);
    /** The codec used by PigeonLauncherAIPanelSetup. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Returning the custom codec is what lets the getEnvParam reply carry a
      // LauncherAIPanelConfig.
      return LauncherAIPanelCodec.INSTANCE;
    }
    /** 
     * 设置该api的实现.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable PigeonLauncherAIPanelSetup api) {
      // With an empty suffix, the base channel names are used unchanged.
      setUpWithSuffix(binaryMessenger, "", api);
    }
    /**
     * Registers one channel per interface method on binaryMessenger, using this API's codec. A
     * non-empty suffix is appended after a dot: suffix "main" makes the getEnvParam channel the
     * base name plus ".main". With a null api, each channel is given a null handler instead of one
     * that calls the api.
     */
    static void setUpWithSuffix(@NonNull BinaryMessenger binaryMessenger, @NonNull String suffixDotChannelName, @Nullable PigeonLauncherAIPanelSetup api) {
      suffixDotChannelName = suffixDotChannelName.isEmpty() ? "" : "." + suffixDotChannelName;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.LauncherAIPanelCallbackApi.getEnvParam" + suffixDotChannelName,
                getCodec());
        if (api != null) {
          // The incoming message is not read, since getEnvParam takes no arguments. The returned
          // config becomes element 0 of the reply, and a throwable from the api replaces the whole
          // reply with wrapError's list.
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              LauncherAIPanelConfig output = api.getEnvParam();
              wrapped.add(0, output);
            }
            catch (Throwable t) {
              wrapped = PigeonLauncherAIPanel.wrapError(t);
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.LauncherAIPanelCallbackApi.handleTileTap" + suffixDotChannelName,
                getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            // The message must be a list whose elements 0 and 1 are the tile id and the sub-tile
            // id. These casts run before the try, so only a throwable from handleTileTap itself
            // becomes an error reply.
            ArrayList<Object> args = (ArrayList<Object>) message;
            Long tileIdArg = (Long) args.get(0);
            Long subTileIdArg = (Long) args.get(1);
            try {
              api.handleTileTap(tileIdArg, subTileIdArg);
              // A void call still replies with a one-element list holding null to signal success.
              wrapped.add(0, null);
            }
            catch (Throwable t) {
              wrapped = PigeonLauncherAIPanel.wrapError(t);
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
