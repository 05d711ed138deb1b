/*
 * Decides which subscription reminder to show on the editor and settings screens, using cached
 * subscription data, purchase state and a test-config override. Both screen getters call
 * resolveCurrentPayload. It passes through a winback-eligibility gate, a debug override, a
 * purchase check and the first receipt, then hands an effective expiry to buildPayloadForState.
 * That method sorts the state into a bucket with a call-to-action, copy key and day count, and the
 * screen getters then reshape the result for their screen. isRenewalReminderDue applies a separate
 * window test to auto-renewing receipts. getClaimNowKey is an independent lookup from beauty
 * feature to a key string. Nothing is cached, so every call reads the clock and IAPPrefHelper
 * again.
 */
package com.torletro.youcammakeup.utility.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse;
import com.torletro.youcammakeup.utility.SubscriberExpireHelper;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import java.util.concurrent.TimeUnit;

import app.iap.PurchaseFlags;

/**
 * Holds static members only and no mutable fields, so calls from any screen see the same inputs
 * and no call order is required.
 */
public final class SubscriptionReminderHelper {
    /**
     * Used as the divisor both for the ceiling day count in remainingDays and for the floored day
     * count written to the log.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Rounds the time left up to whole days and never returns less than 1. For example, 36 hours
     * gives 1.5 and then 2, exactly 24 hours gives 1, and an expiry already in the past is clamped
     * to 1 ms and so yields 1. Callers that must exclude expired subscriptions have to check the
     * expiry themselves before calling this.
     */
    public static int remainingDays(long expiryTimeMillis, long nowMillis) {
        long remainingMillis = Math.max(expiryTimeMillis - nowMillis, 1L);
        return Math.max(1, (int) Math.ceil(remainingMillis / (double) ONE_DAY_MILLIS));
    }

    /**
     * Looks only at the first receipt in the payload, ignoring any later ones. It returns null
     * when the response, payload or receipt list is missing or empty, or when that first receipt's
     * expiry is not strictly after the current clock time.
     */
    @Nullable
    public static GetSubscriptionDataResponse.SubscriptionReceipts findActiveReceipt(
            @Nullable GetSubscriptionDataResponse response) {
        if (response == null || response.payload == null || response.payload.receipts == null || response.payload.receipts.isEmpty()) {
            return null;
        }

        GetSubscriptionDataResponse.SubscriptionReceipts receipt = response.payload.receipts.get(0);
        return receipt != null && receipt.expiryTimeMillis > System.currentTimeMillis() ? receipt : null;
    }

    /**
     * With no cached subscription data at all this answers false. With cached data whose first
     * receipt is missing or expired it answers true. Otherwise the answer comes from the
     * renewal-window test on the raw receipt expiry.
     */
    public static boolean isRenewalReminderDue() {
        GetSubscriptionDataResponse response = IAPPrefHelper.getSubscriptionData();
        if (response == null) {
            return false;
        }

        GetSubscriptionDataResponse.SubscriptionReceipts receipt = findActiveReceipt(response);
        if (receipt == null) {
            return true;
        }

        // Remaining time is measured from the receipt's raw expiry, not from the effective expiry
        // that resolveCurrentPayload gets through SubscriberExpireHelper. The plan type comes from
        // the subscribed-plan lookup rather than from the response.
        return isWithinRenewalWindow(
                receipt.autoRenewing,
                receipt.expiryTimeMillis - System.currentTimeMillis(),
                isYearlySubscription()
        );
    }

