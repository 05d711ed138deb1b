/*
 * Carries calls from a peer on named binary message channels to a Java implementation of
 * AIAvatarHostApi. setUpWithSuffix registers one handler per interface method, and each handler
 * pulls its arguments out of the decoded message list, calls the api and replies with a list.
 * AvatarMessageCodec tags five data classes with their own type bytes and sends each one as the
 * list from its toList, which fromList turns back into an object on arrival. A success reply is a
 * one-element list holding the result, or null for a void call. A failure reply is the
 * three-element list built by wrapError. Each data class guards its required fields with setters
 * that throw IllegalStateException, and its Builder goes through those setters.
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

public class PigeonAIAvatar {
    
    /**
     * Marker annotation that is kept in the class file but not visible at run time, and that may
     * be placed only on methods. The Builder setters carry it because each one returns the same
     * Builder it has already changed, so a caller can drop the return value without losing
     * anything.
     */
    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.METHOD)
    public @interface CanIgnoreReturnValue {}
    
    /**
     * Lets an API implementation choose the exact error triple sent back. wrapError copies code,
     * getMessage() and details into the reply in that order, instead of the generic
     * class-name-and-stack-trace form it uses for other throwables. As a RuntimeException it can
     * be thrown from any interface method without a throws clause.
     */
    public static class FlutterError extends RuntimeException {
        
        /** The error code. */
        public String code;
        
        /** The error details. */
        public Object details;
        
        /**
         * Leaves code, message and details all null. wrapError then sends three nulls, and the
         * receiver gets no information about the failure.
         */
        public FlutterError() {
          super();
        }
        
        /**
         * The message goes to the RuntimeException constructor, which is why wrapError reads it
         * back through getMessage() rather than from a field. code and details are kept in the
         * public fields.
         */
        public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
          super(message);
          this.code = code;
          this.details = details;
        }
    
    }

    /**
     * Builds the error form of a reply. Every success reply is a one-element list and this is
     * always a three-element list, so the receiver can tell the two cases apart by size alone.
     */
    @NonNull
    public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
        // The capacity of 3 matches the fixed length of the error triple. Both branches below add
        // exactly three elements.
        ArrayList<Object> errorList = new ArrayList<Object>(3);
        // A FlutterError supplies its own triple. For example, new FlutterError("busy", "try
        // later", null) becomes ["busy", "try later", null].
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            errorList.add(error.code);
            errorList.add(error.getMessage());
            errorList.add(error.details);
        } else {
            // For any other throwable, the first slot (the code slot in a FlutterError) holds the
            // full toString and the second holds the simple class name. For example, new
            // IllegalStateException("boom") gives "java.lang.IllegalStateException: boom", then
            // "IllegalStateException", then the cause-and-stacktrace string.
            errorList.add(exception.toString());
            errorList.add(exception.getClass().getSimpleName());
            // String concatenation turns a null cause into the text "null". The stack trace text
            // comes from android.util.Log.getStackTraceString, so this branch depends on the
            // Android runtime.
            errorList.add(
                "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        }
        return errorList;
    }
    
    /**
     * Completion callback for asynchronous void calls; customSaveImage and addExportCount use it.
     * In their handlers, onSuccess replies with a list holding only null, and onFailure replies
     * with wrapError of the given throwable.
     */
    public interface VoidReply {
        void onSuccess();
        void onFailure(@NonNull Throwable error);
    }
    
    /**
     * Completion callback for asynchronous calls that return a value that may be null and that can
     * fail. onTakePhotoAndFaceDetection, getSubscriptionId, getSubscriptionLatestTransaction,
     * saveImageAndGetLocalIdentifier and getUserAuthRawResponse use it. A null result still
     * produces a one-element list, so it reads as a success, not an error.
     */
    public interface Reply<T> {
        void onSuccess(@Nullable T result);
        void onFailure(@NonNull Throwable error);
    }
    
    /**
     * Success-only callback: it has no failure method. A handler built on it sends a reply only
     * when the implementation calls onSuccess, so an implementation that never calls it leaves the
     * caller without an answer. The detection calls, openPhotoPicker, getCurrentPlan,
     * isAlreadyTrial, the export and preview limit calls, getUserTotalCredit and
     * getCreditConsumeRule use it.
     */
    public interface SuccessCallback<T> {
        void onSuccess(@NonNull T result);
    }
    /**
     * Extends StandardMessageCodec with five custom type tags. Each custom value is written as one
     * tag byte followed by its toList list, and that list is encoded through this same codec. The
     * tag-to-class mapping must be identical in readValueOfType and writeValue, or values come
     * back as the wrong type or fail to decode.
     */
    public static class AvatarMessageCodec extends StandardMessageCodec {
      /**
       * One shared instance that getCodec hands to every channel. It has no fields, so sharing it
       * holds no state between messages.
       */
      public static final AvatarMessageCodec INSTANCE = new AvatarMessageCodec();
  
      @Override
      public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
        // Picks the data class by tag byte. readValue(buffer) first decodes the whole nested list,
        // so any tagged values inside it are already objects. For example, the Point2 entries in a
        // DetectedObject's landmarks are decoded before DetectedObject.fromList ever sees the
        // list.
        switch (type) {
          case (byte) 129: {
            return Point2.fromList((ArrayList<Object>) readValue(buffer));
          }
          case (byte) 130: {
            return HeadPose.fromList((ArrayList) readValue(buffer));
          }
          case (byte) 131: {
            return DetectedObject.fromList((ArrayList) readValue(buffer));
          }
          case (byte) 132: {
            return DetectionResult.fromList((ArrayList) readValue(buffer));
          }
          case (byte) 133: {
            return AIAvatarInitParam.fromList((ArrayList<Object>) readValue(buffer));
          }
          // Any tag outside the five handled here goes to StandardMessageCodec. A new custom class
          // needs a case here and a matching branch in writeValue.
          default:
            return super.readValueOfType(type, buffer);
        }
      }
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
        } else if (value instanceof DetectionResult) {
          stream.write(132);
          writeValue(stream, ((DetectionResult) value).toList());
        } else if (value instanceof AIAvatarInitParam) {
          stream.write(133);
          writeValue(stream, ((AIAvatarInitParam) value).toList());
        } else {
          // Values that are none of the five classes are left entirely to StandardMessageCodec's
          // own encoding.
          super.writeValue(stream, value);
        }
      }
    }
    
    /**
     * Value type for a 2D point with two required Double coordinates. On the wire it is the list
     * [x, y]. Equality and hashing are by value.
     */
    public static final class Point2 {
      /** Builds an instance of Point2. */
      public static final class Builder {
        /**
         * Builder fields may stay null while the Builder is being filled. The check happens only
         * in build, through Point2's setters.
         */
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
         * Each call creates a new Point2. If x or y was never set, the matching setter throws. For
         * example, new Builder().setX(1.0).build() fails with the message that field "y" is null.
         * The Builder can be reused after build.
         */
        public @NonNull Point2 build() {
          Point2 pigeonReturn = new Point2();
          pigeonReturn.setX(x);
          pigeonReturn.setY(y);
          return pigeonReturn;
        }
      }
      /**
       * Required coordinate. setX is the assignment path that rejects null, and equals and
       * hashCode assume the value is present.
       */
      public @NonNull Double x;
      
      public @NonNull Double getX() {
        return x;
      }
      
      /**
       * Rejects null with IllegalStateException. Both build and fromList go through this check, so
       * a missing x stops object creation in either path.
       */
      public void setX(@NonNull Double setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"x\" is null.");
        }
        this.x = setterArg;
      }
      
      public @NonNull Double y;
      
      public @NonNull Double getY() {
        return y;
      }
      
      public void setY(@NonNull Double setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"y\" is null.");
        }
        this.y = setterArg;
      }
      
      /** Converts a {@code ArrayList<Object>} to an instance of Point2. */
      public @NonNull static Point2 fromList(@NonNull ArrayList<Object> pigeonVar_list) {
        Point2 pigeonResult = new Point2();
        // Reads index 0 as x and index 1 as y, the same order toList writes. A list with fewer
        // than two entries throws IndexOutOfBoundsException, a non-Double element throws
        // ClassCastException, and a null element throws IllegalStateException from the setter.
        Object x = pigeonVar_list.get(0);
        pigeonResult.setX((Double)x);
        Object y = pigeonVar_list.get(1);
        pigeonResult.setY((Double)y);
        return pigeonResult;
      }
      
      /** Converts an instance of Point2 to a {@code ArrayList<Object>}. */
      public @NonNull ArrayList<Object> toList() {
        // Capacity 2 matches the two fields. This order is the wire format and must stay in step
        // with fromList.
        ArrayList<Object> toListResult = new ArrayList<Object>(2);
        toListResult.add(x);
        toListResult.add(y);
        return toListResult;
      }
      
      @Override
      public boolean equals(Object o) {
          // Uses an identity shortcut, then an exact class check, then Double.equals on each
          // coordinate. Double.equals treats NaN as equal to NaN but 0.0 as not equal to -0.0, so
          // Point2(0.0, 1.0) and Point2(-0.0, 1.0) are unequal.
          if (this == o) { return true; }
          if (o == null || getClass() != o.getClass()) { return false; }
          Point2 that = (Point2) o;
          return x.equals(that.x) && y.equals(that.y);
      }
      
      @Override
      public int hashCode() {
          // Hashes the same two fields equals compares, so equal points hash alike, as HashMap and
          // HashSet keys need.
          return Objects.hash(x, y);
      }
    }
    
    /**
     * Value type for a head orientation with three required Double angles: pitch, yaw and roll. It
     * has setters but no getters, so code reads the public fields directly. On the wire it is the
     * list [pitch, yaw, roll].
     */
    public static final class HeadPose {
      /** Builds an instance of HeadPose. */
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
         * Applies the setters in the order pitch, yaw, roll, so the exception names the first
         * angle left unset. For example, with only roll set, the failure reports "pitch".
         */
        public @NonNull HeadPose build() {
          HeadPose pigeonReturn = new HeadPose();
          pigeonReturn.setPitch(pitch);
          pigeonReturn.setYaw(yaw);
          pigeonReturn.setRoll(roll);
          return pigeonReturn;
        }
      }
      public @NonNull Double pitch;
      
      /**
       * Null check like the other required setters. build and fromList both go through this
       * setter.
       */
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
      
      /** Converts a {@code ArrayList<Object>} to an instance of HeadPose. */
      public @NonNull static HeadPose fromList(@NonNull ArrayList<Object> pigeonVar_list) {
        // Index 0 is pitch, 1 is yaw and 2 is roll, which mirrors toList. A missing or null entry
        // stops the decode with an exception before an object is returned.
        HeadPose pigeonResult = new HeadPose();
        Object pitch = pigeonVar_list.get(0);
        pigeonResult.setPitch((Double)pitch);
        Object yaw = pigeonVar_list.get(1);
        pigeonResult.setYaw((Double)yaw);
        Object roll = pigeonVar_list.get(2);
        pigeonResult.setRoll((Double)roll);
        return pigeonResult;
      }
      
      /** Converts an instance of HeadPose to a {@code ArrayList<Object>}. */
      public @NonNull ArrayList<Object> toList() {
        // Capacity 3 and order pitch, yaw, roll. Changing the order silently swaps angles on the
        // receiving side, because all three are Doubles and no cast would fail.
        ArrayList<Object> toListResult = new ArrayList<Object>(3);
        toListResult.add(pitch);
        toListResult.add(yaw);
        toListResult.add(roll);
        return toListResult;
      }
      
      @Override
      public boolean equals(Object o) {
          if (this == o) { return true; }
          if (o == null || getClass() != o.getClass()) { return false; }
          HeadPose that = (HeadPose) o;
          // Compares all three angles with Double.equals, with the same NaN and signed-zero
          // behaviour as Point2.
          return pitch.equals(that.pitch) && yaw.equals(that.yaw) && roll.equals(that.roll);
      }
      
      @Override
      public int hashCode() {
          return Objects.hash(pitch, yaw, roll);
      }
    }
    
    /**
     * Describes one detected object: a box given by left, top, width and height, a String label, a
     * list of Point2 landmarks, an optional HeadPose, and a map of named extra Point2 values.
     * Seven fields are required and only headPose may be null.
     */
    public static final class DetectedObject {
      /** Builds an instance of DetectedObject. */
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
        /**
         * The Builder keeps the caller's list reference. build passes it on unchanged, so later
         * changes to that list are visible in the built DetectedObject.
         */
        public @Nullable List<Point2> landmarks;
        @CanIgnoreReturnValue
        public @NonNull Builder setLandmarks(@NonNull List<Point2> setterArg) {
          this.landmarks = setterArg;
          return this;
        }
        /**
         * The Builder has no setter method for headPose, so it is assigned through this public
         * field. Leaving it null is accepted, because setHeadPose does not check for null.
         */
        public @Nullable HeadPose headPose;
        public @Nullable Map<String, Point2> extraPoints;
        @CanIgnoreReturnValue
        public @NonNull Builder setExtraPoints(@NonNull Map<String, Point2> setterArg) {
          this.extraPoints = setterArg;
          return this;
        }
        
        /**
         * Calls the setters in field order. The first null among left, top, width, height, label,
         * landmarks and extraPoints throws and no object is returned. headPose, at position seven,
         * may be null and never throws.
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
          return pigeonReturn;
        }
      }
      public @NonNull Double left;
      
      /**
       * Null check like the other required setters; the three other box edges and label follow the
       * same rule.
       */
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
       * Required list of Point2. When the object arrives through the codec, its elements are
       * Point2 instances only because tag 129 decoded them before fromList ran.
       */
      public @NonNull List<Point2> landmarks;
      
      public void setLandmarks(@NonNull List<Point2> setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"landmarks\" is null.");
        }
        this.landmarks = setterArg;
      }
      
      /**
       * The only optional field in this class. setHeadPose has no null check, and equals compares
       * it null-safely.
       */
      public @Nullable HeadPose headPose;
      
      public void setHeadPose(@Nullable HeadPose setterArg) {
        this.headPose = setterArg;
      }
      
      public @NonNull Map<String, Point2> extraPoints;
      
      /**
       * Returns the stored map itself, not a copy, so changes through the result change this
       * object.
       */
      public @NonNull Map<String, Point2> getExtraPoints() {
        return extraPoints;
      }
      
      public void setExtraPoints(@NonNull Map<String, Point2> setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"extraPoints\" is null.");
        }
        this.extraPoints = setterArg;
      }
      
      /** Converts a {@code ArrayList<Object>} to an instance of DetectedObject. */
      public @NonNull static DetectedObject fromList(@NonNull ArrayList<Object> pigeonVar_list) {
        // Reads indices 0 to 7 in the same order toList writes them. The list and map casts at
        // indices 5 and 7 are unchecked, so a wrong element type shows up only later, when an
        // element is used. Index 6 may hold null and still produce a valid object.
        DetectedObject pigeonResult = new DetectedObject();
        Object left = pigeonVar_list.get(0);
        pigeonResult.setLeft((Double)left);
        Object top = pigeonVar_list.get(1);
        pigeonResult.setTop((Double)top);
        Object width = pigeonVar_list.get(2);
        pigeonResult.setWidth((Double)width);
        Object height = pigeonVar_list.get(3);
        pigeonResult.setHeight((Double)height);
        Object label = pigeonVar_list.get(4);
        pigeonResult.setLabel((String)label);
        Object landmarks = pigeonVar_list.get(5);
        pigeonResult.setLandmarks((List<Point2>)landmarks);
        Object headPose = pigeonVar_list.get(6);
        pigeonResult.setHeadPose((HeadPose)headPose);
        Object extraPoints = pigeonVar_list.get(7);
        pigeonResult.setExtraPoints((Map<String, Point2>)extraPoints);
        return pigeonResult;
      }
      
      /** Converts an instance of DetectedObject to a {@code ArrayList<Object>}. */
      public @NonNull ArrayList<Object> toList() {
        // Capacity 8, and the order left, top, width, height, label, landmarks, headPose,
        // extraPoints defines the wire layout. headPose is added even when it is null, so the list
        // always has eight entries.
        ArrayList<Object> toListResult = new ArrayList<Object>(8);
        toListResult.add(left);
        toListResult.add(top);
        toListResult.add(width);
        toListResult.add(height);
        toListResult.add(label);
        toListResult.add(landmarks);
        toListResult.add(headPose);
        toListResult.add(extraPoints);
        return toListResult;
      }
      
      @Override
      public boolean equals(Object o) {
          if (this == o) { return true; }
          if (o == null || getClass() != o.getClass()) { return false; }
          DetectedObject that = (DetectedObject) o;
          // Uses direct equals for the seven required fields and Objects.equals for headPose,
          // which may be null. Landmarks compare element by element using Point2.equals, and
          // extraPoints compare as maps, so map entry order does not matter.
          return left.equals(that.left) && top.equals(that.top) && width.equals(that.width) && height.equals(that.height) && label.equals(that.label) && landmarks.equals(that.landmarks) && Objects.equals(headPose, that.headPose) && extraPoints.equals(that.extraPoints);
      }
      
      @Override
      public int hashCode() {
          // Objects.hash accepts a null headPose, and it covers the same eight fields that equals
          // compares.
          return Objects.hash(left, top, width, height, label, landmarks, headPose, extraPoints);
      }
    }
    
    /**
     * Result of a detection call: an optional source id, a list of DetectedObject faces, a photo
     * path, two Double scores, an error message, a metadata map and a Long timestamp. Every field
     * is nullable, so build and fromList never throw IllegalStateException for a missing value.
     */
    public static final class DetectionResult {
      /** Builds an instance of DetectionResult. */
      public static final class Builder {
        public @Nullable String sourceId;
        @CanIgnoreReturnValue
        public @NonNull Builder setSourceId(@Nullable String setterArg) {
          this.sourceId = setterArg;
          return this;
        }
        public @Nullable List<DetectedObject> faces;
        @CanIgnoreReturnValue
        public @NonNull Builder setFaces(@Nullable List<DetectedObject> setterArg) {
          this.faces = setterArg;
          return this;
        }
        /**
         * photoPath, confidenceScore and qualityScore have no Builder setter methods. They reach
         * build only through these public Builder fields.
         */
        public @Nullable String photoPath;
        public @Nullable Double confidenceScore;
        public @Nullable Double qualityScore;
        public @Nullable String errorMessage;
        @CanIgnoreReturnValue
        public @NonNull Builder setErrorMessage(@Nullable String setterArg) {
          this.errorMessage = setterArg;
          return this;
        }
        /**
         * metadata and timestamp also have no Builder setters. Assign the fields directly, or they
         * reach the built object as null.
         */
        public @Nullable Map<String, Object> metadata;
        public @Nullable Long timestamp;
        
        /**
         * Because every setter here accepts null, an empty Builder builds a DetectionResult with
         * all eight fields null.
         */
        public @NonNull DetectionResult build() {
          DetectionResult pigeonReturn = new DetectionResult();
          pigeonReturn.setSourceId(sourceId);
          pigeonReturn.setFaces(faces);
          pigeonReturn.setPhotoPath(photoPath);
          pigeonReturn.setConfidenceScore(confidenceScore);
          pigeonReturn.setQualityScore(qualityScore);
          pigeonReturn.setErrorMessage(errorMessage);
          pigeonReturn.setMetadata(metadata);
          pigeonReturn.setTimestamp(timestamp);
          return pigeonReturn;
        }
      }
      public @Nullable String sourceId;
      
      public @Nullable String getSourceId() {
        return sourceId;
      }
      
      public void setSourceId(@Nullable String setterArg) {
        this.sourceId = setterArg;
      }
      
      public @Nullable List<DetectedObject> faces;
      
      public void setFaces(@Nullable List<DetectedObject> setterArg) {
        this.faces = setterArg;
      }
      
      public @Nullable String photoPath;
      
      public @Nullable String getPhotoPath() {
        return photoPath;
      }
      
      public void setPhotoPath(@Nullable String setterArg) {
        this.photoPath = setterArg;
      }
      
      public @Nullable Double confidenceScore;
      
      public void setConfidenceScore(@Nullable Double setterArg) {
        this.confidenceScore = setterArg;
      }
      
      public @Nullable Double qualityScore;
      
      public void setQualityScore(@Nullable Double setterArg) {
        this.qualityScore = setterArg;
      }
      
      public @Nullable String errorMessage;
      
      public @Nullable String getErrorMessage() {
        return errorMessage;
      }
      
      public void setErrorMessage(@Nullable String setterArg) {
        this.errorMessage = setterArg;
      }
      
      public @Nullable Map<String, Object> metadata;
      
      public @Nullable Map<String, Object> getMetadata() {
        return metadata;
      }
      
      public void setMetadata(@Nullable Map<String, Object> setterArg) {
        this.metadata = setterArg;
      }
      
      public @Nullable Long timestamp;
      
      public void setTimestamp(@Nullable Long setterArg) {
        this.timestamp = setterArg;
      }
      
      /** Converts a {@code ArrayList<Object>} to an instance of DetectionResult. */
      public @NonNull static DetectionResult fromList(@NonNull ArrayList<Object> pigeonVar_list) {
        // The wire order is sourceId 0, errorMessage 1, metadata 2, timestamp 3, faces 4,
        // photoPath 5, confidenceScore 6, qualityScore 7, which differs from the field declaration
        // order. The peer must use this order, not the order of the declarations.
        DetectionResult pigeonResult = new DetectionResult();
        Object sourceId = pigeonVar_list.get(0);
        pigeonResult.setSourceId((String)sourceId);
        Object errorMessage = pigeonVar_list.get(1);
        pigeonResult.setErrorMessage((String)errorMessage);
        Object metadata = pigeonVar_list.get(2);
        pigeonResult.setMetadata((Map<String, Object>)metadata);
        Object timestamp = pigeonVar_list.get(3);
        pigeonResult.setTimestamp((Long)timestamp);
        Object faces = pigeonVar_list.get(4);
        // Unchecked cast. The faces are DetectedObject instances only when the codec decoded them
        // from tag 131.
        pigeonResult.setFaces((List<DetectedObject>)faces);
        Object photoPath = pigeonVar_list.get(5);
        pigeonResult.setPhotoPath((String)photoPath);
        Object confidenceScore = pigeonVar_list.get(6);
        pigeonResult.setConfidenceScore((Double)confidenceScore);
        Object qualityScore = pigeonVar_list.get(7);
        pigeonResult.setQualityScore((Double)qualityScore);
        return pigeonResult;
      }
      
      /** Converts an instance of DetectionResult to a {@code ArrayList<Object>}. */
      public @NonNull ArrayList<Object> toList() {
        // Capacity 8, written in the same non-declaration order fromList reads. Moving any entry
        // here without also moving it in fromList shifts every later field.
        ArrayList<Object> toListResult = new ArrayList<Object>(8);
        toListResult.add(sourceId);
        toListResult.add(errorMessage);
        toListResult.add(metadata);
        toListResult.add(timestamp);
        toListResult.add(faces);
        toListResult.add(photoPath);
        toListResult.add(confidenceScore);
        toListResult.add(qualityScore);
        return toListResult;
      }
      
      @Override
      public boolean equals(Object o) {
          if (this == o) { return true; }
          if (o == null || getClass() != o.getClass()) { return false; }
          DetectionResult that = (DetectionResult) o;
          // Every comparison is null-safe because every field is optional. Two empty results, with
          // all fields null, are equal.
          return Objects.equals(sourceId, that.sourceId) && Objects.equals(errorMessage, that.errorMessage) && Objects.equals(metadata, that.metadata) && Objects.equals(timestamp, that.timestamp) && Objects.equals(faces, that.faces) && Objects.equals(photoPath, that.photoPath) && Objects.equals(confidenceScore, that.confidenceScore) && Objects.equals(qualityScore, that.qualityScore);
      }
      
      @Override
      public int hashCode() {
          // Lists the fields in wire order rather than declaration order. That is harmless, but
          // the set of fields must stay the same as in equals.
          return Objects.hash(sourceId, errorMessage, metadata, timestamp, faces, photoPath, confidenceScore, qualityScore);
      }
    }
    
    /**
     * Startup settings returned to the peer by getAiAvatarInitParam: 29 values, of which 20 are
     * required and 9 (deviceToken, sessionId, campaignId, lastUpdateTime, isFirstLaunch, referrer,
     * promoCode, isTrial, extraIds) may be null. The wire form is a 29-element list.
     */
    public static final class AIAvatarInitParam {
      /** Builds an instance of AIAvatarInitParam. */
      public static final class Builder {
        public @Nullable String apnsToken;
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
        public @Nullable List<String> iCloudIds;
        @CanIgnoreReturnValue
        public @NonNull Builder setICloudIds(@NonNull List<String> setterArg) {
          this.iCloudIds = setterArg;
          return this;
        }
        public @Nullable String product;
        @CanIgnoreReturnValue
        public @NonNull Builder setProduct(@NonNull String setterArg) {
          this.product = setterArg;
          return this;
        }
        public @Nullable String privacyUrl;
        @CanIgnoreReturnValue
        public @NonNull Builder setPrivacyUrl(@NonNull String setterArg) {
          this.privacyUrl = setterArg;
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
        public @Nullable String pendingItem;
        @CanIgnoreReturnValue
        public @NonNull Builder setPendingItem(@NonNull String setterArg) {
          this.pendingItem = setterArg;
          return this;
        }
        public @Nullable String consumableApiUrl;
        @CanIgnoreReturnValue
        public @NonNull Builder setConsumableApiUrl(@NonNull String setterArg) {
          this.consumableApiUrl = setterArg;
          return this;
        }
        public @Nullable List<String> redeemItems;
        @CanIgnoreReturnValue
        public @NonNull Builder setRedeemItems(@NonNull List<String> setterArg) {
          this.redeemItems = setterArg;
          return this;
        }
        public @Nullable String photoSavePath;
        @CanIgnoreReturnValue
        public @NonNull Builder setPhotoSavePath(@NonNull String setterArg) {
          this.photoSavePath = setterArg;
          return this;
        }
        public @Nullable String tosUrl;
        @CanIgnoreReturnValue
        public @NonNull Builder setTosUrl(@NonNull String setterArg) {
          this.tosUrl = setterArg;
          return this;
        }
        /**
         * Unlike most Builder setters here, this one takes a nullable argument, matching the
         * optional deviceToken field. sessionId, campaignId and lastUpdateTime follow the same
         * pattern.
         */
        public @Nullable String deviceToken;
        @CanIgnoreReturnValue
        public @NonNull Builder setDeviceToken(@Nullable String setterArg) {
          this.deviceToken = setterArg;
          return this;
        }
        public @Nullable String countryCode;
        @CanIgnoreReturnValue
        public @NonNull Builder setCountryCode(@NonNull String setterArg) {
          this.countryCode = setterArg;
          return this;
        }
        public @Nullable String sessionId;
        @CanIgnoreReturnValue
        public @NonNull Builder setSessionId(@Nullable String setterArg) {
          this.sessionId = setterArg;
          return this;
        }
        public @Nullable String campaignId;
        @CanIgnoreReturnValue
        public @NonNull Builder setCampaignId(@Nullable String setterArg) {
          this.campaignId = setterArg;
          return this;
        }
        public @Nullable Boolean isBeta;
        @CanIgnoreReturnValue
        public @NonNull Builder setIsBeta(@NonNull Boolean setterArg) {
          this.isBeta = setterArg;
          return this;
        }
        public @Nullable Long lastUpdateTime;
        @CanIgnoreReturnValue
        public @NonNull Builder setLastUpdateTime(@Nullable Long setterArg) {
          this.lastUpdateTime = setterArg;
          return this;
        }
        /**
         * isFirstLaunch and referrer have no Builder setter methods. Assign these fields directly
         * or they stay null, which their setters accept.
         */
        public @Nullable Boolean isFirstLaunch;
        public @Nullable String referrer;
        public @Nullable String purchasePageABGroup;
        @CanIgnoreReturnValue
        public @NonNull Builder setPurchasePageABGroup(@NonNull String setterArg) {
          this.purchasePageABGroup = setterArg;
          return this;
        }
        /**
         * promoCode, isTrial and extraIds likewise have no Builder setters and are optional, so
         * leaving them unset never makes build fail.
         */
        public @Nullable String promoCode;
        public @Nullable Boolean isTrial;
        public @Nullable List<String> extraIds;
        public @Nullable Boolean useTestServer;
        @CanIgnoreReturnValue
        public @NonNull Builder setUseTestServer(@NonNull Boolean setterArg) {
          this.useTestServer = setterArg;
          return this;
        }
        
        /**
         * Calls the setters in declaration order, so the exception names the first required field
         * that is still null. For example, with every field set except countryCode, the setters
         * through setDeviceToken pass and setCountryCode throws for "countryCode". Lists are
         * passed by reference, not copied.
         */
        public @NonNull AIAvatarInitParam build() {
          AIAvatarInitParam pigeonReturn = new AIAvatarInitParam();
          pigeonReturn.setApnsToken(apnsToken);
          pigeonReturn.setApp(app);
          pigeonReturn.setApiUrl(apiUrl);
          pigeonReturn.setYceApiUrl(yceApiUrl);
          pigeonReturn.setUmaId(umaId);
          pigeonReturn.setVersionType(versionType);
          pigeonReturn.setICloudIds(iCloudIds);
          pigeonReturn.setProduct(product);
          pigeonReturn.setPrivacyUrl(privacyUrl);
          pigeonReturn.setAppVersion(appVersion);
          pigeonReturn.setEntrySource(entrySource);
          pigeonReturn.setPendingItem(pendingItem);
          pigeonReturn.setConsumableApiUrl(consumableApiUrl);
          pigeonReturn.setRedeemItems(redeemItems);
          pigeonReturn.setPhotoSavePath(photoSavePath);
          pigeonReturn.setTosUrl(tosUrl);
          pigeonReturn.setDeviceToken(deviceToken);
          pigeonReturn.setCountryCode(countryCode);
          pigeonReturn.setSessionId(sessionId);
          pigeonReturn.setCampaignId(campaignId);
          pigeonReturn.setIsBeta(isBeta);
          pigeonReturn.setLastUpdateTime(lastUpdateTime);
          pigeonReturn.setIsFirstLaunch(isFirstLaunch);
          pigeonReturn.setReferrer(referrer);
          pigeonReturn.setPurchasePageABGroup(purchasePageABGroup);
          pigeonReturn.setPromoCode(promoCode);
          pigeonReturn.setIsTrial(isTrial);
          pigeonReturn.setExtraIds(extraIds);
          pigeonReturn.setUseTestServer(useTestServer);
          return pigeonReturn;
        }
      }
      public @NonNull String apnsToken;
      
      /**
       * Required like the other non-null String fields of this class. The null check is the only
       * validation, so an empty string is accepted.
       */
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
      
      /**
       * Required list. The setter rejects only a null list, so an empty list is valid.
       */
      public @NonNull List<String> iCloudIds;
      
      public void setICloudIds(@NonNull List<String> setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"iCloudIds\" is null.");
        }
        this.iCloudIds = setterArg;
      }
      
      public @NonNull String product;
      
      public void setProduct(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"product\" is null.");
        }
        this.product = setterArg;
      }
      
      public @NonNull String privacyUrl;
      
      public void setPrivacyUrl(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"privacyUrl\" is null.");
        }
        this.privacyUrl = setterArg;
      }
      
      public @NonNull String appVersion;
      
      public void setAppVersion(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"appVersion\" is null.");
        }
        this.appVersion = setterArg;
      }
      
      public @NonNull String entrySource;
      
      public void setEntrySource(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"entrySource\" is null.");
        }
        this.entrySource = setterArg;
      }
      
      public @NonNull String pendingItem;
      
      public void setPendingItem(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"pendingItem\" is null.");
        }
        this.pendingItem = setterArg;
      }
      
      public @NonNull String consumableApiUrl;
      
      public void setConsumableApiUrl(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"consumableApiUrl\" is null.");
        }
        this.consumableApiUrl = setterArg;
      }
      
      /**
       * Required like iCloudIds: null is rejected and an empty list passes.
       */
      public @NonNull List<String> redeemItems;
      
      public void setRedeemItems(@NonNull List<String> setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"redeemItems\" is null.");
        }
        this.redeemItems = setterArg;
      }
      
      public @NonNull String photoSavePath;
      
      public void setPhotoSavePath(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"photoSavePath\" is null.");
        }
        this.photoSavePath = setterArg;
      }
      
      public @NonNull String tosUrl;
      
      public void setTosUrl(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"tosUrl\" is null.");
        }
        this.tosUrl = setterArg;
      }
      
      /**
       * Optional: the setter assigns without a check, and equals compares this field with
       * Objects.equals.
       */
      public @Nullable String deviceToken;
      
      public void setDeviceToken(@Nullable String setterArg) {
        this.deviceToken = setterArg;
      }
      
      public @NonNull String countryCode;
      
      public void setCountryCode(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"countryCode\" is null.");
        }
        this.countryCode = setterArg;
      }
      
      public @Nullable String sessionId;
      
      public void setSessionId(@Nullable String setterArg) {
        this.sessionId = setterArg;
      }
      
      public @Nullable String campaignId;
      
      public void setCampaignId(@Nullable String setterArg) {
        this.campaignId = setterArg;
      }
      
      /**
       * Boxed Boolean that must not be null, so only true or false can be stored. isFirstLaunch
       * and isTrial, by contrast, may also be null.
       */
      public @NonNull Boolean isBeta;
      
      public void setIsBeta(@NonNull Boolean setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"isBeta\" is null.");
        }
        this.isBeta = setterArg;
      }
      
      public @Nullable Long lastUpdateTime;
      
      public void setLastUpdateTime(@Nullable Long setterArg) {
        this.lastUpdateTime = setterArg;
      }
      
      public @Nullable Boolean isFirstLaunch;
      
      public void setIsFirstLaunch(@Nullable Boolean setterArg) {
        this.isFirstLaunch = setterArg;
      }
      
      public @Nullable String referrer;
      
      public void setReferrer(@Nullable String setterArg) {
        this.referrer = setterArg;
      }
      
      /**
       * Required even though it sits among optional fields. In the wire list it comes before
       * referrer, unlike in the declarations.
       */
      public @NonNull String purchasePageABGroup;
      
      public void setPurchasePageABGroup(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"purchasePageABGroup\" is null.");
        }
        this.purchasePageABGroup = setterArg;
      }
      
      public @Nullable String promoCode;
      
      public void setPromoCode(@Nullable String setterArg) {
        this.promoCode = setterArg;
      }
      
      public @Nullable Boolean isTrial;
      
      public void setIsTrial(@Nullable Boolean setterArg) {
        this.isTrial = setterArg;
      }
      
      public @Nullable List<String> extraIds;
      
      public void setExtraIds(@Nullable List<String> setterArg) {
        this.extraIds = setterArg;
      }
      
      /**
       * Required Boolean. It is the last field in both build and the wire list.
       */
      public @NonNull Boolean useTestServer;
      
      public void setUseTestServer(@NonNull Boolean setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"useTestServer\" is null.");
        }
        this.useTestServer = setterArg;
      }
      
      /** Converts a {@code ArrayList<Object>} to an instance of AIAvatarInitParam. */
      public @NonNull static AIAvatarInitParam fromList(@NonNull ArrayList<Object> pigeonVar_list) {
        // Reads all 29 indices in a fixed order. A shorter list throws IndexOutOfBoundsException
        // at the first missing index. A null at a required index throws IllegalStateException from
        // that setter, and the partly filled object is discarded.
        AIAvatarInitParam pigeonResult = new AIAvatarInitParam();
        Object apnsToken = pigeonVar_list.get(0);
        pigeonResult.setApnsToken((String)apnsToken);
        Object app = pigeonVar_list.get(1);
        pigeonResult.setApp((String)app);
        Object apiUrl = pigeonVar_list.get(2);
        pigeonResult.setApiUrl((String)apiUrl);
        Object yceApiUrl = pigeonVar_list.get(3);
        pigeonResult.setYceApiUrl((String)yceApiUrl);
        Object umaId = pigeonVar_list.get(4);
        pigeonResult.setUmaId((String)umaId);
        Object versionType = pigeonVar_list.get(5);
        pigeonResult.setVersionType((String)versionType);
        Object iCloudIds = pigeonVar_list.get(6);
        // Unchecked cast: only the list itself is checked at this point, not the type of its
        // elements.
        pigeonResult.setICloudIds((List<String>)iCloudIds);
        Object product = pigeonVar_list.get(7);
        pigeonResult.setProduct((String)product);
        Object privacyUrl = pigeonVar_list.get(8);
        pigeonResult.setPrivacyUrl((String)privacyUrl);
        Object appVersion = pigeonVar_list.get(9);
        pigeonResult.setAppVersion((String)appVersion);
        Object entrySource = pigeonVar_list.get(10);
        pigeonResult.setEntrySource((String)entrySource);
        Object pendingItem = pigeonVar_list.get(11);
        pigeonResult.setPendingItem((String)pendingItem);
        Object consumableApiUrl = pigeonVar_list.get(12);
        pigeonResult.setConsumableApiUrl((String)consumableApiUrl);
        Object redeemItems = pigeonVar_list.get(13);
        pigeonResult.setRedeemItems((List<String>)redeemItems);
        Object photoSavePath = pigeonVar_list.get(14);
        pigeonResult.setPhotoSavePath((String)photoSavePath);
        Object tosUrl = pigeonVar_list.get(15);
        pigeonResult.setTosUrl((String)tosUrl);
        Object deviceToken = pigeonVar_list.get(16);
        pigeonResult.setDeviceToken((String)deviceToken);
        Object countryCode = pigeonVar_list.get(17);
        pigeonResult.setCountryCode((String)countryCode);
        Object sessionId = pigeonVar_list.get(18);
        pigeonResult.setSessionId((String)sessionId);
        Object campaignId = pigeonVar_list.get(19);
        pigeonResult.setCampaignId((String)campaignId);
        // Index 20 holds isBeta, the first Boolean in the layout. A non-Boolean value fails the
        // cast with ClassCastException before the setter's null check runs.
        Object isBeta = pigeonVar_list.get(20);
        pigeonResult.setIsBeta((Boolean)isBeta);
        Object lastUpdateTime = pigeonVar_list.get(21);
        // A timestamp-like value that must be a Long. A value stored as another integer type fails
        // this cast.
        pigeonResult.setLastUpdateTime((Long)lastUpdateTime);
        Object isFirstLaunch = pigeonVar_list.get(22);
        pigeonResult.setIsFirstLaunch((Boolean)isFirstLaunch);
        // Index 23 is purchasePageABGroup and index 24 is referrer, the reverse of their
        // declaration order. toList writes them the same way.
        Object purchasePageABGroup = pigeonVar_list.get(23);
        pigeonResult.setPurchasePageABGroup((String)purchasePageABGroup);
        Object referrer = pigeonVar_list.get(24);
        pigeonResult.setReferrer((String)referrer);
        Object promoCode = pigeonVar_list.get(25);
        pigeonResult.setPromoCode((String)promoCode);
        Object isTrial = pigeonVar_list.get(26);
        pigeonResult.setIsTrial((Boolean)isTrial);
        Object extraIds = pigeonVar_list.get(27);
        pigeonResult.setExtraIds((List<String>)extraIds);
        // The last index, 28. A list of exactly 29 elements fills every field.
        Object useTestServer = pigeonVar_list.get(28);
        pigeonResult.setUseTestServer((Boolean)useTestServer);
        return pigeonResult;
      }
      
      /** Converts an instance of AIAvatarInitParam to a {@code ArrayList<Object>}. */
      public @NonNull ArrayList<Object> toList() {
        // Capacity 29 matches the number of fields. The add order below is the wire layout
        // fromList depends on.
        ArrayList<Object> toListResult = new ArrayList<Object>(29);
        toListResult.add(apnsToken);
        toListResult.add(app);
        toListResult.add(apiUrl);
        toListResult.add(yceApiUrl);
        toListResult.add(umaId);
        toListResult.add(versionType);
        toListResult.add(iCloudIds);
        toListResult.add(product);
        toListResult.add(privacyUrl);
        toListResult.add(appVersion);
        toListResult.add(entrySource);
        toListResult.add(pendingItem);
        toListResult.add(consumableApiUrl);
        toListResult.add(redeemItems);
        toListResult.add(photoSavePath);
        toListResult.add(tosUrl);
        toListResult.add(deviceToken);
        toListResult.add(countryCode);
        toListResult.add(sessionId);
        toListResult.add(campaignId);
        toListResult.add(isBeta);
        toListResult.add(lastUpdateTime);
        toListResult.add(isFirstLaunch);
        // Written before referrer to keep the swapped positions 23 and 24 that fromList expects.
        toListResult.add(purchasePageABGroup);
        toListResult.add(referrer);
        toListResult.add(promoCode);
        toListResult.add(isTrial);
        toListResult.add(extraIds);
        toListResult.add(useTestServer);
        return toListResult;
      }
      
      @Override
      public boolean equals(Object o) {
          if (this == o) { return true; }
          if (o == null || getClass() != o.getClass()) { return false; }
          AIAvatarInitParam that = (AIAvatarInitParam) o;
          // Uses direct equals for the 20 required fields and Objects.equals for the 9 optional
          // ones. It needs the required fields to be non-null, which the setters enforce.
          return apnsToken.equals(that.apnsToken) && app.equals(that.app) && apiUrl.equals(that.apiUrl) && yceApiUrl.equals(that.yceApiUrl) && umaId.equals(that.umaId) && versionType.equals(that.versionType) && iCloudIds.equals(that.iCloudIds) && product.equals(that.product) && privacyUrl.equals(that.privacyUrl) && appVersion.equals(that.appVersion) && entrySource.equals(that.entrySource) && pendingItem.equals(that.pendingItem) && consumableApiUrl.equals(that.consumableApiUrl) && redeemItems.equals(that.redeemItems) && photoSavePath.equals(that.photoSavePath) && tosUrl.equals(that.tosUrl) && Objects.equals(deviceToken, that.deviceToken) && countryCode.equals(that.countryCode) && Objects.equals(sessionId, that.sessionId) && Objects.equals(campaignId, that.campaignId) && isBeta.equals(that.isBeta) && Objects.equals(lastUpdateTime, that.lastUpdateTime) && Objects.equals(isFirstLaunch, that.isFirstLaunch) && purchasePageABGroup.equals(that.purchasePageABGroup) && Objects.equals(referrer, that.referrer) && Objects.equals(promoCode, that.promoCode) && Objects.equals(isTrial, that.isTrial) && Objects.equals(extraIds, that.extraIds) && useTestServer.equals(that.useTestServer);
      }
      
      @Override
      public int hashCode() {
          // Objects.hash tolerates nulls in the optional fields. It covers the same 29 fields as
          // equals, listed in wire order.
          return Objects.hash(apnsToken, app, apiUrl, yceApiUrl, umaId, versionType, iCloudIds, product, privacyUrl, appVersion, entrySource, pendingItem, consumableApiUrl, redeemItems, photoSavePath, tosUrl, deviceToken, countryCode, sessionId, campaignId, isBeta, lastUpdateTime, isFirstLaunch, purchasePageABGroup, referrer, promoCode, isTrial, extraIds, useTestServer);
      }
    }
    /**
     * Contract the host side implements, with calls reaching it through the channel handlers.
     * Methods that return a value or void are answered synchronously, with exceptions turned into
     * error replies. Methods that take a SuccessCallback, Reply or VoidReply answer later, when
     * the implementation invokes the callback.
     */
    public interface AIAvatarHostApi {
      
      /**
       * Asynchronous and success-only: the caller gets a reply only after result.onSuccess is
       * called, and the returned DetectionResult is encoded with tag 132.
       */
      void onFaceDetection(@NonNull DetectionResult data, @NonNull SuccessCallback<DetectionResult> result);
      
      void onPetDetection(@NonNull DetectionResult data, @NonNull SuccessCallback<DetectionResult> result);
      
      /**
       * The byte array arrives as passed by the codec. The handler casts it without checking its
       * length or content.
       */
      void onClickSinglePhotoInPack(@NonNull byte[] opportunity, @NonNull String category);
      
      void openImageToVideoFeatureRoom(@Nullable String uid, @Nullable String value);
      
      /**
       * Synchronous. An exception thrown here becomes a wrapError reply instead of escaping the
       * handler.
       */
      @NonNull Boolean isSubscribe();
      
      void setSubscribe(@NonNull Boolean isSuccess, @Nullable String receipt);
      
      /**
       * The returned object is sent as a 29-element list through tag 133. Its required fields must
       * hold values, because AIAvatarInitParam.equals and the peer-side decode rely on them being
       * present.
       */
      @NonNull AIAvatarInitParam getAiAvatarInitParam(@NonNull String screenShotPath);
      
      void setICloudId(@NonNull String account);
      
      /**
       * Synchronous list result. An empty list is a valid one-element reply wrapping the empty
       * list.
       */
      @NonNull List<String> getICloudIds(@NonNull String countryCode);
      
      void deleteICloudId(@NonNull String item);
      
      void onBack();
      
      void onCancel();
      
      void onSave(@NonNull String avatarPath, @Nullable Map<String, Object> customData);
      
      void logEvent(@NonNull String type, @NonNull Map<String, Object> values);
      
      void setPendingItem(@NonNull String item);
      
      void deletePendingItem();
      
      void deleteRedeemItem(@NonNull String item);
      
      /**
       * Asynchronous void call with a failure path. The handler does not catch exceptions around
       * the call itself, so errors should be reported through result.onFailure.
       */
      void customSaveImage(@NonNull String img, @Nullable Long sourceImageId, @NonNull VoidReply result);
      
      void setBackupPurchaseReceipt(@NonNull String accountId, @NonNull String receipt);
      
      /**
       * Parameter names are used as they appear in the declaration. The handler passes its single
       * String argument straight through.
       */
      @NonNull String getBackupPurchaseReceipt(@NonNull String AIAvatarSubIDMonth);
      
      /**
       * May return null. The reply is then a list holding only null, which looks the same as a
       * void success.
       */
      @Nullable String getTransaction(@NonNull String AIAvatarSubIDMonth);
      
      void logFirebaseEvent(@NonNull String type, @NonNull Map<String, Object> values);
      
      void setKeyChainFeature(@NonNull String feature);
      
      /**
       * Five positional arguments. duration is a String while the three timing and status values
       * are Longs, so the peer must send them in exactly this order and with these types.
       */
      void logHttpRequest(@NonNull String duration, @NonNull Long statusCode, @NonNull Long shootProcessCostTime, @NonNull Long unzipAndLoadCostTime, @NonNull String errorMsg);
      
      void addUnseenPack(@NonNull String orderId);
      
      void removeUnseenPack(@NonNull String orderId);
      
      /**
       * Success-only: the picker result reaches the caller only through onSuccess, and no error
       * reply is ever produced here.
       */
      void openPhotoPicker(@NonNull SuccessCallback<String> result);
      
      /**
       * Unlike onFaceDetection, this uses Reply, so it can fail with an error triple, and
       * onSuccess may pass null.
       */
      void onTakePhotoAndFaceDetection(@NonNull DetectionResult data, @NonNull Reply<DetectionResult> result);
      
      void goCampaignWebPage(@NonNull List<String> item);
      
      void showDetectedError(@NonNull String message);
      
      void dismissMakeupCam();
      
      @Nullable String sourceImage();
      
      @NonNull List<String> featureOrderList();
      
      /**
       * Uses Reply, so a failure is reported through onFailure and reaches the caller as wrapError
       * output.
       */
      void getSubscriptionId(@NonNull Boolean withFreeMovieSub, @NonNull Reply<String> result);
      
      void getSubscriptionLatestTransaction(@NonNull Reply<String> result);
      
      void saveImageAndGetLocalIdentifier(@NonNull String img, @NonNull Reply<String> result);
      
      @NonNull Boolean isPlusProSubscription();
      
      void getCurrentPlan(@NonNull SuccessCallback<String> result);
      
      void isAlreadyTrial(@NonNull SuccessCallback<Boolean> result);
      
      /**
       * getExportCount, getExportLimit and getExportLimits all take the plan and video type in
       * that order. They answer with a Long or a String-to-Long map through a success-only
       * callback.
       */
      void getExportCount(@NonNull String currentPlan, @NonNull String videoType, @NonNull SuccessCallback<Long> result);
      
      void getExportLimit(@NonNull String currentPlan, @NonNull String videoType, @NonNull SuccessCallback<Long> result);
      
      void getExportLimits(@NonNull String currentPlan, @NonNull String videoType, @NonNull SuccessCallback<Map<String, Long>> result);
      
      /**
       * The only export call with a failure path, through VoidReply.
       */
      void addExportCount(@NonNull String currentPlan, @NonNull String videoType, @NonNull VoidReply result);
      
      void getPreviewLimits(@NonNull String type, @NonNull SuccessCallback<Map<String, Long>> result);
      
      void updateScreenShotStatus(@NonNull Boolean status);
      
      void openHistoryPage(@Nullable String type);
      
      @Nullable String getAutoSwitchFeatureParam();
      
      void goCreditIapPage(@Nullable Map<String, Object> data);
      
      void goIapWebPage(@Nullable Map<String, Object> data);
      
      void getUserTotalCredit(@NonNull SuccessCallback<Long> result);
      
      /**
       * Fire-and-forget from the caller's view: the handler replies as soon as the call returns,
       * not when any refresh it starts has finished.
       */
      void refreshUserTotalCredit(@NonNull Boolean runOnMainThread);
      
      void getCreditConsumeRule(@NonNull SuccessCallback<Map<String, Object>> result);
      
      /**
       * The callback parameter is named response rather than result, but it is used the same way
       * as the other Reply callbacks.
       */
      void getUserAuthRawResponse(@NonNull Boolean force, @NonNull Reply<String> response);
      
      @NonNull String getUnseenOrderIds();
      
      /**
       * Every channel uses this one codec, so custom tags are encoded and decoded the same way in
       * both directions.
       */
      static @NonNull MessageCodec<Object> getCodec() {
        return AvatarMessageCodec.INSTANCE;
      }
      
      /**
       * An empty suffix makes setUpWithSuffix use the base channel names with no trailing segment.
       */
      static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AIAvatarHostApi api) {
        setUpWithSuffix(binaryMessenger, "", api);
      }
      /** Registers a channel handler for every API method; a null api clears the handlers. */
      static void setUpWithSuffix(@NonNull BinaryMessenger binaryMessenger, @NonNull String suffix, @Nullable AIAvatarHostApi api) {
        {
          // The channel name is the fixed prefix plus the method name, plus "." and the suffix
          // when a suffix is given. For example, suffix "a" yields the name ending in
          // "onFaceDetection.a", and an empty suffix yields the name ending in "onFaceDetection".
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.onFaceDetection" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          // A non-null api installs a handler, and a null api clears the one on this name. The
          // same rule applies to every block below.
          if (api != null) {
            // No try block wraps this call, so an exception thrown by onFaceDetection leaves the
            // handler without a reply from this code. The reply is sent only from inside
            // onSuccess.
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              DetectionResult dataArg = (DetectionResult) args.get(0);
              api.onFaceDetection(dataArg, new SuccessCallback<DetectionResult>() {
                public void onSuccess(@NonNull DetectionResult result) {
                  // Adding at index 0 of an empty list is the same as appending, so the reply is a
                  // one-element list holding the result.
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            // Passing null removes any handler previously registered under this channel name, for
            // example when an api is torn down.
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.onPetDetection" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              // Casting to DetectionResult works only because the codec already decoded tag 132
              // into an object. A raw list here would throw ClassCastException.
              DetectionResult dataArg = (DetectionResult) args.get(0);
              api.onPetDetection(dataArg, new SuccessCallback<DetectionResult>() {
                public void onSuccess(@NonNull DetectionResult result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.onClickSinglePhotoInPack" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              // The arguments are cast before the try block, so a wrongly typed argument throws
              // from the handler instead of producing an error reply.
              byte[] opportunityArg = (byte[]) args.get(0);
              String categoryArg = (String) args.get(1);
              try {
                api.onClickSinglePhotoInPack(opportunityArg, categoryArg);
                // A void call's success reply is a list holding only null.
                wrapped.add(0, null);
              } catch (Throwable exception) {
                // Reassigning wrapped is allowed because it is a local variable of the lambda. The
                // asynchronous handlers cannot do this, because their anonymous callbacks capture
                // wrapped and it must stay effectively final.
                wrapped = wrapError(exception);
              }
              reply.reply(wrapped);
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.openImageToVideoFeatureRoom" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String uidArg = (String) args.get(0);
              String valueArg = (String) args.get(1);
              try {
                api.openImageToVideoFeatureRoom(uidArg, valueArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.isSubscribe" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              try {
                // This handler reads no arguments, so the incoming message is never cast. The
                // Boolean result is wrapped as [output].
                Boolean output = api.isSubscribe();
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.setSubscribe" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              Boolean isSuccessArg = (Boolean) args.get(0);
              String receiptArg = (String) args.get(1);
              try {
                api.setSubscribe(isSuccessArg, receiptArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getAiAvatarInitParam" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String screenShotPathArg = (String) args.get(0);
              try {
                // The returned AIAvatarInitParam goes back through the codec's tag 133 branch and
                // its toList, so its field order on the wire is the toList order.
                AIAvatarInitParam output = api.getAiAvatarInitParam(screenShotPathArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.setICloudId" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String accountArg = (String) args.get(0);
              try {
                api.setICloudId(accountArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getICloudIds" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String countryCodeArg = (String) args.get(0);
              try {
                List<String> output = api.getICloudIds(countryCodeArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.deleteICloudId" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              // The local name differs from the interface parameter name item. Only the position
              // in the argument list matters.
              String idArg = (String) args.get(0);
              try {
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.onBack" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              try {
                api.onBack();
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.onCancel" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              try {
                api.onCancel();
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.onSave" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String avatarPathArg = (String) args.get(0);
              // customData is optional, so a null map is passed straight to onSave.
              Map<String, Object> customDataArg = (Map<String, Object>) args.get(1);
              try {
                api.onSave(avatarPathArg, customDataArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.logEvent" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String typeArg = (String) args.get(0);
              // An unchecked cast: the map's key and value types are not checked here.
              Map<String, Object> valuesArg = (Map<String, Object>) args.get(1);
              try {
                api.logEvent(typeArg, valuesArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.setPendingItem" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String itemArg = (String) args.get(0);
              try {
                api.setPendingItem(itemArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.deletePendingItem" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              try {
                api.deletePendingItem();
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.deleteRedeemItem" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String itemArg = (String) args.get(0);
              try {
                api.deleteRedeemItem(itemArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.customSaveImage" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String imgArg = (String) args.get(0);
              Long sourceImageIdArg = (Long) args.get(1);
              // An asynchronous void call: the reply is sent from inside the callback, not after
              // api.customSaveImage returns.
              api.customSaveImage(imgArg, sourceImageIdArg, new VoidReply() {
                public void onSuccess() {
                  wrapped.add(0, null);
                  reply.reply(wrapped);
                }
                // Replies with the error triple directly instead of reassigning wrapped, which the
                // anonymous class has captured.
                public void onFailure(@NonNull Throwable exception) {
                  reply.reply(wrapError(exception));
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.setBackupPurchaseReceipt" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String accountIdArg = (String) args.get(0);
              String receiptArg = (String) args.get(1);
              try {
                api.setBackupPurchaseReceipt(accountIdArg, receiptArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getBackupPurchaseReceipt" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              // The single String argument is passed on under the name it has in the interface.
              String AIAvatarSubIDMonthArg = (String) args.get(0);
              try {
                String output = api.getBackupPurchaseReceipt(AIAvatarSubIDMonthArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getTransaction" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String AIAvatarSubIDMonthArg = (String) args.get(0);
              try {
                // A null result yields a list holding only null, which the receiver sees in the
                // same way as a void success.
                String output = api.getTransaction(AIAvatarSubIDMonthArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.logFirebaseEvent" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String typeArg = (String) args.get(0);
              Map<String, Object> valuesArg = (Map<String, Object>) args.get(1);
              try {
                api.logFirebaseEvent(typeArg, valuesArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.setKeyChainFeature" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String featureArg = (String) args.get(0);
              try {
                api.setKeyChainFeature(featureArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.logHttpRequest" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String durationArg = (String) args.get(0);
              // The status code and both cost times must arrive as Long values, or these casts
              // throw before the try block.
              Long statusCodeArg = (Long) args.get(1);
              Long shootProcessCostTimeArg = (Long) args.get(2);
              Long unzipAndLoadCostTimeArg = (Long) args.get(3);
              String errorMsgArg = (String) args.get(4);
              try {
                api.logHttpRequest(durationArg, statusCodeArg, shootProcessCostTimeArg, unzipAndLoadCostTimeArg, errorMsgArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.addUnseenPack" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String orderIdArg = (String) args.get(0);
              try {
                api.addUnseenPack(orderIdArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.removeUnseenPack" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String orderIdArg = (String) args.get(0);
              try {
                api.removeUnseenPack(orderIdArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.openPhotoPicker" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              // There are no arguments and no try block. The only reply comes from onSuccess with
              // the picked String.
              api.openPhotoPicker(new SuccessCallback<String>() {
                public void onSuccess(@NonNull String result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.onTakePhotoAndFaceDetection" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              DetectionResult dataArg = (DetectionResult) args.get(0);
              // Reply allows a null result, so success with no detection still sends a one-element
              // list holding null.
              api.onTakePhotoAndFaceDetection(dataArg, new Reply<DetectionResult>() {
                public void onSuccess(@Nullable DetectionResult result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
                // A failure becomes the three-element wrapError list, which is the only way this
                // handler reports an error.
                public void onFailure(@NonNull Throwable exception) {
                  reply.reply(wrapError(exception));
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.goCampaignWebPage" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              // An unchecked cast to a list of Strings, passed as-is to goCampaignWebPage.
              List<String> itemArg = (List<String>) args.get(0);
              try {
                api.goCampaignWebPage(itemArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.showDetectedError" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String messageArg = (String) args.get(0);
              try {
                api.showDetectedError(messageArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.dismissMakeupCam" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              try {
                api.dismissMakeupCam();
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.sourceImage" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              try {
                // sourceImage may return null, which is sent as a one-element list holding null.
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.featureOrderList" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              try {
                // The returned list is wrapped whole, so its element order reaches the caller
                // unchanged.
                List<String> output = api.featureOrderList();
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getSubscriptionId" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              Boolean withFreeMovieSubArg = (Boolean) args.get(0);
              // The Boolean flag is the only argument. The result or failure arrives later through
              // the Reply callback.
              api.getSubscriptionId(withFreeMovieSubArg, new Reply<String>() {
                public void onSuccess(@Nullable String result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
                public void onFailure(@NonNull Throwable exception) {
                  reply.reply(wrapError(exception));
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getSubscriptionLatestTransaction" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              // No arguments. The reply depends entirely on the implementation invoking onSuccess
              // or onFailure.
              api.getSubscriptionLatestTransaction(new Reply<String>() {
                public void onSuccess(@Nullable String result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
                public void onFailure(@NonNull Throwable exception) {
                  reply.reply(wrapError(exception));
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.saveImageAndGetLocalIdentifier" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String imgArg = (String) args.get(0);
              // The image String is the only argument. A null identifier from onSuccess still
              // counts as a success reply.
              api.saveImageAndGetLocalIdentifier(imgArg, new Reply<String>() {
                public void onSuccess(@Nullable String result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
                public void onFailure(@NonNull Throwable exception) {
                  reply.reply(wrapError(exception));
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.isPlusProSubscription" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              try {
                // Synchronous, like isSubscribe: an exception becomes a wrapError reply.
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getCurrentPlan" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              // Success-only: the plan String is sent only once onSuccess runs.
              api.getCurrentPlan(new SuccessCallback<String>() {
                public void onSuccess(@NonNull String result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.isAlreadyTrial" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              // Replies with the Boolean passed to onSuccess. There is no error form for this
              // call.
              api.isAlreadyTrial(new SuccessCallback<Boolean>() {
                public void onSuccess(@NonNull Boolean result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getExportCount" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String currentPlanArg = (String) args.get(0);
              String videoTypeArg = (String) args.get(1);
              // Plan first, video type second, the same argument layout as getExportLimit,
              // getExportLimits and addExportCount.
              api.getExportCount(currentPlanArg, videoTypeArg, new SuccessCallback<Long>() {
                public void onSuccess(@NonNull Long result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getExportLimit" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String currentPlanArg = (String) args.get(0);
              String videoTypeArg = (String) args.get(1);
              api.getExportLimit(currentPlanArg, videoTypeArg, new SuccessCallback<Long>() {
                public void onSuccess(@NonNull Long result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getExportLimits" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String currentPlanArg = (String) args.get(0);
              String videoTypeArg = (String) args.get(1);
              // The map result is encoded by StandardMessageCodec as a map from String to Long.
              api.getExportLimits(currentPlanArg, videoTypeArg, new SuccessCallback<Map<String, Long>>() {
                public void onSuccess(@NonNull Map<String, Long> result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.addExportCount" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String currentPlanArg = (String) args.get(0);
              String videoTypeArg = (String) args.get(1);
              // The one export handler with a failure path: onFailure sends wrapError output,
              // while onSuccess sends a list holding only null.
              api.addExportCount(currentPlanArg, videoTypeArg, new VoidReply() {
                public void onSuccess() {
                  wrapped.add(0, null);
                  reply.reply(wrapped);
                }
                public void onFailure(@NonNull Throwable exception) {
                  reply.reply(wrapError(exception));
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getPreviewLimits" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String typeArg = (String) args.get(0);
              // The single type String selects the limits, which come back as a map through
              // onSuccess.
              api.getPreviewLimits(typeArg, new SuccessCallback<Map<String, Long>>() {
                public void onSuccess(@NonNull Map<String, Long> result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.updateScreenShotStatus" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              // The Boolean argument is cast before the try block, and the result of the call is a
              // void success reply.
              Boolean statusArg = (Boolean) args.get(0);
              try {
                api.updateScreenShotStatus(statusArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.openHistoryPage" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              // The type argument may be null, and openHistoryPage receives it as given.
              String typeArg = (String) args.get(0);
              try {
                api.openHistoryPage(typeArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getAutoSwitchFeatureParam" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              try {
                // A synchronous String result that may be null, wrapped as a one-element list.
                String output = api.getAutoSwitchFeatureParam();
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.goCreditIapPage" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              // An optional map argument: null passes through to goCreditIapPage unchanged.
              Map<String, Object> dataArg = (Map<String, Object>) args.get(0);
              try {
                api.goCreditIapPage(dataArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.goIapWebPage" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              // Same argument layout as goCreditIapPage: one optional map.
              Map<String, Object> dataArg = (Map<String, Object>) args.get(0);
              try {
                api.goIapWebPage(dataArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getUserTotalCredit" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              // Success-only: the credit total is sent as a Long when onSuccess runs.
              api.getUserTotalCredit(new SuccessCallback<Long>() {
                public void onSuccess(@NonNull Long result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.refreshUserTotalCredit" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              // The handler replies once refreshUserTotalCredit returns, whatever the flag asks
              // for.
              Boolean runOnMainThreadArg = (Boolean) args.get(0);
              try {
                api.refreshUserTotalCredit(runOnMainThreadArg);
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
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getCreditConsumeRule" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              // The rule map is sent whole through onSuccess. Its values are encoded by
              // StandardMessageCodec.
              api.getCreditConsumeRule(new SuccessCallback<Map<String, Object>>() {
                public void onSuccess(@NonNull Map<String, Object> result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getUserAuthRawResponse" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              Boolean forceArg = (Boolean) args.get(0);
              // The force flag is cast before the call, and the raw response String, which may be
              // null, comes back through Reply.
              api.getUserAuthRawResponse(forceArg, new Reply<String>() {
                public void onSuccess(@Nullable String result) {
                  wrapped.add(0, result);
                  reply.reply(wrapped);
                }
                public void onFailure(@NonNull Throwable exception) {
                  reply.reply(wrapError(exception));
                }
              });
            });
          } else {
            channel.setMessageHandler(null);
          }
        }
        {
          final String channelName = "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.getUnseenOrderIds" + (suffix.isEmpty() ? "" : "." + suffix);
          final BasicMessageChannel<Object> channel =
              new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
          if (api != null) {
            channel.setMessageHandler((message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<>();
              try {
                // A synchronous String result. An exception becomes the error triple instead of
                // escaping the handler.
                String output = api.getUnseenOrderIds();
                wrapped.add(0, output);
              } catch (Throwable exception) {
                wrapped = wrapError(exception);
              }
              reply.reply(wrapped);
            });
          } else {
            // Clears the last handler when api is null, so setUpWithSuffix with a null api removes
            // every handler it could have installed under this suffix.
            channel.setMessageHandler(null);
          }
        }
      }
    }
}
