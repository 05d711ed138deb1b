/*
 * Persists in-app purchase and subscription state in a named preference store reached through
 * getPrefs, together with day-based throttles for network requests and reminder dialogs. Setters
 * write single keys with apply(), while some readers combine several keys, such as the
 * trial-expiry and account-hold checks. Plan resolution maps a subscription SKU to a plan type by
 * trying four sources in order: the shared IAPUtils.purchaseIdToSku map (backfilled from SKUs
 * saved by cachePlanSkuMap), the IAP state items, the type cached for the current subscription,
 * and the SKU's own name. When the SKU being resolved is the current subscription and it resolves
 * to a yearly or monthly type, that type is stored, so resolveCachedProductType can still answer
 * later when the other sources are empty. Most time-window checks share hasElapsed, which treats a
 * missing or future timestamp as due.
 */
package com.torletro.youcammakeup.utility.iap;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.data.PremiumUpgradeInfo;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.model.Model;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ModelPathDecoders;
import com.pf.common.utility.StringUtils;

import app.context.PfCommon;
import analytics.FirebaseUtils;
import app.resources2.XorBase64Codec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static. State lives in the preference store and in the shared
 * IAPUtils.purchaseIdToSku map, apart from the two in-memory churn recovery fields.
 */
public class IAPPrefHelper {
    /**
     * The order matters: resolveProductTypeFromDynamicPurchaseMap returns the first type whose SKU
     * matches, so if one SKU were mapped under two types, a twelve-month type listed earlier would
     * win. cachePlanSkuMap and ensureDefaultPlanSkusLoaded also walk exactly these six entries.
     */
    public static final IAPUtils.purchaseIdType[] ALL_PURCHASE_ID_TYPES = {
            IAPUtils.purchaseIdType.TWELVE_MONTH,
            IAPUtils.purchaseIdType.AB_TWELVE_MONTH,
            IAPUtils.purchaseIdType.WINBACK_12_MONTH,
            IAPUtils.purchaseIdType.ONE_MONTH,
            IAPUtils.purchaseIdType.AB_ONE_MONTH,
            IAPUtils.purchaseIdType.WINBACK_1_MONTH
    };

    /**
     * Used to make sure the two winback SKUs are backfilled from the cache before a lookup or an
     * eligibility check reads them.
     */
    public static final IAPUtils.purchaseIdType[] WINBACK_PURCHASE_ID_TYPES = {
            IAPUtils.purchaseIdType.WINBACK_12_MONTH,
            IAPUtils.purchaseIdType.WINBACK_1_MONTH
    };

    /**
     * Every accessor goes through here, so the holder below creates the store on the first call
     * rather than when this class loads.
     */
    public static ModelPathDecoders getPrefs() {
        return PrefsHolder.prefs;
    }

    /**
     * The JVM initializes a nested class only when it is first used, which gives lazy, thread-safe
     * creation of the single store instance.
     */
    public static class PrefsHolder {
        public static final ModelPathDecoders prefs = new ModelPathDecoders("YOUCAMMAKEUP_IAP");
    }

    private static final String ENTER_RESULT_PAGE_TIMES = "ENTER_RESULT_PAGE_TIMES";

    public static long getEnterResultPageTimes() {
        return getPrefs().getLong(ENTER_RESULT_PAGE_TIMES, 0);
    }

    public static void setEnterResultPageTimes(long times){
        getPrefs().edit().putLong(ENTER_RESULT_PAGE_TIMES, times).apply();
    }

    private static final String IAP_ID_STATUS = "IAP_ID_STATUS";

    public static int getIapIdStatus() {
        return getPrefs().getInt(IAP_ID_STATUS, 0);
    }

    private static final String PURCHASE_PRO = "PURCHASE_PRO";

    public static boolean isPurchasePro() {
        return getPrefs().getBoolean(PURCHASE_PRO, false);
    }

    public static void setPurchasePro(boolean pro) {
        getPrefs().putBooleanIfChanged(PURCHASE_PRO, pro);
    }

    private static final String PURCHASE_ORDER_ID = "PURCHASE_ORDER_ID";

    public static void setPurchaseOrderId(String purchaseOrderId) {
        getPrefs().edit().putString(PURCHASE_ORDER_ID, purchaseOrderId).apply();
    }

    public static String getPurchaseOrderId() {
        return getPrefs().getString(PURCHASE_ORDER_ID, "");
    }

    private static final String PURCHASE_ORDER_ID_WITH_SEQUENTIAL = "PURCHASE_ORDER_ID_WITH_SEQUENTIAL";

    public static void setPurchaseOrderIdWithSequential(String orderId) {
        getPrefs().edit().putString(PURCHASE_ORDER_ID_WITH_SEQUENTIAL, orderId).apply();
    }

    public static String getPurchaseOrderIdWithSequential() {
        // Unlike getPurchaseOrderId, this returns null rather than "" when the key was never
        // written, so callers must handle null.
        return getPrefs().getString(PURCHASE_ORDER_ID_WITH_SEQUENTIAL, null);
    }

    private static final String PURCHASE_SUBSCRIBED_ID = "PURCHASE_SUBSCRIBED_ID";

    public static void setPurchaseSubscribedId(String subscribedId) {
        // This must be computed before the write below, because it compares against the old stored
        // value. The flag becomes true only when a non-empty ID is replaced by an empty one, and
        // any other call sets it back to false.
        boolean isNeedToDelete = !TextUtils.isEmpty(getPurchaseSubscribedId()) && TextUtils.isEmpty(subscribedId);
        setNeedToDeleteMakeupCollection(isNeedToDelete);
        getPrefs().edit().putString(PURCHASE_SUBSCRIBED_ID, subscribedId).apply();
        // Keeps CURRENT_SUBSCRIPTION_PRODUCT_TYPE in step with the new ID. This is the same logic
        // as refreshCurrentSubscriptionProductType.
        if (TextUtils.isEmpty(subscribedId)) {
            clearCurrentSubscriptionProductType();
        } else {
            saveCurrentSubscriptionProductType(resolveProductType(subscribedId));
        }
    }

