/*
 * Stores the user's credit summary as one JSON string in a SharedPreferences file whose name
 * separates test from production. getCreditInfo reads and parses it, falling back to an empty
 * model. updateCreditsFromTokens rebuilds the summary from server token results, starting from the
 * stored model, and saves it through saveCreditInfo. Every read and write shares the one lazily
 * created prefs object.
 */
package com.renvivel.credit

import android.content.SharedPreferences
import com.google.gson.Gson
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.TargetType
import com.renvivel.yce.model.GetTokenResult
import com.pf.common.utility.Log
import com.pf.common.utility.ModelPathDecoders
import app.context.PfCommon

internal object CreditUtils {
    /**
     * Computed once, when the object is first initialized, so a later change in isBcLinked()
     * within the same process keeps the first file name.
     */
    private val prefsName: String =
        PfCommon.getContext().packageName + "_" + (if (YceApiRepositoryUtils.isBcLinked()) "test" else "production") + "_YOUPERFECT_CREDIT"
    // The lazy property's JVM getter would clash with getPrefsHelper() below.
    @get:JvmName("lazyPrefsHelper")
    private val prefsHelper: ModelPathDecoders by lazy {
        ModelPathDecoders(PfCommon.getContext(), getPrefsName(), 0)
    }

    private fun getPrefsHelper(): ModelPathDecoders {
        return prefsHelper
    }

    private fun getPrefsName(): String {
        return prefsName
    }

    internal fun getPrefs(): SharedPreferences {
        return getPrefsHelper()
    }

    internal fun getCreditInfo(): CreditInfoModel {
        val creditInfoJson = getPrefs().getString("KEY_CREDIT_INFO", "")
        // A missing or empty entry and a parse failure both yield a default CreditInfoModel.
        if (creditInfoJson.isNullOrEmpty()) {
            return CreditInfoModel()
        } else {
            try {
                val result = Gson().fromJson(creditInfoJson, CreditInfoModel::class.java)
                return result
            } catch (ex: Exception) {
                Log.wtfFromThrowable("CreditUtils", ex)
            }
        }
        return CreditInfoModel()
    }

    internal fun updateCreditsFromTokens(data: List<GetTokenResult>) {
        var model = getCreditInfo()
        // When no expiry is stored, the current time becomes the starting bound for the
        // earlier-expiry search below.
        var latestTimeStamp = if (model.payAsYouGoExpiryTimeStamp == 0L) {
            System.currentTimeMillis()
        } else {
            model.payAsYouGoExpiryTimeStamp
        }
        val subsList = data.filter { it.targetType == TargetType.subs.value }
        val inAppList = data.filter { it.targetType == TargetType.inapp.value }
        var latestAmount = 0

        // A field whose token list is empty is zeroed; otherwise its stored value stays as the
        // starting point for the loops below.
        if (subsList.isEmpty()) {
            model = model.copy(subscriptionAmount = 0, subscriptionExpiryTimeStamp = 0L)
        }
        if (inAppList.isEmpty()) {
            model = model.copy(
                payAsYouGoAmount = 0,
                payAsYouGoSoonExpiry = 0,
                payAsYouGoExpiryTimeStamp = 0
            )
        }

        // Keep the earliest subscription expiry
        subsList.forEach { token ->
            val expiry = token.expiry ?: return@forEach
            if (model.subscriptionExpiryTimeStamp == 0L) {
                model = model.copy(subscriptionExpiryTimeStamp = expiry.toLong())
            } else {
                if (expiry.toLong() < model.subscriptionExpiryTimeStamp) {
                    model = model.copy(subscriptionExpiryTimeStamp = expiry.toLong())
                }
            }
        }

        // Pay-as-you-go credits follow the tokens that expire first
        inAppList.forEach { token ->
            val expiry = token.expiry ?: return@forEach
            // The first dated token fills an empty expiry. After that, a token earlier than the
            // bound replaces both the pending amount and the bound, and a token matching the
            // stored expiry adds to the pending amount. Example: with a stored expiry of 500,
            // tokens (400, 3) then (300, 2) give a pending 3 at 400, then 2 at 300.
            if (model.payAsYouGoExpiryTimeStamp == 0L) {
                model = model.copy(
                    payAsYouGoSoonExpiry = token.amount ?: 0,
                    payAsYouGoExpiryTimeStamp = expiry.toLong()
                )
            } else {
                if (expiry.toLong() < latestTimeStamp) {
                    latestAmount = token.amount ?: 0
                    latestTimeStamp = expiry.toLong()
                } else if (expiry.toLong() == model.payAsYouGoExpiryTimeStamp) {
                    latestAmount += token.amount ?: 0
                }
            }
        }

        // A pending amount of zero leaves the soon-expiry fields as the loop set them.
        if (latestAmount != 0) {
            model = model.copy(
                payAsYouGoSoonExpiry = latestAmount,
                payAsYouGoExpiryTimeStamp = latestTimeStamp
            )
        }

        // The totals count any target type that contains the subs or inapp value, while the lists
        // above need an exact match. Tokens without an amount count as zero.
        val subsTotal =
            data.filter { it.targetType.orEmpty().contains(TargetType.subs.value) }
                .sumOf { it.amount ?: 0 }
        val inAppTotal =
            data.filter { it.targetType.orEmpty().contains(TargetType.inapp.value) }
                .sumOf { it.amount ?: 0 }
        model = model.copy(subscriptionAmount = subsTotal, payAsYouGoAmount = inAppTotal)
        saveCreditInfo(model.toJson())
    }

    internal fun saveCreditInfo(creditInfoJsonString: String) {
        getPrefs()
            .edit()
            .putString("KEY_CREDIT_INFO", creditInfoJsonString)
            .apply()
    }

}