    /**
     * Returns null for a null feature and for any mode without a case. Several modes share a key,
     * and the two flags only affect SHINE_REMOVAL and HAIR_DYE.
     */
    @Nullable
    public static String getClaimNowKey(@Nullable BeautyMode feature, boolean useNewShineRemoval, boolean useOmbreLabel) {
        if (feature == null) return null;
        switch (feature) {
            case VALSAVEL:
                return "photoedit_face_lift_claim_now";
            case BEARD:
                return "photoedit_beard_claim_now";
            case BODY_TUNER:
                return "photoedit_body_tuner_claim_now";
            case TALLER:
                return "photoedit_taller_claim_now";
            case DOUBLE_CHIN_REMOVAL:
                return "photoedit_double_chin_claim_now";
            case CONCEALER:
                return "photoedit_concealer_claim_now";
            case EYE_BAG_REMOVAL:
                return "photoedit_eyebag_claim_now";
            case EYE_BROW:
                return "photoedit_eyebrow_claim_now";
            case EYE_BROW_SHAPE:
                return "photoedit_brow_reshape_claim_now";
            case EYE_LASHES:
                return "photoedit_eyelash_claim_now";
            case EYE_LINES:
                return "photoedit_eyeliner_claim_now";
            case LIP_PLUMPER:
                return "photoedit_lip_plumper_claim_now";
            case LIP_STICK:
                return "photoedit_lipcolor_claim_now";
            case LIP_ART:
                return "photoedit_fenvebex_claim_now";
            case PORE_REMOVAL:
                return "photoedit_pores_claim_now";
            case SHINE_REMOVAL:
                // useNewShineRemoval picks between the two spellings of the shine-removal key.
                return useNewShineRemoval ? "photoedit_shineRemoval_claim_now" : "photoedit_shine_removal_claim_now";
            case BLEMISH_REMOVAL:
                return "photoedit_blemish_claim_now";
            case TEETH_WHITENER:
                return "photoedit_teeth_whitener_claim_now";
            case WRINKLE_REMOVAL:
            case FOREHEAD_LINES:
            case EYE_WRINKLES:
            case NASOLABIAL_FOLDS:
                // The four wrinkle-related modes all fall through to one shared key.
                return "photoedit_wrinkle_claim_now";
            case COLOR_EFFECT:
                return "photoedit_effect_claim_now";
            case ANIMATION:
                return "photoedit_animation_claim_now";
            case LIP_WRINKLE:
                // LIP_WRINKLE returns the same key as LIP_PLUMPER.
                return "photoedit_lip_plumper_claim_now";
            case EARRINGS:
                return "photoedit_earrings_claim_now";
            case NECKLACE:
                return "photoedit_necklace_claim_now";
            case HAT:
                return "photoedit_hat_claim_now";
            case EYE_WEAR:
                return "photoedit_eyewear_claim_now";
            case HAIR_BAND:
                return "photoedit_headband_claim_now";
            case BACKGROUND:
                return "photoedit_background_claim_now";
            case BLUSH:
                return "photoedit_blush_claim_now";
            case EYE_SHADOW:
                return "photoedit_eyeshadow_claim_now";
            case EYE_CONTACT:
                return "photoedit_eyecolor_claim_now";
            case FACE_CONTOUR:
                return "photoedit_contour_claim_now";
            case FACE_ART:
                return "photoedit_facepaint_claim_now";
            case HAIR_DYE:
                // useOmbreLabel switches hair dye to the ombre key.
                return useOmbreLabel ? "photoedit_ombre_claim_now" : "photoedit_haircolor_claim_now";
            case EYE_SPARKLE:
                return "photoedit_eyeSparkle_claim_now";
            case DOUBLE_EYELID:
                return "photoedit_eyelid_claim_now";
            case RED_EYE_REMOVAL:
                return "photoedit_redEyeRemoval_claim_now";
            case UNEVEN_SKINTONE:
                return "photoedit_spots_claim_now";
            case DARK_CIRCLE_REMOVAL:
                return "photoedit_dark_circle_claim_now";
            case REDNESS_REMOVAL:
                return "photoedit_redness_claim_now";
            case SKIN_SMOOTHER:
                return "photoedit_skinSmooth_claim_now";
            case SMILE:
                return "photoedit_smile_claim_now";
            case LOOK:
                return "photoedit_look_claim_now";
            case SKIN_TONER:
                return "photoedit_foundation_claim_now";
            case SLIM:
                return "photoedit_manual_slim_claim_now";
            case FACE_RESHAPE:
            case FACE_RESHAPE_LEFT:
            case FACE_RESHAPE_RIGHT:
            case FACE_RESHAPER:
            case CHIN_RESHAPE:
            case CHIN_RESHAPE_LEFT:
            case CHIN_RESHAPE_RIGHT:
            case CHIN_LENGTH:
            case HEAD_TOP:
            case FACE_SHORTEN:
            case FACE_LESSEN:
            case FACE_LESSEN_LEFT:
            case FACE_LESSEN_RIGHT:
            case FACE_MIDDLE:
            case FACE_WIDTH:
            case APPLE_CHEEK:
            case FACE_CHEEKBONE:
            case FACE_JAW:
            case FACE_FOREHEAD:
            case FACE_TEMPLE:
            case FACE_TEMPLE_LEFT:
            case FACE_TEMPLE_RIGHT:
            case V_SHAPE_FACE:
            case V_SHAPE_FACE_LEFT:
            case V_SHAPE_FACE_RIGHT:
            case POINTY_CHIN:
            case POINTY_CHIN_LEFT:
            case POINTY_CHIN_RIGHT:
            case HEAD_SIZE:
            case CONTOUR_NOSE:
            case NOSE_SIZE:
            case NOSE_LENGTH:
            case NOSE_BRIDGE:
            case NOSE_TIP:
            case NOSE_WING:
            case NOSE_WIDTH:
            case NOSE_ROOT:
            case LIP_SIZE:
            case LIP_WIDTH:
            case LIP_HEIGHT:
            case LIP_HEIGHT_UPPER:
            case LIP_HEIGHT_LOWER:
            case LIP_PEAK:
            case EYE_SIZE:
            case EYE_SIZE_LEFT:
            case EYE_SIZE_RIGHT:
            case EYE_WIDTH:
            case EYE_HEIGHT:
                // Every face, chin, nose, lip and eye shape mode above falls through to the single
                // reshape key.
                return "photoedit_reshape_claim_now";
            default:
                // Modes not listed here, including any added to BeautyMode later, get no key.
                return null;
        }
    }

