/*
 * Bridges a result page between the Android host and Flutter over named BasicMessageChannels, in
 * the Pigeon style. Rect2 and ResultPageParams convert to and from fixed-position lists.
 * ResultPageCodec marks those lists and the media-type enum with tag bytes so they pass through
 * the standard message codec. ResultPageApi sends one call to Flutter and turns the list reply
 * into a VoidResult callback. ResultPageCallbackApi.setUpWithSuffix registers one handler per
 * interface method, each of which replies with a one-element success list or the three-element
 * error list built by wrapError.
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Generated class from Pigeon. */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression", "serial"})
public class PigeonResultPage {

  /**
   * Error class for passing custom error details to Flutter.
   */
  public static class FlutterError extends RuntimeException {

    /** The code associated with the error. */
    public final String code;

    /** The details associated with the error. This can be of various types. */
    public final Object details;

    /**
     * The code is kept in its own field while the message goes to RuntimeException, so wrapError
     * reads them back as code, getMessage() and details, in that order.
     */
    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  // Used by ResultPageApi when a reply is not a List; the message embeds the full channel name,
  // suffix included, and details is an empty string rather than null.
  @NonNull
  public static FlutterError createConnectionError(@NonNull String channelName) {
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

  // Every handler in setUpWithSuffix sends this list back in place of a result, so it always has
  // exactly three elements: code, message, details.
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For other throwables the slots shift meaning, e.g. new IllegalStateException("x") gives
      // code "java.lang.IllegalStateException: x", message "IllegalStateException", and details
      // holding the cause plus the full stack trace.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
        "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  // Inside this class, the Builder setters' @CanIgnoreReturnValue resolves to this nested type,
  // which shadows the package-level annotation of the same name; CLASS retention keeps it in the
  // class file but not for runtime reflection.
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {}

  // The codec writes index but decodes with values()[n], which goes by declaration order, so each
  // constant's index must equal its ordinal: PHOTO is 0 and VIDEO is 1; a new constant must be
  // appended with the next index.
  public enum ResultPageMediaType {
    PHOTO(0),
    VIDEO(1);

    final int index;

    private ResultPageMediaType(final int index) {
      this.index = index;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class Rect2 {
    /**
     * Each field is public and can be assigned directly, bypassing the null check in its setter;
     * equals and hashCode assume all four are set.
     */
    public @NonNull Double x;

    /**
     * A null argument throws IllegalStateException, which is how fromList rejects a null element
     * arriving in the list.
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

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      Rect2 that = (Rect2) o;
      // Comparison uses Double.equals, so two NaN coordinates count as equal while 0.0 and -0.0 do
      // not.
      return x.equals(that.x)
        && y.equals(that.y)
        && width.equals(that.width)
        && height.equals(that.height);
    }

    @Override
    public int hashCode() {
      // Hashes the same four fields that equals compares, keeping the two consistent.
      return Objects.hash(x, y, width, height);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // The order x, y, width, height is the wire layout that fromList reads back by index, e.g. a
      // 1.0 by 2.0 rectangle at (3.0, 4.0) becomes [3.0, 4.0, 1.0, 2.0].
      ArrayList<Object> toListResult = new ArrayList<Object>(4);
      toListResult.add(x);
      toListResult.add(y);
      toListResult.add(width);
      toListResult.add(height);
      return toListResult;
    }

    /**
     * The list needs at least four elements, and extras are ignored; a short list throws
     * IndexOutOfBoundsException, a non-Double element throws ClassCastException, and a null
     * element throws IllegalStateException from the setter.
     */
    public static @NonNull Rect2 fromList(@NonNull ArrayList<Object> list) {
      Rect2 pigeonResult = new Rect2();
      Object x = list.get(0);
      pigeonResult.setX((Double) x);
      Object y = list.get(1);
      pigeonResult.setY((Double) y);
      Object width = list.get(2);
      pigeonResult.setWidth((Double) width);
      Object height = list.get(3);
      pigeonResult.setHeight((Double) height);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class ResultPageParams {
    /**
     * Every field except bounds is guarded by a setter that throws IllegalStateException on null;
     * direct field assignment skips that guard.
     */
    public @NonNull String app;

    public void setApp(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"app\" is null.");
      }
      this.app = setterArg;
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

    public @NonNull String countryCode;

    public void setCountryCode(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"countryCode\" is null.");
      }
      this.countryCode = setterArg;
    }

    public @NonNull String entrySource;

    public void setEntrySource(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"entrySource\" is null.");
      }
      this.entrySource = setterArg;
    }

    public @NonNull String photoSavePath;

    public void setPhotoSavePath(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"photoSavePath\" is null.");
      }
      this.photoSavePath = setterArg;
    }

