/*
 * Packs SubscriptionPricing and the launch source into Intent extras for SubscriberExpireActivity,
 * and reads the pricing back into a SubscriptionPricing. createIntent writes one extra per field.
 * getParamsFromIntent treats the expiry extra as the sign that pricing was supplied and falls back
 * to fixed defaults otherwise. The activity reads the source and promote type extras directly;
 * getParamsFromIntent does not.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.Context
import android.content.Intent
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom

/**
 * Maps SubscriberExpire launch data to/from Activity Intent extras.
 */
object SubscriberExpireIntentMapper {
    const val EXTRA_EXPIRY_MS = "EXPIRY_MS"
    const val EXTRA_ANNUAL_DISCOUNTED = "ANNUAL_DISCOUNTED"
    const val EXTRA_ANNUAL_ORIGINAL = "ANNUAL_ORIGINAL"
    const val EXTRA_MONTHLY_DISCOUNTED = "MONTHLY_DISCOUNTED"
    const val EXTRA_MONTHLY_ORIGINAL = "MONTHLY_ORIGINAL"
    const val EXTRA_WINBACK_ANNUAL_SKU = "WINBACK_ANNUAL_SKU"
    const val EXTRA_WINBACK_MONTHLY_SKU = "WINBACK_MONTHLY_SKU"
    const val EXTRA_SOURCE = "SOURCE"
    const val EXTRA_PROMOTE_TYPE = "PROMOTE_TYPE"

    fun createIntent(
        context: Context,
        params: PigeonFlutterFeatureRoom.SubscriptionPricing,
        source: String,
    ): Intent = Intent(context, SubscriberExpireActivity::class.java).apply {
        // Stored as a Long so that getLongExtra finds it when the Intent is read back.
        putExtra(EXTRA_EXPIRY_MS, params.expiryMs.toLong())
        putExtra(EXTRA_ANNUAL_DISCOUNTED, params.annualDiscountedPrice)
        putExtra(EXTRA_ANNUAL_ORIGINAL, params.annualOriginalPrice)
        putExtra(EXTRA_MONTHLY_DISCOUNTED, params.monthlyDiscountedPrice)
        putExtra(EXTRA_MONTHLY_ORIGINAL, params.monthlyOriginalPrice)
        putExtra(EXTRA_WINBACK_ANNUAL_SKU, params.winBackAnnualSkuId)
        putExtra(EXTRA_WINBACK_MONTHLY_SKU, params.winBackMonthlySkuId)
        // An empty source is stored as null, which the activity reads back as an empty string and
        // uses to skip tracking.
        putExtra(EXTRA_SOURCE, source.takeIf { it.isNotEmpty() })
        // The promote type is fixed to renew_subscription when a source exists, and is null
        // otherwise.
        putExtra(EXTRA_PROMOTE_TYPE, source.takeIf { it.isNotEmpty() }?.let { "renew_subscription" })
    }

    fun getParamsFromIntent(intent: Intent): PigeonFlutterFeatureRoom.SubscriptionPricing {
        // A missing expiry extra means no pricing was packed, so every field comes from
        // getDefaultParams; otherwise any missing string extra becomes an empty string.
        if (!intent.hasExtra(EXTRA_EXPIRY_MS)) {
            return getDefaultParams()
        }
        return PigeonFlutterFeatureRoom.SubscriptionPricing.SubscriptionPricingBuilder()
            .setExpiryMs(intent.getLongExtra(EXTRA_EXPIRY_MS, 0L))
            .setAnnualDiscountedPrice(intent.getStringExtra(EXTRA_ANNUAL_DISCOUNTED) ?: "")
            .setAnnualOriginalPrice(intent.getStringExtra(EXTRA_ANNUAL_ORIGINAL) ?: "")
            .setMonthlyDiscountedPrice(intent.getStringExtra(EXTRA_MONTHLY_DISCOUNTED) ?: "")
            .setMonthlyOriginalPrice(intent.getStringExtra(EXTRA_MONTHLY_ORIGINAL) ?: "")
            .setWinBackAnnualSkuId(intent.getStringExtra(EXTRA_WINBACK_ANNUAL_SKU) ?: "")
            .setWinBackMonthlySkuId(intent.getStringExtra(EXTRA_WINBACK_MONTHLY_SKU) ?: "")
            .build()
    }

    /**
     * Fallback pricing used when the Intent carries none; both win-back SKU ids are empty.
     */
    fun getDefaultParams(): PigeonFlutterFeatureRoom.SubscriptionPricing =
        PigeonFlutterFeatureRoom.SubscriptionPricing.SubscriptionPricingBuilder()
            .setExpiryMs(518400000L)
            .setAnnualDiscountedPrice("\$815.88")
            .setAnnualOriginalPrice("\$959.88")
            .setMonthlyDiscountedPrice("\$8.99")
            .setMonthlyOriginalPrice("\$10.99")
            .setWinBackAnnualSkuId("")
            .setWinBackMonthlySkuId("")
            .build()

}