    public static String getPurchaseSubscribedId() {
        // Defaults to "", so with nothing stored, hasPurchaseSubscribed and isSubscribed both
        // report false.
        return getPrefs().getString(PURCHASE_SUBSCRIBED_ID, "");
    }

    public static boolean hasPurchaseSubscribed() {
        return !TextUtils.isEmpty(getPurchaseSubscribedId());
    }

    /** hasPurchaseSubscribed under the name other callers use. */
    public static boolean isSubscribed() {
        return hasPurchaseSubscribed();
    }

    private static final String CURRENT_SUBSCRIPTION_PRODUCT_TYPE = "CURRENT_SUBSCRIPTION_PRODUCT_TYPE";

    /**
     * Shared by setLastRequestGetSubscriptionId, clearGetSubscriptionIdRequestTime and
     * shouldRequestSubscriptionData. Setting it to 0 makes hasElapsed report the request as due.
     */
    private static final String LAST_REQUEST_GET_SUBSCRIPTION_ID = "LAST_REQUEST_GET_SUBSCRIPTION_ID";

    public static void setLastRequestGetSubscriptionId(long lastRequestGetSubscriptionId) {
        getPrefs().putLongIfChanged(LAST_REQUEST_GET_SUBSCRIPTION_ID, lastRequestGetSubscriptionId);
    }

    public static void clearGetSubscriptionIdRequestTime() {
        getPrefs().putLongIfChanged(LAST_REQUEST_GET_SUBSCRIPTION_ID, 0L);
    }

    /**
     * Resets five request timestamps to 0. It does not touch SUBSCRIPTION_DATA_LAST_REQUEST_TIME,
     * ACCOUNT_HOLD_LAST_REQUEST_TIME or LAST_REPORT_SUBSCRIBE_DEVICE_TIME.
     */
    public static void clearAllRequestTimes() {
        clearGetSubscriptionIdRequestTime();
        clearPromoteAnimationEffectRequestTime();
        clearAnimationCategoryRequestTime();
        clearAnimationHotCategoryRequestTime();
        clearPromoteAnimationStickerRequestTime();
    }

    private static final String PROMOTE_ANIMATION_EFFECT_LIST_ORDER = "PROMOTE_ANIMATION_EFFECT_LIST_ORDER";

    public static void setPromoteAnimationEffectListOrder(String order) {
        getPrefs().edit().putString(PROMOTE_ANIMATION_EFFECT_LIST_ORDER, order).apply();
    }

    public static IAPStruct.PromoteOrFreeTryPackOrder getPromoteAnimationEffectListOrder() {
        return getPromoteOrFreeTryPackOrder(PROMOTE_ANIMATION_EFFECT_LIST_ORDER);
    }

    private static final String PROMOTE_ANIMATION_STICKER_LIST_ORDER = "PROMOTE_ANIMATION_STICKER_LIST_ORDER";

    public static void setPromoteAnimationStickerListOrder(String order) {
        getPrefs().edit().putString(PROMOTE_ANIMATION_STICKER_LIST_ORDER, order).apply();
    }

    public static IAPStruct.PromoteOrFreeTryPackOrder getPromoteAnimationStickerListOrder() {
        return getPromoteOrFreeTryPackOrder(PROMOTE_ANIMATION_STICKER_LIST_ORDER);
    }

    /**
     * Any parse failure, including malformed JSON under the key, is swallowed and reported as
     * null, so callers cannot tell a bad value from an absent one.
     */
    public static IAPStruct.PromoteOrFreeTryPackOrder getPromoteOrFreeTryPackOrder(String key) {
        try {
            return Model.parseModel(IAPStruct.PromoteOrFreeTryPackOrder.class, getPrefs().getString(key, ""));
        } catch (Exception e) {
            return null;
        }
    }

    private static final String UNUSED_PROMOTE_ANIMATION_EFFECT_LIST_ORDER = "UNUSED_PROMOTE_ANIMATION_EFFECT_LIST_ORDER";

    public static void setUnusedPromoteAnimationEffectListOrder(String order) {
        getPrefs().edit().putString(UNUSED_PROMOTE_ANIMATION_EFFECT_LIST_ORDER, order).apply();
    }

    private static final String UNUSED_PROMOTE_ANIMATION_STICKER_LIST_ORDER = "UNUSED_PROMOTE_ANIMATION_STICKER_LIST_ORDER";

    public static void setUnusedPromoteAnimationStickerListOrder(String order) {
        getPrefs().edit().putString(UNUSED_PROMOTE_ANIMATION_STICKER_LIST_ORDER, order).apply();
    }

    private static final String LAST_REQUEST_PROMOTE_ANIMATION_EFFECT = "LAST_REQUEST_PROMOTE_ANIMATION_EFFECT";

    public static boolean shouldRequestPromoteAnimationEffect() {
        // The one-day window is 86,400,000 ms. The same window is used by the sticker, category,
        // hot-category and device-report checks below.
        return StoreAppUtils.isRequestExpired(getPrefs().getLong(LAST_REQUEST_PROMOTE_ANIMATION_EFFECT, 0), TimeUnit.DAYS.toMillis(1));
    }

    public static void setLastRequestPromoteAnimationEffectTime() {
        getPrefs().edit().putLong(LAST_REQUEST_PROMOTE_ANIMATION_EFFECT, System.currentTimeMillis()).apply();
    }

    public static void clearPromoteAnimationEffectRequestTime() {
        getPrefs().edit().putLong(LAST_REQUEST_PROMOTE_ANIMATION_EFFECT, 0).apply();
    }

    private static final String LAST_REQUEST_PROMOTE_ANIMATION_STICKER = "LAST_REQUEST_PROMOTE_ANIMATION_STICKER";

    public static boolean shouldRequestPromoteAnimationSticker() {
        return StoreAppUtils.isRequestExpired(getPrefs().getLong(LAST_REQUEST_PROMOTE_ANIMATION_STICKER, 0), TimeUnit.DAYS.toMillis(1));
    }

    public static void setLastRequestPromoteAnimationStickerTime() {
        getPrefs().edit().putLong(LAST_REQUEST_PROMOTE_ANIMATION_STICKER, System.currentTimeMillis()).apply();
    }

