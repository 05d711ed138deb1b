/*
 * Defines the value types, codec and handlers for the BingSearch channels that Flutter calls on
 * the Android side. A message arrives on a named BasicMessageChannel. BingSearchCodec decodes
 * tagged values through each type's fromList. A handler registered by setUp casts the arguments
 * out of the message list, calls the host's BingSearchEventCallbackApi, and replies with [value]
 * or with the list from wrapError. Outgoing values go back through toList and the codec's
 * writeValue using the same tags. The index order in each toList/fromList pair is the wire
 * contract with the Flutter side, so both methods must change together.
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

/** Messages and handlers for the BingSearch channels between Flutter and Android. */
public class PigeonBingSearch {
  /** Wraps an exception into the [code, message, details] list sent back over a channel. */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
      // Capacity 3 matches the three-slot error list. A FlutterError keeps its own code, message
      // and details. Any other Throwable maps to its toString as the code, its simple class name
      // as the message, and its cause plus stack trace as the details. Example: new
      // IllegalStateException("x") with no cause gives ["java.lang.IllegalStateException: x",
      // "IllegalStateException", "Cause: null, Stacktrace: ..."], because string concatenation
      // prints a null cause as "null".
      ArrayList<Object> errorList = new ArrayList<>(3);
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

  /** Result object carrying the detected faces. */
  public static final class SearchResult {
      /**
       * Optional; sits at index 0 of the wire list.
       */
      public @Nullable String requestId;

      public @Nullable String getRequestId() {
        return requestId;
      }

      public void setRequestId(@Nullable String setterArg) {
        this.requestId = setterArg;
      }

      /**
       * Optional; index 1 of the wire list.
       */
      public @Nullable String requestTag;

      public @Nullable String getRequestTag() {
        return requestTag;
      }

      public void setRequestTag(@Nullable String setterArg) {
        this.requestTag = setterArg;
      }

      /**
       * Optional, index 2. The Builder has no setter for it, so callers assign Builder.extras
       * directly and build copies it over.
       */
      public @Nullable Map<String, Object> extras;

      public void setExtras(@Nullable Map<String, Object> setterArg) {
        this.extras = setterArg;
      }

      /**
       * The picked photo's stored media id and image path, which the face detection reads. No file
       * gives them a place in the wire list (toList/fromList), so they hold only what the host sets.
       */
      public @Nullable String mediaId;

      public @Nullable String imagePath;

      /**
       * Required, index 3. A SearchResult made with new holds null here until setObjects or
       * fromList fills it. Each element arrives already decoded as a BingSearchFace by the codec.
       */
      public @NonNull List<BingSearchFace> objects;

