/*
 * Connects calls arriving from Flutter over named message channels to a Java implementation of
 * ExpansionApi, and sends the results back. setUp registers one BasicMessageChannel for each of
 * the 26 API methods, named by a fixed prefix, the method name and an optional suffix, and all
 * channels share the single ExpansionCodec instance. The codec turns AppConfig and Pair2 into
 * tagged positional lists and back, and leaves every other value to StandardMessageCodec. Each
 * handler unpacks positional arguments and calls the API. On success it replies with a list that
 * holds the result at index 0, and on failure with the three-element list from wrapError.
 * Callback-style methods answer later through separate reply classes such as ExportCountReply,
 * which build the same shapes.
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
import java.util.Map;
import java.util.Objects;

/**
 * Generated class from Pigeon.
 */
@SuppressWarnings("unused")
public class PigeonAIExpansion {

  /**
   * Marks builder setters whose returned builder may be dropped. CLASS retention records it in
   * class files for tools, but reflection cannot see it at run time, so it changes no behaviour.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.METHOD)
  public @interface CanIgnoreReturnValue {
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class AppConfig {
    /**
     * Required fields are public and can be assigned directly, which skips the null check in their
     * setters. equals dereferences them, so a required field that is still null makes equals throw
     * NullPointerException.
     */
    public @NonNull String apnsToken;

    /**
     * Each setter of a required field throws IllegalStateException with the field's name when
     * given null. build() and fromList both go through these setters, so a missing required value
     * fails at this point.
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

    /**
     * Declared third, but toList and fromList put it at list index 20: the position on the wire
     * comes from those two methods, not from the order of declaration.
     */
    public @NonNull String purchasePageABGroup;