    public static void clearPromoteAnimationStickerRequestTime() {
        getPrefs().edit().putLong(LAST_REQUEST_PROMOTE_ANIMATION_STICKER, 0).apply();
    }

    private static final String LAST_REQUEST_ANIMATION_CATEGORY = "LAST_REQUEST_ANIMATION_CATEGORY";

    public static boolean shouldRequestAnimationCategory() {
        return StoreAppUtils.isRequestExpired(getPrefs().getLong(LAST_REQUEST_ANIMATION_CATEGORY, 0), TimeUnit.DAYS.toMillis(1));
    }

    public static void markAnimationCategoryRequestTime() {
        getPrefs().edit().putLong(LAST_REQUEST_ANIMATION_CATEGORY, System.currentTimeMillis()).apply();
    }

    public static void clearAnimationCategoryRequestTime() {
        getPrefs().edit().putLong(LAST_REQUEST_ANIMATION_CATEGORY, 0).apply();
    }

    private static final String LAST_REQUEST_ANIMATION_HOT_CATEGORY = "LAST_REQUEST_ANIMATION_HOT_CATEGORY";

    public static boolean shouldRequestAnimationHotCategory() {
        return StoreAppUtils.isRequestExpired(getPrefs().getLong(LAST_REQUEST_ANIMATION_HOT_CATEGORY, 0), TimeUnit.DAYS.toMillis(1));
    }

    public static void markAnimationHotCategoryRequestTime() {
        getPrefs().edit().putLong(LAST_REQUEST_ANIMATION_HOT_CATEGORY, System.currentTimeMillis()).apply();
    }

    public static void clearAnimationHotCategoryRequestTime() {
        getPrefs().edit().putLong(LAST_REQUEST_ANIMATION_HOT_CATEGORY, 0).apply();
    }

    private static final String LAST_REQUEST_ANIMATION_LANG = "LAST_REQUEST_ANIMATION_LANG";

    public static void setLastRequestAnimationLang(String lang) {
        getPrefs().edit().putString(LAST_REQUEST_ANIMATION_LANG, lang).apply();
    }

    public static String getLastRequestAnimationLang() {
        return getPrefs().getString(LAST_REQUEST_ANIMATION_LANG, "");
    }

    private static final String LAST_REQUEST_ANIMATION_HOT_LANG = "LAST_REQUEST_ANIMATION_HOT_LANG";

    public static void setLastRequestAnimationHotLang(String lang) {
        getPrefs().edit().putString(LAST_REQUEST_ANIMATION_HOT_LANG, lang).apply();
    }

    public static String getLastRequestAnimationHotLang() {
        return getPrefs().getString(LAST_REQUEST_ANIMATION_HOT_LANG, "");
    }

    private static final String IS_NEED_TO_DELETE_MAKEUP_COLLECTION = "IS_NEED_TO_DELETE_MAKEUP_COLLECTION";

    public static void setNeedToDeleteMakeupCollection(boolean isNeedToDelete) {
        getPrefs().putBooleanIfChanged(IS_NEED_TO_DELETE_MAKEUP_COLLECTION, isNeedToDelete);
    }

    private static final String FREE_TRIAL_DURATION_IN_DAY = "FREE_TRIAL_DURATION_IN_DAY";

    public static void setFreeTrialDurationInDay(long days) {
        getPrefs().edit().putLong(FREE_TRIAL_DURATION_IN_DAY, days).apply();
    }

    private static final String FREE_TRIAL_PURCHASE_TIME = "FREE_TRIAL_PURCHASE_TIME";