    /**
     * The setter drops the "is" prefix while the field keeps it; fromList and the Builder both
     * call setAppReviewing.
     */
    public @NonNull Boolean isAppReviewing;

    public void setAppReviewing(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isAppReviewing\" is null.");
      }
      this.isAppReviewing = setterArg;
    }

    /**
     * Stored as the enum itself, so toList puts the enum object in the list and the codec writes
     * it as a nested value under tag 129.
     */
    public @NonNull ResultPageMediaType mediaType;

    public void setMediaType(@NonNull ResultPageMediaType setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"mediaType\" is null.");
      }
      this.mediaType = setterArg;
    }

    public @NonNull Boolean canShareVideo;

    public void setCanShareVideo(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"canShareVideo\" is null.");
      }
      this.canShareVideo = setterArg;
    }

    public @NonNull Boolean canShowDetail;

    public void setCanShowDetail(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"canShowDetail\" is null.");
      }
      this.canShowDetail = setterArg;
    }

    /**
     * fromList casts element 10 to Long, so that element must decode as a Long for the cast to
     * succeed.
     */
    public @NonNull Long upgradeDiscountRatio;

    public void setUpgradeDiscountRatio(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"upgradeDiscountRatio\" is null.");
      }
      this.upgradeDiscountRatio = setterArg;
    }

    public @NonNull String abTestingGroup;

    public void setAbTestingGroup(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"abTestingGroup\" is null.");
      }
      this.abTestingGroup = setterArg;
    }

    /**
     * The only nullable field: its setter has no check, equals uses Objects.equals so two null
     * bounds compare equal, and a null entry is carried through toList unchanged.
     */
    public @Nullable Rect2 bounds;

    public void setBounds(@Nullable Rect2 setterArg) {
      this.bounds = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      ResultPageParams that = (ResultPageParams) o;
      // The non-null fields are compared by calling equals on this object's values, so both
      // objects need every non-null field set.
      return app.equals(that.app)
        && appVersion.equals(that.appVersion)
        && umaId.equals(that.umaId)
        && countryCode.equals(that.countryCode)
        && entrySource.equals(that.entrySource)
        && photoSavePath.equals(that.photoSavePath)
        && isAppReviewing.equals(that.isAppReviewing)
        && mediaType.equals(that.mediaType)
        && canShareVideo.equals(that.canShareVideo)
        && canShowDetail.equals(that.canShowDetail)
        && upgradeDiscountRatio.equals(that.upgradeDiscountRatio)
        && abTestingGroup.equals(that.abTestingGroup)
        && Objects.equals(bounds, that.bounds);
    }

    @Override
    public int hashCode() {
      // Hashes all thirteen fields, the same set that equals compares.
      return Objects.hash(app, appVersion, umaId, countryCode, entrySource, photoSavePath, isAppReviewing, mediaType, canShareVideo, canShowDetail, upgradeDiscountRatio, abTestingGroup, bounds);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Thirteen slots at fixed positions 0 to 12 that fromList reads back; slot 7 holds the enum
      // and slot 12 a Rect2 or null, each encoded in turn when the codec writes the list.
      ArrayList<Object> toListResult = new ArrayList<Object>(13);
      toListResult.add(app);
      toListResult.add(appVersion);
      toListResult.add(umaId);
      toListResult.add(countryCode);
      toListResult.add(entrySource);
      toListResult.add(photoSavePath);
      toListResult.add(isAppReviewing);
      toListResult.add(mediaType);
      toListResult.add(canShareVideo);
      toListResult.add(canShowDetail);
      toListResult.add(upgradeDiscountRatio);
      toListResult.add(abTestingGroup);
      toListResult.add(bounds);
      return toListResult;
    }

    /**
     * Reads positions 0 to 12 in order; a null at any position but 12 makes the matching setter
     * throw IllegalStateException, and the first failure stops the build.
     */
    public static @NonNull ResultPageParams fromList(@NonNull ArrayList<Object> list) {
      ResultPageParams pigeonResult = new ResultPageParams();
      Object app = list.get(0);
      pigeonResult.setApp((String) app);
      Object appVersion = list.get(1);
      pigeonResult.setAppVersion((String) appVersion);
      Object umaId = list.get(2);
      pigeonResult.setUmaId((String) umaId);
      Object countryCode = list.get(3);
      pigeonResult.setCountryCode((String) countryCode);
      Object entrySource = list.get(4);
      pigeonResult.setEntrySource((String) entrySource);
      Object photoSavePath = list.get(5);
      pigeonResult.setPhotoSavePath((String) photoSavePath);
      Object isAppReviewing = list.get(6);
      pigeonResult.setAppReviewing((Boolean) isAppReviewing);
      Object mediaType = list.get(7);
      // The cast works because the codec has already turned the nested tag-129 value into the enum
      // before this list is handed over.
      pigeonResult.setMediaType((ResultPageMediaType) mediaType);
      Object canShareVideo = list.get(8);
      pigeonResult.setCanShareVideo((Boolean) canShareVideo);
      Object canShowDetail = list.get(9);
      pigeonResult.setCanShowDetail((Boolean) canShowDetail);
      Object upgradeDiscountRatio = list.get(10);
      pigeonResult.setUpgradeDiscountRatio((Long) upgradeDiscountRatio);
      Object abTestingGroup = list.get(11);
      pigeonResult.setAbTestingGroup((String) abTestingGroup);
      Object bounds = list.get(12);
      // Likewise, a nested tag-130 value arrives here already turned into a Rect2 by the codec; a
      // null stays null.
      pigeonResult.setBounds((Rect2) bounds);
      return pigeonResult;
    }

    /** Builder for ResultPageParams. */
    public static final class Builder {
      /**
       * Builder fields start null and its setters store without checking; all validation waits for
       * build().
       */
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

      public @Nullable String umaId;

      @CanIgnoreReturnValue
      public @NonNull Builder setUmaId(@NonNull String setterArg) {
        this.umaId = setterArg;
        return this;
      }

      public @Nullable String countryCode;

      @CanIgnoreReturnValue
      public @NonNull Builder setCountryCode(@NonNull String setterArg) {
        this.countryCode = setterArg;
        return this;
      }

      public @Nullable String entrySource;

      @CanIgnoreReturnValue
      public @NonNull Builder setEntrySource(@NonNull String setterArg) {
        this.entrySource = setterArg;
        return this;
      }

      public @Nullable String photoSavePath;

      @CanIgnoreReturnValue
      public @NonNull Builder setPhotoSavePath(@NonNull String setterArg) {
        this.photoSavePath = setterArg;
        return this;
      }

      public @Nullable Boolean isAppReviewing;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppReviewing(@NonNull Boolean setterArg) {
        this.isAppReviewing = setterArg;
        return this;
      }

      public @Nullable ResultPageMediaType mediaType;

      @CanIgnoreReturnValue
      public @NonNull Builder setMediaType(@NonNull ResultPageMediaType setterArg) {
        this.mediaType = setterArg;
        return this;
      }

      public @Nullable Boolean canShareVideo;

      @CanIgnoreReturnValue
      public @NonNull Builder setCanShareVideo(@NonNull Boolean setterArg) {
        this.canShareVideo = setterArg;
        return this;
      }

      public @Nullable Boolean canShowDetail;

      @CanIgnoreReturnValue
      public @NonNull Builder setCanShowDetail(@NonNull Boolean setterArg) {
        this.canShowDetail = setterArg;
        return this;
      }

      public @Nullable Long upgradeDiscountRatio;

      @CanIgnoreReturnValue
      public @NonNull Builder setUpgradeDiscountRatio(@NonNull Long setterArg) {
        this.upgradeDiscountRatio = setterArg;
        return this;
      }

      public @Nullable String abTestingGroup;

      @CanIgnoreReturnValue
      public @NonNull Builder setAbTestingGroup(@NonNull String setterArg) {
        this.abTestingGroup = setterArg;
        return this;
      }

      public @Nullable Rect2 bounds;

      @CanIgnoreReturnValue
      public @NonNull Builder setBounds(@Nullable Rect2 setterArg) {
        this.bounds = setterArg;
        return this;
      }

      /** Constructs a new {@link ResultPageParams}. */
      public @NonNull ResultPageParams build() {
        // build() fills the object through the checking setters in field order, so the first unset
        // required field throws, e.g. with only app set it fails at setAppVersion with "Nonnull
        // field \"appVersion\" is null."; bounds may stay unset.
        ResultPageParams pigeonReturn = new ResultPageParams();
        pigeonReturn.setApp(app);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setUmaId(umaId);
        pigeonReturn.setCountryCode(countryCode);
        pigeonReturn.setEntrySource(entrySource);
        pigeonReturn.setPhotoSavePath(photoSavePath);
        pigeonReturn.setAppReviewing(isAppReviewing);
        pigeonReturn.setMediaType(mediaType);
        pigeonReturn.setCanShareVideo(canShareVideo);
        pigeonReturn.setCanShowDetail(canShowDetail);
        pigeonReturn.setUpgradeDiscountRatio(upgradeDiscountRatio);
        pigeonReturn.setAbTestingGroup(abTestingGroup);
        pigeonReturn.setBounds(bounds);
        return pigeonReturn;
      }
    }
  }

  // Extends the standard codec with three extra tags; anything else is encoded by the base class.
  public static class ResultPageCodec extends StandardMessageCodec {
    /**
     * A single shared instance, returned by both getCodec methods; it declares no fields of its
     * own.
     */
    public static final ResultPageCodec INSTANCE = new ResultPageCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // Tags 129 to 131 must match the ones written in writeValue() and the ones the Flutter side uses. Any
      // other tag is passed to the base codec, so these values must not collide with the base
      // codec's own tags.
      switch (type) {
        case (byte) 129:
          Object value = readValue(buffer);
          // The payload is the enum's index, read as a Long and used as a position in values(),
          // e.g. 1 yields VIDEO; an index outside 0 to 1 throws ArrayIndexOutOfBoundsException,
          // and a null payload yields null.
          return value == null ? null : ResultPageMediaType.values()[((Long) value).intValue()];
        case (byte) 130:
          // readValue decodes the payload list element by element, so nested tagged values are
          // already converted when fromList receives the list.
          return Rect2.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          return ResultPageParams.fromList((ArrayList<Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      // Each branch writes its tag byte and then the payload through writeValue again, so elements
      // inside the list are encoded by this same method: a ResultPageParams with media type VIDEO
      // is written as tag 131 whose list contains tag 129 with payload 1.
      if (value instanceof ResultPageMediaType) {
        stream.write(129);
        writeValue(stream, value == null ? null : ((ResultPageMediaType) value).index);
      } else if (value instanceof Rect2) {
        stream.write(130);
        writeValue(stream, ((Rect2) value).toList());
      } else if (value instanceof ResultPageParams) {
        stream.write(131);
        writeValue(stream, ((ResultPageParams) value).toList());
      } else {
        // Strings, numbers, booleans, lists, maps and null all fall through to the standard
        // encoding; null never matches an instanceof test.
        super.writeValue(stream, value);
      }
    }
  }

  /** Callback for a call that returns no value. */
  public interface VoidResult {
    /**
     * The reply callback in updateUpgradeDiscount calls either this method or success, depending
     * on the shape of the reply.
     */
    void error(@NonNull Throwable error);

    void success();
  }

  /** Sends messages to the Flutter side over the ResultPageApi channels. */
  public static class ResultPageApi {
    /**
     * Every outgoing call creates a new channel on this messenger instead of holding one open.
     */
    @NonNull public final BinaryMessenger binaryMessenger;
    public final String messageChannelSuffix;

    /** Public constructor for creating an instance of ResultPageApi. */
    public ResultPageApi(@NonNull BinaryMessenger argBinaryMessenger) {
      this(argBinaryMessenger, "");
    }
    /**
     * Public constructor for creating an instance of ResultPageApi.
     *
     * @param argBinaryMessenger the messenger used to send messages from this API.
     * @param messageChannelSuffix the suffix appended to each channel name.
     */
    public ResultPageApi(@NonNull BinaryMessenger argBinaryMessenger, @NonNull String messageChannelSuffix) {
      this.binaryMessenger = argBinaryMessenger;
      // An empty suffix adds nothing; otherwise a dot is inserted, so "main" makes the channel
      // name end in ".updateUpgradeDiscount.main"; Flutter must listen under that same name.
      this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
    }
    /**
     * Returns the codec used by ResultPageApi.
     */
    @NonNull
    public static MessageCodec<Object> getCodec() {
      // Same shared instance as ResultPageCallbackApi, so both directions encode identically.
      return ResultPageCodec.INSTANCE;
    }

    /** Sends the upgrade discount ratio to Flutter. */
    public void updateUpgradeDiscount(@NonNull Long upgradeDiscountRatioArg, @NonNull VoidResult result) {
      // The name must match the one Flutter registered, including the normalized suffix.
      String channelName = "dev.flutter.pigeon.pf_flutter_common.ResultPageApi.updateUpgradeDiscount" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // The single argument travels as a one-element list; the reply arrives later through the
      // callback below.
      channel.send(new ArrayList<Object>(Collections.singletonList(upgradeDiscountRatioArg)), channelReply -> {
        // A List of more than one element is an error triple; a List of one element or none counts
        // as success; any other reply, such as null, reports a connection error.
        if (channelReply instanceof List) {
          List<Object> listReply = (List<Object>) channelReply;
          if (listReply.size() > 1) {
            // Elements 0 and 1 are cast to String for code and message; element 2 is passed
            // through as details of any type.
            result.error(new FlutterError((String) listReply.get(0), (String) listReply.get(1), listReply.get(2)));
          } else {
            result.success();
          }
        } else {
          result.error(createConnectionError(channelName));
        }
      });
    }
  }
  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface ResultPageCallbackApi {

    /**
     * Returned through the getEnvParam channel, where the codec encodes it under tag 131 with its
     * nested enum and Rect2.
     */
    @NonNull
    ResultPageParams getEnvParam();

    /**
     * A null result is sent back as a one-element list holding null, the same as the void methods
     * reply.
     */
    @Nullable
    String sourceImage();

    @Nullable
    String sourceVideo();

    void onBack();

    void onHome();

    void openPhotoPicker();

    void recordAnother();

    void openEnhanceQuality();

    void openAnimatePhoto();

    void takePhoto();

    void openUpgradeIapPage();

    /**
     * Reached through the handleAction channel, which passes the action type and the optional
     * parameter map as the first two elements of the incoming list.
     */
    void handleAction(@NonNull Long actionType, @Nullable Map<String, Object> actionParams);

    /**
     * The handler casts the incoming map without checking it, so the non-null marking is not
     * enforced on arrival.
     */
    void logEvent(@NonNull String eventName, @NonNull Map<String, Object> eventParams);

    /** The codec used by ResultPageCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Returns the same shared codec as ResultPageApi.getCodec.
      return ResultPageCodec.INSTANCE;
    }

    /** Sets up an instance of `ResultPageCallbackApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable ResultPageCallbackApi api) {
      // With no suffix, the channel names end directly in the method name.
      setUpWithSuffix(binaryMessenger, "", api);
    }

    /** Sets up an instance of `ResultPageCallbackApi` to handle messages through the `binaryMessenger`. */
    static void setUpWithSuffix(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable ResultPageCallbackApi api) {
      // The same normalization as the ResultPageApi constructor, applied to the parameter before
      // any channel name is built.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.getEnvParam" + messageChannelSuffix, getCodec());
        // With a null api, each of the thirteen channels has its handler set to null, so calling
        // setUp with null unregisters everything this method registered.
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            // The incoming message is ignored for methods without arguments; on success the reply
            // is a one-element list holding the output.
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              ResultPageParams output = api.getEnvParam();
              wrapped.add(0, output);
            } catch (Throwable exception) {
              // Any Throwable, including Errors, is caught and turned into the three-element error
              // list rather than escaping the handler.
              wrapped = wrapError(exception);
            }
            // The reply is sent on both the success and the failure path, so each message handled
            // here gets exactly one answer.
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.sourceImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              // A null image path is sent back as a list holding null.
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.sourceVideo" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              // A null video path is sent back as a list holding null.
              String output = api.sourceVideo();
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.onBack" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              // Void methods answer with a list holding null, so callers still receive a reply and
              // can tell success from the error triple.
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.onHome" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              api.onHome();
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.openPhotoPicker" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              api.openPhotoPicker();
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.recordAnother" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              api.recordAnother();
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.openEnhanceQuality" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              api.openEnhanceQuality();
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.openAnimatePhoto" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              api.openAnimatePhoto();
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.takePhoto" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              api.takePhoto();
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.openUpgradeIapPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              api.openUpgradeIapPage();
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.handleAction" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            // The casts and get calls run before the try block, so the message must be a list with
            // at least two elements; a failure here is not turned into an error reply by
            // wrapError.
            ArrayList<Object> args = (ArrayList<Object>) message;
            Long actionTypeArg = (Long) args.get(0);
            // The map may be null; casting null succeeds, and the handler receives it as is.
            Map<String, Object> actionParamsArg = (Map<String, Object>) args.get(1);
            try {
              api.handleAction(actionTypeArg, actionParamsArg);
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.logEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            ArrayList<Object> args = (ArrayList<Object>) message;
            // The event name is read from position 0 and the parameter map from position 1,
            // matching the order in which Flutter sends them.
            String eventNameArg = (String) args.get(0);
            Map<String, Object> eventParamsArg = (Map<String, Object>) args.get(1);
            try {
              // Exceptions thrown by logEvent are caught and sent back through the error list,
              // like those of every other handler.
              api.logEvent(eventNameArg, eventParamsArg);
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
    }
  }
}
