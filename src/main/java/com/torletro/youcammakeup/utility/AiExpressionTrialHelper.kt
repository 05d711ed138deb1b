/*
 * Tracks the AI expression free trial. A stored use count is compared with a limit read from
 * CloudExportHelper, and the expired check applies only while the trial is offered.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object AiExpressionTrialHelper {
    @JvmStatic
    fun incrementAiExpressionCount() {
        // Reads the stored count, adds one and writes it back as text, so each call records one
        // more use.
        PremiumFeatureFreeTrialUtils.set(FreeTrialFeature.AI_EXPRESSION, (PremiumFeatureFreeTrialUtils.get(FreeTrialFeature.AI_EXPRESSION).toInt() + 1).toString())
    }

    /**
     * Get the AiExpression trial limit count.
     */
    @JvmStatic
    val aiExpressionLimit: Int
    get() {
            return CloudExportHelper.expressionStatus
        }

    /**
     * Get the AiExpression trial count remaining.
     */
    @JvmStatic
    val aiExpressionRemaining: Int
        get() {
            // This can go negative: a limit of 3 with a count of 5 gives -2.
            return CloudExportHelper.expressionStatus - aiExpressionCount
        }
    val aiExpressionCount: Int
        get() {
            return PremiumFeatureFreeTrialUtils.get(FreeTrialFeature.AI_EXPRESSION).toInt()
        }
    @JvmStatic
    val aiExpressionAvailableStatus: Boolean
        get() = !CloudExportHelper.isExpressionUnset
                && !IAPInfo.getInstance().hasPurchased()
                && PackageUtils.isYmk()
                && !StoreProvider.CURRENT.isChina()

    @JvmStatic
    val isAiExpressionTrialExpired: Boolean
        get() {
            // Purchased users are never expired here, because the availability check fails first.
            return aiExpressionAvailableStatus && aiExpressionRemaining <= 0
        }
}
