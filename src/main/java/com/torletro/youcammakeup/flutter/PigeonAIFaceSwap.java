/*
 * Connects calls that arrive on named BasicMessageChannels to an Android implementation of
 * AIFaceSwapEventCallbackApi. setUp registers one handler per interface method, and each handler
 * reads positional arguments from the incoming list, calls the method, and replies with a list
 * holding the result at index 0 or with the three entries from wrapError. Methods that take a
 * callback reply later through separate callback classes, which receive the handler's empty list
 * and reply object. InitConfig, HeadPose, Point2, FaceRegion and FaceDetection travel as flat
 * lists produced by toList and read by fromList, and AIFaceSwapMessageCodec prefixes each with a
 * one-byte type tag.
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
 * Serves only as a namespace: every member is static, a nested type or an interface, so nothing
 * here holds per-instance state.
 */
public class PigeonAIFaceSwap {
  /** 環境參數 */
  public static final class InitConfig {
    public @NonNull String apnsToken;

    public @NonNull String app;

    public @NonNull String umaId;

    public @NonNull String versionType;

    public @NonNull String product;

    public @NonNull String appVersion;

    public @NonNull String subscriptionId;

    public @NonNull String entrySource;

    /**
     * campaignId is the first of the nullable fields. equals compares the nullable fields through
     * Objects.equals, so two nulls count as equal.
     */
    public @Nullable String campaignId;

    public @NonNull String privacyUrl;
    public @NonNull String tosUrl;
    public @NonNull String apiUrl;
    public @NonNull String yceApiUrl;

    public @NonNull String photoSavePath;
    /**
     * fromList casts slot 14 straight to Long, so a value decoded as any other numeric type fails
     * there with ClassCastException.
     */
    public @NonNull Long maxImageSize;

    public @NonNull Boolean useBingSearch;
    public @NonNull Boolean isBeta;

    public @Nullable String accountId;
    public @Nullable String sessionId;
    public @NonNull String purchasePageABGroup;
    public @Nullable String promoCode;

    /**
     * Boxed and nullable, so null, false and true stay three distinct states through equals,
     * toList and fromList.
     */
    public @Nullable Boolean sandboxMode;

    public @Nullable String storeRegion;
    public @NonNull Boolean enableStoreKit2;
    public @NonNull Boolean useTestServer;

