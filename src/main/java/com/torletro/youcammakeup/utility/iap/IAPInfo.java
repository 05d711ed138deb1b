/*
 * Keeps the purchase and subscription state in one shared instance, mirrored between two
 * AtomicBoolean flags and IAPPrefHelper preferences. The constructor seeds both flags from the
 * stored preferences. setSubscribed and updatePurchase write the preferences and the flags while
 * holding the flag's own lock. When a product ID is present, updatePurchase starts
 * fetchSubscriptionData, whose response goes to onSubscriptionResponse to log an analytics event
 * and store the order ID. It also calls syncPurchase to look up the order online. isFreeTier,
 * isPremium, shouldShowBanner and shouldShowUpsell derive their answers from these flags.
 */
package com.torletro.youcammakeup.utility.iap;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.clflurry.FlurryBaseEvent;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.renvivel.model.Model;
import com.pf.common.utility.StringUtils;

import adfree.AdFreeProvider;
import app.network.response.GsonBaseResponse;
import io.reactivex.internal.functions.Functions;
import app.multilayer.AppSchedulers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class IAPInfo {
    /**
     * Bound to isAdFree, which depends only on the AdController ad setting and not on the purchase
     * flags.
     */
    public final static AdFreeProvider.AdFreeSupplier adFreeSupplier = IAPInfo::isAdFree;
    public final AtomicBoolean subscribed = new AtomicBoolean(false);
    public final AtomicBoolean hasPurchase = new AtomicBoolean(false);

    /**
     * The holder class creates the instance on first use by getInstance, and the JVM serialises
     * that class initialisation.
     */
    public static class SingletonHolder {
        public static final IAPInfo INSTANCE = new IAPInfo();
    }

    public static IAPInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public static class PurchaseInfo extends Model {
        public ArrayList<Info> purchaseList;

        public static class Info extends Model {
            public String skuId;
            public long purchaseTime;
        }
    }

    /**
     * Ignores the response and only records the report time in preferences.
     */
    public static void refreshStatus(GsonBaseResponse ignored) {
        IAPPrefHelper.markReportSubscribeDeviceTime();
    }

    public static boolean isAdFree() {
        return !AdController.isAdEnabled();
    }

    public IAPInfo() {
        subscribed.set(IAPPrefHelper.isPurchasePro());
        hasPurchase.set(IAPPrefHelper.hasPurchaseSubscribed());
    }

    /**
     * Subscribes with empty consumers, so errors are swallowed. onFinished runs in doFinally after
     * either success or error. The method lock covers only subscribing, not the later response.
     */
    @SuppressLint("CheckResult")
    public synchronized void fetchSubscriptionData(@Nullable String savedProductID, @NonNull String productID, @Nullable Runnable onFinished) {
        Factory.getSubscriptionData().doOnSuccess(response -> onSubscriptionResponse(productID, savedProductID, response))
            .doFinally(() -> runIfNotNull(onFinished))
            .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    public boolean isFreeTier() {
        return !hasPurchased() && !isSubscribed();
    }

    /** A purchase or a subscription is held: the opposite of isFreeTier. */
    public boolean isPremium() {
        return !isFreeTier();
    }

    /**
     * Checks only the purchase flag, so a subscription alone does not hide the banner.
     */
    public boolean shouldShowBanner() {
        return StoreAppUtils.isStoreRatingEligible() && !hasPurchased();
    }

    public boolean shouldShowUpsell() {
        return StoreAppUtils.isStoreRatingEligible() && isFreeTier();
    }

    public boolean isSubscribed() {
        synchronized (subscribed) {
            return subscribed.get();
        }
    }

    /**
     * Also returns true whenever the test configuration fakes a subscription.
     */
    public boolean hasPurchased() {
        synchronized (hasPurchase) {
            return hasPurchase.get() || TestConfigHelper.getInstance().isEnableIapFakeSubscribe();
        }
    }

    /** The online (downloaded premium) effects come with a purchase. */
    public boolean hasOnlineEffect() {
        return hasPurchased();
    }

    /**
     * The stored trial flag is rewritten only when the product ID differs from the saved one,
     * including when the saved one is null. The new order ID is stored only after logging, so
     * logging compares against the previous order.
     */
    public final void onSubscriptionResponse(String productID, @Nullable String savedProductID, GetSubscriptionDataResponse data) {
        String oldOrderID = IAPPrefHelper.getPurchaseOrderIdWithSequential();
        String orderID = data.getOrderId();
        boolean isTrialThisTime = data.isTrial();
        boolean startedFromTrial = isTrialThisTime || IAPPrefHelper.isPurchaseStartFromTrial();

        if (!productID.equals(savedProductID)) {
            IAPPrefHelper.setPurchaseStartFromTrial(isTrialThisTime);
        }
        // startedFromTrial is passed as the last parameter, which logSubscriptionEvent names
        // isTrialThisTime.
        logSubscriptionEvent(productID, orderID, isTrialThisTime, oldOrderID, startedFromTrial);
        IAPPrefHelper.setPurchaseOrderIdWithSequential(orderID);
    }

    @SuppressLint("CheckResult")
    public final void syncPurchase(String productID, String orderID, String oldOrderID) {
        if (StringUtils.isEmpty(productID) || StringUtils.isEmpty(orderID)) {
            return;
        }

        // The network lookup runs only when the order changed or a device report is due. On
        // success, refreshStatus records the report time.
        if (!orderID.equals(oldOrderID) || IAPPrefHelper.shouldReportSubscribeDevice()) {
            Factory.getIdLookup(orderID, ChannelUnit.getYmkcnChannel())
                .subscribeOn(AppSchedulers.io())
                .subscribe(IAPInfo::refreshStatus, Functions.emptyConsumer());
        }
    }

    /**
     * Sends one event per new order ID. For product "pro": a trial gives "pro_Trial" and an order
     * without ".." gives "pro_1Subs". Order "X..2" with the last flag false gives 1+2+1=4,
     * "pro_4Subs", and with it true gives 3, "pro_3Subs". When the count exceeds 5 nothing is
     * sent. Exceptions, such as NumberFormatException from a non-numeric suffix, are swallowed.
     */
    public final void logSubscriptionEvent(@NonNull String productID, @Nullable String orderID, boolean isTrial, @Nullable String lastOrderId, boolean isTrialThisTime) {
        try {
            if (orderID != null && !orderID.equals(lastOrderId)) {
                String event = productID + '_';
                if (isTrial) {
                    event += "Trial";
                } else {
                    int logSeq = 1;

                    // order IDs carry a renewal count after ".."
                    int idx = orderID.indexOf("..");
                    // Requiring idx > 0 means a ".." at the very start of the ID is not read as a
                    // count.
                    if (idx > 0) {
                        logSeq += Integer.parseInt(orderID.substring(idx + 2));

                        if (!isTrialThisTime) {
                            logSeq += 1;
                        }
                    }

                    if (logSeq > 5) {
                        event = null;
                    } else {
                        event += logSeq + "Subs";
                    }
                }

                if (event != null) {
                    new FlurryBaseEvent(event).sendImmediately();
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void setPurchase(String productID, String orderID) {
        updatePurchase(productID, orderID, null);
    }

    /**
     * Reads the saved product and order IDs before overwriting them, so fetch and sync see the old
     * values. An empty productID clears hasPurchase and returns without any network call. The
     * hasPurchase lock is held while both requests are started.
     */
    public void updatePurchase(String productID, String orderID, @Nullable Runnable onFinished) {
        synchronized (hasPurchase) {
            String savedProductID = IAPPrefHelper.getPurchaseSubscribedId();
            String savedOrderID = IAPPrefHelper.getPurchaseOrderId();
            IAPPrefHelper.setPurchaseSubscribedId(productID);
            IAPPrefHelper.setPurchaseOrderId(orderID);
            hasPurchase.set(!TextUtils.isEmpty(productID));

            if (StringUtils.isEmpty(productID)) {
                return;
            }

            fetchSubscriptionData(savedProductID, productID, onFinished);

            syncPurchase(productID, orderID, savedOrderID);
        }
    }

    /**
     * IAPWebStoreHelper.onSubscribed fires only on a false-to-true change. isSubscribed re-enters
     * the monitor this thread already holds.
     */
    public void setSubscribed(boolean subscribedOrNot) {
        synchronized (subscribed) {
            if (subscribedOrNot && !isSubscribed()) {
                IAPWebStoreHelper.onSubscribed();
            }

            IAPPrefHelper.setPurchasePro(subscribedOrNot);
            subscribed.set(subscribedOrNot);
        }
    }
}
