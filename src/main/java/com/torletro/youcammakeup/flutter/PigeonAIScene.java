/*
 * Defines the message classes, codec and channel handlers through which a remote caller invokes an
 * AISceneEventCallbackApi implementation. Each data class flattens itself to an ArrayList in a
 * fixed field order with toList, and fromList rebuilds it from the same positions.
 * AISceneMessageCodec writes a one-byte tag before that list so readValueOfType knows which
 * fromList to call. setUpWithSuffix registers one channel per interface method; the handler
 * unpacks positional arguments, calls the api, and replies with a one-element result list or with
 * wrapError's three-element list. Handlers for methods that take a callback send nothing
 * themselves and pass the reply to a callback object.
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

public class PigeonAIScene {
  /**
   * Marks builder setters whose returned builder callers may ignore. CLASS retention records the
   * mark in class files but hides it from runtime reflection.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class Point2 {
    /**
     * Required coordinate: fromList and PointBuilder.build both store it through setX, which
     * refuses null.
     */
    public @NonNull Double x;

    /**
     * Throws IllegalStateException instead of storing null, so a missing value fails at decode or
     * build time. For example, fromList([null, 2.0]) throws here before index 1 is read.
     */
    public void setX(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"x\" is null.");
      }
      this.x = setterArg;
    }

    /**
     * Second required coordinate, stored through setY under the same null rule as x.
     */
    public @NonNull Double y;

    public void setY(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"y\" is null.");
      }
      this.y = setterArg;
    }

    /**
     * Holds x and y as nullable fields so they can be set in any order, or not at all. Nothing is
     * validated until build().
     */
    public static final class PointBuilder {
      public @Nullable Double x;

      @CanIgnoreReturnValue
      public @NonNull PointBuilder setX(@NonNull Double setterArg) {
        this.x = setterArg;
        return this;
      }

      /**
       * Stays nullable until build() copies it into a Point2 through the checking setY.
       */
      public @Nullable Double y;

      @CanIgnoreReturnValue
      public @NonNull PointBuilder setY(@NonNull Double setterArg) {
        this.y = setterArg;
        return this;
      }

      /**
       * Passes both values through the checking setters. A builder given only setX(1.0) therefore
       * throws IllegalStateException for field y here rather than yielding a half-filled point.
       */
      public @NonNull Point2 build() {
        Point2 pigeonReturn = new Point2();
        pigeonReturn.setX(x);
        pigeonReturn.setY(y);
        return pigeonReturn;
      }
    }

    /**
     * Checks identity first, then an exact class match, then the fields; a null or a HeadPose
     * argument returns false.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      Point2 that = (Point2) o;
      // Uses Double.equals rather than ==, so two NaN coordinates count as equal and 0.0 differs
      // from -0.0.
      return x.equals(that.x) && y.equals(that.y);
    }

    @Override
    public int hashCode() {
      // Hashes the same two fields that equals compares, so equal points land in the same hash
      // bucket.
      return Objects.hash(x, y);
    }

    /**
     * The list order is the wire format: index 0 is x, index 1 is y, and fromList must read the
     * same positions. For example, the point (1.5, 2.0) becomes [1.5, 2.0].
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(2);
      toListResult.add(x);
      toListResult.add(y);
      return toListResult;
    }

    /**
     * Reads by position and casts to Double. A list shorter than two throws
     * IndexOutOfBoundsException, and a non-Double element such as an Integer throws
     * ClassCastException.
     */
    public static @NonNull Point2 fromList(@NonNull ArrayList<Object> list) {
      Point2 pigeonResult = new Point2();
      Object x = list.get(0);
      pigeonResult.setX((Double) x);
      Object y = list.get(1);
      pigeonResult.setY((Double) y);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class HeadPose {
    /**
     * pitch, yaw and roll are all required and stored as sent, with no range check or unit
     * conversion anywhere in this class.
     */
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
      // All three angles must match through Double.equals; the getClass check above keeps a Point2
      // or any other type from comparing equal.
      return pitch.equals(that.pitch) && yaw.equals(that.yaw) && roll.equals(that.roll);
    }

    @Override
    public int hashCode() {
      // Objects.hash over pitch, yaw and roll in that order, the same fields that equals compares.
      return Objects.hash(pitch, yaw, roll);
    }

    /**
     * Wire order is pitch, yaw, roll at indices 0, 1 and 2, and fromList reads the same positions.
     * Reordering only one of the two methods would swap angles without any error.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(3);
      toListResult.add(pitch);
      toListResult.add(yaw);
      toListResult.add(roll);
      return toListResult;
    }

    /**
     * Each element goes through its checking setter, so a null at any index throws
     * IllegalStateException naming that angle.
     */
    public static @NonNull HeadPose fromList(@NonNull ArrayList<Object> list) {
      HeadPose pigeonResult = new HeadPose();
      Object pitch = list.get(0);
      pigeonResult.setPitch((Double) pitch);
      Object yaw = list.get(1);
      pigeonResult.setYaw((Double) yaw);
      Object roll = list.get(2);
      pigeonResult.setRoll((Double) roll);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class FaceDetectionResult {
    /**
     * left, top, width and height are required and stored as sent. Nothing in this class checks
     * that they are non-negative or inside any image.
     */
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

    /**
     * Required text; an empty string passes the null check.
     */
    public @NonNull String label;

    public void setLabel(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"label\" is null.");
      }
      this.label = setterArg;
    }

    /**
     * Required list. The setter keeps the caller's reference rather than a copy, so later edits to
     * that list show through this object.
     */
    public @NonNull List<Point2> landmarks;

    public void setLandmarks(@NonNull List<Point2> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"landmarks\" is null.");
      }
      this.landmarks = setterArg;
    }

    /**
     * The only optional field in this class: its setter accepts null, equals compares it with
     * Objects.equals, and toList may place null at index 6.
     */
    public @Nullable HeadPose pose;

    public void setPose(@Nullable HeadPose setterArg) {
      this.pose = setterArg;
    }

    /**
     * Required map; as with landmarks, the caller's map reference is stored as is.
     */
    public @NonNull Map<String, Point2> extraPoints;

    public void setExtraPoints(@NonNull Map<String, Point2> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"extraPoints\" is null.");
      }
      this.extraPoints = setterArg;
    }

    public @NonNull Boolean hasMask;

    /**
     * Required Boolean at index 8; a null here fails the same way as a missing number.
     */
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
      FaceDetectionResult that = (FaceDetectionResult) o;
      // Compares all nine fields, using Objects.equals only for the nullable pose. List.equals
      // makes landmark order significant, while Map.equals ignores the entry order of extraPoints.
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
      // Hashes the same nine fields as equals, including a possibly null pose, which Objects.hash
      // accepts.
      return Objects.hash(left, top, width, height, label, landmarks, pose, extraPoints, hasMask);
    }

    /**
     * Layout: 0 left, 1 top, 2 width, 3 height, 4 label, 5 landmarks, 6 pose, 7 extraPoints, 8
     * hasMask. Nested Point2 and HeadPose objects are left unflattened here.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(9);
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
     * The casts to List<Point2> and Map<String, Point2> are unchecked, so their elements are only
     * verified when used. A null at any index except 6 makes the matching setter throw
     * IllegalStateException.
     */
    public static @NonNull FaceDetectionResult fromList(@NonNull ArrayList<Object> list) {
      FaceDetectionResult pigeonResult = new FaceDetectionResult();
      Object left = list.get(0);
      pigeonResult.setLeft((Double) left);
      Object top = list.get(1);
      pigeonResult.setTop((Double) top);
      Object width = list.get(2);
      pigeonResult.setWidth((Double) width);
      Object height = list.get(3);
      pigeonResult.setHeight((Double) height);
      Object label = list.get(4);
      pigeonResult.setLabel((String) label);
      Object landmarks = list.get(5);
      pigeonResult.setLandmarks((List<Point2>) landmarks);
      Object pose = list.get(6);
      pigeonResult.setPose((HeadPose) pose);
      Object extraPoints = list.get(7);
      pigeonResult.setExtraPoints((Map<String, Point2>) extraPoints);
      Object hasMask = list.get(8);
      pigeonResult.setHasMask((Boolean) hasMask);
      return pigeonResult;
    }

    /** Builder for {@link FaceDetectionResult}. */
    public static final class FaceDetectionResultBuilder {
      /**
       * Builder fields start as null and the chained setters store whatever they receive; required
       * fields are checked only in build().
       */
      public @Nullable Double left;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setLeft(@NonNull Double setterArg) {
        this.left = setterArg;
        return this;
      }

      public @Nullable Double top;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setTop(@NonNull Double setterArg) {
        this.top = setterArg;
        return this;
      }

      public @Nullable Double width;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setWidth(@NonNull Double setterArg) {
        this.width = setterArg;
        return this;
      }

      public @Nullable Double height;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setHeight(@NonNull Double setterArg) {
        this.height = setterArg;
        return this;
      }

      public @Nullable String label;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setLabel(@NonNull String setterArg) {
        this.label = setterArg;
        return this;
      }

      /**
       * The list reference is stored as given and handed to the built result unchanged by
       * setLandmarks.
       */
      public @Nullable List<Point2> landmarks;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setLandmarks(@NonNull List<Point2> setterArg) {
        this.landmarks = setterArg;
        return this;
      }

      public @Nullable HeadPose pose;

      /**
       * Unlike the other setters of this builder, this one is declared to take null, matching the
       * optional pose on the built object.
       */
      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setPose(@Nullable HeadPose setterArg) {
        this.pose = setterArg;
        return this;
      }

      public @Nullable Map<String, Point2> extraPoints;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setExtraPoints(
          @NonNull Map<String, Point2> setterArg) {
        this.extraPoints = setterArg;
        return this;
      }

      public @Nullable Boolean hasMask;

      @CanIgnoreReturnValue
      public @NonNull FaceDetectionResultBuilder setHasMask(@NonNull Boolean setterArg) {
        this.hasMask = setterArg;
        return this;
      }

      /**
       * Applies every field through the entity's checking setters in declaration order. The first
       * missing required field (left, then top, and so on) is the one named in the exception; pose
       * alone may stay null.
       */
      public @NonNull FaceDetectionResult build() {
        FaceDetectionResult pigeonReturn = new FaceDetectionResult();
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
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class DetectionResult {
    /**
     * title, subtitle and metadata are optional; each may be null here and at its index in toList.
     */
    public @Nullable String title;

    /**
     * Within this class, plain accessors exist only for title and subtitle; the other fields are
     * read directly.
     */
    public @Nullable String getTitle() {
      return title;
    }

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    public @Nullable String subtitle;

    public @Nullable String getSubtitle() {
      return subtitle;
    }

    public void setSubtitle(@Nullable String setterArg) {
      this.subtitle = setterArg;
    }

    public @Nullable Map<String, Object> metadata;

    /**
     * Optional free-form map holding whatever the codec decoded. When it is non-null, equals
     * compares it with Map.equals.
     */
    public void setMetadata(@Nullable Map<String, Object> setterArg) {
      this.metadata = setterArg;
    }

    /**
     * The only required field of this class. An empty list is allowed, but null makes setObjects,
     * and so fromList and build, throw IllegalStateException.
     */
    public @NonNull List<FaceDetectionResult> objects;

    public void setObjects(@NonNull List<FaceDetectionResult> setterArg) {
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
      DetectionResult that = (DetectionResult) o;
      // Objects.equals covers the three nullable fields, so two results with null titles and equal
      // object lists compare equal. objects itself uses List.equals, which depends on element
      // order.
      return Objects.equals(title, that.title)
          && Objects.equals(subtitle, that.subtitle)
          && Objects.equals(metadata, that.metadata)
          && objects.equals(that.objects);
    }

    @Override
    public int hashCode() {
      return Objects.hash(title, subtitle, metadata, objects);
    }

    /**
     * Layout: 0 title, 1 subtitle, 2 metadata, 3 objects. Each FaceDetectionResult stays an object
     * inside the objects list rather than being flattened here.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(4);
      toListResult.add(title);
      toListResult.add(subtitle);
      toListResult.add(metadata);
      toListResult.add(objects);
      return toListResult;
    }

    /**
     * Indices 0 to 2 may hold null and are stored as is. Index 3 must be a non-null list, and its
     * elements are cast without checking.
     */
    public static @NonNull DetectionResult fromList(@NonNull ArrayList<Object> list) {
      DetectionResult pigeonResult = new DetectionResult();
      Object title = list.get(0);
      pigeonResult.setTitle((String) title);
      Object subtitle = list.get(1);
      pigeonResult.setSubtitle((String) subtitle);
      Object metadata = list.get(2);
      pigeonResult.setMetadata((Map<String, Object>) metadata);
      Object objects = list.get(3);
      pigeonResult.setObjects((List<FaceDetectionResult>) objects);
      return pigeonResult;
    }

    /** Builder for {@link DetectionResult}. */
    public static final class DetectionResultBuilder {
      public @Nullable String title;

      @CanIgnoreReturnValue
      public @NonNull DetectionResultBuilder setTitle(@Nullable String setterArg) {
        this.title = setterArg;
        return this;
      }

      public @Nullable String subtitle;

      @CanIgnoreReturnValue
      public @NonNull DetectionResultBuilder setSubtitle(@Nullable String setterArg) {
        this.subtitle = setterArg;
        return this;
      }

      public @Nullable Map<String, Object> metadata;

      public @Nullable List<FaceDetectionResult> objects;

      @CanIgnoreReturnValue
      public @NonNull DetectionResultBuilder setObjects(@NonNull List<FaceDetectionResult> setterArg) {
        this.objects = setterArg;
        return this;
      }

      /**
       * Only objects is validated; the three optional fields pass through unchanged, null or not.
       */
      public @NonNull DetectionResult build() {
        DetectionResult pigeonReturn = new DetectionResult();
        pigeonReturn.setTitle(title);
        pigeonReturn.setSubtitle(subtitle);
        pigeonReturn.setMetadata(metadata);
        pigeonReturn.setObjects(objects);
        return pigeonReturn;
      }
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class SceneConfig {
    /**
     * Required like most fields here. Only extraInfo, referrer, promoCode, campaignId,
     * useNewPaywall and trialVariant may be null, and the non-String fields are maxImageSize (a
     * Long) and five Booleans.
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

    /**
     * Optional: the setter stores null without complaint, and equals uses Objects.equals for it.
     */
    public @Nullable String extraInfo;

    public void setExtraInfo(@Nullable String setterArg) {
      this.extraInfo = setterArg;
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

    /**
     * apiUrl and yceApiUrl are required strings stored as given; nothing here validates their
     * format.
     */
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

    /**
     * Required path string; nothing here checks that it exists or can be written.
     */
    public @NonNull String photoSavePath;

    public void setPhotoSavePath(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"photoSavePath\" is null.");
      }
      this.photoSavePath = setterArg;
    }

    /**
     * Required Long. fromList casts index 14 with (Long), so an Integer at that position would
     * throw ClassCastException.
     */
    public @NonNull Long maxImageSize;

    public void setMaxImageSize(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"maxImageSize\" is null.");
      }
      this.maxImageSize = setterArg;
    }

    /**
     * useBingSearch, beta, useTestServer and enableStoreKit2 are required Booleans; useNewPaywall
     * is the only Boolean allowed to be null.
     */
    public @NonNull Boolean useBingSearch;

    public void setUseBingSearch(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"useBingSearch\" is null.");
      }
      this.useBingSearch = setterArg;
    }

    public @NonNull Boolean beta;

    public void setBeta(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isBeta\" is null.");
      }
      this.beta = setterArg;
    }

    /**
     * referrer, promoCode and campaignId are optional strings at indices 17, 18 and 20 of toList.
     */
    public @Nullable String referrer;

    public void setReferrer(@Nullable String setterArg) {
      this.referrer = setterArg;
    }

    public @Nullable String promoCode;

    public void setPromoCode(@Nullable String setterArg) {
      this.promoCode = setterArg;
    }

    /**
     * Required string between the nullable promoCode and campaignId; its position 19 in toList and
     * fromList must not shift.
     */
    public @NonNull String purchasePageABGroup;

    public void setPurchasePageABGroup(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"purchasePageABGroup\" is null.");
      }
      this.purchasePageABGroup = setterArg;
    }

    public @Nullable String campaignId;

    public void setCampaignId(@Nullable String setterArg) {
      this.campaignId = setterArg;
    }

    /**
     * Optional Boolean, so it has three states: true, false or null.
     */
    public @Nullable Boolean useNewPaywall;

    public void setUseNewPaywall(@Nullable Boolean setterArg) {
      this.useNewPaywall = setterArg;
    }

    public @Nullable String trialVariant;

    public void setTrialVariant(@Nullable String setterArg) {
      this.trialVariant = setterArg;
    }

    public @NonNull Boolean useTestServer;

    public void setUseTestServer(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"useTestServer\" is null.");
      }
      this.useTestServer = setterArg;
    }

    public @NonNull Boolean enableStoreKit2;

    public void setEnableStoreKit2(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"enableStoreKit2\" is null.");
      }
      this.enableStoreKit2 = setterArg;
    }

    /** Builder for {@link SceneConfig}. */
    public static final class SceneConfigBuilder {
      /**
       * Every builder field starts null, including those the entity requires. A builder that never
       * sets apnsToken fails in build() at the first setter call.
       */
      public @Nullable String apnsToken;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setApnsToken(@NonNull String setterArg) {
        this.apnsToken = setterArg;
        return this;
      }

      public @Nullable String app;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setApp(@NonNull String setterArg) {
        this.app = setterArg;
        return this;
      }

      public @Nullable String umaId;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setUmaId(@NonNull String setterArg) {
        this.umaId = setterArg;
        return this;
      }

      public @Nullable String versionType;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setVersionType(@NonNull String setterArg) {
        this.versionType = setterArg;
        return this;
      }

      public @Nullable String product;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setProduct(@NonNull String setterArg) {
        this.product = setterArg;
        return this;
      }

      public @Nullable String appVersion;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setAppVersion(@NonNull String setterArg) {
        this.appVersion = setterArg;
        return this;
      }

      public @Nullable String subscriptionId;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setSubscriptionId(@NonNull String setterArg) {
        this.subscriptionId = setterArg;
        return this;
      }

      public @Nullable String entrySource;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setEntrySource(@NonNull String setterArg) {
        this.entrySource = setterArg;
        return this;
      }

      public @Nullable String extraInfo;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setExtraInfo(@Nullable String setterArg) {
        this.extraInfo = setterArg;
        return this;
      }

      public @Nullable String privacyUrl;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setPrivacyUrl(@NonNull String setterArg) {
        this.privacyUrl = setterArg;
        return this;
      }

      public @Nullable String tosUrl;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setTosUrl(@NonNull String setterArg) {
        this.tosUrl = setterArg;
        return this;
      }

      public @Nullable String apiUrl;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setApiUrl(@NonNull String setterArg) {
        this.apiUrl = setterArg;
        return this;
      }

      public @Nullable String yceApiUrl;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setYceApiUrl(@NonNull String setterArg) {
        this.yceApiUrl = setterArg;
        return this;
      }

      public @Nullable String photoSavePath;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setPhotoSavePath(@NonNull String setterArg) {
        this.photoSavePath = setterArg;
        return this;
      }

      /**
       * Nullable Long here; build() passes it to setMaxImageSize, which throws if it was never
       * set.
       */
      public @Nullable Long maxImageSize;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setMaxImageSize(@NonNull Long setterArg) {
        this.maxImageSize = setterArg;
        return this;
      }

      public @Nullable Boolean useBingSearch;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setUseBingSearch(@NonNull Boolean setterArg) {
        this.useBingSearch = setterArg;
        return this;
      }

      public @Nullable Boolean beta;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setBeta(@NonNull Boolean setterArg) {
        this.beta = setterArg;
        return this;
      }

      public @Nullable String referrer;

      public @Nullable String promoCode;

      public @Nullable String purchasePageABGroup;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setPurchasePageABGroup(@NonNull String setterArg) {
        this.purchasePageABGroup = setterArg;
        return this;
      }

      public @Nullable String campaignId;

      public @Nullable Boolean useNewPaywall;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setUseNewPaywall(@Nullable Boolean setterArg) {
        this.useNewPaywall = setterArg;
        return this;
      }

      public @Nullable String trialVariant;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setTrialVariant(@Nullable String setterArg) {
        this.trialVariant = setterArg;
        return this;
      }

      public @Nullable Boolean useTestServer;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setUseTestServer(@NonNull Boolean setterArg) {
        this.useTestServer = setterArg;
        return this;
      }

      public @Nullable Boolean enableStoreKit2;

      @CanIgnoreReturnValue
      public @NonNull SceneConfigBuilder setEnableStoreKit2(@NonNull Boolean setterArg) {
        this.enableStoreKit2 = setterArg;
        return this;
      }

      /**
       * Runs all 25 fields through the entity's setters in wire order. The first unset required
       * field, starting from apnsToken, raises IllegalStateException, while the six nullable
       * fields may stay null.
       */
      public @NonNull SceneConfig build() {
        SceneConfig pigeonReturn = new SceneConfig();
        pigeonReturn.setApnsToken(apnsToken);
        pigeonReturn.setApp(app);
        pigeonReturn.setUmaId(umaId);
        pigeonReturn.setVersionType(versionType);
        pigeonReturn.setProduct(product);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setSubscriptionId(subscriptionId);
        pigeonReturn.setEntrySource(entrySource);
        pigeonReturn.setExtraInfo(extraInfo);
        pigeonReturn.setPrivacyUrl(privacyUrl);
        pigeonReturn.setTosUrl(tosUrl);
        pigeonReturn.setApiUrl(apiUrl);
        pigeonReturn.setYceApiUrl(yceApiUrl);
        pigeonReturn.setPhotoSavePath(photoSavePath);
        pigeonReturn.setMaxImageSize(maxImageSize);
        pigeonReturn.setUseBingSearch(useBingSearch);
        pigeonReturn.setBeta(beta);
        pigeonReturn.setReferrer(referrer);
        pigeonReturn.setPromoCode(promoCode);
        pigeonReturn.setPurchasePageABGroup(purchasePageABGroup);
        pigeonReturn.setCampaignId(campaignId);
        pigeonReturn.setUseNewPaywall(useNewPaywall);
        pigeonReturn.setTrialVariant(trialVariant);
        pigeonReturn.setUseTestServer(useTestServer);
        pigeonReturn.setEnableStoreKit2(enableStoreKit2);
        return pigeonReturn;
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      SceneConfig that = (SceneConfig) o;
      // Compares all 25 fields, using Objects.equals only for the six nullable ones, where calling
      // .equals on a null value would throw NullPointerException.
      return apnsToken.equals(that.apnsToken)
          && app.equals(that.app)
          && umaId.equals(that.umaId)
          && versionType.equals(that.versionType)
          && product.equals(that.product)
          && appVersion.equals(that.appVersion)
          && subscriptionId.equals(that.subscriptionId)
          && entrySource.equals(that.entrySource)
          && Objects.equals(extraInfo, that.extraInfo)
          && privacyUrl.equals(that.privacyUrl)
          && tosUrl.equals(that.tosUrl)
          && apiUrl.equals(that.apiUrl)
          && yceApiUrl.equals(that.yceApiUrl)
          && photoSavePath.equals(that.photoSavePath)
          && maxImageSize.equals(that.maxImageSize)
          && useBingSearch.equals(that.useBingSearch)
          && beta.equals(that.beta)
          && Objects.equals(referrer, that.referrer)
          && Objects.equals(promoCode, that.promoCode)
          && purchasePageABGroup.equals(that.purchasePageABGroup)
          && Objects.equals(campaignId, that.campaignId)
          && Objects.equals(useNewPaywall, that.useNewPaywall)
          && Objects.equals(trialVariant, that.trialVariant)
          && useTestServer.equals(that.useTestServer)
          && enableStoreKit2.equals(that.enableStoreKit2);
    }

    @Override
    public int hashCode() {
      // Covers the same 25 fields as equals, so equal configs share a hash code; Objects.hash
      // accepts the null optional fields.
      return Objects.hash(
          apnsToken,
          app,
          umaId,
          versionType,
          product,
          appVersion,
          subscriptionId,
          entrySource,
          extraInfo,
          privacyUrl,
          tosUrl,
          apiUrl,
          yceApiUrl,
          photoSavePath,
          maxImageSize,
          useBingSearch,
          beta,
          referrer,
          promoCode,
          purchasePageABGroup,
          campaignId,
          useNewPaywall,
          trialVariant,
          useTestServer,
          enableStoreKit2);
    }

    /**
     * Index layout, mirrored by fromList, runs from 0 apnsToken through 24 enableStoreKit2; for
     * example, extraInfo is at 8, maxImageSize at 14, beta at 16 and purchasePageABGroup at 19.
     * Inserting a field shifts every later index on both sides of the channel.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<>(25);
      toListResult.add(apnsToken);
      toListResult.add(app);
      toListResult.add(umaId);
      toListResult.add(versionType);
      toListResult.add(product);
      toListResult.add(appVersion);
      toListResult.add(subscriptionId);
      toListResult.add(entrySource);
      toListResult.add(extraInfo);
      toListResult.add(privacyUrl);
      toListResult.add(tosUrl);
      toListResult.add(apiUrl);
      toListResult.add(yceApiUrl);
      toListResult.add(photoSavePath);
      toListResult.add(maxImageSize);
      toListResult.add(useBingSearch);
      toListResult.add(beta);
      toListResult.add(referrer);
      toListResult.add(promoCode);
      toListResult.add(purchasePageABGroup);
      toListResult.add(campaignId);
      toListResult.add(useNewPaywall);
      toListResult.add(trialVariant);
      toListResult.add(useTestServer);
      toListResult.add(enableStoreKit2);
      return toListResult;
    }

    /**
     * Reads exactly indices 0 to 24. A shorter list throws IndexOutOfBoundsException, extra
     * trailing entries are ignored, and a null in a required slot makes its setter throw.
     */
    public static @NonNull SceneConfig fromList(@NonNull ArrayList<Object> list) {
      SceneConfig pigeonResult = new SceneConfig();
      Object apnsToken = list.get(0);
      pigeonResult.setApnsToken((String) apnsToken);
      Object app = list.get(1);
      pigeonResult.setApp((String) app);
      Object umaId = list.get(2);
      pigeonResult.setUmaId((String) umaId);
      Object versionType = list.get(3);
      pigeonResult.setVersionType((String) versionType);
      Object product = list.get(4);
      pigeonResult.setProduct((String) product);
      Object appVersion = list.get(5);
      pigeonResult.setAppVersion((String) appVersion);
      Object subscriptionId = list.get(6);
      pigeonResult.setSubscriptionId((String) subscriptionId);
      Object entrySource = list.get(7);
      pigeonResult.setEntrySource((String) entrySource);
      Object extraInfo = list.get(8);
      pigeonResult.setExtraInfo((String) extraInfo);
      Object privacyUrl = list.get(9);
      pigeonResult.setPrivacyUrl((String) privacyUrl);
      Object tosUrl = list.get(10);
      pigeonResult.setTosUrl((String) tosUrl);
      Object apiUrl = list.get(11);
      pigeonResult.setApiUrl((String) apiUrl);
      Object yceApiUrl = list.get(12);
      pigeonResult.setYceApiUrl((String) yceApiUrl);
      Object photoSavePath = list.get(13);
      pigeonResult.setPhotoSavePath((String) photoSavePath);
      Object maxImageSize = list.get(14);
      pigeonResult.setMaxImageSize((Long) maxImageSize);
      Object useBingSearch = list.get(15);
      pigeonResult.setUseBingSearch((Boolean) useBingSearch);
      Object beta = list.get(16);
      pigeonResult.setBeta((Boolean) beta);
      Object referrer = list.get(17);
      pigeonResult.setReferrer((String) referrer);
      Object promoCode = list.get(18);
      pigeonResult.setPromoCode((String) promoCode);
      Object purchasePageABGroup = list.get(19);
      pigeonResult.setPurchasePageABGroup((String) purchasePageABGroup);
      Object campaignId = list.get(20);
      pigeonResult.setCampaignId((String) campaignId);
      Object useNewPaywall = list.get(21);
      pigeonResult.setUseNewPaywall((Boolean) useNewPaywall);
      Object trialVariant = list.get(22);
      pigeonResult.setTrialVariant((String) trialVariant);
      Object useTestServer = list.get(23);
      pigeonResult.setUseTestServer((Boolean) useTestServer);
      Object enableStoreKit2 = list.get(24);
      pigeonResult.setEnableStoreKit2((Boolean) enableStoreKit2);
      return pigeonResult;
    }
  }

  /**
   * Extends the base codec with one-byte tags 129 to 133 for the five message classes. Every other
   * value, including the plain lists and maps the classes flatten into, keeps the base encoding.
   */
  public static class AISceneMessageCodec extends StandardMessageCodec {
    /**
     * Stateless shared instance, returned by getCodec for every channel.
     */
    public static final AISceneMessageCodec INSTANCE = new AISceneMessageCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // Rebuilds a tagged object by reading the next value, which must decode to an ArrayList, and
      // passing it to that class's fromList. For example, tag 132 followed by [1.0, 2.0] yields a
      // Point2 with x 1.0 and y 2.0.
      switch (type) {
        // 129 marks SceneConfig; the five cases here and the five branches of writeValue must stay
        // paired tag for tag.
        case (byte) 129:
          // readValue decodes the payload that follows the tag. The cast assumes the writer sent a
          // list, as writeValue below does.
          return SceneConfig.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130:
          return DetectionResult.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          return FaceDetectionResult.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 132:
          return Point2.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 133:
          return HeadPose.fromList((ArrayList<Object>) readValue(buffer));
        default:
          // Tags not claimed above are decoded by the base codec.
          return super.readValueOfType(type, buffer);
      }
    }

    /**
     * Checks run class by class; the five classes are unrelated final types, so the order of the
     * checks does not matter.
     */
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      // Each branch writes the class's tag byte, then its toList. The tag must match
      // readValueOfType; for example, HeadPose uses 133 on both the writing and the reading side.
      if (value instanceof SceneConfig) {
        stream.write(129);
        // The toList result is a plain ArrayList, so this recursive call falls through to the else
        // branch and the base codec.
        writeValue(stream, ((SceneConfig) value).toList());
      } else if (value instanceof DetectionResult) {
        stream.write(130);
        writeValue(stream, ((DetectionResult) value).toList());
      } else if (value instanceof FaceDetectionResult) {
        stream.write(131);
        writeValue(stream, ((FaceDetectionResult) value).toList());
      } else if (value instanceof Point2) {
        stream.write(132);
        writeValue(stream, ((Point2) value).toList());
      } else if (value instanceof HeadPose) {
        stream.write(133);
        writeValue(stream, ((HeadPose) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Asynchronous return type for nullable API method returns.
   *
   * @param <T> type of return value from async method.
   */
  public interface NullableValueCallback<T> {

    /** Success case callback method for handling returns. */
    void b(@Nullable T notification);

    /** The Kotlin helpers' name for b. */
    default void onSuccess(@Nullable T result) {
      // Delegates, so an implementation needs to supply only b.
      b(result);
    }
  }

  /**
   * Asynchronous error handling return type for non-nullable API method returns.
   *
   * @param <T> type of return value from async method.
   */
  public interface ResultCallback<T> {

    /** Handle error for the callback. */
    void a(@NonNull Throwable error);

    /** Success case callback method for handling returns. */
    void b(@NonNull T notification);

    /** The Kotlin helpers' name for b. */
    default void onSuccess(@NonNull T result) {
      // Both defaults forward to the single-letter methods, so implementations supply a and b
      // while callers may use either name.
      b(result);
    }

    /** The Kotlin helpers' name for a. */
    default void onError(@NonNull Throwable error) {
      a(error);
    }
  }

  /**
   * Asynchronous error handling return type for void API method returns.
   *
   */
  public interface VoidResultCallback {

    /** Handle error for the callback. */
    void a(@NonNull Throwable error);

    /** Success case callback method for handling returns. */
    void b();

    /** The Kotlin helpers' name for b. */
    default void onSuccess() {
      // Same forwarding as ResultCallback, for results that carry no value.
      b();
    }

    /** The Kotlin helpers' name for a. */
    default void onError(@NonNull Throwable error) {
      a(error);
    }
  }

  /** FlutterError class definition according to PigeonApi. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public Object details;
  }

  /**
   * Builds the three-element error reply: [code, message, details] for a FlutterError, otherwise
   * [toString(), simple class name, cause and stack trace]. For an IllegalStateException with
   * message "boom" the entries are "java.lang.IllegalStateException: boom",
   * "IllegalStateException", and "Cause: null, Stacktrace: " followed by the trace. Both the
   * handlers' catch blocks and the callback adapters send this list as the whole reply.
   */
  public static @NonNull ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<>(3);
    // A FlutterError carries its own code and details, so they go into slots 0 and 2, with the
    // message in slot 1.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // Other throwables are fitted into the same three slots, so a receiver can read every error
      // reply the same way.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // String concatenation prints a missing cause as "null"; Log.getStackTraceString renders the
      // full trace as text.
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Implemented on this side and invoked by the handlers in setUpWithSuffix. Methods that return a
   * value are answered at once, and any Throwable they throw becomes a wrapError reply. For
   * methods taking a callback, the handler sends nothing, and the reply depends on that callback.
   */
  public interface AISceneEventCallbackApi {

    /**
     * Answered through a NullableValueCallback, so the value sent back may be null.
     */
    void getSubscriptionLatestTransaction(@NonNull NullableValueCallback<String> result);

    /**
     * Answered immediately: the return value is sent as [value], and any Throwable becomes a
     * wrapError reply.
     */
    @NonNull
    Boolean isPlusProSubscription();

    /**
     * The result is a map from string keys to Long values, delivered through the callback rather
     * than returned.
     */
    void getPreviewLimits(@NonNull ResultCallback<Map<String, Long>> result);

    /**
     * Has no return value, yet the caller still gets [null] after this returns, or the error list
     * if it throws.
     */
    void logEvent(@NonNull String eventName, @NonNull Map<String, Object> parameters);

    void openImageToVideo(@Nullable String localSourceImageFilepath, @Nullable String mimeType);

    /**
     * Shares the sceneId and photoId pair with getExportCount, getExportLimits and addExportCount;
     * every one of these handlers decodes the pair from indices 0 and 1.
     */
    void getExportLimit(@NonNull String sceneId, @NonNull String photoId, @NonNull ResultCallback<Long> result);

    /**
     * Receives a DetectionResult already rebuilt by the codec from tag 130 and answers with one
     * through the callback.
     */
    void onFaceDetection(@NonNull DetectionResult detection, @NonNull ResultCallback<DetectionResult> result);

    /**
     * isV2 is required; the String result comes back through a NullableValueCallback and may be
     * null.
     */
    void getSubscriptionId(@NonNull Boolean isV2, @NonNull NullableValueCallback<String> result);

    /**
     * The only method here that declares InterruptedException; its handler wraps that exception in
     * a RuntimeException rather than sending a wrapError reply.
     */
    void processAIModel(@NonNull String modelId, @NonNull String configJson, @NonNull ResultCallback<String> result) throws InterruptedException;

    /**
     * config may be null; the handler replies [null] after the call returns.
     */
    void goIapWebPage(@Nullable Map<String, Object> config);

    /**
     * index may be null; completion without a value is reported through the VoidResultCallback.
     */
    void setSubscribe(@NonNull Boolean support, @Nullable String index, @NonNull VoidResultCallback result);

    /**
     * Paired with getPreventScreenShotStatus; both are handled directly, without callbacks.
     */
    void setScreenShot(@NonNull Boolean prevent);

    @NonNull
    Boolean getPreventScreenShotStatus();

    /**
     * The result is a single Long delivered through the callback.
     */
    void getExportCount(@NonNull String sceneId, @NonNull String photoId, @NonNull ResultCallback<Long> result);

    /**
     * The String result comes back only through the callback.
     */
    void getCurrentPlan(@NonNull ResultCallback<String> result);

    /**
     * All five arguments are required; the three numeric ones arrive as Long and are decoded from
     * indices 1 to 3.
     */
    void logHttpRequest(@NonNull String action, @NonNull Long httpStatusCode, @NonNull Long timeElapsedMills, @NonNull Long responseSizeInBytes, @NonNull String errorMessage);

    void getExportLimits(@NonNull String sceneId, @NonNull String photoId, @NonNull ResultCallback<Map<String, Long>> result);

    /**
     * imageData is required; success carries no value and goes through the VoidResultCallback.
     */
    void customSaveImage(@NonNull String imageData, @NonNull VoidResultCallback result);

    void logFirebaseEvent(@NonNull String eventName, @NonNull Map<String, Object> parameters);

    void onBack();

    /**
     * May return null, which is sent as [null], just like a void success.
     */
    @Nullable
    String sourceImage();

    /**
     * Its handler adapts this callback with AlreadyTrialCallback, whose success path inserts the
     * Boolean at index 0.
     */
    void isAlreadyTrial(@NonNull ResultCallback<Boolean> result);

    void openInfoButton();

    /**
     * Answered directly like isPlusProSubscription; the Boolean is sent back as the reply's only
     * element.
     */
    @NonNull
    Boolean canShowInfoButton();

    /**
     * The returned SceneConfig is written under tag 129, followed by its 25-entry list.
     */
    @NonNull
    SceneConfig getEnvParam();

    /**
     * exports may be null; the reply is [null] once this returns.
     */
    void onSave(@NonNull String imageData, @Nullable Map<String, Object> exports);

    /**
     * Answered through CompileModelCallback, which places the string at index 0 of the handler's
     * list.
     */
    void compileModel(@NonNull String modelId, @NonNull ResultCallback<String> result);

    /**
     * Takes the same sceneId and photoId pair; completion carries no value.
     */
    void addExportCount(@NonNull String sceneId, @NonNull String photoId, @NonNull VoidResultCallback result);
    /** The codec used by AISceneEventCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Every channel below uses this one codec, so any of the five message classes can appear in
      // arguments or replies.
      return AISceneMessageCodec.INSTANCE;
    }

    /** Sets up an instance of `AISceneEventCallbackApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AISceneEventCallbackApi api) {
      // An empty suffix leaves every channel name in its base form.
      setUpWithSuffix(binaryMessenger, "", api);
    }

    /** Sets up an instance of `AISceneEventCallbackApi` to handle messages through the `binaryMessenger` with a suffix. */
    static void setUpWithSuffix(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable AISceneEventCallbackApi api) {
      // A non-empty suffix is joined with a dot; for example, "cam2" turns the onBack channel into
      // the base name plus ".onBack.cam2". Setups with different suffixes therefore get separate
      // channels on one messenger.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each block builds the channel for one api method from the fixed prefix, the method name
        // and the suffix; the name must match the caller's exactly.
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.getSubscriptionLatestTransaction" + messageChannelSuffix, getCodec());
        // A null api clears the handler instead, and every block repeats this, so calling setUp
        // with null detaches the whole interface.
        if (api != null) {
          // The lambda runs for each incoming message on this channel; this one ignores message
          // because the method takes no arguments.
          channel.setMessageHandler((message, reply) -> {
            // Callback pattern: the empty list and the reply go to a callback object, and this
            // handler returns without replying.
            ArrayList<Object> wrapped = new ArrayList<>();
            api.getSubscriptionLatestTransaction(new SceneLatestTransactionCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // From here on, blocks differ only in channel name, argument unpacking, and whether the
        // api answers directly or through a callback.
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.isPlusProSubscription" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              // Direct pattern: the result is inserted at index 0, giving a one-element reply such
              // as [true].
              wrapped.add(0, api.isPlusProSubscription());
            } catch (Throwable exception) {
              // Any Throwable replaces the list wholesale with wrapError's three entries, so
              // success replies have one element and error replies three.
              wrapped = PigeonAIScene.wrapError(exception);
            }
            // The reply is sent after the try in both outcomes, so this handler answers each
            // message exactly once.
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.getPreviewLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            // The reply depends entirely on the api invoking the callback it receives, possibly
            // after this lambda has already returned.
            api.getPreviewLimits(new ScenePreviewLimitsCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // logEvent and logFirebaseEvent share this shape: a String name at index 0 and a parameter
        // map at index 1.
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.logEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            // Arguments arrive as one list in parameter order. These casts run before the try, so
            // only exceptions thrown by the api call itself become wrapError replies.
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventNameArg = (String) args.get(0);
            Map<String, Object> parametersArg = (Map<String, Object>) args.get(1);
            try {
              api.logEvent(eventNameArg, parametersArg);
              // Void methods still reply, with [null], so the caller can tell completion from
              // failure.
              wrapped.add(0, null);
            } catch (Throwable exception) {
              wrapped = PigeonAIScene.wrapError(exception);
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.openImageToVideo" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // Both elements may be null; a null element casts to null without error.
            String localSourceImageFilepathArg = (String) args.get(0);
            String mimeTypeArg = (String) args.get(1);
            try {
              api.openImageToVideo(localSourceImageFilepathArg, mimeTypeArg);
              wrapped.add(0, null);
            } catch (Throwable exception) {
              wrapped = PigeonAIScene.wrapError(exception);
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.getExportLimit" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // sceneId is at index 0 and photoId at index 1; the export count and limits handlers
            // read the same pair.
            String sceneIdArg = (String) args.get(0);
            String photoIdArg = (String) args.get(1);
            api.getExportLimit(sceneIdArg, photoIdArg, new SceneExportLimitCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.onFaceDetection" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // The codec has already turned the tag-130 payload into a DetectionResult, so the
            // element can be cast directly.
            DetectionResult detectionArg = (DetectionResult) args.get(0);
            api.onFaceDetection(detectionArg, new SceneFaceDetectionCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.getSubscriptionId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            Boolean isV2Arg = (Boolean) args.get(0);
            api.getSubscriptionId(isV2Arg, new SceneSubscriptionIdCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.processAIModel" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // modelId at index 0 and configJson at index 1 are both read before the api call.
            String modelIdArg = (String) args.get(0);
            String configJsonArg = (String) args.get(1);
            {
              try {
                // An InterruptedException thrown here escapes the handler as a RuntimeException,
                // so this path sends no reply; otherwise the reply object is reachable only
                // through the ProcessModelCallback.
                api.processAIModel(modelIdArg, configJsonArg, new ProcessModelCallback(wrapped, reply));
              } catch (InterruptedException exception) {
                // The message handler cannot declare checked exceptions.
                throw new RuntimeException(exception);
              }
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.goIapWebPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // config may be null; the decoded map is passed to the api as the same object.
            Map<String, Object> configArg = (Map<String, Object>) args.get(0);
            try {
              api.goIapWebPage(configArg);
              wrapped.add(0, null);
            } catch (Throwable exception) {
              wrapped = PigeonAIScene.wrapError(exception);
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.setSubscribe" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            Boolean supportArg = (Boolean) args.get(0);
            String indexArg = (String) args.get(1);
            // index may be null and is read from position 1, after support at position 0.
            api.setSubscribe(supportArg, indexArg, new SceneSetSubscribeCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.setScreenShot" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // prevent is read from index 0; the api call and its [null] reply follow the direct
            // pattern.
            Boolean preventArg = (Boolean) args.get(0);
            try {
              api.setScreenShot(preventArg);
              wrapped.add(0, null);
            } catch (Throwable exception) {
              wrapped = PigeonAIScene.wrapError(exception);
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.getPreventScreenShotStatus" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            {
              try {
                // Same direct pattern as isPlusProSubscription; the Boolean is sent as the only
                // list element.
                wrapped.add(0, api.getPreventScreenShotStatus());
              } catch (Throwable exception) {
                wrapped = PigeonAIScene.wrapError(exception);
              }
              // The reply is sent inside the block in both outcomes, carrying either the value
              // list or the error list.
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.getExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String sceneIdArg = (String) args.get(0);
            String photoIdArg = (String) args.get(1);
            api.getExportCount(sceneIdArg, photoIdArg, new SceneExportCountCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.getCurrentPlan" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            // Takes no arguments, so the incoming message is never read.
            api.getCurrentPlan(new SceneCurrentPlanCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.logHttpRequest" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // Five positional arguments: action, status code, elapsed time, response size and
            // error message at indices 0 to 4.
            String actionArg = (String) args.get(0);
            // The three numeric arguments are cast to Long, so an Integer in any of those slots
            // would throw ClassCastException before the try.
            Long httpStatusCodeArg = (Long) args.get(1);
            Long timeElapsedMillsArg = (Long) args.get(2);
            Long responseSizeInBytesArg = (Long) args.get(3);
            String errorMessageArg = (String) args.get(4);
            try {
              api.logHttpRequest(actionArg, httpStatusCodeArg, timeElapsedMillsArg, responseSizeInBytesArg, errorMessageArg);
              wrapped.add(0, null);
            } catch (Throwable exception) {
              wrapped = PigeonAIScene.wrapError(exception);
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.getExportLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String sceneIdArg = (String) args.get(0);
            String photoIdArg = (String) args.get(1);
            // Same argument layout as getExportLimit, but the callback receives a Map<String,
            // Long> rather than a single Long.
            api.getExportLimits(sceneIdArg, photoIdArg, new SceneExportLimitsCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.customSaveImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String imageDataArg = (String) args.get(0);
            // The single argument, imageData, is read from index 0.
            api.customSaveImage(imageDataArg, new SceneCustomSaveImageCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.logFirebaseEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventNameArg = (String) args.get(0);
            Map<String, Object> parametersArg = (Map<String, Object>) args.get(1);
            try {
              api.logFirebaseEvent(eventNameArg, parametersArg);
              wrapped.add(0, null);
            } catch (Throwable exception) {
              wrapped = PigeonAIScene.wrapError(exception);
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.onBack" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            {
              try {
                // The message content is ignored; the reply is [null] once onBack returns.
                api.onBack();
                wrapped.add(0, null);
              } catch (Throwable exception) {
                wrapped = PigeonAIScene.wrapError(exception);
              }
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.sourceImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            {
              try {
                // The api's nullable string goes straight into the one-element reply.
                wrapped.add(0, api.sourceImage());
              } catch (Throwable exception) {
                wrapped = PigeonAIScene.wrapError(exception);
              }
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.isAlreadyTrial" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            // AlreadyTrialCallback later inserts the Boolean into this same list and sends [true]
            // or [false], or replies with wrapError's list on failure.
            api.isAlreadyTrial(new AlreadyTrialCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.openInfoButton" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            {
              try {
                // Takes no arguments and returns no value; the handler only reports success or the
                // thrown error.
                api.openInfoButton();
                wrapped.add(0, null);
              } catch (Throwable exception) {
                wrapped = PigeonAIScene.wrapError(exception);
              }
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.canShowInfoButton" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            {
              try {
                // A direct Boolean answer, in the same shape as the other status queries.
                wrapped.add(0, api.canShowInfoButton());
              } catch (Throwable exception) {
                wrapped = PigeonAIScene.wrapError(exception);
              }
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.getEnvParam" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            {
              try {
                // The SceneConfig is encoded by AISceneMessageCodec under tag 129, with its fields
                // in toList order.
                wrapped.add(0, api.getEnvParam());
              } catch (Throwable exception) {
                wrapped = PigeonAIScene.wrapError(exception);
              }
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.onSave" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            {
              ArrayList<Object> args = (ArrayList<Object>) message;
              String imageDataArg = (String) args.get(0);
              // exports at index 1 may be null and is passed on as is.
              Map<String, Object> exportsArg = (Map<String, Object>) args.get(1);
              try {
                api.onSave(imageDataArg, exportsArg);
                wrapped.add(0, null);
              } catch (Throwable exception) {
                wrapped = PigeonAIScene.wrapError(exception);
              }
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.compileModel" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            {
              // Only modelId is sent for compileModel, unlike processAIModel, which also takes a
              // configJson string.
              ArrayList<Object> args = (ArrayList<Object>) message;
              String modelIdArg = (String) args.get(0);
              // CompileModelCallback puts the resulting string at index 0 of this list before
              // replying, or replies with the error list.
              api.compileModel(modelIdArg, new CompileModelCallback(wrapped, reply));
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel = 
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi.addExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String sceneIdArg = (String) args.get(0);
            String photoIdArg = (String) args.get(1);
            // Completion is reported only through SceneAddExportCountCallback; this handler
            // returns without replying.
            api.addExportCount(sceneIdArg, photoIdArg, new SceneAddExportCountCallback(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      
    }
  }
  
}
