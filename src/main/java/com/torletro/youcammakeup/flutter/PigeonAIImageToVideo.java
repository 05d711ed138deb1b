/*
 * Defines the message classes, the codec and the host-side interface that let a Flutter
 * image-to-video screen call into native Android code over named binary message channels. Each
 * message class flattens itself into a positional list with toList and is rebuilt from such a list
 * by its static fromList. ImageToVideoCodec prefixes each class with its own type byte so it can
 * cross the channel. ImageToVideoHostApi.setUpWithSuffix registers one channel per interface
 * method, and each handler unpacks the argument list, calls the implementation and replies with
 * either a one-element result list or the three-element error list from wrapError. List indices in
 * toList, fromList and the handlers, and the codec's type bytes, have to agree with the peer on
 * the other end.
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
 * Message types, codec and host API for the image-to-video Flutter channels.
 */
public class PigeonAIImageToVideo {

    /**
     * Builds the error envelope that every handler below sends instead of a result: a list of
     * exactly three slots holding code, message and details, in that order. A FlutterError
     * supplies its own three values. Any other Throwable is described by its toString, its simple
     * class name and a text with its cause and stack trace. For new IllegalStateException("bad")
     * the list is ["java.lang.IllegalStateException: bad", "IllegalStateException", "Cause: null,
     * Stacktrace: ..."]. Both exceptions thrown by synchronous host methods and errors passed to
     * Result.error end up here.
     */
    @NonNull
    public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
        // Capacity three matches the fixed number of slots, and the slots are read by position, so
        // the add order below is part of the reply format.
        ArrayList<Object> errorList = new ArrayList<>(3);
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            errorList.add(error.code);
            // getMessage returns the message handed to the RuntimeException constructor, which may
            // be null.
            errorList.add(error.getMessage());
            errorList.add(error.details);
        } else {
            // For a plain exception the code slot carries the full toString text, so it already
            // includes the class name and message rather than a short code.
            errorList.add(exception.toString());
            errorList.add(exception.getClass().getSimpleName());
            // getCause is null when no cause was set, which prints as "Cause: null";
            // Log.getStackTraceString turns the whole trace into one string so the details slot
            // stays a plain String the codec can write.
            errorList.add(
                    "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        }
        return errorList;
    }

    /**
     * Marks builder methods whose return value may be ignored.
     */
    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.METHOD)
    public @interface CanIgnoreReturnValue {
    }

    /**
     * Error passed back to Flutter with a code and details.
     */
    public static class FlutterError extends RuntimeException {

        /**
         * The error code.
         */
        public final String code;

        /**
         * The error details. Must be a datatype supported by the api codec.
         */
        public final Object details;

        /**
         * Passing message to super is what makes getMessage, and so the second slot of wrapError,
         * return it; code and details are stored as given, with no null check even though code is
         * marked non-null.
         */
        public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

    /**
     * Represents data sent in messages.
     */
    public static final class Point2 {
        /**
         * Public and assignable directly, which skips the null check in setX; toList, equals and
         * hashCode read this field as it stands.
         */
        public @NonNull Double x;

        /**
         * The null check here is the only place a missing required value is caught; fromList and
         * PointBuilder.build both route through this setter, so a null coming from either surfaces
         * as IllegalStateException instead of a later NullPointerException.
         */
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

        /**
         * Rebuilds a point from a list of two slots: index 0 is x, index 1 is y. A list shorter
         * than two throws IndexOutOfBoundsException, an element that is not a Double throws
         * ClassCastException, and a null element throws IllegalStateException from the setter.
         */
        @NonNull
        public static Point2 fromList(@NonNull ArrayList<Object> list) {
            Point2 pigeonResult = new Point2();
            Object x = list.get(0);
            pigeonResult.setX((Double) x);
            Object y = list.get(1);
            pigeonResult.setY((Double) y);
            return pigeonResult;
        }

        /**
         * Writes x then y, the same order fromList reads, so a point with x = 1.5 and y = 2.0
         * becomes [1.5, 2.0] and fromList turns that list back into an equal point.
         */
        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(2);
            toListResult.add(x);
            toListResult.add(y);
            return toListResult;
        }

        /**
         * Field values are compared with Double.equals, which compares bit patterns: two NaN
         * values count as equal, while 0.0 and -0.0 do not. The direct calls on x and y assume
         * both are set, as they are after fromList or build.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Point2 that = (Point2) obj;
            return x.equals(that.x)
                    && y.equals(that.y);
        }

        /**
         * Objects.hash over the same two fields that equals compares, so equal points give equal
         * hash codes.
         */
        @Override
        public int hashCode() {
            return Objects.hash(x, y);
        }

        /**
         * Builder for {@link Point2}.
         */
        public static final class PointBuilder {
            /**
             * Builder fields are nullable so a point can be filled in any order; the
             * required-value check is deferred to build.
             */
            public @Nullable Double x;

            /**
             * Stores the value without checking it; a null passed here is only rejected when build
             * calls setX.
             */
            @CanIgnoreReturnValue
            public @NonNull PointBuilder withX(@NonNull Double setterArg) {
                this.x = setterArg;
                return this;
            }

            public @Nullable Double y;

            @CanIgnoreReturnValue
            public @NonNull PointBuilder withY(@NonNull Double setterArg) {
                this.y = setterArg;
                return this;
            }

            /**
             * Runs every value through the checking setters, so a builder given only withY(3.0)
             * throws IllegalStateException naming "x" here, and x is always checked before y.
             */
            public @NonNull Point2 build() {
                Point2 pigeonReturn = new Point2();
                pigeonReturn.setX(x);
                pigeonReturn.setY(y);
                return pigeonReturn;
            }
        }
    }

    /**
     * Represents data sent in messages.
     */
    public static final class HeadPose {
        /**
         * Required like every HeadPose field; its setter and the other two reject null the same
         * way.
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

        /**
         * Slot order is pitch at 0, yaw at 1, roll at 2; a list of fewer than three entries throws
         * IndexOutOfBoundsException, and a null or non-Double entry fails in the setter or the
         * cast.
         */
        @NonNull
        public static HeadPose fromList(@NonNull ArrayList<Object> list) {
            HeadPose pigeonResult = new HeadPose();
            Object pitch = list.get(0);
            pigeonResult.setPitch((Double) pitch);
            Object yaw = list.get(1);
            pigeonResult.setYaw((Double) yaw);
            Object roll = list.get(2);
            pigeonResult.setRoll((Double) roll);
            return pigeonResult;
        }

        /**
         * Emits pitch, yaw, roll in the order fromList expects, so pitch 10.0, yaw -5.0, roll 0.0
         * becomes [10.0, -5.0, 0.0].
         */
        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(3);
            toListResult.add(pitch);
            toListResult.add(yaw);
            toListResult.add(roll);
            return toListResult;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            HeadPose that = (HeadPose) obj;
            // Compares all three angles with Double.equals, so the NaN and signed-zero rules of
            // Double apply; all three fields must already be set.
            return pitch.equals(that.pitch)
                    && yaw.equals(that.yaw)
                    && roll.equals(that.roll);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pitch, yaw, roll);
        }

        /**
         * Builder for {@link HeadPose}.
         */
        public static final class HeadPoseBuilder {
            public @Nullable Double pitch;

            @CanIgnoreReturnValue
            public @NonNull HeadPoseBuilder withPitch(@NonNull Double setterArg) {
                this.pitch = setterArg;
                return this;
            }

            public @Nullable Double yaw;

            @CanIgnoreReturnValue
            public @NonNull HeadPoseBuilder withYaw(@NonNull Double setterArg) {
                this.yaw = setterArg;
                return this;
            }

            public @Nullable Double roll;

            @CanIgnoreReturnValue
            public @NonNull HeadPoseBuilder withRoll(@NonNull Double setterArg) {
                this.roll = setterArg;
                return this;
            }

            /**
             * Setters run in the order pitch, yaw, roll, so when several values are missing the
             * exception names the first missing one in that order.
             */
            public @NonNull HeadPose build() {
                HeadPose pigeonReturn = new HeadPose();
                pigeonReturn.setPitch(pitch);
                pigeonReturn.setYaw(yaw);
                pigeonReturn.setRoll(roll);
                return pigeonReturn;
            }
        }
    }

    /**
     * Represents data sent in messages.
     */
    public static final class FaceBox {
        /**
         * The first of seven required FaceBox fields; only pose may be null.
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

        public @NonNull String label;

        public void setLabel(@NonNull String setterArg) {
            if (setterArg == null) {
                throw new IllegalStateException("Nonnull field \"label\" is null.");
            }
            this.label = setterArg;
        }

        /**
         * setLandmarks keeps the given list itself, so later changes to the caller's list show up
         * in this box and in its equals and hashCode.
         */
        public @NonNull List<Point2> landmarks;

        public void setLandmarks(@NonNull List<Point2> setterArg) {
            if (setterArg == null) {
                throw new IllegalStateException("Nonnull field \"landmarks\" is null.");
            }
            this.landmarks = setterArg;
        }

        /**
         * The one optional field of FaceBox; its setter accepts null, toList writes null at slot
         * 6, and equals compares it with Objects.equals.
         */
        public @Nullable HeadPose pose;

        public void setPose(@Nullable HeadPose setterArg) {
            this.pose = setterArg;
        }

        public @NonNull Map<String, Point2> extraPoints;

        /**
         * Returns the stored map itself, so callers that change it change this box.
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

        /**
         * Reads eight slots: 0 left, 1 top, 2 width, 3 height, 4 label, 5 landmarks, 6 pose, 7
         * extraPoints. The casts of slots 5 and 7 are unchecked, so element types are not verified
         * here; the codec is expected to have already turned nested points and the pose into
         * Point2 and HeadPose objects. Only slot 6 may be null.
         */
        @NonNull
        public static FaceBox fromList(@NonNull ArrayList<Object> list) {
            FaceBox pigeonResult = new FaceBox();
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
            return pigeonResult;
        }

        /**
         * Produces eight slots in the same order fromList reads; nested landmarks, pose and
         * extraPoints stay as objects and are left to the codec to encode.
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
         * List equality for landmarks depends on order while map equality for extraPoints does
         * not; pose alone goes through Objects.equals because it is the only field that may be
         * null.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            FaceBox that = (FaceBox) obj;
            return left.equals(that.left)
                    && top.equals(that.top)
                    && width.equals(that.width)
                    && height.equals(that.height)
                    && label.equals(that.label)
                    && landmarks.equals(that.landmarks)
                    && Objects.equals(pose, that.pose)
                    && extraPoints.equals(that.extraPoints);
        }

        @Override
        public int hashCode() {
            // Hashes exactly the eight fields equals compares, keeping the two consistent.
            return Objects.hash(left, top, width, height, label, landmarks, pose, extraPoints);
        }

        /**
         * Builder for {@link FaceBox}.
         */
        public static final class FaceBoxBuilder {
            public @Nullable Double left;

            @CanIgnoreReturnValue
            public @NonNull FaceBoxBuilder withLeft(@NonNull Double setterArg) {
                this.left = setterArg;
                return this;
            }

            public @Nullable Double top;

            @CanIgnoreReturnValue
            public @NonNull FaceBoxBuilder withTop(@NonNull Double setterArg) {
                this.top = setterArg;
                return this;
            }

            public @Nullable Double width;

            @CanIgnoreReturnValue
            public @NonNull FaceBoxBuilder withWidth(@NonNull Double setterArg) {
                this.width = setterArg;
                return this;
            }

            public @Nullable Double height;

            @CanIgnoreReturnValue
            public @NonNull FaceBoxBuilder withHeight(@NonNull Double setterArg) {
                this.height = setterArg;
                return this;
            }

            public @Nullable String label;

            @CanIgnoreReturnValue
            public @NonNull FaceBoxBuilder withLabel(@NonNull String setterArg) {
                this.label = setterArg;
                return this;
            }

            public @Nullable List<Point2> landmarks;

            @CanIgnoreReturnValue
            public @NonNull FaceBoxBuilder withLandmarks(@NonNull List<Point2> setterArg) {
                this.landmarks = setterArg;
                return this;
            }

            public @Nullable HeadPose pose;

            @CanIgnoreReturnValue
            public @NonNull FaceBoxBuilder withPose(@Nullable HeadPose setterArg) {
                this.pose = setterArg;
                return this;
            }

            public @Nullable Map<String, Point2> extraPoints;

            @CanIgnoreReturnValue
            public @NonNull FaceBoxBuilder withExtraPoints(@NonNull Map<String, Point2> setterArg) {
                this.extraPoints = setterArg;
                return this;
            }

            /**
             * Seven setters reject null and setPose does not, so a builder that never calls
             * withPose still builds, with pose null.
             */
            public @NonNull FaceBox build() {
                FaceBox pigeonReturn = new FaceBox();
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
    }

    /**
     * Represents data sent in messages.
     */
    public static final class FaceDetection {
        /**
         * Every FaceDetection field is nullable and none of its setters checks for null, so an
         * empty instance is valid and fromList accepts a list of eight nulls.
         */
        public @Nullable String id;

        public @Nullable String getId() {
            return id;
        }

        public void setId(@Nullable String setterArg) {
            this.id = setterArg;
        }

        public @Nullable String name;

        public @Nullable String getName() {
            return name;
        }

        public void setName(@Nullable String setterArg) {
            this.name = setterArg;
        }

        public @Nullable Map<String, Object> attributes;

        public @Nullable Map<String, Object> getAttributes() {
            return attributes;
        }

        public void setAttributes(@Nullable Map<String, Object> setterArg) {
            this.attributes = setterArg;
        }

        public @Nullable Long timestamp;

        public void setTimestamp(@Nullable Long setterArg) {
            this.timestamp = setterArg;
        }

        /**
         * Holds FaceBox objects after decoding; setFaces stores the given list itself.
         */
        public @Nullable List<FaceBox> faces;

        public void setFaces(@Nullable List<FaceBox> setterArg) {
            this.faces = setterArg;
        }

        public @Nullable String label;

        public void setLabel(@Nullable String setterArg) {
            this.label = setterArg;
        }

        public @Nullable Double confidence;

        public void setConfidence(@Nullable Double setterArg) {
            this.confidence = setterArg;
        }

        public @Nullable Double threshold;

        public void setThreshold(@Nullable Double setterArg) {
            this.threshold = setterArg;
        }

        /**
         * Every comparison goes through Objects.equals, so two detections with all fields null are
         * equal, and a null field never throws here.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            FaceDetection that = (FaceDetection) obj;
            return Objects.equals(id, that.id)
                    && Objects.equals(name, that.name)
                    && Objects.equals(attributes, that.attributes)
                    && Objects.equals(timestamp, that.timestamp)
                    && Objects.equals(faces, that.faces)
                    && Objects.equals(label, that.label)
                    && Objects.equals(confidence, that.confidence)
                    && Objects.equals(threshold, that.threshold);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, attributes, timestamp, faces, label, confidence, threshold);
        }

        /**
         * Slot layout is 0 id, 1 name, 2 attributes, 3 timestamp, 4 faces, 5 label, 6 confidence,
         * 7 threshold. Since no setter checks for null, only a short list
         * (IndexOutOfBoundsException) or a wrongly typed slot (ClassCastException) makes this
         * fail.
         */
        @NonNull
        public static FaceDetection fromList(@NonNull ArrayList<Object> list) {
            FaceDetection pigeonResult = new FaceDetection();
            Object id = list.get(0);
            pigeonResult.setId((String) id);
            Object name = list.get(1);
            pigeonResult.setName((String) name);
            Object attributes = list.get(2);
            pigeonResult.setAttributes((Map<String, Object>) attributes);
            Object timestamp = list.get(3);
            // timestamp is read as a Long, so the slot must already hold a Long; an Integer there
            // fails this cast.
            pigeonResult.setTimestamp((Long) timestamp);
            Object faces = list.get(4);
            pigeonResult.setFaces((List<FaceBox>) faces);
            Object label = list.get(5);
            pigeonResult.setLabel((String) label);
            Object confidence = list.get(6);
            pigeonResult.setConfidence((Double) confidence);
            Object threshold = list.get(7);
            pigeonResult.setThreshold((Double) threshold);
            return pigeonResult;
        }

        /**
         * Writes the eight fields in the order fromList reads them, nulls included, so the list
         * always has eight entries.
         */
        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(8);
            toListResult.add(id);
            toListResult.add(name);
            toListResult.add(attributes);
            toListResult.add(timestamp);
            toListResult.add(faces);
            toListResult.add(label);
            toListResult.add(confidence);
            toListResult.add(threshold);
            return toListResult;
        }

        /**
         * Builder for {@link FaceDetection}.
         */
        public static final class FaceDetectionBuilder {
            /**
             * Only id, name and faces have with-methods; attributes, timestamp, label, confidence
             * and threshold are set by assigning these public fields.
             */
            public @Nullable String id;

            @CanIgnoreReturnValue
            public @NonNull FaceDetectionBuilder withId(@Nullable String setterArg) {
                this.id = setterArg;
                return this;
            }

            public @Nullable String name;

            @CanIgnoreReturnValue
            public @NonNull FaceDetectionBuilder withName(@Nullable String setterArg) {
                this.name = setterArg;
                return this;
            }

            public @Nullable Map<String, Object> attributes;

            public @Nullable Long timestamp;

            public @Nullable List<FaceBox> faces;

            @CanIgnoreReturnValue
            public @NonNull FaceDetectionBuilder withFaces(@Nullable List<FaceBox> setterArg) {
                this.faces = setterArg;
                return this;
            }

            public @Nullable String label;

            public @Nullable Double confidence;

            public @Nullable Double threshold;

            /**
             * No field is required, so build never throws and copies whatever was assigned,
             * leaving unset fields null.
             */
            public @NonNull FaceDetection build() {
                FaceDetection pigeonReturn = new FaceDetection();
                pigeonReturn.setId(id);
                pigeonReturn.setName(name);
                pigeonReturn.setAttributes(attributes);
                pigeonReturn.setTimestamp(timestamp);
                pigeonReturn.setFaces(faces);
                pigeonReturn.setLabel(label);
                pigeonReturn.setConfidence(confidence);
                pigeonReturn.setThreshold(threshold);
                return pigeonReturn;
            }
        }
    }

    /**
     * Represents data sent in messages.
     */
    public static final class EnvParams {
        /**
         * First of the twenty required EnvParams fields; optionalFlag, extras and sessionId are
         * the only three that may be null.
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

        public @NonNull String photoSavePath;

        public void setPhotoSavePath(@NonNull String setterArg) {
            if (setterArg == null) {
                throw new IllegalStateException("Nonnull field \"photoSavePath\" is null.");
            }
            this.photoSavePath = setterArg;
        }

        /**
         * A Long, so the value must arrive as a Long; fromList casts slot 13 to Long.
         */
        public @NonNull Long maxImageSize;

        public void setMaxImageSize(@NonNull Long setterArg) {
            if (setterArg == null) {
                throw new IllegalStateException("Nonnull field \"maxImageSize\" is null.");
            }
            this.maxImageSize = setterArg;
        }

        public @NonNull Boolean isBeta;

        public void setIsBeta(@NonNull Boolean setterArg) {
            if (setterArg == null) {
                throw new IllegalStateException("Nonnull field \"isBeta\" is null.");
            }
            this.isBeta = setterArg;
        }

        /**
         * Optional, so setOptionalFlag takes null and equals compares it with Objects.equals.
         */
        public @Nullable Boolean optionalFlag;

        public void setOptionalFlag(@Nullable Boolean setterArg) {
            this.optionalFlag = setterArg;
        }

        public @NonNull String vipUmaId;

        public void setVipUmaId(@NonNull String setterArg) {
            if (setterArg == null) {
                throw new IllegalStateException("Nonnull field \"vipUmaId\" is null.");
            }
            this.vipUmaId = setterArg;
        }

        /**
         * setExtras stores the given list itself and accepts null.
         */
        public @Nullable List<String> extras;

        public void setExtras(@Nullable List<String> setterArg) {
            this.extras = setterArg;
        }

        public @Nullable String sessionId;

        public void setSessionId(@Nullable String setterArg) {
            this.sessionId = setterArg;
        }

        public @NonNull Boolean isAppReviewing;

        public void setIsAppReviewing(@NonNull Boolean setterArg) {
            if (setterArg == null) {
                throw new IllegalStateException("Nonnull field \"isAppReviewing\" is null.");
            }
            this.isAppReviewing = setterArg;
        }

        public @NonNull Boolean shouldShowSoloMode;

        public void setShouldShowSoloMode(@NonNull Boolean setterArg) {
            if (setterArg == null) {
                throw new IllegalStateException("Nonnull field \"shouldShowSoloMode\" is null.");
            }
            this.shouldShowSoloMode = setterArg;
        }

        public @NonNull Boolean useTestServer;

        public void setUseTestServer(@NonNull Boolean setterArg) {
            if (setterArg == null) {
                throw new IllegalStateException("Nonnull field \"useTestServer\" is null.");
            }
            this.useTestServer = setterArg;
        }

        public @NonNull String apiCountryCode;

        public void setApiCountryCode(@NonNull String setterArg) {
            if (setterArg == null) {
                throw new IllegalStateException("Nonnull field \"apiCountryCode\" is null.");
            }
            this.apiCountryCode = setterArg;
        }

        /**
         * Reads twenty-three slots, 0 through 22, in field order: for example 13 is maxImageSize,
         * 15 optionalFlag, 17 extras, 18 sessionId and 22 apiCountryCode. A null in any required
         * slot fails in that field's setter, and slots are processed in index order, so the first
         * bad index is the one reported. A list of twenty-two entries throws
         * IndexOutOfBoundsException when slot 22 is read.
         */
        @NonNull
        public static EnvParams fromList(@NonNull ArrayList<Object> list) {
            EnvParams pigeonResult = new EnvParams();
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
            Object privacyUrl = list.get(8);
            pigeonResult.setPrivacyUrl((String) privacyUrl);
            Object tosUrl = list.get(9);
            pigeonResult.setTosUrl((String) tosUrl);
            Object apiUrl = list.get(10);
            pigeonResult.setApiUrl((String) apiUrl);
            Object yceApiUrl = list.get(11);
            pigeonResult.setYceApiUrl((String) yceApiUrl);
            Object photoSavePath = list.get(12);
            pigeonResult.setPhotoSavePath((String) photoSavePath);
            Object maxImageSize = list.get(13);
            pigeonResult.setMaxImageSize((Long) maxImageSize);
            Object isBeta = list.get(14);
            pigeonResult.setIsBeta((Boolean) isBeta);
            Object optionalFlag = list.get(15);
            pigeonResult.setOptionalFlag((Boolean) optionalFlag);
            Object vipUmaId = list.get(16);
            pigeonResult.setVipUmaId((String) vipUmaId);
            Object extras = list.get(17);
            pigeonResult.setExtras((List<String>) extras);
            Object sessionId = list.get(18);
            pigeonResult.setSessionId((String) sessionId);
            Object isAppReviewing = list.get(19);
            pigeonResult.setIsAppReviewing((Boolean) isAppReviewing);
            Object shouldShowSoloMode = list.get(20);
            pigeonResult.setShouldShowSoloMode((Boolean) shouldShowSoloMode);
            Object useTestServer = list.get(21);
            pigeonResult.setUseTestServer((Boolean) useTestServer);
            Object apiCountryCode = list.get(22);
            pigeonResult.setApiCountryCode((String) apiCountryCode);
            return pigeonResult;
        }

        /**
         * Capacity twenty-three matches the slot count; inserting, removing or moving a field
         * means changing this order, fromList and the peer together.
         */
        @NonNull
        public ArrayList<Object> toList() {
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
            toListResult.add(optionalFlag);
            toListResult.add(vipUmaId);
            toListResult.add(extras);
            toListResult.add(sessionId);
            toListResult.add(isAppReviewing);
            toListResult.add(shouldShowSoloMode);
            toListResult.add(useTestServer);
            toListResult.add(apiCountryCode);
            return toListResult;
        }

        /**
         * Required fields are compared directly and assumed to be set, while optionalFlag, extras
         * and sessionId use Objects.equals because they may be null.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            EnvParams that = (EnvParams) obj;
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
                    && photoSavePath.equals(that.photoSavePath)
                    && maxImageSize.equals(that.maxImageSize)
                    && isBeta.equals(that.isBeta)
                    && Objects.equals(optionalFlag, that.optionalFlag)
                    && vipUmaId.equals(that.vipUmaId)
                    && Objects.equals(extras, that.extras)
                    && Objects.equals(sessionId, that.sessionId)
                    && isAppReviewing.equals(that.isAppReviewing)
                    && shouldShowSoloMode.equals(that.shouldShowSoloMode)
                    && useTestServer.equals(that.useTestServer)
                    && apiCountryCode.equals(that.apiCountryCode);
        }

        @Override
        public int hashCode() {
            // Hashes all twenty-three fields in the order equals checks them.
            return Objects.hash(apnsToken, app, umaId, versionType, product, appVersion, subscriptionId, entrySource, privacyUrl, tosUrl, apiUrl, yceApiUrl, photoSavePath, maxImageSize, isBeta, optionalFlag, vipUmaId, extras, sessionId, isAppReviewing, shouldShowSoloMode, useTestServer, apiCountryCode);
        }

        /**
         * Builder for {@link EnvParams}.
         */
        public static final class EnvParamsBuilder {
            /**
             * Every builder field is nullable, even those mapped to required EnvParams fields, so
             * the builder can be filled piecemeal and checked only in build.
             */
            public @Nullable String apnsToken;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withApnsToken(@NonNull String setterArg) {
                this.apnsToken = setterArg;
                return this;
            }

            public @Nullable String app;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withApp(@NonNull String setterArg) {
                this.app = setterArg;
                return this;
            }

            public @Nullable String umaId;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withUmaId(@NonNull String setterArg) {
                this.umaId = setterArg;
                return this;
            }

            public @Nullable String versionType;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withVersionType(@NonNull String setterArg) {
                this.versionType = setterArg;
                return this;
            }

            public @Nullable String product;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withProduct(@NonNull String setterArg) {
                this.product = setterArg;
                return this;
            }

            public @Nullable String appVersion;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withAppVersion(@NonNull String setterArg) {
                this.appVersion = setterArg;
                return this;
            }

            public @Nullable String subscriptionId;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withSubscriptionId(@NonNull String setterArg) {
                this.subscriptionId = setterArg;
                return this;
            }

            public @Nullable String entrySource;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withEntrySource(@NonNull String setterArg) {
                this.entrySource = setterArg;
                return this;
            }

            public @Nullable String privacyUrl;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withPrivacyUrl(@NonNull String setterArg) {
                this.privacyUrl = setterArg;
                return this;
            }

            public @Nullable String tosUrl;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withTosUrl(@NonNull String setterArg) {
                this.tosUrl = setterArg;
                return this;
            }

            public @Nullable String apiUrl;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withApiUrl(@NonNull String setterArg) {
                this.apiUrl = setterArg;
                return this;
            }

            public @Nullable String yceApiUrl;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withYceApiUrl(@NonNull String setterArg) {
                this.yceApiUrl = setterArg;
                return this;
            }

            public @Nullable String photoSavePath;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withPhotoSavePath(@NonNull String setterArg) {
                this.photoSavePath = setterArg;
                return this;
            }

            public @Nullable Long maxImageSize;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withMaxImageSize(@NonNull Long setterArg) {
                this.maxImageSize = setterArg;
                return this;
            }

            public @Nullable Boolean isBeta;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withIsBeta(@NonNull Boolean setterArg) {
                this.isBeta = setterArg;
                return this;
            }

            /**
             * Has no with-method; it is set by assigning the field, and build passes it on even
             * when null.
             */
            public @Nullable Boolean optionalFlag;

            public @Nullable String vipUmaId;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withVipUmaId(@NonNull String setterArg) {
                this.vipUmaId = setterArg;
                return this;
            }

            public @Nullable List<String> extras;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withExtras(@Nullable List<String> setterArg) {
                this.extras = setterArg;
                return this;
            }

            public @Nullable String sessionId;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withSessionId(@Nullable String setterArg) {
                this.sessionId = setterArg;
                return this;
            }

            public @Nullable Boolean isAppReviewing;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withIsAppReviewing(@NonNull Boolean setterArg) {
                this.isAppReviewing = setterArg;
                return this;
            }

            public @Nullable Boolean shouldShowSoloMode;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withShouldShowSoloMode(@NonNull Boolean setterArg) {
                this.shouldShowSoloMode = setterArg;
                return this;
            }

            public @Nullable Boolean useTestServer;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withUseTestServer(@NonNull Boolean setterArg) {
                this.useTestServer = setterArg;
                return this;
            }

            public @Nullable String apiCountryCode;

            @CanIgnoreReturnValue
            public @NonNull EnvParamsBuilder withApiCountryCode(@NonNull String setterArg) {
                this.apiCountryCode = setterArg;
                return this;
            }

            /**
             * The first missing required value, in field order, raises IllegalStateException; a
             * builder filled in everywhere except isBeta fails at setIsBeta with the message
             * naming "isBeta", after the thirteen string fields and maxImageSize before it have
             * been copied.
             */
            public @NonNull EnvParams build() {
                EnvParams pigeonReturn = new EnvParams();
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
                pigeonReturn.setIsBeta(isBeta);
                pigeonReturn.setOptionalFlag(optionalFlag);
                pigeonReturn.setVipUmaId(vipUmaId);
                pigeonReturn.setExtras(extras);
                pigeonReturn.setSessionId(sessionId);
                pigeonReturn.setIsAppReviewing(isAppReviewing);
                pigeonReturn.setShouldShowSoloMode(shouldShowSoloMode);
                pigeonReturn.setUseTestServer(useTestServer);
                pigeonReturn.setApiCountryCode(apiCountryCode);
                return pigeonReturn;
            }
        }
    }

    /**
     * Represents data sent in messages.
     */
    public static final class CreditInfo {
        /**
         * All five CreditInfo fields are nullable and their setters do no checking.
         */
        public @Nullable String planId;

        public void setPlanId(@Nullable String setterArg) {
            this.planId = setterArg;
        }

        /**
         * balance, quota, used and expiry are read from the wire as Long values.
         */
        public @Nullable Long balance;

        public void setBalance(@Nullable Long setterArg) {
            this.balance = setterArg;
        }

        public @Nullable Long quota;

        public void setQuota(@Nullable Long setterArg) {
            this.quota = setterArg;
        }

        public @Nullable Long used;

        public void setUsed(@Nullable Long setterArg) {
            this.used = setterArg;
        }

        public @Nullable Long expiry;

        public void setExpiry(@Nullable Long setterArg) {
            this.expiry = setterArg;
        }

        /**
         * Objects.equals on every field, so null fields compare equal to null and never throw.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            CreditInfo that = (CreditInfo) obj;
            return Objects.equals(planId, that.planId)
                    && Objects.equals(balance, that.balance)
                    && Objects.equals(quota, that.quota)
                    && Objects.equals(used, that.used)
                    && Objects.equals(expiry, that.expiry);
        }

        @Override
        public int hashCode() {
            return Objects.hash(planId, balance, quota, used, expiry);
        }

        /**
         * Slot layout is 0 planId, 1 balance, 2 quota, 3 used, 4 expiry; the Long casts fail with
         * ClassCastException on any other boxed number type.
         */
        @NonNull
        public static CreditInfo fromList(@NonNull ArrayList<Object> list) {
            CreditInfo pigeonResult = new CreditInfo();
            Object planId = list.get(0);
            pigeonResult.setPlanId((String) planId);
            Object balance = list.get(1);
            pigeonResult.setBalance((Long) balance);
            Object quota = list.get(2);
            pigeonResult.setQuota((Long) quota);
            Object used = list.get(3);
            pigeonResult.setUsed((Long) used);
            Object expiry = list.get(4);
            pigeonResult.setExpiry((Long) expiry);
            return pigeonResult;
        }

        @NonNull
        public ArrayList<Object> toList() {
            // Five slots in the order fromList reads them, nulls kept in place.
            ArrayList<Object> toListResult = new ArrayList<>(5);
            toListResult.add(planId);
            toListResult.add(balance);
            toListResult.add(quota);
            toListResult.add(used);
            toListResult.add(expiry);
            return toListResult;
        }

        /**
         * Builder for {@link CreditInfo}.
         */
        public static final class CreditInfoBuilder {
            /**
             * Only balance has a with-method; the other fields are assigned directly before build.
             */
            public @Nullable String planId;

            public @Nullable Long balance;

            @CanIgnoreReturnValue
            public @NonNull CreditInfoBuilder withBalance(@Nullable Long setterArg) {
                this.balance = setterArg;
                return this;
            }

            public @Nullable Long quota;

            public @Nullable Long used;

            public @Nullable Long expiry;

            /**
             * Copies all five fields as they are, so build never throws and unset fields stay
             * null.
             */
            public @NonNull CreditInfo build() {
                CreditInfo pigeonReturn = new CreditInfo();
                pigeonReturn.setPlanId(planId);
                pigeonReturn.setBalance(balance);
                pigeonReturn.setQuota(quota);
                pigeonReturn.setUsed(used);
                pigeonReturn.setExpiry(expiry);
                return pigeonReturn;
            }
        }
    }


    /**
     * Represents data sent in messages.
     */
    public static final class RequestParams {
        /**
         * RequestParams has no builder; instances are made with new and the setters, or by
         * fromList.
         */
        public @Nullable String type;

        public void setType(@Nullable String setterArg) {
            this.type = setterArg;
        }

        public @Nullable String value;

        public void setValue(@Nullable String setterArg) {
            this.value = setterArg;
        }

        public @Nullable List<String> tags;

        public void setTags(@Nullable List<String> setterArg) {
            this.tags = setterArg;
        }

        public @Nullable Map<String, String> stringOptions;

        public void setStringOptions(@Nullable Map<String, String> setterArg) {
            this.stringOptions = setterArg;
        }

        /**
         * Values are left as whatever objects the codec decoded, so their types are only known to
         * the code that reads them.
         */
        public @Nullable Map<String, Object> options;

        public void setOptions(@Nullable Map<String, Object> setterArg) {
            this.options = setterArg;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            RequestParams that = (RequestParams) obj;
            // Objects.equals on each of the five nullable fields; map equality ignores entry
            // order, list equality for tags does not.
            return Objects.equals(type, that.type)
                    && Objects.equals(value, that.value)
                    && Objects.equals(tags, that.tags)
                    && Objects.equals(stringOptions, that.stringOptions)
                    && Objects.equals(options, that.options);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value, tags, stringOptions, options);
        }

        /**
         * Slot layout written here is 0 type, 1 value, 2 tags, 3 stringOptions, 4 options,
         * matching the indices fromList reads below.
         */
        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(5);
            toListResult.add(type);
            toListResult.add(value);
            toListResult.add(tags);
            toListResult.add(stringOptions);
            toListResult.add(options);
            return toListResult;
        }

        /**
         * The casts of slots 2 to 4 are unchecked, so keys and values of the maps and elements of
         * the list are not type-checked here.
         */
        @NonNull
        public static RequestParams fromList(@NonNull ArrayList<Object> list) {
            RequestParams pigeonResult = new RequestParams();
            Object type = list.get(0);
            pigeonResult.setType((String) type);
            Object value = list.get(1);
            pigeonResult.setValue((String) value);
            Object tags = list.get(2);
            pigeonResult.setTags((List<String>) tags);
            Object stringOptions = list.get(3);
            pigeonResult.setStringOptions((Map<String, String>) stringOptions);
            Object options = list.get(4);
            pigeonResult.setOptions((Map<String, Object>) options);
            return pigeonResult;
        }
    }

    /**
     * Represents data sent in messages.
     */
    public static final class NamedItems {
        public @Nullable String name;

        public void setName(@Nullable String setterArg) {
            this.name = setterArg;
        }

        /**
         * Holds RequestParams objects once the codec has decoded each nested entry with its own
         * type byte.
         */
        public @Nullable List<RequestParams> items;

        public void setItems(@Nullable List<RequestParams> setterArg) {
            this.items = setterArg;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            NamedItems that = (NamedItems) obj;
            return Objects.equals(name, that.name)
                    && Objects.equals(items, that.items);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, items);
        }

        /**
         * Slot 0 is name and slot 1 is items; both may be null, and the list cast is unchecked.
         */
        @NonNull
        public static NamedItems fromList(@NonNull ArrayList<Object> list) {
            NamedItems pigeonResult = new NamedItems();
            Object name = list.get(0);
            pigeonResult.setName((String) name);
            Object items = list.get(1);
            pigeonResult.setItems((List<RequestParams>) items);
            return pigeonResult;
        }

        @NonNull
        public ArrayList<Object> toList() {
            // Two slots, name then items, the order fromList expects.
            ArrayList<Object> toListResult = new ArrayList<>(2);
            toListResult.add(name);
            toListResult.add(items);
            return toListResult;
        }
    }

    /**
     * Represents data sent in messages.
     */
    public static final class StringPair {
        public @Nullable String first;

        public void setFirst(@Nullable String setterArg) {
            this.first = setterArg;
        }

        public @Nullable String second;

        public void setSecond(@Nullable String setterArg) {
            this.second = setterArg;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            StringPair that = (StringPair) obj;
            // Objects.equals on both strings, so a pair of nulls equals another pair of nulls.
            return Objects.equals(first, that.first)
                    && Objects.equals(second, that.second);
        }

        @Override
        public int hashCode() {
            return Objects.hash(first, second);
        }

        /**
         * Slot 0 is first and slot 1 is second; both may be null, so only a short list or a
         * non-String slot makes this fail.
         */
        @NonNull
        public static PigeonAIImageToVideo.StringPair fromList(@NonNull ArrayList<Object> list) {
            StringPair pigeonResult = new StringPair();
            Object first = list.get(0);
            pigeonResult.setFirst((String) first);
            Object second = list.get(1);
            pigeonResult.setSecond((String) second);
            return pigeonResult;
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(2);
            toListResult.add(first);
            toListResult.add(second);
            return toListResult;
        }
    }

    /**
     * Represents data sent in messages.
     */
    public static final class StringListPair {
        public @Nullable List<String> first;

        public void setFirst(@Nullable List<String> setterArg) {
            this.first = setterArg;
        }

        public @Nullable List<String> second;

        public void setSecond(@Nullable List<String> setterArg) {
            this.second = setterArg;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            StringListPair that = (StringListPair) obj;
            // List equality is positional, so ["a","b"] and ["b","a"] in the same slot make two
            // pairs unequal.
            return Objects.equals(first, that.first)
                    && Objects.equals(second, that.second);
        }

        @Override
        public int hashCode() {
            return Objects.hash(first, second);
        }

        /**
         * Both slots are cast to List<String> without checking their elements.
         */
        @NonNull
        public static StringListPair fromList(@NonNull ArrayList<Object> list) {
            StringListPair pigeonResult = new StringListPair();
            Object first = list.get(0);
            pigeonResult.setFirst((List<String>) first);
            Object second = list.get(1);
            pigeonResult.setSecond((List<String>) second);
            return pigeonResult;
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(2);
            toListResult.add(first);
            toListResult.add(second);
            return toListResult;
        }
    }

    /**
     * Handler of the image-to-video messages sent from Flutter.
     */
    public interface ImageToVideoHostApi {

        /**
         * Synchronous: the handler replies with whatever this returns, and anything it throws is
         * turned into an error reply by wrapError.
         */
        @NonNull
        PigeonAIImageToVideo.EnvParams getEnvParam();

        /**
         * Asynchronous: the reply is sent only when the implementation calls success or error on
         * result, so one that never calls either leaves the Flutter call unanswered.
         */
        void onFaceDetection(@NonNull PigeonAIImageToVideo.FaceDetection faceDetection, @NonNull Result<PigeonAIImageToVideo.FaceDetection> result);

        @NonNull
        Boolean isNeedShowSignInBanner();

        @Nullable
        String getImageToVideoLaunchInternalInfoJson();

        /**
         * Returns nothing; a normal return is answered with a list holding one null.
         */
        void refreshUserTotalCredit(@NonNull Boolean getLimited);

        void onBack();

        /**
         * The image arrives as raw bytes and the answer goes back as bytes through result.success.
         */
        void handleRotate(@NonNull byte[] image, @NonNull Result<byte[]> result);

        @Nullable
        String sourceImage();

        @NonNull
        PigeonAIImageToVideo.CreditInfo getSubscribeCreditInfo();

        /**
         * Unlike the NullableResult methods, Result is for a non-null answer.
         */
        void getCurrentPlan(@NonNull Result<String> result);

        void getUserTotalCredit(@NonNull Result<Long> result);

        void performShareAction(@NonNull String exportPath, @NonNull String type);

        void goIapWebPage(@NonNull String sku, @Nullable String source, @Nullable Map<String, Object> requestParams);

        void openHistoryPage(@Nullable String taskId);

        /**
         * VoidCallback has only success, so the implementation has no callback path to report an
         * error to Flutter for this call.
         */
        void openCreditTutorialPage(@NonNull PigeonAIImageToVideo.VoidCallback callback);

        void getCreditConsumeRule(@NonNull String ruleId, @NonNull Result<Map<String, Object>> result);

        void goCreditsIapWebPage(@NonNull String sku, @Nullable String source, @Nullable Map<String, Object> requestParams);

        void openSignInPage(@NonNull Result<Boolean> result);

        /**
         * NullableResult allows success(null), which is sent back as a one-element list holding
         * null.
         */
        void saveVideoToGallery(@NonNull String fileUri, @Nullable String exportedFileName, @NonNull NullableResult<String> result);

        void getUserAuthRawResponse(@NonNull Boolean getLimited, @NonNull NullableResult<String> result);

        void getICloudIds(@NonNull Result<List<String>> result);

        void deleteICloudId(@NonNull String ucid);

        void setICloudId(@NonNull String ucid);

        void logEvent(@NonNull String eventName, @NonNull Map<String, Object> parameters);

        void logFirebaseEvent(@NonNull String eventName, @NonNull Map<String, Object> parameters);

        void getSubscriptionId(@NonNull Boolean getLimited, @NonNull NullableResult<String> result);

        /**
         * start, end and code arrive as Long values and are passed through unchanged.
         */
        void logHttpRequest(@NonNull String method, @NonNull Long start, @NonNull Long end, @NonNull Long code, @NonNull String url);

        /**
         * The codec used by ImageToVideoHostApi.
         */
        @NonNull
        static MessageCodec<Object> getCodec() {
            // All channels share this one codec instance, so every message class it knows about
            // can be sent on any of them.
            return ImageToVideoCodec.INSTANCE;
        }

        /**
         * Same as setUpWithSuffix with an empty suffix, which leaves the channel names without a
         * trailing part.
         */
        static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable ImageToVideoHostApi api) {
            setUpWithSuffix(binaryMessenger, "", api);
        }

        /**
         * Sets up an instance of `ImageToVideoHostApi` to handle messages through the `binaryMessenger`.
         */
        static void setUpWithSuffix(
                @NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable ImageToVideoHostApi api) {
            // An empty suffix adds nothing; any other suffix is joined with a dot, so "main" gives
            // names ending in "getEnvParam.main". Flutter must use the same suffix to reach these
            // handlers.
            messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
            {
                // Each block builds a channel whose name is a fixed prefix, the method name and
                // the suffix; the name is the only thing that routes a Flutter call to its
                // handler, so it has to match the peer exactly.
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.getEnvParam"
                                        + messageChannelSuffix,
                                getCodec());
                // With an implementation present the lambda forwards each message; with null the
                // handler is set to null so messages on this channel no longer reach any previous
                // implementation.
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGetEnvParam(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                // The face detection channel carries a FaceDetection both ways, so the codec tags
                // on FaceDetection, FaceBox, Point2 and HeadPose are all used by this one call.
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.onFaceDetection"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleFaceDetection(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.isNeedShowSignInBanner"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleIsNeedShowSignInBanner(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.getImageToVideoLaunchInternalInfoJson"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGetLaunchInfoJson(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.refreshUserTotalCredit"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleRefreshUserTotalCredit(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.onBack"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleOnBack(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                // This channel's name ends in handleRotate while the Java handler is
                // handleRotateRequest; only the channel name has to match the peer.
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.handleRotate"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleRotateRequest(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.sourceImage"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleSourceImage(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.getSubscribeCreditInfo"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGetSubscribeCreditInfo(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.getCurrentPlan"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGetCurrentPlan(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.getUserTotalCredit"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGetUserTotalCredit(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.performShareAction"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handlePerformShareAction(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.goIapWebPage"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGoIapWebPage(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.openHistoryPage"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleOpenHistoryPage(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                // The handler behind this channel replies only through VoidCallback.success, so
                // its reply never carries an error list.
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.openCreditTutorialPage"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleOpenCreditTutorialPage(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.getCreditConsumeRule"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGetCreditConsumeRule(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.goCreditsIapWebPage"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGoCreditsIapWebPage(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.openSignInPage"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleOpenSignInPage(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.saveVideoToGallery"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleSaveVideoToGallery(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.getUserAuthRawResponse"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGetUserAuthRawResponse(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.getICloudIds"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGetICloudIds(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.deleteICloudId"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleDeleteICloudId(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.setICloudId"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleSetICloudId(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.logEvent"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleLogEvent(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.logFirebaseEvent"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleLogFirebaseEvent(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.getSubscriptionId"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleGetSubscriptionId(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                // Last of the twenty-six channels, one for each method of the interface; adding a
                // method means adding another block with the same pattern here.
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger,
                                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.logHttpRequest"
                                        + messageChannelSuffix,
                                getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> handleLogHttpRequest(api, message, reply));
                } else {
                    channel.setMessageHandler(null);
                }
            }
        }

        /**
         * Synchronous pattern shared by the no-argument handlers: call the implementation inside
         * try, put its value in slot 0 of a fresh list, or replace the list with the wrapError
         * envelope if anything is thrown, then reply exactly once.
         */
        static void handleGetEnvParam(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                PigeonAIImageToVideo.EnvParams output = api.getEnvParam();
                // Index 0 of an empty list is simply the first position, giving the one-element
                // success envelope [envParams].
                wrapped.add(0, output);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                // The error list replaces the success list entirely, so the reply has three
                // entries rather than one.
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Asynchronous pattern: the argument is unpacked, a Result is built around the channel
         * reply, and the implementation decides when to answer. Only the callback sends a reply;
         * an exception thrown by onFaceDetection itself is not caught here.
         */
        static void handleFaceDetection(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            // The message is the argument list sent by Flutter; a message that is not an ArrayList
            // fails this cast before any reply is made.
            ArrayList<Object> args = (ArrayList<Object>) message;
            // Slot 0 is expected to be already decoded into a FaceDetection by the codec's type
            // byte 132.
            PigeonAIImageToVideo.FaceDetection faceDetectionArg = (PigeonAIImageToVideo.FaceDetection) args.get(0);
            Result<PigeonAIImageToVideo.FaceDetection> resultCallback =
                    new Result<PigeonAIImageToVideo.FaceDetection>() {
                        // Success puts the result in slot 0 of the list captured from the
                        // enclosing method and sends it as the reply.
                        public void success(PigeonAIImageToVideo.FaceDetection result) {
                            wrapped.add(0, result);
                            reply.reply(wrapped);
                        }

                        // Errors passed to the callback go through the same wrapError envelope as
                        // exceptions in the synchronous handlers.
                        public void error(Throwable error) {
                            ArrayList<Object> wrappedError = wrapError(error);
                            reply.reply(wrappedError);
                        }
                    };
            api.onFaceDetection(faceDetectionArg, resultCallback);
        }

        /**
         * Same synchronous pattern; a Boolean result is sent as [true] or [false].
         */
        static void handleIsNeedShowSignInBanner(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                Boolean output = api.isNeedShowSignInBanner();
                wrapped.add(0, output);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Serves getImageToVideoLaunchInternalInfoJson; a null return is sent as [null], which is
         * allowed because the method is marked nullable.
         */
        static void handleGetLaunchInfoJson(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                String output = api.getImageToVideoLaunchInternalInfoJson();
                wrapped.add(0, output);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Reads slot 0 as the Boolean argument before entering try, so a malformed argument throws
         * out of the handler instead of producing an error reply.
         */
        static void handleRefreshUserTotalCredit(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            Boolean getLimitedArg = (Boolean) args.get(0);
            try {
                api.refreshUserTotalCredit(getLimitedArg);
                // Void methods still answer, with a one-element list holding null, so Flutter can
                // tell completion from failure.
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Takes no arguments, so the message is not read at all.
         */
        static void handleOnBack(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                api.onBack();
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Slot 0 must be a byte array; the rotated bytes come back through the callback as
         * [bytes].
         */
        static void handleRotateRequest(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            byte[] imageArg = (byte[]) args.get(0);
            Result<byte[]> resultCallback =
                    new Result<byte[]>() {
                        public void success(byte[] result) {
                            wrapped.add(0, result);
                            reply.reply(wrapped);
                        }

                        public void error(Throwable error) {
                            ArrayList<Object> wrappedError = wrapError(error);
                            reply.reply(wrappedError);
                        }
                    };
            // The implementation owns when and on which thread result is completed; the reply goes
            // out from inside that callback.
            api.handleRotate(imageArg, resultCallback);
        }

        /**
         * Synchronous; a null image string is sent back as [null].
         */
        static void handleSourceImage(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                String output = api.sourceImage();
                wrapped.add(0, output);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * The returned CreditInfo is placed in slot 0 and written by the codec with type byte 134.
         */
        static void handleGetSubscribeCreditInfo(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                PigeonAIImageToVideo.CreditInfo output = api.getSubscribeCreditInfo();
                wrapped.add(0, output);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * No arguments are read; the plan string is delivered later through the callback.
         */
        static void handleGetCurrentPlan(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            Result<String> resultCallback =
                    new Result<String>() {
                        public void success(String result) {
                            wrapped.add(0, result);
                            reply.reply(wrapped);
                        }

                        public void error(Throwable error) {
                            ArrayList<Object> wrappedError = wrapError(error);
                            reply.reply(wrappedError);
                        }
                    };
            api.getCurrentPlan(resultCallback);
        }

        /**
         * The credit total comes back through the callback as a Long in slot 0.
         */
        static void handleGetUserTotalCredit(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            Result<Long> resultCallback =
                    new Result<Long>() {
                        public void success(Long result) {
                            wrapped.add(0, result);
                            reply.reply(wrapped);
                        }

                        public void error(Throwable error) {
                            ArrayList<Object> wrappedError = wrapError(error);
                            reply.reply(wrappedError);
                        }
                    };
            api.getUserTotalCredit(resultCallback);
        }

        /**
         * Slot 0 is the export path and slot 1 the type string; both are cast before try, so a
         * wrong type there throws out of the handler.
         */
        static void handlePerformShareAction(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String exportPathArg = (String) args.get(0);
            String typeArg = (String) args.get(1);
            try {
                api.performShareAction(exportPathArg, typeArg);
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Slots are 0 sku, 1 source, 2 request parameters; source and the map may be null since
         * the interface marks them nullable.
         */
        static void handleGoIapWebPage(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String skuArg = (String) args.get(0);
            String sourceArg = (String) args.get(1);
            // Unchecked cast: the map's value types are not checked here and reach the
            // implementation as decoded.
            Map<String, Object> requestParamsArg = (Map<String, Object>) args.get(2);
            try {
                api.goIapWebPage(skuArg, sourceArg, requestParamsArg);
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Slot 0 is the task id and may be null.
         */
        static void handleOpenHistoryPage(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String taskIdArg = (String) args.get(0);
            try {
                api.openHistoryPage(taskIdArg);
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Replies with [null] when the implementation calls success; there is no error branch, and
         * nothing is sent until success is called.
         */
        static void handleOpenCreditTutorialPage(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            VoidCallback resultCallback =
                    new VoidCallback() {
                        public void success() {
                            wrapped.add(0, null);
                            reply.reply(wrapped);
                        }
                    };
            api.openCreditTutorialPage(resultCallback);
        }

        /**
         * Slot 0 is the rule id; the rule comes back as a map through the callback.
         */
        static void handleGetCreditConsumeRule(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String ruleIdArg = (String) args.get(0);
            Result<Map<String, Object>> resultCallback =
                    new Result<Map<String, Object>>() {
                        public void success(Map<String, Object> result) {
                            wrapped.add(0, result);
                            reply.reply(wrapped);
                        }

                        public void error(Throwable error) {
                            ArrayList<Object> wrappedError = wrapError(error);
                            reply.reply(wrappedError);
                        }
                    };
            api.getCreditConsumeRule(ruleIdArg, resultCallback);
        }

        /**
         * Same argument layout as handleGoIapWebPage: 0 sku, 1 source, 2 request parameters,
         * forwarded to goCreditsIapWebPage.
         */
        static void handleGoCreditsIapWebPage(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String skuArg = (String) args.get(0);
            String sourceArg = (String) args.get(1);
            Map<String, Object> requestParamsArg = (Map<String, Object>) args.get(2);
            try {
                api.goCreditsIapWebPage(skuArg, sourceArg, requestParamsArg);
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * No arguments; the Boolean outcome of the sign-in page comes back through the callback.
         */
        static void handleOpenSignInPage(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            Result<Boolean> resultCallback =
                    new Result<Boolean>() {
                        public void success(Boolean result) {
                            wrapped.add(0, result);
                            reply.reply(wrapped);
                        }

                        public void error(Throwable error) {
                            ArrayList<Object> wrappedError = wrapError(error);
                            reply.reply(wrappedError);
                        }
                    };
            api.openSignInPage(resultCallback);
        }

        /**
         * Slot 0 is the file URI and slot 1 the optional file name; NullableResult lets the saved
         * location come back as null.
         */
        static void handleSaveVideoToGallery(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String fileUriArg = (String) args.get(0);
            String exportedFileNameArg = (String) args.get(1);
            NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                        public void success(String result) {
                            wrapped.add(0, result);
                            reply.reply(wrapped);
                        }

                        public void error(Throwable error) {
                            ArrayList<Object> wrappedError = wrapError(error);
                            reply.reply(wrappedError);
                        }
                    };
            api.saveVideoToGallery(fileUriArg, exportedFileNameArg, resultCallback);
        }

        /**
         * Slot 0 is the getLimited flag; the raw response string may come back as null.
         */
        static void handleGetUserAuthRawResponse(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            Boolean getLimitedArg = (Boolean) args.get(0);
            NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                        public void success(String result) {
                            wrapped.add(0, result);
                            reply.reply(wrapped);
                        }

                        public void error(Throwable error) {
                            ArrayList<Object> wrappedError = wrapError(error);
                            reply.reply(wrappedError);
                        }
                    };
            api.getUserAuthRawResponse(getLimitedArg, resultCallback);
        }

        /**
         * The list of ids is placed as a single value in slot 0, giving [[id1, id2, ...]].
         */
        static void handleGetICloudIds(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            Result<List<String>> resultCallback =
                    new Result<List<String>>() {
                        public void success(List<String> result) {
                            wrapped.add(0, result);
                            reply.reply(wrapped);
                        }

                        public void error(Throwable error) {
                            ArrayList<Object> wrappedError = wrapError(error);
                            reply.reply(wrappedError);
                        }
                    };
            api.getICloudIds(resultCallback);
        }

        /**
         * Slot 0 is the id to delete; success answers [null], a thrown exception answers with the
         * three-element error list.
         */
        static void handleDeleteICloudId(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String ucidArg = (String) args.get(0);
            try {
                api.deleteICloudId(ucidArg);
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Same layout and reply shape as handleDeleteICloudId, forwarded to setICloudId.
         */
        static void handleSetICloudId(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String ucidArg = (String) args.get(0);
            try {
                api.setICloudId(ucidArg);
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Slot 0 is the event name and slot 1 the parameter map, whose value types are not checked
         * here.
         */
        static void handleLogEvent(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventNameArg = (String) args.get(0);
            Map<String, Object> parametersArg = (Map<String, Object>) args.get(1);
            try {
                api.logEvent(eventNameArg, parametersArg);
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Same argument layout as handleLogEvent, forwarded to logFirebaseEvent.
         */
        static void handleLogFirebaseEvent(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventNameArg = (String) args.get(0);
            Map<String, Object> parametersArg = (Map<String, Object>) args.get(1);
            try {
                api.logFirebaseEvent(eventNameArg, parametersArg);
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }

        /**
         * Slot 0 is the getLimited flag; the subscription id may be answered with null.
         */
        static void handleGetSubscriptionId(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            Boolean getLimitedArg = (Boolean) args.get(0);
            NullableResult<String> resultCallback =
                    new NullableResult<String>() {
                        public void success(String result) {
                            wrapped.add(0, result);
                            reply.reply(wrapped);
                        }

                        public void error(Throwable error) {
                            ArrayList<Object> wrappedError = wrapError(error);
                            reply.reply(wrappedError);
                        }
                    };
            api.getSubscriptionId(getLimitedArg, resultCallback);
        }

        /**
         * Five positional arguments: 0 method, 1 start, 2 end, 3 code, 4 url.
         */
        static void handleLogHttpRequest(ImageToVideoHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            String methodArg = (String) args.get(0);
            // The three numeric slots are cast to Long, so each must already be decoded as a Long;
            // any other boxed type fails here before try.
            Long startArg = (Long) args.get(1);
            Long endArg = (Long) args.get(2);
            Long codeArg = (Long) args.get(3);
            String urlArg = (String) args.get(4);
            try {
                api.logHttpRequest(methodArg, startArg, endArg, codeArg, urlArg);
                wrapped.add(0, null);
            } catch (Throwable exception) {
                ArrayList<Object> wrappedError = wrapError(exception);
                wrapped = wrappedError;
            }
            reply.reply(wrapped);
        }
    }

    /**
     * Completion callback for calls without a result.
     */
    public interface VoidCallback {
        /**
         * Called once by the implementation to send the [null] completion reply.
         */
        void success();
    }

    /**
     * Asynchronous result callback for non-null results.
     */
    public interface Result<T> {
        /**
         * success sends [result] and error sends the wrapError list; each call sends its own
         * reply.
         */
        void success(@NonNull T result);

        void error(@NonNull Throwable error);
    }

    /**
     * Asynchronous result callback for nullable results.
     */
    public interface NullableResult<T> {
        /**
         * Differs from Result only in allowing a null success value.
         */
        void success(@Nullable T result);

        void error(@NonNull Throwable error);
    }

    /**
     * Codec that encodes the message classes above with type bytes 129 to 138.
     */
    public static class ImageToVideoCodec extends StandardMessageCodec {
        /**
         * One shared instance returned by getCodec and used for every channel.
         */
        public static final ImageToVideoCodec INSTANCE = new ImageToVideoCodec();

        /**
         * Decodes the ten message classes: the type byte picks the class, readValue reads the list
         * that follows, and that class's fromList turns it into an object. Any other type byte is
         * handed to the base codec.
         */
        @Override
        public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
            switch (type) {

                // The cast is needed because the parameter is a signed byte: 129 is stored as
                // -127, and (byte) 129 gives the same value, so the case matches.
                case (byte) 129:
                    return Point2.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 130:
                    return HeadPose.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 131:
                    return FaceBox.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 132:
                    return FaceDetection.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 133:
                    return EnvParams.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 134:
                    return CreditInfo.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 135:
                    return RequestParams.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 136:
                    return NamedItems.fromList((ArrayList<Object>) readValue(buffer));
                // Byte 137 decodes StringListPair and 138 decodes StringPair, the same pairing
                // writeValue uses below.
                case (byte) 137:
                    return StringListPair.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 138:
                    return StringPair.fromList((ArrayList<Object>) readValue(buffer));

                // Standard values such as strings, numbers, lists and maps are decoded by the base
                // codec.
                default:
                    return super.readValueOfType(type, buffer);

            }
        }

        /**
         * Encodes the ten message classes as a type byte followed by their toList list; anything
         * else goes to the base codec. All ten classes are final and unrelated, so at most one
         * instanceof branch can match and the branch order does not matter.
         */
        @Override
        public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
            if (value instanceof Point2) {
                // ByteArrayOutputStream.write keeps the low eight bits, so 129 becomes the byte
                // that readValueOfType matches as (byte) 129.
                stream.write(129);
                // The list goes back through writeValue, where it matches none of the message
                // classes and reaches the base codec.
                writeValue(stream, ((Point2) value).toList());
            } else if (value instanceof HeadPose) {
                stream.write(130);
                writeValue(stream, ((HeadPose) value).toList());
            } else if (value instanceof FaceBox) {
                stream.write(131);
                writeValue(stream, ((FaceBox) value).toList());
            } else if (value instanceof FaceDetection) {
                stream.write(132);
                writeValue(stream, ((FaceDetection) value).toList());
            } else if (value instanceof EnvParams) {
                stream.write(133);
                writeValue(stream, ((EnvParams) value).toList());
            } else if (value instanceof CreditInfo) {
                stream.write(134);
                writeValue(stream, ((CreditInfo) value).toList());
            } else if (value instanceof RequestParams) {
                stream.write(135);
                writeValue(stream, ((RequestParams) value).toList());
            } else if (value instanceof NamedItems) {
                stream.write(136);
                writeValue(stream, ((NamedItems) value).toList());
            } else if (value instanceof StringListPair) {
                stream.write(137);
                writeValue(stream, ((StringListPair) value).toList());
            } else if (value instanceof StringPair) {
                stream.write(138);
                writeValue(stream, ((StringPair) value).toList());
            } else {
                // Values that are not one of the ten message classes, including the envelope lists
                // built by the handlers, are written by the base codec.
                super.writeValue(stream, value);
            }
        }
    }

}
