/*
 * Defines the message types, binary codec and channel wrappers that carry feature-room data
 * between Java and Flutter. Each data class flattens itself to an ArrayList through toList and is
 * rebuilt by fromList from the same index order. FeatureRoomCodec writes a one-byte type tag
 * before each flattened list, so the receiving side knows which fromList to call. The three host
 * API classes send messages to Flutter on one named channel per method and report the outcome to
 * an ApiReply, while the three callback interfaces register Java handlers through setUp or
 * setUpWithSuffix. Both directions share one reply shape: a one-element list carries a result, and
 * a three-element list of code, message and details carries an error.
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

/**
 * Message types, codec and channel APIs of the feature room.
 */
public class PigeonFlutterFeatureRoom {

  /**
   * Error class for passing custom error details to Flutter via a thrown PlatformException.
   */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public final Object details;

    /**
     * The message is passed to RuntimeException, so getMessage returns it. wrapError and the reply
     * handlers read code, message and details back in that order.
     */
    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /** Converts a throwable into the three-element error list sent back to Flutter. */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    // Capacity 3 matches the fixed slots: code, message, details. Senders treat any reply list
    // longer than one element as an error and read exactly these three indices.
    ArrayList<Object> errorList = new ArrayList<>(3);
    // A FlutterError keeps its own code and details, so Flutter sees the values the Java side
    // chose.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // Any other throwable is mapped by position. Its toString goes in the code slot, its simple
      // class name in the message slot, and its cause plus the Android stack trace text in the
      // details slot. For example, an IllegalStateException with message "x" gives slot 0
      // "java.lang.IllegalStateException: x" and slot 1 "IllegalStateException".
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
        "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Marks builder setters whose return value may be ignored.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.METHOD})
  public @interface CanIgnoreReturnValue {}

  /** Entitlement data sent in messages. */
  public static final class Entitlement {
    /**
     * All five Entitlement fields are optional, so fromList accepts null at every index and no
     * builder or null check is involved.
     */
    @Nullable
    public String productId;

    public void setProductId(@Nullable String setterArg) {
      this.productId = setterArg;
    }

    @Nullable
    public Long startMs;

    public void setStartMs(@Nullable Long setterArg) {
      this.startMs = setterArg;
    }

    @Nullable
    public Long endMs;

    public void setEndMs(@Nullable Long setterArg) {
      this.endMs = setterArg;
    }

    @Nullable
    public Long graceDays;

    public void setGraceDays(@Nullable Long setterArg) {
      this.graceDays = setterArg;
    }

    @Nullable
    public Long renewDays;

    public void setRenewDays(@Nullable Long setterArg) {
      this.renewDays = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      // Compares exact runtime classes, so only another Entitlement can be equal.
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      Entitlement that = (Entitlement) o;
      // Objects.equals is used for every field because each may be null; two freshly constructed
      // Entitlement objects compare equal.
      return Objects.equals(productId, that.productId)
              && Objects.equals(startMs, that.startMs)
              && Objects.equals(endMs, that.endMs)
              && Objects.equals(graceDays, that.graceDays)
              && Objects.equals(renewDays, that.renewDays);
    }

    @Override
    public int hashCode() {
      // Hashes the same five fields that equals compares, so equal objects always get equal hash
      // codes.
      return Objects.hash(productId, startMs, endMs, graceDays, renewDays);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // This index order is the wire format: fromList reads productId at 0 through renewDays at 4,
      // so reordering or adding a field means changing both methods together.
      ArrayList<Object> toListResult = new ArrayList<>(5);
      toListResult.add(productId);
      toListResult.add(startMs);
      toListResult.add(endMs);
      toListResult.add(graceDays);
      toListResult.add(renewDays);
      return toListResult;
    }

    /**
     * Expects at least five elements. A shorter list throws IndexOutOfBoundsException, and an
     * element of another type throws ClassCastException at its cast.
     */
    public static @NonNull Entitlement fromList(@NonNull ArrayList<Object> list) {
      Entitlement pigeonResult = new Entitlement();
      Object productId = list.get(0);
      pigeonResult.setProductId((String) productId);
      Object startMs = list.get(1);
      pigeonResult.setStartMs((Long) startMs);
      Object endMs = list.get(2);
      pigeonResult.setEndMs((Long) endMs);
      Object graceDays = list.get(3);
      pigeonResult.setGraceDays((Long) graceDays);
      Object renewDays = list.get(4);
      pigeonResult.setRenewDays((Long) renewDays);
      return pigeonResult;
    }
  }

  /** Paid user state sent in messages. */
  public static final class PaidUserInfo {
    /**
     * Required field: setPaidUser rejects null, so any instance made through fromList or the
     * builder carries a value here.
     */
    @NonNull
    public Boolean isPaidUser;

