/*
 * Connects a Flutter in-app purchase store screen to host code. Messages arrive on named
 * BasicMessageChannels. IapStoreCodec decodes them into the record classes, and the handlers
 * dispatch them to an IapStoreCallbackApi implementation. Records travel as a tag byte followed by
 * a positional list built by toList and read back by fromList, and IapStoreTemplate travels as its
 * index. Handlers exist only after setUp runs with a non-null api. Void calls reply as soon as the
 * api method returns, while getStoreData, purchase and restore reply later through ResultCallback
 * objects. Replies built here are lists: a one-element list holding the result, or the
 * three-element list from wrapError.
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

import org.json.JSONException;

/**
 * The nested types form one protocol unit: the codec knows each record type here by its tag, and
 * every channel the API registers uses that codec.
 */
@SuppressWarnings({"CodeBlock2Expr", "CanBeFinal", "RedundantSuppression", "unused", "UseInputStreamsWithExplicitEncodings", "UnknownNullness"})
public class PigeonIapStore {

  // Store layout choice carried inside StoreInfo; on the wire it is sent as its index under tag
  // 129, not as its name.
  public enum IapStoreTemplate {
    FREE(0),
    PLUS(1),
    PRO(2),
    PREMIUM(3);

    /**
     * Wire value written by IapStoreCodec.writeValue. Decoding looks the constant up as
     * values()[index], so each index has to equal the constant's declaration position, as 0 to 3
     * do here.
     */
    final int index;

    private IapStoreTemplate(int index) {
      this.index = index;
    }

    /**
     * Builds a new array on each call, in the same order as values(), so a caller may modify the
     * result without touching any other caller's copy.
     */
    public static IapStoreTemplate[] templates() {
      return new IapStoreTemplate[]{
        FREE, PLUS, PRO, PREMIUM
      };
    }
  }

  /** Represents data sent in messages. */
  public static final class PurchaseInfo {
    /**
     * First wire slot of PurchaseInfo. setId refuses null, so a record produced by build() or
     * fromList always has an id.
     */
    public @NonNull String id;

