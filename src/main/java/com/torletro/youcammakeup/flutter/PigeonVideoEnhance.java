/*
 * Bridges messages between a Flutter peer and host Android code: data classes, a codec for them, a
 * callback interface the host implements, and adapters that send late answers. Each incoming
 * message arrives on its own BasicMessageChannel, is decoded by VideoEnhanceCodec, and is passed
 * to the registered VideoEnhanceEventCallbackApi. Each data class flattens itself into a
 * positional list with toList and is rebuilt from one with fromList, so the index order in both
 * must stay in step with the peer. Methods that return a value reply at once, while methods that
 * take a callback reply later through a Reply adapter that holds the envelope list. Every failure
 * is answered with the three-element list built by wrapError.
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
 * Holds every type of the bridge as a static member, so the codec, the callback interface and the
 * reply adapters all share wrapError and the callback interfaces declared at the end.
 */
public class PigeonVideoEnhance {

  /**
   * Wraps a throwable into the three-element error list (code, message, details) sent back to Flutter.
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    // Capacity 3 matches the fixed error shape used by both branches: index 0 code, index 1
    // message, index 2 details.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // A FlutterError carries its own code and details, which pass through unchanged, so host code
    // that needs a chosen error code on the peer side should throw one.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // Any other throwable uses its toString as the code and its simple class name as the
      // message; for example new IllegalStateException("bad") gives code
      // "java.lang.IllegalStateException: bad" and message "IllegalStateException".
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // Details join the cause, which prints as null when there is none, with the full stack trace
      // text from Log, so the receiving side gets diagnostics in the same reply.
      errorList.add(
        "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Unchecked exception whose code and details survive wrapError as they are, letting a callback
   * implementation report a structured error instead of one built from the class name.
   */
  public static class FlutterError extends RuntimeException {
    
    /** The error code. */
    public final String code;
    
    /** The error details. */
    public final Object details;

    /**
     * The message goes to RuntimeException, so getMessage returns it and wrapError places it at
     * index 1; code and details are final and set only here.
     */
    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /**
   * Environment settings the host returns from getEnvParam, sent with type tag 129. Most fields
   * are required and their setters reject null, while extra, region, tags and sessionId may be
   * null.
   */
  public static final class ClientConfig {
    /**
     * Fields are public, so a direct assignment skips the null check that the setter makes;
     * fromList and ClientConfigBuilder.build both go through the setters and so keep the
     * required-field rule.
     */
    public @NonNull String apnsToken;

    public void setApnsToken(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"apnsToken\" is null.");
      }
      this.apnsToken = setterArg;
    }

    public @NonNull String app;