    public void setPaidUser(@NonNull Boolean setterArg) {
      // The null check is what makes fromList and build fail with IllegalStateException when the
      // flag is missing.
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isPaidUser\" is null.");
      }
      this.isPaidUser = setterArg;
    }

    @Nullable
    public String tier;

    public void setTier(@Nullable String setterArg) {
      this.tier = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      PaidUserInfo that = (PaidUserInfo) o;
      // isPaidUser is compared with equals directly, which relies on it having been set; tier may
      // be null, so it goes through Objects.equals.
      return isPaidUser.equals(that.isPaidUser) && Objects.equals(tier, that.tier);
    }

    @Override
    public int hashCode() {
      return Objects.hash(isPaidUser, tier);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Index 0 holds isPaidUser and index 1 holds tier, the order fromList reads back.
      ArrayList<Object> toListResult = new ArrayList<>(2);
      toListResult.add(isPaidUser);
      toListResult.add(tier);
      return toListResult;
    }

    public static @NonNull PaidUserInfo fromList(@NonNull ArrayList<Object> list) {
      PaidUserInfo pigeonResult = new PaidUserInfo();
      Object isPaidUser = list.get(0);
      // A null at index 0 throws IllegalStateException from setPaidUser instead of producing an
      // object with the required flag unset.
      pigeonResult.setPaidUser((Boolean) isPaidUser);
      Object tier = list.get(1);
      pigeonResult.setTier((String) tier);
      return pigeonResult;
    }

    /** Builder for PaidUserInfo. */
    public static final class PaidUserInfoBuilder {
      /**
       * Kept nullable so the builder can be filled in any order; the non-null check happens only
       * when build passes the value to setPaidUser.
       */
      @Nullable
      public Boolean isPaidUser;
      @CanIgnoreReturnValue
      public @NonNull PaidUserInfoBuilder setPaidUser(@NonNull Boolean setterArg) {
        this.isPaidUser = setterArg;
        return this;
      }

      @Nullable
      public String tier;
      @CanIgnoreReturnValue
      public @NonNull PaidUserInfoBuilder setTier(@Nullable String setterArg) {
        this.tier = setterArg;
        return this;
      }

      /**
       * Calling build without setPaidUser throws IllegalStateException; tier may be left unset and
       * then stays null.
       */
      public @NonNull PaidUserInfo build() {
        PaidUserInfo pigeonReturn = new PaidUserInfo();
        pigeonReturn.setPaidUser(isPaidUser);
        pigeonReturn.setTier(tier);
        return pigeonReturn;
      }
    }
  }

  /**
   * Status result with a status code and an optional message.
   */
  public static final class StatusResult {
    /**
     * Required; setStatusCode rejects null, so both fromList and the builder fail when the code is
     * absent.
     */
    @NonNull
    public Long statusCode;

    public void setStatusCode(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"statusCode\" is null.");
      }
      this.statusCode = setterArg;
    }

    @Nullable
    public String message;

    public void setMessage(@Nullable String setterArg) {
      this.message = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      StatusResult that = (StatusResult) o;
      // Same rule as the other message classes: the required code is compared directly and the
      // optional message null-safely.
      return statusCode.equals(that.statusCode) && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
      return Objects.hash(statusCode, message);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Index 0 is statusCode and index 1 is message, matching fromList.
      ArrayList<Object> toListResult = new ArrayList<>(2);
      toListResult.add(statusCode);
      toListResult.add(message);
      return toListResult;
    }

    public static @NonNull StatusResult fromList(@NonNull ArrayList<Object> list) {
      StatusResult pigeonResult = new StatusResult();
      Object statusCode = list.get(0);
      // The element must be a Long; a null here throws IllegalStateException from the setter.
      pigeonResult.setStatusCode((Long) statusCode);
      Object message = list.get(1);
      pigeonResult.setMessage((String) message);
      return pigeonResult;
    }

    /** Builder for StatusResult. */
    public static final class StatusResultBuilder {
      /**
       * Unchecked until build, which hands the value to setStatusCode.
       */
      @Nullable
      public Long statusCode;
      @CanIgnoreReturnValue
      public @NonNull StatusResultBuilder setStatusCode(@NonNull Long setterArg) {
        this.statusCode = setterArg;
        return this;
      }

      @Nullable
      public String message;
      @CanIgnoreReturnValue
      public @NonNull StatusResultBuilder setMessage(@Nullable String setterArg) {
        this.message = setterArg;
        return this;
      }

      /**
       * Example: new StatusResultBuilder().setMessage("m").build() throws because statusCode is
       * still null; adding setStatusCode(0L) first makes it return a StatusResult with code 0 and
       * message "m".
       */
      public @NonNull StatusResult build() {
        StatusResult pigeonReturn = new StatusResult();
        pigeonReturn.setStatusCode(statusCode);
        pigeonReturn.setMessage(message);
        return pigeonReturn;
      }
    }
  }

  /**
   * Item within a PurchaseGroup.
   */
  public static final class PurchaseItem {
    /**
     * Every PurchaseItem field is optional, so any of the five list slots may hold null.
     */
    @Nullable
    public String label;

    public void setLabel(@Nullable String setterArg) {
      this.label = setterArg;
    }

    @Nullable
    public String subLabel;

    public void setSubLabel(@Nullable String setterArg) {
      this.subLabel = setterArg;
    }

    /**
     * The setters store the given list and maps themselves, so later changes to those collections
     * show through this item.
     */
    @Nullable
    public List<String> tags;

    public void setTags(@Nullable List<String> setterArg) {
      this.tags = setterArg;
    }

    @Nullable
    public Map<String, String> extras;

    public void setExtras(@Nullable Map<String, String> setterArg) {
      this.extras = setterArg;
    }

    @Nullable
    public Map<String, Object> metadata;

    public void setMetadata(@Nullable Map<String, Object> setterArg) {
      this.metadata = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      PurchaseItem that = (PurchaseItem) o;
      // Lists and maps compare by content through their own equals, so two items with equal tags,
      // extras and metadata are equal.
      return Objects.equals(label, that.label)
              && Objects.equals(subLabel, that.subLabel)
              && Objects.equals(tags, that.tags)
              && Objects.equals(extras, that.extras)
              && Objects.equals(metadata, that.metadata);
    }

    @Override
    public int hashCode() {
      return Objects.hash(label, subLabel, tags, extras, metadata);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Slot order label, subLabel, tags, extras, metadata is shared with fromList.
      ArrayList<Object> toListResult = new ArrayList<>(5);
      toListResult.add(label);
      toListResult.add(subLabel);
      toListResult.add(tags);
      toListResult.add(extras);
      toListResult.add(metadata);
      return toListResult;
    }

    /**
     * The casts to List and Map types are unchecked, so element types are not verified here; a
     * wrong element type only fails where that element is later used as its declared type.
     */
    public static @NonNull PurchaseItem fromList(@NonNull ArrayList<Object> list) {
      PurchaseItem pigeonResult = new PurchaseItem();
      Object label = list.get(0);
      pigeonResult.setLabel((String) label);
      Object subLabel = list.get(1);
      pigeonResult.setSubLabel((String) subLabel);
      Object tags = list.get(2);
      pigeonResult.setTags((List<String>) tags);
      Object extras = list.get(3);
      pigeonResult.setExtras((Map<String, String>) extras);
      Object metadata = list.get(4);
      pigeonResult.setMetadata((Map<String, Object>) metadata);
      return pigeonResult;
    }
  }

  /**
   * Named group of purchase items.
   */
  public static final class PurchaseGroup {
    @Nullable
    public String name;

    public void setName(@Nullable String setterArg) {
      this.name = setterArg;
    }

    /**
     * When a group is encoded, the codec writes each element of this list separately, so each
     * PurchaseItem carries its own tag and decodes back as a PurchaseItem.
     */
    @Nullable
    public List<PurchaseItem> items;

    public void setItems(@Nullable List<PurchaseItem> setterArg) {
      this.items = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      PurchaseGroup that = (PurchaseGroup) o;
      // Item lists compare element by element, using PurchaseItem.equals.
      return Objects.equals(name, that.name) && Objects.equals(items, that.items);
    }

    @Override
    public int hashCode() {
      return Objects.hash(name, items);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Index 0 is name and index 1 is the item list.
      ArrayList<Object> toListResult = new ArrayList<>(2);
      toListResult.add(name);
      toListResult.add(items);
      return toListResult;
    }

    public static @NonNull PurchaseGroup fromList(@NonNull ArrayList<Object> list) {
      PurchaseGroup pigeonResult = new PurchaseGroup();
      Object name = list.get(0);
      pigeonResult.setName((String) name);
      Object items = list.get(1);
      // The cast relies on the codec having already turned each tagged nested entry into a
      // PurchaseItem; the elements are not checked here.
      pigeonResult.setItems((List<PurchaseItem>) items);
      return pigeonResult;
    }
  }

  /** Subscription pricing data sent in messages. */
  public static final class SubscriptionPricing {
    /**
     * All seven SubscriptionPricing fields are required, and each setter throws
     * IllegalStateException on null. Unlike the other message classes, this one also has getters.
     */
    @NonNull
    public Long expiryMs;

    public @NonNull Long getExpiryMs() {
      return expiryMs;
    }

    public void setExpiryMs(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"expiryMs\" is null.");
      }
      this.expiryMs = setterArg;
    }

    @NonNull
    public String annualOriginalPrice;

    public @NonNull String getAnnualOriginalPrice() {
      return annualOriginalPrice;
    }

    public void setAnnualOriginalPrice(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"annualOriginalPrice\" is null.");
      }
      this.annualOriginalPrice = setterArg;
    }

    @NonNull
    public String annualDiscountedPrice;

    public @NonNull String getAnnualDiscountedPrice() {
      return annualDiscountedPrice;
    }

    public void setAnnualDiscountedPrice(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException(
            "Nonnull field \"annualDiscountedPrice\" is null.");
      }
      this.annualDiscountedPrice = setterArg;
    }

    @NonNull
    public String winBackAnnualSkuId;

    public @NonNull String getWinBackAnnualSkuId() {
      return winBackAnnualSkuId;
    }

    public void setWinBackAnnualSkuId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"winBackAnnualSkuId\" is null.");
      }
      this.winBackAnnualSkuId = setterArg;
    }

    @NonNull
    public String monthlyOriginalPrice;

    public @NonNull String getMonthlyOriginalPrice() {
      return monthlyOriginalPrice;
    }

    public void setMonthlyOriginalPrice(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"monthlyOriginalPrice\" is null.");
      }
      this.monthlyOriginalPrice = setterArg;
    }

    @NonNull
    public String monthlyDiscountedPrice;

    public @NonNull String getMonthlyDiscountedPrice() {
      return monthlyDiscountedPrice;
    }

    public void setMonthlyDiscountedPrice(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"monthlyDiscountedPrice\" is null.");
      }
      this.monthlyDiscountedPrice = setterArg;
    }

    @NonNull
    public String winBackMonthlySkuId;

    public @NonNull String getWinBackMonthlySkuId() {
      return winBackMonthlySkuId;
    }

    public void setWinBackMonthlySkuId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"winBackMonthlySkuId\" is null.");
      }
      this.winBackMonthlySkuId = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      SubscriptionPricing that = (SubscriptionPricing) o;
      // Every field is compared with equals directly, which assumes each was set through a setter,
      // fromList or the builder.
      return expiryMs.equals(that.expiryMs)
              && annualOriginalPrice.equals(that.annualOriginalPrice)
              && annualDiscountedPrice.equals(that.annualDiscountedPrice)
              && winBackAnnualSkuId.equals(that.winBackAnnualSkuId)
              && monthlyOriginalPrice.equals(that.monthlyOriginalPrice)
              && monthlyDiscountedPrice.equals(that.monthlyDiscountedPrice)
              && winBackMonthlySkuId.equals(that.winBackMonthlySkuId);
    }

    @Override
    public int hashCode() {
      // Hashes the same seven fields that equals compares.
      return Objects.hash(
          expiryMs,
          annualOriginalPrice,
          annualDiscountedPrice,
          winBackAnnualSkuId,
          monthlyOriginalPrice,
          monthlyDiscountedPrice,
          winBackMonthlySkuId);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Seven slots in this order: expiryMs, annualOriginalPrice, annualDiscountedPrice,
      // winBackAnnualSkuId, monthlyOriginalPrice, monthlyDiscountedPrice, winBackMonthlySkuId;
      // fromList reads them back at indices 0 to 6.
      ArrayList<Object> toListResult = new ArrayList<>(7);
      toListResult.add(expiryMs);
      toListResult.add(annualOriginalPrice);
      toListResult.add(annualDiscountedPrice);
      toListResult.add(winBackAnnualSkuId);
      toListResult.add(monthlyOriginalPrice);
      toListResult.add(monthlyDiscountedPrice);
      toListResult.add(winBackMonthlySkuId);
      return toListResult;
    }

    /**
     * A list with fewer than seven elements throws IndexOutOfBoundsException, and a null in any
     * slot throws IllegalStateException from the matching setter, so a partly filled object is
     * never returned.
     */
    public static @NonNull SubscriptionPricing fromList(@NonNull ArrayList<Object> list) {
      SubscriptionPricing pigeonResult = new SubscriptionPricing();
      Object expiryMs = list.get(0);
      pigeonResult.setExpiryMs((Long) expiryMs);
      Object annualOriginalPrice = list.get(1);
      pigeonResult.setAnnualOriginalPrice((String) annualOriginalPrice);
      Object annualDiscountedPrice = list.get(2);
      pigeonResult.setAnnualDiscountedPrice((String) annualDiscountedPrice);
      Object winBackAnnualSkuId = list.get(3);
      pigeonResult.setWinBackAnnualSkuId((String) winBackAnnualSkuId);
      Object monthlyOriginalPrice = list.get(4);
      pigeonResult.setMonthlyOriginalPrice((String) monthlyOriginalPrice);
      Object monthlyDiscountedPrice = list.get(5);
      pigeonResult.setMonthlyDiscountedPrice((String) monthlyDiscountedPrice);
      Object winBackMonthlySkuId = list.get(6);
      pigeonResult.setWinBackMonthlySkuId((String) winBackMonthlySkuId);
      return pigeonResult;
    }

    /** Builder for SubscriptionPricing. */
    public static final class SubscriptionPricingBuilder {
      /**
       * Builder fields accept null freely; the required-field checks run only in build.
       */
      @Nullable
      public Long expiryMs;

      @CanIgnoreReturnValue
      public @NonNull SubscriptionPricingBuilder setExpiryMs(@NonNull Long setterArg) {
        this.expiryMs = setterArg;
        return this;
      }

      @Nullable
      public String annualOriginalPrice;

      @CanIgnoreReturnValue
      public @NonNull SubscriptionPricingBuilder setAnnualOriginalPrice(
          @NonNull String setterArg) {
        this.annualOriginalPrice = setterArg;
        return this;
      }

      @Nullable
      public String annualDiscountedPrice;

      @CanIgnoreReturnValue
      public @NonNull SubscriptionPricingBuilder setAnnualDiscountedPrice(
          @NonNull String setterArg) {
        this.annualDiscountedPrice = setterArg;
        return this;
      }

      @Nullable
      public String winBackAnnualSkuId;

      @CanIgnoreReturnValue
      public @NonNull SubscriptionPricingBuilder setWinBackAnnualSkuId(
          @NonNull String setterArg) {
        this.winBackAnnualSkuId = setterArg;
        return this;
      }

      @Nullable
      public String monthlyOriginalPrice;

      @CanIgnoreReturnValue
      public @NonNull SubscriptionPricingBuilder setMonthlyOriginalPrice(
          @NonNull String setterArg) {
        this.monthlyOriginalPrice = setterArg;
        return this;
      }

      @Nullable
      public String monthlyDiscountedPrice;

      @CanIgnoreReturnValue
      public @NonNull SubscriptionPricingBuilder setMonthlyDiscountedPrice(
          @NonNull String setterArg) {
        this.monthlyDiscountedPrice = setterArg;
        return this;
      }

      @Nullable
      public String winBackMonthlySkuId;

      @CanIgnoreReturnValue
      public @NonNull SubscriptionPricingBuilder setWinBackMonthlySkuId(
          @NonNull String setterArg) {
        this.winBackMonthlySkuId = setterArg;
        return this;
      }

      /**
       * The setters run in field order, so when several values are missing the exception names the
       * first of them, expiryMs before any price or SKU id.
       */
      public @NonNull SubscriptionPricing build() {
        SubscriptionPricing pigeonReturn = new SubscriptionPricing();
        pigeonReturn.setExpiryMs(expiryMs);
        pigeonReturn.setAnnualOriginalPrice(annualOriginalPrice);
        pigeonReturn.setAnnualDiscountedPrice(annualDiscountedPrice);
        pigeonReturn.setWinBackAnnualSkuId(winBackAnnualSkuId);
        pigeonReturn.setMonthlyOriginalPrice(monthlyOriginalPrice);
        pigeonReturn.setMonthlyDiscountedPrice(monthlyDiscountedPrice);
        pigeonReturn.setWinBackMonthlySkuId(winBackMonthlySkuId);
        return pigeonReturn;
      }
    }
  }

  /** Trial offer data sent in messages. */
  public static final class TrialOffer {
    /**
     * All five TrialOffer fields are required; each setter throws IllegalStateException on null.
     */
    @NonNull
    public Long trialDays;

    public void setTrialDays(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"trialDays\" is null.");
      }
      this.trialDays = setterArg;
    }

    @NonNull
    public String yearlyPrice;

    public void setYearlyPrice(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"yearlyPrice\" is null.");
      }
      this.yearlyPrice = setterArg;
    }

    @NonNull
    public Long discountPercent;

    public void setDiscountPercent(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"discountPercent\" is null.");
      }
      this.discountPercent = setterArg;
    }

    @NonNull
    public Long creditsDuringTrial;

    public void setCreditsDuringTrial(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"creditsDuringTrial\" is null.");
      }
      this.creditsDuringTrial = setterArg;
    }

    @NonNull
    public String skuId;

    public void setSkuId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"skuId\" is null.");
      }
      this.skuId = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      TrialOffer that = (TrialOffer) o;
      // Each required field is compared with equals directly, assuming it was set.
      return trialDays.equals(that.trialDays)
              && yearlyPrice.equals(that.yearlyPrice)
              && discountPercent.equals(that.discountPercent)
              && creditsDuringTrial.equals(that.creditsDuringTrial)
              && skuId.equals(that.skuId);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
          trialDays, yearlyPrice, discountPercent, creditsDuringTrial, skuId);
    }

    @NonNull
    public ArrayList<Object> toList() {
      // The order is trialDays, yearlyPrice, discountPercent, creditsDuringTrial, skuId, which
      // fromList reads at indices 0 to 4.
      ArrayList<Object> toListResult = new ArrayList<>(5);
      toListResult.add(trialDays);
      toListResult.add(yearlyPrice);
      toListResult.add(discountPercent);
      toListResult.add(creditsDuringTrial);
      toListResult.add(skuId);
      return toListResult;
    }

    /**
     * Three slots must be Long and two String. For example, [7L, "p", 20L, 0L, "s"] rebuilds with
     * trialDays 7, yearlyPrice "p", discountPercent 20, creditsDuringTrial 0 and skuId "s".
     */
    public static @NonNull TrialOffer fromList(@NonNull ArrayList<Object> list) {
      TrialOffer pigeonResult = new TrialOffer();
      Object trialDays = list.get(0);
      pigeonResult.setTrialDays((Long) trialDays);
      Object yearlyPrice = list.get(1);
      pigeonResult.setYearlyPrice((String) yearlyPrice);
      Object discountPercent = list.get(2);
      pigeonResult.setDiscountPercent((Long) discountPercent);
      Object creditsDuringTrial = list.get(3);
      pigeonResult.setCreditsDuringTrial((Long) creditsDuringTrial);
      Object skuId = list.get(4);
      pigeonResult.setSkuId((String) skuId);
      return pigeonResult;
    }

    /** Builder for TrialOffer. */
    public static final class TrialOfferBuilder {
      @Nullable
      public Long trialDays;

      @CanIgnoreReturnValue
      public @NonNull TrialOfferBuilder setTrialDays(@NonNull Long setterArg) {
        this.trialDays = setterArg;
        return this;
      }

      @Nullable
      public String yearlyPrice;

      @CanIgnoreReturnValue
      public @NonNull TrialOfferBuilder setYearlyPrice(@NonNull String setterArg) {
        this.yearlyPrice = setterArg;
        return this;
      }

      @Nullable
      public Long discountPercent;

      @CanIgnoreReturnValue
      public @NonNull TrialOfferBuilder setDiscountPercent(@NonNull Long setterArg) {
        this.discountPercent = setterArg;
        return this;
      }

      @Nullable
      public Long creditsDuringTrial;

      @CanIgnoreReturnValue
      public @NonNull TrialOfferBuilder setCreditsDuringTrial(@NonNull Long setterArg) {
        this.creditsDuringTrial = setterArg;
        return this;
      }

      @Nullable
      public String skuId;

      @CanIgnoreReturnValue
      public @NonNull TrialOfferBuilder setSkuId(@NonNull String setterArg) {
        this.skuId = setterArg;
        return this;
      }

      /**
       * Throws IllegalStateException for the first required field that is still null, checking
       * trialDays first.
       */
      public @NonNull TrialOffer build() {
        TrialOffer pigeonReturn = new TrialOffer();
        pigeonReturn.setTrialDays(trialDays);
        pigeonReturn.setYearlyPrice(yearlyPrice);
        pigeonReturn.setDiscountPercent(discountPercent);
        pigeonReturn.setCreditsDuringTrial(creditsDuringTrial);
        pigeonReturn.setSkuId(skuId);
        return pigeonReturn;
      }
    }
  }

  /**
   * Extends the standard codec with one tag byte per message class; values of any other type keep
   * the standard encoding.
   */
  public static class FeatureRoomCodec extends StandardMessageCodec {
    /**
     * Shared by every getCodec in this class, so all channels here encode and decode the same way.
     */
    public static final FeatureRoomCodec INSTANCE = new FeatureRoomCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // Each tag selects one class's fromList, which reads the nested list that follows the tag.
      // These tags must match the ones writeValue writes: a PaidUserInfo written as tag 129
      // followed by its two-element list comes back through PaidUserInfo.fromList.
      switch (type) {
        case (byte) 129:
          return PaidUserInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 130:
          return Entitlement.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          return StatusResult.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 132:
          return PurchaseItem.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 133:
          return PurchaseGroup.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 134:
          return SubscriptionPricing.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 135:
          return TrialOffer.fromList((ArrayList<Object>) readValue(buffer));
        default:
          // Tags not listed here, including those of plain lists, strings and numbers, are handled
          // by the standard codec.
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      // Checks the classes in turn and writes the tag byte before the flattened list. The list is
      // written through this same method, so nested message objects, such as PurchaseItem entries
      // inside a PurchaseGroup list, get their own tags.
      if (value instanceof PaidUserInfo) {
        stream.write(129);
        writeValue(stream, ((PaidUserInfo) value).toList());
      } else if (value instanceof Entitlement) {
        stream.write(130);
        writeValue(stream, ((Entitlement) value).toList());
      } else if (value instanceof StatusResult) {
        stream.write(131);
        writeValue(stream, ((StatusResult) value).toList());
      } else if (value instanceof PurchaseItem) {
        stream.write(132);
        writeValue(stream, ((PurchaseItem) value).toList());
      } else if (value instanceof PurchaseGroup) {
        stream.write(133);
        writeValue(stream, ((PurchaseGroup) value).toList());
      } else if (value instanceof SubscriptionPricing) {
        stream.write(134);
        writeValue(stream, ((SubscriptionPricing) value).toList());
      } else if (value instanceof TrialOffer) {
        stream.write(135);
        writeValue(stream, ((TrialOffer) value).toList());
      } else {
        // Everything else, including the ArrayList that toList produces, goes to the standard
        // encoding.
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Callback for a call to Flutter that returns no value.
   */
  public interface ApiReply {
    /**
     * Called when the call to Flutter completed.
     */
    void onSuccess();

    /**
     * Called when the call to Flutter failed.
     *
     * @param error A {@code Throwable} with information about what failed.
     */
    void onError(@NonNull Throwable error);
  }

  /**
   * Callback that receives a value of type T.
   */
  public interface ValueCallback2<T> {
    /**
     * Receives the result to be communicated back to Flutter.
     *
     * @param result The response to be communicated back to Flutter.
     */
    void onResult(@NonNull T result);
  }

  /**
   * Sends one message to Flutter per call, on a channel whose name is a fixed string plus the
   * optional suffix.
   */
  public static class OpeningTutorialIapHostApi {
    public final @NonNull BinaryMessenger binaryMessenger;

    public OpeningTutorialIapHostApi(@NonNull BinaryMessenger argBinaryMessenger){
      this(argBinaryMessenger, "");
    }

    /**
     * A non-empty suffix is joined with a dot, so suffix "a" turns a name ending in
     * onPurchaseResult into one ending in onPurchaseResult.a; an empty suffix leaves the name
     * unchanged.
     */
    public OpeningTutorialIapHostApi(@NonNull BinaryMessenger argBinaryMessenger, @NonNull String messageChannelSuffix){
      this.binaryMessenger = argBinaryMessenger;
      this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
    }
    public final String messageChannelSuffix;
    public static @NonNull MessageCodec<Object> getCodec() {
      return FeatureRoomCodec.INSTANCE;
    }

    public void sendPurchaseResult(@NonNull Boolean titleArg, @NonNull ApiReply callback) {
      // A new channel object is created on each call; only the name and the codec tie it to the
      // listener on the Flutter side.
      final String channelName = "dev.flutter.pigeon.pf_flutter_common.OpeningTutorialIapHostApi.onPurchaseResult" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // The Boolean is sent as a one-element list, the argument shape the receiving side reads
      // from index 0.
      channel.send(
          new ArrayList<Object>(Collections.singletonList(titleArg)),
          channelReply -> {
            // A reply that is not a list, for example null, becomes the channel-error FlutterError
            // from createConnectionError.
            if (channelReply instanceof List) {
              List<Object> listReply = (List<Object>) channelReply;
              // More than one element means Flutter returned the three-element error form, so
              // code, message and details are read from indices 0 to 2. A one-element or empty
              // list counts as success.
              if (listReply.size() > 1) {
                callback.onError(
                    new FlutterError(
                        (String) listReply.get(0),
                        (String) listReply.get(1),
                        listReply.get(2)));
              } else {
                callback.onSuccess();
              }
            } else {
              callback.onError(createConnectionError(channelName));
            }
          });
    }
  }

  /**
   * Same send-and-reply flow as OpeningTutorialIapHostApi but on its own channel name, so a
   * listener for one never receives the other's messages.
   */
  public static class SubscriberExpireHostApi {
    public final @NonNull BinaryMessenger binaryMessenger;

    public SubscriberExpireHostApi(@NonNull BinaryMessenger argBinaryMessenger){
      this(argBinaryMessenger, "");
    }

    public SubscriberExpireHostApi(@NonNull BinaryMessenger argBinaryMessenger, @NonNull String messageChannelSuffix){
      this.binaryMessenger = argBinaryMessenger;
      this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
    }
    public final String messageChannelSuffix;
    public static @NonNull MessageCodec<Object> getCodec() {
      return FeatureRoomCodec.INSTANCE;
    }

    public void sendPurchaseResult(@NonNull Boolean titleArg, @NonNull ApiReply callback) {
      final String channelName = "dev.flutter.pigeon.pf_flutter_common.SubscriberExpireHostApi.onPurchaseResult" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // The argument travels as a one-element list, and the reply is sorted into success, Flutter
      // error or connection error exactly as in the other senders.
      channel.send(
          new ArrayList<Object>(Collections.singletonList(titleArg)),
          channelReply -> {
            if (channelReply instanceof List) {
              List<Object> listReply = (List<Object>) channelReply;
              // Error replies are told apart from success by list size alone.
              if (listReply.size() > 1) {
                callback.onError(
                    new FlutterError(
                        (String) listReply.get(0),
                        (String) listReply.get(1),
                        listReply.get(2)));
              } else {
                callback.onSuccess();
              }
            } else {
              callback.onError(createConnectionError(channelName));
            }
          });
    }
  }

  /** Flutter messages that can be called from Java. */
  public static class FlutterFeatureRoomApi {
    public final @NonNull BinaryMessenger binaryMessenger;

    public FlutterFeatureRoomApi(@NonNull BinaryMessenger argBinaryMessenger){
      this(argBinaryMessenger, "");
    }

    /**
     * The suffix is normalized once here and appended to each of the three channel names below.
     */
    public FlutterFeatureRoomApi(@NonNull BinaryMessenger argBinaryMessenger, @NonNull String messageChannelSuffix){
      this.binaryMessenger = argBinaryMessenger;
      this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
    }
    public final String messageChannelSuffix;
    public static @NonNull MessageCodec<Object> getCodec() {
      return FeatureRoomCodec.INSTANCE;
    }

    /** Call to update Flutter account state. */
    public void updateAccountState(@NonNull ApiReply callback) {
      final String channelName = "dev.flutter.pigeon.pf_flutter_common.FlutterFeatureRoomApi.updateAccountState" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // Sends null instead of an argument list because this message carries no data; the reply is
      // still checked the same way.
      channel.send(
          null,
          channelReply -> {
            if (channelReply instanceof List) {
              List<Object> listReply = (List<Object>) channelReply;
              if (listReply.size() > 1) {
                callback.onError(
                    new FlutterError(
                        (String) listReply.get(0),
                        (String) listReply.get(1),
                        listReply.get(2)));
              } else {
                callback.onSuccess();
              }
            } else {
              callback.onError(createConnectionError(channelName));
            }
          });
    }
    /** Call to update Flutter paid user state. */
    public void updatePurchaseState(@NonNull PaidUserInfo isPaidUserArg, @NonNull ApiReply callback) {
      final String channelName = "dev.flutter.pigeon.pf_flutter_common.FlutterFeatureRoomApi.updatePurchaseState" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // The PaidUserInfo is encoded under its own codec tag, so Flutter receives a typed object
      // rather than a bare list.
      channel.send(
          new ArrayList<Object>(Collections.singletonList(isPaidUserArg)),
          channelReply -> {
            if (channelReply instanceof List) {
              List<Object> listReply = (List<Object>) channelReply;
              if (listReply.size() > 1) {
                callback.onError(
                    new FlutterError(
                        (String) listReply.get(0),
                        (String) listReply.get(1),
                        listReply.get(2)));
              } else {
                callback.onSuccess();
              }
            } else {
              callback.onError(createConnectionError(channelName));
            }
          });
    }

    /**
     * Sends the StatusResult as the only element of the argument list; success and errors reach
     * the callback as in the two methods above.
     */
    public void updateCreditState(@NonNull StatusResult msgArg, @NonNull ApiReply callback) {
      final String channelName = "dev.flutter.pigeon.pf_flutter_common.FlutterFeatureRoomApi.updateCreditState" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      channel.send(
          new ArrayList<Object>(Collections.singletonList(msgArg)),
          channelReply -> {
            if (channelReply instanceof List) {
              List<Object> listReply = (List<Object>) channelReply;
              if (listReply.size() > 1) {
                callback.onError(
                    new FlutterError(
                        (String) listReply.get(0),
                        (String) listReply.get(1),
                        listReply.get(2)));
              } else {
                callback.onSuccess();
              }
            } else {
              callback.onError(createConnectionError(channelName));
            }
          });
    }
  }

  /** Handler of messages from Flutter. */
  public interface OpeningTutorialIapCallbackApi {

    /** Get trial offer parameters for displaying. */
    @NonNull TrialOffer getParams();
    /** CTA button tapped with the given status. */
    void onCtaTapped(@NonNull String status);
    /**
     * These five methods take no arguments; the handler for each replies with a one-element list
     * holding null once the method returns.
     */
    void onShowAllPlansTapped();
    void onRestorePurchaseTapped();
    void onBackTapped();
    void onTermsOfUseTapped();
    void onPrivacyPolicyTapped();

    /** The codec used by OpeningTutorialIapCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Returns the shared codec, so the TrialOffer returned by getParams is written with its tag.
      return FeatureRoomCodec.INSTANCE;
    }
    /**
     * Sets up an instance of `OpeningTutorialIapCallbackApi` to handle messages through the `binaryMessenger`.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable OpeningTutorialIapCallbackApi api) {
      // An empty suffix means the plain channel names are used.
      setUpWithSuffix(binaryMessenger, "", api);
    }
    static void setUpWithSuffix(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix,
      @Nullable OpeningTutorialIapCallbackApi api) {
      // The parameter is rebuilt with its leading dot before any channel is named, so every
      // registration below uses the same suffix form.
      messageChannelSuffix =
          messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.OpeningTutorialIapCallbackApi.getParams" + messageChannelSuffix,
                getCodec());
        // A null api clears the handler on each channel, which is how these handlers are removed;
        // a non-null api replaces any earlier handler on the same names.
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                // The incoming message is ignored. The TrialOffer goes into slot 0, or the whole
                // list is replaced by the three-element error form if getParams throws.
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  TrialOffer output = api.getParams();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                // Exactly one reply is sent per message, either the success list or the error
                // list.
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
                "dev.flutter.pigeon.pf_flutter_common.OpeningTutorialIapCallbackApi.onCtaTapped" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // The status string is taken from index 0 of the argument list before the try
                // block, so only exceptions from onCtaTapped itself are wrapped into an error
                // reply.
                ArrayList<Object> args = (ArrayList<Object>) message;
                ArrayList<Object> wrapped = new ArrayList<>();
                String statusArg = (String) args.get(0);
                try {
                  api.onCtaTapped(statusArg);
                  // A null in slot 0 is the success reply for methods that return nothing.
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.OpeningTutorialIapCallbackApi.onShowAllPlansTapped" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                // Same no-argument pattern as the remaining handlers: call the method, reply
                // [null] on return, or reply with wrapError's list if it throws.
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  api.onShowAllPlansTapped();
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.OpeningTutorialIapCallbackApi.onRestorePurchaseTapped" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  api.onRestorePurchaseTapped();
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.OpeningTutorialIapCallbackApi.onBackTapped" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  api.onBackTapped();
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.OpeningTutorialIapCallbackApi.onTermsOfUseTapped" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  api.onTermsOfUseTapped();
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.OpeningTutorialIapCallbackApi.onPrivacyPolicyTapped" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  api.onPrivacyPolicyTapped();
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

  /** Handler of messages from Flutter. */
  public interface SubscriberExpireCallbackApi {

    /**
     * The SubscriptionPricing from getParams is sent in slot 0 of the reply and encoded under its
     * codec tag.
     */
    @NonNull SubscriptionPricing getParams();
    void onContinueTapped(@NonNull String status);
    void onBackTapped();
    void onTermsOfUseTapped();
    void onPrivacyPolicyTapped();

    /** The codec used by SubscriberExpireCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return FeatureRoomCodec.INSTANCE;
    }
    /**
     * Sets up an instance of `SubscriberExpireCallbackApi` to handle messages through the `binaryMessenger`.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable SubscriberExpireCallbackApi api) {
      setUpWithSuffix(binaryMessenger, "", api);
    }
    static void setUpWithSuffix(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix,
      @Nullable SubscriberExpireCallbackApi api) {
      // Normalized to the dot-prefixed form once, then appended to all five channel names.
      messageChannelSuffix =
          messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.SubscriberExpireCallbackApi.getParams" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  // Any Throwable from getParams, not only a FlutterError, is converted by
                  // wrapError, so the reply is always a list.
                  SubscriptionPricing output = api.getParams();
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.SubscriberExpireCallbackApi.onContinueTapped" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> args = (ArrayList<Object>) message;
                ArrayList<Object> wrapped = new ArrayList<>();
                // The status is read from index 0 before the try block, as in onCtaTapped.
                String statusArg = (String) args.get(0);
                try {
                  api.onContinueTapped(statusArg);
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.SubscriberExpireCallbackApi.onBackTapped" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                // Ignores the incoming message and replies [null] after onBackTapped returns, or
                // the error list if it throws.
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  api.onBackTapped();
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.SubscriberExpireCallbackApi.onTermsOfUseTapped" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                // Same pattern for onTermsOfUseTapped: [null] on return, wrapError's list on a
                // throw.
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  api.onTermsOfUseTapped();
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.SubscriberExpireCallbackApi.onPrivacyPolicyTapped" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                // The last handler follows the same shape; any of them can be cleared by calling
                // setUp again with a null api.
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  api.onPrivacyPolicyTapped();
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

  /** Handler of feature room messages from Flutter. */
  public interface FlutterFeatureRoomCallbackApi {

    /**
     * dismissRenewBanner and showRenewIapPage reply as soon as they return; canShowRenewBanner
     * replies later, when its callback is invoked.
     */
    void dismissRenewBanner();
    void showRenewIapPage(@NonNull String arg);
    /** Answers asynchronously through the given callback. */
    void canShowRenewBanner(@NonNull ValueCallback2<Boolean> result);

    /** The codec used by FlutterFeatureRoomCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      return FeatureRoomCodec.INSTANCE;
    }
    /**
     * Sets up an instance of `FlutterFeatureRoomCallbackApi` to handle messages through the `binaryMessenger`.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable FlutterFeatureRoomCallbackApi api) {
      // An empty suffix keeps the plain channel names.
      setUpWithSuffix(binaryMessenger, "", api);
    }
    static void setUpWithSuffix(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix,
      @Nullable FlutterFeatureRoomCallbackApi api) {
      messageChannelSuffix =
          messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.FlutterFeatureRoomCallbackApi.canShowRenewBanner" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                // No reply is sent here: BooleanResultAdapter puts the Boolean at index 0 of
                // wrapped and replies when the api calls onResult. There is no try block, so an
                // exception thrown by canShowRenewBanner does not become an error list, and if
                // onResult is never called no reply is sent.
                api.canShowRenewBanner(new BooleanResultAdapter(wrapped, reply));
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.FlutterFeatureRoomCallbackApi.showRenewIapPage" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> args = (ArrayList<Object>) message;
                ArrayList<Object> wrapped = new ArrayList<>();
                // The argument string comes from index 0 of the message list, before the try
                // block.
                String arg = (String) args.get(0);
                try {
                  api.showRenewIapPage(arg);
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
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.FlutterFeatureRoomCallbackApi.dismissRenewBanner" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (__, reply) -> {
                // Replies [null] after dismissRenewBanner returns, or the three-element error list
                // if it throws.
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  api.dismissRenewBanner();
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

  @NonNull
  public static FlutterError createConnectionError(@NonNull String channelName) {
    // Used by every sender when a reply is not a list. The code is always "channel-error", and the
    // message names the full channel, suffix included.
    return new FlutterError(
        "channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }
}