    /**
     * The null check here is what makes Builder.build and fromList reject a missing id, with an
     * IllegalStateException that names the field.
     */
    public void setId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"id\" is null.");
      }
      this.id = setterArg;
    }

    public @NonNull Boolean canTrial;

    public void setCanTrial(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"canTrial\" is null.");
      }
      this.canTrial = setterArg;
    }

    public @NonNull String planType;

    public void setPlanType(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"planType\" is null.");
      }
      this.planType = setterArg;
    }

    /**
     * Compares all three fields by value, over the same fields hashCode hashes, so two records
     * decoded from equal messages are equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      PurchaseInfo that = (PurchaseInfo) o;
      return id.equals(that.id)
          && canTrial.equals(that.canTrial)
          && planType.equals(that.planType);
    }

    @Override
    public int hashCode() {
      return Objects.hash(id, canTrial, planType);
    }

    /**
     * Collects values in nullable fields through setters that check nothing. A chain that never
     * calls setPlanType succeeds until build(), which is the only point where missing values fail.
     */
    public static final class Builder {

      public @Nullable String id;

      @CanIgnoreReturnValue
      public @NonNull Builder setId(@NonNull String setterArg) {
        this.id = setterArg;
        return this;
      }

      public @Nullable Boolean canTrial;

      @CanIgnoreReturnValue
      public @NonNull Builder setCanTrial(@NonNull Boolean setterArg) {
        this.canTrial = setterArg;
        return this;
      }

      public @Nullable String planType;

      @CanIgnoreReturnValue
      public @NonNull Builder setPlanType(@NonNull String setterArg) {
        this.planType = setterArg;
        return this;
      }

      /**
       * Passes each value through the checked setters in the order id, canTrial, planType, so the
       * first null among them raises IllegalStateException naming that field and no record is
       * returned.
       */
      public @NonNull PurchaseInfo build() {
        PurchaseInfo pigeonReturn = new PurchaseInfo();
        pigeonReturn.setId(id);
        pigeonReturn.setCanTrial(canTrial);
        pigeonReturn.setPlanType(planType);
        return pigeonReturn;
      }
    }

    /**
     * Lays the fields out as [id, canTrial, planType]. fromList reads the same indices, so
     * reordering one method without the other swaps fields on the wire.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(3);
      toListResult.add(id);
      toListResult.add(canTrial);
      toListResult.add(planType);
      return toListResult;
    }

    /**
     * Inverse of toList: index 0 goes to id, 1 to canTrial and 2 to planType. A list shorter than
     * three throws IndexOutOfBoundsException, an element of the wrong type throws
     * ClassCastException, and a null element throws IllegalStateException from its setter.
     */
    public static @NonNull PurchaseInfo fromList(@NonNull ArrayList<Object> list) {
      PurchaseInfo pigeonResult = new PurchaseInfo();
      Object id = list.get(0);
      pigeonResult.setId((String) id);
      Object canTrial = list.get(1);
      pigeonResult.setCanTrial((Boolean) canTrial);
      Object planType = list.get(2);
      pigeonResult.setPlanType((String) planType);
      return pigeonResult;
    }
  }

  /** Represents data sent in messages. */
  public static final class ProductInfo {
    public @NonNull String pid;

    public void setPid(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"pid\" is null.");
      }
      this.pid = setterArg;
    }

    /**
     * Count fields are boxed Long, so fromList needs Long elements in slots 1 to 3; an Integer
     * element there fails the cast.
     */
    public @NonNull Long months;

    public void setMonths(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"months\" is null.");
      }
      this.months = setterArg;
    }

    public @NonNull Long weeks;

    public void setWeeks(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"weeks\" is null.");
      }
      this.weeks = setterArg;
    }

    public @NonNull Long trialDays;

    public void setTrialDays(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"trialDays\" is null.");
      }
      this.trialDays = setterArg;
    }

    public @NonNull String price;

    public void setPrice(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"price\" is null.");
      }
      this.price = setterArg;
    }

    /**
     * Numeric price kept beside the text price. equals compares it with Double.equals, so 0.0 and
     * -0.0 count as different while NaN equals NaN.
     */
    public @NonNull Double rawPrice;

    public void setRawPrice(@NonNull Double setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"rawPrice\" is null.");
      }
      this.rawPrice = setterArg;
    }

    public @NonNull String currencyCode;

    public void setCurrencyCode(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"currencyCode\" is null.");
      }
      this.currencyCode = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      ProductInfo that = (ProductInfo) o;
      // Every one of the seven fields has to match. A product that differs only in currencyCode is
      // a different value.
      return pid.equals(that.pid)
          && months.equals(that.months)
          && weeks.equals(that.weeks)
          && trialDays.equals(that.trialDays)
          && price.equals(that.price)
          && rawPrice.equals(that.rawPrice)
          && currencyCode.equals(that.currencyCode);
    }

    @Override
    public int hashCode() {
      return Objects.hash(pid, months, weeks, trialDays, price, rawPrice, currencyCode);
    }

    /**
     * Same pattern as the other builders: unchecked nullable fields, with validation deferred to
     * build().
     */
    public static final class Builder {

      public @Nullable String pid;

      @CanIgnoreReturnValue
      public @NonNull Builder setPid(@NonNull String setterArg) {
        this.pid = setterArg;
        return this;
      }

      public @Nullable Long months;

      @CanIgnoreReturnValue
      public @NonNull Builder setMonths(@NonNull Long setterArg) {
        this.months = setterArg;
        return this;
      }

      public @Nullable Long weeks;

      @CanIgnoreReturnValue
      public @NonNull Builder setWeeks(@NonNull Long setterArg) {
        this.weeks = setterArg;
        return this;
      }

      public @Nullable Long trialDays;

      @CanIgnoreReturnValue
      public @NonNull Builder setTrialDays(@NonNull Long setterArg) {
        this.trialDays = setterArg;
        return this;
      }

      public @Nullable String price;

      @CanIgnoreReturnValue
      public @NonNull Builder setPrice(@NonNull String setterArg) {
        this.price = setterArg;
        return this;
      }

      public @Nullable Double rawPrice;

      @CanIgnoreReturnValue
      public @NonNull Builder setRawPrice(@NonNull Double setterArg) {
        this.rawPrice = setterArg;
        return this;
      }

      public @Nullable String currencyCode;

      @CanIgnoreReturnValue
      public @NonNull Builder setCurrencyCode(@NonNull String setterArg) {
        this.currencyCode = setterArg;
        return this;
      }

      /**
       * Each checked setter runs in wire order, so with only pid set the first failure reported is
       * for months.
       */
      public @NonNull ProductInfo build() {
        ProductInfo pigeonReturn = new ProductInfo();
        pigeonReturn.setPid(pid);
        pigeonReturn.setMonths(months);
        pigeonReturn.setWeeks(weeks);
        pigeonReturn.setTrialDays(trialDays);
        pigeonReturn.setPrice(price);
        pigeonReturn.setRawPrice(rawPrice);
        pigeonReturn.setCurrencyCode(currencyCode);
        return pigeonReturn;
      }
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Wire order is [pid, months, weeks, trialDays, price, rawPrice, currencyCode] at indices 0
      // to 6. fromList depends on exactly these positions.
      ArrayList<Object> toListResult = new ArrayList<Object>(7);
      toListResult.add(pid);
      toListResult.add(months);
      toListResult.add(weeks);
      toListResult.add(trialDays);
      toListResult.add(price);
      toListResult.add(rawPrice);
      toListResult.add(currencyCode);
      return toListResult;
    }

    /**
     * Reads slots 0 to 6 in the order toList wrote them. A list of six elements fails at
     * list.get(6) with IndexOutOfBoundsException after the first six setters have already run.
     */
    public static @NonNull ProductInfo fromList(@NonNull ArrayList<Object> list) {
      ProductInfo pigeonResult = new ProductInfo();
      Object pid = list.get(0);
      pigeonResult.setPid((String) pid);
      Object months = list.get(1);
      pigeonResult.setMonths((Long) months);
      Object weeks = list.get(2);
      pigeonResult.setWeeks((Long) weeks);
      Object trialDays = list.get(3);
      pigeonResult.setTrialDays((Long) trialDays);
      Object price = list.get(4);
      pigeonResult.setPrice((String) price);
      Object rawPrice = list.get(5);
      pigeonResult.setRawPrice((Double) rawPrice);
      Object currencyCode = list.get(6);
      pigeonResult.setCurrencyCode((String) currencyCode);
      return pigeonResult;
    }

    /**
     * Plain accessors that return the public fields directly, with no copy or formatting.
     */
    public @NonNull String getPrice() {
      return price;
    }

    public @NonNull String getPid() {
      return pid;
    }
  }

  /** Represents data sent in messages. */
  public static final class IapStateInfo {
    public @NonNull String packageName;

    public void setPackageName(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"packageName\" is null.");
      }
      this.packageName = setterArg;
    }

    /**
     * Holds PurchaseInfo records, not strings. The setter stores the reference it is given, so
     * later changes to that list show through this record.
     */
    public @NonNull List<PurchaseInfo> purchaseIds;

    public void setPurchaseIds(@NonNull List<PurchaseInfo> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"purchaseIds\" is null.");
      }
      this.purchaseIds = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      IapStateInfo that = (IapStateInfo) o;
      // List.equals compares element by element in order, so the same purchases in a different
      // order make two IapStateInfo values unequal.
      return packageName.equals(that.packageName) && purchaseIds.equals(that.purchaseIds);
    }

    @Override
    public int hashCode() {
      return Objects.hash(packageName, purchaseIds);
    }

    public static final class Builder {

      public @Nullable String packageName;

      @CanIgnoreReturnValue
      public @NonNull Builder setPackageName(@NonNull String setterArg) {
        this.packageName = setterArg;
        return this;
      }

      public @Nullable List<PurchaseInfo> purchaseIds;

      @CanIgnoreReturnValue
      public @NonNull Builder setPurchaseIds(@NonNull List<PurchaseInfo> setterArg) {
        this.purchaseIds = setterArg;
        return this;
      }

      public @NonNull IapStateInfo build() {
        IapStateInfo pigeonReturn = new IapStateInfo();
        pigeonReturn.setPackageName(packageName);
        pigeonReturn.setPurchaseIds(purchaseIds);
        return pigeonReturn;
      }
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Puts the list itself at index 1. When the codec writes this list, each PurchaseInfo
      // element gets its own tag 131 and nested list.
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(packageName);
      toListResult.add(purchaseIds);
      return toListResult;
    }

    public static @NonNull IapStateInfo fromList(@NonNull ArrayList<Object> list) {
      IapStateInfo pigeonResult = new IapStateInfo();
      Object packageName = list.get(0);
      pigeonResult.setPackageName((String) packageName);
      Object purchaseIds = list.get(1);
      // The cast is unchecked because generics are erased. A list holding something other than
      // PurchaseInfo passes here and fails only when an element is later read as PurchaseInfo.
      pigeonResult.setPurchaseIds((List<PurchaseInfo>) purchaseIds);
      return pigeonResult;
    }
  }


  // Aggregate record for the whole store screen: flags, the layout template, an untyped app map,
  // the product list and the purchase states. It has eight wire slots.
  public static final class StoreInfo {
    public @NonNull Boolean bannerUseVideo;

    public void setBannerUseVideo(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"bannerUseVideo\" is null.");
      }
      this.bannerUseVideo = setterArg;
    }

    /**
     * Nested enum value. On the wire it sits in slot 1 as its own tagged entry (129 plus index),
     * not as a bare number.
     */
    public @NonNull IapStoreTemplate storeTemplate;

    public void setStoreTemplate(@NonNull IapStoreTemplate setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"storeTemplate\" is null.");
      }
      this.storeTemplate = setterArg;
    }

    /**
     * Untyped map whose keys and values are whatever the codec can decode. Its contents are not
     * checked here.
     */
    public @NonNull Map<Object, Object> appInfo;

    public void setAppInfo(@NonNull Map<Object, Object> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appInfo\" is null.");
      }
      this.appInfo = setterArg;
    }

    public @NonNull List<ProductInfo> productInfo;

    public void setProductInfo(@NonNull List<ProductInfo> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"productInfo\" is null.");
      }
      this.productInfo = setterArg;
    }

    public @NonNull List<IapStateInfo> iapStateInfo;

    public void setIapStateInfo(@NonNull List<IapStateInfo> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"iapStateInfo\" is null.");
      }
      this.iapStateInfo = setterArg;
    }

    public @NonNull Boolean isAppReviewing;

    public void setIsAppReviewing(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isAppReviewing\" is null.");
      }
      this.isAppReviewing = setterArg;
    }

    public @NonNull Boolean forceProPlan;

    public void setForceProPlan(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"forceProPlan\" is null.");
      }
      this.forceProPlan = setterArg;
    }

    public @NonNull Boolean hasUpgradeableSubscription;

    public void setHasUpgradeableSubscription(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"hasUpgradeableSubscription\" is null.");
      }
      this.hasUpgradeableSubscription = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      StoreInfo that = (StoreInfo) o;
      // Combines Boolean, enum, Map and List equality. The map compares by entries regardless of
      // order, while both lists compare in order.
      return bannerUseVideo.equals(that.bannerUseVideo)
          && storeTemplate.equals(that.storeTemplate)
          && appInfo.equals(that.appInfo)
          && productInfo.equals(that.productInfo)
          && iapStateInfo.equals(that.iapStateInfo)
          && isAppReviewing.equals(that.isAppReviewing)
          && forceProPlan.equals(that.forceProPlan)
          && hasUpgradeableSubscription.equals(that.hasUpgradeableSubscription);
    }

    @Override
    public int hashCode() {
      return Objects.hash(bannerUseVideo, storeTemplate, appInfo, productInfo, iapStateInfo, isAppReviewing, forceProPlan, hasUpgradeableSubscription);
    }

    public static final class Builder {

      public @Nullable Boolean bannerUseVideo;

      @CanIgnoreReturnValue
      public @NonNull Builder setBannerUseVideo(@NonNull Boolean setterArg) {
        this.bannerUseVideo = setterArg;
        return this;
      }

      public @Nullable IapStoreTemplate storeTemplate;

      @CanIgnoreReturnValue
      public @NonNull Builder setStoreTemplate(@NonNull IapStoreTemplate setterArg) {
        this.storeTemplate = setterArg;
        return this;
      }

      public @Nullable Map<Object, Object> appInfo;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppInfo(@NonNull Map<Object, Object> setterArg) {
        this.appInfo = setterArg;
        return this;
      }

      public @Nullable List<ProductInfo> productInfo;

      @CanIgnoreReturnValue
      public @NonNull Builder setProductInfo(@NonNull List<ProductInfo> setterArg) {
        this.productInfo = setterArg;
        return this;
      }

      public @Nullable List<IapStateInfo> iapStateInfo;

      @CanIgnoreReturnValue
      public @NonNull Builder setIapStateInfo(@NonNull List<IapStateInfo> setterArg) {
        this.iapStateInfo = setterArg;
        return this;
      }

      public @Nullable Boolean isAppReviewing;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsAppReviewing(@NonNull Boolean setterArg) {
        this.isAppReviewing = setterArg;
        return this;
      }

      public @Nullable Boolean forceProPlan;

      @CanIgnoreReturnValue
      public @NonNull Builder setForceProPlan(@NonNull Boolean setterArg) {
        this.forceProPlan = setterArg;
        return this;
      }

      public @Nullable Boolean hasUpgradeableSubscription;

      @CanIgnoreReturnValue
      public @NonNull Builder setHasUpgradeableSubscription(@NonNull Boolean setterArg) {
        this.hasUpgradeableSubscription = setterArg;
        return this;
      }

      public @NonNull StoreInfo build() {
        StoreInfo pigeonReturn = new StoreInfo();
        pigeonReturn.setBannerUseVideo(bannerUseVideo);
        pigeonReturn.setStoreTemplate(storeTemplate);
        pigeonReturn.setAppInfo(appInfo);
        pigeonReturn.setProductInfo(productInfo);
        pigeonReturn.setIapStateInfo(iapStateInfo);
        pigeonReturn.setIsAppReviewing(isAppReviewing);
        pigeonReturn.setForceProPlan(forceProPlan);
        pigeonReturn.setHasUpgradeableSubscription(hasUpgradeableSubscription);
        return pigeonReturn;
      }
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Wire order is [bannerUseVideo, storeTemplate, appInfo, productInfo, iapStateInfo,
      // isAppReviewing, forceProPlan, hasUpgradeableSubscription] at indices 0 to 7.
      ArrayList<Object> toListResult = new ArrayList<Object>(8);
      toListResult.add(bannerUseVideo);
      toListResult.add(storeTemplate);
      toListResult.add(appInfo);
      toListResult.add(productInfo);
      toListResult.add(iapStateInfo);
      toListResult.add(isAppReviewing);
      toListResult.add(forceProPlan);
      toListResult.add(hasUpgradeableSubscription);
      return toListResult;
    }

    /**
     * Expects nested values already decoded by the codec: slot 1 an IapStoreTemplate, slots 3 and
     * 4 lists of records, rather than raw lists or numbers.
     */
    public static @NonNull StoreInfo fromList(@NonNull ArrayList<Object> list) {
      StoreInfo pigeonResult = new StoreInfo();
      Object bannerUseVideo = list.get(0);
      pigeonResult.setBannerUseVideo((Boolean) bannerUseVideo);
      Object storeTemplate = list.get(1);
      // This cast works only because the codec's readValue on the outer list has already turned
      // the tagged entry 129 into an enum constant.
      pigeonResult.setStoreTemplate((IapStoreTemplate) storeTemplate);
      Object appInfo = list.get(2);
      pigeonResult.setAppInfo((Map<Object, Object>) appInfo);
      Object productInfo = list.get(3);
      pigeonResult.setProductInfo((List<ProductInfo>) productInfo);
      Object iapStateInfo = list.get(4);
      pigeonResult.setIapStateInfo((List<IapStateInfo>) iapStateInfo);
      Object isAppReviewing = list.get(5);
      pigeonResult.setIsAppReviewing((Boolean) isAppReviewing);
      Object forceProPlan = list.get(6);
      pigeonResult.setForceProPlan((Boolean) forceProPlan);
      Object hasUpgradeableSubscription = list.get(7);
      pigeonResult.setHasUpgradeableSubscription((Boolean) hasUpgradeableSubscription);
      return pigeonResult;
    }
  }

  /** Represents data sent in messages. */
  public static final class PurchaseResult {
    /**
     * Outcome of a purchase call: whether the call succeeded and whether a subscription is active
     * afterwards, in slots 0 and 1.
     */
    public @NonNull Boolean success;

    public void setSuccess(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"success\" is null.");
      }
      this.success = setterArg;
    }

    public @NonNull Boolean subscribed;

    public void setSubscribed(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"subscribed\" is null.");
      }
      this.subscribed = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      PurchaseResult that = (PurchaseResult) o;
      return success.equals(that.success) && subscribed.equals(that.subscribed);
    }

    @Override
    public int hashCode() {
      return Objects.hash(success, subscribed);
    }

    public static final class Builder {

      public @Nullable Boolean success;

      @CanIgnoreReturnValue
      public @NonNull Builder setSuccess(@NonNull Boolean setterArg) {
        this.success = setterArg;
        return this;
      }

      public @Nullable Boolean subscribed;

      @CanIgnoreReturnValue
      public @NonNull Builder setSubscribed(@NonNull Boolean setterArg) {
        this.subscribed = setterArg;
        return this;
      }

      public @NonNull PurchaseResult build() {
        PurchaseResult pigeonReturn = new PurchaseResult();
        pigeonReturn.setSuccess(success);
        pigeonReturn.setSubscribed(subscribed);
        return pigeonReturn;
      }
    }

    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(success);
      toListResult.add(subscribed);
      return toListResult;
    }

    public static @NonNull PurchaseResult fromList(@NonNull ArrayList<Object> list) {
      PurchaseResult pigeonResult = new PurchaseResult();
      Object success = list.get(0);
      pigeonResult.setSuccess((Boolean) success);
      Object subscribed = list.get(1);
      pigeonResult.setSubscribed((Boolean) subscribed);
      return pigeonResult;
    }
  }

  /** Represents data sent in messages. */
  public static final class SubscriptionStatus {
    /**
     * Single-flag record returned by restore. Its wire form is the one-element list [subscribed].
     */
    public @NonNull Boolean subscribed;

    public void setSubscribed(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"subscribed\" is null.");
      }
      this.subscribed = setterArg;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      SubscriptionStatus that = (SubscriptionStatus) o;
      return subscribed.equals(that.subscribed);
    }

    @Override
    public int hashCode() {
      return Objects.hash(subscribed);
    }

    public static final class Builder {

      public @Nullable Boolean subscribed;

      @CanIgnoreReturnValue
      public @NonNull Builder setSubscribed(@NonNull Boolean setterArg) {
        this.subscribed = setterArg;
        return this;
      }

      public @NonNull SubscriptionStatus build() {
        SubscriptionStatus pigeonReturn = new SubscriptionStatus();
        pigeonReturn.setSubscribed(subscribed);
        return pigeonReturn;
      }
    }

    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(1);
      toListResult.add(subscribed);
      return toListResult;
    }

    /**
     * A list shorter than one element throws IndexOutOfBoundsException, and a null element throws
     * IllegalStateException from setSubscribed.
     */
    public static @NonNull SubscriptionStatus fromList(@NonNull ArrayList<Object> list) {
      SubscriptionStatus pigeonResult = new SubscriptionStatus();
      Object subscribed = list.get(0);
      pigeonResult.setSubscribed((Boolean) subscribed);
      return pigeonResult;
    }
  }
  // Extends the standard codec with tags 129 to 135 for this file's enum and six records. Every
  // other type is handled by the base class.
  public static class IapStoreCodec extends StandardMessageCodec {
    /**
     * One shared instance serves every channel. It has no fields, so sharing it across channels
     * carries no state between messages.
     */
    public static final IapStoreCodec INSTANCE = new IapStoreCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        case (byte) 129:
          {
            Object asLong = readValue(buffer);
            // The enum was written as its index, so index 2 decodes to values()[2], which is PRO.
            // A null value stays null, and an index outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            return (asLong == null) ? null : IapStoreTemplate.values()[((Long) asLong).intValue()];
          }
        case (byte) 130:
          // readValue decodes the whole nested list first, including any inner tagged records, so
          // fromList receives finished objects.
          return ProductInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 131:
          return PurchaseInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 132:
          return IapStateInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 133:
          return StoreInfo.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 134:
          return PurchaseResult.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 135:
          return SubscriptionStatus.fromList((ArrayList<Object>) readValue(buffer));
        default:
          // Tags not listed here fall through to the base codec unchanged.
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof IapStoreTemplate) {
        stream.write(129);
        // Writes the index through writeValue again, so after tag 129 the number travels as an
        // ordinary integer value.
        writeValue(stream, value == null ? null : ((IapStoreTemplate) value).index);
      } else if (value instanceof ProductInfo) {
        stream.write(130);
        // Recursing into this same override lets a record nested inside the list, such as a
        // ProductInfo inside a StoreInfo, get its own tag.
        writeValue(stream, ((ProductInfo) value).toList());
      } else if (value instanceof PurchaseInfo) {
        stream.write(131);
        writeValue(stream, ((PurchaseInfo) value).toList());
      } else if (value instanceof IapStateInfo) {
        stream.write(132);
        writeValue(stream, ((IapStateInfo) value).toList());
      } else if (value instanceof StoreInfo) {
        stream.write(133);
        writeValue(stream, ((StoreInfo) value).toList());
      } else if (value instanceof PurchaseResult) {
        stream.write(134);
        writeValue(stream, ((PurchaseResult) value).toList());
      } else if (value instanceof SubscriptionStatus) {
        stream.write(135);
        writeValue(stream, ((SubscriptionStatus) value).toList());
      } else {
        // Strings, numbers, maps, plain lists and null go through the base codec.
        super.writeValue(stream, value);
      }
    }
  }

  /** Host-side handlers for the IAP store calls sent from Flutter. */
  public interface IapStoreCallbackApi {
    /**
     * Asynchronous: the reply is sent only when the implementation calls onSuccess or onError on
     * the given callback.
     */
    void getStoreData(@NonNull ResultCallback<StoreInfo> result);

    /**
     * Asynchronous like getStoreData. pid arrives as the first argument of the incoming message.
     */
    void purchase(@NonNull String pid, @NonNull ResultCallback<PurchaseResult> result) throws JSONException;

    void restore(@NonNull ResultCallback<SubscriptionStatus> result);

    /**
     * The void methods from here on reply with [null] as soon as they return, or with a wrapError
     * list if they throw.
     */
    void openTerms();

    void openPrivacy();

    void close();

    void openCreditIapPage();

    /**
     * eventParams arrives as the second message argument and is passed through without checking.
     */
    void logEvent(@NonNull String event, @NonNull Map<String, Object> eventParams);

    void notifyContentReady();

    /** The codec used by IapStoreCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Every channel uses this codec, so both ends have to agree on the tags 129 to 135.
      return IapStoreCodec.INSTANCE;
    }
    /**
     * Sets up an instance of `IapStoreCallbackApi` to handle messages through the
     * `binaryMessenger`.
     */
    static void setUp(
        @NonNull BinaryMessenger binaryMessenger, @Nullable IapStoreCallbackApi api) {
      // An empty suffix leaves every channel name without a suffix.
      setUpWithSuffix(binaryMessenger, "", api);
    }

    static void setUpWithSuffix(
        @NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable IapStoreCallbackApi api) {
      // A suffix "store" turns each name into, for example, "...IapStoreCallbackApi.close.store".
      // An empty suffix adds nothing.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Each block creates its own channel and either installs a handler that forwards to api or
        // clears it, so calling again with null detaches all nine.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapStoreCallbackApi.getStoreData"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                handleGetStoreData(api, message, reply);
              });
        } else {
          // A null api installs a null handler in place of any earlier one on this name.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapStoreCallbackApi.purchase"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                handlePurchase(api, message, reply);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapStoreCallbackApi.restore"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                handleRestore(api, message, reply);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapStoreCallbackApi.openTerms"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                handleOpenTerms(api, message, reply);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapStoreCallbackApi.openPrivacy"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                handleOpenPrivacy(api, message, reply);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // This channel name spells "openCreditIAPPage" while the method is openCreditIapPage. The
        // sender has to use this exact spelling.
        BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.pf_flutter_common.IapStoreCallbackApi.openCreditIAPPage"
                  + messageChannelSuffix,
              getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                handleOpenCreditIapPage(api, message, reply);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.pf_flutter_common.IapStoreCallbackApi.close"
                  + messageChannelSuffix,
              getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                handleClose(api, message, reply);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapStoreCallbackApi.logEvent"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                handleLogEvent(api, message, reply);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.pf_flutter_common.IapStoreCallbackApi.notifyContentReady"
                    + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                handleNotifyContentReady(api, message, reply);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }

    /**
     * Calls the api and replies at once with [null], or with the wrapError list if anything is
     * thrown. The incoming message is ignored.
     */
    static void handleClose(IapStoreCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<Object>();
      try {
        api.close();
        // A one-element list holding null marks a successful void call.
        wrapped.add(0, null);
      } catch (Throwable exception) {
        // Any Throwable, including Errors, is turned into a three-element error reply instead of
        // escaping the channel handler.
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    static void handleOpenCreditIapPage(IapStoreCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<Object>();
      try {
        api.openCreditIapPage();
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    static void handleOpenPrivacy(IapStoreCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<Object>();
      try {
        api.openPrivacy();
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    static void handleOpenTerms(IapStoreCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<Object>();
      try {
        api.openTerms();
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    static void handleLogEvent(IapStoreCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<Object>();
      // The arguments are read before the try, so a malformed message throws out of the handler
      // rather than producing a wrapError reply.
      ArrayList<Object> args = (ArrayList<Object>) message;
      String eventArg = (String) args.get(0);
      Map<String, Object> eventParamsArg = (Map<String, Object>) args.get(1);
      try {
        api.logEvent(eventArg, eventParamsArg);
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    static void handleNotifyContentReady(IapStoreCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<Object>();
      try {
        api.notifyContentReady();
        wrapped.add(0, null);
      } catch (Throwable exception) {
        wrapped = wrapError(exception);
      }
      reply.reply(wrapped);
    }

    /**
     * No reply is sent here. The RestoreCallback holds the reply and sends it when the api
     * completes, and an exception thrown by restore itself is not caught.
     */
    static void handleRestore(IapStoreCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<Object>();
      api.restore(new PigeonIapStore.IapStoreCallbackApi.RestoreCallback(wrapped, reply));
    }

    static void handlePurchase(IapStoreCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) throws JSONException {
      ArrayList<Object> wrapped = new ArrayList<Object>();
      ArrayList<Object> args = (ArrayList<Object>) message;
      // Only slot 0 is read; it must be a String, or the cast throws before purchase is called.
      String pidArg = (String) args.get(0);
      api.purchase(
          pidArg, new PigeonIapStore.IapStoreCallbackApi.PurchaseCallback(wrapped, reply));
    }

    /**
     * Defers the reply to GetStoreDataCallback. The empty wrapped list becomes the success
     * envelope.
     */
    static void handleGetStoreData(IapStoreCallbackApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<Object>();
      api.getStoreData(new PigeonIapStore.IapStoreCallbackApi.GetStoreDataCallback(wrapped, reply));
    }

        /**
         * Adapts ResultCallback to the channel reply: success sends [storeInfo], and failure sends
         * the wrapError list.
         */
        public static class GetStoreDataCallback implements PigeonIapStore.ResultCallback<PigeonIapStore.StoreInfo> {
            /**
             * Starts empty when created by handleGetStoreData. onSuccess inserts the result at
             * index 0, and a second onSuccess call would insert again and reply a second time.
             */
            public final ArrayList list;
            public final BasicMessageChannel.Reply reply;

            public GetStoreDataCallback(ArrayList list, BasicMessageChannel.Reply reply) {
                this.list = list;
                this.reply = reply;
            }

            @Override
            public void onError(Throwable error) {
                // Builds a fresh three-element list and leaves list unused, so an error reply
                // never carries a partial result.
                ArrayList<Object> errorList = PigeonIapStore.wrapError(error);
                reply.reply(errorList);
            }

            @Override
            public void onSuccess(PigeonIapStore.StoreInfo storeInfo) {
                // Inserting at index 0 of the empty list gives [storeInfo], the same success shape
                // the void handlers send.
                list.add(0, storeInfo);
                reply.reply(list);
            }
        }

        /**
         * Same adapter as GetStoreDataCallback for PurchaseResult: [purchaseResult] on success,
         * the wrapError list on failure.
         */
        public static class PurchaseCallback implements PigeonIapStore.ResultCallback<PigeonIapStore.PurchaseResult> {
            public final ArrayList list;
            public final BasicMessageChannel.Reply reply;

            public PurchaseCallback(ArrayList list, BasicMessageChannel.Reply reply) {
                this.list = list;
                this.reply = reply;
            }

            @Override
            public void onError(Throwable error) {
                ArrayList<Object> errorList = PigeonIapStore.wrapError(error);
                reply.reply(errorList);
            }

            @Override
            public void onSuccess(PigeonIapStore.PurchaseResult purchaseResult) {
                list.add(0, purchaseResult);
                reply.reply(list);
            }
        }

        /**
         * Same adapter for restore: [subscriptionStatus] on success, the wrapError list on
         * failure.
         */
        public static class RestoreCallback implements PigeonIapStore.ResultCallback<PigeonIapStore.SubscriptionStatus> {
            public final ArrayList list;
            public final BasicMessageChannel.Reply reply;

            public RestoreCallback(ArrayList list, BasicMessageChannel.Reply reply) {
                this.list = list;
                this.reply = reply;
            }

            @Override
            public void onError(Throwable error) {
                ArrayList<Object> errorList = PigeonIapStore.wrapError(error);
                reply.reply(errorList);
            }

            @Override
            public void onSuccess(PigeonIapStore.SubscriptionStatus subscriptionStatus) {
                list.add(0, subscriptionStatus);
                reply.reply(list);
            }
        }
  }

  // Completion hook handed to the asynchronous api methods. Each callback class here sends its
  // reply from whichever method is called.
  public interface ResultCallback<T> {
    @SuppressWarnings("unused")
    void onSuccess(@NonNull T result);
    @SuppressWarnings("unused")
    void onError(@NonNull Throwable error);
  }

  // Turns a Throwable into [code, message, details]. For new IllegalStateException("x") this gives
  // ["java.lang.IllegalStateException: x", "IllegalStateException", "Cause: null, Stacktrace:
  // ..."] with the Android stack trace text.
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // A FlutterError supplies its own code and details, so the receiving side sees exactly what
    // the host chose.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For other exceptions the code slot holds toString() and the message slot the simple class
      // name, with the cause and full stack trace packed into details.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  // Exception type whose code and details wrapError copies into an error reply. Only the implicit
  // no-argument constructor exists, so getMessage() is null unless a subclass overrides it.
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public String code;

    /** The error details. */
    public Object details;
  }

  // Marks builder setters whose returned this may be dropped. CLASS retention keeps it in class
  // files but not at run time.
  @Target(ElementType.METHOD)
  @Retention(RetentionPolicy.CLASS)
  public @interface CanIgnoreReturnValue {}
}