    /**
     * Shows something in the editor only for a cancelled subscription that PurchaseFlags does not
     * report as active. It keeps the resolved bucket and day count but replaces the call-to-action
     * and copy. The two trailing flags are set the opposite way from the cancel variant in
     * getSettingsReminderPayload.
     */
    @NonNull
    public static SubscriptionReminderPayload getEditorReminderPayload() {
        // An active purchase flag suppresses the editor reminder before any receipt work is done.
        if (PurchaseFlags.isActive()) {
            return getIneligiblePayload();
        }

        SubscriptionReminderPayload payload = resolveCurrentPayload();
        // What counts as cancelled is whatever the payload's isCancelled reports for the resolved
        // bucket.
        if (!payload.isCancelled()) {
            return getIneligiblePayload();
        }

        return new SubscriptionReminderPayload(
                payload.bucket,
                SubscriptionReminderPayload.CtaType.view_now,
                SubscriptionReminderPayload.CopyKey.editor_cancel_renew,
                payload.daysRemaining,
                true,
                false
        );
    }

    /**
     * Ineligible passes straight through. The normal auto-renewing bucket is rebuilt with 0 days,
     * and every other bucket becomes a renew prompt that keeps the resolved day count.
     */
    @NonNull
    public static SubscriptionReminderPayload getSettingsReminderPayload() {
        SubscriptionReminderPayload payload = resolveCurrentPayload();
        if (payload.bucket == SubscriptionReminderBucket.ineligible) {
            return getIneligiblePayload();
        }

        if (payload.bucket == SubscriptionReminderBucket.active_pro_normal) {
            return new SubscriptionReminderPayload(
                    payload.bucket,
                    SubscriptionReminderPayload.CtaType.check_all_premium_features,
                    SubscriptionReminderPayload.CopyKey.settings_active_pro_normal,
                    0,
                    false,
                    false
            );
        }

        // Only the trial bucket gets trial copy; the yearly and monthly cancel buckets share the
        // paid copy.
        SubscriptionReminderPayload.CopyKey copyKey = payload.bucket == SubscriptionReminderBucket.active_trial_cancel
                ? SubscriptionReminderPayload.CopyKey.settings_cancel_trial
                : SubscriptionReminderPayload.CopyKey.settings_cancel_paid;
        return new SubscriptionReminderPayload(
                payload.bucket,
                SubscriptionReminderPayload.CtaType.renew_subscription,
                copyKey,
                payload.daysRemaining,
                false,
                true
        );
    }

    /**
     * This is the shared "show nothing" result: no call-to-action, no copy, 0 days and both flags
     * false.
     */
    @NonNull
    public static SubscriptionReminderPayload getIneligiblePayload() {
        return new SubscriptionReminderPayload(
                SubscriptionReminderBucket.ineligible,
                SubscriptionReminderPayload.CtaType.none,
                SubscriptionReminderPayload.CopyKey.none,
                0,
                false,
                false
        );
    }

    /**
     * May return null. Callers treat null differently: isWithinRenewalWindow uses the 14-day
     * window for it, while the REAL_RECEIPT debug case files it under the monthly bucket.
     */
    @Nullable
    public static Boolean isYearlySubscription() {
        return IAPPrefHelper.resolveSubscribedPlanIsYearly();
    }

