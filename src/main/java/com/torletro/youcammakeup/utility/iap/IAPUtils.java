/*
 * Holds process-wide static tables of server subscription packages, purchase history and trial
 * eligibility, decides which beauty modes in a makeup state need a purchase, and runs billing
 * queries, purchases and upgrades through each instance's own BillingManager. Startup runs the
 * server id fetch, then refreshPurchasesThenNotify builds the SKU list off the main thread and
 * refreshPurchaseListAndNotify queries it on the main thread, ending in IapInitCallback.
 * fetchSubscriptionInfoAsync fills purchaseIdToSku, then queryPurchaseHistoryAsync rebuilds the
 * tables through saveSubscriptionState, which fills trialEligibleIds before updatePurchaseIdList
 * reads it. Short-lived instances serve one-off queries and call disposeBilling when done.
 */
package com.torletro.youcammakeup.utility.iap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.panel.RetouchHelper;
import com.torletro.youcammakeup.clflurry.YMKChurnRecoveryEvent;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.ShareLookHelper;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youperfect.utility.CommonUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.billing.IabConfig;
import com.pf.common.android.PackageUtils;
import app.context.PfCommon;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.PatternInfo;

import app.ui.AdLogger;

import io.reactivex.subjects.CompletableSubject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import app.iap.CompletionCallback;
import app.iap.IapProductKeys;
import app.iap.WinBackPriceCallback;
import app.multilayer.DatabaseHelper;
import app.network.response.PurchaseResponse;
import app.resources2.BillingInfoListener;
import app.resources2.BillingManager;
import app.resources2.InventoryListener;
import app.resources2.PurchaseListener;
import app.resources2.SkuListener;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import org.jetbrains.annotations.TestOnly;

import pattern.palette.db.PeltaRelCatalog;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Consumer;

public class IAPUtils {
    static {
        try {
            IabConfig.testMode = PfCommon.isDebuggable() || TestConfigHelper.getInstance().isEnableIapTestMode();
        } catch (Throwable e) {
            IabConfig.testMode = false;
            Log.warnWithThrowable("IAPUtils", "static init failed, defaulting testMode=false", e);
        }
    }

    /**
     * User types whose churn query is in flight: queryChurnUserData adds the type before querying
     * and its release step removes it, so a second call for the same type while one runs returns
     * at once, and a call after it finishes may query again.
     */
    public static final Set<YMKChurnRecoveryEvent.UserType> churnNotifiedTypes = new HashSet<>();
    /**
     * Set on the first initializeAsync call, before its fetch finishes; later calls without force
     * then complete immediately, even if that first fetch failed.
     */
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Shared result for nothing locked: allowed is false and the mode list empty; returned when
     * PackageUtils.isYmk4b is true, for looks with no paid modes and for a null state.
     */
    public static final ModeLockState emptyModeState = new ModeLockState(false, "", Collections.emptyList());
    /**
     * SKUs with more than zero trial days that are absent from the purchase history; cleared and
     * refilled by saveSubscriptionState and read through isTrialEligible.
     */
    public static final Collection<String> trialEligibleIds = new CopyOnWriteArraySet<>();
    /**
     * App's iapStateItem list.
     */
    public static final List<IAPStruct.IapStateItem> iapStateItems = new CopyOnWriteArrayList<>();
    /**
     * App's purchase history ids.
     */
    public static final Collection<String> purchaseHistoryIds = new CopyOnWriteArraySet<>();
    /**
     * The same seven modes removeLockedEffects clears when their pattern is premium.
     */
    public static final List<BeautyMode> paidBeautyModes = ImmutableList.of(
            BeautyMode.LIP_ART,
            BeautyMode.FACE_ART,
            BeautyMode.FACE_ART_LAYER_2,
            BeautyMode.EARRINGS,
            BeautyMode.HAIR_BAND,
            BeautyMode.EYE_WEAR,
            BeautyMode.NECKLACE
    );
    /**
     * Set only when saveSubscriptionState runs to its end; once true, getSubscriptionIdsAsync
     * skips reading the cached server response.
     */
    public static final AtomicBoolean purchaseHistoryLoaded = new AtomicBoolean(false);
    /**
     * Package name (a purchaseIdType pidName such as "1 Month") to purchase id. When a package
     * lists several ids, each put overwrites the previous one, so the last id in the response
     * wins.
     */
    public static final Map<String, String> purchaseIdToSku = new ConcurrentHashMap<>();
    /** The same map under the name the test settings page reads. */
    public static final Map<String, String> purchaseIdMap = purchaseIdToSku;

    /** The app's iapStateItem list, as the test settings page reads it. */
    public static List<IAPStruct.IapStateItem> getIapStateItems() {
        // Returns the live list, not a copy; copySubscriptionItems gives a snapshot.
        return iapStateItems;
    }

    //All purchase id types are listed here. if new type added, need to add one right here.
    public enum purchaseIdType {
        ONE_MONTH("1 Month"),
        TWELVE_MONTH("12 Month"),
        CANCELLED_SUBSCRIBER("canSubscriber"),
        CANCEL_FREE_TRIAL("freeTrialCan"),
        AB_ONE_MONTH("ABTesting_1 Month"),
        AB_TWELVE_MONTH("ABTesting_12 Month"),

        WINBACK_12_MONTH("WinBack_12 Month"),
        WINBACK_1_MONTH("WinBack_1 Month");


        /**
         * The package name the server uses for this type; matched against IapStateItem.packageName
         * and used as the key into purchaseIdToSku.
         */
        public final String pidName;

        private purchaseIdType(String pidName) {
            this.pidName = pidName;
        }

        /**
         * Builds a new array on each call, in declaration order, so callers may modify it freely.
         */
        public static purchaseIdType[] getAll() {
            return new purchaseIdType[]{ONE_MONTH, TWELVE_MONTH, CANCELLED_SUBSCRIBER, CANCEL_FREE_TRIAL, AB_ONE_MONTH, AB_TWELVE_MONTH, WINBACK_12_MONTH, WINBACK_1_MONTH};
        }
    }


    /**
     * Beauty modes in {@link IAPUtils#originalLookExcludedModes} are not counted as paid in a non-original look.
     */
    public static final Set<BeautyMode> originalLookExcludedModes = ImmutableSet.of(
            BeautyMode.HAIR_DYE,
            BeautyMode.LIP_STICK,
            BeautyMode.BLUSH,
            BeautyMode.EYE_LINES,
            BeautyMode.EYE_LASHES,
            BeautyMode.SKIN_TONER,
            BeautyMode.EYE_BROW
    );
    public final BillingManager inAppBilling = new BillingManager(Globals.getAppContext(), IapProductKeys.getIapKey());
    public static ChurnRecoveryListener churnListener;