    public void setApp(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"app\" is null.");
      }
      this.app = setterArg;
    }

    public @NonNull String umaId;

    public void setUmaId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"umaId\" is null.");
      }
      this.umaId = setterArg;
    }

    public @NonNull String versionType;

    public void setVersionType(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"versionType\" is null.");
      }
      this.versionType = setterArg;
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

    public @NonNull String subscriptionId;

    public void setSubscriptionId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"subscriptionId\" is null.");
      }
      this.subscriptionId = setterArg;
    }

    public @NonNull String entrySource;

    public void setEntrySource(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"entrySource\" is null.");
      }
      this.entrySource = setterArg;
    }

    public @NonNull String privacyUrl;

    public void setPrivacyUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"privacyUrl\" is null.");
      }
      this.privacyUrl = setterArg;
    }

    public @NonNull String tosUrl;

    public void setTosUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"tosUrl\" is null.");
      }
      this.tosUrl = setterArg;
    }

    public @NonNull String apiUrl;

    public void setApiUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"apiUrl\" is null.");
      }
      this.apiUrl = setterArg;
    }

    public @NonNull String yceApiUrl;

    public void setYceApiUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"yceApiUrl\" is null.");
      }
      this.yceApiUrl = setterArg;
    }

    public @Nullable String extra;

    /**
     * Optional field with no check: null is stored and later sent as null at index 12 of toList.
     */
    public void setExtra(@Nullable String setterArg) {
      
      this.extra = setterArg;
    }

    public @Nullable String region;

    public void setRegion(@Nullable String setterArg) {
      
      this.region = setterArg;
    }

    public @NonNull String purchasePageABGroup;

    public void setPurchasePageABGroup(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"purchasePageABGroup\" is null.");
      }
      this.purchasePageABGroup = setterArg;
    }

    /**
     * Stored as given, not copied, so later changes to the caller's list show up in equals,
     * hashCode and toList.
     */
    public @Nullable List<String> tags;

    public void setTags(@Nullable List<String> setterArg) {
      
      this.tags = setterArg;
    }

    public @NonNull String featureName;

    public void setFeatureName(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"featureName\" is null.");
      }
      this.featureName = setterArg;
    }

    /**
     * Boxed Boolean, so a null at index 17 of a decoded list reaches setAppReviewing as null and
     * is rejected instead of being unboxed.
     */
    public @NonNull Boolean isAppReviewing;

    /**
     * The setter drops the "is" prefix of its field; the builder and fromList both call it by this
     * name.
     */
    public void setAppReviewing(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isAppReviewing\" is null.");
      }
      this.isAppReviewing = setterArg;
    }

    public @Nullable String sessionId;

    public void setSessionId(@Nullable String setterArg) {
      
      this.sessionId = setterArg;
    }

    public @NonNull Boolean enableStoreKit2;

    public void setEnableStoreKit2(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"enableStoreKit2\" is null.");
      }
      this.enableStoreKit2 = setterArg;
    }

    public @NonNull Boolean useTestServer;

    public void setUseTestServer(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"useTestServer\" is null.");
      }
      this.useTestServer = setterArg;
    }

    public @NonNull Boolean useCompareHistory;

    public void setUseCompareHistory(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"useCompareHistory\" is null.");
      }
      this.useCompareHistory = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      // Comparing getClass rather than using instanceof keeps equality symmetric; a null or
      // foreign object is unequal.
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      ClientConfig that = (ClientConfig) o;
      // Required fields are compared through their own equals, so both objects must have them set;
      // the optional ones go through Objects.equals, which counts two nulls as equal.
      return apnsToken.equals(that.apnsToken)
          && app.equals(that.app)
          && umaId.equals(that.umaId)
          && versionType.equals(that.versionType)
          && product.equals(that.product)
          && appVersion.equals(that.appVersion)
          && subscriptionId.equals(that.subscriptionId)
          && entrySource.equals(that.entrySource)
          && privacyUrl.equals(that.privacyUrl)
          && tosUrl.equals(that.tosUrl)
          && apiUrl.equals(that.apiUrl)
          && yceApiUrl.equals(that.yceApiUrl)
          && Objects.equals(extra, that.extra)
          && Objects.equals(region, that.region)
          && purchasePageABGroup.equals(that.purchasePageABGroup)
          && Objects.equals(tags, that.tags)
          && featureName.equals(that.featureName)
          && isAppReviewing.equals(that.isAppReviewing)
          && Objects.equals(sessionId, that.sessionId)
          && enableStoreKit2.equals(that.enableStoreKit2)
          && useTestServer.equals(that.useTestServer)
          && useCompareHistory.equals(that.useCompareHistory);
    }

    @Override
    public int hashCode() {
      // Hashes the same 22 fields that equals compares, so equal configs give equal hash codes;
      // Objects.hash also accepts the nullable ones.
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
          extra,
          region,
          purchasePageABGroup,
          tags,
          featureName,
          isAppReviewing,
          sessionId,
          enableStoreKit2,
          useTestServer,
          useCompareHistory);
    }

    /**
     * Mutable builder whose fields all start null; values are checked only when build passes them
     * through the ClientConfig setters.
     */
    public static final class ClientConfigBuilder {
      public @Nullable String apnsToken;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setApnsToken(@NonNull String setterArg) {
        this.apnsToken = setterArg;
        return this;
      }
      public @Nullable String app;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setApp(@NonNull String setterArg) {
        this.app = setterArg;
        return this;
      }
      public @Nullable String umaId;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setUmaId(@NonNull String setterArg) {
        this.umaId = setterArg;
        return this;
      }
      public @Nullable String versionType;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setVersionType(@NonNull String setterArg) {
        this.versionType = setterArg;
        return this;
      }
      public @Nullable String product;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setProduct(@NonNull String setterArg) {
        this.product = setterArg;
        return this;
      }
      public @Nullable String appVersion;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setAppVersion(@NonNull String setterArg) {
        this.appVersion = setterArg;
        return this;
      }
      public @Nullable String subscriptionId;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setSubscriptionId(@NonNull String setterArg) {
        this.subscriptionId = setterArg;
        return this;
      }
      public @Nullable String entrySource;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setEntrySource(@NonNull String setterArg) {
        this.entrySource = setterArg;
        return this;
      }
      public @Nullable String privacyUrl;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setPrivacyUrl(@NonNull String setterArg) {
        this.privacyUrl = setterArg;
        return this;
      }
      public @Nullable String tosUrl;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setTosUrl(@NonNull String setterArg) {
        this.tosUrl = setterArg;
        return this;
      }
      public @Nullable String apiUrl;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setApiUrl(@NonNull String setterArg) {
        this.apiUrl = setterArg;
        return this;
      }
      public @Nullable String yceApiUrl;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setYceApiUrl(@NonNull String setterArg) {
        this.yceApiUrl = setterArg;
        return this;
      }
      public @Nullable String extra;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setExtra(@Nullable String setterArg) {
        this.extra = setterArg;
        return this;
      }
      public @Nullable String region;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setRegion(@Nullable String setterArg) {
        this.region = setterArg;
        return this;
      }
      public @Nullable String purchasePageABGroup;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setPurchasePageABGroup(@NonNull String setterArg) {
        this.purchasePageABGroup = setterArg;
        return this;
      }
      public @Nullable List<String> tags;
      public @Nullable String featureName;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setFeatureName(@NonNull String setterArg) {
        this.featureName = setterArg;
        return this;
      }
      public @Nullable Boolean isAppReviewing;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setAppReviewing(@NonNull Boolean setterArg) {
        this.isAppReviewing = setterArg;
        return this;
      }
      public @Nullable String sessionId;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setSessionId(@Nullable String setterArg) {
        this.sessionId = setterArg;
        return this;
      }
      public @Nullable Boolean enableStoreKit2;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setEnableStoreKit2(@NonNull Boolean setterArg) {
        this.enableStoreKit2 = setterArg;
        return this;
      }
      public @Nullable Boolean useTestServer;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setUseTestServer(@NonNull Boolean setterArg) {
        this.useTestServer = setterArg;
        return this;
      }
      public @Nullable Boolean useCompareHistory;
      public @CanIgnoreReturnValue @NonNull ClientConfigBuilder setUseCompareHistory(@NonNull Boolean setterArg) {
        this.useCompareHistory = setterArg;
        return this;
      }

      /**
       * Copies each builder field into a new ClientConfig in declaration order; the first required
       * field left unset, for example app, throws IllegalStateException from its setter and no
       * object is returned.
       */
      public @NonNull ClientConfig build() {
        ClientConfig pigeonReturn = new ClientConfig();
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
        // extra, region, tags and sessionId pass through even when null, because their setters
        // have no check.
        pigeonReturn.setExtra(extra);
        pigeonReturn.setRegion(region);
        pigeonReturn.setPurchasePageABGroup(purchasePageABGroup);
        pigeonReturn.setTags(tags);
        pigeonReturn.setFeatureName(featureName);
        pigeonReturn.setAppReviewing(isAppReviewing);
        pigeonReturn.setSessionId(sessionId);
        pigeonReturn.setEnableStoreKit2(enableStoreKit2);
        pigeonReturn.setUseTestServer(useTestServer);
        pigeonReturn.setUseCompareHistory(useCompareHistory);
        return pigeonReturn;
      }
    }

    @NonNull
    public ArrayList<Object> toList() {
      // The list position of each field is the encoding: index 0 apnsToken through index 21
      // useCompareHistory, and fromList reads the same indices, so reordering or adding a field
      // needs the same change in fromList and on the peer.
      ArrayList<Object> toListResult = new ArrayList<Object>(22);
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
      toListResult.add(extra);
      toListResult.add(region);
      toListResult.add(purchasePageABGroup);
      toListResult.add(tags);
      toListResult.add(featureName);
      toListResult.add(isAppReviewing);
      toListResult.add(sessionId);
      toListResult.add(enableStoreKit2);
      toListResult.add(useTestServer);
      toListResult.add(useCompareHistory);
      return toListResult;
    }

    /**
     * Rebuilds a config from the list decoded for type tag 129. Each cast assumes the element at
     * that index has the matching type, and a null at a required index throws
     * IllegalStateException from the setter.
     */
    public static @NonNull ClientConfig fromList(@NonNull ArrayList<Object> list) {
      ClientConfig pigeonResult = new ClientConfig();
      pigeonResult.setApnsToken((String)list.get(0));
      pigeonResult.setApp((String)list.get(1));
      pigeonResult.setUmaId((String)list.get(2));
      pigeonResult.setVersionType((String)list.get(3));
      pigeonResult.setProduct((String)list.get(4));
      pigeonResult.setAppVersion((String)list.get(5));
      pigeonResult.setSubscriptionId((String)list.get(6));
      pigeonResult.setEntrySource((String)list.get(7));
      pigeonResult.setPrivacyUrl((String)list.get(8));
      pigeonResult.setTosUrl((String)list.get(9));
      pigeonResult.setApiUrl((String)list.get(10));
      pigeonResult.setYceApiUrl((String)list.get(11));
      pigeonResult.setExtra((String)list.get(12));
      pigeonResult.setRegion((String)list.get(13));
      pigeonResult.setPurchasePageABGroup((String)list.get(14));
      // Unchecked cast: the element type of the list is not inspected here, so a non-string
      // element would only fail when it is later read as a String.
      pigeonResult.setTags((List<String>)list.get(15));
      pigeonResult.setFeatureName((String)list.get(16));
      // Index 17 must be a non-null Boolean or construction stops, whereas index 18, sessionId,
      // may be null.
      pigeonResult.setAppReviewing((Boolean)list.get(17));
      pigeonResult.setSessionId((String)list.get(18));
      pigeonResult.setEnableStoreKit2((Boolean)list.get(19));
      pigeonResult.setUseTestServer((Boolean)list.get(20));
      pigeonResult.setUseCompareHistory((Boolean)list.get(21));
      return pigeonResult;
    }
  }

  /**
   * Point with required Double x and y, used for landmark entries and map values inside FaceInfo
   * and sent with type tag 132.
   */
  public static final class Point2 {
    public @NonNull Double x;

    public void setX(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"x\" is null.");
      }
      this.x = setterArg;
    }

    public @NonNull Double y;

    public void setY(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"y\" is null.");
      }
      this.y = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      Point2 that = (Point2) o;
      // Double.equals compares bit patterns, so 0.0 and -0.0 are unequal here and NaN equals NaN,
      // unlike the == operator.
      return x.equals(that.x)
          && y.equals(that.y);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
          x,
          y);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Order x then y is what fromList reads back at indices 0 and 1.
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(x);
      toListResult.add(y);
      return toListResult;
    }

    /**
     * Both elements must be Double; a null at either index throws IllegalStateException from the
     * setter.
     */
    public static @NonNull Point2 fromList(@NonNull ArrayList<Object> list) {
      Point2 pigeonResult = new Point2();
      pigeonResult.setX((Double)list.get(0));
      pigeonResult.setY((Double)list.get(1));
      return pigeonResult;
    }
  }

  /**
   * Three required Double angles, carried as the optional pose of a FaceInfo and sent with type
   * tag 133.
   */
  public static final class HeadPose {
    public @NonNull Double pitch;

    public void setPitch(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"pitch\" is null.");
      }
      this.pitch = setterArg;
    }

    public @NonNull Double yaw;

    public void setYaw(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"yaw\" is null.");
      }
      this.yaw = setterArg;
    }

    public @NonNull Double roll;

    public void setRoll(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"roll\" is null.");
      }
      this.roll = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      HeadPose that = (HeadPose) o;
      return pitch.equals(that.pitch)
          && yaw.equals(that.yaw)
          && roll.equals(that.roll);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
          pitch,
          yaw,
          roll);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Indices 0, 1 and 2 hold pitch, yaw and roll, matching the reads in fromList.
      ArrayList<Object> toListResult = new ArrayList<Object>(3);
      toListResult.add(pitch);
      toListResult.add(yaw);
      toListResult.add(roll);
      return toListResult;
    }

    public static @NonNull HeadPose fromList(@NonNull ArrayList<Object> list) {
      HeadPose pigeonResult = new HeadPose();
      pigeonResult.setPitch((Double)list.get(0));
      pigeonResult.setYaw((Double)list.get(1));
      pigeonResult.setRoll((Double)list.get(2));
      return pigeonResult;
    }
  }

  /**
   * Face box given by left, top, width and height, plus a label, a landmark list, an optional head
   * pose, named extra points and a mask flag; pose is the only field that may be null. Sent with
   * type tag 131.
   */
  public static final class FaceInfo {
    public @NonNull Double left;

    public void setLeft(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"left\" is null.");
      }
      this.left = setterArg;
    }

    public @NonNull Double top;

    public void setTop(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"top\" is null.");
      }
      this.top = setterArg;
    }

    public @NonNull Double width;

    public void setWidth(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"width\" is null.");
      }
      this.width = setterArg;
    }

    public @NonNull Double height;

    public void setHeight(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"height\" is null.");
      }
      this.height = setterArg;
    }

    public @NonNull String label;

    public void setLabel(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"label\" is null.");
      }
      this.label = setterArg;
    }

    /**
     * Stored as given; its elements are expected to be Point2 objects already decoded by the
     * codec, not raw lists.
     */
    public @NonNull List<Point2> landmarks;

    public void setLandmarks(@NonNull List<Point2> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"landmarks\" is null.");
      }
      this.landmarks = setterArg;
    }

    public @Nullable HeadPose pose;

    public void setPose(@Nullable HeadPose setterArg) {
      
      this.pose = setterArg;
    }

    public @NonNull Map<String, Point2> extraPoints;

    public void setExtraPoints(@NonNull Map<String, Point2> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"extraPoints\" is null.");
      }
      this.extraPoints = setterArg;
    }

    public @NonNull Boolean hasMask;

    public void setHasMask(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"hasMask\" is null.");
      }
      this.hasMask = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      FaceInfo that = (FaceInfo) o;
      // landmarks and extraPoints use List and Map equality, which compare element by element
      // through Point2.equals; pose uses Objects.equals since it may be null.
      return left.equals(that.left)
          && top.equals(that.top)
          && width.equals(that.width)
          && height.equals(that.height)
          && label.equals(that.label)
          && landmarks.equals(that.landmarks)
          && Objects.equals(pose, that.pose)
          && extraPoints.equals(that.extraPoints)
          && hasMask.equals(that.hasMask);
    }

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
          extraPoints,
          hasMask);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Nested landmarks, pose and extraPoints are placed in the list as objects, not as lists, so
      // the codec that writes this list has to be able to encode Point2 and HeadPose values
      // itself.
      ArrayList<Object> toListResult = new ArrayList<Object>(9);
      toListResult.add(left);
      toListResult.add(top);
      toListResult.add(width);
      toListResult.add(height);
      toListResult.add(label);
      toListResult.add(landmarks);
      toListResult.add(pose);
      toListResult.add(extraPoints);
      toListResult.add(hasMask);
      return toListResult;
    }

    /**
     * Casts at indices 5 to 7 assume the codec has already turned the nested values into Point2
     * and HeadPose objects; a null at index 6 simply leaves pose null.
     */
    public static @NonNull FaceInfo fromList(@NonNull ArrayList<Object> list) {
      FaceInfo pigeonResult = new FaceInfo();
      pigeonResult.setLeft((Double)list.get(0));
      pigeonResult.setTop((Double)list.get(1));
      pigeonResult.setWidth((Double)list.get(2));
      pigeonResult.setHeight((Double)list.get(3));
      pigeonResult.setLabel((String)list.get(4));
      pigeonResult.setLandmarks((List<Point2>)list.get(5));
      pigeonResult.setPose((HeadPose)list.get(6));
      // Unchecked map cast: keys and values are taken as String and Point2 without inspection.
      pigeonResult.setExtraPoints((Map<String, Point2>)list.get(7));
      pigeonResult.setHasMask((Boolean)list.get(8));
      return pigeonResult;
    }
  }

  /**
   * Groups a list of FaceInfo with an optional type, id and free-form attribute map, sent with
   * type tag 130; objects is the only required field, though an empty list is accepted.
   */
  public static final class DetectedObjects {
    public @Nullable String objectType;

    public void setObjectType(@Nullable String setterArg) {
      
      this.objectType = setterArg;
    }

    public @Nullable String objectId;

    public void setObjectId(@Nullable String setterArg) {
      
      this.objectId = setterArg;
    }

    public @Nullable Map<String, Object> attributes;

    public void setAttributes(@Nullable Map<String, Object> setterArg) {
      
      this.attributes = setterArg;
    }

    public @NonNull List<FaceInfo> objects;

    public void setObjects(@NonNull List<FaceInfo> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"objects\" is null.");
      }
      this.objects = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      DetectedObjects that = (DetectedObjects) o;
      // The three optional fields compare with Objects.equals, while objects must be set on both
      // sides because its equals is called directly.
      return Objects.equals(objectType, that.objectType)
          && Objects.equals(objectId, that.objectId)
          && Objects.equals(attributes, that.attributes)
          && objects.equals(that.objects);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
          objectType,
          objectId,
          attributes,
          objects);
    }

    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(4);
      toListResult.add(objectType);
      toListResult.add(objectId);
      toListResult.add(attributes);
      toListResult.add(objects);
      return toListResult;
    }

    public static @NonNull DetectedObjects fromList(@NonNull ArrayList<Object> list) {
      DetectedObjects pigeonResult = new DetectedObjects();
      pigeonResult.setObjectType((String)list.get(0));
      pigeonResult.setObjectId((String)list.get(1));
      // attributes is an untyped map whose values are whatever the codec decoded.
      pigeonResult.setAttributes((Map<String, Object>)list.get(2));
      pigeonResult.setObjects((List<FaceInfo>)list.get(3));
      return pigeonResult;
    }
  }

  /**
   * Plan and credit figures returned by getSubscribeCreditInfo and sent with type tag 134; every
   * field is optional, so no setter checks and an instance with all fields null is valid.
   */
  public static final class SubscribeCreditInfo {
    public @Nullable String plan;

    public void setPlan(@Nullable String setterArg) {
      
      this.plan = setterArg;
    }

    /**
     * Boxed Long so that an absent value stays null and is not confused with 0.
     */
    public @Nullable Long expireTime;

    public void setExpireTime(@Nullable Long setterArg) {
      
      this.expireTime = setterArg;
    }

    public @Nullable Long credits;

    public void setCredits(@Nullable Long setterArg) {
      
      this.credits = setterArg;
    }

    public @Nullable Long usedCredits;

    public void setUsedCredits(@Nullable Long setterArg) {
      
      this.usedCredits = setterArg;
    }

    public @Nullable Long remainingCredits;

    public void setRemainingCredits(@Nullable Long setterArg) {
      
      this.remainingCredits = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      SubscribeCreditInfo that = (SubscribeCreditInfo) o;
      // All five fields go through Objects.equals, so equals works even on a freshly constructed
      // object whose fields are all null.
      return Objects.equals(plan, that.plan)
          && Objects.equals(expireTime, that.expireTime)
          && Objects.equals(credits, that.credits)
          && Objects.equals(usedCredits, that.usedCredits)
          && Objects.equals(remainingCredits, that.remainingCredits);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
          plan,
          expireTime,
          credits,
          usedCredits,
          remainingCredits);
    }

    /**
     * build copies all five fields without any check, since every field of SubscribeCreditInfo is
     * optional.
     */
    public static final class SubscribeCreditInfoBuilder {
      public @Nullable String plan;
      public @Nullable Long expireTime;
      /**
       * Returns this so it can be chained before build.
       */
      public @CanIgnoreReturnValue @NonNull SubscribeCreditInfoBuilder withExpireTime(@Nullable Long setterArg) {
        this.expireTime = setterArg;
        return this;
      }
      public @Nullable Long credits;
      public @Nullable Long usedCredits;
      public @Nullable Long remainingCredits;

      /**
       * Cannot throw from the setters, since none of them check for null; an untouched builder
       * yields an instance with all five fields null.
       */
      public @NonNull SubscribeCreditInfo build() {
        SubscribeCreditInfo pigeonReturn = new SubscribeCreditInfo();
        pigeonReturn.setPlan(plan);
        pigeonReturn.setExpireTime(expireTime);
        pigeonReturn.setCredits(credits);
        pigeonReturn.setUsedCredits(usedCredits);
        pigeonReturn.setRemainingCredits(remainingCredits);
        return pigeonReturn;
      }
    }

    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(5);
      toListResult.add(plan);
      toListResult.add(expireTime);
      toListResult.add(credits);
      toListResult.add(usedCredits);
      toListResult.add(remainingCredits);
      return toListResult;
    }

    /**
     * Reads indices 0 to 4 in the order toList writes them; a null at any index is kept.
     */
    public static @NonNull SubscribeCreditInfo fromList(@NonNull ArrayList<Object> list) {
      SubscribeCreditInfo pigeonResult = new SubscribeCreditInfo();
      pigeonResult.setPlan((String)list.get(0));
      pigeonResult.setExpireTime((Long)list.get(1));
      pigeonResult.setCredits((Long)list.get(2));
      pigeonResult.setUsedCredits((Long)list.get(3));
      pigeonResult.setRemainingCredits((Long)list.get(4));
      return pigeonResult;
    }
  }

  /**
   * Adds six custom type tags, 129 to 134, one per data class, on top of StandardMessageCodec.
   * Each object is written as its tag byte followed by its toList list and read back by decoding
   * that list and calling fromList.
   */
  public static class VideoEnhanceCodec extends StandardMessageCodec {
    /**
     * Single stateless instance returned by getCodec for every channel, so all channels encode the
     * data classes the same way.
     */
    public static final VideoEnhanceCodec INSTANCE = new VideoEnhanceCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // The tag read here must match the byte writeValue writes for the same class; ClientConfig,
      // for example, is 129 in both places.
      switch (type) {
        case (byte) 129:
          // readValue decodes the list that follows the tag, including any nested custom values,
          // before fromList casts its elements.
          return ClientConfig.fromList((ArrayList<Object>) readValue(buffer));
        
        case (byte) 130:
          return DetectedObjects.fromList((ArrayList<Object>) readValue(buffer));
        
        case (byte) 131:
          return FaceInfo.fromList((ArrayList<Object>) readValue(buffer));
        
        case (byte) 132:
          return Point2.fromList((ArrayList<Object>) readValue(buffer));
        
        case (byte) 133:
          return HeadPose.fromList((ArrayList<Object>) readValue(buffer));
        
        case (byte) 134:
          return SubscribeCreditInfo.fromList((ArrayList<Object>) readValue(buffer));
        
        // Any other tag goes to the base codec, which handles the standard value types.
        default:      
          return super.readValueOfType(type, buffer);
        
      }
    }
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value)     {
      // The instanceof chain checks the six data classes first and hands anything else to the base
      // codec; writing the tag and then the list mirrors readValueOfType.
      if (value instanceof ClientConfig) {
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so 129 is stored as the
        // single byte that the (byte) 129 case matches on read.
        stream.write(129);
        // Calls this same writeValue, so the list and the values in it are encoded by this codec.
        writeValue(stream, ((ClientConfig) value).toList());
      } else 
      if (value instanceof DetectedObjects) {
        stream.write(130);
        writeValue(stream, ((DetectedObjects) value).toList());
      } else 
      if (value instanceof FaceInfo) {
        stream.write(131);
        writeValue(stream, ((FaceInfo) value).toList());
      } else 
      if (value instanceof Point2) {
        stream.write(132);
        writeValue(stream, ((Point2) value).toList());
      } else 
      if (value instanceof HeadPose) {
        stream.write(133);
        writeValue(stream, ((HeadPose) value).toList());
      } else 
      if (value instanceof SubscribeCreditInfo) {
        stream.write(134);
        writeValue(stream, ((SubscribeCreditInfo) value).toList());
      } else 
{
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Host operations called from the peer through setUp's channels. Methods with a return value
   * answer as soon as they return; methods with a callback parameter answer only when the host
   * invokes that callback.
   */
  @SuppressWarnings("UnknownNullness")
  public interface VideoEnhanceEventCallbackApi {
    /**
     * Called for each getEnvParam message; the returned config is encoded with tag 129 as the
     * single result.
     */
    @NonNull
    ClientConfig getEnvParam();
    void onBack();
    void logEvent(@NonNull String name, @NonNull Map<String, Object> parameters);
    /**
     * The answer goes out when the callback fires, not when this method returns, so the host may
     * complete the work later.
     */
    void getSubscriptionId(@NonNull Boolean flag, @NonNull NullableResultCallback<String> callback);
    void goIapWebPage(@NonNull String productId, @Nullable String purchasePageName, @Nullable Map<String, Object> arguments);
    void goCreditsIapWebPage(@NonNull String productId, @Nullable String purchasePageName, @Nullable Map<String, Object> arguments);
    void getCreditConsumeRule(@NonNull String key, @NonNull ResultCallback<Map<String, Object>> callback);
    @NonNull
    SubscribeCreditInfo getSubscribeCreditInfo();
    void getUserTotalCredit(@NonNull ResultCallback<Long> callback);
    void setICloudId(@NonNull String id);
    void deleteICloudId(@NonNull String id);
    void getICloudIds(@NonNull ResultCallback<List<String>> callback);
    void getUserAuthRawResponse(@NonNull Boolean flag, @NonNull NullableResultCallback<String> callback);
    void saveVideoToGallery(@NonNull String videoPath, @Nullable String name, @NonNull NullableResultCallback<String> callback);
    void openHistoryPage(@Nullable String source);
    void logFirebaseEvent(@NonNull String name, @NonNull Map<String, Object> parameters);
    void logHttpRequest(@NonNull String url, @NonNull Long code, @NonNull Long start, @NonNull Long end, @NonNull String message);
    void refreshUserTotalCredit(@NonNull Boolean force);
    void performShareAction(@NonNull String imagePath, @NonNull String watermarkPath);
    void getCurrentPlan(@NonNull ResultCallback<String> callback);
    /**
     * Receives the image bytes from the message and must hand back the result bytes through the
     * callback.
     */
    void handleRotate(@NonNull byte[] image, @NonNull ResultCallback<byte[]> callback);
    @NonNull
    Boolean isNeedShowSignInBanner();
    void openSignInPage(@NonNull ResultCallback<Boolean> callback);
    void logFirebaseNonFatal(@NonNull String name, @NonNull Map<String, Object> parameters);
    @NonNull
    Boolean isPlusProSubscription();
    /**
     * The callback has only onComplete, so this call cannot report an error through it.
     */
    void openCreditTutorialPage(@NonNull VoidCallback callback);
    void openVideoEnhance();
    /**
     * The only method here that returns its value directly and may return null.
     */
    @Nullable
    String getUnseenOrderIds();
    /** The codec used by VideoEnhanceEventCallbackApi. */
    @NonNull
    static MessageCodec<Object> getCodec() {
      return VideoEnhanceCodec.INSTANCE;
    }
    /** Sets up an instance of `VideoEnhanceEventCallbackApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable VideoEnhanceEventCallbackApi api) {
      // Delegates with an empty suffix, so channel names get no trailing segment.
      setUp(binaryMessenger, "", api);
    }
    /**
     * Registers one channel for each of the 28 interface methods; with a null api every one of
     * those channels gets a null handler instead.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable VideoEnhanceEventCallbackApi api) {
      // A non-empty suffix gets a leading dot: suffix "main" turns the name ending in
      // ".getEnvParam" into one ending in ".getEnvParam.main", so separate setUp calls with
      // different suffixes use distinct channel names on one messenger.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each block builds its own channel from the full method name plus suffix; the peer must
        // use the same name and a codec with the same tags for its messages to reach this handler.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.getEnvParam" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Starts empty: a success reply holds one element, the return value at index 0,
                // while a failure replaces it with the three-element list from wrapError.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  wrapped.add(0, api.getEnvParam());
                }
                 catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                // Sent once per message, after whichever branch ran.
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
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.onBack" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.onBack();
                  // Void methods still add null at index 0, so success is a one-element list and
                  // keeps a different shape from the three-element error list.
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.logEvent" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Arguments arrive as a positional list in parameter order: index 0 the name,
                // index 1 the parameter map.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String nameArg = (String) args.get(0);
                Map<String, Object> parametersArg = (Map<String, Object>) args.get(1);
                try {
                  api.logEvent(nameArg, parametersArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.getSubscriptionId" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The handler returns without replying; StringReply keeps the envelope list and
                // the reply until the host calls its callback.
                Boolean flagArg = (Boolean) ((ArrayList<Object>) message).get(0);
                api.getSubscriptionId(
                    flagArg,
                    new PigeonVideoEnhance.VideoEnhanceEventCallbackApi.StringReply(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.goIapWebPage" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String productIdArg = (String) args.get(0);
                String purchasePageNameArg = (String) args.get(1);
                // arguments may be null per the interface, and the cast passes a null through
                // unchanged.
                Map<String, Object> argumentsArg = (Map<String, Object>) args.get(2);
                try {
                  api.goIapWebPage(productIdArg, purchasePageNameArg, argumentsArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.goCreditsIapWebPage" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String productIdArg = (String) args.get(0);
                String purchasePageNameArg = (String) args.get(1);
                Map<String, Object> argumentsArg = (Map<String, Object>) args.get(2);
                try {
                  api.goCreditsIapWebPage(productIdArg, purchasePageNameArg, argumentsArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.getCreditConsumeRule" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The key is the only argument, at index 0; MapReply answers with the map the host
                // supplies.
                String keyArg = (String) ((ArrayList<Object>) message).get(0);
                api.getCreditConsumeRule(
                    keyArg,
                    new PigeonVideoEnhance.VideoEnhanceEventCallbackApi.MapReply(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.getSubscribeCreditInfo" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  wrapped.add(0, api.getSubscribeCreditInfo());
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.getUserTotalCredit" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // No arguments are read; LongReply answers with the total once the host supplies
                // it.
                api.getUserTotalCredit(
                    new PigeonVideoEnhance.VideoEnhanceEventCallbackApi.LongReply(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.setICloudId" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The id at index 0 goes straight to the host, and success is answered with null
                // as the only element.
                String idArg = (String) args.get(0);
                try {
                  api.setICloudId(idArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.deleteICloudId" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String idArg = (String) args.get(0);
                try {
                  api.deleteICloudId(idArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.getICloudIds" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // StringListReply sends the host's list as the single result element.
                api.getICloudIds(
                    new PigeonVideoEnhance.VideoEnhanceEventCallbackApi.StringListReply(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.getUserAuthRawResponse" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Same flow as getSubscriptionId, but answered through StringResultReply.
                Boolean flagArg = (Boolean) ((ArrayList<Object>) message).get(0);
                api.getUserAuthRawResponse(
                    flagArg,
                    new PigeonVideoEnhance.VideoEnhanceEventCallbackApi.StringResultReply(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.saveVideoToGallery" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Both strings are read inline: index 0 the video path and index 1 the optional
                // name, which may be null.
                api.saveVideoToGallery(
                    (String) args.get(0),
                    (String) args.get(1),
                    new PigeonVideoEnhance.VideoEnhanceEventCallbackApi.StringOptionalReply(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.openHistoryPage" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // source may be null and is passed through as it is.
                String sourceArg = (String) ((ArrayList<Object>) message).get(0);
                try {
                  api.openHistoryPage(sourceArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.logFirebaseEvent" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String nameArg = (String) args.get(0);
                Map<String, Object> parametersArg = (Map<String, Object>) args.get(1);
                try {
                  api.logFirebaseEvent(nameArg, parametersArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.logHttpRequest" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String urlArg = (String) args.get(0);
                // Indices 1 to 3 are cast to Long, so the decoded values there must already be
                // Long objects.
                Long codeArg = (Long) args.get(1);
                Long startArg = (Long) args.get(2);
                Long endArg = (Long) args.get(3);
                String messageArg = (String) args.get(4);
                try {
                  api.logHttpRequest(urlArg, codeArg, startArg, endArg, messageArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.refreshUserTotalCredit" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // force at index 0 is a Boolean; the reply carries null once the host method
                // returns.
                Boolean forceArg = (Boolean) ((ArrayList<Object>) message).get(0);
                try {
                  api.refreshUserTotalCredit(forceArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.performShareAction" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String imagePathArg = (String) args.get(0);
                String watermarkPathArg = (String) args.get(1);
                try {
                  api.performShareAction(imagePathArg, watermarkPathArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.getCurrentPlan" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // StringPlainReply implements ResultCallback, whose onSuccess takes a non-null
                // value, so the plan string is expected to be present.
                api.getCurrentPlan(
                    new PigeonVideoEnhance.VideoEnhanceEventCallbackApi.StringPlainReply(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.handleRotate" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The image travels as a byte array at index 0, and ByteArrayReply returns the
                // result bytes the same way.
                byte[] imageArg = (byte[]) ((ArrayList<Object>) message).get(0);
                api.handleRotate(
                    imageArg,
                    new PigeonVideoEnhance.VideoEnhanceEventCallbackApi.ByteArrayReply(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.isNeedShowSignInBanner" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The boxed Boolean from the host is sent as the sole element.
                  wrapped.add(0, api.isNeedShowSignInBanner());
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.openSignInPage" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // BooleanReply answers when the host calls onSuccess or onError on it.
                api.openSignInPage(
                    new PigeonVideoEnhance.VideoEnhanceEventCallbackApi.BooleanReply(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.logFirebaseNonFatal" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String nameArg = (String) args.get(0);
                Map<String, Object> parametersArg = (Map<String, Object>) args.get(1);
                try {
                  api.logFirebaseNonFatal(nameArg, parametersArg);
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.isPlusProSubscription" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  wrapped.add(0, api.isPlusProSubscription());
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.openCreditTutorialPage" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // OnBackReply implements VoidCallback, so completion answers with [null] and this
                // call has no way to send an error.
                api.openCreditTutorialPage(
                    new PigeonVideoEnhance.VideoEnhanceEventCallbackApi.OnBackReply(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.openVideoEnhance" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.openVideoEnhance();
                  wrapped.add(0, null);
                }
                 catch (Throwable exception) {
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.getUnseenOrderIds" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // A null from the host is sent as [null], which still has the one-element
                  // success shape.
                  wrapped.add(0, api.getUnseenOrderIds());
                }
                 catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }

        /**
         * Adapts ResultCallback<Boolean> to a channel reply: it keeps the empty envelope list
         * created by the handler and fills it when the host reports back.
         */
        public static class BooleanReply implements PigeonVideoEnhance.ResultCallback<Boolean> {
          /**
           * Shared with the handler that created it; onSuccess inserts at index 0 and replies, so
           * the host should call one callback method once, since a second onSuccess adds another
           * element and sends a second reply.
           */
          public final ArrayList list;
          public final BasicMessageChannel.Reply reply;

          public BooleanReply(ArrayList list, BasicMessageChannel.Reply reply) {
            this.list = list;
            this.reply = reply;
          }
          @Override
          public void onError(Throwable error) {
            // An error ignores the shared list and sends a new three-element list from wrapError
            // instead.
            ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
            reply.reply(wrappedError);
          }
          @Override
          public void onSuccess(Boolean result) {
            // Inserting into the empty list gives the one-element success envelope, for example
            // [true].
            list.add(0, result);
            reply.reply(list);
          }
        }

        /**
         * Same flow as BooleanReply with a byte array result, used by handleRotate.
         */
        public static class ByteArrayReply implements PigeonVideoEnhance.ResultCallback<byte[]> {
          public final ArrayList list;
          public final BasicMessageChannel.Reply reply;

          public ByteArrayReply(ArrayList list, BasicMessageChannel.Reply reply) {
            this.list = list;
            this.reply = reply;
          }
          @Override
          public void onError(Throwable error) {
            ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
            reply.reply(wrappedError);
          }
          @Override
          public void onSuccess(byte[] result) {
            list.add(0, result);
            reply.reply(list);
          }
        }

        /**
         * Same flow with a Long result, used by getUserTotalCredit.
         */
        public static class LongReply implements PigeonVideoEnhance.ResultCallback<Long> {
          public final ArrayList list;
          public final BasicMessageChannel.Reply reply;

          public LongReply(ArrayList list, BasicMessageChannel.Reply reply) {
            this.list = list;
            this.reply = reply;
          }
          @Override
          public void onError(Throwable error) {
            ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
            reply.reply(wrappedError);
          }
          @Override
          public void onSuccess(Long result) {
            list.add(0, result);
            reply.reply(list);
          }
        }

        /**
         * Same flow with a map result, used by getCreditConsumeRule.
         */
        public static class MapReply implements PigeonVideoEnhance.ResultCallback<Map<String, Object>> {
          public final ArrayList list;
          public final BasicMessageChannel.Reply reply;

          public MapReply(ArrayList list, BasicMessageChannel.Reply reply) {
            this.list = list;
            this.reply = reply;
          }
          @Override
          public void onError(Throwable error) {
            ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
            reply.reply(wrappedError);
          }
          @Override
          public void onSuccess(Map<String, Object> result) {
            list.add(0, result);
            reply.reply(list);
          }
        }

        /**
         * VoidCallback adapter used by openCreditTutorialPage; onComplete replies with [null] and
         * there is no error method.
         */
        public static class OnBackReply implements PigeonVideoEnhance.VoidCallback {
          public final ArrayList list;
          public final BasicMessageChannel.Reply reply;

          public OnBackReply(ArrayList list, BasicMessageChannel.Reply reply) {
            this.list = list;
            this.reply = reply;
          }
          @Override
          public void onComplete() {
            list.add(0, null);
            reply.reply(list);
          }
        }

        /**
         * Adapter for getICloudIds; the whole list is inserted as one element, so two ids reply as
         * [[id1, id2]], not as the ids spread across the envelope.
         */
        public static class StringListReply implements PigeonVideoEnhance.ResultCallback<List<String>> {
          public final ArrayList list;
          public final BasicMessageChannel.Reply reply;

          public StringListReply(ArrayList list, BasicMessageChannel.Reply reply) {
            this.list = list;
            this.reply = reply;
          }
          @Override
          public void onError(Throwable error) {
            ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
            reply.reply(wrappedError);
          }
          @Override
          public void onSuccess(List<String> result) {
            list.add(0, result);
            reply.reply(list);
          }
        }

        /**
         * StringOptionalReply, StringReply and StringResultReply share the same body and all
         * implement NullableResultCallback<String>; this one serves saveVideoToGallery.
         */
        public static class StringOptionalReply implements PigeonVideoEnhance.NullableResultCallback<String> {
          public final ArrayList list;
          public final BasicMessageChannel.Reply reply;

          public StringOptionalReply(ArrayList list, BasicMessageChannel.Reply reply) {
            this.list = list;
            this.reply = reply;
          }
          @Override
          public void onError(Throwable error) {
            ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
            reply.reply(wrappedError);
          }
          @Override
          public void onSuccess(String result) {
            // A null result becomes [null], which keeps the one-element success shape.
            list.add(0, result);
            reply.reply(list);
          }
        }

        /**
         * Unlike the other string adapters this one implements ResultCallback, whose onSuccess is
         * marked non-null; it serves getCurrentPlan.
         */
        public static class StringPlainReply implements PigeonVideoEnhance.ResultCallback<String> {
          public final ArrayList list;
          public final BasicMessageChannel.Reply reply;

          public StringPlainReply(ArrayList list, BasicMessageChannel.Reply reply) {
            this.list = list;
            this.reply = reply;
          }
          @Override
          public void onError(Throwable error) {
            ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
            reply.reply(wrappedError);
          }
          @Override
          public void onSuccess(String result) {
            list.add(0, result);
            reply.reply(list);
          }
        }

        /**
         * Serves getSubscriptionId.
         */
        public static class StringReply implements PigeonVideoEnhance.NullableResultCallback<String> {
          public final ArrayList list;
          public final BasicMessageChannel.Reply reply;

          public StringReply(ArrayList list, BasicMessageChannel.Reply reply) {
            this.list = list;
            this.reply = reply;
          }
          @Override
          public void onError(Throwable error) {
            ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
            reply.reply(wrappedError);
          }
          @Override
          public void onSuccess(String result) {
            list.add(0, result);
            reply.reply(list);
          }
        }

        /**
         * Serves getUserAuthRawResponse.
         */
        public static class StringResultReply implements PigeonVideoEnhance.NullableResultCallback<String> {
          public final ArrayList list;
          public final BasicMessageChannel.Reply reply;

          public StringResultReply(ArrayList list, BasicMessageChannel.Reply reply) {
            this.list = list;
            this.reply = reply;
          }
          @Override
          public void onError(Throwable error) {
            ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
            reply.reply(wrappedError);
          }
          @Override
          public void onSuccess(String result) {
            list.add(0, result);
            reply.reply(list);
          }
        }
  }
  /**
   * Callback for a non-null result; the implementer answers the pending message by calling
   * onSuccess or onError.
   */
  @SuppressWarnings("UnknownNullness")
  public interface ResultCallback<T> {
    void onSuccess(@NonNull T result);
    void onError(@NonNull Throwable error);
  }
  /**
   * Completion-only callback, with no result and no error path.
   */
  @SuppressWarnings("UnknownNullness")
  public interface VoidCallback {
    void onComplete();
  }
  /**
   * Same contract as ResultCallback, except that the success value may be null.
   */
  @SuppressWarnings("UnknownNullness")
  public interface NullableResultCallback<T> {
    void onSuccess(@Nullable T result);
    void onError(@NonNull Throwable error);
  }

  /**
   * CLASS retention keeps the annotation in class files but not at runtime, and it is allowed only
   * on methods; it marks builder setters whose returned builder may be dropped.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}
}