    /**
     * The checks run in this order: winback eligibility, then the debug override, then purchase
     * state, then the receipt. Because of that order, a debug case can never show when the user is
     * not winback eligible, yet it still applies when nothing has been purchased.
     */
    @NonNull
    public static SubscriptionReminderPayload resolveCurrentPayload() {
        if (!IAPPrefHelper.isWinbackEligible()) {
            Log.debug("SubscriptionReminderHelper", "resolveCurrentPayload no winback sku");
            return getIneligiblePayload();
        }

        // A null here means no override applies, so the real receipt path continues.
        SubscriptionReminderPayload debugPayload = resolveDebugPayload();
        if (debugPayload != null) {
            return debugPayload;
        }

        if (!IAPInfo.getInstance().hasPurchased()) {
            return getIneligiblePayload();
        }

        GetSubscriptionDataResponse response = IAPPrefHelper.getSubscriptionData();
        GetSubscriptionDataResponse.SubscriptionReceipts receipt = findActiveReceipt(response);
        if (receipt == null) {
            return getIneligiblePayload();
        }

        // The response null check is defensive, since a non-null receipt implies a non-null
        // response.
        boolean isTrial = response != null && response.isTrial();
        Boolean isYearly = IAPPrefHelper.resolveSubscriptionPlanIsYearly(IAPPrefHelper.getPurchaseSubscribedId(), response);
        long now = System.currentTimeMillis();
        // The day count comes from SubscriberExpireHelper's display value rather than the raw
        // receipt expiry, and it is turned back into an absolute time. For example, 3.5 display
        // days gives an effective expiry of now plus 3.5 days, and therefore a payload day count
        // of 4. A display value of zero or less makes the result ineligible.
        long displayRemaining = SubscriberExpireHelper.computeRemaining(receipt, isTrial, isYearly, now);
        long effectiveExpiryMillis = now + displayRemaining;

        // isPro is passed as true because hasPurchased has already been checked above.
        SubscriptionReminderPayload payload = buildPayloadForState(
                true,
                receipt.autoRenewing,
                effectiveExpiryMillis,
                isTrial,
                isYearly,
                now);
        // Logs for every eligible result, and for ineligible results only when the receipt's
        // purchaseType is 0. The logged day count uses integer division, so 3.5 display days logs
        // 3 while the payload carries 4.
        if (payload.bucket != SubscriptionReminderBucket.ineligible || receipt.purchaseType == 0) {
            Log.debug("SubscriptionReminderHelper", "resolveCurrentPayload"
                    + " sku=" + IAPPrefHelper.getPurchaseSubscribedId()
                    + " isYearly=" + isYearly
                    + " autoRenewing=" + receipt.autoRenewing
                    + " purchaseType=" + receipt.purchaseType
                    + " displayRemainingDays=" + (displayRemaining / ONE_DAY_MILLIS)
                    + " bucket=" + payload.bucket);
        }
        return payload;
    }

    /**
     * Returns null for any case other than the two handled here, which lets normal resolution
     * continue. TRIAL_CANCEL_RENEW always gives a fixed trial payload of 7 days. REAL_RECEIPT
     * forces a cancel-style prompt from the real receipt even when it is auto-renewing.
     */
    @Nullable
    public static SubscriptionReminderPayload resolveDebugPayload() {
        TestConfigHelper.SubscriptionReminderDebugCase debugCase =
                TestConfigHelper.getInstance().getSubscriptionReminderDebugCase();
        switch (debugCase) {
            case TRIAL_CANCEL_RENEW:
                return new SubscriptionReminderPayload(
                        SubscriptionReminderBucket.active_trial_cancel,
                        SubscriptionReminderPayload.CtaType.renew_subscription,
                        SubscriptionReminderPayload.CopyKey.settings_cancel_trial,
                        7,
                        false,
                        true
                );
            case REAL_RECEIPT:
                if (!IAPInfo.getInstance().hasPurchased()) {
                    return null;
                }
                GetSubscriptionDataResponse response = IAPPrefHelper.getSubscriptionData();
                GetSubscriptionDataResponse.SubscriptionReceipts receipt = findActiveReceipt(response);
                if (receipt == null) {
                    return null;
                }

                boolean isTrial = response != null && response.isTrial();
                long nowMs = System.currentTimeMillis();
                // The day count uses the raw receipt expiry, not the display value from
                // SubscriberExpireHelper.
                int days = remainingDays(receipt.expiryTimeMillis, nowMs);
                SubscriptionReminderBucket bucket;
                SubscriptionReminderPayload.CopyKey copyKey;
                if (isTrial) {
                    bucket = SubscriptionReminderBucket.active_trial_cancel;
                    copyKey = SubscriptionReminderPayload.CopyKey.settings_cancel_trial;
                } else {
                    // A null or false plan type lands in the monthly bucket here, whereas
                    // buildPayloadForState treats null as yearly.
                    Boolean isYearly = isYearlySubscription();
                    if (Boolean.TRUE.equals(isYearly)) {
                        bucket = SubscriptionReminderBucket.active_year_cancel;
                        copyKey = SubscriptionReminderPayload.CopyKey.settings_cancel_paid;
                    } else {
                        bucket = SubscriptionReminderBucket.active_month_cancel;
                        copyKey = SubscriptionReminderPayload.CopyKey.settings_cancel_paid;
                    }
                }
                return new SubscriptionReminderPayload(
                        bucket,
                        SubscriptionReminderPayload.CtaType.renew_subscription,
                        copyKey,
                        days,
                        false,
                        true
                );
            default:
                return null;
        }
    }

