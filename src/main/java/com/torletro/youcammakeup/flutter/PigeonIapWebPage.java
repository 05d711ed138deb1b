/*
 * Lets the Flutter side request web page settings and in-app purchase results from Android over a
 * binary messenger. Each message class flattens to a positional list with toList and is rebuilt
 * from one by fromList. WebPageCodec prefixes each class with a tag byte from 129 to 135 so the
 * standard codec can carry it. IapWebPageCallbackApi.setUp binds seven named channels to an api
 * object, or clears them when the api is null. getWebPageParam is answered inside its handler as a
 * one-element list or a wrapError list; the other six methods pass the channel's reply to the api
 * inside a Reply object.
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
 * Serves only as a namespace: every member is a static nested type or a static method, and it
 * keeps no state of its own.
 */
public class PigeonIapWebPage {
  /**
   * Wrapper class for exceptions passed to Dart across the platform channel.
   */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public Object details;
  }

  /**
   * Builds the three-element error list that a handler sends in place of a result. A FlutterError
   * gives its code, message and details in that order. Any other throwable gives its toString, its
   * simple class name, and a text joining its cause and the stack trace from Log. For example, new
   * IllegalStateException("x") with no cause yields "java.lang.IllegalStateException: x",
   * "IllegalStateException" and "Cause: null, Stacktrace: " followed by the trace.
   */
  @SuppressWarnings("ArraysAsListWithZeroOrOneArgument")
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // getCause() is concatenated, so a missing cause prints as the word null rather than
      // failing.
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }
  /**
   * Adds seven custom types to the standard encoding. Each is written as one tag byte followed by
   * the normal encoding of its toList list, and is read back by decoding that list and passing it
   * to the matching fromList.
   */
  public static class WebPageCodec extends StandardMessageCodec {
    /**
     * setUp reaches this one shared codec through getCodec for all of its channels; the class has
     * no fields, so a single instance is enough.
     */
    public static final WebPageCodec INSTANCE = new WebPageCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // Tags 129 to 135 must pair with the same classes as in writeValue, or a message decodes as
      // the wrong type or fails its cast in fromList. Tags outside this range fall back to the
      // standard codec's built-in types.
      switch (type) {
        case (byte) 129:
          return WebPageParam.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 130:
          return IapStateResult.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 131:
          return IapInfoResult.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 132:
          return PurchaseResult.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 133:
          return RestoreResult.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 134:
          return ConsumableInfoResult.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 135:
          return ConsumablePurchaseResult.fromList((ArrayList<Object>) readValue(buffer));

        // Any tag not listed here, including the standard codec's own tags for strings, maps and
        // lists, is decoded by the parent codec.
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof WebPageParam) {
        stream.write(129);
        writeValue(stream, ((WebPageParam) value).toList());
      } else if (value instanceof IapStateResult) {
        stream.write(130);
        writeValue(stream, ((IapStateResult) value).toList());
      } else if (value instanceof IapInfoResult) {
        stream.write(131);
        writeValue(stream, ((IapInfoResult) value).toList());
      } else if (value instanceof PurchaseResult) {
        stream.write(132);
        writeValue(stream, ((PurchaseResult) value).toList());
      } else if (value instanceof RestoreResult) {
        stream.write(133);
        writeValue(stream, ((RestoreResult) value).toList());
      } else if (value instanceof ConsumableInfoResult) {
        stream.write(134);
        writeValue(stream, ((ConsumableInfoResult) value).toList());
      } else if (value instanceof ConsumablePurchaseResult) {
        stream.write(135);
        writeValue(stream, ((ConsumablePurchaseResult) value).toList());
      } else {
        // Values that are not one of the seven message classes, such as the bare maps and lists
        // inside them, use the parent codec's encoding.
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Kept in class files and placed on the Builder setters. Those setters return the builder, so
   * calls can be chained or their result dropped.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class WebPageParam {
    /**
     * Slot 0 in the list form. Like every required field here, its setter throws
     * IllegalStateException on null, so fromList and Builder.build stop at the first missing
     * value. extraFlag and extraInfo are the only two setters that accept null.
     */
    public @NonNull String app;

    public void setApp(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"app\" is null.");
      }
      this.app = setterArg;
    }

    /**
     * Slot 1 in the list form; toList, fromList, equals and hashCode all visit the 22 fields in
     * this declaration order.
     */
    public @NonNull String apiUrl;

    public void setApiUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"apiUrl\" is null.");
      }
      this.apiUrl = setterArg;
    }

    public @NonNull String product;

    public void setProduct(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"product\" is null.");
      }
      this.product = setterArg;
    }

    public @NonNull String appVersion;

    public void setAppVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appVersion\" is null.");
      }
      this.appVersion = setterArg;
    }

    public @NonNull String versionType;

    public void setVersionType(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"versionType\" is null.");
      }
      this.versionType = setterArg;
    }

    public @NonNull String subscribeUrl;

    public void setSubscribeUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"subscribeUrl\" is null.");
      }
      this.subscribeUrl = setterArg;
    }

    public @NonNull String consumableUrl;

    public void setConsumableUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"consumableUrl\" is null.");
      }
      this.consumableUrl = setterArg;
    }

    public @NonNull String tosUrl;

    public void setTosUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"tosUrl\" is null.");
      }
      this.tosUrl = setterArg;
    }

    public @NonNull String privacyUrl;

    public void setPrivacyUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"privacyUrl\" is null.");
      }
      this.privacyUrl = setterArg;
    }

    public @NonNull String umaId;

    public void setUmaId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"umaId\" is null.");
      }
      this.umaId = setterArg;
    }

    /**
     * Slot 10. A boxed Boolean, so an absent value shows up as null and is rejected by the setter
     * rather than turning into false.
     */
    public @NonNull Boolean isBeta;

    public void setIsBeta(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isBeta\" is null.");
      }
      this.isBeta = setterArg;
    }

    public @NonNull String subscriptionVersion;

    public void setSubscriptionVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"subscriptionVersion\" is null.");
      }
      this.subscriptionVersion = setterArg;
    }

    public @NonNull String aiAvatarVersion;

    public void setAiAvatarVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"aiAvatarVersion\" is null.");
      }
      this.aiAvatarVersion = setterArg;
    }

    /**
     * Slot 13. The setter keeps the caller's map itself rather than a copy, so later changes to
     * that map show in this object, in equals and in hashCode.
     */
    public @NonNull Map<Object, Object> initializedResponseParam;

    public void setInitializedResponseParam(@NonNull Map<Object, Object> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"initializedResponseParam\" is null.");
      }
      this.initializedResponseParam = setterArg;
    }

    /**
     * Slot 14. Only the outer cast to List is checked at runtime, so non-string elements are not
     * detected when fromList reads this field.
     */
    public @NonNull List<String> supportFunc;

    public void setSupportFunc(@NonNull List<String> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"supportFunc\" is null.");
      }
      this.supportFunc = setterArg;
    }

    /**
     * Slot 15. A list of maps that is stored by reference like the other collection fields.
     */
    public @NonNull List<Map<Object, Object>> supportFuncWithCloudControl;

    public void setSupportFuncWithCloudControl(@NonNull List<Map<Object, Object>> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"supportFuncWithCloudControl\" is null.");
      }
      this.supportFuncWithCloudControl = setterArg;
    }

    public @NonNull String buildInColor;

    public void setBuildInColor(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"buildInColor\" is null.");
      }
      this.buildInColor = setterArg;
    }

    /**
     * Slot 17, and one of the two optional fields, so its setter has no null check and equals
     * compares it with Objects.equals.
     */
    public @Nullable Boolean extraFlag;

    public void setExtraFlag(@Nullable Boolean setterArg) {
      this.extraFlag = setterArg;
    }

    /**
     * Slot 18 and required; it is a data field with a setter, not an accessor method.
     */
    public @NonNull Boolean getAppReviewing;

    public void setGetAppReviewing(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"getAppReviewing\" is null.");
      }
      this.getAppReviewing = setterArg;
    }

    public @NonNull Boolean fullWebview;

    public void setFullWebview(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"fullWebview\" is null.");
      }
      this.fullWebview = setterArg;
    }

    /**
     * Slot 20 and optional; null is stored and sent as a null list element.
     */
    public @Nullable String extraInfo;

    public void setExtraInfo(@Nullable String setterArg) {
      this.extraInfo = setterArg;
    }

    /**
     * Slot 21, the last slot fromList reads, and required.
     */
    public @NonNull Map<Object, Object> creditInfo;

    public void setCreditInfo(@NonNull Map<Object, Object> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"creditInfo\" is null.");
      }
      this.creditInfo = setterArg;
    }

    /**
     * Collects values in nullable fields without checks; all validation happens in build, which
     * passes each value through the WebPageParam setters.
     */
    public static final class Builder {
      public @Nullable String app;

            @CanIgnoreReturnValue
            public @NonNull Builder setApp(@NonNull String setterArg) {
              this.app = setterArg;
              return this;
            }

      public @Nullable String apiUrl;

            @CanIgnoreReturnValue
            public @NonNull Builder setApiUrl(@NonNull String setterArg) {
              this.apiUrl = setterArg;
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

      public @Nullable String versionType;

            @CanIgnoreReturnValue
            public @NonNull Builder setVersionType(@NonNull String setterArg) {
              this.versionType = setterArg;
              return this;
            }

      public @Nullable String subscribeUrl;

            @CanIgnoreReturnValue
            public @NonNull Builder setSubscribeUrl(@NonNull String setterArg) {
              this.subscribeUrl = setterArg;
              return this;
            }

      public @Nullable String consumableUrl;

            @CanIgnoreReturnValue
            public @NonNull Builder setConsumableUrl(@NonNull String setterArg) {
              this.consumableUrl = setterArg;
              return this;
            }

      public @Nullable String tosUrl;

            @CanIgnoreReturnValue
            public @NonNull Builder setTosUrl(@NonNull String setterArg) {
              this.tosUrl = setterArg;
              return this;
            }

      public @Nullable String privacyUrl;

            @CanIgnoreReturnValue
            public @NonNull Builder setPrivacyUrl(@NonNull String setterArg) {
              this.privacyUrl = setterArg;
              return this;
            }

      public @Nullable String umaId;

            @CanIgnoreReturnValue
            public @NonNull Builder setUmaId(@NonNull String setterArg) {
              this.umaId = setterArg;
              return this;
            }

      public @Nullable Boolean isBeta;

            @CanIgnoreReturnValue
            public @NonNull Builder setIsBeta(@NonNull Boolean setterArg) {
              this.isBeta = setterArg;
              return this;
            }

      public @Nullable String subscriptionVersion;

            @CanIgnoreReturnValue
            public @NonNull Builder setSubscriptionVersion(@NonNull String setterArg) {
              this.subscriptionVersion = setterArg;
              return this;
            }

      public @Nullable String aiAvatarVersion;

            @CanIgnoreReturnValue
            public @NonNull Builder setAiAvatarVersion(@NonNull String setterArg) {
              this.aiAvatarVersion = setterArg;
              return this;
            }

      public @Nullable Map<Object, Object> initializedResponseParam;

            @CanIgnoreReturnValue
            public @NonNull Builder setInitializedResponseParam(@NonNull Map<Object, Object> setterArg) {
              this.initializedResponseParam = setterArg;
              return this;
            }

      public @Nullable List<String> supportFunc;

            @CanIgnoreReturnValue
            public @NonNull Builder setSupportFunc(@NonNull List<String> setterArg) {
              this.supportFunc = setterArg;
              return this;
            }

      public @Nullable List<Map<Object, Object>> supportFuncWithCloudControl;

            @CanIgnoreReturnValue
            public @NonNull Builder setSupportFuncWithCloudControl(@NonNull List<Map<Object, Object>> setterArg) {
              this.supportFuncWithCloudControl = setterArg;
              return this;
            }

      public @Nullable String buildInColor;

            @CanIgnoreReturnValue
            public @NonNull Builder setBuildInColor(@NonNull String setterArg) {
              this.buildInColor = setterArg;
              return this;
            }

      /**
       * The builder has no setter for this field, so it must be assigned directly; if left unset,
       * build passes null, which setExtraFlag accepts.
       */
      public @Nullable Boolean extraFlag;

      public @Nullable Boolean getAppReviewing;

            @CanIgnoreReturnValue
            public @NonNull Builder setGetAppReviewing(@NonNull Boolean setterArg) {
              this.getAppReviewing = setterArg;
              return this;
            }

      public @Nullable Boolean fullWebview;

            @CanIgnoreReturnValue
            public @NonNull Builder setFullWebview(@NonNull Boolean setterArg) {
              this.fullWebview = setterArg;
              return this;
            }

      public @Nullable String extraInfo;

            @CanIgnoreReturnValue
            public @NonNull Builder setExtraInfo(@Nullable String setterArg) {
              this.extraInfo = setterArg;
              return this;
            }

      public @Nullable Map<Object, Object> creditInfo;

            @CanIgnoreReturnValue
            public @NonNull Builder setCreditInfo(@NonNull Map<Object, Object> setterArg) {
              this.creditInfo = setterArg;
              return this;
            }

      /**
       * Calls the setters in slot order, so the IllegalStateException names the first required
       * field left unset. For example, a builder with only app and apiUrl set fails with the
       * message about product. extraFlag and extraInfo may stay null.
       */
      public @NonNull WebPageParam build() {
        WebPageParam pigeonReturn = new WebPageParam();
        pigeonReturn.setApp(app);
        pigeonReturn.setApiUrl(apiUrl);
        pigeonReturn.setProduct(product);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setVersionType(versionType);
        pigeonReturn.setSubscribeUrl(subscribeUrl);
        pigeonReturn.setConsumableUrl(consumableUrl);
        pigeonReturn.setTosUrl(tosUrl);
        pigeonReturn.setPrivacyUrl(privacyUrl);
        pigeonReturn.setUmaId(umaId);
        pigeonReturn.setIsBeta(isBeta);
        pigeonReturn.setSubscriptionVersion(subscriptionVersion);
        pigeonReturn.setAiAvatarVersion(aiAvatarVersion);
        pigeonReturn.setInitializedResponseParam(initializedResponseParam);
        pigeonReturn.setSupportFunc(supportFunc);
        pigeonReturn.setSupportFuncWithCloudControl(supportFuncWithCloudControl);
        pigeonReturn.setBuildInColor(buildInColor);
        pigeonReturn.setExtraFlag(extraFlag);
        pigeonReturn.setGetAppReviewing(getAppReviewing);
        pigeonReturn.setFullWebview(fullWebview);
        pigeonReturn.setExtraInfo(extraInfo);
        pigeonReturn.setCreditInfo(creditInfo);
        return pigeonReturn;
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof WebPageParam)) {
        return false;
      }
      WebPageParam that = (WebPageParam) o;
      return app.equals(that.app)
          && apiUrl.equals(that.apiUrl)
          && product.equals(that.product)
          && appVersion.equals(that.appVersion)
          && versionType.equals(that.versionType)
          && subscribeUrl.equals(that.subscribeUrl)
          && consumableUrl.equals(that.consumableUrl)
          && tosUrl.equals(that.tosUrl)
          && privacyUrl.equals(that.privacyUrl)
          && umaId.equals(that.umaId)
          && isBeta.equals(that.isBeta)
          && subscriptionVersion.equals(that.subscriptionVersion)
          && aiAvatarVersion.equals(that.aiAvatarVersion)
          && initializedResponseParam.equals(that.initializedResponseParam)
          && supportFunc.equals(that.supportFunc)
          && supportFuncWithCloudControl.equals(that.supportFuncWithCloudControl)
          && buildInColor.equals(that.buildInColor)
          && Objects.equals(extraFlag, that.extraFlag)
          && getAppReviewing.equals(that.getAppReviewing)
          && fullWebview.equals(that.fullWebview)
          && Objects.equals(extraInfo, that.extraInfo)
          && creditInfo.equals(that.creditInfo);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
          app,
          apiUrl,
          product,
          appVersion,
          versionType,
          subscribeUrl,
          consumableUrl,
          tosUrl,
          privacyUrl,
          umaId,
          isBeta,
          subscriptionVersion,
          aiAvatarVersion,
          initializedResponseParam,
          supportFunc,
          supportFuncWithCloudControl,
          buildInColor,
          extraFlag,
          getAppReviewing,
          fullWebview,
          extraInfo,
          creditInfo);
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(22);
      toListResult.add(app);
      toListResult.add(apiUrl);
      toListResult.add(product);
      toListResult.add(appVersion);
      toListResult.add(versionType);
      toListResult.add(subscribeUrl);
      toListResult.add(consumableUrl);
      toListResult.add(tosUrl);
      toListResult.add(privacyUrl);
      toListResult.add(umaId);
      toListResult.add(isBeta);
      toListResult.add(subscriptionVersion);
      toListResult.add(aiAvatarVersion);
      toListResult.add(initializedResponseParam);
      toListResult.add(supportFunc);
      toListResult.add(supportFuncWithCloudControl);
      toListResult.add(buildInColor);
      toListResult.add(extraFlag);
      toListResult.add(getAppReviewing);
      toListResult.add(fullWebview);
      toListResult.add(extraInfo);
      toListResult.add(creditInfo);
      return toListResult;
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    public static @NonNull WebPageParam fromList(@NonNull ArrayList<Object> pigeonVar_list) {
      WebPageParam pigeonResult = new WebPageParam();
      Object app = pigeonVar_list.get(0);
      pigeonResult.setApp((String) app);
      Object apiUrl = pigeonVar_list.get(1);
      pigeonResult.setApiUrl((String) apiUrl);
      Object product = pigeonVar_list.get(2);
      pigeonResult.setProduct((String) product);
      Object appVersion = pigeonVar_list.get(3);
      pigeonResult.setAppVersion((String) appVersion);
      Object versionType = pigeonVar_list.get(4);
      pigeonResult.setVersionType((String) versionType);
      Object subscribeUrl = pigeonVar_list.get(5);
      pigeonResult.setSubscribeUrl((String) subscribeUrl);
      Object consumableUrl = pigeonVar_list.get(6);
      pigeonResult.setConsumableUrl((String) consumableUrl);
      Object tosUrl = pigeonVar_list.get(7);
      pigeonResult.setTosUrl((String) tosUrl);
      Object privacyUrl = pigeonVar_list.get(8);
      pigeonResult.setPrivacyUrl((String) privacyUrl);
      Object umaId = pigeonVar_list.get(9);
      pigeonResult.setUmaId((String) umaId);
      Object isBeta = pigeonVar_list.get(10);
      pigeonResult.setIsBeta((Boolean) isBeta);
      Object subscriptionVersion = pigeonVar_list.get(11);
      pigeonResult.setSubscriptionVersion((String) subscriptionVersion);
      Object aiAvatarVersion = pigeonVar_list.get(12);
      pigeonResult.setAiAvatarVersion((String) aiAvatarVersion);
      Object initializedResponseParam = pigeonVar_list.get(13);
      pigeonResult.setInitializedResponseParam((Map<Object, Object>) initializedResponseParam);
      Object supportFunc = pigeonVar_list.get(14);
      pigeonResult.setSupportFunc((List<String>) supportFunc);
      Object supportFuncWithCloudControl = pigeonVar_list.get(15);
      pigeonResult.setSupportFuncWithCloudControl((List<Map<Object, Object>>) supportFuncWithCloudControl);
      Object buildInColor = pigeonVar_list.get(16);
      pigeonResult.setBuildInColor((String) buildInColor);
      Object extraFlag = pigeonVar_list.get(17);
      pigeonResult.setExtraFlag((Boolean) extraFlag);
      Object getAppReviewing = pigeonVar_list.get(18);
      pigeonResult.setGetAppReviewing((Boolean) getAppReviewing);
      Object fullWebview = pigeonVar_list.get(19);
      pigeonResult.setFullWebview((Boolean) fullWebview);
      Object extraInfo = pigeonVar_list.get(20);
      pigeonResult.setExtraInfo((String) extraInfo);
      Object creditInfo = pigeonVar_list.get(21);
      pigeonResult.setCreditInfo((Map<Object, Object>) creditInfo);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class IapStateResult {
    /**
     * The only field, and optional, so a missing state travels as a one-slot list holding null.
     */
    public @Nullable Map<Object, Object> state;

    public void setState(@Nullable Map<Object, Object> setterArg) {
      this.state = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof IapStateResult)) {
        return false;
      }
      IapStateResult that = (IapStateResult) o;
      // Objects.equals lets two results with null state compare equal.
      return Objects.equals(state, that.state);
    }

    @Override
    public int hashCode() {
      return Objects.hash(state);
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(1);
      toListResult.add(state);
      return toListResult;
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    public static @NonNull IapStateResult fromList(@NonNull ArrayList<Object> pigeonVar_list) {
      IapStateResult pigeonResult = new IapStateResult();
      Object state = pigeonVar_list.get(0);
      pigeonResult.setState((Map<Object, Object>) state);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class IapInfoResult {
    /**
     * Optional list of untyped elements; it is the only slot in the list form.
     */
    public @Nullable List<Object> infos;

    public void setInfos(@Nullable List<Object> setterArg) {
      this.infos = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof IapInfoResult)) {
        return false;
      }
      IapInfoResult that = (IapInfoResult) o;
      return Objects.equals(infos, that.infos);
    }

    @Override
    public int hashCode() {
      return Objects.hash(infos);
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(1);
      toListResult.add(infos);
      return toListResult;
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    public static @NonNull IapInfoResult fromList(@NonNull ArrayList<Object> pigeonVar_list) {
      IapInfoResult pigeonResult = new IapInfoResult();
      Object infos = pigeonVar_list.get(0);
      pigeonResult.setInfos((List<Object>) infos);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class PurchaseResult {
    /**
     * Required; slot 0 of the list form, so a null there makes fromList throw.
     */
    public @NonNull Boolean success;

    public void setSuccess(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"success\" is null.");
      }
      this.success = setterArg;
    }

    /**
     * Optional slot 1; may be null whether success is true or false.
     */
    public @Nullable Map<Object, Object> purchaseInfo;

    public void setPurchaseInfo(@Nullable Map<Object, Object> setterArg) {
      this.purchaseInfo = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof PurchaseResult)) {
        return false;
      }
      PurchaseResult that = (PurchaseResult) o;
      // success uses Boolean.equals directly because the setter keeps it non-null, and
      // purchaseInfo goes through Objects.equals because it may be null.
      return success.equals(that.success) && Objects.equals(purchaseInfo, that.purchaseInfo);
    }

    @Override
    public int hashCode() {
      return Objects.hash(success, purchaseInfo);
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    @NonNull
    public ArrayList<Object> toList() {
      // Two slots in the order success, purchaseInfo; fromList reads them back at the same
      // indexes.
      ArrayList<Object> toListResult = new ArrayList<>(2);
      toListResult.add(success);
      toListResult.add(purchaseInfo);
      return toListResult;
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    public static @NonNull PurchaseResult fromList(@NonNull ArrayList<Object> pigeonVar_list) {
      PurchaseResult pigeonResult = new PurchaseResult();
      Object success = pigeonVar_list.get(0);
      pigeonResult.setSuccess((Boolean) success);
      Object purchaseInfo = pigeonVar_list.get(1);
      pigeonResult.setPurchaseInfo((Map<Object, Object>) purchaseInfo);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class RestoreResult {
    /**
     * Optional map and the only slot in the list form.
     */
    public @Nullable Map<Object, Object> restoreInfo;

    public void setRestoreInfo(@Nullable Map<Object, Object> setterArg) {
      this.restoreInfo = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof RestoreResult)) {
        return false;
      }
      RestoreResult that = (RestoreResult) o;
      return Objects.equals(restoreInfo, that.restoreInfo);
    }

    @Override
    public int hashCode() {
      return Objects.hash(restoreInfo);
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(1);
      toListResult.add(restoreInfo);
      return toListResult;
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    public static @NonNull RestoreResult fromList(@NonNull ArrayList<Object> pigeonVar_list) {
      RestoreResult pigeonResult = new RestoreResult();
      Object restoreInfo = pigeonVar_list.get(0);
      pigeonResult.setRestoreInfo((Map<Object, Object>) restoreInfo);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class ConsumableInfoResult {
    /**
     * Same shape as IapInfoResult but a distinct class with tag 134, so the codec decodes each
     * into its own type.
     */
    public @Nullable List<Object> infos;

    public void setInfos(@Nullable List<Object> setterArg) {
      this.infos = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof ConsumableInfoResult)) {
        return false;
      }
      ConsumableInfoResult that = (ConsumableInfoResult) o;
      return Objects.equals(infos, that.infos);
    }

    @Override
    public int hashCode() {
      return Objects.hash(infos);
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(1);
      toListResult.add(infos);
      return toListResult;
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    public static @NonNull ConsumableInfoResult fromList(@NonNull ArrayList<Object> pigeonVar_list) {
      ConsumableInfoResult pigeonResult = new ConsumableInfoResult();
      Object infos = pigeonVar_list.get(0);
      pigeonResult.setInfos((List<Object>) infos);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class ConsumablePurchaseResult {
    /**
     * Required slot 0; fromList rejects a null here through the setter.
     */
    public @NonNull Boolean success;

    public void setSuccess(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"success\" is null.");
      }
      this.success = setterArg;
    }

    /**
     * Optional slot 1.
     */
    public @Nullable Map<Object, Object> purchaseInfo;

    public void setPurchaseInfo(@Nullable Map<Object, Object> setterArg) {
      this.purchaseInfo = setterArg;
    }

    /**
     * Optional slot 2; null when no message is supplied.
     */
    public @Nullable String errorMessage;

    public void setErrorMessage(@Nullable String setterArg) {
      this.errorMessage = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof ConsumablePurchaseResult)) {
        return false;
      }
      ConsumablePurchaseResult that = (ConsumablePurchaseResult) o;
      // Only success is assumed non-null; the two optional fields compare through Objects.equals.
      return success.equals(that.success)
          && Objects.equals(purchaseInfo, that.purchaseInfo)
          && Objects.equals(errorMessage, that.errorMessage);
    }

    @Override
    public int hashCode() {
      return Objects.hash(success, purchaseInfo, errorMessage);
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    @NonNull
    public ArrayList<Object> toList() {
      // Three slots in the order success, purchaseInfo, errorMessage, matching the indexes
      // fromList uses.
      ArrayList<Object> toListResult = new ArrayList<>(3);
      toListResult.add(success);
      toListResult.add(purchaseInfo);
      toListResult.add(errorMessage);
      return toListResult;
    }

    @SuppressWarnings({"unchecked", "ArraysAsListWithZeroOrOneArgument"})
    public static @NonNull ConsumablePurchaseResult fromList(@NonNull ArrayList<Object> pigeonVar_list) {
      ConsumablePurchaseResult pigeonResult = new ConsumablePurchaseResult();
      Object success = pigeonVar_list.get(0);
      pigeonResult.setSuccess((Boolean) success);
      Object purchaseInfo = pigeonVar_list.get(1);
      pigeonResult.setPurchaseInfo((Map<Object, Object>) purchaseInfo);
      Object errorMessage = pigeonVar_list.get(2);
      pigeonResult.setErrorMessage((String) errorMessage);
      return pigeonResult;
    }
  }

  /** Asynchronous result callback for API method returns. */
  public interface Reply<T> {
  }
  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface IapWebPageCallbackApi {

    /**
     * Called directly inside the channel handler. The handler sends its return value as the single
     * element of the reply list; anything it throws is sent as a wrapError list instead.
     */
    @NonNull
    WebPageParam getWebPageParam();

    /**
     * Takes no request argument; its handler does not read the incoming message and passes a
     * StateCallback wrapping the channel reply.
     */
    void getIapStateParam(@NonNull Reply<IapStateResult> result);

    /**
     * The map comes from element 0 of the incoming message; result is an IapInfoCallback built by
     * the handler.
     */
    void getIapInfoParam(@NonNull Map<Object, Object> loadIapInfoRequestParam, @NonNull Reply<IapInfoResult> result);

    /**
     * The map comes from element 0 of the incoming message; result is a PurchaseCallback.
     */
    void getIapPurchaseParam(@NonNull Map<Object, Object> purchaseIapRequestParam, @NonNull Reply<PurchaseResult> result);

    /**
     * Takes no request argument; result is a RestoreCallback.
     */
    void getIapRestoreParam(@NonNull Reply<RestoreResult> result);

    /**
     * The map comes from element 0 of the incoming message; result is a ConsumableInfoCallback.
     */
    void getIapConsumableInfoParam(@NonNull Map<Object, Object> loadConsumableInfoRequestParam, @NonNull Reply<ConsumableInfoResult> result);

    /**
     * The map comes from element 0 of the incoming message; result is a
     * ConsumablePurchaseCallback.
     */
    void getIapConsumablePurchaseParam(@NonNull Map<Object, Object> purchaseConsumableRequestParam, @NonNull Reply<ConsumablePurchaseResult> result);

    /** The codec used by IapWebPageCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Every channel in setUp uses this codec, so both ends must agree on the 129 to 135 tags.
      return WebPageCodec.INSTANCE;
    }
    /**
     * Sets up an instance of `IapWebPageCallbackApi` to handle messages through the `binaryMessenger`.
     */
    static void setUp(
        @NonNull BinaryMessenger binaryMessenger, @Nullable IapWebPageCallbackApi api) {
      // An empty suffix leaves the base channel names unchanged.
      setUp(binaryMessenger, "", api);
    }

    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable IapWebPageCallbackApi api) {
      // A non-empty suffix is joined with a dot; for example, suffix "second" makes the first name
      // end in ".getWebPageParam.second". An empty suffix adds nothing, so the default setUp uses
      // the bare names.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each channel name is a fixed prefix, the method name and the suffix, and must match the
        // name the sender uses exactly.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapWebPageCallbackApi.getWebPageParam"
                    + messageChannelSuffix,
                getCodec());
        // With a null api, each of the seven blocks sets a null handler for its channel name
        // instead of registering a lambda.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // The reply list starts empty; success puts the result at index 0, giving the
                // one-element form, and failure replaces it with wrapError's three elements.
                ArrayList<Object> wrapped = new ArrayList<>();

                // Catching Throwable means any failure in getWebPageParam still produces a reply,
                // in the error form.
                try {
                    WebPageParam output = api.getWebPageParam();
                    wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                // Sent on both paths, so this handler replies exactly once per message.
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
                "dev.flutter.pigeon.pf_flutter_common.IapWebPageCallbackApi.getIapStateParam"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // The message body is not read because this call takes no argument. This handler
                // never calls reply itself; the empty list and the reply travel to the api inside
                // the callback.
                ArrayList<Object> wrapped = new ArrayList<>();
                Reply<IapStateResult> resultCallback = new StateCallback(wrapped, reply);
                api.getIapStateParam(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapWebPageCallbackApi.getIapInfoParam"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                // The message must be a list whose element 0 is the request map. Another shape
                // throws ClassCastException or IndexOutOfBoundsException before the api is called,
                // and with no try block here, it propagates out of the handler.
                ArrayList<Object> args = (ArrayList<Object>) message;
                Map<Object, Object> loadIapInfoRequestParamArg = (Map<Object, Object>) args.get(0);
                // Pairs the empty list with the channel reply; no reply is sent from this lambda.
                Reply<IapInfoResult> resultCallback = new IapInfoCallback(wrapped, reply);
                api.getIapInfoParam(loadIapInfoRequestParamArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapWebPageCallbackApi.getIapPurchaseParam"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                // Same message layout as the IAP-info channel: a list with the request map at
                // index 0.
                ArrayList<Object> args = (ArrayList<Object>) message;
                Map<Object, Object> purchaseIapRequestParamArg = (Map<Object, Object>) args.get(0);
                // PurchaseCallback carries the same empty list and channel reply, typed for
                // PurchaseResult.
                Reply<PurchaseResult> resultCallback = new PurchaseCallback(wrapped, reply);
                api.getIapPurchaseParam(purchaseIapRequestParamArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapWebPageCallbackApi.getIapRestoreParam"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // No argument is read from the message; the restore call receives only the
                // callback.
                ArrayList<Object> wrapped = new ArrayList<>();
                Reply<RestoreResult> resultCallback = new RestoreCallback(wrapped, reply);
                api.getIapRestoreParam(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapWebPageCallbackApi.getIapConsumableInfoParam"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                // Message layout is a list with the consumable-info request map at index 0.
                ArrayList<Object> args = (ArrayList<Object>) message;
                Map<Object, Object> loadConsumableInfoRequestParamArg = (Map<Object, Object>) args.get(0);
                // The callback's type ties this channel to ConsumableInfoResult, which the codec
                // sends with tag 134.
                Reply<ConsumableInfoResult> resultCallback = new ConsumableInfoCallback(wrapped, reply);
                api.getIapConsumableInfoParam(loadConsumableInfoRequestParamArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapWebPageCallbackApi.getIapConsumablePurchaseParam"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                // Message layout is a list with the consumable-purchase request map at index 0.
                ArrayList<Object> args = (ArrayList<Object>) message;
                Map<Object, Object> purchaseConsumableRequestParamArg = (Map<Object, Object>) args.get(0);
                // The callback's type ties this channel to ConsumablePurchaseResult, which the
                // codec sends with tag 135.
                Reply<ConsumablePurchaseResult> resultCallback = new ConsumablePurchaseCallback(wrapped, reply);
                api.getIapConsumablePurchaseParam(purchaseConsumableRequestParamArg, resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