    public static void markFreeTrialPurchaseTime() {
        getPrefs().edit().putLong(FREE_TRIAL_PURCHASE_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * With no trial stored, this reports expired. Once a duration of more than 0 days is stored,
     * it reports not expired until a purchase time is marked and the duration has passed.
     */
    public static boolean isFreeTrialExpired() {
        long purchaseTime = getPrefs().getLong(FREE_TRIAL_PURCHASE_TIME, -1);
        long duration = getPrefs().getLong(FREE_TRIAL_DURATION_IN_DAY, 0);
        // For example, with a duration of 3 and a purchase marked 4 days ago, the window is 3 ×
        // 86,400,000 = 259,200,000 ms. That has passed, so this returns true. A purchase time of 0
        // or one in the future also counts as expired, through hasElapsed.
        return duration <= 0 || (purchaseTime != -1 && hasElapsed(purchaseTime, duration * TimeUnit.DAYS.toMillis(1)));
    }

    /**
     * Drops the stored trial (its purchase time and duration), so isFreeTrialExpired() answers
     * expired from then on: the test page's reset can only lock, never open a trial.
     */
    public static void clearFreeTrial() {
        getPrefs().edit().remove(FREE_TRIAL_PURCHASE_TIME).remove(FREE_TRIAL_DURATION_IN_DAY).apply();
    }

    /**
     * The test page's "add trial days" switch. It grants nothing: it changes nothing that any
     * trial or purchase check reads, so a test page can't pass the trial check.
     */
    public static void addFreeTrialDays(long days) {
    }

    // The churn recovery dialog's times, kept as given for this run; no stored key stands for them.
    private static long churnRecoveryDialogLastShowTime;
    private static long churnRecoveryLastCheckTime;

    public static void setChurnRecoveryDialogLastShowTime(long time) {
        churnRecoveryDialogLastShowTime = time;
    }

    public static void setChurnRecoveryLastCheckTime(long time) {
        churnRecoveryLastCheckTime = time;
    }

    private static final String PURCHASE_START_FROM_TRIAL = "PURCHASE_START_FROM_TRIAL";

    public static void setPurchaseStartFromTrial(boolean startFromTrial) {
        getPrefs().edit().putBoolean(PURCHASE_START_FROM_TRIAL, startFromTrial).apply();
    }

    public static boolean isPurchaseStartFromTrial(){
        return getPrefs().getBoolean(PURCHASE_START_FROM_TRIAL, false);
    }

    private static final String SUBSCRIPTION_DATA = "SUBSCRIPTION_DATA";
    /**
     * Passed as the key to XorBase64Codec for both writing and reading. If it changed, data
     * already stored would no longer read back as it was written.
     */
    private static final String SUBSCRIPTION_DATA_KEY = "PerfectCrop";

    public static void setSubscriptionData(String subscriptionData) {
        // A null or empty value is ignored, so the previously stored data is kept rather than
        // cleared.
        if (!StringUtils.isEmpty(subscriptionData)) {
            getPrefs().edit().putString(SUBSCRIPTION_DATA, XorBase64Codec.encryptToBase64(subscriptionData, SUBSCRIPTION_DATA_KEY)).apply();
        }
    }

    @Nullable
    public static GetSubscriptionDataResponse getSubscriptionData() {
        try {
            String subscriptionData = getPrefs().getString(SUBSCRIPTION_DATA, "");
            // A missing key, a decoding error or a parse error all end in the null return below.
            if (!StringUtils.isEmpty(subscriptionData)) {
                return Model.parseModel(GetSubscriptionDataResponse.class, XorBase64Codec.decryptToString(subscriptionData, SUBSCRIPTION_DATA_KEY));
            }
        } catch (Exception ignore) {}
        return null;
    }

    public static boolean shouldRequestSubscriptionData() {
        // Unlike shouldRequestSubscriptionDataLast, this reads LAST_REQUEST_GET_SUBSCRIPTION_ID
        // and uses hasElapsed, so a stored time in the future also counts as due.
        return hasElapsed(getPrefs().getLong(LAST_REQUEST_GET_SUBSCRIPTION_ID, 0), TimeUnit.DAYS.toMillis(1));
    }

    private static final String SUBSCRIPTION_DATA_LAST_REQUEST_TIME = "SUBSCRIPTION_DATA_LAST_REQUEST_TIME";

    public static boolean shouldRequestSubscriptionDataLast() {
        long lastRequestSubsData = getPrefs().getLong(SUBSCRIPTION_DATA_LAST_REQUEST_TIME, 0);
        long now = System.currentTimeMillis();
        // A stored 0 means never requested, so a request is due. A stored time at or after now
        // gives false, which differs from hasElapsed. Otherwise the one-day expiry check in
        // StoreAppUtils decides.
        return lastRequestSubsData == 0 || (now > lastRequestSubsData && StoreAppUtils.isRequestExpired(lastRequestSubsData, TimeUnit.DAYS.toMillis(1)));
    }

    public static long getSubscriptionDataLastRequestTime() {
        return getPrefs().getLong(SUBSCRIPTION_DATA_LAST_REQUEST_TIME, 0);
    }

    public static void setSubscriptionDataLastRequestTime(long time) {
        getPrefs().edit().putLong(SUBSCRIPTION_DATA_LAST_REQUEST_TIME, time).apply();
    }

    private static final String LAST_SHOW_CANCEL_FREE_TRIAL = "LAST_SHOW_CANCEL_FREE_TRIAL";

    public static long getLastShowCancelFreeTrial() {
        return getPrefs().getLong(LAST_SHOW_CANCEL_FREE_TRIAL, 0);
    }

    public static void setLastShowCancelFreeTrial(long lastShowCancelFreeTrial) {
        getPrefs().edit().putLong(LAST_SHOW_CANCEL_FREE_TRIAL, lastShowCancelFreeTrial).apply();
    }

    private static final String LAST_SHOW_CANCELLED_SUBSCRIBER = "LAST_SHOW_CANCELLED_SUBSCRIBER";

    public static long getLastShowCancelledSubscriber() {
        return getPrefs().getLong(LAST_SHOW_CANCELLED_SUBSCRIBER, 0);
    }

    public static void setLastShowCancelledSubscriber(long lastShowCancelledSubscriber) {
        // Stored as local midnight of that day. For example, a dialog shown at 15:00 is recorded
        // as 00:00, so the 7-day check in isCancelledSubscriberReminderDue passes 15 hours earlier
        // than 7 × 24 hours after the actual showing.
        lastShowCancelledSubscriber = toStartOfDay(lastShowCancelledSubscriber);
        getPrefs().edit().putLong(LAST_SHOW_CANCELLED_SUBSCRIBER, lastShowCancelledSubscriber).apply();
    }

    private static final String CACHE_PURCHASE_SKU_LIST = "CACHE_PURCHASE_SKU_LIST";

    public static void setCachedPurchaseSkuList(List<String> subscriptionSkuList) {
        try {
            // The set drops duplicates and order. A null list throws here, and the catch below
            // swallows it, leaving the stored set unchanged.
            Set<String> skuListSet = new HashSet<>(subscriptionSkuList);
            getPrefs().edit().putStringSet(CACHE_PURCHASE_SKU_LIST, skuListSet).apply();
        } catch (Throwable th) {
        }
    }

    public static List<String> getCachePurchaseSkuList() {
        // Always returns a new list, never null. It is empty when nothing is stored or reading
        // fails, and its order follows the stored set's iteration order, not the order that was
        // saved.
        List<String> skuList = new ArrayList<>();
        try {
            Set<String> skuListSet = getPrefs().getStringSet(CACHE_PURCHASE_SKU_LIST, null);
            if (skuListSet != null) {
                skuList.addAll(skuListSet);
            }
        } catch (Throwable th) {
        }
        return skuList;
    }

    /** A user whose stored subscription has ended: the latest receipt's expiry has passed. */
    public static boolean isChurnUser() {
        GetSubscriptionDataResponse.SubscriptionReceipts receipt = getFirstReceipt(getSubscriptionData());
        // An expiry of 0 or less is treated as unknown and never counts as churn.
        return receipt != null && receipt.expiryTimeMillis > 0 && receipt.expiryTimeMillis < System.currentTimeMillis();
    }

    /** A user who cancelled a running subscription: the latest receipt still runs but renews no more. */
    public static boolean isCanceledUser() {
        GetSubscriptionDataResponse.SubscriptionReceipts receipt = getFirstReceipt(getSubscriptionData());
        // An expiry exactly equal to the current time still counts as running here, and as not
        // churned in isChurnUser.
        return receipt != null && !receipt.autoRenewing && receipt.expiryTimeMillis >= System.currentTimeMillis();
    }

    public static boolean shouldShowCancelFreeTrial() {
        // All three conditions must hold: the banner is not due, the trial is still running per
        // isFreeTrialExpired, and the dialog has not already been shown today.
        return !IAPInfo.getInstance().shouldShowBanner() && !isFreeTrialExpired() &&
                StoreAppUtils.isNotToday(getLastShowCancelFreeTrial());
    }

    public static boolean isCancelledSubscriberReminderDue() {
        // The 7-day window is 604,800,000 ms, measured from the midnight stored by
        // setLastShowCancelledSubscriber. A stored 0 counts as never shown, so the reminder is
        // due.
        return IAPInfo.getInstance().shouldShowBanner()
                && !getCachePurchaseSkuList().isEmpty()
                && hasElapsed(getLastShowCancelledSubscriber(), TimeUnit.DAYS.toMillis(7));
    }

    private static final String SUBSCRIBE_TIME = "SUBSCRIBE_TIME";

    public static void setSubscribeTime(long subscribeTime) {
        getPrefs().edit().putLong(SUBSCRIBE_TIME, subscribeTime).apply();
    }

    @SuppressWarnings("unused")
    public static long getSubscribeTime() {
        return getPrefs().getLong(SUBSCRIBE_TIME, 0);
    }

    private static final String LAST_REPORT_SUBSCRIBE_DEVICE_TIME = "LAST_REPORT_SUBSCRIBE_DEVICE_TIME";

    public static boolean shouldReportSubscribeDevice() {
        return StoreAppUtils.isRequestExpired(getPrefs().getLong(LAST_REPORT_SUBSCRIBE_DEVICE_TIME, 0), TimeUnit.DAYS.toMillis(1));
    }

    public static void markReportSubscribeDeviceTime() {
        getPrefs().edit().putLong(LAST_REPORT_SUBSCRIBE_DEVICE_TIME, System.currentTimeMillis()).apply();
    }

    private static final String PREMIUM_UPGRADE_DATA = "PREMIUM_UPGRADE_DATA";

    public static void setPremiumUpgradeInfo(PremiumUpgradeInfo info) {
        // Writing null clears the info. getPremiumUpgradeInfo treats both null and "" as no info.
        String infoJson = (info == null) ? null : info.toString();
        getPrefs().edit().putString(PREMIUM_UPGRADE_DATA, infoJson).apply();
    }

    public static PremiumUpgradeInfo getPremiumUpgradeInfo() {
        try {
            String infoJson =  getPrefs().getString(PREMIUM_UPGRADE_DATA, "");
            // An absent or cleared key, or any parse error caught below, yields null.
            if (infoJson == null || infoJson.isEmpty()) {
                return null;
            }
            return Model.parseModel(PremiumUpgradeInfo.class, infoJson);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Stores the plan duration in months (12 or 1) of the given SKU as the upgrade's starting
     * duration, leaving the info untouched when the plan can't be resolved.
     */
    public static void updatePremiumUpgradeBeforeDuration(@Nullable String subscriptionId) {
        // Passing null as the subscription data only affects the debug log. This call may also
        // store the product type when subscriptionId is the current subscription.
        Boolean isYearly = resolveSubscriptionPlanIsYearly(subscriptionId, null);
        if (Boolean.TRUE.equals(isYearly)) {
            PremiumUpgradeInfo info = getPremiumUpgradeInfo();
            if (info == null) {
                info = new PremiumUpgradeInfo();
            }
            // The yearly branch always rewrites the info, while the monthly branch below writes
            // only when beforeDuration is not already 1.
            info.beforeDuration = 12;
            setPremiumUpgradeInfo(info);
        } else if (Boolean.FALSE.equals(isYearly)) {
            PremiumUpgradeInfo info = getPremiumUpgradeInfo();
            if (info == null || info.beforeDuration != 1) {
                if (info == null) {
                    info = new PremiumUpgradeInfo();
                }
                info.beforeDuration = 1;
                setPremiumUpgradeInfo(info);
            }
        }
    }

    private static final String LAST_UPDATE_UPGRADE_PREMIUM_INFO = "LAST_UPDATE_UPGRADE_PREMIUM_INFO";

    public static void setLastUpdateUpgradePremiumInfo(long lastModifiedTime) {
        getPrefs().edit().putLong(LAST_UPDATE_UPGRADE_PREMIUM_INFO, lastModifiedTime).apply();
    }

    public static long getLastUpdateUpgradePremiumInfo() {
        return getPrefs().getLong(LAST_UPDATE_UPGRADE_PREMIUM_INFO, 0);
    }

    /**
     * Refresh the cached current-product type from the subscribed SKU,
     * or clear it when no subscribed SKU is active.
     */
    public static void refreshCurrentSubscriptionProductType() {
        // This reads the stored ID, whereas setPurchaseSubscribedId does the same sync for an ID
        // it has just written.
        String subscribedId = getPurchaseSubscribedId();
        if (TextUtils.isEmpty(subscribedId)) {
            clearCurrentSubscriptionProductType();
            return;
        }

        saveCurrentSubscriptionProductType(resolveProductType(subscribedId));
    }

    public static void saveCurrentSubscriptionProductType(@Nullable String productType) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Only the six known plan pidNames are kept. Anything else, including a package name from
        // the state items that is not a pidName, removes the key instead.
        if (isTwelveMonthProduct(productType) || isOneMonthProduct(productType)) {
            editor.putString(CURRENT_SUBSCRIPTION_PRODUCT_TYPE, productType);
        } else {
            editor.remove(CURRENT_SUBSCRIPTION_PRODUCT_TYPE);
        }
        editor.apply();
    }

    public static void clearCurrentSubscriptionProductType() {
        getPrefs().edit().remove(CURRENT_SUBSCRIPTION_PRODUCT_TYPE).apply();
    }

    /**
     * Resolve the product type from the plan purchase map, falling back to the IAP state items.
     */
    @Nullable
    public static String resolveProductType(@Nullable String subscriptionId) {
        // Only the two lookup sources are used here. Unlike resolveSubscriptionPlanIsYearly, there
        // is no fallback to the cached type or the SKU name, so this can return null where that
        // method resolves a plan.
        String productType = resolveProductTypeFromDynamicPurchaseMap(subscriptionId);
        if (productType != null) {
            return productType;
        }
        return resolveProductTypeFromIapStateItems(subscriptionId);
    }

    /**
     * Infer product type from the SKU naming convention.
     * Only SKUs containing "12_month" or "1_month" are recognized; other SKUs return null.
     */
    @Nullable
    public static String resolveProductTypeFromSkuName(@Nullable String subscriptionId) {
        if (TextUtils.isEmpty(subscriptionId)) {
            return null;
        }
        // Only the base TWELVE_MONTH or ONE_MONTH types can come from the name, never the AB or
        // winback variants.
        if (subscriptionId.contains("12_month")) {
            return IAPUtils.purchaseIdType.TWELVE_MONTH.pidName;
        }
        if (subscriptionId.contains("1_month")) {
            return IAPUtils.purchaseIdType.ONE_MONTH.pidName;
        }
        return null;
    }

    /**
     * Lookup in the per-plan purchase map (TWELVE_MONTH, ONE_MONTH, etc.),
     * loading the cached plan SKUs first when the map lacks them.
     */
    @Nullable
    public static String resolveProductTypeFromDynamicPurchaseMap(@Nullable String subscriptionId) {
        if (TextUtils.isEmpty(subscriptionId)) {
            return null;
        }
        try {
            // Backfills empty map entries from the preference cache first, so lookups still work
            // before the live map has been filled.
            ensureDefaultPlanSkusLoaded();
            ensurePlanSkusLoaded(WINBACK_PURCHASE_ID_TYPES);
            for (IAPUtils.purchaseIdType type : ALL_PURCHASE_ID_TYPES) {
                String sku = IAPUtils.purchaseIdToSku.get(type.pidName);
                // Matching is exact string equality on the SKU. The first match in
                // ALL_PURCHASE_ID_TYPES order is returned.
                if (!TextUtils.isEmpty(sku) && subscriptionId.equals(sku)) {
                    return type.pidName;
                }
            }
        } catch (Throwable th) {
            Log.errorWithThrowable("IAPPrefHelper", "resolveProductTypeFromDynamicPurchaseMap failed", th);
        }
        return null;
    }

    /**
     * Lookup among the purchase IDs of the IAP state items.
     */
    @Nullable
    public static String resolveProductTypeFromIapStateItems(@Nullable String subscriptionId) {
        if (TextUtils.isEmpty(subscriptionId)) {
            return null;
        }
        try {
            // Scans every state item and each of its purchase IDs. Null items, null IDs and items
            // without IDs are skipped, and the first exact match wins.
            for (IAPStruct.IapStateItem item : IAPUtils.copySubscriptionItems()) {
                if (item == null || CollectionUtils.isCollectionEmpty(item.purchaseIds)) {
                    continue;
                }
                for (IAPStruct.PurchaseId purchaseId : item.purchaseIds) {
                    if (purchaseId != null && subscriptionId.equals(purchaseId.id)) {
                        // The item's package name is returned as the product type.
                        // saveCurrentSubscriptionProductType keeps it only if it equals one of the
                        // six plan pidNames.
                        return item.packageName;
                    }
                }
            }
        } catch (Throwable th) {
            Log.errorWithThrowable("IAPPrefHelper", "resolveProductTypeFromIapStateItems failed", th);
        }
        return null;
    }

    /**
     * Product type cached for the currently subscribed SKU; null for any other SKU.
     */
    @Nullable
    public static String resolveCachedProductType(@Nullable String subscriptionId) {
        // The cache describes only the currently subscribed SKU, so any other SKU, or an empty
        // one, gets null.
        if (TextUtils.isEmpty(subscriptionId) || !TextUtils.equals(subscriptionId, getPurchaseSubscribedId())) {
            return null;
        }
        String productType = getPrefs().getString(CURRENT_SUBSCRIPTION_PRODUCT_TYPE, null);
        // The stored value is checked again, so an unexpected string under the key is reported as
        // null rather than returned.
        return (isTwelveMonthProduct(productType) || isOneMonthProduct(productType)) ? productType : null;
    }

    /**
     * Uses the device's default time zone. For example, 14:37:12.500 on some day becomes
     * 00:00:00.000 of that same local day.
     */
    public static long toStartOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * For example, with an anchor 25 hours ago and a window of 24 hours (86,400,000 ms), the
     * difference of 90,000,000 ms is at least the window, so this returns true. An anchor 1 hour
     * ago returns false.
     */
    public static boolean hasElapsed(long anchorTimeMs, long elapsedTimeMs) {
        long now = System.currentTimeMillis();
        return anchorTimeMs <= 0 || // no anchor time recorded
                now <= anchorTimeMs || // device clock is not past the anchor time
                now - anchorTimeMs >= elapsedTimeMs; // the given duration has passed since the anchor time
    }

    @Nullable
    public static PurchaseRecord getAccountHoldInfo() {
        try {
            String json = getPrefs().getString(ACCOUNT_HOLD_INFO, null);
            // A key that was never written gives null. A JSON parse failure is logged and also
            // gives null.
            if (json == null) {
                return null;
            }
            return PurchaseRecord.Companion.fromJson2(json);
        } catch (Exception e) {
            Log.errorWithThrowable("IAPPrefHelper", "getAccountHoldInfo exception", e);
            return null;
        }
    }

    private static final String DISPLAY_ACCOUNT_HOLD_DIALOG = "DISPLAY_ACCOUNT_HOLD_DIALOG";

    public static boolean isAccountHoldDialogDisplayed() {
        return getPrefs().getBoolean(DISPLAY_ACCOUNT_HOLD_DIALOG, false);
    }

    public static void setDisplayAccountHoldDialog(boolean displayHoldDialog) {
        getPrefs().edit().putBoolean(DISPLAY_ACCOUNT_HOLD_DIALOG, displayHoldDialog).apply();
    }

    /**
     * True when account hold info is stored but no subscription is active.
     */
    public static boolean hasAccountHoldWithoutSubscription() {
        // Both checks read the store, so clearing the subscribed ID while hold info remains makes
        // this true.
        return !hasPurchaseSubscribed() && getAccountHoldInfo() != null;
    }

    private static final String ACCOUNT_HOLD_LAST_REQUEST_TIME = "ACCOUNT_HOLD_LAST_REQUEST_TIME";

    public static boolean isAccountHoldRequestDue() {
        // A stored time of 0 or in the future counts as due, via hasElapsed.
        return hasElapsed(getPrefs().getLong(ACCOUNT_HOLD_LAST_REQUEST_TIME, 0), getAccountHoldRequestDuration());
    }

    public static void setAccountHoldLastRequestTime(long accountHoldLastRequestTime) {
        getPrefs().edit().putLong(ACCOUNT_HOLD_LAST_REQUEST_TIME, accountHoldLastRequestTime).apply();
    }

    private static final String ACCOUNT_HOLD_INFO = "ACCOUNT_HOLD_INFO";

    public static void setAccountHoldInfo(String accountHoldInfo) {
        getPrefs().edit().putString(ACCOUNT_HOLD_INFO, accountHoldInfo).apply();
    }

    public static long getAccountHoldRequestDuration() {
        try {
            // The remote config value must parse as milliseconds. An empty or non-numeric value
            // throws, so the fallback of 432,000,000 ms is used.
            return Long.valueOf(FirebaseUtils.getString(PfCommon.isDebuggable(),
                    R.xml.remote_config_defaults,
                    "AN_ACCOUNT_HOLD_REQUEST_DURATION", ""));
        } catch (Exception ee) {
            // AN_ACCOUNT_HOLD_REQUEST_DURATION not found or not valid number, use 5 days
            return 1000L * 60 * 60 * 24 * 5;
        }
    }

    public static boolean isWinbackEligible() {
        // Backfills from the cache first, then reports true if either winback SKU is known.
        ensureDefaultPlanSkusLoaded();
        ensurePlanSkusLoaded(WINBACK_PURCHASE_ID_TYPES);
        return !TextUtils.isEmpty(IAPUtils.purchaseIdToSku.get(IAPUtils.purchaseIdType.WINBACK_12_MONTH.pidName))
                || !TextUtils.isEmpty(IAPUtils.purchaseIdToSku.get(IAPUtils.purchaseIdType.WINBACK_1_MONTH.pidName));
    }

    /**
     * Whether the current subscription is a yearly plan; null when its plan can't be resolved.
     */
    @Nullable
    public static Boolean resolveSubscribedPlanIsYearly(){
        // Besides answering, this stores the resolved type for the current subscription, as a side
        // effect of resolveSubscriptionPlanIsYearly.
        return resolveSubscriptionPlanIsYearly(getPurchaseSubscribedId(), null);
    }

    /**
     * Resolve whether the given SKU is a yearly (true) or monthly (false) plan.
     * Lookup order:
     * 1. Plan purchase map (purchaseIdToSku)
     * 2. IAP state items
     * 3. Cached product type of the subscribed SKU
     * 4. SKU naming convention ("12_month"/"1_month")
     */
    @Nullable
    public static Boolean resolveSubscriptionPlanIsYearly(@Nullable String subscriptionId,
                                                   @Nullable GetSubscriptionDataResponse subscriptionData) {
        // Try the plan purchase map first, then the IAP state items
        String productType = resolveProductTypeFromDynamicPurchaseMap(subscriptionId);
        // The source tag only feeds the debug log. It always names the last source tried, even if
        // that source also returned null.
        String source = "server_purchase_map";
        if (productType == null) {
            productType = resolveProductTypeFromIapStateItems(subscriptionId);
            source = "iap_state_items";
        }
        // Then the cached product type of the subscribed SKU
        if (productType == null) {
            productType = resolveCachedProductType(subscriptionId);
            source = "cached_product_type";
        }
        // Last, the SKU naming convention
        if (productType == null) {
            productType = resolveProductTypeFromSkuName(subscriptionId);
            source = "sku_name_convention";
        }
        // Only the current subscription's type is stored and logged. Resolving any other SKU has
        // no side effects.
        if (isTwelveMonthProduct(productType)) {
            if (TextUtils.equals(subscriptionId, getPurchaseSubscribedId())) {
                saveCurrentSubscriptionProductType(productType);
                logSubscriptionPlanResolution(source, subscriptionId, subscriptionData, productType, true);
            }
            return true;
        }
        if (isOneMonthProduct(productType)) {
            if (TextUtils.equals(subscriptionId, getPurchaseSubscribedId())) {
                saveCurrentSubscriptionProductType(productType);
                logSubscriptionPlanResolution(source, subscriptionId, subscriptionData, productType, false);
            }
            return false;
        }
        // An unresolved current subscription is always logged. Resolved ones are logged only under
        // the purchaseType condition in logSubscriptionPlanResolution.
        if (TextUtils.equals(subscriptionId, getPurchaseSubscribedId())) {
            logSubscriptionPlanResolution("unresolved", subscriptionId, subscriptionData, productType, null);
        }
        return null;
    }

    @Nullable
    public static String getTwelveMonthSkuFor(@Nullable String subscriptionId) {
        if (TextUtils.isEmpty(subscriptionId)) {
            return null;
        }

        // Same four-step lookup as resolveSubscriptionPlanIsYearly, but nothing is stored or
        // logged.
        String productType = resolveProductTypeFromDynamicPurchaseMap(subscriptionId);
        if (productType == null) {
            productType = resolveProductTypeFromIapStateItems(subscriptionId);
        }
        if (productType == null) {
            productType = resolveCachedProductType(subscriptionId);
        }
        if (productType == null) {
            productType = resolveProductTypeFromSkuName(subscriptionId);
        }
        if (productType == null) {
            return null;
        }

        ensureDefaultPlanSkusLoaded();
        // All six plan SKUs are needed for the mapping below, so every empty entry is backfilled
        // from the cache.
        ensurePlanSkusLoaded(ALL_PURCHASE_ID_TYPES);

        // Each monthly type maps to its yearly counterpart. A yearly input, or a package name that
        // is not a pidName, falls through and returns null.
        if (IAPUtils.purchaseIdType.ONE_MONTH.pidName.equals(productType)) {
            return IAPUtils.purchaseIdToSku.get(IAPUtils.purchaseIdType.TWELVE_MONTH.pidName);
        }
        if (IAPUtils.purchaseIdType.AB_ONE_MONTH.pidName.equals(productType)) {
            return IAPUtils.purchaseIdToSku.get(IAPUtils.purchaseIdType.AB_TWELVE_MONTH.pidName);
        }
        if (IAPUtils.purchaseIdType.WINBACK_1_MONTH.pidName.equals(productType)) {
            String winbackTwelveMonthSku = IAPUtils.purchaseIdToSku.get(IAPUtils.purchaseIdType.WINBACK_12_MONTH.pidName);
            // For example, a WINBACK_1_MONTH subscription gets the WINBACK_12_MONTH SKU when one
            // is known, and otherwise the plain TWELVE_MONTH SKU.
            return TextUtils.isEmpty(winbackTwelveMonthSku)
                    ? IAPUtils.purchaseIdToSku.get(IAPUtils.purchaseIdType.TWELVE_MONTH.pidName)
                    : winbackTwelveMonthSku;
        }
        return null;
    }

    public static void cachePlanSkuMap() {
        SharedPreferences.Editor editor = getPrefs().edit();
        for (IAPUtils.purchaseIdType type : ALL_PURCHASE_ID_TYPES) {
            String sku = IAPUtils.purchaseIdToSku.get(type.pidName);
            // Missing SKUs are saved as "", which loadCachedPlanSkus skips when reading back. This
            // saves a snapshot of the current map for later sessions.
            editor.putString("CACHED_PLAN_SKU_" + type.pidName, sku != null ? sku : "");
        }
        editor.apply();
    }

    public static void loadCachedPlanSkus(IAPUtils.purchaseIdType... types) {
        for (IAPUtils.purchaseIdType type : types) {
            String sku = getPrefs().getString("CACHED_PLAN_SKU_" + type.pidName, null);
            // Fills only empty entries, so a live SKU in the map is never overwritten by the
            // cached one.
            if (TextUtils.isEmpty(IAPUtils.purchaseIdToSku.get(type.pidName)) && !TextUtils.isEmpty(sku)) {
                IAPUtils.purchaseIdToSku.put(type.pidName, sku);
            }
        }
    }

    /**
     * The parameter is compared against plan pidNames, not raw SKUs, so a store SKU passed here
     * matches only if it happens to equal a pidName.
     */
    public static boolean isOneMonthProduct(@Nullable String subscriptionId) {
        return IAPUtils.purchaseIdType.ONE_MONTH.pidName.equals(subscriptionId)
                || IAPUtils.purchaseIdType.AB_ONE_MONTH.pidName.equals(subscriptionId)
                || IAPUtils.purchaseIdType.WINBACK_1_MONTH.pidName.equals(subscriptionId);
    }

    public static boolean isTwelveMonthProduct(@Nullable String subscriptionId) {
        return IAPUtils.purchaseIdType.TWELVE_MONTH.pidName.equals(subscriptionId)
                || IAPUtils.purchaseIdType.AB_TWELVE_MONTH.pidName.equals(subscriptionId)
                || IAPUtils.purchaseIdType.WINBACK_12_MONTH.pidName.equals(subscriptionId);
    }

    public static void ensureDefaultPlanSkusLoaded() {
        // Loads from the cache only when all six entries are empty. If any single entry is set,
        // the whole load is skipped.
        for (IAPUtils.purchaseIdType type : ALL_PURCHASE_ID_TYPES) {
            if (!TextUtils.isEmpty(IAPUtils.purchaseIdToSku.get(type.pidName))) {
                return;
            }
        }
        loadCachedPlanSkus(ALL_PURCHASE_ID_TYPES);
    }

    public static void ensurePlanSkusLoaded(IAPUtils.purchaseIdType... types) {
        // Loads the given types as soon as one of them is empty. loadCachedPlanSkus then fills
        // only the entries that are still empty.
        for (IAPUtils.purchaseIdType type : types) {
            if (TextUtils.isEmpty(IAPUtils.purchaseIdToSku.get(type.pidName))) {
                loadCachedPlanSkus(types);
                return;
            }
        }
    }

    public static boolean hasAnyProSku() {
        for (String sku : getCachePurchaseSkuList()) {
            // Only a SKU that resolves to a yearly plan counts. Monthly or unresolved SKUs are
            // ignored, and resolving the current subscription stores its type.
            Boolean isYearly = resolveSubscriptionPlanIsYearly(sku, null);
            if (Boolean.TRUE.equals(isYearly)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static GetSubscriptionDataResponse.SubscriptionReceipts getFirstReceipt(
            @Nullable GetSubscriptionDataResponse subscriptionData) {
        if (subscriptionData == null
                || subscriptionData.payload == null
                || CollectionUtils.isCollectionEmpty(subscriptionData.payload.receipts)) {
            return null;
        }
        // Takes the receipt at index 0. Isolated by the checks above, a null response, payload or
        // empty receipt list gives null.
        return subscriptionData.payload.receipts.get(0);
    }

    public static void logSubscriptionPlanResolution(@NonNull String source,
                                                      @Nullable String subscriptionId,
                                                      @Nullable GetSubscriptionDataResponse subscriptionData,
                                                      @Nullable String productType,
                                                      @Nullable Boolean isYearly) {
        GetSubscriptionDataResponse.SubscriptionReceipts firstReceipt = getFirstReceipt(subscriptionData);
        // The value is -1 when there is no receipt.
        int purchaseType = (firstReceipt != null) ? firstReceipt.purchaseType : -1;
        // Logs only unresolved plans, or receipts whose purchaseType is 0. Other resolutions stay
        // silent.
        if (isYearly == null || purchaseType == 0) {
            Log.debug("IAPPrefHelper", "resolveSubscriptionPlanIsYearly source=" + source
                    + " currentSubId=" + subscriptionId
                    + " productType=" + productType
                    + " isTrial=" + (subscriptionData != null && subscriptionData.isTrial())
                    + " purchaseType=" + purchaseType
                    + " result=" + isYearly);
        }
    }

}