    /**
     * Depends only on its arguments and reads no clock, so it can be checked with fixed values.
     * Not pro, or an expiry at or before now, gives ineligible. Auto-renewing gives the normal
     * bucket with 0 days. A cancelled trial always gets the trial bucket. Cancelled paid plans
     * show only inside their window: 14 days for yearly or unknown, 9 days for monthly.
     */
    @NonNull
    public static SubscriptionReminderPayload buildPayloadForState(
            boolean isPro,
            boolean autoRenewing,
            long expiryTimeMillis,
            boolean isTrial,
            @Nullable Boolean isYearly,
            long nowMillis) {
        if (!isPro || expiryTimeMillis <= nowMillis) {
            return getIneligiblePayload();
        }

        // The auto-renew test runs before any day count, so a renewing plan never reports days
        // remaining.
        if (autoRenewing) {
            return new SubscriptionReminderPayload(
                    SubscriptionReminderBucket.active_pro_normal,
                    SubscriptionReminderPayload.CtaType.check_all_premium_features,
                    SubscriptionReminderPayload.CopyKey.settings_active_pro_normal,
                    0,
                    false,
                    false
            );
        }

        // Counting rounds up, which matters at the edges. A monthly plan with 8.5 days left counts
        // 9 and qualifies, while 9.2 days counts 10 and is ineligible.
        int days = remainingDays(expiryTimeMillis, nowMillis);
        if (isTrial) {
            return new SubscriptionReminderPayload(
                    SubscriptionReminderBucket.active_trial_cancel,
                    SubscriptionReminderPayload.CtaType.renew_subscription,
                    SubscriptionReminderPayload.CopyKey.settings_cancel_trial,
                    days,
                    false,
                    true
            );
        }
        // The null case is handled before the unboxing of isYearly below, which would throw on
        // null. Unknown plans reuse the yearly bucket and its 14-day limit.
        if (isYearly == null) {
            if (days <= 14) {
                return new SubscriptionReminderPayload(
                        SubscriptionReminderBucket.active_year_cancel,
                        SubscriptionReminderPayload.CtaType.renew_subscription,
                        SubscriptionReminderPayload.CopyKey.settings_cancel_paid,
                        days,
                        false,
                        true
                );
            }
            return getIneligiblePayload();
        }
        if (isYearly && days <= 14) {
            return new SubscriptionReminderPayload(
                    SubscriptionReminderBucket.active_year_cancel,
                    SubscriptionReminderPayload.CtaType.renew_subscription,
                    SubscriptionReminderPayload.CopyKey.settings_cancel_paid,
                    days,
                    false,
                    true
            );
        }
        // A cancelled monthly plan with more than 9 days left falls through to ineligible. For
        // example, 12 days left is ineligible for a monthly plan but would qualify if the plan
        // were yearly.
        if (!isYearly && days <= 9) {
            return new SubscriptionReminderPayload(
                    SubscriptionReminderBucket.active_month_cancel,
                    SubscriptionReminderPayload.CtaType.renew_subscription,
                    SubscriptionReminderPayload.CopyKey.settings_cancel_paid,
                    days,
                    false,
                    true
            );
        }

        return getIneligiblePayload();
    }

    /**
     * The auto-renew rule is the reverse of buildPayloadForState: only auto-renewing receipts can
     * qualify here. The limit is inclusive, and a negative remainingMs for a past expiry counts as
     * inside the window. For example, 10 days left is false for monthly but true for yearly or
     * unknown.
     */
    public static boolean isWithinRenewalWindow(boolean autoRenewing, long remainingMs, @Nullable Boolean isYearly) {
        if (!autoRenewing) return false;
        int windowDays = Boolean.FALSE.equals(isYearly) ? 9 : 14; // monthly=9; yearly/null=14
        return remainingMs <= TimeUnit.DAYS.toMillis(windowDays);
    }

}
