package com.torletro.youcammakeup.utility

import android.app.Activity
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.utility.iap.SubscriptionReminderHelper
import com.torletro.youcammakeup.utility.iap.WinBackPriceData
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.LocaleDefaults
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.common.utility.StringUtils
import com.torletro.beautycircle.Intents as ActivityResultHelper
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

/**
 * Pigeon callback implementation for the Subscriber-Expire scene. Holds the scene parameters
 * (remaining time and the pricing/product IDs) and forwards all UI actions
 * (continue / terms / privacy / back) from the Flutter scene to [UiAction].
 */
class SubscriberExpireHelper(
    private val params: PigeonFlutterFeatureRoom.SubscriptionPricing,
    private val uiAction: UiAction
) : PigeonFlutterFeatureRoom.SubscriberExpireCallbackApi {

    /**
     * Returns the pricing captured at construction, so the expiry value is fixed when the helper
     * is built and does not count down here.
     */
    override fun getParams(): PigeonFlutterFeatureRoom.SubscriptionPricing = params

    override fun onContinueTapped(skuId: String) {
        Log.debug(TAG, "onContinueTapped: $skuId")
        uiAction.onContinue(skuId)
    }

    override fun onTermsOfUseTapped() {
        Log.debug(TAG, "onTermsOfUseTapped")
        uiAction.openTermsOfUse()
    }

    override fun onPrivacyPolicyTapped() {
        Log.debug(TAG, "onPrivacyPolicyTapped")
        uiAction.openPrivacyPolicy()
    }

    override fun onBackTapped() {
        Log.debug(TAG, "onBackTapped")
        uiAction.onBack()
        // The scene's back leaves it: the host closes the page here.
        uiAction.onClose()
    }

    interface UiAction {
        fun onContinue(skuId: String)
        fun openTermsOfUse()
        fun openPrivacyPolicy()
        fun onBack()
        fun onClose() {}
    }

    class SubscriptionLinkActions(private val activity: Activity) : UiAction {

        override fun onBack() {
        }

        override fun onContinue(skuId: String) {
        }

        override fun openTermsOfUse() {
            try {
                val text = StringUtils.getHTMLDecodedString(ResourceUtils.getString(R.string.setting_terms))
                val url = ResourceUtils.getString(R.string.bc_url_terms_of_service)
                // The URL resource is a format string, and the default locale tag fills its
                // placeholder.
                val url2 = String.format(url, LocaleDefaults.getDefaultLocaleTag())
                ActivityResultHelper.openUrl(activity, url2, 0, 0L, text, false)
            } catch (t: Throwable) {
                Log.errorWithThrowable(TAG, "open terms of use failed", t)
            }
        }

        override fun openPrivacyPolicy() {
            try {
                val text =
                    StringUtils.getHTMLDecodedString(ResourceUtils.getString(R.string.free_trial_user_profile_privacy))
                val url = ResourceUtils.getString(R.string.bc_url_privacy_policy)
                val url2 = String.format(url, LocaleDefaults.getDefaultLocaleTag())
                ActivityResultHelper.openUrl(activity, url2, 0, 0L, text, false)
            } catch (t: Throwable) {
                Log.errorWithThrowable(TAG, "open privacy policy failed", t)
            }
        }
    }

    companion object {
        private const val TAG = "SubscriberExpireHelper"

        // Scaled countdown: the remaining time within a test window is mapped onto a display window.
        private val TRIAL_TEST_WINDOW_MS = TimeUnit.MINUTES.toMillis(3)
        private val TRIAL_DISPLAY_WINDOW_MS = TimeUnit.DAYS.toMillis(7)
        private val MONTHLY_TEST_WINDOW_MS = TimeUnit.MINUTES.toMillis(5)
        private val YEARLY_TEST_WINDOW_MS = TimeUnit.MINUTES.toMillis(30)
        private val MONTHLY_DISPLAY_WINDOW_MS = TimeUnit.DAYS.toMillis(30)
        private val YEARLY_DISPLAY_WINDOW_MS = TimeUnit.DAYS.toMillis(365)

        /**
         * Assembles the subscription-pricing parameters for the Subscriber-Expire scene.
         *
         * Prices come from [prices]; the remaining time comes from the stored subscription data
         * (or the debug reminder case) and the win-back SKU IDs from [IAPUtils].
         *
         * @param prices fetched win-back/pricing data, or null to use empty-string fallbacks
         * @return the fully-built [PigeonFlutterFeatureRoom.SubscriptionPricing] for the scene
         */
        @JvmStatic
        fun buildSubscriptionPricing(prices: WinBackPriceData?): PigeonFlutterFeatureRoom.SubscriptionPricing {
            // The clock is read once and passed down, so every remaining-time calculation in this
            // build uses the same instant.
            val nowMs = System.currentTimeMillis()
            // The TRIAL_CANCEL_RENEW debug case ignores stored subscription data and reports the
            // reminder payload's day count unscaled.
            val msRemaining = if (
                TestConfigHelper.getInstance().subscriptionReminderDebugCase ==
                TestConfigHelper.SubscriptionReminderDebugCase.TRIAL_CANCEL_RENEW
            ) {
                val payload = SubscriptionReminderHelper.getSettingsReminderPayload()
                // For example, 3 days gives 259,200,000 ms.
                TimeUnit.DAYS.toMillis(payload.daysRemaining.toLong())
            } else {
                computeRemainingFromData(IAPPrefHelper.getSubscriptionData(), nowMs)
            }
            // A purchase ID missing from the map becomes an empty SKU string, the same fallback
            // used for missing prices.
            val skuMap = IAPUtils.purchaseIdToSku
            return PigeonFlutterFeatureRoom.SubscriptionPricing.SubscriptionPricingBuilder()
                .setExpiryMs(msRemaining)
                .setAnnualDiscountedPrice(prices?.annualDiscountedPrice ?: "")
                .setAnnualOriginalPrice(prices?.annualOriginalPrice ?: "")
                .setMonthlyDiscountedPrice(prices?.monthlyDiscountedPrice ?: "")
                .setMonthlyOriginalPrice(prices?.monthlyOriginalPrice ?: "")
                .setWinBackAnnualSkuId(skuMap[IAPUtils.purchaseIdType.WINBACK_12_MONTH.pidName] ?: "")
                .setWinBackMonthlySkuId(skuMap[IAPUtils.purchaseIdType.WINBACK_1_MONTH.pidName] ?: "")
                .build()
        }

        /** [UiAction] wired to an [Activity] for the terms and privacy links. */
        @JvmStatic
        fun createUiAction(activity: Activity): UiAction = SubscriptionLinkActions(activity)

        /** Remaining time for a caller-supplied receipt and plan flags. */
        @JvmStatic
        fun computeRemaining(
            receipt: GetSubscriptionDataResponse.SubscriptionReceipts?,
            isTrial: Boolean,
            isYearly: Boolean?,
            nowMs: Long
        ): Long {
            return computeRemainingForReceipt(receipt, isTrial, isYearly, nowMs)
        }

        /** Extracts the receipt/flags from subscription data and delegates. */
        fun computeRemainingFromData(
            subscriptionData: GetSubscriptionDataResponse?,
            nowMs: Long
        ): Long {
            // Only the first receipt is used. No data or no receipts means a null receipt, which
            // yields 0.
            val receipt = subscriptionData?.payload?.receipts?.firstOrNull()
            val isTrial = subscriptionData?.isFreeTrial() ?: false
            val isYearly = IAPPrefHelper.resolveSubscriptionPlanIsYearly(
                IAPPrefHelper.getPurchaseSubscribedId(),
                subscriptionData
            )
            // The trial flag defaults to false without data. A null isYearly from the resolver
            // selects the yearly windows downstream.
            return computeRemainingForReceipt(receipt, isTrial, isYearly, nowMs)
        }

        // Returns the raw remaining time unless the receipt has purchaseType 0 and time left; such
        // receipts are scaled onto the trial, monthly or yearly display window (yearly when the plan is unknown).
        fun computeRemainingForReceipt(
            receipt: GetSubscriptionDataResponse.SubscriptionReceipts?,
            isTrial: Boolean,
            isYearly: Boolean?,
            nowMs: Long
        ): Long {
            // A missing receipt or expiry counts as 0, so the difference is negative and is
            // clamped to 0 on the next line.
            val realRemainingMs = (receipt?.expiryTimeMillis ?: 0L) - nowMs
            val msRemaining = maxOf(0L, realRemainingMs)
            // Only receipts with purchaseType 0 and time left are scaled. Every other case returns
            // the real remaining time, never negative.
            if (receipt == null || msRemaining == 0L || receipt.purchaseType != 0) {
                return msRemaining
            }
            // The trial check comes first, so a trial uses the trial windows whatever isYearly
            // says.
            return when {
                isTrial -> scaleRemaining(msRemaining, TRIAL_TEST_WINDOW_MS, TRIAL_DISPLAY_WINDOW_MS)
                isYearly == null -> scaleRemaining(msRemaining, YEARLY_TEST_WINDOW_MS, YEARLY_DISPLAY_WINDOW_MS)
                else -> {
                    val testWindow = if (isYearly) YEARLY_TEST_WINDOW_MS else MONTHLY_TEST_WINDOW_MS
                    val displayWindow = if (isYearly) YEARLY_DISPLAY_WINDOW_MS else MONTHLY_DISPLAY_WINDOW_MS
                    scaleRemaining(msRemaining, testWindow, displayWindow)
                }
            }
        }

        fun scaleRemaining(realRemainingMs: Long, testWindowMs: Long, displayWindowMs: Long): Long {
            // Time beyond the test window is capped, so anything at or above it maps to the full
            // display window. testWindowMs must be positive. All callers here pass positive
            // constants.
            val clamped = realRemainingMs.coerceIn(0L, testWindowMs)
            // For example, 90 s left in the 3-minute trial window is a 0.5 fraction, giving 3.5
            // days of the 7-day window, or 302,400,000 ms.
            val scaled = clamped.toDouble() / testWindowMs * displayWindowMs
            // Rounding could land just outside the range, so the result is clamped again to
            // 0..displayWindowMs.
            return scaled.roundToLong().coerceIn(0L, displayWindowMs)
        }
    }
}