      public void setObjects(@NonNull List<BingSearchFace> setterArg) {
        // This is the only guard on the required list: the Builder and fromList both route through
        // this setter, so a null reaches no built instance.
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"objects\" is null.");
        }
        this.objects = setterArg;
      }

      /**
       * Compares only the four wire fields. Two results that differ only in mediaId or imagePath
       * therefore count as equal.
       */
      @Override
      public boolean equals(Object o) {
        if (this == o) {
          return true;
        }
        if (o == null || getClass() != o.getClass()) {
          return false;
        }
        SearchResult that = (SearchResult) o;
        return Objects.equals(requestId, that.requestId)
                && Objects.equals(requestTag, that.requestTag)
                && Objects.equals(extras, that.extras)
                && objects.equals(that.objects);
      }

      /**
       * Hashes the same four fields that equals compares, so equal results get equal hash codes.
       */
      @Override
      public int hashCode() {
        return Objects.hash(
            requestId,
            requestTag,
            extras,
            objects);
      }

      /**
       * Builder fields are all nullable so a result can be filled in any order. Required-field
       * checks happen only in build.
       */
      public static final class Builder {

        public @Nullable String requestId;

        /**
         * Each Builder setter returns the same builder for chaining, so the returned value may be
         * ignored.
         */
        @CanIgnoreReturnValue
        public @NonNull Builder setRequestId(@Nullable String setterArg) {
          this.requestId = setterArg;
          return this;
        }

        public @Nullable String requestTag;

        @CanIgnoreReturnValue
        public @NonNull Builder setRequestTag(@Nullable String setterArg) {
          this.requestTag = setterArg;
          return this;
        }

        public @Nullable Map<String, Object> extras;

        public @Nullable List<BingSearchFace> objects;

        @CanIgnoreReturnValue
        public @NonNull Builder setObjects(@NonNull List<BingSearchFace> setterArg) {
          this.objects = setterArg;
          return this;
        }

        /**
         * Each field passes through the validating setter. If objects was never set, setObjects
         * throws IllegalStateException with the message Nonnull field "objects" is null, and no
         * result is returned.
         */
        public @NonNull SearchResult build() {
          SearchResult pigeonReturn = new SearchResult();
          pigeonReturn.setRequestId(requestId);
          pigeonReturn.setRequestTag(requestTag);
          pigeonReturn.setExtras(extras);
          pigeonReturn.setObjects(objects);
          return pigeonReturn;
        }
      }

      @NonNull
      public ArrayList<Object> toList() {
        // The order requestId, requestTag, extras, objects fixes indices 0 to 3. fromList reads
        // the same indices, and the Flutter side decodes by them too. mediaId and imagePath are
        // not written.
        ArrayList<Object> toListResult = new ArrayList<Object>(4);
        toListResult.add(requestId);
        toListResult.add(requestTag);
        toListResult.add(extras);
        toListResult.add(objects);
        return toListResult;
      }

      /**
       * The casts are unchecked. A list shorter than four throws IndexOutOfBoundsException, a
       * wrong element type throws ClassCastException, and a null at index 3 throws
       * IllegalStateException from setObjects.
       */
      public static @NonNull SearchResult fromList(@NonNull ArrayList<Object> list) {
        SearchResult pigeonResult = new SearchResult();
        Object requestId = list.get(0);
        pigeonResult.setRequestId((String) requestId);
        Object requestTag = list.get(1);
        pigeonResult.setRequestTag((String) requestTag);
        Object extras = list.get(2);
        pigeonResult.setExtras((Map<String, Object>) extras);
        Object objects = list.get(3);
        pigeonResult.setObjects((List<BingSearchFace>) objects);
        return pigeonResult;
      }
    }

  /** A detected face with its box, landmarks and attributes. */
  public static final class BingSearchFace {
      /**
       * The face box is given by left, top, width and height. All four are required and occupy
       * wire indices 0 to 3.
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
       * Required, index 4.
       */
      public @NonNull String label;

      public void setLabel(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"label\" is null.");
        }
        this.label = setterArg;
      }

      /**
       * Required, index 5. Elements arrive already decoded as Landmark objects by the codec.
       */
      public @NonNull List<Landmark> landmarks;

      public void setLandmarks(@NonNull List<Landmark> setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"landmarks\" is null.");
        }
        this.landmarks = setterArg;
      }

      /**
       * roll, yaw and pitch (indices 6 to 8) are the only optional face fields, so fromList
       * accepts null for them.
       */
      public @Nullable Double roll;

      public void setRoll(@Nullable Double setterArg) {
        this.roll = setterArg;
      }

      public @Nullable Double yaw;

      public void setYaw(@Nullable Double setterArg) {
        this.yaw = setterArg;
      }

      public @Nullable Double pitch;

      public void setPitch(@Nullable Double setterArg) {
        this.pitch = setterArg;
      }

      /**
       * Required Boolean at index 9; hasGlasses follows at index 10.
       */
      public @NonNull Boolean hasMask;

      public void setHasMask(@NonNull Boolean setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"hasMask\" is null.");
        }
        this.hasMask = setterArg;
      }

      public @NonNull Boolean hasGlasses;

      public void setHasGlasses(@NonNull Boolean setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"hasGlasses\" is null.");
        }
        this.hasGlasses = setterArg;
      }

      /**
       * Required fields are compared with equals on the field itself; the three optional angles
       * use Objects.equals so null matches null. Double.equals compares bit patterns, so NaN
       * equals NaN while 0.0 does not equal -0.0.
       */
      @Override
      public boolean equals(Object o) {
        if (this == o) {
          return true;
        }
        if (o == null || getClass() != o.getClass()) {
          return false;
        }
        BingSearchFace that = (BingSearchFace) o;
        return left.equals(that.left)
                && top.equals(that.top)
                && width.equals(that.width)
                && height.equals(that.height)
                && label.equals(that.label)
                && landmarks.equals(that.landmarks)
                && Objects.equals(roll, that.roll)
                && Objects.equals(yaw, that.yaw)
                && Objects.equals(pitch, that.pitch)
                && hasMask.equals(that.hasMask)
                && hasGlasses.equals(that.hasGlasses);
      }

      /**
       * Hashes the same eleven fields that equals compares.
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
            roll,
            yaw,
            pitch,
            hasMask,
            hasGlasses);
      }

      /**
       * Holds nullable copies of every face field. build enforces which ones are required.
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

        public @Nullable Double roll;

        @CanIgnoreReturnValue
        public @NonNull Builder setRoll(@Nullable Double setterArg) {
          this.roll = setterArg;
          return this;
        }

        public @Nullable Double yaw;

        @CanIgnoreReturnValue
        public @NonNull Builder setYaw(@Nullable Double setterArg) {
          this.yaw = setterArg;
          return this;
        }

        public @Nullable Double pitch;

        @CanIgnoreReturnValue
        public @NonNull Builder setPitch(@Nullable Double setterArg) {
          this.pitch = setterArg;
          return this;
        }

        public @Nullable Boolean hasMask;

        @CanIgnoreReturnValue
        public @NonNull Builder setHasMask(@NonNull Boolean setterArg) {
          this.hasMask = setterArg;
          return this;
        }

        public @Nullable Boolean hasGlasses;

        @CanIgnoreReturnValue
        public @NonNull Builder setHasGlasses(@NonNull Boolean setterArg) {
          this.hasGlasses = setterArg;
          return this;
        }

        /**
         * The setters run in declaration order, so the first missing required field stops the
         * build. For example, a builder with only label set fails on left before width or height
         * is checked. Leaving roll, yaw or pitch unset is accepted.
         */
        public @NonNull BingSearchFace build() {
          BingSearchFace pigeonReturn = new BingSearchFace();
          pigeonReturn.setLeft(left);
          pigeonReturn.setTop(top);
          pigeonReturn.setWidth(width);
          pigeonReturn.setHeight(height);
          pigeonReturn.setLabel(label);
          pigeonReturn.setLandmarks(landmarks);
          pigeonReturn.setRoll(roll);
          pigeonReturn.setYaw(yaw);
          pigeonReturn.setPitch(pitch);
          pigeonReturn.setHasMask(hasMask);
          pigeonReturn.setHasGlasses(hasGlasses);
          return pigeonReturn;
        }
      }

      /**
       * Eleven entries in the fixed order left 0, top 1, width 2, height 3, label 4, landmarks 5,
       * roll 6, yaw 7, pitch 8, hasMask 9, hasGlasses 10. fromList reads exactly these positions.
       */
      @NonNull
      public ArrayList<Object> toList() {
        ArrayList<Object> toListResult = new ArrayList<Object>(11);
        toListResult.add(left);
        toListResult.add(top);
        toListResult.add(width);
        toListResult.add(height);
        toListResult.add(label);
        toListResult.add(landmarks);
        toListResult.add(roll);
        toListResult.add(yaw);
        toListResult.add(pitch);
        toListResult.add(hasMask);
        toListResult.add(hasGlasses);
        return toListResult;
      }

      /**
       * Mirrors toList index for index. A null at any position other than 6, 7 or 8 throws
       * IllegalStateException from the matching setter.
       */
      public static @NonNull BingSearchFace fromList(@NonNull ArrayList<Object> list) {
        BingSearchFace pigeonResult = new BingSearchFace();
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
        pigeonResult.setLandmarks((List<Landmark>) landmarks);
        Object roll = list.get(6);
        pigeonResult.setRoll((Double) roll);
        Object yaw = list.get(7);
        pigeonResult.setYaw((Double) yaw);
        Object pitch = list.get(8);
        pigeonResult.setPitch((Double) pitch);
        Object hasMask = list.get(9);
        pigeonResult.setHasMask((Boolean) hasMask);
        Object hasGlasses = list.get(10);
        pigeonResult.setHasGlasses((Boolean) hasGlasses);
        return pigeonResult;
      }
    }

  /** A face landmark point given by its x and y coordinates. */
  public static final class Landmark {
      /**
       * Both coordinates are required; x sits at wire index 0 and y at index 1.
       */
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

      /**
       * Uses Double.equals on both coordinates, so NaN matches NaN but 0.0 and -0.0 differ.
       */
      @Override
      public boolean equals(Object o) {
        if (this == o) {
          return true;
        }
        if (o == null || getClass() != o.getClass()) {
          return false;
        }
        Landmark that = (Landmark) o;
        return x.equals(that.x)
                && y.equals(that.y);
      }

      @Override
      public int hashCode() {
        return Objects.hash(
            x,
            y);
      }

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
         * Throws IllegalStateException if x or y was never set, checking x first.
         */
        public @NonNull Landmark build() {
          Landmark pigeonReturn = new Landmark();
          pigeonReturn.setX(x);
          pigeonReturn.setY(y);
          return pigeonReturn;
        }
      }

      /**
       * Two entries, x then y, matching the indices that fromList reads.
       */
      @NonNull
      public ArrayList<Object> toList() {
        ArrayList<Object> toListResult = new ArrayList<Object>(2);
        toListResult.add(x);
        toListResult.add(y);
        return toListResult;
      }

      /**
       * A list with fewer than two entries throws IndexOutOfBoundsException; a null coordinate
       * throws IllegalStateException.
       */
      public static @NonNull Landmark fromList(@NonNull ArrayList<Object> list) {
        Landmark pigeonResult = new Landmark();
        Object x = list.get(0);
        pigeonResult.setX((Double) x);
        Object y = list.get(1);
        pigeonResult.setY((Double) y);
        return pigeonResult;
      }
    }

  /** Environment parameters for BingSearch. */
  public static final class BingSearchConfig {
      /**
       * Optional; wire index 4.
       */
      public @Nullable String eventSource;

      public void setEventSource(@Nullable String setterArg) {
        this.eventSource = setterArg;
      }

      /**
       * Optional; wire index 5.
       */
      public @Nullable String sessionId;

      public void setSessionId(@Nullable String setterArg) {
        this.sessionId = setterArg;
      }

      /**
       * Required; wire index 2.
       */
      public @NonNull String apiUrl;

      public void setApiUrl(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"apiUrl\" is null.");
        }
        this.apiUrl = setterArg;
      }

      /**
       * Required; wire index 1.
       */
      public @NonNull String product;

      public void setProduct(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"product\" is null.");
        }
        this.product = setterArg;
      }

      /**
       * Required; wire index 3.
       */
      public @NonNull Boolean searchOnly;

      public void setSearchOnly(@NonNull Boolean setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"searchOnly\" is null.");
        }
        this.searchOnly = setterArg;
      }

      /**
       * Required and first on the wire at index 0, even though it is declared after the other
       * fields.
       */
      public @NonNull String versionType;

      public void setVersionType(@NonNull String setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"versionType\" is null.");
        }
        this.versionType = setterArg;
      }

      /**
       * Required; last on the wire at index 6.
       */
      public @NonNull Boolean useTestServer;

      public void setUseTestServer(@NonNull Boolean setterArg) {
        if (setterArg == null) {
          throw new IllegalStateException("Nonnull field \"useTestServer\" is null.");
        }
        this.useTestServer = setterArg;
      }

      /**
       * Covers all seven fields. The five required ones use equals directly; eventSource and
       * sessionId use Objects.equals so null matches null.
       */
      @Override
      public boolean equals(Object o) {
        if (this == o) {
          return true;
        }
        if (o == null || getClass() != o.getClass()) {
          return false;
        }
        BingSearchConfig that = (BingSearchConfig) o;
        return versionType.equals(that.versionType)
                && product.equals(that.product)
                && apiUrl.equals(that.apiUrl)
                && searchOnly.equals(that.searchOnly)
                && Objects.equals(eventSource, that.eventSource)
                && Objects.equals(sessionId, that.sessionId)
                && useTestServer.equals(that.useTestServer);
      }

      /**
       * Hashes the same seven fields that equals compares.
       */
      @Override
      public int hashCode() {
        return Objects.hash(
            versionType,
            product,
            apiUrl,
            searchOnly,
            eventSource,
            sessionId,
            useTestServer);
      }

      /**
       * Holds nullable copies of the config fields until build validates them.
       */
      public static final class Builder {

        public @Nullable String eventSource;

        @CanIgnoreReturnValue
        public @NonNull Builder setEventSource(@Nullable String setterArg) {
          this.eventSource = setterArg;
          return this;
        }

        public @Nullable String sessionId;

        @CanIgnoreReturnValue
        public @NonNull Builder setSessionId(@Nullable String setterArg) {
          this.sessionId = setterArg;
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

        public @Nullable Boolean searchOnly;

        @CanIgnoreReturnValue
        public @NonNull Builder setSearchOnly(@NonNull Boolean setterArg) {
          this.searchOnly = setterArg;
          return this;
        }

        public @Nullable String versionType;

        @CanIgnoreReturnValue
        public @NonNull Builder setVersionType(@NonNull String setterArg) {
          this.versionType = setterArg;
          return this;
        }

        public @Nullable Boolean useTestServer;

        @CanIgnoreReturnValue
        public @NonNull Builder setUseTestServer(@NonNull Boolean setterArg) {
          this.useTestServer = setterArg;
          return this;
        }

        /**
         * The setters run in wire order, not declaration order. A builder missing both versionType
         * and apiUrl therefore fails on versionType first. eventSource and sessionId may be left
         * null.
         */
        public @NonNull BingSearchConfig build() {
          BingSearchConfig pigeonReturn = new BingSearchConfig();
          pigeonReturn.setVersionType(versionType);
          pigeonReturn.setProduct(product);
          pigeonReturn.setApiUrl(apiUrl);
          pigeonReturn.setSearchOnly(searchOnly);
          pigeonReturn.setEventSource(eventSource);
          pigeonReturn.setSessionId(sessionId);
          pigeonReturn.setUseTestServer(useTestServer);
          return pigeonReturn;
        }
      }

      /**
       * The wire order is versionType 0, product 1, apiUrl 2, searchOnly 3, eventSource 4,
       * sessionId 5, useTestServer 6. It differs from the field declaration order, so this list,
       * not the field order, is the contract with the Flutter side.
       */
      @NonNull
      public ArrayList<Object> toList() {
        ArrayList<Object> toListResult = new ArrayList<Object>(7);
        toListResult.add(versionType);
        toListResult.add(product);
        toListResult.add(apiUrl);
        toListResult.add(searchOnly);
        toListResult.add(eventSource);
        toListResult.add(sessionId);
        toListResult.add(useTestServer);
        return toListResult;
      }

      /**
       * Reads the same seven indices that toList writes. A null at 0, 1, 2, 3 or 6 throws
       * IllegalStateException from the matching setter.
       */
      public static @NonNull BingSearchConfig fromList(@NonNull ArrayList<Object> list) {
        BingSearchConfig pigeonResult = new BingSearchConfig();
        Object versionType = list.get(0);
        pigeonResult.setVersionType((String) versionType);
        Object product = list.get(1);
        pigeonResult.setProduct((String) product);
        Object apiUrl = list.get(2);
        pigeonResult.setApiUrl((String) apiUrl);
        Object searchOnly = list.get(3);
        pigeonResult.setSearchOnly((Boolean) searchOnly);
        Object eventSource = list.get(4);
        pigeonResult.setEventSource((String) eventSource);
        Object sessionId = list.get(5);
        pigeonResult.setSessionId((String) sessionId);
        Object useTestServer = list.get(6);
        pigeonResult.setUseTestServer((Boolean) useTestServer);
        return pigeonResult;
      }
    }
  /** Asynchronous return type for API methods with a non-void result. */
  public interface Result2<T> {
    /** Success case callback method for handling returns. */
    void onSuccess(@NonNull T result);

    /** Error case callback method for handling errors. */
    void onError(@NonNull Throwable error);
  }
  /** Asynchronous return type for void API methods. */
  public interface VoidResult {
    /** Success case callback method. */
    void onSuccess();
  }
  /** Handler of the BingSearch event messages sent from Flutter. */
  public interface BingSearchEventCallbackApi {

    /**
     * Called with no arguments. The returned config is replied as [config] and encoded under codec
     * tag 132.
     */
    @NonNull BingSearchConfig getEnvParam();

    /**
     * Replied to as [null] once it returns.
     */
    void onBack();

    /**
     * The name and map come from message indices 0 and 1.
     */
    void logEvent(@NonNull String eventName, @NonNull Map<String, Object> parameters);

    /**
     * The handler does not reply by itself. Flutter gets its answer only when the host calls
     * onSuccess or onError on the given result.
     */
    void onFaceDetection(@NonNull SearchResult searchResult, @NonNull Result2<SearchResult> result);

    /**
     * Arguments arrive at message indices 0 to 4 in parameter order. The reply is sent only when
     * the host calls onSuccess on the given result.
     */
    void onUse(@Nullable String sessionId, @Nullable SearchResult searchResult, @NonNull Boolean searchOnly, @NonNull String versionType, @Nullable String apiUrl, @NonNull VoidResult result);

    void logFirebaseEvent(@NonNull String eventName, @NonNull Map<String, Object> parameters);

    /**
     * The five arguments map to message indices 0 to 4. The three timing values are cast to Long.
     */
    void logHttpRequest(@NonNull String url, @NonNull Long requestAt, @NonNull Long responseAt, @NonNull Long consumeMills, @NonNull String requestId);
    /** The codec used by BingSearchEventCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Every channel in setUp uses this one shared codec instance, so encoding and decoding tags
      // match across all seven methods.
      return BingSearchCodec.INSTANCE;
    }
    /** Sets up an instance of `BingSearchEventCallbackApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable BingSearchEventCallbackApi api) {
      // An empty suffix yields the bare channel names.
      setUp(binaryMessenger, "", api);
    }
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable BingSearchEventCallbackApi api) {
      // A non-empty suffix gets a leading dot. For example, suffix "main" makes the getEnvParam
      // channel name end in "getEnvParam.main", so several API instances can be registered side by
      // side.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each block binds one channel name to one static handler. Calling setUp again on the same
        // messenger replaces the earlier handler for that name.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BingSearchEventCallbackApi.getEnvParam"
                    + messageChannelSuffix,
                getCodec());
        // A null api removes the handler, which is how callers unregister all seven channels at
        // once.
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleGetEnvParam(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BingSearchEventCallbackApi.onBack"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOnBack(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BingSearchEventCallbackApi.logEvent"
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
                "dev.flutter.pigeon.pf_flutter_common.BingSearchEventCallbackApi.onFaceDetection"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOnFaceDetection(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BingSearchEventCallbackApi.onUse"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> handleOnUse(api, message, reply));
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.BingSearchEventCallbackApi.logFirebaseEvent"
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
                "dev.flutter.pigeon.pf_flutter_common.BingSearchEventCallbackApi.logHttpRequest"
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
     * The incoming message carries no arguments and is not read.
     */
    static void handleGetEnvParam(BingSearchEventCallbackApi api, Object message, BasicMessageChannel.Reply reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      try {
        // Any Throwable from the host, including Errors, is caught and turned into the three-slot
        // error list instead of a one-slot success list.
        BingSearchConfig output = api.getEnvParam();
        // Inserting at index 0 of an empty list is a plain append, giving [config].
        wrapped.add(0, output);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      // Called once, with either the success list or the error list.
      reply.reply(wrapped);
    }

    static void handleOnBack(BingSearchEventCallbackApi api, Object message, BasicMessageChannel.Reply reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      try {
        api.onBack();
        // Void methods reply with a one-element list holding null, so the reply still carries a
        // list.
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    static void handleLogEvent(BingSearchEventCallbackApi api, Object message, BasicMessageChannel.Reply reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      // The casts run outside the try. A malformed message therefore throws out of the handler
      // instead of producing an error reply.
      ArrayList<Object> args = (ArrayList<Object>) message;
      String eventNameArg = (String) args.get(0);
      Map<String, Object> parametersArg = (Map<String, Object>) args.get(1);
      try {
        api.logEvent(eventNameArg, parametersArg);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * Unlike the synchronous handlers, this one has no try/catch and never calls reply itself. It
     * hands the empty wrapped list and the reply to BingSearchFaceDetectionResult, which fills and
     * sends them later.
     */
    static void handleOnFaceDetection(BingSearchEventCallbackApi api, Object message, BasicMessageChannel.Reply reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      // The codec has already turned the tag-131 value into a SearchResult, so this is a plain
      // cast.
      SearchResult searchResultArg = (SearchResult) args.get(0);
      api.onFaceDetection(searchResultArg, new BingSearchFaceDetectionResult(wrapped, reply));
    }

    /**
     * Reads five positional arguments; searchResult and apiUrl may be null according to the
     * interface.
     */
    static void handleOnUse(BingSearchEventCallbackApi api, Object message, BasicMessageChannel.Reply reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      String sessionIdArg = (String) args.get(0);
      SearchResult searchResultArg = (SearchResult) args.get(1);
      Boolean searchOnlyArg = (Boolean) args.get(2);
      String versionTypeArg = (String) args.get(3);
      String apiUrlArg = (String) args.get(4);
      // BingSearchOnUseResult owns the wrapped list and the reply from here on, so the reply goes
      // out only when the host calls onSuccess.
      api.onUse(sessionIdArg, searchResultArg, searchOnlyArg, versionTypeArg, apiUrlArg,
          new BingSearchOnUseResult(wrapped, reply));
    }

    /**
     * Follows the same shape as handleLogEvent: it casts the name and map from indices 0 and 1,
     * then replies [null] or an error list.
     */
    static void handleLogFirebaseEvent(BingSearchEventCallbackApi api, Object message, BasicMessageChannel.Reply reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      String eventNameArg = (String) args.get(0);
      Map<String, Object> parametersArg = (Map<String, Object>) args.get(1);
      try {
        api.logFirebaseEvent(eventNameArg, parametersArg);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    static void handleLogHttpRequest(BingSearchEventCallbackApi api, Object message, BasicMessageChannel.Reply reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      String urlArg = (String) args.get(0);
      // Index 1 is requestAt, 2 is responseAt and 3 is consumeMills; 0 is the url and 4 the
      // requestId.
      Long requestAtArg = (Long) args.get(1);
      Long responseAtArg = (Long) args.get(2);
      Long consumeMillsArg = (Long) args.get(3);
      String requestIdArg = (String) args.get(4);
      try {
        api.logHttpRequest(urlArg, requestAtArg, responseAtArg, consumeMillsArg, requestIdArg);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }
  }

  /** Error carrying a code and details back to Flutter. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public String code;

    /** The error details. */
    public Object details;
  }

  /**
   * The annotation is kept in class files but not visible at runtime, and it may only mark
   * methods. Here it marks the chaining Builder setters.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  /**
   * Extends the standard codec with four custom tags: 129 Landmark, 130 BingSearchFace, 131
   * SearchResult and 132 BingSearchConfig. All other values use the standard encoding.
   */
  public static class BingSearchCodec extends StandardMessageCodec {
    /**
     * Holds no state, so one instance serves every channel.
     */
    public static final BingSearchCodec INSTANCE = new BingSearchCodec();

    /**
     * After the tag byte, readValue decodes the body as a list. Nested tagged values inside it
     * recurse through this same method. A SearchResult body therefore already holds BingSearchFace
     * objects, and each face body already holds Landmark objects, before fromList runs.
     */
    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        case (byte) 132:
          return BingSearchConfig.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 130:
          return BingSearchFace.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 129:
          return Landmark.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 131:
          return SearchResult.fromList((ArrayList<Object>) readValue(buffer));

        default:
          // Any tag other than the four above is left to the standard codec.
          return super.readValueOfType(type, buffer);
      }
    }
    /**
     * Writes one tag byte, then the value's toList list through writeValue again. Nested faces and
     * landmarks inside those lists each get their own tag. The tag for each type must match the
     * one readValueOfType switches on.
     */
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof BingSearchConfig) {
        stream.write(132);
        writeValue(stream, ((BingSearchConfig) value).toList());
      } else if (value instanceof BingSearchFace) {
        stream.write(130);
        writeValue(stream, ((BingSearchFace) value).toList());
      } else if (value instanceof Landmark) {
        stream.write(129);
        writeValue(stream, ((Landmark) value).toList());
      } else if (value instanceof SearchResult) {
        stream.write(131);
        writeValue(stream, ((SearchResult) value).toList());
      } else {
        // Strings, numbers, booleans, lists, maps and null take the standard path, including the
        // lists that toList produces.
        super.writeValue(stream, value);
      }
    }
  }
}