    public void setPurchasePageABGroup(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"purchasePageABGroup\" is null.");
      }
      this.purchasePageABGroup = setterArg;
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
     * Boxed so that the setter can test for null. fromList casts slot 13 straight to Long, with no
     * numeric conversion.
     */
    public @NonNull Long maxImageSize;

    public void setMaxImageSize(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"maxImageSize\" is null.");
      }
      this.maxImageSize = setterArg;
    }

    /**
     * Optional: the setter accepts null, and equals compares it with Objects.equals, so two nulls
     * count as equal.
     */
    public @Nullable String extraText;

    public void setExtraText(@Nullable String setterArg) {
      this.extraText = setterArg;
    }

    public @NonNull Boolean enableAnimation;

    public void setEnableAnimation(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"enableAnimation\" is null.");
      }
      this.enableAnimation = setterArg;
    }

    public @NonNull Boolean hideUIAfterLeave;

    public void setHideUIAfterLeave(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"hideUIAfterLeave\" is null.");
      }
      this.hideUIAfterLeave = setterArg;
    }

    public @NonNull Boolean isProUserOrPerpetualUser;

    public void setIsProUserOrPerpetualUser(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isProUserOrPerpetualUser\" is null.");
      }
      this.isProUserOrPerpetualUser = setterArg;
    }

    /**
     * An optional Boolean, so it has three states: null, true and false. All three survive a round
     * trip through toList and fromList at slot 18.
     */
    public @Nullable Boolean extraFlag;

    public void setExtraFlag(@Nullable Boolean setterArg) {
      this.extraFlag = setterArg;
    }

    /**
     * extraToken, extraValue and extraTag are optional strings that travel at list slots 19, 21
     * and 22.
     */
    public @Nullable String extraToken;

    public void setExtraToken(@Nullable String setterArg) {
      this.extraToken = setterArg;
    }

    public @Nullable String extraValue;

    public void setExtraValue(@Nullable String setterArg) {
      this.extraValue = setterArg;
    }

    public @Nullable String extraTag;

    public void setExtraTag(@Nullable String setterArg) {
      this.extraTag = setterArg;
    }

    /**
     * The last required field and the last list slot, 23, so toList always yields exactly 24
     * entries.
     */
    public @NonNull Boolean useTestServer;

    public void setUseTestServer(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"useTestServer\" is null.");
      }
      this.useTestServer = setterArg;
    }

    /**
     * Compares all 24 fields. Required fields use a direct equals call on this instance's value,
     * and optional fields use the null-tolerant Objects.equals. The && chain stops at the first
     * field that differs.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Requires the exact same class. Because AppConfig is final, this gives the same result as
      // an instanceof test.
      if (o == null || getClass() != o.getClass()) return false;
      AppConfig that = (AppConfig) o;
      return apnsToken.equals(that.apnsToken) && app.equals(that.app) && umaId.equals(that.umaId)
          && versionType.equals(that.versionType) && product.equals(that.product)
          && appVersion.equals(that.appVersion) && subscriptionId.equals(that.subscriptionId)
          && entrySource.equals(that.entrySource) && privacyUrl.equals(that.privacyUrl)
          && tosUrl.equals(that.tosUrl) && apiUrl.equals(that.apiUrl) && yceApiUrl.equals(that.yceApiUrl)
          && photoSavePath.equals(that.photoSavePath) && maxImageSize.equals(that.maxImageSize)
          && Objects.equals(extraText, that.extraText) && enableAnimation.equals(that.enableAnimation)
          && hideUIAfterLeave.equals(that.hideUIAfterLeave)
          && isProUserOrPerpetualUser.equals(that.isProUserOrPerpetualUser)
          && Objects.equals(extraFlag, that.extraFlag) && Objects.equals(extraToken, that.extraToken)
          && purchasePageABGroup.equals(that.purchasePageABGroup)
          && Objects.equals(extraValue, that.extraValue) && Objects.equals(extraTag, that.extraTag)
          && useTestServer.equals(that.useTestServer);
    }

    @Override
    public int hashCode() {
      // Hashes the same 24 fields that equals compares, so equal configs hash alike. Objects.hash
      // counts a null element as 0, so hashing never throws, even when a required field is unset.
      return Objects.hash(apnsToken, app, umaId, versionType, product, appVersion, subscriptionId, entrySource,
          privacyUrl, tosUrl, apiUrl, yceApiUrl, photoSavePath, maxImageSize, extraText, enableAnimation,
          hideUIAfterLeave, isProUserOrPerpetualUser, extraFlag, extraToken, purchasePageABGroup, extraValue,
          extraTag, useTestServer);
    }

    /**
     * Holds values in nullable fields with no checks. Validation happens only in build(), through
     * AppConfig's own setters, so an incomplete builder is caught there and not while it is being
     * filled.
     */
    public static final class Builder {

      public @Nullable String apnsToken;

      @CanIgnoreReturnValue
      public @NonNull Builder setApnsToken(@NonNull String setterArg) {
        // Stores the value with no null check, despite the non-null annotation. A null here
        // surfaces only later, as an IllegalStateException from build().
        this.apnsToken = setterArg;
        return this;
      }

      public @Nullable String app;

      @CanIgnoreReturnValue
      public @NonNull Builder setApp(@NonNull String setterArg) {
        this.app = setterArg;
        return this;
      }

      public @Nullable String purchasePageABGroup;

      @CanIgnoreReturnValue
      public @NonNull Builder setPurchasePageABGroup(@NonNull String setterArg) {
        this.purchasePageABGroup = setterArg;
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

      public @Nullable String extraText;

      @CanIgnoreReturnValue
      public @NonNull Builder setExtraText(@Nullable String setterArg) {
        this.extraText = setterArg;
        return this;
      }

      public @Nullable Boolean enableAnimation;

      @CanIgnoreReturnValue
      public @NonNull Builder setEnableAnimation(@NonNull Boolean setterArg) {
        this.enableAnimation = setterArg;
        return this;
      }

      public @Nullable Boolean hideUIAfterLeave;

      @CanIgnoreReturnValue
      public @NonNull Builder setHideUIAfterLeave(@NonNull Boolean setterArg) {
        this.hideUIAfterLeave = setterArg;
        return this;
      }

      public @Nullable Boolean isProUserOrPerpetualUser;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsProUserOrPerpetualUser(@NonNull Boolean setterArg) {
        this.isProUserOrPerpetualUser = setterArg;
        return this;
      }

      public @Nullable Boolean extraFlag;

      @CanIgnoreReturnValue
      public @NonNull Builder setExtraFlag(@Nullable Boolean setterArg) {
        this.extraFlag = setterArg;
        return this;
      }

      /**
       * extraToken and extraValue have no chained setter, so set them by assigning these public
       * fields. If they are left unassigned, build() passes null, which their AppConfig setters
       * accept.
       */
      public @Nullable String extraToken;

      public @Nullable String extraValue;

      public @Nullable String extraTag;

      @CanIgnoreReturnValue
      public @NonNull Builder setExtraTag(@Nullable String setterArg) {
        this.extraTag = setterArg;
        return this;
      }

      public @Nullable Boolean useTestServer;

      @CanIgnoreReturnValue
      public @NonNull Builder setUseTestServer(@NonNull Boolean setterArg) {
        this.useTestServer = setterArg;
        return this;
      }

      /**
       * Copies every builder field into a new AppConfig through its checked setters, in the order
       * below. The first required field that is still null throws IllegalStateException: for
       * example, a builder with only apnsToken set fails at setApp. Each call creates a new
       * instance, so a builder can be reused.
       */
      public @NonNull AppConfig build() {
        AppConfig pigeonReturn = new AppConfig();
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
        // Optional values pass through unchanged, null included.
        pigeonReturn.setExtraText(extraText);
        pigeonReturn.setEnableAnimation(enableAnimation);
        pigeonReturn.setHideUIAfterLeave(hideUIAfterLeave);
        pigeonReturn.setIsProUserOrPerpetualUser(isProUserOrPerpetualUser);
        pigeonReturn.setExtraFlag(extraFlag);
        pigeonReturn.setExtraToken(extraToken);
        pigeonReturn.setPurchasePageABGroup(purchasePageABGroup);
        pigeonReturn.setExtraValue(extraValue);
        pigeonReturn.setExtraTag(extraTag);
        pigeonReturn.setUseTestServer(useTestServer);
        return pigeonReturn;
      }
    }

    /**
     * Fixed positional layout: apnsToken at index 0 through useTestServer at 23, with
     * purchasePageABGroup at 20. fromList reads the same indices, so changing the order in one
     * method without the other shifts every field that follows.
     */
    public @NonNull ArrayList<Object> toList() {
      // The initial capacity equals the 24 entries that are always added.
      ArrayList<Object> toListResult = new ArrayList<Object>(24);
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
      toListResult.add(extraText);
      toListResult.add(enableAnimation);
      toListResult.add(hideUIAfterLeave);
      toListResult.add(isProUserOrPerpetualUser);
      toListResult.add(extraFlag);
      toListResult.add(extraToken);
      toListResult.add(purchasePageABGroup);
      toListResult.add(extraValue);
      toListResult.add(extraTag);
      toListResult.add(useTestServer);
      return toListResult;
    }

    /**
     * Expects a list laid out as toList writes it, with at least 24 entries. A shorter list throws
     * IndexOutOfBoundsException, a wrongly typed entry throws ClassCastException, and null in a
     * required slot throws IllegalStateException from the matching setter.
     */
    public static @NonNull AppConfig fromList(@NonNull ArrayList<Object> list) {
      AppConfig pigeonResult = new AppConfig();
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
      // A plain cast: the slot must already hold a Long object, or the cast throws
      // ClassCastException.
      pigeonResult.setMaxImageSize((Long) maxImageSize);
      Object extraText = list.get(14);
      pigeonResult.setExtraText((String) extraText);
      Object enableAnimation = list.get(15);
      pigeonResult.setEnableAnimation((Boolean) enableAnimation);
      Object hideUIAfterLeave = list.get(16);
      pigeonResult.setHideUIAfterLeave((Boolean) hideUIAfterLeave);
      Object isProUserOrPerpetualUser = list.get(17);
      pigeonResult.setIsProUserOrPerpetualUser((Boolean) isProUserOrPerpetualUser);
      Object extraFlag = list.get(18);
      pigeonResult.setExtraFlag((Boolean) extraFlag);
      Object extraToken = list.get(19);
      pigeonResult.setExtraToken((String) extraToken);
      Object purchasePageABGroup = list.get(20);
      pigeonResult.setPurchasePageABGroup((String) purchasePageABGroup);
      Object extraValue = list.get(21);
      pigeonResult.setExtraValue((String) extraValue);
      Object extraTag = list.get(22);
      pigeonResult.setExtraTag((String) extraTag);
      Object useTestServer = list.get(23);
      pigeonResult.setUseTestServer((Boolean) useTestServer);
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class Pair2 {
    /**
     * Both members are optional, so either or both may be null, including after decoding.
     */
    public @Nullable String first;

    public void setFirst(@Nullable String setterArg) {
      this.first = setterArg;
    }

    public @Nullable String second;

    public void setSecond(@Nullable String setterArg) {
      this.second = setterArg;
    }

    /**
     * Two slots: first at index 0 and second at index 1. fromList reads them back from the same
     * positions.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(first);
      toListResult.add(second);
      return toListResult;
    }

    /**
     * Needs at least two entries, and either may be null. The String casts throw
     * ClassCastException on any other type.
     */
    public static @NonNull Pair2 fromList(@NonNull ArrayList<Object> list) {
      Pair2 pigeonResult = new Pair2();
      Object first = list.get(0);
      pigeonResult.setFirst((String) first);
      Object second = list.get(1);
      pigeonResult.setSecond((String) second);
      return pigeonResult;
    }
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Pair2 pair2 = (Pair2) o;
      // Value equality on both members through Objects.equals, so two pairs of nulls are equal.
      // hashCode uses the same two members.
      return Objects.equals(first, pair2.first) && Objects.equals(second, pair2.second);
    }

    @Override
    public int hashCode() {
      return Objects.hash(first, second);
    }
  }
  /**
   * Adds two custom type tags to the standard codec: 129 for Pair2 and 130 for AppConfig. Each
   * object is written as its tag byte followed by its toList list, which is encoded by the
   * standard rules. Reading reverses this through the matching fromList.
   */
  public static class ExpansionCodec extends StandardMessageCodec {
    /**
     * The single codec returned by getCodec and shared by every channel in setUp. The class has no
     * instance fields, so sharing it carries no per-message state.
     */
    public static final ExpansionCodec INSTANCE = new ExpansionCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // type arrives as a signed byte, so tag 129 is seen as -127. The case labels cast to byte so
      // that the comparison matches that value.
      switch (type) {
        case (byte)129:
          // Reads the nested payload list with the standard rules, then rebuilds the object
          // through fromList. The cast is unchecked, so a payload that is not a list fails with
          // ClassCastException.
          return Pair2.fromList((ArrayList<Object>) readValue(buffer));
        case (byte)130:
          return AppConfig.fromList((ArrayList<Object>) readValue(buffer));
        default:
          // Any other tag falls back to the standard codec's own types.
          return super.readValueOfType(type, buffer);
      }
    }
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      // Custom types are tested before anything is delegated, so they never reach the superclass's
      // writer.
      if (value instanceof Pair2) {
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so 129 goes out as 0x81,
        // which readValueOfType reads back as (byte)129.
        stream.write(129);
        // The recursive writeValue encodes the list and its elements by the same rules, so any
        // Pair2 or AppConfig nested inside is tagged in turn.
        writeValue(stream, ((Pair2) value).toList());
      } else if (value instanceof AppConfig) {
        stream.write(130);
        writeValue(stream, ((AppConfig) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Asynchronous reply for non-nullable API method returns. */
  public interface NonNullReply<T> {
    /** Processing completed successfully. */
    void onValue(@NonNull T result);
  }

  /** Asynchronous reply for nullable API method returns. */
  public interface ValueReply<T> {
    /** Processing completed successfully. */
    void onValue(@Nullable T result);
  }

  /** Asynchronous reply with error handling for API methods without a return value. */
  public interface VoidReply {
    /** Success case reply method. */
    void onSuccess();
    /** Error case reply method. */
    void onError(@NonNull Throwable error);
  }
  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface ExpansionApi {

    /**
     * Methods that return a value run while the channel handler runs, and their value, or the
     * exception they throw, goes straight back as the reply.
     */
    @NonNull
    Boolean canShowHelpButton();

    @NonNull
    Boolean isPlusProSubscription();

    /**
     * The returned AppConfig is encoded by ExpansionCodec under tag 130, and its required fields
     * must be non-null for equals and hashCode users.
     */
    @NonNull
    AppConfig getEnvParam();

    /**
     * Callback-style methods answer only when the implementation invokes the callback, and the
     * handler sends nothing until then. NonNullReply and ValueReply have only onValue; VoidReply
     * alone also carries onError.
     */
    void getPreviewLimits(@NonNull String featureId, @NonNull NonNullReply<Map<String, Long>> callback);

    @NonNull
    String sourceImage();

    /**
     * A void method still gets a reply, the list [null], once it returns without throwing.
     */
    void onBack();

    void openHelpPage();

    /**
     * filePath and fileInfo come from message slots 0 and 1, in that order.
     */
    void save(@NonNull String filePath, @NonNull Map<String, Object> fileInfo);

    void logEvent(@NonNull String eventName, @NonNull Map<String, Object> params);

    void logFirebaseEvent(@NonNull String eventName, @NonNull Map<String, Object> params);

    void logFirebaseNonFatal(@NonNull String eventName, @NonNull Map<String, Object> params);

    /**
     * Answered through ExportCountReply, which sends the Long at index 0 of the reply list.
     */
    void getExportCount(@NonNull String clientId, @NonNull String feature, @NonNull NonNullReply<Long> callback);

    /**
     * Answered through AddExportCountReply: onSuccess sends [null], and onError sends the
     * wrapError list.
     */
    void addExportCount(@NonNull String clientId, @NonNull String feature, @NonNull VoidReply callback);

    void getExportLimit(@NonNull String clientId, @NonNull String feature, @NonNull NonNullReply<Long> callback);

    void getExportLimits(@NonNull String clientId, @NonNull String feature, @NonNull NonNullReply<Map<String, Long>> callback);

    void customSaveImage(@NonNull String filePath, @NonNull VoidReply callback);

    void getCurrentPlan(@NonNull NonNullReply<String> callback);

    /**
     * A ValueReply, so the implementation may answer with a null id.
     */
    void getSubscriptionId(@NonNull Boolean isPlusPro, @NonNull ValueReply<String> callback);

    /**
     * message may be null. The outcome goes back through SetSubscribeReply's success or error
     * path.
     */
    void setSubscribe(@NonNull Boolean subscribed, @Nullable String message, @NonNull VoidReply callback);

    void isAlreadyTrial(@NonNull NonNullReply<Boolean> callback);

    /**
     * The five arguments are read from message slots 0 to 4 in the order of these parameters.
     */
    void logHttpRequest(@NonNull String respErr, @NonNull Long reqDelay, @NonNull Long reqSize, @NonNull Long respSize, @NonNull String respContentType);

    /**
     * The map itself may be null and is passed on as received.
     */
    void goIapWebPage(@Nullable Map<String, Object> params);

    void getSubscriptionLatestTransaction(@NonNull ValueReply<String> callback);

    /**
     * The Pair2 result, or null, is encoded by ExpansionCodec under tag 129.
     */
    void getProVersionTransaction(@NonNull ValueReply<Pair2> callback);

    void updateScreenShotStatus(@NonNull Boolean allow);

    /**
     * Both the input bytes and the result bytes may be null.
     */
    void openCropAndRotate(@Nullable byte[] inData, @NonNull ValueReply<byte[]> callback);

    /** The codec used by ExpansionApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Always the same singleton, so every channel encodes and decodes with identical tags.
      return ExpansionCodec.INSTANCE;
    }
    /** Sets up an instance of `ExpansionApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable ExpansionApi api) {
      // Uses an empty suffix, so channel names end with the method name.
      setUp(binaryMessenger, "", api);
    }
    /**
     * For each of the 26 methods, installs a handler on its channel, or sets the handler to null
     * when api is null. messageChannelSuffix must not be null, because isEmpty is called on it
     * first.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable ExpansionApi api) {
      // A non-empty suffix gains a leading dot: with suffix "main", the canShowHelpButton channel
      // name ends in "canShowHelpButton.main". Names therefore match only for callers that use the
      // same suffix.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each block scopes its own channel variable, so the 26 registrations do not interfere
        // with one another.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.canShowHelpButton" + messageChannelSuffix, getCodec());
        if (api != null) {
          // The incoming message is ignored because this method takes no arguments.
          channel.setMessageHandler((message, reply) -> {
            // A new list for each message, so repeated calls never share reply state.
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              Boolean output = api.canShowHelpButton();
              wrapped.add(0, output);
            } catch (Throwable exception) {
              // Any Throwable, Errors included, is turned into the three-element error list
              // instead of escaping the handler.
              wrapped = wrapError(exception);
            }
            // Sends exactly one reply per message, on the success path and on the error path
            // alike.
            reply.reply(wrapped);
          });
        } else {
          // With no api, the handler is set to null.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.isPlusProSubscription" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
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
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.getEnvParam" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              AppConfig output = api.getEnvParam();
              // The AppConfig result is encoded by the codec under tag 130.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.getPreviewLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            // Arguments arrive as one positional list: index 0 holds the feature id.
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            String featureIdArg = (String) args.get(0);
            // There is no try/catch here: the handler returns without replying, and
            // PreviewLimitsReply sends the answer whenever the implementation calls onValue. An
            // exception thrown by this call is not passed through wrapError.
            api.getPreviewLimits(featureIdArg, new PreviewLimitsReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.sourceImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.onBack" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              api.onBack();
              // null fills index 0, so a void call still answers with the one-element success
              // shape.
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.openHelpPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              api.openHelpPage();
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.save" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // The arguments are cast before the try block, so a wrongly typed argument throws
            // ClassCastException outside the error conversion below.
            String filePathArg = (String) args.get(0);
            Map<String, Object> fileInfoArg = (Map<String, Object>) args.get(1);
            try {
              api.save(filePathArg, fileInfoArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.logEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            String eventNameArg = (String) args.get(0);
            Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
            try {
              // An exception from the implementation becomes the error list, and the caller still
              // receives one reply.
              api.logEvent(eventNameArg, paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.logFirebaseEvent" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            String eventNameArg = (String) args.get(0);
            Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
            try {
              api.logFirebaseEvent(eventNameArg, paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.logFirebaseNonFatal" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            String eventNameArg = (String) args.get(0);
            Map<String, Object> paramsArg = (Map<String, Object>) args.get(1);
            try {
              api.logFirebaseNonFatal(eventNameArg, paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.getExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            // This list stays empty until the reply object inserts the result, and it is sent only
            // at that point.
            ArrayList<Object> wrapped = new ArrayList<Object>();
            String clientIdArg = (String) args.get(0);
            String featureArg = (String) args.get(1);
            // The reply object captures this message's list and reply, so answers to concurrent
            // calls stay apart.
            api.getExportCount(clientIdArg, featureArg, new ExportCountReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.addExportCount" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            String clientIdArg = (String) args.get(0);
            String featureArg = (String) args.get(1);
            // AddExportCountReply can report failure: its onError sends the wrapError list instead
            // of this one.
            api.addExportCount(clientIdArg, featureArg, new AddExportCountReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.getExportLimit" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            String clientIdArg = (String) args.get(0);
            String featureArg = (String) args.get(1);
            api.getExportLimit(clientIdArg, featureArg, new ExportLimitReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.getExportLimits" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            String clientIdArg = (String) args.get(0);
            String featureArg = (String) args.get(1);
            // The whole map result becomes the single element at index 0.
            api.getExportLimits(clientIdArg, featureArg, new ExportLimitsReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.customSaveImage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            String filePathArg = (String) args.get(0);
            // Only filePath is read, from slot 0. The outcome comes back through
            // CustomSaveImageReply's success or error path.
            api.customSaveImage(filePathArg, new CustomSaveImageReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.getCurrentPlan" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // No arguments are read. The message is ignored, and CurrentPlanReply sends the plan
            // string when it is ready.
            api.getCurrentPlan(new CurrentPlanReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.getSubscriptionId" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // Read from slot 0. The id that comes back through SubscriptionIdReply may be null.
            Boolean isPlusProArg = (Boolean) args.get(0);
            api.getSubscriptionId(isPlusProArg, new SubscriptionIdReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.setSubscribe" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            Boolean subscribedArg = (Boolean) args.get(0);
            // Slot 1 may hold null, which the cast passes through unchanged.
            String messageArg = (String) args.get(1);
            api.setSubscribe(subscribedArg, messageArg, new SetSubscribeReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.isAlreadyTrial" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // The message is ignored, and AlreadyTrialReply sends the Boolean when the
            // implementation calls onValue.
            api.isAlreadyTrial(new AlreadyTrialReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.logHttpRequest" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            String respErrArg = (String) args.get(0);
            // Slots 1 to 3 must already hold Long objects, or the casts throw ClassCastException
            // before the try block.
            Long reqDelayArg = (Long) args.get(1);
            Long reqSizeArg = (Long) args.get(2);
            Long respSizeArg = (Long) args.get(3);
            String respContentTypeArg = (String) args.get(4);
            try {
              api.logHttpRequest(respErrArg, reqDelayArg, reqSizeArg, respSizeArg, respContentTypeArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.goIapWebPage" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // A null in slot 0 reaches goIapWebPage as null.
            Map<String, Object> paramsArg = (Map<String, Object>) args.get(0);
            try {
              api.goIapWebPage(paramsArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.getSubscriptionLatestTransaction" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // The reply may carry a null string, because the callback is a ValueReply.
            api.getSubscriptionLatestTransaction(new LatestTransactionReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.getProVersionTransaction" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // The Pair2 result, or null, is inserted at index 0 by ProVersionTransactionReply and
            // encoded with tag 129.
            api.getProVersionTransaction(new ProVersionTransactionReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.updateScreenShotStatus" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // A Boolean read from slot 0 and passed on unchanged.
            Boolean allowArg = (Boolean) args.get(0);
            try {
              api.updateScreenShotStatus(allowArg);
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
                binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIExpansionEventCallbackApi.openCropAndRotate" + messageChannelSuffix, getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = (ArrayList<Object>) message;
            ArrayList<Object> wrapped = new ArrayList<Object>();
            // The raw bytes, possibly null, go to the implementation, and the result returns
            // through CropAndRotateReply.
            byte[] inDataArg = (byte[]) args.get(0);
            api.openCropAndRotate(inDataArg, new CropAndRotateReply(wrapped, reply));
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
  /**
   * Builds the three-element error shape [code, message, details]. A FlutterError supplies its own
   * fields. Any other Throwable gives its toString, its simple class name, and a text with its
   * cause and stack trace: new IllegalStateException("bad") yields
   * ["java.lang.IllegalStateException: bad", "IllegalStateException", "Cause: null, Stacktrace:
   * ..."].
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      // Any of the three may be null, for example after the no-argument constructor. Nulls are
      // added as they are, so the list still has three entries.
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // String concatenation prints a missing cause as "null". Log.getStackTraceString supplies
      // the formatted stack trace.
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Error class for passing custom error details to Flutter.
   */
  public static class FlutterError extends RuntimeException {

    /**
     * Leaves code, message and details null, so wrapError sends three nulls for it.
     */
    public FlutterError() {
    }

    /**
     * message goes to RuntimeException, so getMessage returns it. code and details are plain
     * public fields that wrapError reads directly.
     */
    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }

    /** The error code. */
    public String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public Object details;
  }
}