    /**
     * Returns the pattern ids of the state's effects whose catalog entry is premium, in effect
     * order. It runs one database lookup per effect that has a pattern id, hence the worker-thread
     * rule; effects sharing a pattern id add it once per effect.
     */
    @WorkerThread
    public static List<String> getAvailableExternalPatternIds(MakeupState currentState) {
        List<YMKPrimitiveData.Effect> effects = ShareLookHelper.getEffectsFromState(currentState);
        List<String> ids = new ArrayList<>();
        for (YMKPrimitiveData.Effect effect : effects) {
            if (effect != null && !TextUtils.isEmpty(effect.getPatternId())) {
                String externalPatternGUID = effect.getPatternId();
                final PatternInfo patternInfo = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(), externalPatternGUID);
                if (patternInfo != null && patternInfo.isPremium()) {
                    ids.add(externalPatternGUID);
                }
            }
        }
        return ids;
    }

    /**
     * Provide for UI and check-strategy to get the list of selected subscription items.
     */
    @NonNull
    public static List<IAPStruct.IapStateItem> getSelectedSubscriptionItems() {
        // Keeps the last item found for each of the four package names.
        List<IAPStruct.IapStateItem> subscriptionItems = new ArrayList<>();
        IAPStruct.IapStateItem oneMonthItem = null, twelveMonthItem = null;
        IAPStruct.IapStateItem abOneMonthItem = null, abTwelveMonthItem = null;

        for (IAPStruct.IapStateItem i : iapStateItems) {
            if (purchaseIdType.ONE_MONTH.pidName.equals(i.packageName)) {
                oneMonthItem = i;
            } else if (purchaseIdType.TWELVE_MONTH.pidName.equals(i.packageName)) {
                twelveMonthItem = i;
            } else if (purchaseIdType.AB_ONE_MONTH.pidName.equals(i.packageName)) {
                abOneMonthItem = i;
            } else if (purchaseIdType.AB_TWELVE_MONTH.pidName.equals(i.packageName)) {
                abTwelveMonthItem = i;
            }
        }

        // Price group B gets the A/B pair only when both of its items exist, otherwise it falls
        // back to the standard pair; if either item of the chosen pair is missing the list stays
        // empty, so the result holds zero or two items, monthly first.
        if ("B".equals(AbTestManager.getCachedPriceGroup()) && abOneMonthItem != null && abTwelveMonthItem != null) {
            subscriptionItems.add(abOneMonthItem);
            subscriptionItems.add(abTwelveMonthItem);
        } else if (oneMonthItem != null && twelveMonthItem != null) {
            subscriptionItems.add(oneMonthItem);
            subscriptionItems.add(twelveMonthItem);
        }
        return subscriptionItems;
    }

    /**
     * Looks through every package for the first purchase id equal to id and returns its trial
     * days. An empty id, no match, canTrial false, or text that Integer.parseInt rejects (null
     * included) all give 0; for example freeTrialday "7" with canTrial true gives 7.
     */
    public static int getTrialDaysById(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }

        for (IAPStruct.IapStateItem iapStateItem: iapStateItems) {
            for (IAPStruct.PurchaseId j : iapStateItem.purchaseIds) {
                if (id.equals(j.id)) {
                    if (!j.canTrial) {
                        Log.debug("IAPUtils", "getTrailDayById: id: " + id + " cannot trial, return 0 trial day");
                        return 0;
                    }
                    try {
                        return Integer.parseInt(j.freeTrialday);
                    } catch (NumberFormatException e) {
                        Log.errorWithThrowable("IAPUtils", "getTrailDayById: NumberFormatException for id: " + id, e);
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * True when the sku has free trial days and is not in the purchase history.
     */
    public static boolean isTrialEligible(@Nullable String sku) {
        // Reads only trialEligibleIds, which stays empty until saveSubscriptionState has run, so
        // every SKU is false before that.
        return !TextUtils.isEmpty(sku) && trialEligibleIds.contains(sku);
    }

    public static void showPurchaseErrorToast(int errorCode) {
        showBillingError(errorCode);
    }

    @Nullable
    public static IAPStruct.IapStateItem getDefaultSubscriptionItem() {
        // Returns the A/B yearly item for price group B when present, otherwise the standard
        // yearly item, which is null when the server sent none.
        IAPStruct.IapStateItem twelveMonthItem = null;
        IAPStruct.IapStateItem abTwelveMonthItem = null;

        for (IAPStruct.IapStateItem i : iapStateItems) {
            if (purchaseIdType.TWELVE_MONTH.pidName.equals(i.packageName)) {
                twelveMonthItem = i;
            } else if (purchaseIdType.AB_TWELVE_MONTH.pidName.equals(i.packageName)) {
                abTwelveMonthItem = i;
            }
        }

        if ("B".equals(AbTestManager.getCachedPriceGroup()) && abTwelveMonthItem != null) {
            return abTwelveMonthItem;
        }
        return twelveMonthItem;
    }

    public static void showBillingError(int code) {
        // Without a network the connection message is shown for any code. With a network only
        // codes 4 and 6 show a message; every other code shows nothing.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastMessageDefaultGravity(Globals.getAppContext().getString(R.string.no_connect_to_google_play));
        } else {
            if (4 == code) {
                ToastUtils.showToastMessageDefaultGravity(Globals.getAppContext().getString(R.string.purchase_error));
            } else if (6 == code) {
                ToastUtils.showToastMessageDefaultGravity(Globals.getAppContext().getString(R.string.account_no_purchase));
            }
        }
    }

    public static void showRestoreResult(Runnable callback) {
        showToastThenRun(callback, R.string.iap_billing_restore_purchased);
    }

    /**
     * Shows the toast first and then runs the callback synchronously on the calling thread; a null
     * callback only shows the toast.
     */
    public static void showToastThenRun(Runnable callback, int stringResId) {
        ToastUtils.showToastMessageDefaultGravity(Globals.getAppContext().getString(stringResId));
        if (callback != null) {
            callback.run();
        }
    }

    @WorkerThread
    public static ModeLockState getLockedModeState(MakeupState currentState) {
        // The database lookups happen in getBeautyModesForLook, hence the worker-thread rule; when
        // PackageUtils.isYmk4b is true all checks are skipped and nothing is locked.
        if (PackageUtils.isYmk4b()) {
            return emptyModeState;
        }

        final List<BeautyMode> paidModes = getBeautyModesForLook(currentState);

        // For a non-original look, the excluded modes are not counted as paid.
        if (isCustomLook(currentState)) {
            // Example: a custom look whose effects give [LIP_STICK, EYE_WEAR] keeps [EYE_WEAR] and
            // yields allowed true with that list, while the same modes in the original look stay
            // counted.
            paidModes.removeAll(originalLookExcludedModes);
        }

        // allowed is true exactly when paid modes remain; getPurchaseState turns it into
        // PremiumState.premium.
        if (!CollectionUtils.isCollectionEmpty(paidModes)) {
            return new ModeLockState(true, "", paidModes);
        }

        return emptyModeState;
    }

    /** getLockedModeState under the name the skin-care removal screen uses. */
    @WorkerThread
    public static ModeLockState getModeLockState(MakeupState currentState) {
        return getLockedModeState(currentState);
    }

    /** The modes a free trial can cover: the ones getBeautyModesForLook counts through PremiumFeatureFreeTrialUtils. */
    public static final List<BeautyMode> FREE_TRIAL_MODES = ImmutableList.of(
            BeautyMode.FACE_RESHAPE, BeautyMode.VALSAVEL, BeautyMode.EYE_SIZE, BeautyMode.NOSE_SIZE, BeautyMode.LIP_SIZE);

    /**
     * The state is under a free trial: trials are offered (PremiumFeatureFreeTrialUtils) and the
     * state applies one of FREE_TRIAL_MODES. Without an offered trial it is not (the locked side).
     */
    public static boolean isFreeTrialState(@Nullable MakeupState currentState) {
        // A null state or trials switched off give false; otherwise the modes are checked in list
        // order and the first applied one returns true.
        if (currentState == null || !PremiumFeatureFreeTrialUtils.isFreeTrialEnabled()) {
            return false;
        }
        for (BeautyMode mode : FREE_TRIAL_MODES) {
            if (PremiumFeatureFreeTrialUtils.isModeApplied(currentState, mode, false)) {
                return true;
            }
        }
        return false;
    }

    /** removeLockedEffects under the name the skin-care removal screen uses (its premium reset). */
    @WorkerThread
    public static void resetSkuLock(MakeupState currentState) {
        removeLockedEffects(currentState);
    }

    /**
     * The flag is set before the fetch, and a forced call runs again regardless. Both outcomes go
     * on to refreshPurchasesThenNotify with usePipe false, so IapInitCallback disposes the billing
     * of the throwaway instance created here; a fetch error still reaches the subscriber after
     * doOnError. The returned Completable finishes with the id fetch, not with the purchase query
     * started after it.
     */
    public static Completable initializeAsync(boolean force) {
        if (initStarted.get() && !force) {
            return Completable.complete();
        }
        initStarted.set(true);
        final IAPUtils that = new IAPUtils();
        return Factory.getSubscriptionIds(PreferenceHelper.isAutoRestoreFirstTime())
                .doOnSuccess(userPurchaseIdList -> onInitializeSuccess(that, userPurchaseIdList))
                .doOnError(throwable -> onInitializeError(that, throwable))
                .ignoreElement();
    }

    /** Blocking: runs the purchase-state load again (the test settings read getIapStateItems after it); a failed load leaves the states as they are. */
    @WorkerThread
    public static void refreshIapStates() {
        // onErrorComplete turns a failed fetch into normal completion. blockingAwait waits only
        // for the server id fetch; the purchase query it starts runs later on the main thread.
        initializeAsync(true).onErrorComplete().blockingAwait();
    }

    public static void onInitializeSuccess(IAPUtils that, ArrayList<String> userPurchaseIdList) {
        refreshPurchasesThenNotify(userPurchaseIdList, null, false, that);
    }

    public static void onInitializeError(IAPUtils that, Throwable throwable) {
        // A failed fetch still continues with an empty base list, so the pro-version key and the
        // stored subscription or account-hold id are still queried.
        refreshPurchasesThenNotify(new ArrayList<>(), null, false, that);
    }

    @WorkerThread
    public static List<BeautyMode> getBeautyModesForLook(MakeupState currentState) {
        // Requires a non-null state. The unmodified default original look counts as having no paid
        // modes and returns an immutable empty list; every other path returns a new mutable list.
        if (TextUtils.equals(currentState.getLookGuid(), "default_original_looks") && !currentState.isModified()) {
            return Collections.emptyList();
        }

        final List<YMKPrimitiveData.Effect> effects = ShareLookHelper.getEffectsFromState(currentState);
        // Keyed by pattern id, so effects sharing a pattern count once, under the mode of the last
        // such effect; two different premium patterns of the same mode add that mode twice.
        final Map<String, BeautyMode> patternModes = new HashMap<>();
        for (YMKPrimitiveData.Effect effect : effects) {
            if (effect != null && !TextUtils.isEmpty(effect.getPatternId())) {
                patternModes.put(effect.getPatternId(), effect.getBeautyMode());
            }
        }

        final List<BeautyMode> paidModes = new ArrayList<>();
        if (!CollectionUtils.isMapEmpty(patternModes)) {
            // One batch lookup for all pattern ids; a mode is added for each returned pattern
            // marked premium.
            final Map<String, PatternInfo> patternInfos = PeltaRelCatalog.getPatternInfos(DatabaseHelper.getDatabase(), new ArrayList<>(patternModes.keySet()));
            if (!CollectionUtils.isMapEmpty(patternInfos)) {
                for (String patternGuid : patternInfos.keySet()) {
                    final PatternInfo patternInfo = patternInfos.get(patternGuid);
                    if (patternInfo != null && patternInfo.isPremium()) {
                        paidModes.add(patternModes.get(patternGuid));
                    }
                }
            }
        }

        // Color effect and background count as paid when their own state reports premium,
        // independent of any pattern.
        final AbstractMakeupState.EffectState colorEffectState = currentState.getEffectState();
        if (colorEffectState != null && colorEffectState.isPremium()) {
            paidModes.add(BeautyMode.COLOR_EFFECT);
        }

        final AbstractMakeupState.BackgroundState backgroundState = currentState.getBackgroundState();
        if (backgroundState != null && backgroundState.isPremium()) {
            paidModes.add(BeautyMode.BACKGROUND);
        }

        // The five free-trial modes are added in a fixed order whenever applied, whether or not a
        // trial is currently offered.
        final BeautyMode faceReshape = BeautyMode.FACE_RESHAPE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(currentState, faceReshape, false)) {
            paidModes.add(faceReshape);
        }
        final BeautyMode valsavel = BeautyMode.VALSAVEL;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(currentState, valsavel, false)) {
            paidModes.add(valsavel);
        }
        final BeautyMode eyeSize = BeautyMode.EYE_SIZE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(currentState, eyeSize, false)) {
            paidModes.add(eyeSize);
        }
        final BeautyMode noseSize = BeautyMode.NOSE_SIZE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(currentState, noseSize, false)) {
            paidModes.add(noseSize);
        }
        final BeautyMode lipSize = BeautyMode.LIP_SIZE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(currentState, lipSize, false)) {
            paidModes.add(lipSize);
        }
        return paidModes;
    }

    @WorkerThread
    public static void removeLockedEffects(MakeupState currentState) {
        // Clears from the state the slot of every effect whose pattern is premium; modes outside
        // the switch stay as they are.
        final List<YMKPrimitiveData.Effect> effects = ShareLookHelper.getEffectsFromState(currentState);

        for (YMKPrimitiveData.Effect effect : effects) {
            if (effect == null || TextUtils.isEmpty(effect.getPatternId())) {
                continue;
            }

            final PatternInfo patternInfo = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(), effect.getPatternId());
            if (patternInfo == null || !patternInfo.isPremium()) {
                continue;
            }

            switch (effect.getBeautyMode()) {
                case LIP_ART:
                    currentState.setFenveBex(null);
                    break;
                case FACE_ART:
                case FACE_ART_LAYER_2:
                    // Both face-art modes share the secondary layer, and here each guid is judged
                    // by PanelDataCenter's pattern isLocked rather than the catalog premium flag.
                    // Locked guids are removed from a copy while the original list is iterated, so
                    // the list being looped over is never modified; if no guid is left the layer
                    // is removed entirely.
                    AbstractMakeupState.ColorLayer state = currentState.getSecondaryLayer();
                    if (state != null) {
                        List<String> ids = state.copyGuids();
                        for (String patternId : state.guids) {
                            YMKPrimitiveData.PeltaRelPattern pattern = PanelDataCenter.findPattern(patternId);
                            if (pattern != null && pattern.isLocked()) {
                                ids.remove(patternId);
                            }
                        }
                        if (!CollectionUtils.isCollectionEmpty(ids)) {
                            state.setGuids(ids);
                        } else {
                            state = null;
                        }
                    }
                    currentState.setSecondaryLayer(state);
                    break;
                case EYE_WEAR:
                    currentState.setEyeWearMakeup(null);
                    break;
                case HAIR_BAND:
                    currentState.setHairBandAccessory(null);
                    break;
                case NECKLACE:
                    currentState.setNecklaceMakeup(null);
                    break;
                case EARRINGS:
                    currentState.setCropAccessory(null);
                    break;
            }
        }
    }

    @WorkerThread
    public static void clearPurchasedEffectFlag(String lookGuid) {
        // Only for users without a purchase: builds the look's state and marks the whole look as a
        // free premium look when it has at least one premium pattern and all of them are already
        // recorded as free premium patterns; a look with no premium pattern is not marked.
        if (!IAPInfo.getInstance().hasPurchased()) {
            final MakeupState currentState = MakeupState.createFromLookGuid(lookGuid, null);
            final List<String> ids = getAvailableExternalPatternIds(currentState);
            if (!CollectionUtils.isCollectionEmpty(ids) && PreferenceHelper.getFreePremiumPatterns().containsAll(ids)) {
                PreferenceHelper.addFreePremiumLook(lookGuid);
            }
        }
    }

    @WorkerThread
    public static void clearPurchasedEffectFlags(String lookGuid) {
        // Only for users without a purchase: records every premium pattern of the look as a free
        // premium pattern. Running this before clearPurchasedEffectFlag for the same look makes
        // that method's containsAll check pass whenever the look has premium patterns.
        if (!IAPInfo.getInstance().hasPurchased()) {
            final MakeupState currentState = MakeupState.createFromLookGuid(lookGuid, null);
            for (String id : getAvailableExternalPatternIds(currentState)) {
                PreferenceHelper.addFreePremiumPattern(id);
            }
        }
    }

    @SuppressLint("CheckResult")
    public static void initIapUtils(final CompletionCallback callback, final IAPUtils that) {
        // Always asks with the auto-restore flag set and drops the subscription handle. usePipe
        // true means IapInitCallback completes the given callback and leaves this instance's
        // billing open for the caller; a failed fetch continues with an empty base list.
        Factory.getSubscriptionIds(true)
                .subscribe(
                        userPurchaseIdList -> onInitSuccess(callback, that, userPurchaseIdList),
                        throwable -> onInitError(callback, that, throwable)
                );
    }

    public static void onInitSuccess(CompletionCallback callback, IAPUtils that, ArrayList<String> userPurchaseIdList) {
        refreshPurchasesThenNotify(userPurchaseIdList, callback, true, that);
    }

    public static void onInitError(CompletionCallback callback, IAPUtils that, Throwable throwable) {
        refreshPurchasesThenNotify(new ArrayList<>(), callback, true, that);
    }

    @SuppressLint("CheckResult")
    public static void refreshPurchasesThenNotify(@NonNull final ArrayList<String> userPurchaseIdList,
                                                   final CompletionCallback callback,
                                                   final boolean usePipe,
                                                   final IAPUtils that
    ) {
        // Cleared first, so any later initializeAsync asks for subscription ids with the
        // auto-restore flag false.
        PreferenceHelper.clearAutoRestoreFirstTime();

        // Single.just(0) only carries the work: appendUserSubscriptionIds, which reads stored
        // preferences, runs on the computation scheduler, and its result is delivered on the main
        // thread because refreshPurchaseListAndNotify is a UI-thread method. An error goes to a
        // no-op consumer, and then no query or callback follows.
        Single.just(0)
                .subscribeOn(Schedulers.computation())
                .map(placeHolder -> IAPUtils.appendUserSubscriptionIds(userPurchaseIdList, placeHolder))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    finalList->refreshAfterInit(that, usePipe, callback, finalList),
                    Functions.emptyConsumer()
                );
    }

    public static ArrayList<String> appendUserSubscriptionIds(ArrayList<String> basicIds, @Nullable Integer placeHolder) {
        // Copies the base list so the caller's list is left unchanged. Example: base [a, b] with a
        // stored subscription s gives [a, b, pro key, s]; without one but with an account-hold
        // record h it gives [a, b, pro key, h]; with neither only the pro key is appended. The
        // placeholder is not read.
        final ArrayList<String> result = new ArrayList<>(basicIds);
        result.add(IapProductKeys.getProVersionKey());

        if (IAPPrefHelper.hasPurchaseSubscribed()) {
            result.add(IAPPrefHelper.getPurchaseSubscribedId());

        } else {
            // account hold
            final PurchaseRecord accountHoldRecord = IAPPrefHelper.getAccountHoldInfo();
            if (accountHoldRecord != null) {
                result.add(accountHoldRecord.getPurchaseId());
            }
        }
        return result;
    }

    public static void refreshAfterInit(IAPUtils that, boolean usePipe, CompletionCallback callback, ArrayList<String> finalList) {
        // Queries the list as subscriptions (third argument true); IapInitCallback then completes
        // or disposes depending on usePipe.
        that.refreshPurchaseListAndNotify(false, finalList, true, new IapInitCallback(usePipe, callback, that));
    }

    public static void queryChurnUserData(final ArrayList<String> skuList, final YMKChurnRecoveryEvent.UserType userType) {
        // Returns without querying for an empty list, a null type, or a type whose query is still
        // in flight.
        if (CollectionUtils.isCollectionEmpty(skuList) || userType == null || churnNotifiedTypes.contains(userType)) {
            return;
        }

        churnNotifiedTypes.add(userType);

        // A fresh instance owns its own billing manager; release disposes it on every outcome.
        final IAPUtils that = new IAPUtils();

        that.queryInventory(skuList, IapMonitor.Category.IAP_SUBS, new InventoryListener() {
            @Override
            public void onInventory(Inventory inventory) {
                Log.verbose("IAPUtils", "queryChurnUserData onCompleted");

                SubscriptionChurnRecoveryData data = new SubscriptionChurnRecoveryData();
                data.userStatus = userType;
                // Stays true unless the stored subscription SKU is in the list and has a purchase,
                // in which case that purchase's auto-renew flag is used.
                boolean isAutoRenew = true;
                if (inventory != null) {
                    for (String item : skuList) {
                        SkuDetails skuDetails = inventory.getSkuDetails(item);
                        if (null != skuDetails) {
                            // Prices are formatted in the SKU's own currency with the default
                            // locale's currency pattern.
                            Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
                            NumberFormat format = NumberFormat.getCurrencyInstance();
                            format.setCurrency(currency);

                            if (item.equals(IAPPrefHelper.getPurchaseSubscribedId())) {
                                Purchase purchase = inventory.getPurchase(item);
                                if (purchase != null) {
                                    isAutoRenew = purchase.getIsAutoRenewing();
                                    Log.verbose("IAPUtils", "queryChurnUserData isAutoRenew = " + isAutoRenew);
                                }
                            }

                            // The churn price comes from the cancelled-subscriber or
                            // cancel-free-trial SKU, the monthly reference from the one-month, A/B
                            // one-month or win-back monthly SKU; when several match, the one later
                            // in skuList wins.
                            if (item.equals(purchaseIdToSku.get(purchaseIdType.CANCELLED_SUBSCRIBER.pidName)) ||
                                    item.equals(purchaseIdToSku.get(purchaseIdType.CANCEL_FREE_TRIAL.pidName))) {
                                data.purchaseId = item;
                                // Billing prices are in micros: 29990000 / 1000000 gives 29.99.
                                data.priceValue = Double.parseDouble(skuDetails.getPriceAmountMicros()) / 1000000;
                                data.price = format.format(Double.parseDouble(skuDetails.getPriceAmountMicros()) / 1000000);
                                if (skuDetails.getIntroductoryPriceAmountMicros() != null && !skuDetails.getIntroductoryPriceAmountMicros().isEmpty()) {
                                    data.introductionPriceValue = Double.parseDouble(skuDetails.getIntroductoryPriceAmountMicros()) / 1000000;
                                    data.introductionPrice = format.format(Double.parseDouble(skuDetails.getIntroductoryPriceAmountMicros()) / 1000000);
                                }
                            } else if (item.equals(purchaseIdToSku.get(purchaseIdType.ONE_MONTH.pidName)) ||
                                    item.equals(purchaseIdToSku.get(purchaseIdType.AB_ONE_MONTH.pidName)) ||
                                    item.equals(purchaseIdToSku.get(purchaseIdType.WINBACK_1_MONTH.pidName))) {
                                data.oneMonthPriceValue = Double.parseDouble(skuDetails.getPriceAmountMicros()) / 1000000;
                                data.oneMonthPrice = format.format(Double.parseDouble(skuDetails.getPriceAmountMicros()) / 1000000);
                            }
                        }
                    }
                }

                // Any missing price or id cancels through the listener; so does a
                // cancel_free_trial user whose subscription still renews, which includes the case
                // where no purchase was found and isAutoRenew kept its default.
                if (data.purchaseId == null || data.price == null || data.priceValue == 0 || data.oneMonthPrice == null || data.oneMonthPriceValue == 0 || (userType == YMKChurnRecoveryEvent.UserType.cancel_free_trial && isAutoRenew)) {
                    Log.verbose("IAPUtils", "queryChurnUserData early return, userStatus: " + userType + "isAutoRenew: " + isAutoRenew + ", purchaseId: " + data.purchaseId + ", price: " + data.price + ", priceValue: " + data.priceValue + ", oneMonthPrice: " + data.oneMonthPrice + ", oneMonthPriceValue: " + data.oneMonthPriceValue);
                    if (churnListener != null) {
                        churnListener.cancel();
                    }
                    release();
                    return;
                }

                // Saving of the churn price against twelve monthly payments, truncated to an int,
                // then rounded up to a multiple of 5. Example: monthly 4.99 and churn price 29.99
                // give (59.88 - 29.99) / 59.88 * 100 = 49.9, truncated to 49; 49 % 5 is 4, so (49
                // / 5 + 1) * 5 = 50.
                int discount = (int) ((data.oneMonthPriceValue * 12 - data.priceValue) / (data.oneMonthPriceValue * 12) * 100);
                if (discount % 5 != 0) {
                    data.discount = String.valueOf((discount / 5 + 1) * 5);
                } else {
                    data.discount = String.valueOf(discount);
                }

                if (churnListener != null) {
                    churnListener.onChurnData(data);
                }

                release();
            }

            @Override
            public void onFailure(int error) {
                if (churnListener != null) {
                    churnListener.onChurnError(error);
                }

                release();
            }

            // Shared ending for all three outcomes: frees the billing connection and allows this
            // user type to be queried again.
            private void release() {
                that.disposeBilling();
                churnNotifiedTypes.remove(userType);
            }
        });
    }

    public static void queryWinBackPrices(final WinBackPriceCallback callback) {
        // With no ids cached yet, fetches them without forcing and retries through
        // cacheSubscriptionIds, which calls back here only when the map is no longer empty, so the
        // retry cannot loop; a fetch error cancels the callback.
        if (purchaseIdToSku.isEmpty()) {
            Factory.fetchSubscriptionIds(false).subscribe(
                (PurchaseResponse response)->cacheSubscriptionIds( callback, response),
                throwable->cancelOnError( callback, throwable)
                );
            return;
        }

        final String winBackYearlySku = purchaseIdToSku.get(purchaseIdType.WINBACK_12_MONTH.pidName);
        final String winBackMonthlySku = purchaseIdToSku.get(purchaseIdType.WINBACK_1_MONTH.pidName);

        final ArrayList<String> skuList = new ArrayList<>();
        if (winBackYearlySku != null) {
            skuList.add(winBackYearlySku);
        }
        if (winBackMonthlySku != null) {
            skuList.add(winBackMonthlySku);
        }

        // Neither win-back SKU is known, so there is nothing to price.
        if (skuList.isEmpty()) {
            if (callback != null) callback.cancel();
            return;
        }

        final IAPUtils that = new IAPUtils();
        that.queryInventory(skuList, IapMonitor.Category.IAP_SUBS, new InventoryListener() {
            @Override
            public void onInventory(Inventory inventory) {
                try {
                    // Filled per SKU; a SKU with no details, or whose price fails to parse or
                    // format, leaves its fields at their defaults, and onPriceLoaded still
                    // receives the data, even when the inventory is null.
                    WinBackPriceData data = new WinBackPriceData();
                    if (inventory != null) {
                        for (String sku : skuList) {
                            SkuDetails skuDetails = inventory.getSkuDetails(sku);
                            if (null == skuDetails) continue;

                            try {
                                Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
                                NumberFormat format = NumberFormat.getCurrencyInstance();
                                format.setCurrency(currency);

                                double originalPrice = Double.parseDouble(skuDetails.getPriceAmountMicros()) / 1000000;
                                // Without an introductory price the discounted price equals the
                                // original. Example: 59990000 micros with an introductory 29990000
                                // gives 59.99 original and 29.99 discounted.
                                double discountedPrice = originalPrice;
                                if (skuDetails.getIntroductoryPriceAmountMicros() != null && !skuDetails.getIntroductoryPriceAmountMicros().isEmpty()) {
                                    discountedPrice = Double.parseDouble(skuDetails.getIntroductoryPriceAmountMicros()) / 1000000;
                                }
                                if (sku.equals(winBackYearlySku)) {
                                    data.annualOriginalPriceValue = originalPrice;
                                    data.annualOriginalPrice = format.format(originalPrice);
                                    data.annualDiscountedPriceValue = discountedPrice;
                                    data.annualDiscountedPrice = format.format(discountedPrice);
                                } else if (sku.equals(winBackMonthlySku)) {
                                    data.monthlyOriginalPriceValue = originalPrice;
                                    data.monthlyOriginalPrice = format.format(originalPrice);
                                    data.monthlyDiscountedPriceValue = discountedPrice;
                                    data.monthlyDiscountedPrice = format.format(discountedPrice);
                                }
                            } catch (Exception e) {
                                // Price formatting error, skip this one.
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onPriceLoaded(data);
                    }
                } finally {
                    // finally disposes the billing connection even when the callback throws.
                    that.disposeBilling();
                }
            }

            @Override
            public void onFailure(int error) {
                try {
                    if (callback != null) {
                        callback.onError(error);
                    }
                } finally {
                    that.disposeBilling();
                }
            }
        });
    }

    public static void cacheSubscriptionIds(WinBackPriceCallback callback, PurchaseResponse purchaseResponse) {
        // Same filling rule as fetchSubscriptionInfoAsync: the last id of each package wins.
        for (PurchaseResponse.PurchasePackage purchase : purchaseResponse.getPurchases()) {
            for (PurchaseResponse.PurchaseId id : purchase.getPurchaseIds()) {
                purchaseIdToSku.put(purchase.getPackageName(), id.getId());
            }
        }
        if (!purchaseIdToSku.isEmpty()) {
            queryWinBackPrices( callback);
        } else if (callback != null) {
            callback.cancel();
        }
    }

    public static void cancelOnError(WinBackPriceCallback callback, Throwable throwable) {
        // The throwable is not inspected; any failure only cancels.
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * Static access to an instance's billing manager, used from the anonymous listeners through
     * IAPUtils.this.
     */
    public static BillingManager getInAppBilling(IAPUtils iapUtils) {
        return iapUtils.inAppBilling;
    }



    public static void setChurnListener(ChurnRecoveryListener churnListener) {
        // One listener shared by all churn queries; it is read when a query returns, so a listener
        // set after starting a query still receives its result, and setting a new one replaces the
        // old.
        IAPUtils.churnListener = churnListener;
    }

    public static void saveSkuListAndIds(PurchaseResponse purchaseResponse, List<String> skuList) {
        saveSubscriptionState(purchaseResponse, skuList);
    }

    public static void updatePurchaseIdList(@Nullable PurchaseResponse response) {
        // A null response or package list leaves the items untouched.
        if (response == null || response.getPurchases() == null) return;
        List<IAPStruct.IapStateItem> newIapStateItems = new ArrayList<>();
        for (PurchaseResponse.PurchasePackage purchase : response.getPurchases()) {
            IAPStruct.IapStateItem ii = new IAPStruct.IapStateItem();
            ii.highlight = purchase.isHighlight();
            ii.packageName = purchase.getPackageName();
            List<IAPStruct.PurchaseId> purchaseIdList = new ArrayList<>();
            for (PurchaseResponse.PurchaseId id : purchase.getPurchaseIds()) {
                IAPStruct.PurchaseId pid = new IAPStruct.PurchaseId();
                pid.id = id.getId();
                pid.main = id.isMain();
                pid.freeTrialday = id.getFreeTrialDay();
                // canTrial reads trialEligibleIds, so that set must already be rebuilt;
                // saveSubscriptionState does so before calling here.
                pid.canTrial = isTrialEligible(pid.id);
                pid.expiredHours = id.getExpiredHours();
                pid.planType = id.getPlanType();
                purchaseIdList.add(pid);
            }
            ii.purchaseIds = purchaseIdList;
            newIapStateItems.add(ii);
        }

        // The new list is built completely before the swap, so a failure while building keeps the
        // previous items.
        iapStateItems.clear();
        iapStateItems.addAll(newIapStateItems);

        //update this to act for every iapStateItems changing.
        IAPPrefHelper.refreshCurrentSubscriptionProductType();
    }

    /**
     * synchronized so two saves cannot interleave their clear and add steps. Any throwable, such
     * as from a null response or history list, is swallowed part way through;
     * purchaseHistoryLoaded then stays false, so getSubscriptionIdsAsync will load again later.
     */
    public static synchronized void saveSubscriptionState(PurchaseResponse response, List<String> cacheSkuList) {
        try {
            trialEligibleIds.clear();
            List<String> skuList = findUnsubscribedTrialableIds(response.getPurchases(), cacheSkuList);
            trialEligibleIds.addAll(skuList);

            // Save purchase history ids in memory
            purchaseHistoryIds.clear();
            purchaseHistoryIds.addAll(cacheSkuList);

            updatePurchaseIdList(response);

            purchaseHistoryLoaded.set(true);
        } catch (Throwable ignored) {
        }
    }

    public static IAPUtils.ChurnRecoveryListener getChurnListener() {
        return churnListener;
    }



    public static Set getChurnNotifiedTypes() {
        return churnNotifiedTypes;
    }

    /**
     * A null or empty guid is not a custom look; any other guid that is not the default original
     * look, compared ignoring case, is.
     */
    public static boolean isCustomLook(@Nullable MakeupState makeupState) {
        if (makeupState == null) {
            return false;
        }

        if (TextUtils.isEmpty(makeupState.getLookGuid())) {
            return false;
        }

        return !"default_original_looks".equalsIgnoreCase(makeupState.getLookGuid());
    }

    public static boolean hasPurchaseHistory() {
        return !purchaseHistoryIds.isEmpty();
    }

    public static boolean isTrialExhausted() {
        // A subscription item with 'canTrial' == false means that, Subscription can not be tried.
        if (getSelectedSubscriptionItems().isEmpty()) {
            // Without a complete subscription pair there is nothing to judge, so the trial is not
            // reported as exhausted.
            return false;
        }

        // Checks every purchase id of all four standard and A/B packages, not only the selected
        // pair; one id with canTrial set returns false. Example: twelve-month ids all with
        // canTrial false plus one one-month id with canTrial true give false.
        for (IAPStruct.IapStateItem iapStateItem : iapStateItems) {
            if (purchaseIdType.ONE_MONTH.pidName.equals(iapStateItem.packageName) ||
                    purchaseIdType.TWELVE_MONTH.pidName.equals(iapStateItem.packageName) ||
                    purchaseIdType.AB_ONE_MONTH.pidName.equals(iapStateItem.packageName) ||
                    purchaseIdType.AB_TWELVE_MONTH.pidName.equals(iapStateItem.packageName)) {
                for (IAPStruct.PurchaseId i: iapStateItem.purchaseIds) {
                    if (i.canTrial) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean isPurchaseHistoryId(@NonNull String id) {
        return purchaseHistoryIds.contains(id);
    }

    /**
     * False for an empty or null list or an empty sku, so contains is never called on null.
     */
    public static boolean containsSku(@Nullable String sku, @Nullable List<String> skuList) {
        return !CollectionUtils.isCollectionEmpty(skuList) &&
                !TextUtils.isEmpty(sku) &&
                skuList.contains(sku);
    }

    public static Single<ModeLockState> getLockedModeStateAsync(@Nullable MakeupState makeupState) {
        // defer runs the database work on the io scheduler for each subscription rather than at
        // call time; a null state yields the shared empty state, otherwise the state's current
        // channel state is checked.
        return Single.defer(()-> buildLockedModeState( makeupState))
                .subscribeOn(Schedulers.io());
    }

    public static SingleSource<ModeLockState> buildLockedModeState(@Nullable MakeupState makeupState) {
        if (makeupState == null) return Single.just(emptyModeState);
        return Single.just(getLockedModeState(makeupState.getCurrentChannelState()));
    }

    public static Completable getSubscriptionIdsAsync() {
        // Skips once saveSubscriptionState has finished. Otherwise the cached server response is
        // read on the io scheduler and saved on the main thread.
        if (purchaseHistoryLoaded.get()) {
            return Completable.complete();
        }

        return Single.fromCallable(CacheProviders.JSONCacheProviders.INSTANCE.subscriptionIdsByCountryHelper::get)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable(response->saveSubscriptionIdsCompletable(response));
    }

    public static CompletableSource saveSubscriptionIdsCompletable(final PurchaseResponse response) {
        { // save cachedPurchaseSkuList initially.
            // Billing is not asked here, so the purchase SKU list saved by an earlier
            // queryPurchaseHistoryAsync serves as the history.
            final List<String> cachedPurchaseSkuList = IAPPrefHelper.getCachePurchaseSkuList();
            saveSubscriptionState(response, cachedPurchaseSkuList);
        }

        return Completable.complete();
    }

    /** Reports the stored purchase to the server again when a report is due (IAPInfo.syncPurchase with the saved product and order). */
    public void syncPurchases() {
        // The saved order id is passed as both the second and the third argument.
        final String orderId = IAPPrefHelper.getPurchaseOrderId();
        IAPInfo.getInstance().syncPurchase(IAPPrefHelper.getPurchaseSubscribedId(), orderId, orderId);
    }

    public Completable fetchSubscriptionInfoAsync(boolean force) {
        Log.debug("IAPUtils", "getSubscriptionInfoAndQueryPurchaseHistoryAsync start");
        final IAPUtils that = this;

        // force is passed to the fetch. The map and the derived product type and plan map are
        // refreshed before the history query starts, and the returned Completable ends when that
        // query reports back or fails.
        return Factory.fetchSubscriptionIds(force)
                .doOnSuccess(new Consumer<PurchaseResponse>() {
                    @Override
                    public void accept(PurchaseResponse purchaseResponse) {
                        for (PurchaseResponse.PurchasePackage purchase : purchaseResponse.getPurchases()) {
                            for (PurchaseResponse.PurchaseId purchaseId : purchase.getPurchaseIds()) {
                                purchaseIdToSku.put(purchase.getPackageName(), purchaseId.getId());
                                Log.debug("IAPUtils", "GetSubscriptionIdsByCountryResponse id: " + purchaseId.getId() +
                                        ", freeTrialDay: " + purchaseId.getFreeTrialDay());
                            }
                        }
                        IAPPrefHelper.refreshCurrentSubscriptionProductType();
                        IAPPrefHelper.cachePlanSkuMap();
                    }
                }).flatMapCompletable(r->that.queryPurchaseHistoryAsync(r));
    }

    /**
     * Returns ids with more than zero trial days that are not in purchasedIds; unparseable trial
     * days count as 0. Example: A with "7", B with "0" and C with "3", with C purchased, gives
     * [A]. An empty or null package list gives an immutable empty list.
     */
    @NonNull
    public static List<String> findUnsubscribedTrialableIds(@Nullable List<PurchaseResponse.PurchasePackage> purchases, @Nullable List<String> purchasedIds) {
        if (CollectionUtils.isCollectionEmpty(purchases)) {
            return Collections.emptyList();
        }

        List<String> result = new ArrayList<>();
        for (PurchaseResponse.PurchasePackage purchase : purchases) {
            for (PurchaseResponse.PurchaseId purchaseId : purchase.getPurchaseIds()) {
                int trialDay;
                try {
                    trialDay = Integer.parseInt(purchaseId.getFreeTrialDay());
                } catch (Throwable t) {
                    Log.errorWithThrowable("IAPUtils", "findUnSubscribedAndCanBeTriedIds", t);
                    trialDay = 0;
                }
                boolean isTrialable = trialDay > 0;
                boolean purchased = containsSku(purchaseId.getId(), purchasedIds);
                if (isTrialable && !purchased) {
                    result.add(purchaseId.getId());
                }
            }
        }

        return result;
    }

    @NonNull
    public static List<IAPStruct.IapStateItem> copySubscriptionItems() {
        // Snapshot copy; later swaps of iapStateItems do not change it.
        return new ArrayList<>(iapStateItems);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return inAppBilling.handleActivityResult(requestCode, resultCode, data);
    }

    @UiThread
    public void launchPurchase(@NonNull Activity activity,
                               @NonNull final String productId,
                               boolean isSubscription,
                               final PurchaseListener listener)
    {
        // The monitor starts before the billing flow opens and ends once the flow reports.
        final IapMonitor monitor = new IapMonitor();
        monitor.start(productId, isSubscription ? IapMonitor.Category.IAP_SUBS : IapMonitor.Category.IAP_CREDIT);
        inAppBilling.purchase(activity, productId, isSubscription, new PurchaseListener() {
            @Override
            public void onPurchase(Purchase purchase) {
                if (null != listener) {
                    listener.onPurchase(purchase);
                }

                report(true, null);
            }

            @Override
            public void onFailure(int error) {
                if (null != listener) {
                    listener.onFailure(error);
                }

                // The success flag passed to endPurchase is false only for codes 7 and 8; any
                // other failure code is logged with the flag true, along with the code.
                report(error != 7 && error != 8, error);
            }

            // The caller's listener is told first; the monitor result is then logged on the io
            // scheduler so the billing callback does not wait for it.
            private void report(boolean isPurchaseSucceed, Integer errorCode) {
                Completable.fromAction(()-> logPurchaseResult(monitor, productId, isPurchaseSucceed, errorCode))
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            }

            private void logPurchaseResult(IapMonitor m, String code, boolean success, Integer errCode) {
                m.endPurchase(code, success, errCode);
            }
        });
    }

    @UiThread
    public void launchSubscriptionPurchase(@NonNull Activity activity,
                                           @NonNull final String currentPurchaseId,
                                           @NonNull final String newPurchaseId,
                                           boolean isSubscription,
                                           final PurchaseListener listener)
    {
        final IapMonitor monitor = new IapMonitor();
        // Always monitored as a subscription under the new id, whatever isSubscription says.
        monitor.start(newPurchaseId, IapMonitor.Category.IAP_SUBS);

        inAppBilling.upgrade(activity, currentPurchaseId, newPurchaseId, isSubscription, new PurchaseListener() {
            @Override
            public void onPurchase(Purchase purchase) {
                if (null != listener) {
                    listener.onPurchase(purchase);
                }

                report(true, null);
            }

            @Override
            public void onFailure(int error) {
                if (null != listener) {
                    listener.onFailure(error);
                }

                // Same rule as launchPurchase: only codes 7 and 8 log the flag false.
                report(error != 7 && error != 8, error);
            }

            private void report(boolean isPurchaseSucceed, Integer errorCode) {
                Completable.fromAction(()-> logPurchaseResult(monitor, newPurchaseId, isPurchaseSucceed, errorCode))
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            }

            private void logPurchaseResult(IapMonitor m, String code, boolean success, Integer errCode) {
                m.endPurchase(code, success, errCode);
            }
        });
    }

    public void queryPurchasesWith(@NonNull BillingInfoListener listener) {
        inAppBilling.getBillingInfo(listener);
    }


    @UiThread
    public void refreshPurchaseList(@NonNull ArrayList<String> skuList,
                                    boolean reload,
                                    InventoryListener listener)
    {
        // reload is passed as the billing query's second argument.
        inAppBilling.queryPurchases(skuList, reload, new InventoryListener() {
            @Override
            public void onInventory(Inventory inventory) {
                if (null != listener) {
                    listener.onInventory(inventory);
                }
            }

            @Override
            public void onFailure(int error) {
                Log.debug("IAPUtils", "refreshPurchaseList onError, errorCode = " + error);

                // Only with a network does a failure clear the stored purchase and the subscribed
                // flag, so an offline failure keeps the last known status.
                if (NetworkUtils.isNetworkAvailable()) {
                    IAPInfo.getInstance().setPurchase(null, null);
                    IAPInfo.getInstance().setSubscribed(false);
                }

                if (null != listener) {
                    listener.onFailure(error);
                }
            }
        });
    }

    @UiThread
    public void refreshPurchaseListAndNotify(boolean reload,
                                             @NonNull ArrayList<String> skuList,
                                             boolean isSubscription,
                                             InventoryListener listener
    ) {
        Log.debug("IAPUtils", "refreshPurchaseList, skuList = " + skuList);

        // Beta builds add a fake SKU to the caller's own list, so the caller sees the extra entry
        // afterwards.
        if (CommonUtils.isBetaBuild()) {
            skuList.add("FAKE_AVATAR_SUB_ID");
        }

        inAppBilling.queryPurchases(skuList, isSubscription, new InventoryListener() {
            @Override
            public void onInventory(Inventory inventory) {
                if (inventory != null) {
                    ArrayList<Purchase> purchases = new ArrayList<>();
                    // Both subscribed flags are captured before the loop updates them, so only
                    // purchases new since the last check are restored and a lost subscription can
                    // be detected below.
                    boolean originSubscribedStatus = IAPInfo.getInstance().isSubscribed();
                    boolean originSubscribedStatus2 = IAPPrefHelper.hasPurchaseSubscribed();
                    String purchaseCode = null;
                    String orderId = null;
                    String purchaseToken = null;

                    for (String sku : skuList) {
                        Purchase purchase = inventory.getPurchase(sku);
                        boolean purchased = purchase != null;
                        // The pro-version key sets the subscribed flag directly, purchased or not.
                        if (sku.equals(IapProductKeys.getProVersionKey())) {
                            IAPInfo.getInstance().setSubscribed(purchased);
                            if (!originSubscribedStatus && purchased) {
                                purchases.add(purchase);
                            }
                        } else {
                            // For the other SKUs, the last purchased one in list order supplies
                            // the code, order id and token; when no subscription was recorded
                            // before, each purchased SKU is restored and sets the subscribe time,
                            // so the last one's time remains.
                            if (purchased) {
                                purchaseCode = sku;
                                orderId = purchase.getOrderId();
                                purchaseToken = purchase.getToken();

                                if (!originSubscribedStatus2) {
                                    purchases.add(purchase);
                                    IAPPrefHelper.setSubscribeTime(purchase.getPurchaseTime());
                                }
                            }
                        }
                    }

                    // Restoring and setPurchase run before hasPurchaseSubscribed is read again, so
                    // the checks below compare the state before and after this query.
                    getInAppBilling(IAPUtils.this).restorePurchases(purchases);
                    IAPInfo.getInstance().setPurchase(purchaseCode, orderId);

                    boolean isSubscribe = IAPPrefHelper.hasPurchaseSubscribed();
                    // Subscribed before but not now: request times and the account-hold request
                    // time are reset and live intensities removed. Subscribed now with a code and
                    // token: the purchase is saved as the account-hold record. Neither subscribed
                    // nor on hold: the account-hold dialog flag is cleared.
                    if (originSubscribedStatus2 && !isSubscribe) {
                        IAPPrefHelper.clearAllRequestTimes();
                        IAPPrefHelper.setAccountHoldLastRequestTime(0L);
                        AdLogger.log("Subscription is disable");
                        Log.debug("IAPUtils", "Subscription is disable");
                        RetouchHelper.removeLiveIntensities();
                    } else if (isSubscribe && !StringUtils.isEmpty(purchaseCode) && !StringUtils.isEmpty(purchaseToken)) {
                        PurchaseRecord record = new PurchaseRecord(purchaseCode, purchaseToken);
                        IAPPrefHelper.setAccountHoldInfo(record.toJson4());
                        Log.debug("IAPUtils", "Subscription is enable");
                    } else if (!isSubscribe && IAPPrefHelper.getAccountHoldInfo() == null) {
                        IAPPrefHelper.setDisplayAccountHoldDialog(false);
                        Log.debug("IAPUtils", "No subscribe");
                    }
                }

                // The listener is called even for a null inventory.
                if (null != listener) {
                    listener.onInventory(inventory);
                }
            }

            @Override
            public void onFailure(int error) {
                Log.debug("IAPUtils", "refreshPurchaseList onError, errorCode = " + error);

                // Same offline rule as refreshPurchaseList.
                if (NetworkUtils.isNetworkAvailable()) {
                    IAPInfo.getInstance().setPurchase(null, null);
                    IAPInfo.getInstance().setSubscribed(false);
                }

                if (null != listener) {
                    listener.onFailure(error);
                }
            }
        });
    }


    /**
     * Releases this instance's billing manager; the one-off instances in this class call it once
     * their query has reported.
     */
    public void disposeBilling() {
        inAppBilling.dispose2();
    }




    @UiThread
    public void queryInventory(@NonNull ArrayList<String> skuList,
                               @Nullable IapMonitor.Category category,
                               InventoryListener listener)
    {
        // Reporting is on only for a known category other than content packs, and the query runs
        // as a subscription query only for IAP_SUBS.
        final boolean enableReport = category != null && category != IapMonitor.Category.IAP_CONTENT_PACK;
        final IapMonitor reportMonitor = enableReport ? new IapMonitor() : null;

        if (null != reportMonitor) {
            reportMonitor.startQuery(skuList, category);
        }

        inAppBilling.queryPurchases(skuList, category == IapMonitor.Category.IAP_SUBS, new InventoryListener() {
            @Override
            public void onInventory(Inventory inventory) {
                if (null != listener) {
                    listener.onInventory(inventory);
                }
                // The listener runs first; reporting follows on the io scheduler.
                report(inventory, null);
            }

            @Override
            public void onFailure(int error) {
                if (null != listener) {
                    listener.onFailure(error);
                }
                report(null, error);
            }

            private void report(Inventory inventory, Integer errorCode) {
                if (null == reportMonitor) {
                    return;
                }

                Completable.fromAction(() -> logQueryResult(errorCode, inventory, skuList, reportMonitor))
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            }

            private void logQueryResult(Integer errorCode, Inventory inventory, ArrayList<String> queriedSkus, IapMonitor m) {
                // Counts as found each queried SKU the inventory has details for; a failure
                // reports an empty list with its code.
                ArrayList<String> paidIds = new ArrayList<>();
                if (errorCode == null && inventory != null) {
                    for (String sku: queriedSkus) {
                        if (inventory.getSkuDetails(sku) != null) {
                            paidIds.add(sku);
                        }
                    }
                }

                m.endQuery(paidIds, errorCode);
            }
        });
    }

    public final Completable queryPurchaseHistoryAsync(final PurchaseResponse response) {
        // A CompletableSubject turns the billing callback into a Completable. The query starts
        // when this method is called, not on subscription, and the subject keeps its terminal
        // event, so a late subscriber still sees completion or the error.
        final CompletableSubject subject = CompletableSubject.create();

        inAppBilling.queryPurchaseHistory(true, new SkuListener() {
            @Override
            public void onSkus(@NonNull List<String> skuList) {
                for (String sku : skuList) {
                    Log.debug("IAPUtils", "mInAppBilling.queryPurchaseHistoryAsync, onCompleted, sku: " + sku);
                }

                // The SKU list is cached first so saveSubscriptionIdsCompletable can use it later
                // without billing; the state is then saved and the purchase ids rebuilt from the
                // same response.
                IAPPrefHelper.setCachedPurchaseSkuList(skuList);
                saveSkuListAndIds(response, skuList);
                applyPurchaseIdResponse(response);

                subject.onComplete();
            }

            @Override
            public void onFailure(int error) {
                Log.error("IAPUtils", "mInAppBilling.queryPurchaseHistoryAsync onError, errorCode: " + error);
                subject.onError(new Throwable("queryPurchaseHistoryAsync errorCode=" + error));
            }
        });
        return subject;
    }

    public static void applyPurchaseIdResponse(PurchaseResponse purchaseResponse)  {
        updatePurchaseIdList(purchaseResponse);
    }



    public void consumePurchase(Purchase purchase){
        inAppBilling.consume(purchase);
    }

    @TestOnly
    public void refreshTestPurchase() {
        // Looks up the pro-version key as a non-subscription purchase and consumes it when owned;
        // a null inventory or a failure changes nothing.
        ArrayList<String> skuList = Lists.newArrayList(IapProductKeys.getProVersionKey());
        inAppBilling.queryPurchases(skuList, false, new InventoryListener() {
            @Override
            public void onInventory(Inventory inventory) {
                if (inventory == null) {
                    return;
                }

                Purchase purchase = inventory.getPurchase(IapProductKeys.getProVersionKey());
                if (purchase != null) {
                    getInAppBilling(IAPUtils.this).consume(purchase);
                }
            }

            @Override
            public void onFailure(int error) {
                Log.error("IAPUtils", "onError code=" + error);
            }
        });
    }

    /**
     * Result of a lock check: allowed is true when paid modes were found, modes lists them, and
     * message is empty in every result built here.
     */
    public static final class ModeLockState {
        public final boolean allowed;
        public final String message;
        public final List<BeautyMode> modes;

        public ModeLockState(boolean allowed, final String message, final List<BeautyMode> modes) {
            this.allowed = allowed;
            this.message = message;
            this.modes = modes;
        }
    }

    /**
     * Per churn query, when a listener is set, one of these is called: onChurnData when every
     * price and id was found, cancel when something was missing, onChurnError when billing failed.
     */
    public interface ChurnRecoveryListener {
        void onChurnData(@NonNull SubscriptionChurnRecoveryData data);

        void onChurnError(int error);

        void cancel();
    }

    /** Whether a look holds effects that need a purchase (PanelDataCenter.refreshPaletteIap). */
    public static final class PremiumState {
        public final boolean premium;

        public PremiumState(boolean premium) {
            this.premium = premium;
        }
    }

    /** The look's premium state: premium when getLockedModeState finds paid modes in it. */
    public static Single<PremiumState> getPurchaseState(MakeupState state) {
        // fromCallable runs getLockedModeState on the subscribing thread; since that does database
        // work, the subscriber needs to pick a background scheduler.
        return Single.fromCallable(() -> new PremiumState(getLockedModeState(state).allowed));
    }
}
