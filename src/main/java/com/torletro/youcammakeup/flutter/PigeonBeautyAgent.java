/*
 * Defines the data types, the codec and the handler registration through which messages arriving
 * on binary message channels are answered by a Java implementation of BeautyAgentApi. Each data
 * class turns itself into a positional list with toList and is rebuilt from such a list by
 * fromList. BeautyAgentCodec writes a type byte in front of each list, so values nested inside
 * other values keep their class on both ends. BeautyAgentApi.setUp opens one channel per interface
 * method, unpacks the argument list, calls the implementation, and replies with a one-element list
 * on success or with the three-element list from wrapError on failure. Passing a null
 * implementation removes the handler from each of those channels.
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
import java.io.FileNotFoundException;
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
 * Generated class from Pigeon that represents Flutter messages that can be called from Java.
 */
@SuppressWarnings("all")
public class PigeonBeautyAgent {
  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class Point2 {
    /**
     * Required coordinate at list index 0. It is held as a boxed Double so the setter can reject
     * null. Builder.build and fromList both assign it through that setter, never directly.
     */
    public @NonNull Double x;

    /**
     * Throws IllegalStateException rather than NullPointerException on null. A missing x from a
     * builder or from a decoded list therefore fails with the field name in the message.
     */
    public void setX(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"x\" is null.");
      }
      this.x = setterArg;
    }

    /**
     * Second required coordinate, at list index 1. It follows the same null rule as x.
     */
    public @NonNull Double y;

    public void setY(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"y\" is null.");
      }
      this.y = setterArg;
    }

    /**
     * Keeps every value in a nullable field, so values can be set in any order and any subset can
     * be left out until build. Nothing is checked before build runs.
     */
    public static final class Builder {

      public @Nullable Double x;

      /**
       * Returns the same builder so calls can chain, e.g. new
       * Builder().setX(1.0).setY(2.0).build(). No null check happens here.
       */
      @CanIgnoreReturnValue
      public @NonNull Builder setX(@NonNull Double setterArg) {
        this.x = setterArg;
        return this;
      }

      public @Nullable Double y;

      /**
       * Stores y without checking it. A null passed here is only reported when build hands it to
       * Point2.setY.
       */
      @CanIgnoreReturnValue
      public @NonNull Builder setY(@NonNull Double setterArg) {
        this.y = setterArg;
        return this;
      }

      /**
       * Creates a new Point2 on each call and copies both values through the checking setters. A
       * builder with x unset throws IllegalStateException naming x before y is looked at.
       */
      public @NonNull Point2 build() {
        Point2 pigeonReturn = new Point2();
        pigeonReturn.setX(x);
        pigeonReturn.setY(y);
        return pigeonReturn;
      }
    }

    /**
     * Produces the form [x, y]. The position of each value is the contract shared with fromList
     * and with the encoder of the same type on the other side of the channel, so reordering these
     * adds breaks decoding.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(x);
      toListResult.add(y);
      return toListResult;
    }

    /**
     * Reads by fixed index: element 0 is x and element 1 is y. A list shorter than two throws
     * IndexOutOfBoundsException, a non-Double element throws ClassCastException, and a null
     * element throws IllegalStateException from the setter.
     */
    public static @NonNull Point2 fromList(@NonNull ArrayList<Object> list) {
      Point2 pigeonResult = new Point2();
      Object x = list.get(0);
      pigeonResult.setX((Double) x);
      Object y = list.get(1);
      pigeonResult.setY((Double) y);
      return pigeonResult;
    }

    /**
     * Compares both coordinates with Double.equals. Unlike == on primitives, this treats NaN as
     * equal to NaN and 0.0 as different from -0.0.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Point2)) {
        return false;
      }
      Point2 that = (Point2) o;
      return x.equals(that.x) && y.equals(that.y);
    }

    /**
     * Hashes the same two fields that equals compares, so equal points hash alike. For example,
     * two Point2 of (1.0, 2.0) give the same hash.
     */
    @Override
    public int hashCode() {
      Object[] fields = new Object[] {x, y};
      return Objects.hash(fields);
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class HeadPose {
    /**
     * Required angle at list index 0. Yaw, pitch and roll each have a setter that rejects null
     * with the field's name.
     */
    public @NonNull Double yaw;

    public void setYaw(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"yaw\" is null.");
      }
      this.yaw = setterArg;
    }

    public @NonNull Double pitch;

    public void setPitch(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"pitch\" is null.");
      }
      this.pitch = setterArg;
    }

    public @NonNull Double roll;

    public void setRoll(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"roll\" is null.");
      }
      this.roll = setterArg;
    }

    /**
     * Follows the same pattern as Point2.Builder, with checks put off until build. All three
     * angles must be set before build is called.
     */
    public static final class Builder {

      public @Nullable Double yaw;

      @CanIgnoreReturnValue
      public @NonNull Builder setYaw(@NonNull Double setterArg) {
        this.yaw = setterArg;
        return this;
      }

      public @Nullable Double pitch;

      @CanIgnoreReturnValue
      public @NonNull Builder setPitch(@NonNull Double setterArg) {
        this.pitch = setterArg;
        return this;
      }

      public @Nullable Double roll;

      @CanIgnoreReturnValue
      public @NonNull Builder setRoll(@NonNull Double setterArg) {
        this.roll = setterArg;
        return this;
      }

      /**
       * Checks in declaration order. When several angles are missing, the exception names yaw
       * first, then pitch, then roll.
       */
      public @NonNull HeadPose build() {
        HeadPose pigeonReturn = new HeadPose();
        pigeonReturn.setYaw(yaw);
        pigeonReturn.setPitch(pitch);
        pigeonReturn.setRoll(roll);
        return pigeonReturn;
      }
    }

    /**
     * Writes [yaw, pitch, roll] in exactly this order, which matches the indices fromList reads.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(3);
      toListResult.add(yaw);
      toListResult.add(pitch);
      toListResult.add(roll);
      return toListResult;
    }

    /**
     * Needs at least three elements. For example, [10.0, -5.0, 0.0] becomes yaw 10.0, pitch -5.0
     * and roll 0.0. Elements past index 2 are ignored.
     */
    public static @NonNull HeadPose fromList(@NonNull ArrayList<Object> list) {
      HeadPose pigeonResult = new HeadPose();
      Object yaw = list.get(0);
      pigeonResult.setYaw((Double) yaw);
      Object pitch = list.get(1);
      pigeonResult.setPitch((Double) pitch);
      Object roll = list.get(2);
      pigeonResult.setRoll((Double) roll);
      return pigeonResult;
    }

    /**
     * All three angles are required, so each comparison calls equals directly on this object's own
     * field.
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
      return yaw.equals(that.yaw) && pitch.equals(that.pitch) && roll.equals(that.roll);
    }

    /**
     * Combines the three angles in the order equals uses them, so the equals/hashCode contract
     * holds.
     */
    @Override
    public int hashCode() {
      Object[] fields = new Object[] {yaw, pitch, roll};
      return Objects.hash(fields);
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class DetectedObject {
    /**
     * Required box value at list index 0. Left, top, width and height are all required doubles,
     * and nothing here checks that width or height is positive.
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
     * Required text at list index 4. It is stored as given, and an empty string is accepted.
     */
    public @NonNull String label;

    public void setLabel(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"label\" is null.");
      }
      this.label = setterArg;
    }

    /**
     * Required list at index 5. The setter stores the list reference it receives; an empty list is
     * accepted and only null is rejected.
     */
    public @NonNull List<Point2> landmarks;

    public void setLandmarks(@NonNull List<Point2> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"landmarks\" is null.");
      }
      this.landmarks = setterArg;
    }

    /**
     * Optional pose at index 6. Its setter, like the one for visible, accepts null, and equals
     * compares it with Objects.equals.
     */
    public @Nullable HeadPose headPose;

    public void setHeadPose(@Nullable HeadPose setterArg) {
      this.headPose = setterArg;
    }

    /**
     * Required map from string keys to points, at index 7. The getter below returns the stored
     * reference.
     */
    public @NonNull Map<String, Point2> extraPoints;

    public @NonNull Map<String, Point2> getExtraPoints() {
      return extraPoints;
    }

    public void setExtraPoints(@NonNull Map<String, Point2> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"extraPoints\" is null.");
      }
      this.extraPoints = setterArg;
    }

    /**
     * Optional flag at index 8. Null is kept apart from false: equals compares it with
     * Objects.equals, so two null flags match but null and false do not.
     */
    public @Nullable Boolean visible;

    public void setVisible(@Nullable Boolean setterArg) {
      this.visible = setterArg;
    }

    /**
     * Holds all nine values as nullable fields. Build checks the required ones and passes headPose
     * and visible through even when they are null.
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

      public @Nullable HeadPose headPose;

      @CanIgnoreReturnValue
      public @NonNull Builder setHeadPose(@Nullable HeadPose setterArg) {
        this.headPose = setterArg;
        return this;
      }

      public @Nullable Map<String, Point2> extraPoints;

      @CanIgnoreReturnValue
      public @NonNull Builder setExtraPoints(@NonNull Map<String, Point2> setterArg) {
        this.extraPoints = setterArg;
        return this;
      }

      public @Nullable Boolean visible;

      @CanIgnoreReturnValue
      public @NonNull Builder setVisible(@Nullable Boolean setterArg) {
        this.visible = setterArg;
        return this;
      }

      /**
       * Checks in field order: left, top, width, height, label, landmarks, then extraPoints. A
       * builder missing only extraPoints fails after the earlier setters have already run on the
       * new object.
       */
      public @NonNull DetectedObject build() {
        DetectedObject pigeonReturn = new DetectedObject();
        pigeonReturn.setLeft(left);
        pigeonReturn.setTop(top);
        pigeonReturn.setWidth(width);
        pigeonReturn.setHeight(height);
        pigeonReturn.setLabel(label);
        pigeonReturn.setLandmarks(landmarks);
        pigeonReturn.setHeadPose(headPose);
        pigeonReturn.setExtraPoints(extraPoints);
        pigeonReturn.setVisible(visible);
        return pigeonReturn;
      }
    }

    /**
     * Writes nine entries. Nested values are added as objects and not flattened, so the codec
     * writes each Point2 in landmarks and extraPoints, and the HeadPose, with their own type
     * bytes.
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
      toListResult.add(headPose);
      toListResult.add(extraPoints);
      toListResult.add(visible);
      return toListResult;
    }

    /**
     * Reads indices 0 to 8 in toList order. Nested Point2 and HeadPose values arrive already
     * rebuilt, because the codec decodes them while it reads this list. The List and Map casts are
     * unchecked, so an element of the wrong type only fails when it is later used as a Point2.
     */
    public static @NonNull DetectedObject fromList(@NonNull ArrayList<Object> list) {
      DetectedObject pigeonResult = new DetectedObject();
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
      Object headPose = list.get(6);
      pigeonResult.setHeadPose((HeadPose) headPose);
      Object extraPoints = list.get(7);
      pigeonResult.setExtraPoints((Map<String, Point2>) extraPoints);
      Object visible = list.get(8);
      pigeonResult.setVisible((Boolean) visible);
      return pigeonResult;
    }

    /**
     * Required fields are compared directly, and the two nullable ones go through Objects.equals.
     * List equality depends on order, so the same landmarks in another order make two objects
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof DetectedObject)) {
        return false;
      }
      DetectedObject that = (DetectedObject) o;
      return left.equals(that.left)
          && top.equals(that.top)
          && width.equals(that.width)
          && height.equals(that.height)
          && label.equals(that.label)
          && landmarks.equals(that.landmarks)
          && Objects.equals(headPose, that.headPose)
          && extraPoints.equals(that.extraPoints)
          && Objects.equals(visible, that.visible);
    }

    /**
     * Uses all nine fields, as equals does. Objects.hash accepts a null headPose or visible.
     */
    @Override
    public int hashCode() {
      Object[] fields =
          new Object[] {left, top, width, height, label, landmarks, headPose, extraPoints, visible};
      return Objects.hash(fields);
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class FaceDetectionResult {
    /**
     * Optional identifier at list index 0. RequestId, imageUrl and metadata are nullable and have
     * getters, while objects is the only field whose setter rejects null.
     */
    public @Nullable String requestId;

    public @Nullable String getRequestId() {
      return requestId;
    }

    public void setRequestId(@Nullable String setterArg) {
      this.requestId = setterArg;
    }

    /**
     * Optional map at list index 2 with Object values. Its entries can be of any type the codec
     * can carry, including the classes in this file.
     */
    public @Nullable Map<String, Object> metadata;

    public @Nullable Map<String, Object> getMetadata() {
      return metadata;
    }

    public void setMetadata(@Nullable Map<String, Object> setterArg) {
      this.metadata = setterArg;
    }

    /**
     * Optional value that sits at index 1 in the list form, before metadata, even though it is
     * declared after it.
     */
    public @Nullable String imageUrl;

    public @Nullable String getImageUrl() {
      return imageUrl;
    }

    public void setImageUrl(@Nullable String setterArg) {
      this.imageUrl = setterArg;
    }

    /**
     * Required list at index 3. An empty list is accepted; only null is rejected.
     */
    public @NonNull List<DetectedObject> objects;

    public void setObjects(@NonNull List<DetectedObject> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"objects\" is null.");
      }
      this.objects = setterArg;
    }

    /**
     * Has chaining setters for requestId, imageUrl and objects. Build also copies the builder's
     * public metadata field, so whatever that field holds when build runs ends up in the result.
     */
    public static final class Builder {

      public @Nullable String requestId;

      @CanIgnoreReturnValue
      public @NonNull Builder setRequestId(@Nullable String setterArg) {
        this.requestId = setterArg;
        return this;
      }

      public @Nullable String imageUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setImageUrl(@Nullable String setterArg) {
        this.imageUrl = setterArg;
        return this;
      }

      public @Nullable Map<String, Object> metadata;

      public @Nullable List<DetectedObject> objects;

      @CanIgnoreReturnValue
      public @NonNull Builder setObjects(@NonNull List<DetectedObject> setterArg) {
        this.objects = setterArg;
        return this;
      }

      /**
       * Only setObjects checks its value. A builder with nothing but objects set gives a result
       * whose other fields are null, and without objects build throws IllegalStateException.
       */
      public @NonNull FaceDetectionResult build() {
        FaceDetectionResult pigeonReturn = new FaceDetectionResult();
        pigeonReturn.setRequestId(requestId);
        pigeonReturn.setImageUrl(imageUrl);
        pigeonReturn.setMetadata(metadata);
        pigeonReturn.setObjects(objects);
        return pigeonReturn;
      }
    }

    /**
     * Wire order is requestId, imageUrl, metadata, objects, which differs from declaration order.
     * FromList reads back in this same order.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(4);
      toListResult.add(requestId);
      toListResult.add(imageUrl);
      toListResult.add(metadata);
      toListResult.add(objects);
      return toListResult;
    }

    /**
     * Each DetectedObject in element 3 has already been rebuilt by the codec through type byte
     * 131, so only the outer list is cast here.
     */
    public static @NonNull FaceDetectionResult fromList(@NonNull ArrayList<Object> list) {
      FaceDetectionResult pigeonResult = new FaceDetectionResult();
      Object requestId = list.get(0);
      pigeonResult.setRequestId((String) requestId);
      Object imageUrl = list.get(1);
      pigeonResult.setImageUrl((String) imageUrl);
      Object metadata = list.get(2);
      pigeonResult.setMetadata((Map<String, Object>) metadata);
      Object objects = list.get(3);
      pigeonResult.setObjects((List<DetectedObject>) objects);
      return pigeonResult;
    }

    /**
     * The optional fields use Objects.equals, so null matches null. Objects is compared with
     * List.equals, element by element through DetectedObject.equals.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof FaceDetectionResult)) {
        return false;
      }
      FaceDetectionResult that = (FaceDetectionResult) o;
      return Objects.equals(requestId, that.requestId)
          && Objects.equals(imageUrl, that.imageUrl)
          && Objects.equals(metadata, that.metadata)
          && objects.equals(that.objects);
    }

    /**
     * Hashes in wire order rather than declaration order. This still agrees with equals, because
     * the same four fields are used.
     */
    @Override
    public int hashCode() {
      Object[] fields = new Object[] {requestId, imageUrl, metadata, objects};
      return Objects.hash(fields);
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class AppConfigData {
    /**
     * Required string at list index 0. Of the 26 fields, 17 have setters that reject null. The
     * other nine (channel, clientId, sessionId, isDebug, locale, region, headers, extraParams and
     * deviceId) are stored unchecked.
     */
    public @NonNull String app;

    public void setApp(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"app\" is null.");
      }
      this.app = setterArg;
    }

    public @NonNull String product;

    public void setProduct(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"product\" is null.");
      }
      this.product = setterArg;
    }

    public @NonNull String versionType;

    public void setVersionType(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"versionType\" is null.");
      }
      this.versionType = setterArg;
    }

    public @NonNull String appVersion;

    public void setAppVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appVersion\" is null.");
      }
      this.appVersion = setterArg;
    }

    public @NonNull String umaId;

    public void setUmaId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"umaId\" is null.");
      }
      this.umaId = setterArg;
    }

    /**
     * Optional value at index 5, between umaId and apiUrl. A null here is written as a null entry,
     * not left out, so the positions of later fields do not shift.
     */
    public @Nullable String channel;

    public void setChannel(@Nullable String setterArg) {
      this.channel = setterArg;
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

    /**
     * Required Long at index 8. No range is enforced here, so zero or a negative value is
     * accepted.
     */
    public @NonNull Long maxImageSize;

    public void setMaxImageSize(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"maxImageSize\" is null.");
      }
      this.maxImageSize = setterArg;
    }

    /**
     * Required flag at index 9. Because it is a boxed Boolean, a builder that never calls
     * setUseTestServer fails in build instead of defaulting to false.
     */
    public @NonNull Boolean useTestServer;

    public void setUseTestServer(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"useTestServer\" is null.");
      }
      this.useTestServer = setterArg;
    }

    public @NonNull String apnsToken;

    public void setApnsToken(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"apnsToken\" is null.");
      }
      this.apnsToken = setterArg;
    }

    public @NonNull String subscriptionId;

    public void setSubscriptionId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"subscriptionId\" is null.");
      }
      this.subscriptionId = setterArg;
    }

    public @NonNull String tosUrl;

    public void setTosUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"tosUrl\" is null.");
      }
      this.tosUrl = setterArg;
    }

    public @Nullable String clientId;

    public void setClientId(@Nullable String setterArg) {
      this.clientId = setterArg;
    }

    public @Nullable String sessionId;

    public void setSessionId(@Nullable String setterArg) {
      this.sessionId = setterArg;
    }

    /**
     * Optional flag at index 15. Unlike useTestServer it may stay null, and for equals null is not
     * the same as false.
     */
    public @Nullable Boolean isDebug;

    public void setIsDebug(@Nullable Boolean setterArg) {
      this.isDebug = setterArg;
    }

    public @Nullable String locale;

    public void setLocale(@Nullable String setterArg) {
      this.locale = setterArg;
    }

    public @Nullable String region;

    public void setRegion(@Nullable String setterArg) {
      this.region = setterArg;
    }

    /**
     * Required string at index 18, placed after locale and region in the list form.
     */
    public @NonNull String copilotProtocolVersion;

    public void setCopilotProtocolVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"copilotProtocolVersion\" is null.");
      }
      this.copilotProtocolVersion = setterArg;
    }

    /**
     * Optional map at index 19 whose values are strings only, unlike extraParams.
     */
    public @Nullable Map<String, String> headers;

    public void setHeaders(@Nullable Map<String, String> setterArg) {
      this.headers = setterArg;
    }

    /**
     * Required flag at index 20. It must be set explicitly in a builder.
     */
    public @NonNull Boolean enableMultipleImage;

    public void setEnableMultipleImage(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"enableMultipleImage\" is null.");
      }
      this.enableMultipleImage = setterArg;
    }

    /**
     * Optional map at index 21 with Object values. The values may be any type the codec handles,
     * including the classes in this file.
     */
    public @Nullable Map<String, Object> extraParams;

    public void setExtraParams(@Nullable Map<String, Object> setterArg) {
      this.extraParams = setterArg;
    }

    public @NonNull String promotionBannerAdUnitID;

    public void setPromotionBannerAdUnitID(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"promotionBannerAdUnitID\" is null.");
      }
      this.promotionBannerAdUnitID = setterArg;
    }

    public @NonNull String faqId;

    public void setFaqId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"faqId\" is null.");
      }
      this.faqId = setterArg;
    }

    public @NonNull String apiPath;

    public void setApiPath(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"apiPath\" is null.");
      }
      this.apiPath = setterArg;
    }

    /**
     * Optional value at the highest index, 25, which is the last element fromList reads.
     */
    public @Nullable String deviceId;

    public void setDeviceId(@Nullable String setterArg) {
      this.deviceId = setterArg;
    }

    /**
     * Every field is nullable here, so the builder can be filled in bit by bit. Build then applies
     * the 17 required checks.
     */
    public static final class Builder {

      public @Nullable String app;

      @CanIgnoreReturnValue
      public @NonNull Builder setApp(@NonNull String setterArg) {
        this.app = setterArg;
        return this;
      }

      public @Nullable String product;

      @CanIgnoreReturnValue
      public @NonNull Builder setProduct(@NonNull String setterArg) {
        this.product = setterArg;
        return this;
      }

      public @Nullable String versionType;

      @CanIgnoreReturnValue
      public @NonNull Builder setVersionType(@NonNull String setterArg) {
        this.versionType = setterArg;
        return this;
      }

      public @Nullable String appVersion;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppVersion(@NonNull String setterArg) {
        this.appVersion = setterArg;
        return this;
      }

      public @Nullable String umaId;

      @CanIgnoreReturnValue
      public @NonNull Builder setUmaId(@NonNull String setterArg) {
        this.umaId = setterArg;
        return this;
      }

      public @Nullable String channel;

      @CanIgnoreReturnValue
      public @NonNull Builder setChannel(@Nullable String setterArg) {
        this.channel = setterArg;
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

      public @Nullable Long maxImageSize;

      @CanIgnoreReturnValue
      public @NonNull Builder setMaxImageSize(@NonNull Long setterArg) {
        this.maxImageSize = setterArg;
        return this;
      }

      public @Nullable Boolean useTestServer;

      @CanIgnoreReturnValue
      public @NonNull Builder setUseTestServer(@NonNull Boolean setterArg) {
        this.useTestServer = setterArg;
        return this;
      }

      public @Nullable String apnsToken;

      @CanIgnoreReturnValue
      public @NonNull Builder setApnsToken(@NonNull String setterArg) {
        this.apnsToken = setterArg;
        return this;
      }

      public @Nullable String subscriptionId;

      @CanIgnoreReturnValue
      public @NonNull Builder setSubscriptionId(@NonNull String setterArg) {
        this.subscriptionId = setterArg;
        return this;
      }

      public @Nullable String tosUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setTosUrl(@NonNull String setterArg) {
        this.tosUrl = setterArg;
        return this;
      }

      public @Nullable String clientId;

      @CanIgnoreReturnValue
      public @NonNull Builder setClientId(@Nullable String setterArg) {
        this.clientId = setterArg;
        return this;
      }

      public @Nullable String sessionId;

      @CanIgnoreReturnValue
      public @NonNull Builder setSessionId(@Nullable String setterArg) {
        this.sessionId = setterArg;
        return this;
      }

      public @Nullable Boolean isDebug;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsDebug(@Nullable Boolean setterArg) {
        this.isDebug = setterArg;
        return this;
      }

      public @Nullable String locale;

      @CanIgnoreReturnValue
      public @NonNull Builder setLocale(@Nullable String setterArg) {
        this.locale = setterArg;
        return this;
      }

      public @Nullable String region;

      @CanIgnoreReturnValue
      public @NonNull Builder setRegion(@Nullable String setterArg) {
        this.region = setterArg;
        return this;
      }

      public @Nullable String copilotProtocolVersion;

      @CanIgnoreReturnValue
      public @NonNull Builder setCopilotProtocolVersion(@NonNull String setterArg) {
        this.copilotProtocolVersion = setterArg;
        return this;
      }

      public @Nullable Map<String, String> headers;

      @CanIgnoreReturnValue
      public @NonNull Builder setHeaders(@Nullable Map<String, String> setterArg) {
        this.headers = setterArg;
        return this;
      }

      public @Nullable Boolean enableMultipleImage;

      @CanIgnoreReturnValue
      public @NonNull Builder setEnableMultipleImage(@NonNull Boolean setterArg) {
        this.enableMultipleImage = setterArg;
        return this;
      }

      public @Nullable Map<String, Object> extraParams;

      @CanIgnoreReturnValue
      public @NonNull Builder setExtraParams(@Nullable Map<String, Object> setterArg) {
        this.extraParams = setterArg;
        return this;
      }

      public @Nullable String promotionBannerAdUnitID;

      @CanIgnoreReturnValue
      public @NonNull Builder setPromotionBannerAdUnitID(@NonNull String setterArg) {
        this.promotionBannerAdUnitID = setterArg;
        return this;
      }

      public @Nullable String faqId;

      @CanIgnoreReturnValue
      public @NonNull Builder setFaqId(@NonNull String setterArg) {
        this.faqId = setterArg;
        return this;
      }

      public @Nullable String apiPath;

      @CanIgnoreReturnValue
      public @NonNull Builder setApiPath(@NonNull String setterArg) {
        this.apiPath = setterArg;
        return this;
      }

      public @Nullable String deviceId;

      @CanIgnoreReturnValue
      public @NonNull Builder setDeviceId(@Nullable String setterArg) {
        this.deviceId = setterArg;
        return this;
      }

      /**
       * Checks in declaration order and stops at the first missing required field. For example, a
       * builder with everything but apnsToken set throws IllegalStateException naming apnsToken,
       * after the first ten setters have run on the new object.
       */
      public @NonNull AppConfigData build() {
        AppConfigData pigeonReturn = new AppConfigData();
        pigeonReturn.setApp(app);
        pigeonReturn.setProduct(product);
        pigeonReturn.setVersionType(versionType);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setUmaId(umaId);
        pigeonReturn.setChannel(channel);
        pigeonReturn.setApiUrl(apiUrl);
        pigeonReturn.setYceApiUrl(yceApiUrl);
        pigeonReturn.setMaxImageSize(maxImageSize);
        pigeonReturn.setUseTestServer(useTestServer);
        pigeonReturn.setApnsToken(apnsToken);
        pigeonReturn.setSubscriptionId(subscriptionId);
        pigeonReturn.setTosUrl(tosUrl);
        pigeonReturn.setClientId(clientId);
        pigeonReturn.setSessionId(sessionId);
        pigeonReturn.setIsDebug(isDebug);
        pigeonReturn.setLocale(locale);
        pigeonReturn.setRegion(region);
        pigeonReturn.setCopilotProtocolVersion(copilotProtocolVersion);
        pigeonReturn.setHeaders(headers);
        pigeonReturn.setEnableMultipleImage(enableMultipleImage);
        pigeonReturn.setExtraParams(extraParams);
        pigeonReturn.setPromotionBannerAdUnitID(promotionBannerAdUnitID);
        pigeonReturn.setFaqId(faqId);
        pigeonReturn.setApiPath(apiPath);
        pigeonReturn.setDeviceId(deviceId);
        return pigeonReturn;
      }
    }

    /**
     * Writes 26 entries in declaration order. The receiving side decodes by this order, not by
     * field names, so index 8 must stay maxImageSize and index 20 must stay enableMultipleImage.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(26);
      toListResult.add(app);
      toListResult.add(product);
      toListResult.add(versionType);
      toListResult.add(appVersion);
      toListResult.add(umaId);
      toListResult.add(channel);
      toListResult.add(apiUrl);
      toListResult.add(yceApiUrl);
      toListResult.add(maxImageSize);
      toListResult.add(useTestServer);
      toListResult.add(apnsToken);
      toListResult.add(subscriptionId);
      toListResult.add(tosUrl);
      toListResult.add(clientId);
      toListResult.add(sessionId);
      toListResult.add(isDebug);
      toListResult.add(locale);
      toListResult.add(region);
      toListResult.add(copilotProtocolVersion);
      toListResult.add(headers);
      toListResult.add(enableMultipleImage);
      toListResult.add(extraParams);
      toListResult.add(promotionBannerAdUnitID);
      toListResult.add(faqId);
      toListResult.add(apiPath);
      toListResult.add(deviceId);
      return toListResult;
    }

    /**
     * Reads back by the same indices toList writes. A list with fewer than 26 elements throws
     * IndexOutOfBoundsException at the first missing index. For example, a 25-element list fills
     * everything up to apiPath and then fails reading deviceId at index 25.
     */
    public static @NonNull AppConfigData fromList(@NonNull ArrayList<Object> list) {
      AppConfigData pigeonResult = new AppConfigData();
      Object app = list.get(0);
      pigeonResult.setApp((String) app);
      Object product = list.get(1);
      pigeonResult.setProduct((String) product);
      Object versionType = list.get(2);
      pigeonResult.setVersionType((String) versionType);
      Object appVersion = list.get(3);
      pigeonResult.setAppVersion((String) appVersion);
      Object umaId = list.get(4);
      pigeonResult.setUmaId((String) umaId);
      Object channel = list.get(5);
      pigeonResult.setChannel((String) channel);
      Object apiUrl = list.get(6);
      pigeonResult.setApiUrl((String) apiUrl);
      Object yceApiUrl = list.get(7);
      pigeonResult.setYceApiUrl((String) yceApiUrl);
      Object maxImageSize = list.get(8);
      pigeonResult.setMaxImageSize((Long) maxImageSize);
      Object useTestServer = list.get(9);
      pigeonResult.setUseTestServer((Boolean) useTestServer);
      Object apnsToken = list.get(10);
      pigeonResult.setApnsToken((String) apnsToken);
      Object subscriptionId = list.get(11);
      pigeonResult.setSubscriptionId((String) subscriptionId);
      Object tosUrl = list.get(12);
      pigeonResult.setTosUrl((String) tosUrl);
      Object clientId = list.get(13);
      pigeonResult.setClientId((String) clientId);
      Object sessionId = list.get(14);
      pigeonResult.setSessionId((String) sessionId);
      Object isDebug = list.get(15);
      pigeonResult.setIsDebug((Boolean) isDebug);
      Object locale = list.get(16);
      pigeonResult.setLocale((String) locale);
      Object region = list.get(17);
      pigeonResult.setRegion((String) region);
      Object copilotProtocolVersion = list.get(18);
      pigeonResult.setCopilotProtocolVersion((String) copilotProtocolVersion);
      Object headers = list.get(19);
      pigeonResult.setHeaders((Map<String, String>) headers);
      Object enableMultipleImage = list.get(20);
      pigeonResult.setEnableMultipleImage((Boolean) enableMultipleImage);
      Object extraParams = list.get(21);
      pigeonResult.setExtraParams((Map<String, Object>) extraParams);
      Object promotionBannerAdUnitID = list.get(22);
      pigeonResult.setPromotionBannerAdUnitID((String) promotionBannerAdUnitID);
      Object faqId = list.get(23);
      pigeonResult.setFaqId((String) faqId);
      Object apiPath = list.get(24);
      pigeonResult.setApiPath((String) apiPath);
      Object deviceId = list.get(25);
      pigeonResult.setDeviceId((String) deviceId);
      return pigeonResult;
    }

    /**
     * Required fields are compared with equals on this object's value, and the nine nullable ones
     * with Objects.equals. Headers and extraParams are compared as maps, so the order of their
     * entries does not matter.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof AppConfigData)) {
        return false;
      }
      AppConfigData that = (AppConfigData) o;
      return app.equals(that.app)
          && product.equals(that.product)
          && versionType.equals(that.versionType)
          && appVersion.equals(that.appVersion)
          && umaId.equals(that.umaId)
          && Objects.equals(channel, that.channel)
          && apiUrl.equals(that.apiUrl)
          && yceApiUrl.equals(that.yceApiUrl)
          && maxImageSize.equals(that.maxImageSize)
          && useTestServer.equals(that.useTestServer)
          && apnsToken.equals(that.apnsToken)
          && subscriptionId.equals(that.subscriptionId)
          && tosUrl.equals(that.tosUrl)
          && Objects.equals(clientId, that.clientId)
          && Objects.equals(sessionId, that.sessionId)
          && Objects.equals(isDebug, that.isDebug)
          && Objects.equals(locale, that.locale)
          && Objects.equals(region, that.region)
          && copilotProtocolVersion.equals(that.copilotProtocolVersion)
          && Objects.equals(headers, that.headers)
          && enableMultipleImage.equals(that.enableMultipleImage)
          && Objects.equals(extraParams, that.extraParams)
          && promotionBannerAdUnitID.equals(that.promotionBannerAdUnitID)
          && faqId.equals(that.faqId)
          && apiPath.equals(that.apiPath)
          && Objects.equals(deviceId, that.deviceId);
    }

    /**
     * Hashes the same 26 fields that equals compares, so objects that are equal have equal hashes.
     */
    @Override
    public int hashCode() {
      Object[] fields =
          new Object[] {
            app,
            product,
            versionType,
            appVersion,
            umaId,
            channel,
            apiUrl,
            yceApiUrl,
            maxImageSize,
            useTestServer,
            apnsToken,
            subscriptionId,
            tosUrl,
            clientId,
            sessionId,
            isDebug,
            locale,
            region,
            copilotProtocolVersion,
            headers,
            enableMultipleImage,
            extraParams,
            promotionBannerAdUnitID,
            faqId,
            apiPath,
            deviceId
          };
      return Objects.hash(fields);
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class BannerInfo {
    /**
     * Required id at list index 0. Of the 16 fields, only subtitle and extraInfo are nullable; the
     * setters of the others reject null.
     */
    public @NonNull String bannerID;

    public void setBannerID(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"bannerID\" is null.");
      }
      this.bannerID = setterArg;
    }

    /**
     * Required Long at index 1. It is stored as a plain number, with no conversion or range check.
     */
    public @NonNull Long endDate;

    public void setEndDate(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"endDate\" is null.");
      }
      this.endDate = setterArg;
    }

    public @NonNull String type;

    public void setType(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"type\" is null.");
      }
      this.type = setterArg;
    }

    public @NonNull String adImageURL;

    public void setAdImageURL(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"adImageURL\" is null.");
      }
      this.adImageURL = setterArg;
    }

    /**
     * Optional text at index 4. Its setter stores null without complaint, and equals compares it
     * with Objects.equals.
     */
    public @Nullable String subtitle;

    public void setSubtitle(@Nullable String setterArg) {
      this.subtitle = setterArg;
    }

    public @NonNull String imagePath;

    public void setImagePath(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"imagePath\" is null.");
      }
      this.imagePath = setterArg;
    }

    public @NonNull String actionURL;

    public void setActionURL(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"actionURL\" is null.");
      }
      this.actionURL = setterArg;
    }

    public @NonNull Long lastModified;

    public void setLastModified(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"lastModified\" is null.");
      }
      this.lastModified = setterArg;
    }

    /**
     * Required Long at index 8. Any value is accepted, including zero.
     */
    public @NonNull Long rotationMS;

    public void setRotationMS(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"rotationMS\" is null.");
      }
      this.rotationMS = setterArg;
    }

    public @NonNull String adUnitID;

    public void setAdUnitID(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"adUnitID\" is null.");
      }
      this.adUnitID = setterArg;
    }

    /**
     * Required Long at index 10. It is stored, compared and hashed but not used in any computation
     * here.
     */
    public @NonNull Long weight;

    public void setWeight(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"weight\" is null.");
      }
      this.weight = setterArg;
    }

    /**
     * Required Long at index 11, stored without a range check.
     */
    public @NonNull Long order;

    public void setOrder(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"order\" is null.");
      }
      this.order = setterArg;
    }

    /**
     * Required flag at index 12. Queen, isPremium and isNew are the three Boolean fields, and all
     * must be non-null.
     */
    public @NonNull Boolean queen;

    public void setQueen(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"queen\" is null.");
      }
      this.queen = setterArg;
    }

    public @NonNull Boolean isPremium;

    public void setIsPremium(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isPremium\" is null.");
      }
      this.isPremium = setterArg;
    }

    /**
     * Optional text at index 14, between isPremium and isNew in the list form.
     */
    public @Nullable String extraInfo;

    public void setExtraInfo(@Nullable String setterArg) {
      this.extraInfo = setterArg;
    }

    public @NonNull Boolean isNew;

    public void setIsNew(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isNew\" is null.");
      }
      this.isNew = setterArg;
    }

    /**
     * Holds values unchecked until build. Subtitle and extraInfo may stay null; the other fourteen
     * must be set.
     */
    public static final class Builder {

      public @Nullable String bannerID;

      @CanIgnoreReturnValue
      public @NonNull Builder setBannerID(@NonNull String setterArg) {
        this.bannerID = setterArg;
        return this;
      }

      public @Nullable Long endDate;

      @CanIgnoreReturnValue
      public @NonNull Builder setEndDate(@NonNull Long setterArg) {
        this.endDate = setterArg;
        return this;
      }

      public @Nullable String type;

      @CanIgnoreReturnValue
      public @NonNull Builder setType(@NonNull String setterArg) {
        this.type = setterArg;
        return this;
      }

      public @Nullable String adImageURL;

      @CanIgnoreReturnValue
      public @NonNull Builder setAdImageURL(@NonNull String setterArg) {
        this.adImageURL = setterArg;
        return this;
      }

      public @Nullable String subtitle;

      @CanIgnoreReturnValue
      public @NonNull Builder setSubtitle(@Nullable String setterArg) {
        this.subtitle = setterArg;
        return this;
      }

      public @Nullable String imagePath;

      @CanIgnoreReturnValue
      public @NonNull Builder setImagePath(@NonNull String setterArg) {
        this.imagePath = setterArg;
        return this;
      }

      public @Nullable String actionURL;

      @CanIgnoreReturnValue
      public @NonNull Builder setActionURL(@NonNull String setterArg) {
        this.actionURL = setterArg;
        return this;
      }

      public @Nullable Long lastModified;

      @CanIgnoreReturnValue
      public @NonNull Builder setLastModified(@NonNull Long setterArg) {
        this.lastModified = setterArg;
        return this;
      }

      public @Nullable Long rotationMS;

      @CanIgnoreReturnValue
      public @NonNull Builder setRotationMS(@NonNull Long setterArg) {
        this.rotationMS = setterArg;
        return this;
      }

      public @Nullable String adUnitID;

      @CanIgnoreReturnValue
      public @NonNull Builder setAdUnitID(@NonNull String setterArg) {
        this.adUnitID = setterArg;
        return this;
      }

      public @Nullable Long weight;

      @CanIgnoreReturnValue
      public @NonNull Builder setWeight(@NonNull Long setterArg) {
        this.weight = setterArg;
        return this;
      }

      public @Nullable Long order;

      @CanIgnoreReturnValue
      public @NonNull Builder setOrder(@NonNull Long setterArg) {
        this.order = setterArg;
        return this;
      }

      public @Nullable Boolean queen;

      @CanIgnoreReturnValue
      public @NonNull Builder setQueen(@NonNull Boolean setterArg) {
        this.queen = setterArg;
        return this;
      }

      public @Nullable Boolean isPremium;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsPremium(@NonNull Boolean setterArg) {
        this.isPremium = setterArg;
        return this;
      }

      public @Nullable String extraInfo;

      @CanIgnoreReturnValue
      public @NonNull Builder setExtraInfo(@Nullable String setterArg) {
        this.extraInfo = setterArg;
        return this;
      }

      public @Nullable Boolean isNew;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsNew(@NonNull Boolean setterArg) {
        this.isNew = setterArg;
        return this;
      }

      /**
       * Runs the 16 setters in declaration order, so the first missing required value is reported
       * before any later one. With nothing set, the error names bannerID.
       */
      public @NonNull BannerInfo build() {
        BannerInfo pigeonReturn = new BannerInfo();
        pigeonReturn.setBannerID(bannerID);
        pigeonReturn.setEndDate(endDate);
        pigeonReturn.setType(type);
        pigeonReturn.setAdImageURL(adImageURL);
        pigeonReturn.setSubtitle(subtitle);
        pigeonReturn.setImagePath(imagePath);
        pigeonReturn.setActionURL(actionURL);
        pigeonReturn.setLastModified(lastModified);
        pigeonReturn.setRotationMS(rotationMS);
        pigeonReturn.setAdUnitID(adUnitID);
        pigeonReturn.setWeight(weight);
        pigeonReturn.setOrder(order);
        pigeonReturn.setQueen(queen);
        pigeonReturn.setIsPremium(isPremium);
        pigeonReturn.setExtraInfo(extraInfo);
        pigeonReturn.setIsNew(isNew);
        return pigeonReturn;
      }
    }

    /**
     * Writes 16 entries in declaration order. Replies from getBanner carry this list after type
     * byte 134.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(16);
      toListResult.add(bannerID);
      toListResult.add(endDate);
      toListResult.add(type);
      toListResult.add(adImageURL);
      toListResult.add(subtitle);
      toListResult.add(imagePath);
      toListResult.add(actionURL);
      toListResult.add(lastModified);
      toListResult.add(rotationMS);
      toListResult.add(adUnitID);
      toListResult.add(weight);
      toListResult.add(order);
      toListResult.add(queen);
      toListResult.add(isPremium);
      toListResult.add(extraInfo);
      toListResult.add(isNew);
      return toListResult;
    }

    /**
     * Reads indices 0 to 15. A Long slot holding another type, such as endDate at index 1, throws
     * ClassCastException; a null in a required slot throws IllegalStateException.
     */
    public static @NonNull BannerInfo fromList(@NonNull ArrayList<Object> list) {
      BannerInfo pigeonResult = new BannerInfo();
      Object bannerID = list.get(0);
      pigeonResult.setBannerID((String) bannerID);
      Object endDate = list.get(1);
      pigeonResult.setEndDate((Long) endDate);
      Object type = list.get(2);
      pigeonResult.setType((String) type);
      Object adImageURL = list.get(3);
      pigeonResult.setAdImageURL((String) adImageURL);
      Object subtitle = list.get(4);
      pigeonResult.setSubtitle((String) subtitle);
      Object imagePath = list.get(5);
      pigeonResult.setImagePath((String) imagePath);
      Object actionURL = list.get(6);
      pigeonResult.setActionURL((String) actionURL);
      Object lastModified = list.get(7);
      pigeonResult.setLastModified((Long) lastModified);
      Object rotationMS = list.get(8);
      pigeonResult.setRotationMS((Long) rotationMS);
      Object adUnitID = list.get(9);
      pigeonResult.setAdUnitID((String) adUnitID);
      Object weight = list.get(10);
      pigeonResult.setWeight((Long) weight);
      Object order = list.get(11);
      pigeonResult.setOrder((Long) order);
      Object queen = list.get(12);
      pigeonResult.setQueen((Boolean) queen);
      Object isPremium = list.get(13);
      pigeonResult.setIsPremium((Boolean) isPremium);
      Object extraInfo = list.get(14);
      pigeonResult.setExtraInfo((String) extraInfo);
      Object isNew = list.get(15);
      pigeonResult.setIsNew((Boolean) isNew);
      return pigeonResult;
    }

    /**
     * Compares the 14 required fields with equals, and subtitle and extraInfo with Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof BannerInfo)) {
        return false;
      }
      BannerInfo that = (BannerInfo) o;
      return bannerID.equals(that.bannerID)
          && endDate.equals(that.endDate)
          && type.equals(that.type)
          && adImageURL.equals(that.adImageURL)
          && Objects.equals(subtitle, that.subtitle)
          && imagePath.equals(that.imagePath)
          && actionURL.equals(that.actionURL)
          && lastModified.equals(that.lastModified)
          && rotationMS.equals(that.rotationMS)
          && adUnitID.equals(that.adUnitID)
          && weight.equals(that.weight)
          && order.equals(that.order)
          && queen.equals(that.queen)
          && isPremium.equals(that.isPremium)
          && Objects.equals(extraInfo, that.extraInfo)
          && isNew.equals(that.isNew);
    }

    /**
     * Uses the same 16 fields as equals, so equal banners hash alike.
     */
    @Override
    public int hashCode() {
      Object[] fields =
          new Object[] {
            bannerID,
            endDate,
            type,
            adImageURL,
            subtitle,
            imagePath,
            actionURL,
            lastModified,
            rotationMS,
            adUnitID,
            weight,
            order,
            queen,
            isPremium,
            extraInfo,
            isNew
          };
      return Objects.hash(fields);
    }
  }

  /** Asynchronous error handling return type for non-nullable API method returns. */
  public interface Result2<T> {
    /** Success case callback method for handling returns. */
    void onSuccess(@NonNull T result);

    /** Failure case callback method for handling errors. */
    void onError(@NonNull Throwable error);
  }

  /** Asynchronous error handling return type for nullable API method returns. */
  public interface NullableResult<T> {
    /** Success case callback method for handling returns. */
    void onSuccess(@Nullable T result);

    /** Failure case callback method for handling errors. */
    void onError(@NonNull Throwable error);
  }

  /** Asynchronous error handling return type for void API method returns. */
  public interface VoidResult {
    /** Success case callback method for handling returns. */
    void onSuccess();

    /** Failure case callback method for handling errors. */
    void onError(@NonNull Throwable error);
  }

  /**
   * Adds one type byte per data class to the standard codec: 129 Point2, 130 HeadPose, 131
   * DetectedObject, 132 FaceDetectionResult, 133 AppConfigData, 134 BannerInfo. Each class must
   * use the same byte when written and when read, and both ends of the channel must share this
   * mapping.
   */
  public static class BeautyAgentCodec extends StandardMessageCodec {
    /**
     * Single shared instance returned by getCodec. The codec keeps no state of its own, so one
     * instance serves every channel.
     */
    public static final BeautyAgentCodec INSTANCE = new BeautyAgentCodec();

    /**
     * Called after the type byte has been read. For a tagged class it reads the next value, which
     * is the list toList wrote, and rebuilds the object from it. Because readValue passes back
     * through this method, nested lists such as DetectedObject landmarks come back as Point2
     * instances.
     */
    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        case (byte) 129:
          return Point2.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130:
          return HeadPose.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          return DetectedObject.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 132:
          return FaceDetectionResult.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 133:
          return AppConfigData.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 134:
          return BannerInfo.fromList((ArrayList<Object>) readValue(buffer));
        // Any other type byte goes to the standard codec, so plain strings, numbers, lists, maps
        // and byte arrays are still decoded.
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    /**
     * Writes the class's byte and then its list form, passing the list back through writeValue so
     * tagged fields get their own byte. For example, a FaceDetectionResult writes 132, then a
     * four-element list whose last entry is a list of values that each start with 131.
     */
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof Point2) {
        stream.write(129);
        writeValue(stream, ((Point2) value).toList());
      } else if (value instanceof HeadPose) {
        stream.write(130);
        writeValue(stream, ((HeadPose) value).toList());
      } else if (value instanceof DetectedObject) {
        stream.write(131);
        writeValue(stream, ((DetectedObject) value).toList());
      } else if (value instanceof FaceDetectionResult) {
        stream.write(132);
        writeValue(stream, ((FaceDetectionResult) value).toList());
      } else if (value instanceof AppConfigData) {
        stream.write(133);
        writeValue(stream, ((AppConfigData) value).toList());
      } else if (value instanceof BannerInfo) {
        stream.write(134);
        writeValue(stream, ((BannerInfo) value).toList());
      } else {
        // Any value that is not one of the six classes, including null, is written with the
        // standard encoding.
        super.writeValue(stream, value);
      }
    }
  }
  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface BeautyAgentApi {
    /**
     * Gets the FaceDetectionResult decoded from argument 0 and must answer through result. The
     * handler sends back whatever object onSuccess receives, encoded again with type byte 132.
     */
    void onFaceDetection(
        @NonNull FaceDetectionResult data,
        @NonNull Result2<FaceDetectionResult> result);
    /** 返回關閉上一頁 */
    void onBack(@NonNull VoidResult result);
    /** 取得原圖 */
    void getSourceImage(@NonNull NullableResult<String> result);
    /** 更新Image Path */
    void updateSrcImage(
        @NonNull String originalImageUrl,
        @NonNull String originalImagePath,
        @NonNull NullableResult<String> result);
    /**
     * hasPaid comes from argument 0 as a Boolean. A null passed to onSuccess is sent as a null
     * value, not as an error.
     */
    void getSubscriptionId(
        @NonNull Boolean hasPaid,
        @NonNull NullableResult<String> result);
    /** 取得Receipt */
    void getReceiptData(@NonNull NullableResult<String> result);
    /**
     * Unlike most methods here it is synchronous: the handler calls it directly and replies at
     * once with the Boolean it returns, or with wrapError output if it throws.
     */
    @NonNull
    Boolean isPlusProSubscription();
    /**
     * The result type is non-null. The implementation answers through onSuccess or onError, and
     * the reply is sent only then.
     */
    void getCurrentPlan(@NonNull Result2<String> result);
    /**
     * The reply carries a Long inside the one-element success list.
     */
    void getUserCredit(@NonNull Result2<Long> result);
    /**
     * forceRefresh is read from argument 0. A null string result is a valid success.
     */
    void getUserAuthRawResponse(
        @NonNull Boolean forceRefresh,
        @NonNull NullableResult<String> result);
    /**
     * productId is argument 0 and subscriptionInfo is argument 1, which may be null. Success
     * replies with a list holding one null.
     */
    void goCreditsIapWebPage(
        @NonNull String productId,
        @Nullable Map<String, Object> subscriptionInfo,
        @NonNull VoidResult result);
    /**
     * type and data are arguments 0 and 1, and data may be null. Completion is signalled through
     * VoidResult.
     */
    void goIapWebPage(
        @NonNull String type,
        @Nullable Map<String, Object> data,
        @NonNull VoidResult result);
    /** 更新餘額 */
    void refreshUserTotalCredit();
    /**
     * Synchronous. It returns the whole configuration object, which the codec writes with type
     * byte 133 as a 26-element list.
     */
    @NonNull
    AppConfigData getEnvParam();
    /**
     * Declares FileNotFoundException. Its channel handler wraps that exception in a
     * RuntimeException, because the handler lambda cannot throw checked exceptions.
     */
    void applyEffect(
        @NonNull String id,
        @NonNull String faceId,
        @NonNull Map<String, Object> effectParams,
        @NonNull NullableResult<String> result)
        throws FileNotFoundException;
    /**
     * Takes the same arguments as applyEffect, two strings and then a parameter map, but declares
     * no checked exception.
     */
    void adjustEffectSlider(
        @NonNull String resultType,
        @NonNull String faceId,
        @NonNull Map<String, Object> adjustParams,
        @NonNull NullableResult<String> result);
    /**
     * featureId and groupTag are arguments 0 and 1. The reply is a required map whose values can
     * be of any codec type.
     */
    void getParamDict(
        @NonNull String featureId,
        @NonNull String groupTag,
        @NonNull Result2<Map<String, Object>> result);
    /**
     * imageHash is argument 0, and the Boolean result may be null.
     */
    void setSrcImageTexture(
        @NonNull String imageHash,
        @NonNull NullableResult<Boolean> result);
    /**
     * roomId, category and params come from arguments 0, 1 and 2. All three are required, and the
     * string result may be null.
     */
    void enterFeatureRoom(
        @NonNull String roomId,
        @NonNull String category,
        @NonNull Map<String, Object> params,
        @NonNull NullableResult<String> result);
    /** 清除上傳資產紀錄 */
    void removeUploadAssetRecord(@NonNull VoidResult result);
    /**
     * Replies with a map from strings to strings. It takes no arguments, so its handler never
     * reads the message.
     */
    void getChatApiFeatureId(@NonNull Result2<Map<String, String>> result);
    
    /** 取得所有API Tag清單*/
    void getChatApiList(
        @NonNull String templateId,
        @NonNull NullableResult<List<String>> result);
    /** 取得單一各項名稱ID */
    void getUINameMappingTable(@NonNull Result2<Map<String, Object>> result);
    /** rec 的替換名稱 */
    void getUIRecNameMappingTable(@NonNull Result2<Map<String, Object>> result);
    /** 各大項的名稱 */
    void getVtoSectionNameMappingTable(@NonNull Result2<Map<String, Object>> result);
    /** 進入功能間的名稱 */
    void getEnterFeatureRoomNameMappingTable(@NonNull Result2<Map<String, Object>> result);
    /**
     * Both intensity tables reply with string-valued maps, unlike the name tables above, which use
     * Object values.
     */
    void getApiDefaultIntensityMappingTable(@NonNull Result2<Map<String, String>> result);
    /**
     * Same reply shape as the API intensity table above, on its own channel.
     */
    void getStyleDefaultIntensityMappingTable(@NonNull Result2<Map<String, String>> result);
    /** 開啟相機 */
    void openCamera(
        @NonNull Map<String, Object> params,
        @NonNull NullableResult<String> result);
    /** Share */
    void getShareMediaItems(@NonNull Result2<List<String>> result);
    /**
     * params is argument 0. The reply holds a byte array, which the standard codec carries as is,
     * or null.
     */
    void getThumbnailData(
        @NonNull Map<String, Object> params,
        @NonNull NullableResult<byte[]> result);
    /**
     * text is argument 0. A null language is a valid success reply.
     */
    void detectDominantLanguage(
        @NonNull String text,
        @NonNull NullableResult<String> result);
    /** iCloud */
    void setICloudId(
        @NonNull String id,
        @NonNull String content,
        @NonNull VoidResult result);
    /**
     * id is argument 0. Success sends a list holding one null.
     */
    void deleteICloudId(
        @NonNull String id,
        @NonNull VoidResult result);
    /**
     * Replies with a required list of strings and takes no arguments.
     */
    void getICloudIds(@NonNull Result2<List<String>> result);
    /** Helper */
    void saveVideoToGallery(
        @NonNull String path,
        @Nullable String albumName,
        @NonNull NullableResult<String> result);
    /** 直接分享 */
    void performShareAction(
        @NonNull String channelId,
        @NonNull String mediaPath,
        @NonNull VoidResult result);
    /** 其他分享 */
    void shareFile(
        @NonNull String path,
        @Nullable String fileName,
        @Nullable Map<String, Double> position,
        @NonNull VoidResult result);
    /** RD Logger */
    void sendRdLog(@NonNull VoidResult result);
    /**
     * eventId and params are arguments 0 and 1, and both are required.
     */
    void logEvent(
        @NonNull String eventId,
        @NonNull Map<String, Object> params,
        @NonNull VoidResult result);
    /**
     * Takes the same arguments as logEvent but is served on a separate channel.
     */
    void logFirebaseEvent(
        @NonNull String event,
        @NonNull Map<String, Object> params,
        @NonNull VoidResult result);
    /**
     * Takes no arguments and sends a void reply.
     */
    void termsAction(@NonNull VoidResult result);
    /**
     * templateId is argument 0, and the reply map is required.
     */
    void getPhotoDetectionResult(
        @NonNull String templateId,
        @NonNull Result2<Map<String, Object>> result);
    /** 智慧修圖設定 */
    void getPhotoRepairSetting(
        @NonNull String templateId,
        @NonNull Result2<Map<String, Object>> result);
    /**
     * imageHash is argument 0, and the reply is a required map.
     */
    void getFaceAttributeResult(
        @NonNull String imageHash,
        @NonNull Result2<Map<String, Object>> result);
    /**
     * imageHash is argument 0, and the string result may be null.
     */
    void getSkinToneResult(
        @NonNull String imageHash,
        @NonNull NullableResult<String> result);
    /** 打開膚質分析 */
    void openSkinCareCam(
        @NonNull List<String> resources,
        @NonNull Result2<Map<String, Object>> result);
    /** 報告頁 */
    void openSkinCareReport(
        @NonNull String imageHash,
        @NonNull Map<String, Object> params,
        @NonNull VoidResult result);
    /**
     * templateId is argument 0. The reply is either null or a BannerInfo, which the codec sends
     * with type byte 134.
     */
    void getBanner(
        @NonNull String templateId,
        @NonNull NullableResult<BannerInfo> result);
    /**
     * templateId is argument 0, and the reply is a required Boolean.
     */
    void requestBannerIfNeeded(
        @NonNull String templateId,
        @NonNull Result2<Boolean> result);

    /** The codec used by BeautyAgentApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Every channel created in setUpWithPrefix uses this instance, so the six data classes are
      // recognised on all of them.
      return BeautyAgentCodec.INSTANCE;
    }

    /**
     * Sets up an instance of `BeautyAgentApi` to handle messages through the `binaryMessenger`.
     * Clears the handlers if `api` is null.
     *
     * @param binaryMessenger 二進位傳遞器
     * @param api API 實作
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable BeautyAgentApi api) {
      // Passes an empty suffix, so the channel names get no trailing dot.
      setUpWithPrefix(binaryMessenger, "", api);
    }

    /**
     * Sets up an instance of `BeautyAgentApi` to handle messages through the `binaryMessenger`.
     * Clears the handlers if `api` is null.
     *
     * @param binaryMessenger 二進位傳遞器
     * @param api API 實作
     * @param messageChannelSuffix 訊息頻道後綴
     */
    static void setUpWithPrefix(
        @NonNull BinaryMessenger binaryMessenger,
        @NonNull String messageChannelSuffix,
        @Nullable BeautyAgentApi api) {
      // An empty suffix keeps names such as ...BeautyAgentEventCallbackApi.getEnvParam, while the
      // suffix "v2" gives ...getEnvParam.v2. Handlers registered with different suffixes therefore
      // listen on different channels.
      String dotSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each block opens its own channel, named after one method plus the suffix. The name is
        // the only link to the caller, so it must match the calling side exactly.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getEnvParam"
                    + dotSuffix,
                getCodec());
        // A null api takes the else branch, which removes any handler registered earlier under
        // this name.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Reply list for this message. On success the output goes at index 0; on failure
                // the whole list is replaced by the three entries from wrapError.
                ArrayList<Object> wrapped = new ArrayList<Object>();

                // getEnvParam returns synchronously, so any Throwable is caught here and becomes
                // an error reply instead of leaving the handler.
                try {
                  AppConfigData output = api.getEnvParam();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  ArrayList<Object> wrappedError = wrapError(exception);
                  wrapped = wrappedError;
                }
                // Sends one reply per message on this path, whether the call returned or threw.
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
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.onFaceDetection"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The message is the argument list sent by the caller. Element 0 has already been
                // decoded by the codec into a FaceDetectionResult.
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The reply is put off until this callback runs, so the implementation may answer
                // later. The handler itself returns without replying.
                Result2<FaceDetectionResult> resultCallback =
                    new Result2<FaceDetectionResult>() {
                      public void onSuccess(@NonNull FaceDetectionResult result) {
                        // The success reply is a one-element list holding the result, encoded with
                        // type byte 132.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        // Errors use the same three-element layout as the synchronous handlers.
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // A failure reaches the caller as an error reply only when it is passed to
                // onError. An exception thrown out of this call propagates out of the handler
                // instead.
                api.onFaceDetection((FaceDetectionResult) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.onBack"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // For a void callback, success still replies with a list holding a single null.
                // The caller can tell that from the three-element error list.
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // onBack takes no arguments, so the message is never cast or read here.
                api.onBack(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getSourceImage"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // For a nullable result, onSuccess(null) replies with [null], which counts as a
                // success, not an error.
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getSourceImage(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.updateSrcImage"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // updateSrcImage needs two string arguments: originalImageUrl at index 0 and
                // originalImagePath at index 1.
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.updateSrcImage(
                    (String) args.get(0), (String) args.get(1), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getSubscriptionId"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The message must be a list. A non-list message makes this cast throw before any
                // callback exists.
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // hasPaid is cast from element 0. A non-Boolean element throws ClassCastException
                // inside the handler.
                api.getSubscriptionId((Boolean) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getReceiptData"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // No arguments are read. The string result is sent back unchanged, null included.
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getReceiptData(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.isPlusProSubscription"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();

                // Synchronous like getEnvParam. The returned Boolean is wrapped at index 0.
                try {
                  Boolean output = api.isPlusProSubscription();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  ArrayList<Object> wrappedError = wrapError(exception);
                  // Replacing wrapped lets the single reply call below serve both outcomes.
                  wrapped = wrappedError;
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
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getCurrentPlan"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The result type is non-null. The reply goes out only when the implementation
                // calls onSuccess or onError.
                Result2<String> resultCallback =
                    new Result2<String>() {
                      public void onSuccess(@NonNull String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getCurrentPlan(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getUserCredit"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The credit count goes back as a Long inside the one-element list.
                Result2<Long> resultCallback =
                    new Result2<Long>() {
                      public void onSuccess(@NonNull Long result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getUserCredit(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getUserAuthRawResponse"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // forceRefresh is read from element 0 as a Boolean.
                api.getUserAuthRawResponse((Boolean) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.goCreditsIapWebPage"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // Element 1 may be null, since subscriptionInfo is optional, and the unchecked Map
                // cast accepts null.
                api.goCreditsIapWebPage(
                    (String) args.get(0),
                    (Map<String, Object>) args.get(1),
                    resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.goIapWebPage"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // type is element 0 and data, possibly null, is element 1.
                api.goIapWebPage(
                    (String) args.get(0),
                    (Map<String, Object>) args.get(1),
                    resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.refreshUserTotalCredit"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();

                // refreshUserTotalCredit returns nothing, so success replies [null] as soon as the
                // call returns.
                try {
                  api.refreshUserTotalCredit();
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  ArrayList<Object> wrappedError = wrapError(exception);
                  wrapped = wrappedError;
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
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.applyEffect"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // The handler cannot throw checked exceptions, so the failure leaves it unchecked.
                try {
                  // The arguments are id at index 0, faceId at index 1 and the effectParams map at
                  // index 2.
                  api.applyEffect(
                      (String) args.get(0),
                      (String) args.get(1),
                      (Map<String, Object>) args.get(2),
                      resultCallback);
                } catch (FileNotFoundException exception) {
                  // The wrapped exception is thrown out of the handler, so the caller gets no
                  // reply from this path. Only failures passed to onError become error replies.
                  throw new RuntimeException(exception);
                }
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.adjustEffectSlider"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // Same argument layout as applyEffect. It is called directly, because
                // adjustEffectSlider declares no checked exception.
                api.adjustEffectSlider(
                    (String) args.get(0),
                    (String) args.get(1),
                    (Map<String, Object>) args.get(2),
                    resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getParamDict"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Result2<Map<String, Object>> resultCallback =
                    new Result2<Map<String, Object>>() {
                      public void onSuccess(@NonNull Map<String, Object> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // featureId is element 0 and groupTag is element 1.
                api.getParamDict(
                    (String) args.get(0),
                    (String) args.get(1),
                    resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.setSrcImageTexture"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<Boolean> resultCallback =
                    new NullableResult<Boolean>() {
                      public void onSuccess(@Nullable Boolean result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // imageHash is element 0. The reply may carry null, which is a success.
                api.setSrcImageTexture((String) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.enterFeatureRoom"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // roomId, category and params come from elements 0, 1 and 2.
                api.enterFeatureRoom(
                    (String) args.get(0),
                    (String) args.get(1),
                    (Map<String, Object>) args.get(2),
                    resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.removeUploadAssetRecord"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // Takes no arguments and completes with a void reply.
                api.removeUploadAssetRecord(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getChatApiFeatureId"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Replies with a string-valued map. The message is not read.
                Result2<Map<String, String>> resultCallback =
                    new Result2<Map<String, String>>() {
                      public void onSuccess(@NonNull Map<String, String> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getChatApiFeatureId(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getChatApiList"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<List<String>> resultCallback =
                    new NullableResult<List<String>>() {
                      public void onSuccess(@Nullable List<String> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // templateId is element 0. The list result may be null.
                api.getChatApiList((String) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getUINameMappingTable"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                Result2<Map<String, Object>> resultCallback =
                    new Result2<Map<String, Object>>() {
                      public void onSuccess(@NonNull Map<String, Object> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // Like the other name tables, it takes no arguments, so the handler never casts
                // the message.
                api.getUINameMappingTable(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getUIRecNameMappingTable"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                Result2<Map<String, Object>> resultCallback =
                    new Result2<Map<String, Object>>() {
                      public void onSuccess(@NonNull Map<String, Object> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getUIRecNameMappingTable(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getVtoSectionNameMappingTable"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                Result2<Map<String, Object>> resultCallback =
                    new Result2<Map<String, Object>>() {
                      public void onSuccess(@NonNull Map<String, Object> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getVtoSectionNameMappingTable(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getEnterFeatureRoomNameMappingTable"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                Result2<Map<String, Object>> resultCallback =
                    new Result2<Map<String, Object>>() {
                      public void onSuccess(@NonNull Map<String, Object> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getEnterFeatureRoomNameMappingTable(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getApiDefaultIntensityMappingTable"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The intensity tables reply with maps from strings to strings.
                Result2<Map<String, String>> resultCallback =
                    new Result2<Map<String, String>>() {
                      public void onSuccess(@NonNull Map<String, String> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getApiDefaultIntensityMappingTable(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getStyleDefaultIntensityMappingTable"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                Result2<Map<String, String>> resultCallback =
                    new Result2<Map<String, String>>() {
                      public void onSuccess(@NonNull Map<String, String> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getStyleDefaultIntensityMappingTable(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getShareMediaItems"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // getShareMediaItems replies with a required list of strings.
                Result2<List<String>> resultCallback =
                    new Result2<List<String>>() {
                      public void onSuccess(@NonNull List<String> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getShareMediaItems(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getPhotoDetectionResult"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Result2<Map<String, Object>> resultCallback =
                    new Result2<Map<String, Object>>() {
                      public void onSuccess(@NonNull Map<String, Object> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // templateId is read from element 0.
                api.getPhotoDetectionResult((String) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getPhotoRepairSetting"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Result2<Map<String, Object>> resultCallback =
                    new Result2<Map<String, Object>>() {
                      public void onSuccess(@NonNull Map<String, Object> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getPhotoRepairSetting((String) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getFaceAttributeResult"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Result2<Map<String, Object>> resultCallback =
                    new Result2<Map<String, Object>>() {
                      public void onSuccess(@NonNull Map<String, Object> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getFaceAttributeResult((String) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getSkinToneResult"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // imageHash is read from element 0. A null result is a success.
                api.getSkinToneResult((String) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.openSkinCareCam"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Result2<Map<String, Object>> resultCallback =
                    new Result2<Map<String, Object>>() {
                      public void onSuccess(@NonNull Map<String, Object> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // resources is element 0, cast to List<String> without a check. Elements of
                // another type fail only when they are read.
                api.openSkinCareCam((List<String>) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.openSkinCareReport"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // imageHash and params come from elements 0 and 1.
                api.openSkinCareReport(
                    (String) args.get(0),
                    (Map<String, Object>) args.get(1),
                    resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.openCamera"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // The params map comes from element 0.
                api.openCamera((Map<String, Object>) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getThumbnailData"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<byte[]> resultCallback =
                    new NullableResult<byte[]>() {
                      public void onSuccess(@Nullable byte[] result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // The byte[] result goes into the reply list as is and is encoded by the standard
                // codec.
                api.getThumbnailData((Map<String, Object>) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.detectDominantLanguage"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // text is read from element 0.
                api.detectDominantLanguage((String) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.setICloudId"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // id and content come from elements 0 and 1.
                api.setICloudId((String) args.get(0), (String) args.get(1), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.deleteICloudId"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // id is read from element 0.
                api.deleteICloudId((String) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getICloudIds"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                Result2<List<String>> resultCallback =
                    new Result2<List<String>>() {
                      public void onSuccess(@NonNull List<String> result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // Takes no arguments and replies with a list of ids.
                api.getICloudIds(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.saveVideoToGallery"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                      public void onSuccess(@Nullable String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // path is element 0 and albumName is element 1. albumName may be null.
                api.saveVideoToGallery(
                    (String) args.get(0), (String) args.get(1), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.performShareAction"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // channelId is element 0 and mediaPath is element 1.
                api.performShareAction(
                    (String) args.get(0), (String) args.get(1), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.shareFile"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // fileName at index 1 and position at index 2 may both be null. position is cast
                // to a map of Double values without a check.
                api.shareFile(
                    (String) args.get(0),
                    (String) args.get(1),
                    (Map<String, Double>) args.get(2),
                    resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.sendRdLog"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // Takes no arguments and sends a void reply.
                api.sendRdLog(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.logEvent"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // eventId is element 0 and the params map is element 1.
                api.logEvent(
                    (String) args.get(0),
                    (Map<String, Object>) args.get(1),
                    resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.logFirebaseEvent"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // Same layout as logEvent, on its own channel.
                api.logFirebaseEvent(
                    (String) args.get(0),
                    (Map<String, Object>) args.get(1),
                    resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.termsAction"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                VoidResult resultCallback =
                    new VoidResult() {
                      public void onSuccess() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // Takes no arguments and sends a void reply.
                api.termsAction(resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.getBanner"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                NullableResult<BannerInfo> resultCallback =
                    new NullableResult<BannerInfo>() {
                      public void onSuccess(@Nullable BannerInfo result) {
                        // A BannerInfo result is encoded with type byte 134. A null is sent as a
                        // plain null success.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                api.getBanner((String) args.get(0), resultCallback);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.requestBannerIfNeeded"
                    + dotSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Result2<Boolean> resultCallback =
                    new Result2<Boolean>() {
                      public void onSuccess(@NonNull Boolean result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }

                      public void onError(@NonNull Throwable error) {
                        ArrayList<Object> wrappedError = wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // templateId is element 0, and the Boolean reply is required.
                api.requestBannerIfNeeded((String) args.get(0), resultCallback);
              });
        } else {
          // This is the last channel. With api null, the handler is now cleared on every channel
          // this method registers.
          channel.setMessageHandler(null);
        }
      }
    }
  }
  /**
   * Carries a code and details for error replies; wrapError sends code, getMessage() and details
   * as the three entries. No constructor is declared, so a plain instance has a null message and
   * the code and details come only from the public fields.
   */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public String code;

    /** The error details. */
    public Object details;
  }

  /**
   * Builds the three-element error list that every handler in this file sends on failure.
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // A FlutterError keeps its own code and details, so the caller sees exactly what the
    // implementation set.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // Any other exception is described from the Throwable itself. For example, new
      // IllegalStateException("bad") gives ["java.lang.IllegalStateException: bad",
      // "IllegalStateException", "Cause: null, Stacktrace: ..."].
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // The third entry joins the cause and the full stack trace text from Log.getStackTraceString
      // into one string.
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * CLASS retention keeps the annotation in class files but not at run time, so it only informs
   * tools. It marks the builder setters whose returned builder may be ignored.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}
}