    public void setApnsToken(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"apnsToken\" is null.");
      }
      this.apnsToken = setterArg;
    }

    public void setApp(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"app\" is null.");
      }
      this.app = setterArg;
    }

    public void setUmaId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"umaId\" is null.");
      }
      this.umaId = setterArg;
    }

    public void setVersionType(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"versionType\" is null.");
      }
      this.versionType = setterArg;
    }

    public void setProduct(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"product\" is null.");
      }
      this.product = setterArg;
    }

    public void setAppVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appVersion\" is null.");
      }
      this.appVersion = setterArg;
    }

    public void setSubscriptionId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"subscriptionId\" is null.");
      }
      this.subscriptionId = setterArg;
    }

    public void setEntrySource(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"entrySource\" is null.");
      }
      this.entrySource = setterArg;
    }

    /**
     * Nullable setters skip the check and store null as given.
     */
    public void setCampaignId(@Nullable String setterArg) {
      this.campaignId = setterArg;
    }

    public void setPrivacyUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"privacyUrl\" is null.");
      }
      this.privacyUrl = setterArg;
    }

    public void setTosUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"tosUrl\" is null.");
      }
      this.tosUrl = setterArg;
    }

    public void setApiUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"apiUrl\" is null.");
      }
      this.apiUrl = setterArg;
    }

    public void setYceApiUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"yceApiUrl\" is null.");
      }
      this.yceApiUrl = setterArg;
    }

    public void setPhotoSavePath(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"photoSavePath\" is null.");
      }
      this.photoSavePath = setterArg;
    }

    public void setMaxImageSize(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"maxImageSize\" is null.");
      }
      this.maxImageSize = setterArg;
    }

    public void setUseBingSearch(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"useBingSearch\" is null.");
      }
      this.useBingSearch = setterArg;
    }

    public void setIsBeta(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isBeta\" is null.");
      }
      this.isBeta = setterArg;
    }

    public void setAccountId(@Nullable String setterArg) {
      this.accountId = setterArg;
    }

    public void setSessionId(@Nullable String setterArg) {
      this.sessionId = setterArg;
    }

    public void setPurchasePageABGroup(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"purchasePageABGroup\" is null.");
      }
      this.purchasePageABGroup = setterArg;
    }

    public void setPromoCode(@Nullable String setterArg) {
      this.promoCode = setterArg;
    }

    public void setSandboxMode(@Nullable Boolean setterArg) {
      this.sandboxMode = setterArg;
    }

    public void setStoreRegion(@Nullable String setterArg) {
      this.storeRegion = setterArg;
    }

    public void setEnableStoreKit2(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"enableStoreKit2\" is null.");
      }
      this.enableStoreKit2 = setterArg;
    }

    public void setUseTestServer(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"useTestServer\" is null.");
      }
      this.useTestServer = setterArg;
    }

    /**
     * Compares all 25 fields. Required fields are called with .equals on this instance, so they
     * must be set here, while the other object's fields may be null and simply compare unequal.
     * Nullable fields use Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      // instanceof is false for null, so equals(null) returns false without reading any field.
      if (!(o instanceof InitConfig)) {
        return false;
      }
      InitConfig that = (InitConfig) o;
      return apnsToken.equals(that.apnsToken) && app.equals(that.app) && umaId.equals(that.umaId) && versionType.equals(that.versionType) && product.equals(that.product) && appVersion.equals(that.appVersion) && subscriptionId.equals(that.subscriptionId) && entrySource.equals(that.entrySource) && Objects.equals(campaignId, that.campaignId) && privacyUrl.equals(that.privacyUrl) && tosUrl.equals(that.tosUrl) && apiUrl.equals(that.apiUrl) && yceApiUrl.equals(that.yceApiUrl) && photoSavePath.equals(that.photoSavePath) && maxImageSize.equals(that.maxImageSize) && useBingSearch.equals(that.useBingSearch) && isBeta.equals(that.isBeta) && Objects.equals(accountId, that.accountId) && Objects.equals(sessionId, that.sessionId) && purchasePageABGroup.equals(that.purchasePageABGroup) && Objects.equals(promoCode, that.promoCode) && Objects.equals(sandboxMode, that.sandboxMode) && Objects.equals(storeRegion, that.storeRegion) && enableStoreKit2.equals(that.enableStoreKit2) && useTestServer.equals(that.useTestServer);
    }

    /**
     * Hashes the same 25 fields as equals, so equal configs give equal hashes; Objects.hash
     * accepts the nullable values.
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
        campaignId,
        privacyUrl,
        tosUrl,
        apiUrl,
        yceApiUrl,
        photoSavePath,
        maxImageSize,
        useBingSearch,
        isBeta,
        accountId,
        sessionId,
        purchasePageABGroup,
        promoCode,
        sandboxMode,
        storeRegion,
        enableStoreKit2,
        useTestServer);
    }

    public static final class Builder {
      public @Nullable String apnsToken;
      /**
       * Builder setters return this so calls can be chained, and the annotation marks the returned
       * Builder as safe to ignore.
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
      public @Nullable String campaignId;
      @CanIgnoreReturnValue
      public @NonNull Builder setCampaignId(@Nullable String setterArg) {
        this.campaignId = setterArg;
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
      public @Nullable Boolean useBingSearch;
      @CanIgnoreReturnValue
      public @NonNull Builder setUseBingSearch(@NonNull Boolean setterArg) {
        this.useBingSearch = setterArg;
        return this;
      }
      public @Nullable Boolean isBeta;
      @CanIgnoreReturnValue
      public @NonNull Builder setIsBeta(@NonNull Boolean setterArg) {
        this.isBeta = setterArg;
        return this;
      }
      public @Nullable String accountId;
      @CanIgnoreReturnValue
      public @NonNull Builder setAccountId(@Nullable String setterArg) {
        this.accountId = setterArg;
        return this;
      }
      /**
       * sessionId has no fluent setter here. The field is public and build copies it, so assign it
       * directly when it is needed.
       */
      public @Nullable String sessionId;
      public @Nullable String purchasePageABGroup;
      @CanIgnoreReturnValue
      public @NonNull Builder setPurchasePageABGroup(@NonNull String setterArg) {
        this.purchasePageABGroup = setterArg;
        return this;
      }
      /**
       * promoCode likewise has no fluent setter. build copies this public field, and it may stay
       * null.
       */
      public @Nullable String promoCode;
      public @Nullable Boolean sandboxMode;
      @CanIgnoreReturnValue
      public @NonNull Builder setSandboxMode(@Nullable Boolean setterArg) {
        this.sandboxMode = setterArg;
        return this;
      }
      public @Nullable String storeRegion;
      @CanIgnoreReturnValue
      public @NonNull Builder setStoreRegion(@Nullable String setterArg) {
        this.storeRegion = setterArg;
        return this;
      }
      public @Nullable Boolean enableStoreKit2;
      @CanIgnoreReturnValue
      public @NonNull Builder setEnableStoreKit2(@NonNull Boolean setterArg) {
        this.enableStoreKit2 = setterArg;
        return this;
      }
      public @Nullable Boolean useTestServer;
      @CanIgnoreReturnValue
      public @NonNull Builder setUseTestServer(@NonNull Boolean setterArg) {
        this.useTestServer = setterArg;
        return this;
      }
      /**
       * Copies each field through the setters of InitConfig, in toList order. The first missing
       * required value throws IllegalStateException naming that field; for example, a Builder with
       * only app set fails on apnsToken, which is checked first.
       */
      public @NonNull InitConfig build() {
        InitConfig pigeonReturn = new InitConfig();
        pigeonReturn.setApnsToken(apnsToken);
        pigeonReturn.setApp(app);
        pigeonReturn.setUmaId(umaId);
        pigeonReturn.setVersionType(versionType);
        pigeonReturn.setProduct(product);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setSubscriptionId(subscriptionId);
        pigeonReturn.setEntrySource(entrySource);
        pigeonReturn.setCampaignId(campaignId);
        pigeonReturn.setPrivacyUrl(privacyUrl);
        pigeonReturn.setTosUrl(tosUrl);
        pigeonReturn.setApiUrl(apiUrl);
        pigeonReturn.setYceApiUrl(yceApiUrl);
        pigeonReturn.setPhotoSavePath(photoSavePath);
        pigeonReturn.setMaxImageSize(maxImageSize);
        pigeonReturn.setUseBingSearch(useBingSearch);
        pigeonReturn.setIsBeta(isBeta);
        pigeonReturn.setAccountId(accountId);
        pigeonReturn.setSessionId(sessionId);
        pigeonReturn.setPurchasePageABGroup(purchasePageABGroup);
        pigeonReturn.setPromoCode(promoCode);
        pigeonReturn.setSandboxMode(sandboxMode);
        pigeonReturn.setStoreRegion(storeRegion);
        pigeonReturn.setEnableStoreKit2(enableStoreKit2);
        pigeonReturn.setUseTestServer(useTestServer);
        return pigeonReturn;
      }
    }
    /**
     * Flattens the config into 25 positional slots in declaration order. Each field's index is the
     * wire layout and fromList reads the same indices, so adding or reordering a field must change
     * both methods together.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(25);
      toListResult.add(apnsToken);
      toListResult.add(app);
      toListResult.add(umaId);
      toListResult.add(versionType);
      toListResult.add(product);
      toListResult.add(appVersion);
      toListResult.add(subscriptionId);
      toListResult.add(entrySource);
      toListResult.add(campaignId);
      toListResult.add(privacyUrl);
      toListResult.add(tosUrl);
      toListResult.add(apiUrl);
      toListResult.add(yceApiUrl);
      toListResult.add(photoSavePath);
      toListResult.add(maxImageSize);
      toListResult.add(useBingSearch);
      toListResult.add(isBeta);
      toListResult.add(accountId);
      toListResult.add(sessionId);
      toListResult.add(purchasePageABGroup);
      toListResult.add(promoCode);
      toListResult.add(sandboxMode);
      toListResult.add(storeRegion);
      toListResult.add(enableStoreKit2);
      toListResult.add(useTestServer);
      return toListResult;
    }

    /**
     * Rebuilds a config from the list written by toList, casting each slot and passing it through
     * the checking setter. A list shorter than 25 throws IndexOutOfBoundsException, a slot of the
     * wrong type throws ClassCastException, and a null required slot throws IllegalStateException.
     */
    public static @NonNull InitConfig fromList(@NonNull ArrayList<Object> list) {
      InitConfig pigeonResult = new InitConfig();
      Object apnsToken = list.get(0);
      pigeonResult.setApnsToken((String)apnsToken);
      Object app = list.get(1);
      pigeonResult.setApp((String)app);
      Object umaId = list.get(2);
      pigeonResult.setUmaId((String)umaId);
      Object versionType = list.get(3);
      pigeonResult.setVersionType((String)versionType);
      Object product = list.get(4);
      pigeonResult.setProduct((String)product);
      Object appVersion = list.get(5);
      pigeonResult.setAppVersion((String)appVersion);
      Object subscriptionId = list.get(6);
      pigeonResult.setSubscriptionId((String)subscriptionId);
      Object entrySource = list.get(7);
      pigeonResult.setEntrySource((String)entrySource);
      Object campaignId = list.get(8);
      pigeonResult.setCampaignId((String)campaignId);
      Object privacyUrl = list.get(9);
      pigeonResult.setPrivacyUrl((String)privacyUrl);
      Object tosUrl = list.get(10);
      pigeonResult.setTosUrl((String)tosUrl);
      Object apiUrl = list.get(11);
      pigeonResult.setApiUrl((String)apiUrl);
      Object yceApiUrl = list.get(12);
      pigeonResult.setYceApiUrl((String)yceApiUrl);
      Object photoSavePath = list.get(13);
      pigeonResult.setPhotoSavePath((String)photoSavePath);
      Object maxImageSize = list.get(14);
      pigeonResult.setMaxImageSize((Long)maxImageSize);
      Object useBingSearch = list.get(15);
      pigeonResult.setUseBingSearch((Boolean)useBingSearch);
      Object isBeta = list.get(16);
      pigeonResult.setIsBeta((Boolean)isBeta);
      Object accountId = list.get(17);
      pigeonResult.setAccountId((String)accountId);
      Object sessionId = list.get(18);
      pigeonResult.setSessionId((String)sessionId);
      Object purchasePageABGroup = list.get(19);
      pigeonResult.setPurchasePageABGroup((String)purchasePageABGroup);
      Object promoCode = list.get(20);
      pigeonResult.setPromoCode((String)promoCode);
      Object sandboxMode = list.get(21);
      pigeonResult.setSandboxMode((Boolean)sandboxMode);
      Object storeRegion = list.get(22);
      pigeonResult.setStoreRegion((String)storeRegion);
      Object enableStoreKit2 = list.get(23);
      pigeonResult.setEnableStoreKit2((Boolean)enableStoreKit2);
      Object useTestServer = list.get(24);
      pigeonResult.setUseTestServer((Boolean)useTestServer);
      return pigeonResult;
    }
  }

  /** 頭部姿態 */
  public static final class HeadPose {
    /** 上下角度 */
    public @NonNull Double pitch;

    /** 左右角度 */
    public @NonNull Double yaw;

    /** 歪頭角度 */
    public @NonNull Double roll;

    /**
     * The three angle setters reject null but apply no range check, so any Double, including NaN
     * or an infinity, is stored as given.
     */
    public void setPitch(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"pitch\" is null.");
      }
      this.pitch = setterArg;
    }

    public void setYaw(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"yaw\" is null.");
      }
      this.yaw = setterArg;
    }

    public void setRoll(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"roll\" is null.");
      }
      this.roll = setterArg;
    }

    /**
     * Compares with Double.equals, which treats NaN as equal to NaN and 0.0 as unequal to -0.0,
     * unlike ==. HeadPose has no Builder, so instances come from these setters or from fromList.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof HeadPose)) {
        return false;
      }
      HeadPose that = (HeadPose) o;
      return pitch.equals(that.pitch) && yaw.equals(that.yaw) && roll.equals(that.roll);
    }

    /**
     * Stays consistent with equals because Objects.hash uses Double.hashCode on the same three
     * values.
     */
    @Override
    public int hashCode() {
      return Objects.hash(pitch, yaw, roll);
    }
    /**
     * The layout is [pitch, yaw, roll], and fromList reads indices 0, 1 and 2 in that order.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(3);
      toListResult.add(pitch);
      toListResult.add(yaw);
      toListResult.add(roll);
      return toListResult;
    }

    /**
     * Each slot must decode as a Double; an integer-typed value in any slot fails the cast with
     * ClassCastException.
     */
    public static @NonNull HeadPose fromList(@NonNull ArrayList<Object> list) {
      HeadPose pigeonResult = new HeadPose();
      Object pitch = list.get(0);
      pigeonResult.setPitch((Double)pitch);
      Object yaw = list.get(1);
      pigeonResult.setYaw((Double)yaw);
      Object roll = list.get(2);
      pigeonResult.setRoll((Double)roll);
      return pigeonResult;
    }
  }

  /**
   * A two-coordinate point used for FaceRegion landmarks and as the values of extraPoints. Both x
   * and y are required.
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
      if (!(o instanceof Point2)) {
        return false;
      }
      Point2 that = (Point2) o;
      // Follows the same Double.equals rules as HeadPose, so a point at (0.0, 1.0) is not equal to
      // one at (-0.0, 1.0).
      return x.equals(that.x) && y.equals(that.y);
    }

    @Override
    public int hashCode() {
      return Objects.hash(x, y);
    }

    /**
     * build copies x before y through the checking setters, so when both are unset the exception
     * names x.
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
      public @NonNull Point2 build() {
        Point2 pigeonReturn = new Point2();
        pigeonReturn.setX(x);
        pigeonReturn.setY(y);
        return pigeonReturn;
      }
    }
    /**
     * The layout is [x, y], and fromList reads index 0 as x and index 1 as y, throwing
     * IllegalStateException if either slot is null.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(x);
      toListResult.add(y);
      return toListResult;
    }

    public static @NonNull Point2 fromList(@NonNull ArrayList<Object> list) {
      Point2 pigeonResult = new Point2();
      Object x = list.get(0);
      pigeonResult.setX((Double)x);
      Object y = list.get(1);
      pigeonResult.setY((Double)y);
      return pigeonResult;
    }
  }

  /**
   * One detected face: a box given by left, top, width and height, plus a label, landmark points,
   * an optional head pose, named extra points and a mask flag. Every field except pose is
   * required.
   */
  public static final class FaceRegion {
    /** 左上角Ｘ座標 */
    public @NonNull Double left;

    public void setLeft(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"left\" is null.");
      }
      this.left = setterArg;
    }

    /** 左上角Ｙ座標 */
    public @NonNull Double top;

    public void setTop(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"top\" is null.");
      }
      this.top = setterArg;
    }

    /** 寬 */
    public @NonNull Double width;

    public void setWidth(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"width\" is null.");
      }
      this.width = setterArg;
    }

    /** 高 */
    public @NonNull Double height;

    public void setHeight(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"height\" is null.");
      }
      this.height = setterArg;
    }

    /** 臉部區域名稱 */
    public @NonNull String label;

    public void setLabel(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"label\" is null.");
      }
      this.label = setterArg;
    }

    /** 臉部特徵點 */
    public @NonNull List<Point2> landmarks;

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show up
     * in this object and in its equals and hashCode.
     */
    public void setLandmarks(@NonNull List<Point2> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"landmarks\" is null.");
      }
      this.landmarks = setterArg;
    }

    /** 頭部姿態 */
    public @Nullable HeadPose pose;

    /**
     * pose is the only optional field: this setter has no null check, and equals compares pose
     * with Objects.equals.
     */
    public void setPose(@Nullable HeadPose setterArg) {
      this.pose = setterArg;
    }

    /** 各部位特定點位對應字典 */
    public @NonNull Map<String, Point2> extraPoints;

    /**
     * Keeps the caller's map reference as given, in the same way as setLandmarks.
     */
    public void setExtraPoints(@NonNull Map<String, Point2> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"extraPoints\" is null.");
      }
      this.extraPoints = setterArg;
    }

    /** 是否戴口罩 */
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
      if (!(o instanceof FaceRegion)) {
        return false;
      }
      FaceRegion that = (FaceRegion) o;
      // landmarks is compared with List.equals, so the same points in another order make two
      // regions unequal. extraPoints is compared with Map.equals, where only the key-to-point
      // mappings count.
      return left.equals(that.left) && top.equals(that.top) && width.equals(that.width) && height.equals(that.height) && label.equals(that.label) && landmarks.equals(that.landmarks) && Objects.equals(pose, that.pose) && extraPoints.equals(that.extraPoints) && hasMask.equals(that.hasMask);
    }

    @Override
    public int hashCode() {
      return Objects.hash(left, top, width, height, label, landmarks, pose, extraPoints, hasMask);
    }

    /**
     * An unchecked collector like InitConfig.Builder; the required-field checks run only in build.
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
      public @Nullable List<Point2> landmarks;
      @CanIgnoreReturnValue
      public @NonNull Builder setLandmarks(@NonNull List<Point2> setterArg) {
        this.landmarks = setterArg;
        return this;
      }
      public @Nullable HeadPose pose;
      @CanIgnoreReturnValue
      public @NonNull Builder setPose(@Nullable HeadPose setterArg) {
        this.pose = setterArg;
        return this;
      }
      public @Nullable Map<String, Point2> extraPoints;
      @CanIgnoreReturnValue
      public @NonNull Builder setExtraPoints(@NonNull Map<String, Point2> setterArg) {
        this.extraPoints = setterArg;
        return this;
      }
      public @Nullable Boolean hasMask;
      @CanIgnoreReturnValue
      public @NonNull Builder setHasMask(@NonNull Boolean setterArg) {
        this.hasMask = setterArg;
        return this;
      }
      /**
       * Copies the fields in toList order, so an unset left is reported first, and an unset pose
       * passes through as null.
       */
      public @NonNull FaceRegion build() {
        FaceRegion pigeonReturn = new FaceRegion();
        pigeonReturn.setLeft(left);
        pigeonReturn.setTop(top);
        pigeonReturn.setWidth(width);
        pigeonReturn.setHeight(height);
        pigeonReturn.setLabel(label);
        pigeonReturn.setLandmarks(landmarks);
        pigeonReturn.setPose(pose);
        pigeonReturn.setExtraPoints(extraPoints);
        pigeonReturn.setHasMask(hasMask);
        return pigeonReturn;
      }
    }
    /**
     * Nine slots in declaration order. landmarks, pose and extraPoints are added as objects rather
     * than flattened, and fromList expects them back in that object form at indices 5, 6 and 7.
     */
    @NonNull
    public ArrayList<Object> toList() {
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
     * Reverses toList index by index. A short list, a slot of the wrong type or a null required
     * slot fails in the same way as in InitConfig.fromList.
     */
    public static @NonNull FaceRegion fromList(@NonNull ArrayList<Object> list) {
      FaceRegion pigeonResult = new FaceRegion();
      Object left = list.get(0);
      pigeonResult.setLeft((Double)left);
      Object top = list.get(1);
      pigeonResult.setTop((Double)top);
      Object width = list.get(2);
      pigeonResult.setWidth((Double)width);
      Object height = list.get(3);
      pigeonResult.setHeight((Double)height);
      Object label = list.get(4);
      pigeonResult.setLabel((String)label);
      Object landmarks = list.get(5);
      // The List and Map casts are unchecked, so element types are not verified here. A mistyped
      // element fails only later, when it is read as a Point2.
      pigeonResult.setLandmarks((List<Point2>)landmarks);
      Object pose = list.get(6);
      // Unlike the collection casts, the HeadPose cast is checked at runtime. A null slot passes
      // and leaves pose null.
      pigeonResult.setPose((HeadPose)pose);
      Object extraPoints = list.get(7);
      pigeonResult.setExtraPoints((Map<String, Point2>)extraPoints);
      Object hasMask = list.get(8);
      pigeonResult.setHasMask((Boolean)hasMask);
      return pigeonResult;
    }
  }

  /**
   * The detection result for one image: an optional id, URL and extras, plus the required list of
   * FaceRegion objects. Nothing requires that list to be non-empty.
   */
  public static final class FaceDetection {
    public @Nullable String imageId;

    public @Nullable String getImageId() {
      return imageId;
    }

    public void setImageId(@Nullable String setterArg) {
      this.imageId = setterArg;
    }

    public @Nullable String imageUrl;

    public @Nullable String getImageUrl() {
      return imageUrl;
    }

    public void setImageUrl(@Nullable String setterArg) {
      this.imageUrl = setterArg;
    }

    /**
     * Holds values of any type. equals uses Objects.equals here, so null extras and an empty map
     * are unequal.
     */
    public @Nullable Map<String, Object> extras;

    public void setExtras(@Nullable Map<String, Object> setterArg) {
      this.extras = setterArg;
    }

    public @NonNull List<FaceRegion> objects;

    public void setObjects(@NonNull List<FaceRegion> setterArg) {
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
      if (!(o instanceof FaceDetection)) {
        return false;
      }
      FaceDetection that = (FaceDetection) o;
      // objects is the only required member and is dereferenced directly; the other three members
      // are nullable and compared with Objects.equals.
      return Objects.equals(imageId, that.imageId) && Objects.equals(imageUrl, that.imageUrl) && Objects.equals(extras, that.extras) && objects.equals(that.objects);
    }

    @Override
    public int hashCode() {
      return Objects.hash(imageId, imageUrl, extras, objects);
    }

    public static final class Builder {
      public @Nullable String imageId;
      @CanIgnoreReturnValue
      public @NonNull Builder setImageId(@Nullable String setterArg) {
        this.imageId = setterArg;
        return this;
      }
      public @Nullable String imageUrl;
      @CanIgnoreReturnValue
      public @NonNull Builder setImageUrl(@Nullable String setterArg) {
        this.imageUrl = setterArg;
        return this;
      }
      /**
       * extras has no fluent setter. build still copies this public field, so assign it directly
       * when it is needed.
       */
      public @Nullable Map<String, Object> extras;
      public @Nullable List<FaceRegion> objects;
      @CanIgnoreReturnValue
      public @NonNull Builder setObjects(@NonNull List<FaceRegion> setterArg) {
        this.objects = setterArg;
        return this;
      }
      /**
       * Only an unset objects list makes build throw; the three nullable values pass through as
       * null.
       */
      public @NonNull FaceDetection build() {
        FaceDetection pigeonReturn = new FaceDetection();
        pigeonReturn.setImageId(imageId);
        pigeonReturn.setImageUrl(imageUrl);
        pigeonReturn.setExtras(extras);
        pigeonReturn.setObjects(objects);
        return pigeonReturn;
      }
    }
    /**
     * The layout is [imageId, imageUrl, extras, objects]. objects stays a list of FaceRegion
     * instances and is not flattened here.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(4);
      toListResult.add(imageId);
      toListResult.add(imageUrl);
      toListResult.add(extras);
      toListResult.add(objects);
      return toListResult;
    }

    /**
     * The casts for extras and objects are unchecked, so the element types inside them are not
     * verified at this point.
     */
    public static @NonNull FaceDetection fromList(@NonNull ArrayList<Object> list) {
      FaceDetection pigeonResult = new FaceDetection();
      Object imageId = list.get(0);
      pigeonResult.setImageId((String)imageId);
      Object imageUrl = list.get(1);
      pigeonResult.setImageUrl((String)imageUrl);
      Object extras = list.get(2);
      pigeonResult.setExtras((Map<String, Object>)extras);
      Object objects = list.get(3);
      pigeonResult.setObjects((List<FaceRegion>)objects);
      return pigeonResult;
    }
  }
  /**
   * Adds five types to StandardMessageCodec. Each is written as one tag byte followed by its
   * toList list, and the tag numbers in readValueOfType and writeValue must stay paired: 129 for
   * Point2, 130 for HeadPose, 131 for FaceRegion, 132 for FaceDetection and 133 for InitConfig.
   */
  public static class AIFaceSwapMessageCodec extends StandardMessageCodec {
    /**
     * The shared instance returned by getCodec and given to every channel that setUp creates.
     */
    public static final AIFaceSwapMessageCodec INSTANCE = new AIFaceSwapMessageCodec();

    /**
     * Called with the tag already read. For a known tag it reads the next value, which toList
     * wrote as a list, and rebuilds the object with fromList; any other tag goes to the
     * superclass.
     */
    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        // The casts are required because 129 to 133 exceed Byte.MAX_VALUE. For example, (byte)129
        // is -127, which is the value a signed byte parameter holds for that tag.
        case (byte)129:
          // readValue decodes the value that follows the tag, and the cast assumes it is the list
          // written by Point2.toList.
          return Point2.fromList((ArrayList<Object>) readValue(buffer));
        case (byte)130:
          return HeadPose.fromList((ArrayList<Object>) readValue(buffer));
        case (byte)131:
          return FaceRegion.fromList((ArrayList<Object>) readValue(buffer));
        case (byte)132:
          return FaceDetection.fromList((ArrayList<Object>) readValue(buffer));
        case (byte)133:
          return InitConfig.fromList((ArrayList<Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }
    /**
     * Tests the five types in order and writes the tag with stream.write, which keeps the low
     * eight bits, then calls writeValue again with the list form. That list matches none of the
     * five types, so it falls through to super.writeValue. For example, Point2 (1.0, 2.0) becomes
     * tag 129 followed by [1.0, 2.0].
     */
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof Point2) {
        stream.write(129);
        writeValue(stream, ((Point2) value).toList());
      } else 
      if (value instanceof HeadPose) {
        stream.write(130);
        writeValue(stream, ((HeadPose) value).toList());
      } else 
      if (value instanceof FaceRegion) {
        stream.write(131);
        writeValue(stream, ((FaceRegion) value).toList());
      } else 
      if (value instanceof FaceDetection) {
        stream.write(132);
        writeValue(stream, ((FaceDetection) value).toList());
      } else 
      if (value instanceof InitConfig) {
        stream.write(133);
        writeValue(stream, ((InitConfig) value).toList());
      } else 
      {
        // Any other value, including the lists produced above, is encoded by the superclass.
        super.writeValue(stream, value);
      }
    }
  }

  /** Handler of messages from Flutter. */
  public interface AIFaceSwapEventCallbackApi {

    /** The codec used by AIFaceSwapEventCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Every channel in setUp is created with this codec, so the five custom types can appear in
      // both arguments and replies.
      return AIFaceSwapMessageCodec.INSTANCE;
    }

    /**
     * Methods that return a value, or return void, are called directly by their handler and
     * answered at once. Methods that take a callback are answered only when the callback fires.
     */
    void onBack();

    /**
     * params arrives at slot 1 as a map and is handed over without a copy.
     */
    void logEvent(@NonNull String eventName, @NonNull Map<String, Object> params);

    void logFirebaseEvent(@NonNull String eventName, @NonNull Map<String, Object> params);

    /**
     * The five arguments are read from slots 0 to 4 in this order, and the three numbers must
     * decode as Long for the handler's casts to succeed.
     */
    void logHttpRequest(@NonNull String url, @NonNull Long startTime, @NonNull Long endTime, @NonNull Long errorType, @NonNull String traceId);

    /**
     * Replied as a one-element list holding the returned InitConfig; an exception thrown by the
     * implementation becomes the wrapError list.
     */
    @NonNull
    InitConfig getEnvParam();

    /** 旋轉圖片 */
    void handleRotate(@NonNull byte[] imageData, @NonNull ResultCallback<byte[]> callback);

    /** 臉部偵測 */
    void onFaceDetection(@NonNull FaceDetection faceDetection, @NonNull ResultCallback<FaceDetection> callback);

    /**
     * The handler returns without replying. The answer goes out when the implementation calls
     * onSuccess or onFailure on the TrialStatusCallback it receives.
     */
    void isAlreadyTrial(@NonNull ResultCallback<Boolean> callback);

    void openInfoButton();

    @NonNull
    Boolean canShowInfoButton();

    /**
     * Served on the channel whose name ends in sourceImage rather than getSourceImage. A null
     * return is still a success reply, [null].
     */
    @Nullable
    String getSourceImage();

    /**
     * Likewise served on the channel whose name ends in targetImage.
     */
    @Nullable
    String getTargetImage();

    @NonNull
    Boolean getPreventScreenShotStatus();

    void setScreenShot(@NonNull Boolean isOpen);

    /**
     * The caller gets a reply only when onSuccess is called, possibly with null, because
     * ValueCallback2 has no failure method.
     */
    void getSubscriptionLatestTransaction(@NonNull ValueCallback2<String> callback);

    /**
     * Follows the same reply rule, with isFamilyPlan read from slot 0 and the answer sent by
     * SubscriptionIdCallback.
     */
    void getSubscriptionId(@NonNull Boolean isFamilyPlan, @NonNull ValueCallback2<String> callback);

    void setSubscribe(@NonNull Boolean isFamilyPlan, @Nullable String token, @NonNull VoidCallback callback);

    void getCurrentPlan(@NonNull ResultCallback<String> callback);

    /**
     * planType is read from slot 0, and the map result is replied through PreviewLimitsCallback.
     */
    void getPreviewLimits(@NonNull String planType, @NonNull ResultCallback<Map<String, Long>> callback);

    /**
     * featureName and identifier are read from slots 0 and 1, the same layout used by
     * getExportCount, getExportLimit and addExportCount.
     */
    void getExportLimits(@NonNull String featureName, @NonNull String identifier, @NonNull ResultCallback<Map<String, Long>> callback);

    void getExportCount(@NonNull String featureName, @NonNull String identifier, @NonNull ResultCallback<Long> callback);

    void getExportLimit(@NonNull String featureName, @NonNull String identifier, @NonNull ResultCallback<Long> callback);

    /**
     * Void completion: success replies [null] through AddExportCountCallback, and failure replies
     * with the wrapError list.
     */
    void addExportCount(@NonNull String featureName, @NonNull String identifier, @NonNull VoidCallback callback);

    /**
     * saveType is slot 0 and saveType_result, a map, is slot 1. The call is answered synchronously
     * with [null] or with an error list.
     */
    void onSave(@NonNull String saveType, @NonNull Map<String, Object> saveType_result);

    /**
     * The String named base64 is the only argument, and the reply waits for
     * CustomSaveImageCallback.
     */
    void customSaveImage(@NonNull String base64, @NonNull VoidCallback callback);

    @NonNull
    Boolean isPlusProSubscription();

    /**
     * The parameter named url is a nullable map read from slot 0.
     */
    void goIapWebPage(@Nullable Map<String, Object> url);

    /** Sets up an instance of `AIFaceSwapEventCallbackApi` to handle messages from the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AIFaceSwapEventCallbackApi api) {
      // Delegates with an empty suffix, so the channel names end at the method name.
      setUp(binaryMessenger, "", api);
    }

    /**
     * Creates 27 channels, one per interface method, each named by a fixed prefix, the method name
     * and the suffix. With a non-null api each channel gets a handler. With null the same 27 names
     * get a null handler, so calling setUp again with null clears an earlier registration.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable AIFaceSwapEventCallbackApi api) {
      // An empty suffix stays empty, and any other suffix gains a leading dot. For example, "main"
      // produces names such as ...AIFaceSwapEventCallbackApi.onBack.main.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each block scopes its own channel variable so the next block can reuse the name. The
        // blocks share nothing except the messenger, the suffix and api.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.onBack" + messageChannelSuffix, getCodec());
        if (api != null) {
          // message is unused because onBack takes no arguments.
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              api.onBack();
              // Even a void method replies with a one-element list, so the caller can tell success
              // (one entry) from error (three entries) by the list.
              wrapped.add(0, null);
            }
            catch (Throwable exception) {
              // Any Throwable, Errors included, is caught and replaced by the three-element error
              // list.
              wrapped = wrapError(exception);
            }
            // Both the success path and the error path reach this single reply.
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.logEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // Arguments come as a positional list, with eventName at 0 and params at 1. These
            // reads sit outside the try, so only exceptions from the api call become an error
            // reply.
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventName = (String)args.get(0);
            Map<String, Object> params = (Map<String, Object>)args.get(1);
            try {
              api.logEvent(eventName, params);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.logFirebaseEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventName = (String)args.get(0);
            // Uses the same two-slot layout as logEvent.
            Map<String, Object> params = (Map<String, Object>)args.get(1);
            try {
              api.logFirebaseEvent(eventName, params);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.logHttpRequest" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String url = (String)args.get(0);
            Long startTime = (Long)args.get(1);
            Long endTime = (Long)args.get(2);
            Long errorType = (Long)args.get(3);
            // traceId is the last of five slots; startTime, endTime and errorType above are cast
            // to Long.
            String traceId = (String)args.get(4);
            try {
              api.logHttpRequest(url, startTime, endTime, errorType, traceId);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.getEnvParam" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              InitConfig output = api.getEnvParam();
              // The InitConfig object itself goes into slot 0 and is encoded by the channel's
              // codec.
              wrapped.add(0, output);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.handleRotate" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            byte[] imageData = (byte[])args.get(0);
            // wrapped is handed over empty. RotateImageCallback puts the result at index 0 on
            // success, or replies with a fresh error list on failure, so nothing is sent from
            // here.
            ResultCallback<byte[]> callback = new RotateImageCallback(wrapped, reply);
            api.handleRotate(imageData, callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.onFaceDetection" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // Slot 0 must already hold a FaceDetection, which readValueOfType builds from tag 132.
            FaceDetection faceDetection = (FaceDetection)args.get(0);
            ResultCallback<FaceDetection> callback = new FaceDetectionCallback(wrapped, reply);
            api.onFaceDetection(faceDetection, callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.isAlreadyTrial" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // isAlreadyTrial takes no arguments, so message is not read.
            ResultCallback<Boolean> callback = new TrialStatusCallback(wrapped, reply);
            api.isAlreadyTrial(callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.openInfoButton" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              api.openInfoButton();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.canShowInfoButton" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              // The Boolean result is replied as [result].
              Boolean output = api.canShowInfoButton();
              wrapped.add(0, output);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.sourceImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              // The channel named sourceImage calls getSourceImage, and a null string is replied
              // as [null].
              String output = api.getSourceImage();
              wrapped.add(0, output);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.targetImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              // The channel named targetImage calls getTargetImage.
              String output = api.getTargetImage();
              wrapped.add(0, output);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.getPreventScreenShotStatus" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              Boolean output = api.getPreventScreenShotStatus();
              wrapped.add(0, output);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.setScreenShot" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // isOpen is read from slot 0 before the try.
            Boolean isOpen = (Boolean)args.get(0);
            try {
              api.setScreenShot(isOpen);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.getSubscriptionLatestTransaction" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // This message stays unanswered until the implementation calls onSuccess, since
            // ValueCallback2 has no failure path.
            ValueCallback2<String> callback = new LatestTransactionCallback(wrapped, reply);
            api.getSubscriptionLatestTransaction(callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.getSubscriptionId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            Boolean isFamilyPlan = (Boolean)args.get(0);
            // Follows the same reply rule as getSubscriptionLatestTransaction, with isFamilyPlan
            // read from slot 0.
            ValueCallback2<String> callback = new SubscriptionIdCallback(wrapped, reply);
            api.getSubscriptionId(isFamilyPlan, callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.setSubscribe" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            Boolean isFamilyPlan = (Boolean)args.get(0);
            // token may be null, and isFamilyPlan is read from slot 0.
            String token = (String)args.get(1);
            VoidCallback callback = new SetSubscribeCallback(wrapped, reply);
            api.setSubscribe(isFamilyPlan, token, callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.getCurrentPlan" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // getCurrentPlan takes only the callback, so message is not read.
            ResultCallback<String> callback = new CurrentPlanCallback(wrapped, reply);
            api.getCurrentPlan(callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.getPreviewLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String planType = (String)args.get(0);
            // planType comes from slot 0, and the map reply is sent by PreviewLimitsCallback.
            ResultCallback<Map<String, Long>> callback = new PreviewLimitsCallback(wrapped, reply);
            api.getPreviewLimits(planType, callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.getExportLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String featureName = (String)args.get(0);
            String identifier = (String)args.get(1);
            // The four export channels share this featureName and identifier layout and differ
            // only in the callback type used for the reply.
            ResultCallback<Map<String, Long>> callback = new ExportLimitsCallback(wrapped, reply);
            api.getExportLimits(featureName, identifier, callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.getExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String featureName = (String)args.get(0);
            String identifier = (String)args.get(1);
            // The Long count is replied by ExportCountCallback.
            ResultCallback<Long> callback = new ExportCountCallback(wrapped, reply);
            api.getExportCount(featureName, identifier, callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.getExportLimit" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String featureName = (String)args.get(0);
            String identifier = (String)args.get(1);
            // The Long limit is replied by ExportLimitCallback.
            ResultCallback<Long> callback = new ExportLimitCallback(wrapped, reply);
            api.getExportLimit(featureName, identifier, callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.addExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String featureName = (String)args.get(0);
            String identifier = (String)args.get(1);
            // No value is returned; AddExportCountCallback replies [null] on success.
            VoidCallback callback = new AddExportCountCallback(wrapped, reply);
            api.addExportCount(featureName, identifier, callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.onSave" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String saveType = (String)args.get(0);
            // The map at slot 1 is passed on without conversion.
            Map<String, Object> saveType_result = (Map<String, Object>)args.get(1);
            try {
              api.onSave(saveType, saveType_result);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.customSaveImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String base64 = (String)args.get(0);
            // The reply is deferred to CustomSaveImageCallback.
            VoidCallback callback = new CustomSaveImageCallback(wrapped, reply);
            api.customSaveImage(base64, callback);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.isPlusProSubscription" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              // Answered synchronously with the Boolean result.
              Boolean output = api.isPlusProSubscription();
              wrapped.add(0, output);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi.goIapWebPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // Slot 0 may be null, matching the @Nullable parameter.
            Map<String, Object> url = (Map<String, Object>)args.get(0);
            try {
              api.goIapWebPage(url);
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
    }
  }

  /**
   * Completion callback; if error occurs onFailure(...) should be
   * called.
   */
  public interface VoidCallback {
    /**
     * Signals success for methods with no result; the callback classes reply [null].
     */
    void onSuccess();
    void onFailure(@NonNull Throwable error);
  }

  /**
   * Callback with a value object as argument; if error occurs onFailure(...) should be
   * called.
   */
  public interface ResultCallback<T> {
    /**
     * onSuccess delivers the value, while onFailure makes the reply the wrapError list.
     */
    void onSuccess(@NonNull T result);
    void onFailure(@NonNull Throwable error);
  }

  /** Callback with a nullable value object as argument and no error path. */
  public interface ValueCallback2<T> {
    /**
     * Only a success path exists, so a reply is sent only through onSuccess.
     */
    void onSuccess(@Nullable T result);
  }
  /**
   * Lets an implementation choose the code, message and details that wrapError sends, instead of
   * the generic exception mapping. It declares no constructor, so the message comes from
   * getMessage on whatever instance is thrown, and code and details are set through the public
   * fields.
   */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public String code;

    /** The error details. */
    public Object details;
  }

  /**
   * Builds the three-element error reply. A FlutterError gives [code, getMessage(), details], and
   * anything else gives [toString(), simple class name, cause plus stack trace]. For example, new
   * IllegalStateException("x") gives ["java.lang.IllegalStateException: x",
   * "IllegalStateException", "Cause: null, Stacktrace: ..."].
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
      // getCause() is concatenated into the text, so a missing cause appears as "null", and
      // Log.getStackTraceString renders the full trace.
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /** Marks a method whose return value may be ignored. */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}
}
